/*
 * Shows one of two confirmation dialogs, picked by the launching intent's "actType" extra:
 * "typeCancel" asks whether to stop a running download, and "typeInstall" asks whether to install
 * a finished one. The app id, file path and notification id are read from the extras into fields
 * so the button listeners can use them after onCreate returns. Both the cancel button and the
 * install-later button look up the downloader registered under the app id and cancel it. The
 * install button clears the notification and starts the installer. Every button ends the activity
 * with finish().
 */
package cn.domob.donwload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import cn.domob.exchange.res.R;

public class DownloadCancelActivity extends Activity {

	private String appId = "";
	private String downloadPath = "";
	/**
	 * Fallback used when the intent carries no "notifyId" extra; the install button passes it to
	 * NotificationManager.cancel unchanged.
	 */
	private int notifyId = -1024;
	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		R.init(this);

		// Window features must be requested before any content is attached to the window, so this
		// stays ahead of the dialogs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extraInfo = getIntent().getExtras();
		// With no extras, or with an actType matching neither value, no dialog is built and the
		// activity stays open with no buttons.
		if (extraInfo != null) {
			Intent intent = getIntent();
			String appName = intent.getStringExtra("appName");
			appId = intent.getStringExtra("appId");
			downloadPath = intent.getStringExtra("downloadPath");
			notifyId = intent.getIntExtra("notifyId", -1024);
			String actType = intent.getStringExtra("actType");
			if (Log.isLoggable("DomobExchange", Log.DEBUG)) {
				Log.d("DomobExchange", actType + " is showing");
			}
			if (actType != null && actType.equals("typeCancel")) {
				// 下载状态--点击触发，要求用户选择是否取消
				new AlertDialog.Builder(context)
						.setTitle("取消")
						.setMessage(appName + "正在下载是否取消?")
						.setNegativeButton("取消下载",
								new DialogInterface.OnClickListener() {

									@Override
									public final void onClick(
											DialogInterface dialogInterface,
											int i) {
										// The map lookup gives null when no downloader is
										// registered under appId, so cancel is only called on a
										// live entry.
										AppExchangeDownloader downloader = AppExchangeDownloader.downloaders
												.get(appId);
										if (downloader != null) {
											downloader.cancel();
										}
										finish();
									}
								})
						.setPositiveButton("继续下载",
								new DialogInterface.OnClickListener() {

									@Override
									public final void onClick(
											DialogInterface dialogInterface,
											int i) {
										finish();
									}
								}).show();
			} else if (actType != null && actType.equals("typeInstall")) {
				// 下载完成状态--点击触发，要求用户选择是否安装
				new AlertDialog.Builder(context)
						.setTitle("安装")
						.setMessage(appName + "已下载完毕，是否要现在安装?")
						.setNegativeButton("稍后安装",
								new DialogInterface.OnClickListener() {

									@Override
									public final void onClick(
											DialogInterface dialog, int i) {
										// The install-later choice also cancels any downloader
										// still registered under appId, just as the cancel branch
										// does, before closing.
										AppExchangeDownloader downloader = AppExchangeDownloader.downloaders
												.get(appId);
										if (downloader != null) {
											downloader.cancel();
										}
										finish();
									}
								})
						.setPositiveButton("开始安装",
								new DialogInterface.OnClickListener() {

									@Override
									public final void onClick(
											DialogInterface dialog, int i) {
										// 安装应用
										Intent install = AppExchangeDownloader
												.getInstallIntent(downloadPath);
										install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										// 清除下载完成的状态栏通知
										NotificationManager mNotificationManager = (NotificationManager) context
												.getSystemService(Context.NOTIFICATION_SERVICE);
										// Clears the finished-download notification before the
										// installer starts.
										mNotificationManager.cancel(notifyId);

										// 启动安装程序
										startActivity(install);

										// end 没任何可做的了，直接销毁自己
										finish();
									}
								}).show();
			}
		}
	}
}
