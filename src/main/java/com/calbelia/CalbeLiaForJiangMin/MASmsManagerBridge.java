/*
 * Holds an object passed in as the system SMS manager and exposes a sendTextMessage with
 * destination, service centre, text and sent/delivery PendingIntent parameters.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.PendingIntent;

public class MASmsManagerBridge {
	Object objSmsManagerSys = null;
	
	public MASmsManagerBridge(Object sysManager) {
		objSmsManagerSys = sysManager;
	
	}
	
	public void sendTextMessage(String destinationAddress, String scAddress,
			String text, PendingIntent sentIntent, PendingIntent deliveryIntent){
		
	}

}
