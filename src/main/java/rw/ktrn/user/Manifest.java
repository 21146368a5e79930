package rw.ktrn.user;

/**
 * Permission name constants for this package.
 */
public final class Manifest {
    public static final class permission {
        /**
         * 디바이스의 푸시 알림을 수신할 수 있는 권한입니다.
         */
        public static final String C2D_MESSAGE = "rw.ktrn.user.permission.C2D_MESSAGE";
    }
}
