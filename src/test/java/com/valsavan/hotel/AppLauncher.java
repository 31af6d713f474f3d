package com.valsavan.hotel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valsavan.hotel.Activity.MainActivity;

import hotelservice.HotelService;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric as the launcher does, against the hotel-service stand-in offering
 * version 1.9, plays the WebView host's page-finished callback and prints what the app shows.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(HotelTestRunner.class)
public class AppLauncher {

    static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static String loadedUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.main_webview)).getLastLoadedUrl();
    }

    /** Finishes the loaded page as the WebView host would. */
    static void finishPage(MainActivity activity) {
        WebView view = (WebView) activity.findViewById(R.id.main_webview);
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    /** Runs the main looper until the version check opens the update dialog; null after 3 s. */
    static AlertDialog awaitUpdateDialog() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (!(dialog instanceof ProgressDialog)) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void run() throws Exception {
        HotelService service = new HotelService("1.9", Paths.get("target/hotel-1.9.apk"));
        try {
            MainActivity activity = launch();
            System.out.println("page: " + loadedUrl(activity));
            finishPage(activity);
            AlertDialog dialog = awaitUpdateDialog();
            if (dialog == null) {
                System.out.println("no update dialog");
            } else {
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                        + " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                        + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
            }
        } finally {
            service.stop();
        }
    }
}
