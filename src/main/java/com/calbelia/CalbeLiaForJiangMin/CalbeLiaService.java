/*
 * Runs as a background service that holds a partial wake lock, sets up shared helpers for spam SMS
 * storage, SMS and contact observers, notifications, filtering and package management, and lets
 * bound clients reach them through an AIDL stub. onCreate takes the wake lock and starts the
 * package-killer daemon, and onDestroy undoes both, so the two must stay paired. onBind returns
 * the stub only for one intent action, and passes the same stub to
 * android.os.ServiceManager.addService through reflection.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.List;

public class CalbeLiaService extends Service 
{
	 static String strServiceMgrClsName = "android.os.ServiceManager";
	 static String strSystemServiceName = ICalbeLiaService.class.getName();
	 MASMSDbHelper mDbHelper;
	 MASpamSMSObserver mObserver;
	 MAContactsObserver mContactsObserver;
	 CalbeLiaNotification mNotify;
	 MASMSFilter mFilter;
	 MAPkgManager mPkgManager;
	 /**
	  * Holds the callbacks that clients register; kill() in onDestroy drops every one of them.
	  */
	 final RemoteCallbackList<ICalbeLiaServiceCallBack> mCallbacks = new RemoteCallbackList<ICalbeLiaServiceCallBack>();
	 private final ICalbeLiaService.Stub mBinder = new ICalbeLiaService.Stub() 
	 {
        // A null callback is ignored, so passing null neither registers nor unregisters anything.
        public void registerCallback(ICalbeLiaServiceCallBack cb) {
            if (cb != null) mCallbacks.register(cb);
        }
        public void unregisterCallback(ICalbeLiaServiceCallBack cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }
		// Each stub method hands the call straight to a helper field, so those fields must be set
		// in onCreate before any client call arrives.
		public List<CalbeLiaSMSItem> getSpamSMS() throws RemoteException
		{
			return mDbHelper.getAllSpam();
		}
		public int delSpamSMS(List<CalbeLiaSMSItem> lstSpams)
				throws RemoteException
		{
			return mDbHelper.deleteSpecSMS(lstSpams);
		}

		// Cancels only the spam SMS notification; the stored spam records stay in the database.
		public void ClearSpamNotify() throws RemoteException
        {
			mNotify.notifyExistsSpamSMS(false, "", "");        	
        }

		public int recoverSpamSMS(List<CalbeLiaSMSItem> lstSpams)
				throws RemoteException
		{
			return mDbHelper.recoverSpamSMS2System(lstSpams);
		}
	 };

	@Override
	public void onCreate() 
	{
		super.onCreate(); 
		// A partial wake lock keeps the CPU running while the screen is off; ReleaseAllLocks in
		// onDestroy lets it go.
		MAWakeLockManager.AcquireLock(this, "MA-Service-wake-Lock", 
				PowerManager.PARTIAL_WAKE_LOCK);
		mDbHelper = MASMSDbHelper.getDBHelper(this);
		mObserver = MASpamSMSObserver.getMASpamSMSObserver(this);
		mContactsObserver = MAContactsObserver.getMAMAContactsObserver(this);
		mNotify = CalbeLiaNotification.getNotificationMng(this);
		mFilter = MASMSFilter.getMASmsFilter(this);
		mPkgManager = MAPkgManager.getMAPkgManager(this);
		mPkgManager.StartPkgKillerDaemon();		
	} 
	
	@Override
	public void onDestroy() 
	{ 
		mPkgManager.StopPkgKillerDaemon();
		mNotify.eraseAllNotifications();
        mCallbacks.kill();
		MAWakeLockManager.ReleaseAllLocks();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		super.onStart(intent, startId);
		// These getters hand back cached instances, and getNotificationMng always returns the one
		// made on its first call.
		mObserver = MASpamSMSObserver.getMASpamSMSObserver(this);
		mNotify = CalbeLiaNotification.getNotificationMng(this);
		mFilter = MASMSFilter.getMASmsFilter(this);
		mDbHelper = MASMSDbHelper.getDBHelper(this);
		mPkgManager = MAPkgManager.getMAPkgManager(this);	
	}

	/** What a screen that bound this service lets go of when it is destroyed. */
	static void unbind(Context ctx, ServiceConnection conn, ICalbeLiaService service, ICalbeLiaServiceCallBack cb) {
		if (service != null) {
			try {
				service.unregisterCallback(cb);
			} catch (RemoteException e) {
			}
		}
		ctx.unbindService(conn);
	}

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null; 
		
		// Only an action equal to the AIDL interface's class name gets the stub; any other intent
		// receives null.
		if (ICalbeLiaService.class.getName().equals(intent.getAction())) 
		{
			ret = mBinder;
			
			// strSystemServiceName is that same interface name, so the stub is added under the
			// name also used as the bind action.
			ReflectMethodInvoke.invokeStatic(CalbeLiaService.strServiceMgrClsName, "addService", 
					new Class[]{String.class, android.os.IBinder.class}, new Object[]{CalbeLiaService.strSystemServiceName, mBinder});
		}		
		return ret;
	}	
	 
}
