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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final Path CURRENT = Paths.get("target/hotel.apk");
    private static final Path NEWER = Paths.get("target/hotel-1.1.apk");
    private static final String DOWN_URL =
            "http://www.hotelservice.example/UpdateApp.html?appName=com.jjt.hotel&version=1.1";

    private HotelService service;
    private MainActivity activity;

    @After
    public void stopService() {
        service.stop();
    }

    private File saved() {
        return new File(Environment.getExternalStorageDirectory(), "valsavan/valsavan.apk");
    }

    private AlertDialog checkVersion(String offered) throws Exception {
        service = new HotelService(offered, NEWER);
        activity = AppLauncher.launch();
        AppLauncher.finishPage(activity);
        return AppLauncher.awaitUpdateDialog();
    }

    private Intent pressSure() throws Exception {
        AlertDialog dialog = checkVersion("1.1");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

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
        AlertDialog dialog = checkVersion("1.1");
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
        assertNull(checkVersion("1.0"));
    }

    @Test
    public void sureWithoutPackageStartsDownload() throws Exception {
        Intent download = pressSure();
        assertEquals(DownloadFileService.class.getName(), download.getComponent().getClassName());
        assertEquals(DOWN_URL, download.getStringExtra("DownUrl"));
    }

    @Test
    public void sureWithCurrentPackageOpensInstaller() throws Exception {
        place(Files.readAllBytes(NEWER));
        assertNull(pressSure());
        assertInstallerOn(shadowOf(activity).getNextStartedActivity(), saved());
    }

    @Test
    public void sureWithOutdatedPackageDeletesItAndDownloads() throws Exception {
        place(Files.readAllBytes(CURRENT));
        assertEquals(DOWN_URL, pressSure().getStringExtra("DownUrl"));
        assertFalse(saved().getParentFile().exists());
    }

    @Test
    public void sureWithUnreadablePackageDeletesItAndDownloads() throws Exception {
        place(new byte[] {1, 2, 3});
        assertEquals(DOWN_URL, pressSure().getStringExtra("DownUrl"));
        assertFalse(saved().getParentFile().exists());
    }

    private DownloadFileService download(String url) throws Exception {
        service = new HotelService("1.1", NEWER);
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
        DownloadFileService down = download(DOWN_URL);
        assertTrue(shadowOf(down).isStoppedBySelf());
        assertArrayEquals(Files.readAllBytes(NEWER), Files.readAllBytes(saved().toPath()));
        assertInstallerOn(shadowOf(down.getApplication()).getNextStartedActivity(), saved());
    }

    @Test
    public void refusedDownloadStopsWithoutFile() throws Exception {
        DownloadFileService down = download("http://www.hotelservice.example/Missing.html");
        assertTrue(shadowOf(down).isStoppedBySelf());
        assertFalse(saved().exists());
    }
}
