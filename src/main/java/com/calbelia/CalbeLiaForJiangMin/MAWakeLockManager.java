/*
 * Keeps named wake locks in a static map so code anywhere in the process can acquire and release
 * them by name. AcquireLock returns -1 if the name is already present; otherwise it creates,
 * stores and acquires a lock and returns 0. ReleaseLock returns -1 for an unknown name; otherwise
 * it releases the lock if held and removes it. ReleaseAllLocks releases every held lock and
 * empties the map.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;

public class MAWakeLockManager {
	private static HashMap<String, PowerManager.WakeLock> locks = 
		 new HashMap<String, PowerManager.WakeLock>();
	
	//lockFlag is a wake lock level/flag value from PowerManager.
	public static int AcquireLock(Context aContext, String lockName, int lockFlag){
		int ret = 0;
		
		if(locks.containsKey(lockName)){
			ret = -1;
		}
		else{
			PowerManager pm = (PowerManager)aContext.getSystemService(Context.POWER_SERVICE);
	        PowerManager.WakeLock wakeLock = pm.newWakeLock(lockFlag, lockName);
	        locks.put(lockName, wakeLock);
	        wakeLock.acquire();
		}
		
		return ret;
	}
	
	public static int ReleaseLock(String lockName){
		int ret = 0;
		
		if(!locks.containsKey(lockName)){
			ret = -1;
		}
		else{
			PowerManager.WakeLock wakeLock = locks.get(lockName);
			
			if((wakeLock != null) && (wakeLock.isHeld())){
				wakeLock.release();
			}
			
			locks.remove(lockName);
		}
		
		return ret;
	}
	
	public static void ReleaseAllLocks(){
		// Copying to an array first means the loop does not iterate the map's live view.
		Object wakeLocks[] = locks.values().toArray();
		
		for(int i = 0; i < wakeLocks.length; i++){
			PowerManager.WakeLock wakeLock = (PowerManager.WakeLock)wakeLocks[i];
			
			if((wakeLock != null) && (wakeLock.isHeld()))
				wakeLock.release();
		}
		
		locks.clear();
	}
}
