package com.calbelia.CalbeLiaForJiangMin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Iterator;

public class CalbeLiaNotification extends ContextWrapper
{
	private Context						ctx;
	NotificationManager 	mNM;
	HashMap<Integer, Notification> 	notifications;
	private MAProgressNotifivationHandle mapgHandler;
	private static CalbeLiaNotification mNotify = null;
	private CalbeLiaNotification me;
	private CalbeLiaNotification(Context base)
	{
		super(base);
		ctx = base;
		me = this;
		notifications = new HashMap<Integer, Notification>();
		mapgHandler= new MAProgressNotifivationHandle(this);
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		if (MAGlobolSettings.GetShowTaskMgrOnTop() != 0)
			notifyTaskManagerIsRunning(true);
		else
			notifyTaskManagerIsRunning(false);
	}
	
	public static CalbeLiaNotification getNotificationMng(Context base)
	{
		if(mNotify == null)
			mNotify = new CalbeLiaNotification(base); 
		
		return mNotify;
	}

	public void eraseAllNotifications()
	{
		notifyPackageInstalled(false, "", "");
		notifyExistsSpamSMS(false, "", "");
		notifyExistsSpamInCall(false, "", "");
		notifyServiceIsRunning(false);
		
		cancelAllNotifications();
		
		notifications.clear();
	}
	
	public void cancelAllNotifications()
	{
		Iterator<Integer> it = notifications.keySet().iterator();
		
		while(it.hasNext())
		{
			mNM.cancel(it.next().intValue());
		}		
	}
    /**
     * Show a notification while this service is running.
     */
    public void notifyServiceIsRunning(boolean isRunning)
    {
    	if(isRunning)
    	{
	        CharSequence text = getString(R.string.ma_service_started);
	        // Set the icon, scrolling text and timestamp
	        Notification notification = new Notification(R.drawable.services, text, System.currentTimeMillis());
	        // The PendingIntent to launch our activity if the user selects this notification
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this, CalbeLia.class), 0);
	        // Set the info for the views that show in the notification panel.
	        notification.setLatestEventInfo(this, getText(R.string.ma_service_label),
	                       text, contentIntent);
	        // Send the notification.
	        // We use a resource id because it is a unique number.  We use it later to cancel.
	        mNM.notify(R.string.ma_service_started, notification);
    	}
    	else 
    	{
    		mNM.cancel(R.string.ma_service_started);
    	}
    }
    /**
     * Show an ongoing notification while the task manager is enabled.
     */
    public void notifyTaskManagerIsRunning(boolean isRunning)
    {
    	if(isRunning)
    	{
	        CharSequence text = getString(R.string.ma_taskmgr_notify_context);
	        // Set the icon, scrolling text and timestamp
	        Notification notification = new Notification(R.drawable.taskmgrsmall, text, System.currentTimeMillis());
	        notification.flags = Notification.FLAG_ONGOING_EVENT;
	        // The PendingIntent to launch our activity if the user selects this notification
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this, TaskMgrScreen.class), 0);
	        // Set the info for the views that show in the notification panel.
	        notification.setLatestEventInfo(this, getText(R.string.ma_taskmgr_notify_caption),
	                       text, contentIntent);
	        // Send the notification.
	        // We use a resource id because it is a unique number.  We use it later to cancel.
	        mNM.notify(R.string.taskmanager, notification);
    	}
    	else 
    	{
    		mNM.cancel(R.string.taskmanager);
    	}
    }        
    /**
     * Show or cancel the notification for a blocked spam SMS.
     */
    public void notifyExistsSpamSMS(boolean isExists, String spamFrom, String spamContext)
    {
    	if(isExists)
    	{
	        CharSequence text = spamContext;
	        // Set the icon, scrolling text and timestamp
	        Notification notification = new Notification(R.drawable.mobileannsmall, text, System.currentTimeMillis());
	        // The PendingIntent to launch our activity if the user selects this notification
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this, MASpamSMSList.class), 0);
	        // Set the info for the views that show in the notification panel.
	        notification.setLatestEventInfo(this, getText(R.string.ma_smsfilter_label),
	                       text, contentIntent);
	        // Send the notification.
	        // We use a resource id because it is a unique number.  We use it later to cancel.
	        mNM.notify(R.string.ma_smsfilter_catched, notification);
    	}
    	else 
    	{
    		mNM.cancel(R.string.ma_smsfilter_catched);
    	}
    }   
    /**
     * Show or cancel the notification for a blocked incoming call.
     */
    public void notifyExistsSpamInCall(boolean isExists, String spamFrom, String spamContext)
    {
    	if(isExists)
    	{
	        CharSequence text = "拦截来电: " + spamFrom;
	        // Set the icon, scrolling text and timestamp
	        Notification notification = new Notification(R.drawable.mobileannsmall, text, System.currentTimeMillis());
	        // The PendingIntent to launch our activity if the user selects this notification
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this, MASpamINCALLList.class), 0);
	        // Set the info for the views that show in the notification panel.
	        notification.setLatestEventInfo(this, getText(R.string.ma_incallfilter_label),
	                       text, contentIntent);
	        // Send the notification.
	        // We use a resource id because it is a unique number.  We use it later to cancel.
	        mNM.notify(R.string.ma_incallfilter_catched, notification);
    	}
    	else 
    	{
    		mNM.cancel(R.string.ma_incallfilter_catched);
    	}
    }       
    /**
     * Show or cancel the notification for an installed package, linking to its parse result.
     */
    public void notifyPackageInstalled(boolean isExists, String spamFrom, String spamContext)
    {
    	if(isExists)
    	{
	        // Set the icon, scrolling text and timestamp
	    	CharSequence text = "应用程序包名: " + spamFrom;
	        Notification notification = new Notification(R.drawable.packageinstall, text, System.currentTimeMillis());
	        // The PendingIntent to launch our activity if the user selects this notification
	        Intent myIntent = new Intent();
	        myIntent.setClass(this, MAHelpView.class);
	        myIntent.putExtra("xz_url_form_title", this.getResources().getString(R.string.ma_pkg_parse_result));
			String strDesDexParseFile = "file:///";
			strDesDexParseFile += Environment.getExternalStorageDirectory().getPath();
			strDesDexParseFile += "/tempDex.mapdx.txt";
			myIntent.putExtra("xz_url_toload", strDesDexParseFile);
			
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                myIntent, 0);
	        
	        // Set the info for the views that show in the notification panel.
	        notification.setLatestEventInfo(this, getText(R.string.ma_pkginstall_label),
	                       text, contentIntent);
	        // Send the notification.
	        // We use a resource id because it is a unique number.  We use it later to cancel.
	        mNM.notify(R.string.ma_pkginstall_catched, notification);
    	}
    	else 
    	{
    		mNM.cancel(R.string.ma_pkginstall_catched);
    	}
    }           
    
	public void notifyShowProgressFromThread(Bundle b)
    {
		int progressMax  = b.getInt("progressMax");
    	int progressCur  = b.getInt("progressCur");
    	int progressID  = b.getInt("notificationID");
    	String txtContext = b.getString("TxtContext");
    	String txtTitle  = b.getString("TxtTitle");
    	notifyShowProgress(progressID, txtTitle, txtContext, progressMax, progressCur);
    	
    }
    public void notifyShowProgress(int id, String strTitle, String strContext, int maxProgress, int curProgress)
    {
    	Message msg = new Message();
    	msg.what = MAProgressNotifivationHandle.MA_NM_CREATE_PROGRESS;
    	Bundle b = new Bundle();
    	b.putInt("progressMax", maxProgress);
    	b.putInt("progressCur", curProgress);
    	b.putInt("notificationID", id);
    	b.putString("TxtContext", strContext);
    	b.putString("TxtTitle", strTitle);
    	msg.setData(b);
    	mapgHandler.sendMessage(msg);
    }
    public void notifyShowProgressInternal(int id, String strTitle, String strContext, int maxProgress, int curProgress)
    {
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.scanpkgssmall, strTitle, System.currentTimeMillis()); 
        notification.contentView = new RemoteViews(getPackageName(), R.layout.maprogressnotify);
        notification.contentView.setProgressBar(R.id.mapgnfPgBar, maxProgress, curProgress, false);
        notification.contentView.setTextViewText(R.id.mapgnfTxt, strTitle);
        notification.contentView.setTextViewText(R.id.mapgnfScanTxt, strContext);
        
        // The PendingIntent to launch our activity if the user selects this notification
        // Make this notification point to MAAntiVirusScreen
        MASafeGuard ma = MASafeGuard.getInstance();
        Intent intnt = new Intent(ma != null ? ma : ctx, MAAntiVirusScreen.class);
		intnt.putExtra("tabIdx", 0);
		intnt.putExtra("getResultStyle", 1);
        PendingIntent contentIntent = PendingIntent.getActivity(ma != null ? ma : ctx, 0,
                intnt, 0);
    
        notification.contentIntent = contentIntent;
        notifications.put(Integer.valueOf(id), notification);
        
        mNM.notify(id, notification);
    }
    
    public void notifyUpdateProgressFromThread(Bundle b)
    {
		int progressMax  = b.getInt("progressMax");
    	int progressCur  = b.getInt("progressCur");
    	int progressID  = b.getInt("notificationID");
    	String txtContext = b.getString("TxtContext");
    	String txtTitle  = b.getString("TxtTitle");
    	notifyUpdateProgress(progressID, txtTitle, txtContext, progressMax, progressCur);
    }
    
    public void notifyUpdateProgress(int id, String strTitle, String strContext, int maxProgress, int curProgress)
    {
    	Message msg = new Message();
    	msg.what = MAProgressNotifivationHandle.MA_NM_UPDATE_PROGRESS;
    	Bundle b = new Bundle();
    	b.putInt("progressMax", maxProgress);
    	b.putInt("progressCur", curProgress);
    	b.putInt("notificationID", id);
    	b.putString("TxtContext", strContext);
    	b.putString("TxtTitle", strTitle);
    	msg.setData(b);
    	mapgHandler.sendMessage(msg);
    }
    
    public void notifyUpdateProgressInternal(int id, String strTitle, String strContext, int maxProgress, int curProgress)
    {
        Notification notification = notifications.get(Integer.valueOf(id));
        notification.contentView.setProgressBar(R.id.mapgnfPgBar, maxProgress, curProgress, false);
        notification.contentView.setTextViewText(R.id.mapgnfTxt, strTitle);
        notification.contentView.setTextViewText(R.id.mapgnfScanTxt, strContext);

        Log.i("Mobile Ann Safeguard notifyUpdateProgressInternal curent thread: ", String.valueOf(Thread.currentThread().getId()));
        
        mNM.notify(id, notification);
    }
    
    public void notifyCloseProgressFromThread(Bundle b)
    {
    	int progressID  = b.getInt("notificationID");    	
    	notifyCloseProgress(progressID);
    }

    public void notifyCloseProgress(int id)
    {
    	Message msg = new Message();
    	msg.what = MAProgressNotifivationHandle.MA_NM_CLOSE_PROGRESS;
    	Bundle b = new Bundle();
    	b.putInt("notificationID", id);
    	msg.setData(b);
    	mapgHandler.sendMessage(msg);
    }
    
    public void notifyCloseProgressInternal(int id)
    {
        mNM.cancel(id);
    }
    
    public void StartGeliPkgKillerInternal()
    {
    	if(MASMSDbHelper.getDBHelper(me).isGeliPkgs())
    		MAPkgManager.getMAPkgManager(me).GeliPkgKill();
    }
    
    public void StartAutoScanPkgsInternal()
    {
    	if(MASMSFilter.getMASmsFilter(me).isAutoScanPkgs())
    		MAPkgManager.getMAPkgManager(me).scanAllInstalledPackage(false, null);
    }

}
