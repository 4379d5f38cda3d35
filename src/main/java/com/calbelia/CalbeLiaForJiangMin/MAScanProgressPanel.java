/*
 * Handler that MASafeGuard's wrappers post to, dispatching each message by its what code to the
 * matching MASafeGuard Internal method. For create and update it unpacks the same Bundle keys the
 * wrappers wrote. Messages with any other code are ignored.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MAScanProgressPanel extends Handler {
	// MA create Scan Progress
	public static final int MA_SCAN_CREATE_PROGRESS = 3001;
	// MA update Scan Progress
	public static final int MA_SCAN_UPDATE_PROGRESS = 3002;
	// MA close Scan Progress
	public static final int MA_SCAN_CLOSE_PROGRESS = 3003;
	
	/**
	 * Set only by the constructor; every dispatch calls back into this object.
	 */
	MASafeGuard ma;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case MAScanProgressPanel.MA_SCAN_CREATE_PROGRESS: {
			Bundle b = msg.getData();

			int progressMax = b.getInt("progressMax");
			int progressCur = b.getInt("progressCur");
			String txtTitle = b.getString("TxtTitle");

			// Create messages must carry an Activity in obj; the cast fails otherwise.
			Activity act = (Activity) msg.obj;
			ma.toShowScanProgressDialogInternal(
					act, txtTitle, progressMax, progressCur);
			break;
		}
		case MAScanProgressPanel.MA_SCAN_UPDATE_PROGRESS: {
			Bundle b = msg.getData();

			int progressMax = b.getInt("progressMax");
			int progressCur = b.getInt("progressCur");
			String txtTitle = b.getString("TxtTitle");
			ma.toUpdateScanProgressDialogInternal(txtTitle,progressMax, progressCur);
			break;
		}
		case MAScanProgressPanel.MA_SCAN_CLOSE_PROGRESS: {
			ma.toCloseScanProgressDialogInternal();
			break;
		}
		}
	}

	public MAScanProgressPanel(MASafeGuard safeGuard) {
		ma = safeGuard;
	}

}
