package com.calbelia.CalbeLiaForJiangMin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts CalbeLiaService on any broadcast it gets. The incoming action is not checked.
 */
public class MASystemBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {		
	
		Intent serviceIntent = new Intent(context,
				CalbeLiaService.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startService(serviceIntent);
	}

}
