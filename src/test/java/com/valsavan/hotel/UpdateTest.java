/*
 * Drives the update flow against HotelService on the local host. It covers the version check after
 * the page finishes, the dialog's buttons, the choice between installing a saved package and
 * starting DownloadFileService, and that service's own download. An offer of 1.0.0 shows no dialog
 * while 1.9 and 1.10 do, so 1.0.0 counts as the app's own version. The saved package path matches
 * the one DownloadFileService writes.
 */
package com.valsavan.hotel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.valsavan.hotel.Activity.MainActivity;
import com.valsavan.hotel.httpdown.DownloadFileService;

import hotelservice.HotelService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

@RunWith(HotelTestRunner.class)
public class UpdateTest {

    private static final Path NEWER = Paths.get("target/hotel-1.9.apk");
    private static final String DOWN_URL =
            "https://www.hotelservice.example/UpdateApp.html?appName=com.jjt.hotel&version=";

    /**
     * Every test assigns this through checkVersion or download, so stopService always has a server
     * to stop.
     */
    private HotelService service;
    private MainActivity activity;

    @After
    public void stopService() {
        service.stop();
    }

    private File saved() {
        return new File(Environment.getExternalStorageDirectory(), "valsavan/valsavan.apk");
    }

    /**
     * The server must be up before launch so the check made when the page finishes can reach it;
     * null means no dialog within 3 s.
     */
    private AlertDialog checkVersion(String offered) throws Exception {
        service = new HotelService(offered, NEWER);
        activity = AppLauncher.launch();
        AppLauncher.finishPage(activity);
        return AppLauncher.awaitUpdateDialog();
    }

    /**
     * Returns null when pressing the button starts no service.
     */
    private Intent pressSure(String offered) throws Exception {
        AlertDialog dialog = checkVersion(offered);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    /**
     * Writes a package where the app looks for one before pressSure runs.
     */
    private void place(byte[] apk) throws Exception {
        saved().getParentFile().mkdirs();
        Files.write(saved().toPath(), apk);
    }

    private void assertInstallerOn(Intent intent, File apk) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void newerVersionOpensUpdateDialogThatCancelCloses() throws Exception {
        AlertDialog dialog = checkVersion("1.9");
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.updatetitle), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.sure), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void equalVersionShowsNothing() throws Exception {
        assertNull(checkVersion("1.0.0"));
    }

    @Test
    public void sureWithoutPackageStartsDownload() throws Exception {
        Intent download = pressSure("1.9");
        assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
        assertEquals(DOWN_URL + "1.9", download.getStringExtra("DownUrl"));
    }

    @Test
    public void sureWithCurrentPackageOpensInstaller() throws Exception {
        place(Files.readAllBytes(NEWER));
        // Because the saved package already matches 1.9, no download starts and the installer
        // opens instead.
        assertNull(pressSure("1.9"));
        assertInstallerOn(shadowOf(activity).getNextStartedActivity(), saved());
    }

    @Test
    public void sureWithOutdatedPackageDeletesItAndDownloads() throws Exception {
        place(Files.readAllBytes(NEWER));
        // Offering 1.10 against the saved 1.9 package counts as newer, so versions compare part by
        // part, where 10 beats 9, not as decimals or text.
        assertEquals(DOWN_URL + "1.10", pressSure("1.10").getStringExtra("DownUrl"));
        // The whole valsavan folder is removed, not only the file.
        assertFalse(saved().getParentFile().exists());
    }

    @Test
    public void sureWithUnreadablePackageDeletesItAndDownloads() throws Exception {
        // Three bytes cannot be read as a package, so it is treated like an outdated one.
        place(new byte[] {1, 2, 3});
        assertEquals(DOWN_URL + "1.9", pressSure("1.9").getStringExtra("DownUrl"));
        assertFalse(saved().getParentFile().exists());
    }

    /**
     * The download runs on the service's own thread, so this polls for up to 3 s until the service
     * stops itself; if it never does, the caller's assertions fail.
     */
    private DownloadFileService download(String url) throws Exception {
        service = new HotelService("1.9", NEWER);
        ServiceController<DownloadFileService> controller = Robolectric.buildService(DownloadFileService.class,
                new Intent().putExtra("DownUrl", url)).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                break;
            }
        }
        return controller.get();
    }

    @Test
    public void downloadSavesPackageAndOpensInstaller() throws Exception {
        DownloadFileService down = download(DOWN_URL + "1.9");
        assertTrue(shadowOf(down).isStoppedBySelf());
        assertArrayEquals(Files.readAllBytes(NEWER), Files.readAllBytes(saved().toPath()));
        assertInstallerOn(shadowOf(down.getApplication()).getNextStartedActivity(), saved());
    }

    @Test
    public void refusedDownloadStopsWithoutFile() throws Exception {
        // HotelService has no handler for this path, so the fetch fails.
        DownloadFileService down = download("https://www.hotelservice.example/Missing.html");
        assertTrue(shadowOf(down).isStoppedBySelf());
        // A failed fetch must not leave a file behind.
        assertFalse(saved().exists());
    }
}
