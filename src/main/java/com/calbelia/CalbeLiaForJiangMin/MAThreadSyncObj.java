/*
 * getMASyncObj lazily creates and returns one shared instance; the class holds no state of its
 * own.
 */
package com.calbelia.CalbeLiaForJiangMin;

public class MAThreadSyncObj {
	
	private static MAThreadSyncObj mSyncObj;
	
	private MAThreadSyncObj(){
	}
	
	public static MAThreadSyncObj getMASyncObj() {
		if ( mSyncObj == null ) {
			mSyncObj = new MAThreadSyncObj();
		}
		return mSyncObj;
	}
}
