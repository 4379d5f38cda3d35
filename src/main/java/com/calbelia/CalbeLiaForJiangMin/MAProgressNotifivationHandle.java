/*
 * Carries progress-notification requests as Message bundles and hands each one to
 * CalbeLiaNotification. Fields are read from fixed keys: "progressMax", "progressCur",
 * "notificationID", "TxtContext" and "TxtTitle".
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs each message on the thread whose Looper it is bound to and forwards it to the matching
 * CalbeLiaNotification *Internal method.
 */
public class MAProgressNotifivationHandle extends Handler{
	
	
	/**
	 * Values for msg.what, one for each notification operation. Any other value is ignored.
	 */
	public static final int		MA_NM_CREATE_PROGRESS = 1001;
	public static final int		MA_NM_UPDATE_PROGRESS = 1002;
	public static final int		MA_NM_CLOSE_PROGRESS = 1003;
	
	/**
	 * The target of every call, fixed at construction.
	 */
	CalbeLiaNotification nm ;
	

	public MAProgressNotifivationHandle(CalbeLiaNotification maNm){
		nm = maNm ;
	}
	public void handleMessage(Message msg){
		super.handleMessage(msg);
        int progressMax,progressCur,progressID;
        String txtContext;
        String txtTitle;  
        Bundle b;
        
		switch (msg.what)
        {
        
        case MA_NM_CREATE_PROGRESS:

        	b = msg.getData();
        	// Bundle.getInt returns 0 for a missing key, so a bundle without progress fields
        	// creates a notification with max and current both 0.
        	progressMax = b.getInt("progressMax");
        	progressCur = b.getInt("progressCur") ;
        	progressID = b.getInt("notificationID");
        	txtContext = b.getString("TxtContext");
        	txtTitle = b.getString("TxtTitle");
        	
        	nm.notifyShowProgressInternal(progressID,txtTitle,txtContext,progressMax,progressCur);
        	break ;

        	
        case MA_NM_UPDATE_PROGRESS:
        	
        	b = msg.getData();
        	progressMax = b.getInt("progressMax");
        	progressCur = b.getInt("progressCur") ;
        	progressID = b.getInt("notificationID");
        	txtContext = b.getString("TxtContext");
        	txtTitle = b.getString("TxtTitle");
        	
        	nm.notifyUpdateProgressInternal(progressID,txtTitle,txtContext,progressMax,progressCur);
        	break ;
        	
        case MA_NM_CLOSE_PROGRESS:
        	
        	// Closing needs only the id, so the other keys in the bundle are not read here.
        	b = msg.getData();
        	progressID = b.getInt("notificationID");
        	nm.notifyCloseProgressInternal(progressID);
        	break ;        	
        	
        default : break ;
        }
	}
}
