package com.calbelia.CalbeLiaForJiangMin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MAPkgReceiver extends BroadcastReceiver {

	Context 	m_context;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		// The same broadcast intent is forwarded to CalbeLiaService before any package handling,
		// so the service receives every action delivered here, including ones with no branch
		// below.
		intent.setClass(context,CalbeLiaService.class);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK)==0){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startService(intent);
		
		// scanPkgInfo and scanPkgDexFileInfo read m_context, so it has to be set before either is
		// called.
		m_context = context;
		
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
			
			// Strips the data URI scheme so only the package name is passed on, e.g.
			// "package:com.example.app" becomes "com.example.app".
			String strPkg = intent.getDataString().replace("package:", "");
			scanPkgInfo(strPkg);
			scanPkgDexFileInfo(strPkg);
			
		}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
				&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
			// An update's removal keeps the package's records; PACKAGE_REPLACED follows it.
			
			String strPkg = intent.getDataString().replace("package:", "");
			MASMSDbHelper.getDBHelper(m_context).deleteGeliPkgItem(strPkg);
			
			//更新扫描结果
			MAPkgManager.getMAPkgManager(m_context).DelScanResultItem(strPkg);
			
		}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)){
			String strPkg = intent.getDataString().replace("package:", "");
			scanPkgInfo(strPkg);
			scanPkgDexFileInfo(strPkg);
			
		}else if (intent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL)){
			
		}

	}
	
	public void scanPkgInfo(String strPkg){
		
		
		
	}
	
	public void scanPkgDexFileInfo(String strPkg){
		
		// The dex scan only runs when the scan-after-install setting is on, and only for this one
		// package.
		if(MASMSDbHelper.getDBHelper(m_context).isScanAfterPkgInstalled()){
			
			List<String> strPgkNames = new ArrayList<String>();
			strPgkNames.add(strPkg);
			MAPkgManager.getMAPkgManager(m_context).scanPkgDex(strPgkNames, false,null);
			
		}
	}

}
