/*
 * Turns each incoming push message into a status-bar notification and a popup. onMessageReceived
 * takes the title and body from the notification part when there is one, otherwise from the data
 * map's TITLE and MESSAGE keys, and passes them to sendNotificationNew. That method posts the
 * notification, then posts a runnable to the main-thread handler. The runnable stores the pair in
 * the currentTitle and currentContent fields and runs rShowNotification, which starts
 * NotificationActivity with them and clears the fields. runOnUiThread relies on the handler that
 * onCreate creates.
 */
package rw.ktrn.user;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    public final String TAG = "KTRN";
    public boolean isRunning = false;
    public boolean isShowing = false;
    private Handler handler;
    private WindowManager windowManager;
    private ImageView imgCurrent;

    Context context;

    private String currentTitle = null;
    private String currentContent = null;

    private long pressed = 0;

    @Override
    public void onCreate() {
        // A Handler built with no arguments uses the looper of the thread running onCreate, which
        // is the service's main thread, so everything posted through runOnUiThread runs there.
        if (handler == null) handler = new Handler();
        if (windowManager == null) windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Log.d(TAG, "Starting AppFirebaseMessagingService ...");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Locals, so that a later message cannot overwrite the fields before this popup reads them.
        String currentTitle, currentContent;

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "----------------------------------------------------------");
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "----------------------------------------------------------");
        }

        // Firebase delivers a message with a notification part to this method only while the app
        // is in the foreground; data-only messages are handled by the else branch.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "-----THIS IS NEVER CALLED !!! -----------------------------------------------------");

            currentTitle = remoteMessage.getNotification().getTitle();
            currentContent = remoteMessage.getNotification().getBody();

            Log.d(TAG, "Message Notification Title : " + currentTitle);
            Log.d(TAG, "Message Notification Body  : " + currentContent);

            sendNotificationNew(currentTitle, currentContent);

        } else {
            Log.d(TAG, "-----THIS MUST CALL !!! -----------------------------------------------------");

            Log.d(TAG, remoteMessage.getData().toString());
            Map<String, String> map = remoteMessage.getData();

            // Map.get returns null for a missing key, so either value may be null here;
            // NotificationActivity then keeps the text it showed before.
            currentTitle = map.get("TITLE");
            currentContent = map.get("MESSAGE");

            sendNotificationNew(currentTitle, currentContent);
        }

    }

    /**
     * Always uses notification ID 111, so each call replaces the previous notification; the
     * expanded view shows a fixed string as its big text and msg as summary and collapsed text.
     */
    private void sendNotification(String title, String msg)
    {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBuilder(mBuilder);
        bigTextStyle.bigText("예시앱");
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.setSummaryText(msg);

        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(msg);
        mBuilder.setDefaults(Notification.DEFAULT_ALL );

        mNotificationManager.notify(111, mBuilder.build());
    }

    int counter = 0;

    Service service = this;
    /**
     * Each sendNotificationNew advances this twice, once for the PendingIntent request code and
     * once for the notification ID. Starting at 1, the first message uses request code 1 and ID 2,
     * and the next uses 3 and 4. Distinct request codes keep each notification's PendingIntent
     * separate under FLAG_UPDATE_CURRENT, and distinct IDs keep earlier notifications from being
     * replaced.
     */
    int mNotificationId = 1;

    /**
     * Posts a notification that opens NotificationActivity on top of a back stack built from
     * DevMentorPushActivity's declared parents.
     */
    private void sendNotificationNew(String currentTitle, String currentContent) {
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationActivity.class);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(DevMentorPushActivity.class);
        stackBuilder.addNextIntent(notificationIntent);

        PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(mNotificationId++, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        // The expanded style shows the message body as its text.
        bigText.bigText(currentContent);
        bigText.setBigContentTitle(currentTitle);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.mipmap.icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon))
                .setContentTitle(currentTitle)
                .setContentIntent(notificationPendingIntent)
                .setContentText(currentContent)
                .setDefaults( Notification.DEFAULT_ALL )
                .setStyle(bigText);
        // Tapping the notification both opens the built stack and removes the notification.
        builder.setAutoCancel(true);

        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(mNotificationId++, builder.build());

        // The popup reads the title and content fields, so they are set on the main thread just
        // before it runs.
        runOnUiThread(() -> {
            this.currentTitle = currentTitle;
            this.currentContent = currentContent;
            rShowNotification.run();
        });
    }

    /**
     * Needs NEW_TASK because it starts the activity from the application context rather than from
     * an activity. The 10000 ms DELAY makes the popup finish itself after ten seconds, and
     * clearing the fields afterwards leaves no text behind for the next runnable.
     */
    Runnable rShowNotification = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "XXXXXXXXX");
            Intent intent = new Intent(service.getApplicationContext(), NotificationActivity.class);
            intent.putExtra("TITLE", currentTitle);
            intent.putExtra("MESSAGE", currentContent);
            intent.putExtra("DELAY", 10000);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |      Intent.FLAG_ACTIVITY_NEW_TASK);
            service.getApplicationContext().startActivity(intent);

            currentTitle = null;
            currentContent = null;
        }
    };

    /**
     * Shares mNotificationId with sendNotificationNew and advances it before notifying, so it does
     * not reuse an ID already posted; no content intent is set, so tapping this notification opens
     * nothing.
     */
    public void showNotification(String messageTitle, String messageBody) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.icon)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody);
        // Advances the notification ID
        mNotificationId++;
        // Gets an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Removes imgCurrent only while isShowing is set, then clears the flag, so running it twice
     * removes the view once.
     */
    Runnable rHideNotification = new Runnable()
    {
        @Override
        public void run()
        {
            if (isShowing)
            { windowManager.removeViewImmediate(imgCurrent); }
            isShowing = false;
            Log.i(TAG, "Avatar Hide");
        }
    };

    /**
     * Posts rather than runs: the runnable executes later on the handler's thread even when the
     * caller is already on that thread.
     */
    private void runOnUiThread(Runnable runnable)
    { handler.post(runnable); }
}
