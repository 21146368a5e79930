/*
 * Shows a pushed message as a popup over a transparent window background; the popup closes itself
 * after a delay, and its button opens DevMentorPushActivity. onCreate reads the TITLE, MESSAGE and
 * DELAY extras, a non-blank title or message replaces the static TITLE or MESSAGE field, and the
 * text view shows MESSAGE. onCreateOld builds a different layout showing used and total counts and
 * their percentage.
 */
package rw.ktrn.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.NumberFormat;

public class NotificationActivity extends Activity
{
    /**
     * Static, so a value survives across instances in the same process and is shown again when a
     * later launch brings a null or blank message.
     */
    static String TITLE;
    static String MESSAGE;

    NotificationActivity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.notification_simple);

        TextView tv_push_message = findViewById(R.id.tv_push_message);
        TextView btn_detail = findViewById(R.id.btn_detail);

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        String message = intent.getStringExtra("MESSAGE");
        // Falls back to 50000 ms when DELAY is absent; a zero or negative delay skips the
        // automatic finish.
        int delay = intent.getIntExtra("DELAY", 50000);

        Log.d("", "PUSH : " + message);

        if (title != null && title.trim().length() > 0) TITLE = title;
        // trim() makes a message of only spaces count as blank, leaving the previous MESSAGE in
        // place.
        if (message != null && message.trim().length() > 0) MESSAGE = message;

        tv_push_message.setText(MESSAGE);

        if (delay > 0) new Handler().postDelayed(this::finish, delay);

        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DevMentorPushActivity.class);
                startActivity(intent);
                // Finishing after starting the activity keeps the popup from staying behind it.
                finish();
            }
        });
    }

    int total = 0, used = 0, rate = 0;

    public void onCreateOld(Bundle savedInstanceState)
    {
        NumberFormat nf = NumberFormat.getNumberInstance();

        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.notification);

        TextView tv_used = findViewById(R.id.tv_title);
        TextView tv_total = findViewById(R.id.tv_content);
        TextView tv_rate = findViewById(R.id.tv_rate);
        TextView btn_detail = findViewById(R.id.btn_detail);

        Intent intent = getIntent();
        String title = intent.getStringExtra("TITLE");
        String message = intent.getStringExtra("MESSAGE");
        int delay = intent.getIntExtra("DELAY", 50000);

        total = 12345;
        used = 9743;

        // Integer division truncates: 9743 * 100 / 12345 = 974300 / 12345 = 78; the zero check
        // avoids division by zero.
        if (total != 0) rate = used * 100 / total;
        else rate = 0;

        tv_used.setText(nf.format(used));

        tv_total.setText(nf.format(total));

        tv_rate.setText(rate + " %");

        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DevMentorPushActivity.class);
                intent.putExtra("PUSH_4G_NUMBER", "0770000000");
                startActivity(intent);
                finish();
            }
        });

        if (delay > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                { finish(); }
            }, delay);
        }
    }
}
