/*
 * Launches DevMentorPushActivity through its full start-up and checks two things. Its Cordova
 * WebView must have loaded the local start page, and BackgroundService must have been started for
 * the overlay.
 */
package rw.ktrn.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DevMentorPushActivityTest {

    @Test
    public void launchLoadsTheConfiguredPageAndStartsTheOverlay() {
        // setup() runs create, start, postCreate and resume, which the WebView needs before it
        // loads a page.
        ActivityController<DevMentorPushActivity> controller =
                Robolectric.buildActivity(DevMentorPushActivity.class).setup();
        DevMentorPushActivity activity = controller.get();

        // CordovaActivity gives its WebView the id 100.
        WebView webView = activity.findViewById(100);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        // getNextStartedService returns the earliest service start not yet read, so this is the
        // first service the activity started.
        assertEquals(BackgroundService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Ends Cordova's load-timeout thread.
        controller.destroy();
    }
}
