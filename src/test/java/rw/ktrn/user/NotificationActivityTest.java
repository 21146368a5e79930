/*
 * Builds NotificationActivity from the TITLE, MESSAGE and DELAY extras that a push passes it. It
 * checks which message is shown, that the detail button opens the main activity and finishes, and
 * that the activity closes itself after the delay. It also drives onCreateOld on its own to check
 * the fixed usage figures and the number passed on from that popup.
 */
package rw.ktrn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static NotificationActivity start(String message, int delay) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)
                .putExtra("TITLE", "Title").putExtra("MESSAGE", message).putExtra("DELAY", delay);
        // Only create() runs, which is enough for onCreate to read the extras, fill the views and
        // schedule the close.
        return Robolectric.buildActivity(NotificationActivity.class, intent).create().get();
    }

    private static String shown(NotificationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMessageAndKeepsItForABlankOne() {
        assertEquals("First", shown(start("First", 0), R.id.tv_push_message));
        // A blank message does not replace the shown text. The last non-blank message is expected
        // to outlive the activity instance that showed it.
        assertEquals("First", shown(start(" ", 0), R.id.tv_push_message));

        Intent tap = new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class);
        // The intent carries no extras, like the one a tap on the notification opens, and still
        // shows the last message.
        NotificationActivity fromTap = Robolectric.buildActivity(NotificationActivity.class, tap).create().get();
        assertEquals("First", shown(fromTap, R.id.tv_push_message));
    }

    @Test
    public void detailOpensTheMainActivityAndCloses() {
        NotificationActivity activity = start("Message", 0);
        activity.findViewById(R.id.btn_detail).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevMentorPushActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closesAfterTheDelay() {
        NotificationActivity activity = start("Message", 10000);
        // DELAY is in milliseconds. After 9999 ms the activity is still open, and one more
        // millisecond finishes it, so the close fires exactly 10000 ms after create.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9999));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usagePopupShowsTheFiguresAndDetailPassesTheNumber() {
        // The activity is built but not created, so onCreateOld is the only setup path that runs,
        // here with a null saved state.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).get();
        activity.onCreateOld(null);

        assertEquals("9,743", shown(activity, R.id.tv_title));
        assertEquals("12,345", shown(activity, R.id.tv_content));
        // The figures are fixed values shown with thousands separators and a spaced percent sign.
        assertEquals("78 %", shown(activity, R.id.tv_rate));

        activity.findViewById(R.id.btn_detail).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevMentorPushActivity.class.getName(), started.getComponent().getClassName());
        // In this layout the detail button also hands the phone number to the main activity under
        // PUSH_4G_NUMBER.
        assertEquals("0770000000", started.getStringExtra("PUSH_4G_NUMBER"));
        assertTrue(activity.isFinishing());
    }
}
