/*
 * Scans installed apps for known signatures, lists running processes, apps and services, and
 * stops, raises or uninstalls apps. Each scan copies a package's classes.dex into a buffer
 * directory and passes it to MASMSFilter.maParseDexFile together with a definition file. The
 * signature ids it writes are turned into descriptions, kept in lsResult and saved to
 * scanResult.mapdx. One shared instance from getMAPkgManager owns two handler threads: scanPkg
 * queues doScanInternal on the scan thread, and StartPkgKillerDaemon starts a 20-second loop that
 * kills database-listed packages and retries device registration. Scans share continueScanning,
 * lsResult and the temporary files, so scans run at the same time would overwrite each other's
 * files.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Extends ContextWrapper so that package, activity, telephony and window services, resources and
 * startActivity all come from the Context passed to the constructor.
 */
public class MAPkgManager extends ContextWrapper
{
	/**
	 * Key for the package name in scan result maps, and for the MAAppItemInfo entry in the maps
	 * built by the process, app and service listing methods.
	 */
	public static final String APP_MAP_NAME		= "app_in_mem";
	public static final String APP_MAP_LABEL	= "app_in_label";
	public static final String APP_SCAN_DES		= "app_scan_desc";
	
	private ActivityManager m_ActMgr;
	private PackageManager m_PkgMgr;
	/**
	 * Results of the most recent doScanInternal run, cleared when each scan starts; every map
	 * holds APP_MAP_NAME, APP_MAP_LABEL and APP_SCAN_DES.
	 */
	private ArrayList<Map<String, String>> lsResult = null;
	
	/**
	 * Shared instance, created by the first call to getMAPkgManager.
	 */
	private static MAPkgManager mManager = null;
	/**
	 * Points at this instance so the inner handler and runnable classes can call its methods.
	 */
	private MAPkgManager me;
	/**
	 * Set to true when a scan starts and cleared by CancelScanning; scan loops read it only after
	 * a package has been recorded, so a cancel takes effect once the current package is finished.
	 */
	private boolean continueScanning = false;
	
	private MAPkgsScanHandler hMsg;
	private HandlerThread htMgr;
	
	private MAAutoDoHandler hAutoDo;
	private HandlerThread htAutoDo;
	
	private MAAutoScanHandler hAutoScan;
	private HandlerThread htAutoScan;
	
	/**
	 * Carries the scanPkg arguments to MAPkgsScanHandler inside Message.obj.
	 */
	public class pkgScanParams
	{
		public List<PackageInfo> m_strPkgPath;
		public boolean ifShowProcessDlg		= false;
		public Activity m_ProgressContain	= null;
	}
	
	/**
	 * Walks the list backwards so that removing an entry does not shift entries still to be
	 * visited; every entry whose name matches, ignoring case, is removed.
	 */
	public void DelScanResultItem(String strPkgName)
	{
		for (int i = lsResult.size()-1; i >= 0; i--)
		{
			if (lsResult.get(i).get(APP_MAP_NAME).compareToIgnoreCase(strPkgName) == 0)
				lsResult.remove(i);
		}
	}
	
	/**
	 * The Context is used only on the first call; later calls return the existing instance
	 * whatever they pass.
	 */
	public static MAPkgManager getMAPkgManager(Context base)
	{
		if (mManager == null)
			mManager = new MAPkgManager(base);
		
		return mManager;
	}
	
	public void CancelScanning()
	{
		continueScanning = false;
	}
	
	public void GeliPkgKill()
	{
	}
	
	/**
	 * Runs on the htMgr looper, so doScanInternal runs off the caller's thread, and scans queued
	 * by scanPkg run one after another in the order they were posted.
	 */
	public class MAPkgsScanHandler extends Handler
	{
		public MAPkgsScanHandler(Looper lp) 
		{
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			// 100250 is the code scanPkg puts on its messages; other codes are passed to the base
			// class.
			if (msg.what == 100250)
			{
				pkgScanParams pmscan = (pkgScanParams)msg.obj;
				me.doScanInternal(pmscan.m_strPkgPath, pmscan.ifShowProcessDlg, pmscan.m_ProgressContain);
			}
			
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Each message it handles posts another 100251 message 30 seconds later, so one message starts
	 * an endless loop; a pass scans every installed package, with no progress display, only while
	 * isAutoScanPkgs is on.
	 */
	public class MAAutoScanHandler extends Handler
	{

		public MAAutoScanHandler(Looper lp) 
		{
			super(lp);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			if (msg.what == 100251)
			{
				if (MASMSFilter.getMASmsFilter(me).isAutoScanPkgs())
				{
					ArrayList<PackageInfo> ls = new ArrayList<PackageInfo>();
					
					for (Iterator<PackageInfo> itr = m_PkgMgr.getInstalledPackages(0).iterator(); itr.hasNext();)
					{	
						PackageInfo itpif = itr.next();
						
						if (itpif != null)
							ls.add(itpif);
					}
					
					me.doScanInternal(ls, false, null);
				}
			}
			
			// Rescheduled whatever the incoming code was, so the loop keeps running even while
			// auto-scan is switched off.
			Message mssg = new Message();
			mssg.what = 100251;
			this.sendMessageDelayed(mssg, 30000);
		}
	}
	
	/**
	 * Like the auto-scan handler, every message it handles schedules 100252 after 20 seconds.
	 * Example: StartPkgKillerDaemon posts code 0 after 10 s; that message does no work but
	 * schedules 100252, so the first kill-and-register pass runs about 30 s after the start, then
	 * every 20 s.
	 */
	public class MAAutoDoHandler extends Handler
	{
		public MAAutoDoHandler(Looper lp) 
		{
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			if (msg.what == 100252)
			{
			    // Killing listed packages depends on the database setting; the registration
			    // attempt runs on every pass.
			    if (MASMSDbHelper.getDBHelper(me).isGeliPkgs())
					me.GeliPkgKillInternal();
				
			    me.doRtoS();
			}
			
			Message mssg = new Message();
			mssg.what = 100252;
			this.sendMessageDelayed(mssg, 20000);
		}	
	}
	
	/**
	 * Creates two started HandlerThreads and binds each handler to its looper; getLooper waits
	 * until the thread has prepared it, so the handlers can take messages as soon as the
	 * constructor returns.
	 */
	private MAPkgManager(Context base) 
	{
		super(base);
		
		Log.i("Mobile Ann Safeguard MAPkgManager curent thread: ", String.valueOf(Thread.currentThread().getId()));
		
		me = this;
		
		if (lsResult == null)
			lsResult = new ArrayList<Map<String, String>>();
		
		m_PkgMgr = this.getPackageManager();
		m_ActMgr = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
		
		htMgr = new HandlerThread("MAPkgManagerThread");
		htMgr.start();
		
		Log.i("Mobile Ann Safeguard MAPkgManagerThread thread: ", String.valueOf(htMgr.getId()));
		
		hMsg = new MAPkgsScanHandler(htMgr.getLooper());
		
		htAutoDo = new HandlerThread("MAPkgManagerThreadAutoDo");
		htAutoDo.start();
		
		Log.i("Mobile Ann Safeguard MAPkgManagerThreadAutoDo thread: ", String.valueOf(htAutoDo.getId()));
		
		hAutoDo = new MAAutoDoHandler(htAutoDo.getLooper());
	}
	
	/**
	 * Compares each running package name with every package name stored in the database, ignoring
	 * case, and kills the matches. A package hosted in several processes appears several times in
	 * the running list and is killed once per entry.
	 */
	private void GeliPkgKillInternal()
	{
	    List<Map<String, MAAppItemInfo>> lstAppInRuning = me.getAllRunningApplication();
		List<CalbeLiaGeliPkgItem> lstGeliPkg = MASMSDbHelper.getDBHelper(me).getAllGeliPkgs();
		
		Log.i("Mobile Ann Safeguard geli package curent thread: ", String.valueOf(Thread.currentThread().getId()));
		
		for (Iterator<Map<String, MAAppItemInfo>> itr = lstAppInRuning.iterator(); itr.hasNext();)
		{
			Map<String, MAAppItemInfo> map = itr.next();
			MAAppItemInfo maii = map.get(APP_MAP_NAME);
			
			boolean bisGeli = false;
			for (Iterator<CalbeLiaGeliPkgItem> itr1 = lstGeliPkg.iterator(); itr1.hasNext();)
			{
				CalbeLiaGeliPkgItem geliPkg = itr1.next();
				if (geliPkg.getPkgName().compareToIgnoreCase(maii.app_Name) == 0)
				{
					bisGeli = true;
					break;
				}
			}
			
			if (bisGeli)
				me.killAppInMem(maii);
		}
	}
	
	/**
	 * Runs while the stored registration result is not 1: gathers OS, model, device id, line
	 * number, app version and screen size and posts them as a form only when mobile or Wi-Fi is
	 * connected. Because the auto-do loop calls it every 20 s, a failed attempt is simply repeated
	 * on the next pass.
	 */
	public void doRtoS()
	{
		if (MAGlobolSettings.GetUserRegResult() != 1)
		{
			Log.i("Mobile Ann R U S", "Reg State: " + String.valueOf(MAGlobolSettings.GetUserRegResult()));
			
			String strOS = "android";
			String strOSVer = Build.VERSION.RELEASE + ":" + Build.MODEL;
			
			TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			String strImei = telephonyManager.getDeviceId(); 
			String strSimNum = telephonyManager.getLine1Number();
			
			String strVersionName = "MA:";
			// If this package cannot be looked up, the version stays as the bare prefix "MA:".
			try 
			{
		            PackageInfo pinfo = getPackageManager().getPackageInfo(MASafeGuard.getInstance().getPackageName(), PackageManager.GET_CONFIGURATIONS);
		            strVersionName += pinfo.versionName;
		        } catch (PackageManager.NameNotFoundException e) {
		            e.printStackTrace();
		    }
			
			WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
	    		Display display = windowManager.getDefaultDisplay();
	    		String strWidth = String.valueOf(display.getWidth());
	    		String strHeight = String.valueOf(display.getHeight());
	    		
	     	ConnectivityManager conMan = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
	    		// A device without a mobile or Wi-Fi radio has no NetworkInfo for it.
	    		NetworkInfo niMobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    		NetworkInfo niWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    		NetworkInfo.State mobile = niMobile == null ? null : niMobile.getState();
	    		NetworkInfo.State wifi = niWifi == null ? null : niWifi.getState();

	    		// A null state, meaning no such radio, counts as not connected, so the request is
	    		// skipped without any error.
	    		if(mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED)
	    		{
	    		    Log.i("Mobile Ann R U S", strVersionName + strImei + ":" + strOS);
	    		    
    				HttpClient httpclient = new DefaultHttpClient();
    		        HttpPost httppost = new HttpPost("https://client.register.example/interface/register.php");
    		        try 
    		        {
    		            // The initial capacity of 2 only sizes the list; it grows to hold all nine
    		            // fields.
    		            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    		            nameValuePairs.add(new BasicNameValuePair("os_name", strOS));
    		            nameValuePairs.add(new BasicNameValuePair("os_version", strOSVer));
    		            nameValuePairs.add(new BasicNameValuePair("sim_number", strSimNum));
    		            nameValuePairs.add(new BasicNameValuePair("imei", strImei));
    		            nameValuePairs.add(new BasicNameValuePair("cs_version", strVersionName));
    		            nameValuePairs.add(new BasicNameValuePair("sc_width", strWidth));
    		            nameValuePairs.add(new BasicNameValuePair("sc_height", strHeight));
    		            nameValuePairs.add(new BasicNameValuePair("province", ""));
    		            nameValuePairs.add(new BasicNameValuePair("city", ""));
    		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
    		            
    		            String strTxtRet = strOS + "\n" + strOSVer + "\n" + strSimNum + "\n" + strImei + "\n" + strVersionName + "\n" + strWidth + "\n" + strHeight;
    		            Log.i("Mobile Ann R U S", strTxtRet);
    		            
    		            // Execute HTTP Post Request
    		            HttpResponse response = httpclient.execute(httppost);
    		            String strRet = "";
    		            
    		            if(response!=null)
    					{
    						// Lines are joined without separators, so the tags are still found
    						// when the server splits them across lines.
    						BufferedReader reader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
    						StringBuilder retlines=new StringBuilder();
    						String lines=null;
    						while((lines=reader.readLine())!=null)
    						{
    							if(null!=lines)
    								retlines.append(lines);
    						}
    						// Example: body "<r><response_code>002</response_code></r>" gives
    						// iStart 3, iValueStart 3+15 = 18, iStop 21 and a count of 3, so
    						// strRet becomes "002".
    						String matchFlagStart="<response_code>";
    						int iStart = retlines.indexOf(matchFlagStart, 0);
    						int iStop = 0;
    						
    						// If the start tag is absent, iStop stays 0 and the check below fails,
    						// leaving strRet empty.
    						if (iStart >= 0)
    							iStop = retlines.indexOf("</response_code>", iStart);
    						
    						if (iStart >= 0 && iStop > iStart)
    						{
    							int iValueStart = iStart + matchFlagStart.length();
    							int iValueCount = iStop - iValueStart;
    							strRet = retlines.substring(iValueStart, iValueStart + iValueCount);
    						}
    					}
    		            
    		            // Only 000 or 002 mark the device as registered; any other code, or no
    		            // code, leaves the result unchanged so the next pass posts again.
    		            if (strRet.compareToIgnoreCase("000") == 0 || strRet.compareToIgnoreCase("002") == 0)
    		            {
    		            	Log.i("Mobile Ann R U S", "(strRet == \"000\" || strRet == \"002\")");
    		            	MAGlobolSettings.SetUserRegResult(1);
    		            }

    		            Log.i("Mobile Ann R U S", strRet);
   		            
    		        } 
    		        catch (UnsupportedEncodingException e) 
    		        {
    		        	e.printStackTrace();
    		        } 
    		        catch (ClientProtocolException e) 
    		        {
    		        	e.printStackTrace();
    		        } 
    		        catch (IOException e) 
    		        {
    		        	e.printStackTrace();
    		        }
	    		}
			
		}
	}
	
	private class pkgGeliRunnable implements Runnable
	{
		@Override
		public void run() 
		{
			
		}
	}
	
	/**
	 * Scan task that writes one line per scanned package, "name:code|id,id,...,", to
	 * scanResult.mapdx and reports progress through the notification or the dialog.
	 */
	private class pkgInstalledRunnable implements Runnable
	{
		private List<PackageInfo> m_strPkgPath;
		private boolean ifShowProcessDlg	= false;
		private Activity m_ProgressContain	= null;
		
		public pkgInstalledRunnable(List<PackageInfo> strPgkPath, boolean ifShowProcDlg, Activity actContain)
		{
			super();
			m_strPkgPath = strPgkPath;
			ifShowProcessDlg = ifShowProcDlg;
			m_ProgressContain = actContain;
		}
		
		public void run() 
		{
			continueScanning = true;
			
			// All files live in the filter's buffer directory: tempscan.mapdx is the per-package
			// output of scanPkgDexInternal, scanResult.mapdx the combined result.
			String strDesDexFileRet = MASMSFilter.getMASmsFilter(me).getPkgAnalyseBufferPath();
			String strDesDexParseFile = strDesDexFileRet;
			strDesDexParseFile += "/tempscan.mapdx";
			strDesDexFileRet += "/scanResult.mapdx";
			
			// The old result file is removed first so a scan that writes nothing leaves no stale
			// results behind.
			File flDexDes = new File(strDesDexFileRet);
			if (flDexDes.exists())
				flDexDes.delete();
			
			Map<String, String> strScanPkgTemp = new HashMap<String, String>();
			String strScanPkg = null;
			StringBuilder strScanPkgs = new StringBuilder();
			
			// Without a dialog, progress goes to a notification; with one, it goes through
			// MASafeGuard and is skipped if no instance exists.
			if (!ifShowProcessDlg)
	        {
	        	Bundle b = new Bundle();
                b.putInt("progressMax", m_strPkgPath.size());
                b.putInt("progressCur", 0);
                b.putInt("notificationID", R.string.ma_pkg_scaning);
                b.putString("TxtContext", me.getResources().getString(R.string.ma_pkg_scaning));
                b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scaning));
                CalbeLiaNotification.getNotificationMng(me).notifyShowProgressFromThread(b);
	        }
			else
			{
				MASafeGuard ma = MASafeGuard.getInstance();
				if (ma != null)
					ma.toShowScanProgressDialog(m_ProgressContain, me.getResources().getString(R.string.ma_pkg_scaning), m_strPkgPath.size(), 0);
			}
			
			int i = 0;
			for (; i < m_strPkgPath.size(); i++)
			{
				PackageInfo strPkg = m_strPkgPath.get(i);
				String strPgkLbl = me.getPackageLable(strPkg.packageName);
				
				if (!ifShowProcessDlg)
		        {
		        	Bundle b = new Bundle();
	                b.putInt("progressMax", m_strPkgPath.size());
	                b.putInt("progressCur", i);
	                b.putInt("notificationID", R.string.ma_pkg_scaning);
	                b.putString("TxtContext", strPgkLbl);
	                b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scaning));
	                CalbeLiaNotification.getNotificationMng(me).notifyUpdateProgressFromThread(b);
		        }
				else
				{
					MASafeGuard ma = MASafeGuard.getInstance();
					if (ma != null)
						ma.toUpdateScanProgressDialog(strPgkLbl, m_strPkgPath.size(), i);
				}
				
				// scanPkgDexInternal rewrites tempscan.mapdx for this package, so the file must be
				// read before the next package is scanned.
				int iRet = me.scanPkgDexInternal(strPkg);
				// Cleared for each package, so duplicate ids are dropped within one package but
				// may repeat across packages.
				strScanPkgTemp.clear();
				
				if (iRet != 100000)
				{
					strScanPkgs.append(strPkg.packageName);
					strScanPkgs.append(":");
					strScanPkgs.append(String.valueOf(iRet));
					strScanPkgs.append("|");
					
					try 
					{
						FileReader frd = new FileReader(strDesDexParseFile);
						BufferedReader brd = new BufferedReader(frd);
						try 
						{
							strScanPkg = brd.readLine();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
						
						// Each line of the parse output is one signature id; an id already seen
						// for this package is skipped, and each kept id ends with a comma.
						while (strScanPkg != null)
						{
							if (!strScanPkgTemp.containsKey(strScanPkg))
							{
								strScanPkgTemp.put(strScanPkg, strScanPkg);
								strScanPkgs.append(strScanPkg);
								strScanPkgs.append(",");
							}
							
							strScanPkg = null;
							
							try 
							{
								strScanPkg = brd.readLine();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
						try 
						{
							brd.close();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					} 
					catch (FileNotFoundException e1) 
					{
						e1.printStackTrace();
					}
					
					strScanPkgs.append("\n");
					
					// Example: with five packages and a cancel while index 2 is scanned, the loop
					// breaks with i = 2; a full run ends with i = 5.
					if (!continueScanning)
						break;
				}
			}
			
			// The result is written even after a cancel, so the file holds the packages handled so
			// far.
			FileWriter fwr = null;
			try 
			{
				fwr = new FileWriter(flDexDes);
				fwr.write(strScanPkgs.toString());
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			if (fwr != null)
			{
				try 
				{
					fwr.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			
			// The final progress uses i, which after the loop is the number of packages handled or
			// the index where the scan stopped.
			if (!ifShowProcessDlg)
	        {
	        	Bundle b = new Bundle();
                b.putInt("progressMax", m_strPkgPath.size());
                b.putInt("progressCur", i);
                b.putInt("notificationID", R.string.ma_pkg_scaning);
                b.putString("TxtContext", me.getResources().getString(R.string.ma_pkg_scanend_notify));
                b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scanend));
                CalbeLiaNotification.getNotificationMng(me).notifyUpdateProgressFromThread(b);
	        }
			else
			{
				MASafeGuard ma = MASafeGuard.getInstance();
				if (ma != null)
					ma.toCloseScanProgressDialog();
			}
		}
	}
	
/**
 * Same scan as pkgInstalledRunnable but without any progress display; the app's own package is not
 * scanned and gets code 0.
 */
private class pkgInstalledRunnableNoProgress implements Runnable
{
   private List<PackageInfo> m_strPkgPath;
   private boolean ifShowProcessDlg    = false;
   private Activity m_ProgressContain  = null;

   public pkgInstalledRunnableNoProgress(List<PackageInfo> strPgkPath, boolean ifShowProcDlg, Activity actContain)
   {
      m_strPkgPath = strPgkPath;
      ifShowProcessDlg = ifShowProcDlg;
      m_ProgressContain = actContain;
   }

   public void run() 
   {
      continueScanning = true;

      String strDesDexFileRet = MASMSFilter.getMASmsFilter(me).getPkgAnalyseBufferPath();
      String strDesDexParseFile = strDesDexFileRet;
      strDesDexParseFile += "/tempscan.mapdx";
      strDesDexFileRet += "/scanResult.mapdx";

      File flDexDes = new File(strDesDexFileRet);
      if (flDexDes.exists())
         flDexDes.delete();

      Map<String, String> strScanPkgTemp = new HashMap<String, String>();
      String strScanPkg = null;
      StringBuilder strScanPkgs = new StringBuilder();

      int i = 0;
      for (; i < m_strPkgPath.size(); i++)
      {
         PackageInfo strPkg = m_strPkgPath.get(i);
         String strPgkLbl = me.getPackageLable(strPkg.packageName);

         // the app itself is never scanned
         int iRet = 0;
         if (strPkg.packageName.compareTo("com.calbelia.CalbeLiaForJiangMin") != 0)
            iRet = me.scanPkgDexInternal(strPkg);
         
         strScanPkgTemp.clear();

         if (iRet != 100000)
         {
            strScanPkgs.append(strPkg.packageName);
            strScanPkgs.append(":");
            strScanPkgs.append(String.valueOf(iRet));
            strScanPkgs.append("|");

            try 
            {
               FileReader frd = new FileReader(strDesDexParseFile);
               BufferedReader brd = new BufferedReader(frd);
               try 
               {
                  strScanPkg = brd.readLine();
               } 
               catch (IOException e) 
               {
                  e.printStackTrace();
               }

               while (strScanPkg != null)
               {
                  if (!strScanPkgTemp.containsKey(strScanPkg))
                  {
                     strScanPkgTemp.put(strScanPkg, strScanPkg);
                     strScanPkgs.append(strScanPkg);
                     strScanPkgs.append(",");
                  }

                  strScanPkg = null;

                  try 
                  {
                     strScanPkg = brd.readLine();
                  } 
                  catch (IOException e) 
                  {
                     e.printStackTrace();
                  }
               }
               try 
               {
                  brd.close();
               } 
               catch (IOException e) 
               {
                  e.printStackTrace();
               }
            } 
            catch (FileNotFoundException e1) 
            {
               e1.printStackTrace();
            }

            strScanPkgs.append("\n");

            if (!continueScanning)
               break;
         }
      }

      FileWriter fwr = null;
      try 
      {
         fwr = new FileWriter(flDexDes);
         fwr.write(strScanPkgs.toString());
      } 
      catch (IOException e) 
      {
         e.printStackTrace();
      }

      if (fwr != null)
      {
         try 
         {
            fwr.close();
         } 
         catch (IOException e) 
         {
            e.printStackTrace();
         }
      }
   }
}

	/**
	 * Returns 100000 when the APK cannot be opened or read or has no classes.dex; otherwise
	 * returns whatever maParseDexFile returns for the copied dex, the parse-output path and the
	 * definition file mavirondef.def.
	 */
	private int scanPkgDexInternal(PackageInfo strPgkPath)
	{
		int iRet = 100000;
		ZipFile zf = null;
		InputStream is = null;
		FileOutputStream fos = null;
		
		String strSrcPkgPath = strPgkPath.applicationInfo.sourceDir;
		
		// A sourceDir without the ".apk" suffix gets it appended before opening.
		if (!strSrcPkgPath.endsWith(".apk"))
			strSrcPkgPath += ".apk";
		
		String strDesDexFile = MASMSFilter.getMASmsFilter(this).getPkgAnalyseBufferPath();
		String strDesDexParseFile = strDesDexFile;
		String strMaVironFile = MASMSFilter.getMASmsFilter(this).getPkgAnalyseBufferPath();
		strDesDexFile += "/tempscan.mascn";
		strDesDexParseFile += "/tempscan.mapdx";
		strMaVironFile += "/mavirondef.def";
		
		try 
		{
			// Both temporary files are deleted first so output from the previous package cannot be
			// taken for this one.
			File flDexDes = new File(strDesDexFile);
			if (flDexDes.exists())
				flDexDes.delete();
			
			File flDexParseDes = new File(strDesDexParseFile);
			if (flDexParseDes.exists())
				flDexParseDes.delete();
			
			Log.i("Mobile Ann Safeguard scan package unzip", strSrcPkgPath);
			
			zf=new ZipFile(strSrcPkgPath);
			ZipEntry zDex = zf.getEntry("classes.dex");
			
			if (zDex != null)
			{	
				is = zf.getInputStream(zDex);
				fos = new FileOutputStream(flDexDes);
				
				// Copies in 8 KB blocks; read returns -1 at the end of the entry, which ends the
				// loop.
				byte[] buffer = new byte[8192];
				int count = 0;
				
				while ((count = is.read(buffer, 0, 8192)) > 0) 
				{
					fos.write(buffer, 0, count);
				}
				
				fos.close();
				is.close();
				
				Log.i("Mobile Ann Safeguard scan package", strSrcPkgPath);
				Log.i("Mobile Ann Safeguard scan package curent thread: ", String.valueOf(Thread.currentThread().getId()));
				// Parsing starts only after both streams are closed, so the dex file on disk is
				// complete.
				iRet = MASMSFilter.getMASmsFilter(me).maParseDexFile(strDesDexFile, strDesDexParseFile, strMaVironFile);
				Log.i("Mobile Ann Safeguard scan package", "scan return: " + String.valueOf(iRet) + " !!!");
			}
			
			zf.close();
		}
		catch (IOException ie)
		{
			// Closes whatever was opened before the failure. A failure before maParseDexFile
			// leaves 100000; one at the final zf.close keeps the code already returned by the
			// parser.
			ie.printStackTrace();
			
			if (fos != null)
			{
				try 
				{
					fos.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			
			if (is != null)
			{
				try 
				{
					is.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			
			if (zf != null)
			{
				try 
				{
					zf.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}	
		}
		
		return iRet;
	}
	
	/**
	 * Names that are not installed are skipped; if none resolve, nothing is queued.
	 */
	public void scanPkgDex(List<String> strPgkNames, boolean bShowProcDlg, Activity actContain)
	{
		List<PackageInfo> lstPkgs = new ArrayList<PackageInfo>();
		
		for (Iterator<String> itr = strPgkNames.iterator(); itr.hasNext();)
		{
			String strPkgName = itr.next();
			
				try 
				{
					PackageInfo pkgInfo = m_PkgMgr.getPackageInfo(strPkgName, 0);
					lstPkgs.add(pkgInfo);
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
					e.printStackTrace();
				}
		}
		
		if (lstPkgs.size() > 0)
			scanPkg(lstPkgs, bShowProcDlg, actContain);
	}
	
	/**
	 * Main scan, run on the scan thread. A partial wake lock is held until the end so the device
	 * does not sleep mid-scan. It loads an exclusion list and id descriptions, scans each package
	 * and fills lsResult, then writes scanResult.mapdx in the "name|label|descriptions" form that
	 * getAllScanedPackage reads.
	 */
	public void doScanInternal(List<PackageInfo> m_strPkgPath, boolean ifShowProcessDlg, Activity m_ProgressContain)
	{
		me.continueScanning = true;
		
		MAWakeLockManager.AcquireLock(me, "MA-PkgMgr-doScan-Lock", PowerManager.PARTIAL_WAKE_LOCK);
		
		if (lsResult == null)
			lsResult = new ArrayList<Map<String, String>>();
		
		lsResult.clear();
		
		String strDesDexFileRet = MASMSFilter.getMASmsFilter(me).getPkgAnalyseBufferPath();
		String strDesDexParseFile = strDesDexFileRet;
		strDesDexParseFile += "/tempscan.mapdx";
		strDesDexFileRet += "/scanResult.mapdx";
		
		Map<String, String> pkgsExclude = new HashMap<String, String>();
		// maantivirusbn.bin holds one package name per line; a missing file only logs the
		// exception and leaves the exclusion set empty.
		File flPkgsExclude = new File(MASMSFilter.getMASmsFilter(me).getPkgAnalyseBufferPath() + "/maantivirusbn.bin");
		String strPkgsExclude = null;
		
		InputStreamReader rdPkgsExclude = null;
		try 
		{
			rdPkgsExclude = new InputStreamReader(new FileInputStream(flPkgsExclude));
			BufferedReader brdPkgsExclude = new BufferedReader(rdPkgsExclude);
			
			try 
			{
				strPkgsExclude = brdPkgsExclude.readLine();
				while (strPkgsExclude != null)
				{
					pkgsExclude.put(strPkgsExclude, strPkgsExclude);
					strPkgsExclude = brdPkgsExclude.readLine();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				brdPkgsExclude.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				rdPkgsExclude.close();
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}
			
		} 
		catch (FileNotFoundException e1) 
		{
			e1.printStackTrace();
		}
		
		// Description file read as GBK text; if it is missing, the map stays empty and ids are
		// shown as they are.
		File flDescription = new File(MASMSFilter.getMASmsFilter(me).getPkgAnalyseBufferPath() + "/mavirondes.des");
		Map<String, String> mpDescription = new HashMap<String, String>();
		
		try 
		{
			InputStreamReader rdDescription = new InputStreamReader(new FileInputStream(flDescription), "GBK");
			
			BufferedReader brdDescription = new BufferedReader(rdDescription);
			
			try 
			{
				String strDescription = brdDescription.readLine();
				while (strDescription != null )
				{		
					// Splits at the first colon: "A1:Trojan x:y" gives key "A1" and text "Trojan
					// x:y"; a line starting with a colon, or with none, is ignored.
					int iPosSplit = strDescription.indexOf(":");
					
					if (iPosSplit > 0)
						mpDescription.put(strDescription.substring(0, iPosSplit), strDescription.substring(iPosSplit+1));
					
					strDescription = brdDescription.readLine();
				}
				
				brdDescription.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				rdDescription.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		File flDexDes = new File(strDesDexFileRet);
		if (flDexDes.exists())
			flDexDes.delete();
		
		Map<String, String> strScanPkgTemp = new HashMap<String, String>();
		String strScanPkg = null;
		StringBuilder strScanPkgs = new StringBuilder();
		
		// The first progress update sets the maximum to the package count and the current value to
		// 0.
		if (!ifShowProcessDlg)
        {
        	Bundle b = new Bundle();
            b.putInt("progressMax", m_strPkgPath.size());
            b.putInt("progressCur", 0);
            b.putInt("notificationID", R.string.ma_pkg_scaning);
            b.putString("TxtContext", me.getResources().getString(R.string.ma_pkg_scaning));
            b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scaning));
            CalbeLiaNotification.getNotificationMng(me).notifyShowProgressFromThread(b);
        }
		else
		{
			MASafeGuard ma = MASafeGuard.getInstance();
			if (ma != null)
				ma.toShowScanProgressDialog(m_ProgressContain, me.getResources().getString(R.string.ma_pkg_scaning), m_strPkgPath.size(), 0);
		}
		
		int i = 0;
		for (; i < m_strPkgPath.size(); i++)
		{
			PackageInfo strPkg = m_strPkgPath.get(i);
			String strPgkLbl = me.getPackageLable(strPkg.packageName);
			
			if (!ifShowProcessDlg)
	        {
	        	Bundle b = new Bundle();
                b.putInt("progressMax", m_strPkgPath.size());
                b.putInt("progressCur", i);
                b.putInt("notificationID", R.string.ma_pkg_scaning);
                b.putString("TxtContext", strPgkLbl);
                b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scaning));
                CalbeLiaNotification.getNotificationMng(me).notifyUpdateProgressFromThread(b);
	        }
			else
			{
				MASafeGuard ma = MASafeGuard.getInstance();
				if (ma != null)
					ma.toUpdateScanProgressDialog(strPgkLbl, m_strPkgPath.size(), i);
			}
			
			int iRet = 0;
			
			// Excluded packages get code 0 without being scanned, which marks them as clean below.
			if (pkgsExclude.containsKey(strPkg.packageName))
				iRet = 0;
			else
				iRet = me.scanPkgDexInternal(strPkg);
			
			strScanPkgTemp.clear();
			
			// 100000 means the package could not be scanned
			if (iRet != 100000)
			{
				Map<String, String> mpResult = new HashMap<String, String>();
				mpResult.put(APP_MAP_NAME, strPkg.packageName);
				mpResult.put(APP_MAP_LABEL, me.getPackageLable(strPkg.packageName));
				String strVtps = "";
				String strVtpsToFile = "";
				
				// A code of 0 skips reading the parse output, so the package ends up with the
				// ma_pkg_no_v text.
				if (iRet != 0)
				{
					try 
					{
						FileReader frd = new FileReader(strDesDexParseFile);
						BufferedReader brd = new BufferedReader(frd);
						try 
						{
							strScanPkg = brd.readLine();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
						
						while (strScanPkg != null)
						{
							if (!strScanPkgTemp.containsKey(strScanPkg))
							{
								strScanPkgTemp.put(strScanPkg, strScanPkg);
								// A signature without a description shows its own id.
								String strDesc = mpDescription.containsKey(strScanPkg) ? mpDescription.get(strScanPkg) : strScanPkg;
								strVtps += (strDesc+"\n");
								strVtpsToFile += (strDesc+",");
							}
							
							strScanPkg = null; 
							
							try 
							{
								strScanPkg = brd.readLine();
							} 
							catch (IOException e) 
							{
								e.printStackTrace();
							}
						}
						try 
						{
							brd.close();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					} 
					catch (FileNotFoundException e1) 
					{
						e1.printStackTrace();
					}
				}
				
				// Example: ids "A1", "A1", "B2" with "A1" described as "Trojan" give
				// "Trojan\nB2\n" plus ma_pkg_has_v for the display and "Trojan,B2," plus
				// ma_pkg_has_v for the file.
				if (strVtps.length() <= 0)
				{
					strVtps = me.getResources().getString(R.string.ma_pkg_no_v);
					strVtpsToFile = me.getResources().getString(R.string.ma_pkg_no_v);
				}
				else
				{
					strVtps += me.getResources().getString(R.string.ma_pkg_has_v);
					strVtpsToFile += me.getResources().getString(R.string.ma_pkg_has_v);
				}

				mpResult.put(APP_SCAN_DES, strVtps);
				lsResult.add(mpResult);
				
				// The file line uses "|" between fields and "," between descriptions;
				// getAllScanedPackage splits on those, so a label or description containing either
				// character moves the fields apart.
				strScanPkgs.append(strPkg.packageName);
				strScanPkgs.append("|");
				strScanPkgs.append(me.getPackageLable(strPkg.packageName));
				strScanPkgs.append("|");
				strScanPkgs.append(strVtpsToFile);
				strScanPkgs.append("\n");
				
				if (!continueScanning)
					break;
			}
		}
		
		// Written after the loop even when cancelled, so the file matches what was added to
		// lsResult.
		FileWriter fwr = null;
		try 
		{
			fwr = new FileWriter(flDexDes);
			fwr.write(strScanPkgs.toString());
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if (fwr != null)
		{
			try 
			{
				fwr.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		if (!ifShowProcessDlg)
        {
        	Bundle b = new Bundle();
            b.putInt("progressMax", m_strPkgPath.size());
            b.putInt("progressCur", i);
            b.putInt("notificationID", R.string.ma_pkg_scaning);
            b.putString("TxtContext", me.getResources().getString(R.string.ma_pkg_scanend_notify));
            b.putString("TxtTitle", me.getResources().getString(R.string.ma_pkg_scanend));
            CalbeLiaNotification.getNotificationMng(me).notifyUpdateProgressFromThread(b);
        }
		else
		{
			MASafeGuard ma = MASafeGuard.getInstance();
			if (ma != null)
				ma.toCloseScanProgressDialog();
		}
		
		// Released under the same tag given to AcquireLock at the start.
		MAWakeLockManager.ReleaseLock("MA-PkgMgr-doScan-Lock");
	}
	
	/**
	 * Returns at once; the results appear in lsResult and scanResult.mapdx once the scan thread
	 * has run doScanInternal.
	 */
	public void scanPkg(List<PackageInfo> strPgkPath, boolean bShowProcDlg, Activity actContain)
	{
		pkgScanParams pmscan = new pkgScanParams();
		pmscan.m_strPkgPath = strPgkPath;
		pmscan.ifShowProcessDlg = bShowProcDlg;
		pmscan.m_ProgressContain = actContain;
		
		Message msg = new Message();
		msg.what = 100250;
		msg.obj = pmscan;
		hMsg.sendMessage(msg);
	}
	
	/**
	 * Runs "ps" and parses its text output. Example line "app_12 1234 100 150000 20000 ffffffff
	 * 00000000 S com.example.app" gives uid app_12, pid 1234, ppid 100, memory 20000, state S and
	 * name com.example.app. Only lines starting with "app" are kept; the result holds only
	 * processes whose name resolves to an installed app.
	 */
	public ArrayList<Map<String, MAAppItemInfo>> getProcessInMem()
	{
		ArrayList<Map<String, MAAppItemInfo>> ls = new ArrayList<Map<String,MAAppItemInfo>>();
		Process pcs = null;
		BufferedReader br = null;
		Runtime runtime = Runtime.getRuntime();
		
		try 
		{
			pcs = runtime.exec("ps");
			
			InputStreamReader isr = new InputStreamReader(pcs.getInputStream());
			br = new BufferedReader(isr);
			
			String sl = br.readLine();
			while (sl != null)
			{
				if (sl.startsWith("app"))
				{
					String[] ss = sl.split("\\s+");
					
					// Lines with fewer than nine columns lack the name column and are skipped.
					if (ss.length < 9)
					{
						sl = br.readLine();
						continue;
					}
					
					// The ps process started here appears in its own output and is left out.
					if (ss[8].compareToIgnoreCase("ps") == 0)
					{
						sl = br.readLine();
						continue;
					}
					
					Map<String, MAAppItemInfo> mpmaii = new HashMap<String, MAAppItemInfo>();
					
					MAAppItemInfo maii = new MAAppItemInfo();
					maii.app_Name = ss[8];
					maii.app_Uid = ss[0];
					maii.app_Pid = Integer.valueOf(ss[1]).intValue();
					maii.app_PPid = Integer.valueOf(ss[2]).intValue();
					maii.app_MemUse = Integer.valueOf(ss[4]).intValue();
					maii.app_State = ss[7];
					
					try 
					{
						maii.app_Info = m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
						maii.app_Label = (String)m_PkgMgr.getApplicationLabel(maii.app_Info);
						maii.app_Icon = m_PkgMgr.getApplicationIcon(maii.app_Name);
					} 
					catch (PackageManager.NameNotFoundException e) 
					{
					}
					
					// The label stays null when the process name is not a package name, for
					// example a name with a ":" suffix.
					if (maii.app_Label == null)
					{
						sl = br.readLine();
						continue;
					}
					
					mpmaii.put(APP_MAP_NAME, maii);
					ls.add(mpmaii);
				}
				
				sl = br.readLine();
			}
			
			// On an IOException the cleanup below runs instead, and the entries collected so far
			// are still returned.
			br.close();
			pcs.destroy();
			return ls;
		} 
		catch (IOException e) 
		{
			
		}
		
		if (br != null)
		{
			try 
			{
				br.close();
			} 
			catch (IOException e1) 
			{
				
			}
		}
		
		if (pcs != null)
			pcs.destroy();
		
		return ls;
	}
	
	/**
	 * Available memory in bytes, as reported by ActivityManager.
	 */
	public long getMemSize()
	{
		ActivityManager.MemoryInfo mmif = new ActivityManager.MemoryInfo();
		m_ActMgr.getMemoryInfo(mmif);
		
		return mmif.availMem;
	}
	
	/**
	 * Reads the first line of /proc/meminfo. Example: "MemTotal: 1024000 kB" gives 1024000 * 1024
	 * = 1048576000 bytes; the long literal keeps the product from overflowing int. Returns 0 if
	 * the file cannot be read.
	 */
	public long getTotalMemory()
	{
		long initial_memory = 0;
        String strMemTotalLine;       
        String[] strMemTotalFields;
         
        try
        {
	        BufferedReader brdMemInfo = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
	        strMemTotalLine = brdMemInfo.readLine();//meminfo    
	        strMemTotalFields = strMemTotalLine.split("\\s+");
	        initial_memory = Integer.valueOf(strMemTotalFields[1]).intValue() * 1024L;//初始内存    
	        brdMemInfo.close();
        } 
        catch (IOException e) 
        {
        	
        }
        
        return initial_memory;
	}
	
	public boolean isSystemLowMem()
	{
		ActivityManager.MemoryInfo mmif = new ActivityManager.MemoryInfo();
		m_ActMgr.getMemoryInfo(mmif);
		
		return mmif.lowMemory;
	}
	
	/**
	 * Starts the auto-do loop; each call starts one more independent loop.
	 */
	public void StartPkgKillerDaemon()
	{
	    hAutoDo.sendEmptyMessageDelayed(0, 10000);
	}
	
	public void StopPkgKillerDaemon()
	{
	}
	
	/**
	 * For this app's own package it kills the stored pid directly. From SDK 8, tasks whose top or
	 * base activity belongs to the target are moved to the back by reflection with a 1 s pause
	 * each, and killBackgroundProcesses is called on the package by reflection; that call only
	 * stops processes in the background, which is why the tasks are moved first. Older versions
	 * call restartPackage.
	 */
	public void killAppInMem(MAAppItemInfo appInfo)
	{
		if (appInfo.app_Name.compareToIgnoreCase(me.getPackageName()) == 0)
		{
			android.os.Process.killProcess(appInfo.app_Pid);
		}
		else
		{			
			// Build.VERSION.SDK is a string, so it is parsed before the comparison.
			if (new Integer(android.os.Build.VERSION.SDK).intValue() >= 8)
			{
			    Log.i("Mobile Ann killAppInMem", "ReflectMethodInvoke.invoke!!!");
				
					String strPgkNm = "";
					// Looks at up to 100 running tasks.
					List<ActivityManager.RunningTaskInfo> tiList = m_ActMgr.getRunningTasks(100);
					for (Iterator<ActivityManager.RunningTaskInfo> itr = tiList.iterator(); itr.hasNext();)
					{
					    ActivityManager.RunningTaskInfo tif = itr.next();
					
						if (tif != null && tif.topActivity != null)
						{
							strPgkNm = tif.topActivity.getPackageName();
							Log.i("Mobile Ann killAppInMem", tif.topActivity.getPackageName());
						}
						
						// The base activity is used only when no top activity gave a package name.
						if (strPgkNm.length() <= 0)
						{
							if (tif != null && tif.baseActivity != null)
							{
								strPgkNm = tif.baseActivity.getPackageName();
								Log.i("Mobile Ann killAppInMem", tif.baseActivity.getPackageName());
							}
						}
						
						if (strPgkNm.length() > 0)
						{
							if (strPgkNm.compareToIgnoreCase(appInfo.app_Name) == 0)
							{	
								Object oActMgrService = ReflectMethodInvoke.invokeStatic("com.android.server.am.ActivityManagerService", "getDefault");
								
								if (oActMgrService != null)
								{
									Log.i("Mobile Ann killAppInMem", "moveTaskToBack !!!");
									
									ReflectMethodInvoke.invoke(oActMgrService,
							    			"moveTaskToBack",
							    			new Class[] {int.class},
							    			new Object[] {tif.id});
							    	
									try 
									{
										Thread.sleep(1000);
									} 
									catch (InterruptedException e) 
									{
										e.printStackTrace();
									}
								}
							}
						}
				    }
					
					ReflectMethodInvoke.invoke(m_ActMgr, 
			    			"killBackgroundProcesses", 
			    			new Class[] {String.class}, 
			    			new Object[] {appInfo.app_Name});
			}
			else
			{
			    Log.i("Mobile Ann killAppInMem", "restartPackage!!!");
				m_ActMgr.restartPackage(appInfo.app_Name);
			}
		}
	}
	
	/**
	 * Starts the first ACTION_MAIN activity whose package matches, ignoring case; does nothing for
	 * this app's own package or when no activity matches.
	 */
	public void bringAppInMem2Front(MAAppItemInfo appInfo)
	{
		Intent intent;
		List<ResolveInfo> lsActvs;
		
		if (appInfo.app_Name.compareToIgnoreCase(me.getPackageName()) == 0)	
		{}
		else
		{
			intent = new Intent("android.intent.action.MAIN");
			lsActvs = m_PkgMgr.queryIntentActivities(intent, 0);
			
			for(int i = 0; i < lsActvs.size(); i++)
			{
				ActivityInfo ai = lsActvs.get(i).activityInfo;
				
				if (ai.packageName.compareToIgnoreCase(appInfo.app_Name) == 0)
				{
					intent.setClassName(ai.packageName, ai.name);
					
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
					// non-Activity Context.
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					
					me.startActivity(intent);
					
					break;
				}
			}
		}
	}
	
	/**
	 * Opens the system uninstall screen through ACTION_DELETE with a "package:" URI; this app's
	 * own package is ignored.
	 */
	public void UnloadAppInMemPackage(MAAppItemInfo appInfo)
	{
		if (appInfo.app_Name.compareToIgnoreCase(me.getPackageName()) != 0)
		{
			Intent intent = new Intent("android.intent.action.DELETE");
		    intent.setData(Uri.fromParts("package", appInfo.app_Name, null)); 
		    
		    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    
		    me.startActivity(intent);
		}
	}
	
	/**
	 * Same as the overload above but with no check against this app's own package.
	 */
	public void UnloadAppInMemPackage(String pkgName)
	{
			Intent intent = new Intent("android.intent.action.DELETE");
		    intent.setData(Uri.fromParts("package", pkgName, null)); 
		    
		    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) 
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    
		    me.startActivity(intent);
	}
	
	/**
	 * Adds one entry for each package in each running process, so a process hosting several
	 * packages gives several entries with the same pid; packages without a label are left out.
	 */
	public ArrayList<Map<String, MAAppItemInfo>> getAllRunningApplication()
	{
		ArrayList<Map<String, MAAppItemInfo>> ls = new ArrayList<Map<String,MAAppItemInfo>>();
		
		for (Iterator<ActivityManager.RunningAppProcessInfo> itr = m_ActMgr.getRunningAppProcesses().iterator(); itr.hasNext();)
		{
			ActivityManager.RunningAppProcessInfo rapi = itr.next();
			if (rapi == null)
				continue;
			
			if (rapi.pkgList == null)
				continue;
			
			for (String strpkg : rapi.pkgList)
			{
				Map<String, MAAppItemInfo> mpmaii = new HashMap<String, MAAppItemInfo>();
				
				MAAppItemInfo maii = new MAAppItemInfo();
				maii.app_Name = strpkg;
				maii.app_Importence = rapi.importance;
				maii.app_Uid = String.valueOf(rapi.uid);
				maii.app_Pid = rapi.pid;
				maii.app_PPid = 0;
				maii.app_MemUse = 0;
				maii.app_State = "";
				
				try 
				{
					maii.app_Info = m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
					maii.app_Label = (String)m_PkgMgr.getApplicationLabel(maii.app_Info);
					maii.app_Icon = m_PkgMgr.getApplicationIcon(maii.app_Name);
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
				}
				
				if (maii.app_Label == null)
					continue;
				
				mpmaii.put(APP_MAP_NAME, maii);
				
				ls.add(mpmaii);
			}
		}
		
		return ls;
	}
	
	/**
	 * Returns null when the package is not installed.
	 */
	public Drawable getPackageIcon(String strPkgName)
	{
		Drawable icn = null;
		
		try 
		{
			icn = m_PkgMgr.getApplicationIcon(strPkgName);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			
		}	
		
		return icn;
	}
	
	/**
	 * Returns null when the package is not installed.
	 */
	public PackageInfo getPackageInfo(String strPkgName)
	{
		PackageInfo pkinf = null;
		
		try 
		{
			pkinf = m_PkgMgr.getPackageInfo(strPkgName, 0);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return pkinf;
	}
	
	/**
	 * Falls back to the package name itself when the app cannot be found.
	 */
	public String getPackageLable(String strPkgName)
	{
		String strLabel = strPkgName;
		
		try 
		{
			ApplicationInfo apif = m_PkgMgr.getApplicationInfo(strPkgName, PackageManager.GET_META_DATA);
			strLabel = (String)m_PkgMgr.getApplicationLabel(apif);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			
		}
		
		return strLabel;
	}
	
	/**
	 * Importance values not listed below give an empty string.
	 */
	public String getAppImportanceString(int iImportance)
	{
		String strImportance = "";
		
		switch (iImportance)
		{
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND:
			strImportance = this.getResources().getString(R.string.ma_app_impt_back);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
			strImportance = this.getResources().getString(R.string.ma_app_impt_empty);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
			strImportance = this.getResources().getString(R.string.ma_app_impt_fore);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
			strImportance = this.getResources().getString(R.string.ma_app_impt_service);
			break;
		case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
			strImportance = this.getResources().getString(R.string.ma_app_impt_visable);
			break;
		}
		
		return strImportance;
	}
	
	/**
	 * Row data for the process, app and service lists; each listing fills a different subset: ps
	 * sets ppid, memory and state, running apps set importance, and services set component, start
	 * time and client count.
	 */
	public class MAAppItemInfo
	{
	    public String app_Name;
		public String app_Label;
		public ApplicationInfo app_Info;
		public Drawable app_Icon;
		public int app_Pid;
		public int app_PPid;
		public int app_Importence;
		public int app_MemUse;
		public String app_Uid;
		public String app_State;
		
		public String app_Component;
		public int app_Type;
		public long app_SrvTimes;
		public int app_ClientCount;
	}
	
	/**
	 * Covers up to 100 running services. The name is the service's process name, which resolves to
	 * a label only when it equals a package name; other services are left out.
	 */
	public ArrayList<Map<String, MAAppItemInfo>> getAllRunningServices()
	{
		ArrayList<Map<String, MAAppItemInfo>> ls = new ArrayList<Map<String,MAAppItemInfo>>();
		
		for (Iterator<ActivityManager.RunningServiceInfo> itr = m_ActMgr.getRunningServices(100).iterator(); itr.hasNext();)
		{
			ActivityManager.RunningServiceInfo rapi = itr.next();
			if (rapi == null)
				continue;
			
			Map<String, MAAppItemInfo> mpmaii = new HashMap<String, MAAppItemInfo>();
			
			MAAppItemInfo maii = new MAAppItemInfo();
			maii.app_Name = rapi.process;
			maii.app_Importence = 0;
			maii.app_Uid = "";
			maii.app_Pid = rapi.pid;
			maii.app_PPid = 0;
			maii.app_MemUse = 0;
			maii.app_State = "";
			
			maii.app_SrvTimes = rapi.activeSince;
			maii.app_ClientCount = rapi.clientCount;
			maii.app_Component = rapi.service.getClassName();
			
			try 
			{
				maii.app_Info = m_PkgMgr.getApplicationInfo(maii.app_Name, PackageManager.GET_META_DATA);
				maii.app_Label = (String)m_PkgMgr.getApplicationLabel(maii.app_Info);
				maii.app_Icon = m_PkgMgr.getApplicationIcon(maii.app_Name);
			} 
			catch (PackageManager.NameNotFoundException e) 
			{
			}
			
			if (maii.app_Label == null)
				continue;
			
			mpmaii.put(APP_MAP_NAME, maii);
			ls.add(mpmaii);
		}
		
		return ls;
	}
	
	/**
	 * Leaves out packages whose APK sits under /system.
	 */
	public ArrayList<Map<String, PackageInfo>> getAllInstalledPackage()
	{
		ArrayList<Map<String, PackageInfo>> ls = new ArrayList<Map<String, PackageInfo>>();
		
		for (Iterator<PackageInfo> itr = m_PkgMgr.getInstalledPackages(0).iterator(); itr.hasNext();)
		{	
			PackageInfo itpif = itr.next();
			
			if (itpif != null && !itpif.applicationInfo.sourceDir.startsWith("/system"))
			{
				Map<String, PackageInfo> mppif = new HashMap<String, PackageInfo>();
				mppif.put(MAPkgManager.APP_MAP_NAME, itpif);
				ls.add(mppif);
			}
		}
		
		return ls;
	}
	
	/**
	 * Returns the live list, so a later scan or DelScanResultItem changes what the caller holds.
	 */
	public ArrayList<Map<String, String>> getAllScanedPackage1()
	{
		return lsResult;
	}
	
	/**
	 * Rebuilds the results from scanResult.mapdx. Example: "pkg|Label|Trojan,B2,verdict" gives the
	 * description "Trojan\nB2\nverdict", the same form doScanInternal stores in lsResult. A
	 * missing file gives an empty list.
	 */
	public ArrayList<Map<String, String>> getAllScanedPackage()
	{
		ArrayList<Map<String, String>> ls = new ArrayList<Map<String,String>>();
		
		String strDesDexFileRet = MASMSFilter.getMASmsFilter(me).getPkgAnalyseBufferPath();
		File flResult = new File(strDesDexFileRet + "/scanResult.mapdx");
		
		FileReader rdResult = null;
		BufferedReader brdResult = null;
		
		try 
		{		
			rdResult = new FileReader(flResult);
			brdResult = new BufferedReader(rdResult);
			
			for (String strResult = brdResult.readLine(); strResult != null; strResult = brdResult.readLine())
			{
				String[] sRels = strResult.split("\\|");
				Map<String, String> mpResult = new HashMap<String, String>();
				
				mpResult.put(MAPkgManager.APP_MAP_NAME, sRels[0]);
				mpResult.put(MAPkgManager.APP_MAP_LABEL, sRels[1]);
				
				String[] vtps = sRels[2].split(",");
				String strVtps = "";
				for (int j = 0; j < vtps.length; j++)
				{
					if (j == (vtps.length-1))
						strVtps += vtps[j];
					else
						strVtps += (vtps[j] + "\n"); 
				}
				
				mpResult.put(MAPkgManager.APP_SCAN_DES, strVtps);
				ls.add(mpResult);
			}
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		if (brdResult != null)
		{
			try 
			{
				brdResult.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		if (rdResult != null)
		{
			try 
			{
				rdResult.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return ls;
	}
	
	/**
	 * Queues a scan of every installed package, system packages included, unlike
	 * getAllInstalledPackage.
	 */
	public void scanAllInstalledPackage(boolean bShowProcDlg, Activity actContain)
	{
		ArrayList<PackageInfo> ls = new ArrayList<PackageInfo>();
		
		for (Iterator<PackageInfo> itr = m_PkgMgr.getInstalledPackages(0).iterator(); itr.hasNext();)
		{
			PackageInfo itpif = itr.next();
			
			if (itpif != null)
				ls.add(itpif);
		}
		
		scanPkg(ls, bShowProcDlg, actContain);
	}
	
}
