/*
 * Cordova entry activity: it loads the configured launch URL into the web view and starts
 * BackgroundService, which runs the hourly avatar overlay.
 */
package rw.ktrn.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CordovaActivity;

public class DevMentorPushActivity extends CordovaActivity
{

    public final String TAG = "KTRN";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "HAHAHA");

        loadUrl(launchUrl);

        startService(new Intent(this, BackgroundService.class));
    }


}
