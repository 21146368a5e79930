/*
 * Keeps a background thread that wakes every hour and, when no avatar is on screen, shows one as a
 * draggable overlay window. The thread never touches views itself; it posts rShowAvatar to a
 * main-thread Handler. rShowAvatar and rHideAvatar add and remove imgCurrent, and isShowing
 * records whether it is on screen. A double tap on the avatar posts rHideAvatar, and onDestroy
 * clears isRunning and removes a shown avatar.
 */
package rw.ktrn.user;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

public class BackgroundService extends Service
{

    private static final String TAG = "KTRN";
    /**
     * Returned by onBind; a client in this package casts the binder to MyLocalBinder and calls
     * getService to reach this instance directly.
     */
    private final IBinder myBinder = new MyLocalBinder();
    public boolean isRunning = false;
    public boolean isShowing = false;
    private Handler handler;
    private WindowManager windowManager;
    private ImageView imgFat, imgThin, imgCurrent;

    int counter = 0;

    private long pressed = 0;

    @Override
    public IBinder onBind(Intent intent)
    { return myBinder; }

    @Override
    public void onCreate()
    {
        super.onCreate();
        handler = new Handler();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        imgFat = new ImageView(this);
        imgFat.setImageResource(R.drawable.avatar_fat);
        imgThin = new ImageView(this);
        imgThin.setImageResource(R.drawable.avatar_thin);

        Log.d(TAG, "Starting Background Thread...");
        isRunning = true;
        // Each service instance starts one worker thread, and isRunning is already true, so its
        // loop begins at once.
        new Thread(new BackgroundThread()).start();
    }


    Runnable rShowAvatar = new Runnable()
    {
        @Override
        public void run()
        {
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, so the
            // avatar appears 100 px right of it and 100 px below it.
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 100;
            params.y = 100;

            // counter rises after each show, so successive shows alternate fat, thin, fat,
            // starting with the fat image.
            if (counter % 2 == 0) imgCurrent = imgFat;
            else imgCurrent = imgThin;

            windowManager.addView(imgCurrent, params);

            try {
                imgCurrent.setOnTouchListener(new View.OnTouchListener() {
                    // This is the same LayoutParams object the view was added with, so changing
                    // its x and y and calling updateViewLayout moves the window.
                    private WindowManager.LayoutParams paramsF = params;
                    private int initialX;
                    private int initialY;
                    private float initialTouchX;
                    private float initialTouchY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                long current = System.currentTimeMillis();
                                // A second touch within 500 ms hides the avatar
                                if (pressed > 0 && (current - pressed) < 500) {
                                    runOnUiThread(rHideAvatar);
                                }
                                // Updated on every down, so the gap is measured from the previous
                                // down: downs at 1000 ms and 1300 ms differ by 300 and hide the
                                // avatar.
                                pressed = current;

                                // Dragging works by offsets from the down event: with the window
                                // at (100,100), a finger down at raw (150,160) and moved to
                                // (170,200) puts the window at (120,140).
                                initialX = paramsF.x;
                                initialY = paramsF.y;
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                break;
                            case MotionEvent.ACTION_UP:
                                break;
                            case MotionEvent.ACTION_MOVE:
                                paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                                paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                                windowManager.updateViewLayout(imgCurrent, paramsF);
                                break;
                        }
                        // Consumes the event, so that the drag's later events reach this listener.
                        return true;
                    }
                });
            }
            catch (Exception e) {}
            isShowing = true;
            Log.i(TAG, "Avatar Show");
            counter++;
        }
    };

    Runnable rHideAvatar = new Runnable()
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

    private void runOnUiThread(Runnable runnable)
    { handler.post(runnable); }

    /**
     * True only when an active network exists and reports that it is connected;
     * getActiveNetworkInfo returns null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Ends the hourly loop and removes the avatar only while it is shown.
        isRunning = false;
        if (isShowing)
        { windowManager.removeView(imgCurrent); }
    }

    private class BackgroundThread implements Runnable
    {
        @Override
        public void run()
        {
            Log.i(TAG, "Arcane Application Started!");

            // The flag is read at the top of each pass, so clearing it ends the loop only after
            // the current one-hour sleep and show check.
            while (isRunning) {
                // An exception in a pass, including an interrupted sleep, is swallowed and the
                // loop continues.
                try {
                    // Time in mSecond
                    // 1 Minute    = 60,000 mSecond
                    // 10 Minutes  = 600,000 mSecond
                    // 1 Hour      = 3,600,000
                    // 1 Day       = 86,400,000 mSecond

                    Thread.sleep(60000 * 60);
                    // Skips the post while an avatar is shown, so addView is not asked to add a
                    // second view.
                    if (!isShowing) {
                        runOnUiThread(rShowAvatar);
                    }
                }
                catch(Exception e) { }
            }
        }
    }

    public class MyLocalBinder extends Binder
    { BackgroundService getService(){ return BackgroundService.this; }}
}
