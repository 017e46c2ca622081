/*
 * A started, unbound service. onStartCommand moves the download and the install onto its own
 * thread to keep the main thread free, and that thread calls stopSelf when it ends, after a caught
 * Exception too.
 */
package com.example.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.example.provider.ConstantData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new package named by the "app_name" extra from the app's server, then hands it to
 * the installer and stops.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String appName = intent.getStringExtra("app_name");
		new Thread() {
			@Override
			public void run() {
				// Falls back to internal storage when getExternalFilesDir returns null.
				File dir = getExternalFilesDir(null);
				if (dir == null)
					dir = getFilesDir();
				File file = new File(dir, appName);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ConstantData.IPCONFIG + "/" + appName).openConnection();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1)
						out.write(buf, 0, len);
					out.close();
					in.close();
					conn.disconnect();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// Required to start an activity from a Service context.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (Exception e) {
					// A failure, even partway through the download, skips the installer but still
					// reaches stopSelf.
					e.printStackTrace();
				}
				stopSelf();
			}
		}.start();
		// If the process is killed, the system does not recreate the service to retry.
		return START_NOT_STICKY;
	}
}
