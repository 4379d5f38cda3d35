/*
 * Shows a full-screen dialog containing a single image and dismisses it after a given number of
 * milliseconds. The manager is a process-wide singleton wrapping the first Context it receives.
 * ShowSlashDialog builds and shows a MASlashDialog, then SlashDlgTimeout posts a delayed message
 * carrying that dialog to MADlgNotificationHandle, which dismisses it when the message arrives.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class MADlgManager extends ContextWrapper {

	/**
	 * Once this is created, later calls to getMADlgManager ignore their Context argument.
	 */
	private static MADlgManager	mDlgMgr			= null;
	MADlgNotificationHandle		hdlDlg			= null;

	MADlgManager				me				= this;


	private MADlgManager(Context base) {
		super(base);

		// The handler is created on the thread that first calls getMADlgManager, and dismiss
		// messages are delivered there.
		hdlDlg = new MADlgNotificationHandle(this);
	}

	public static MADlgManager getMADlgManager(Context base) {
		if (mDlgMgr == null) {
			mDlgMgr = new MADlgManager(base);
		}
		return mDlgMgr;
	}
	
	class MASlashDialog extends Dialog {

		public MASlashDialog(Context context) {
			super(context, R.style.Dialog_Fullscreen);
		}

		/**
		 * setProperty runs before setContentView because requestWindowFeature must be called
		 * before content is added.
		 */
		public void setDisplay(int idLayout, int idSlashImg) {
			setProperty();

			setContentView(idLayout);
			ImageView imgSlash = (ImageView) findViewById(R.id.SlashDlgImage);
			imgSlash.setBackgroundColor(Color.WHITE);
			imgSlash.setImageResource(idSlashImg);

			show();
		}

		public void setProperty() {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(R.drawable.solid_white);
		}
	}

	public class MADlgNotificationHandle extends Handler {
		public static final int	MA_NM_SLASH_DLG_DISMISS	= 0x1389;	// 5001
		MADlgManager							nm;

		public MADlgNotificationHandle(MADlgManager maNm)
		{
			nm = maNm;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
				// The dialog to dismiss arrives in the message's obj, wrapped in an
				// MASlashDlgMsgObj by SlashDlgTimeout.
				case MA_NM_SLASH_DLG_DISMISS:
				{
					MASlashDlgMsgObj obj = (MASlashDlgMsgObj) msg.obj;
					obj.dlg.dismiss();
				}
				default:
					break;
			}
		}
	}

	public void SlashDlgTimeout(MASlashDialog dlg, int msDuring)
	{
		Message msg = new Message();
		msg.what = MADlgNotificationHandle.MA_NM_SLASH_DLG_DISMISS;

		MASlashDlgMsgObj obj = new MASlashDlgMsgObj();
		obj.dlg = dlg;
		msg.obj = obj;

		// Delivery happens msDuring milliseconds from now. For example, 3000 dismisses the dialog
		// about three seconds after it is shown.
		hdlDlg.sendMessageDelayed(msg, msDuring);

	}

	/**
	 * Holder that carries the dialog inside the message's obj field.
	 */
	public class MASlashDlgMsgObj {
		public Dialog	dlg;
	}

	public void ShowSlashDialog(Context context, int msDuring, int idLayout, int idSlashImg)
	{
		MASlashDialog slashDlg = new MASlashDialog(context);
		slashDlg.setDisplay(idLayout, idSlashImg);

		SlashDlgTimeout(slashDlg, msDuring);
	}

}
