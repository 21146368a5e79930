/*
 * Delivers push messages to AppFirebaseMessagingService through the messaging stub, whose
 * onStartCommand turns an intent's extras into one RemoteMessage. The tests then read what the
 * service posted from the notification manager's shadow and what it started from the application's
 * shadow. They cover data and notification payloads, a missing message, and unique notification
 * ids and request codes across pushes. They also check the instance-id service's token-refresh
 * logging.
 */
package rw.ktrn.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Taken again before each test, since Robolectric gives every test its own application and
        // so an empty notification record.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent push() {
        // The stub reads "from" as the sender and keeps it out of the message's data map.
        return new Intent(app, AppFirebaseMessagingService.class).putExtra("from", "sender");
    }

    private static void deliver(ServiceController<AppFirebaseMessagingService> service, Intent push) {
        // Each call goes through the stub's onStartCommand, which builds one RemoteMessage from
        // the extras and calls onMessageReceived.
        service.withIntent(push).startCommand(0, 1);
    }

    private void assertPushed(int id, String title, String message) {
        Notification notification = notifications.getNotification(id);
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, notification.extras.getString(Notification.EXTRA_TEXT));
        // The message must also appear as the big text, which a big-text style sets, so long
        // messages are not cut off.
        assertEquals(message, notification.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(R.mipmap.icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, so this
        // is what a tap on it opens.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        // The popup is started from the application context, so it is read from the application's
        // shadow. It gets a 10000 ms DELAY, after which NotificationActivity closes itself.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(title, popup.getStringExtra("TITLE"));
        assertEquals(message, popup.getStringExtra("MESSAGE"));
        assertEquals(10000, popup.getIntExtra("DELAY", 0));
    }

    @Test
    public void dataPushPostsNotificationThenPopup() {
        deliver(Robolectric.buildService(AppFirebaseMessagingService.class).create(),
                push().putExtra("TITLE", "Title").putExtra("MESSAGE", "Message"));

        assertEquals(1, notifications.size());
        // The first push in a fresh service posts under id 2.
        assertPushed(2, "Title", "Message");
    }

    @Test
    public void notificationPushUsesItsTitleAndBody() {
        deliver(Robolectric.buildService(AppFirebaseMessagingService.class).create(),
                push().putExtra("TITLE", "Data title").putExtra("MESSAGE", "Data message")
                        .putExtra("notification.title", "Title").putExtra("notification.body", "Body"));

        // When the notification part is present, its title and body win over the TITLE and MESSAGE
        // data.
        assertPushed(2, "Title", "Body");
    }

    @Test
    public void eachPushGetsItsOwnNotificationAndIntent() {
        ServiceController<AppFirebaseMessagingService> service =
                Robolectric.buildService(AppFirebaseMessagingService.class).create();
        deliver(service, push().putExtra("TITLE", "First").putExtra("MESSAGE", "One"));
        deliver(service, push().putExtra("TITLE", "Second").putExtra("MESSAGE", "Two"));

        assertEquals(2, notifications.size());
        assertEquals(1, shadowOf(notifications.getNotification(2).contentIntent).getRequestCode());
        // First push: request code 1, id 2. Second push: request code 3, id 4. Neither ids nor
        // request codes repeat between pushes, so the second push does not replace the first
        // notification or its intent.
        assertEquals(3, shadowOf(notifications.getNotification(4).contentIntent).getRequestCode());
    }

    @Test
    public void dataPushWithoutMessagePassesNull() {
        deliver(Robolectric.buildService(AppFirebaseMessagingService.class).create(),
                push().putExtra("TITLE", "Title only"));

        // With no MESSAGE extra the message is null everywhere: text, big text and the popup's
        // MESSAGE extra.
        assertPushed(2, "Title only", null);
    }

    @Test
    public void showNotificationPostsUnderANewIdEachCall() {
        AppFirebaseMessagingService service =
                Robolectric.buildService(AppFirebaseMessagingService.class).create().get();
        service.showNotification("Title", "Body");
        service.showNotification("Title", "Body");

        assertEquals(2, notifications.size());
        // Called directly, showNotification still posts under a new id each time; the second
        // call's notification is under id 3.
        Notification notification = notifications.getNotification(3);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void tokenRefreshLogsTheToken() {
        Intent refresh = new Intent(app, AppFirebaseInstanceIdService.class)
                .setAction(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH);
        // The stub calls onTokenRefresh only for a start with this action.
        Robolectric.buildService(AppFirebaseInstanceIdService.class, refresh).create().startCommand(0, 1);

        // The stub's token is random for each process, so the expected log line is built from
        // getToken rather than written out.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals("Refreshed token: " + token, ShadowLog.getLogsForTag("KTRN").get(0).msg);
    }
}
