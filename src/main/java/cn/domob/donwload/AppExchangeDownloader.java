/*
 * Runs one APK download from start to end. start registers the downloader in the shared map, posts
 * a 0% notification, reports the start and hands run to a new thread. run streams the response
 * body into a file, re-posting the notification as progress grows. Between reads it checks the
 * cancel flag that the UI side sets. When the loop ends, run removes the map entry and either
 * offers the install and reports the finish, or deletes the file and clears or replaces the
 * notification.
 */
package cn.domob.donwload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.domob.exchange.AppExchangeAppInfo;
import cn.domob.exchange.AppExchangeEngine;
import cn.domob.exchange.res.R;
import cn.domob.exchange.view.AppExchangeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one app's APK from its resource URL on a thread of its own, showing its progress in a
 * notification. Tapping the notification opens DownloadCancelActivity: while running it asks
 * whether to cancel, when finished whether to install.
 */
public class AppExchangeDownloader implements Runnable {
	/** The downloads that are running, by app id. */
	public static final Map<String, AppExchangeDownloader> downloaders = new ConcurrentHashMap<String, AppExchangeDownloader>();

	private final Context context;
	private final AppExchangeAppInfo app;
	private final AppExchangeView view;
	private final File file;
	private final int notifyId;
	private final NotificationManager notificationManager;
	/**
	 * Volatile because cancel writes it from another thread while run's loop reads it before each
	 * chunk.
	 */
	private volatile boolean cancelled = false;

	public AppExchangeDownloader(Context context, AppExchangeAppInfo app, AppExchangeView view) {
		this.context = context.getApplicationContext();
		this.app = app;
		this.view = view;
		// getExternalFilesDir can return null when external storage is unavailable, so the file
		// then goes to internal storage; the name comes from the app id, so downloading the same
		// app again overwrites the same path.
		File dir = context.getExternalFilesDir(null);
		this.file = new File(dir != null ? dir : context.getFilesDir(), app.getAppID() + ".apk");
		// Equal ids give equal hashes, so every notification for one app replaces the last one;
		// this number is also the PendingIntent request code, which keeps each app's tap intent
		// separate.
		this.notifyId = app.getAppID().hashCode();
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		R.init(context);
	}

	public void start() {
		// Registered before the thread starts, so AppExchangeView's containsKey check turns away a
		// second download of the same app at once.
		downloaders.put(app.getAppID(), this);
		showNotification(R.drawable.domobex_stat_download_anim0, "正在下载 0%", 0, "typeCancel");
		AppExchangeEngine.getInstance(context).reportStartDownload(app, view);
		new Thread(this).start();
	}

	/** Stops the download; its thread removes the partial file and the notification. */
	public void cancel() {
		cancelled = true;
	}

	public static Intent getInstallIntent(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		return intent;
	}

	public void run() {
		boolean done = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(app.getDownloadUrl()).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// getContentLength is -1 when the server sends no length; percent then stays 0 and
				// the bar never moves past 0.
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				long got = 0;
				int shownPercent = 0;
				// The flag is checked before each read, so a cancel ends the loop after the
				// current read returns, at most one more 8192-byte chunk.
				for (int n; !cancelled && (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					got += n;
					// For example, total 1,000,000 and got 52,000 give 5, which is at least 0 + 5,
					// so the notification shows 5% and the next update waits for 10.
					int percent = total > 0 ? (int) (got * 100 / total) : 0;
					// every 5 percent, so the notification is not flooded
					if (percent >= shownPercent + 5) {
						shownPercent = percent;
						showNotification(R.drawable.domobex_stat_download_anim0, "正在下载 " + percent + "%",
								percent, "typeCancel");
					}
				}
				out.close();
				in.close();
				// A non-200 answer never reaches this line, so done stays false and the failure
				// notification follows.
				done = !cancelled;
			}
		} catch (Exception e) {
			Log.w("DomobExchange", "download failed: " + app.getDownloadUrl() + " " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Removed before the final notification, so the same app can be downloaded again once this
		// run is over.
		downloaders.remove(app.getAppID());
		if (done) {
			showNotification(R.drawable.domobex_download_finish, "下载完成，点击安装", -1, "typeInstall");
			AppExchangeEngine.getInstance(context).reportDownloadFinished(app, view);
		} else {
			// Drops the partial file after a cancel, an error or a non-200 answer.
			file.delete();
			if (cancelled) {
				notificationManager.cancel(notifyId);
			} else {
				showNotification(R.drawable.domobex_download_error, "下载失败", -1, null);
			}
		}
	}

	/**
	 * progress -1 shows no progress bar; actType tells DownloadCancelActivity which question to
	 * ask (for null, a tap opens nothing).
	 */
	private void showNotification(int icon, String text, int progress, String actType) {
		Intent intent = new Intent(context, DownloadCancelActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("appName", app.getName());
		intent.putExtra("appId", app.getAppID());
		intent.putExtra("downloadPath", file.getPath());
		intent.putExtra("notifyId", notifyId);
		intent.putExtra("actType", actType);
		// FLAG_UPDATE_CURRENT replaces the extras of the pending intent kept under this request
		// code, so a tap delivers the latest actType, for example typeInstall after typeCancel.
		PendingIntent pi = actType == null ? null : PendingIntent.getActivity(context, notifyId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder b = new Notification.Builder(context).setSmallIcon(icon)
				.setContentTitle(app.getName()).setContentText(text).setContentIntent(pi)
				.setOngoing(progress >= 0);
		if (progress >= 0) {
			b.setProgress(100, progress, false);
		}
		notificationManager.notify(notifyId, b.build());
	}
}
