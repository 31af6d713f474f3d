/*
 * Checks MainActivity under Robolectric through HotelTestRunner. It covers the hotel page URL
 * built from the location extras, the loading dialog closing when the page finishes, which links
 * the WebView keeps, and the double-back exit. Each test builds a fresh activity through
 * AppLauncher and checks shadows rather than a device.
 */
package com.valsavan.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsavan.hotel.Activity.MainActivity;
import com.valsavan.hotel.httpdown.DownloadFileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(HotelTestRunner.class)
public class MainActivityTest {

    private static final String PAGE = "http://www.hotelservice.example/HotelLocation.html";

    @Test
    public void loadsHotelPageWithLocationAndDismissesLoadingWhenFinished() {
        // The extras are keyed longtitude and latitude.
        Intent intent = new Intent().putExtra("longtitude", 116.4).putExtra("latitude", 39.9);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 116.4 becomes locationX and 39.9 locationY, in that order.
        assertEquals(PAGE + "?locationX=116.4&locationY=39.9", AppLauncher.loadedUrl(activity));
        // The latest dialog is the loading dialog, which should stay up until the page finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppLauncher.finishPage(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void launcherStartLoadsHotelPageWithoutLocation() {
        // With no extras, both query keys are still sent, with empty values.
        assertEquals(PAGE + "?locationX=&locationY=", AppLauncher.loadedUrl(AppLauncher.launch()));
    }

    @Test
    public void linksStayInWebViewButTelAndMailtoGoToSystem() {
        MainActivity activity = AppLauncher.launch();
        WebView view = (WebView) activity.findViewById(R.id.main_webview);
        WebViewClient client = shadowOf(view).getWebViewClient();
        String link = "http://www.hotelservice.example/Room.html";

        // true means the client handled the link itself by loading it in the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, link));
        assertEquals(link, AppLauncher.loadedUrl(activity));
        // tel and mailto return false so the system handles them, and the WebView stays on the
        // earlier link.
        assertFalse(client.shouldOverrideUrlLoading(view, "tel:10086"));
        assertFalse(client.shouldOverrideUrlLoading(view, "mailto:desk@hotelservice.example"));
        assertEquals(link, AppLauncher.loadedUrl(activity));
    }

    @Test
    public void secondBackWithinThreeSecondsStopsDownloadAndEndsProcess() {
        MainActivity activity = AppLauncher.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first press only shows the exit_app toast and keeps the process alive.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // A second press right after the first stops DownloadFileService.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(DownloadFileService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The kill is expected only once the main looper runs its queued work, so idle comes
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
