/*
 * Tests the floating-avatar overlay of BackgroundService by posting its show and hide runnables to
 * the main looper, the same way its hourly loop does. The shown view is read back from
 * Robolectric's window manager shadow. The tests touch the view directly to check dragging and the
 * double tap that hides it. They check placement, the image alternating between two drawables, and
 * that destroy removes the view and stops the loop.
 */
package rw.ktrn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

// Instruments the service, so that its System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "rw.ktrn.user")
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /**
     * JUnit makes a new test instance for each test method, so every test starts from a freshly
     * created service; create() runs onCreate before any runnable is posted.
     */
    private final ServiceController<BackgroundService> controller =
            Robolectric.buildService(BackgroundService.class).create();
    private final BackgroundService service = controller.get();

    /** Posts a runnable of the service's as its hourly loop does, then runs the main looper. */
    private void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
        // idle() runs every task due now, including the posted runnable and anything it posts at
        // once, so the avatar is settled before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> shownViews() {
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The shadow records views added through the service's window manager and drops removed
        // ones, which is how the tests see show, hide and destroy.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    private View avatar() {
        // Requiring exactly one view also catches a show that adds a second avatar instead of
        // reusing the first.
        assertEquals(1, shownViews().size());
        return shownViews().get(0);
    }

    private static int imageOf(View avatar) {
        // getCreatedFromResId gives back the drawable resource id the ImageView's image was made
        // from.
        return shadowOf(((ImageView) avatar).getDrawable()).getCreatedFromResId();
    }

    /** Returns whether the avatar took the event, without which no later event of the gesture reaches it. */
    private static boolean touch(View avatar, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime; the final 0 is the meta state.
        return avatar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void showsTheTwoImagesInTurnAtTopLeft() {
        post(service.rShowAvatar);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) avatar().getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(100, params.y);
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(R.drawable.avatar_fat, imageOf(avatar()));

        // A show after a hide is expected to switch image: the first show uses the fat drawable,
        // the next the thin one.
        post(service.rHideAvatar);
        post(service.rShowAvatar);
        assertEquals(R.drawable.avatar_thin, imageOf(avatar()));
    }

    @Test
    public void dragMovesTheAvatarByTheFingersDelta() {
        post(service.rShowAvatar);
        assertTrue(touch(avatar(), MotionEvent.ACTION_DOWN, 10, 10));
        touch(avatar(), MotionEvent.ACTION_MOVE, 40, 25);

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) avatar().getLayoutParams();
        // The window starts at (100, 100) and the finger moves from (10, 10) to (40, 25), so x is
        // 100 + 30 = 130 and y is 100 + 15 = 115.
        assertEquals(130, params.x);
        assertEquals(115, params.y);
    }

    @Test
    public void secondTouchWithin500msHidesTheAvatar() {
        post(service.rShowAvatar);
        touch(avatar(), MotionEvent.ACTION_DOWN, 10, 10);
        // A 600 ms gap is over the 500 ms limit, so the second down starts a new pair and the
        // avatar stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(avatar(), MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isShowing);

        // This down comes 400 ms after the previous one, within 500 ms, so the avatar is hidden
        // and its view is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        touch(avatar(), MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isShowing);
        assertTrue(shownViews().isEmpty());
    }

    @Test
    public void destroyRemovesAShownAvatarAndEndsTheLoop() {
        // With no avatar shown there is nothing to remove.
        Robolectric.buildService(BackgroundService.class).create().destroy();

        post(service.rShowAvatar);
        // destroy() runs onDestroy on the service that has an avatar showing.
        controller.destroy();
        assertTrue(shownViews().isEmpty());
        assertFalse(service.isRunning);
    }
}
