/*
 * Handles instance-ID token refreshes: onTokenRefresh reads the current token from
 * FirebaseInstanceId, logs it under the KTRN tag, and hands it to sendRegistrationToServer.
 */
package rw.ktrn.user;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppFirebaseInstanceIdService extends FirebaseInstanceIdService {

    public final String TAG = "KTRN";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

    }
}
