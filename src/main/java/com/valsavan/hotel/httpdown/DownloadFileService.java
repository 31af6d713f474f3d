/*
 * Fetches the bytes at the URL given in the start intent's DownUrl extra on a new thread, writes
 * them to valsavan/valsavan.apk under external storage, then opens the package installer on that
 * file. Both outcomes go through this class's own DownloadFileCallback methods, and each ends the
 * service with stopSelf. A null reply or a failed write is logged and opens nothing.
 */
package com.valsavan.hotel.httpdown;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.valsavan.hotel.httpcomm.WebCommunication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads the update package named by the extra DownUrl to <external storage>/valsavan/valsavan.apk
 * and opens the package installer on it.
 */
public class DownloadFileService extends Service implements DownloadFileCallback {

	public static final String TAG = "DownloadFileService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String strUrl = intent.getStringExtra("DownUrl");
		new Thread() {
			@Override
			public void run() {
				// A null result counts as a failed download, so no file is created or touched.
				byte[] data = new WebCommunication(60000, 60000).send(strUrl, new byte[0]);
				if (data == null) {
					downloadError(new IOException("download failed"), strUrl);
					return;
				}
				File FileFolder = new File(Environment.getExternalStorageDirectory() + "/valsavan");
				File upgradeFile = new File(FileFolder, "valsavan.apk");
				// The folder must exist before the stream opens; an existing folder is left as is.
				FileFolder.mkdirs();
				// Overwrites any package saved earlier.
				try (FileOutputStream out = new FileOutputStream(upgradeFile)) {
					out.write(data);
				} catch (IOException e) {
					downloadError(e, strUrl);
					return;
				}
				downloadSuccess(upgradeFile);
			}
		}.start();
		// If the system kills the process, the download is not restarted.
		return START_NOT_STICKY;
	}

	@Override
	public void downloadSuccess(Object result) {
		Intent intent = new Intent();
		// Needed because the installer is started from a Service rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile((File) result), "application/vnd.android.package-archive");
		startActivity(intent);
		stopSelf();
	}

	@Override
	public void downloadError(Exception e, String fileUrl) {
		Log.e(TAG, "download failed: " + fileUrl, e);
		stopSelf();
	}

}
