/*
 * Lists the installed packages reported by MAPkgManager, each with icon, label, source path and a
 * check box, above a line of free and used memory. onResume and each button action rebuild the
 * list through getListContext, which also resets every check. Checks live in the adapter's
 * position-keyed map, which onCheckedChanged fills from the tag on each row's box. The scan and
 * unload buttons walk that map, while tapping a row offers the same two actions for that one
 * package.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAPkgInstalledListView extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Self reference for the dialog callbacks and the adapter, where this names another object.
	 */
	MAPkgInstalledListView me;
	
	Button btnRefresh;
	Button btnUnload;
	Button btnScan;
	
	protected ListView lv;
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    { 
        super.onConfigurationChanged(newConfig); 

         
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
        { 
            ;
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
        { 
            ;
        }        
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		me = this;
        
		setContentView(R.layout.packageinstalled);

		
		lv = (ListView) findViewById(R.id.PkgInstalledListView);
		
	
		btnRefresh		= (Button) findViewById(R.id.btnPkgInstalledRefresh);
		btnUnload		= (Button) findViewById(R.id.btnPkgInstalledUnload);
		btnScan 	= (Button) findViewById(R.id.btnPkgInstalledScan);
		
		lv.setOnItemClickListener( this);	
		
		btnRefresh.setOnClickListener( this);
		btnUnload.setOnClickListener( this);
		btnScan.setOnClickListener( this);
		
	}
	

	@Override
	public void onResume() {
		super.onResume();	
		getListContext();
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		final int idxinView = position;

		
		// The menu entries come from the array resource: index 0 scans the tapped package and
		// index 1 unloads it.
		Dialog dlg = (new AlertDialog.Builder(this).setTitle(
				me.getResources().getString(R.string.ma_contextmenu_title))
				.setItems(R.array.pkginstalleditem_click_items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
								
									ScanPackage( idxinView );
									
									break;

								case 1:
								{
									// Each row map is expected to hold its PackageInfo under
									// app_in_mem; every lookup in this class reads that key.
									Map<String,PackageInfo> mapPkgInfo = (Map<String,PackageInfo>) mSimpleAdapter.getItem(idxinView);
									PackageInfo maii = mapPkgInfo.get("app_in_mem");
									MAPkgManager.getMAPkgManager(me).UnloadAppInMemPackage(maii.packageName);									
								}
									break;

								default:
									break;
								}

							}
						})).create();

		dlg.show();

	}
	

	protected MyAdapter mSimpleAdapter=null;

	/**
	 * Reloads the package list and memory line. The old check map and list are emptied first, so
	 * no check survives a refresh, and positions missing from the map read as unchecked.
	 */
	protected void getListContext() {

		if(mSimpleAdapter!=null){
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		ArrayList<Map<String,PackageInfo>> appinmems = MAPkgManager.getMAPkgManager(me).getAllInstalledPackage();

		
		TextView tv = (TextView) findViewById(R.id.PkgInstalledMMStatus);
		String strMemStatus = getResources().getString( R.string.ma_mem_status );
		long memleave = MAPkgManager.getMAPkgManager(me).getMemSize();
		long memtotal = MAPkgManager.getMAPkgManager(me).getTotalMemory();
		
		// Both values are treated as bytes and truncated to whole megabytes: 314572800 free of
		// 1073741824 shows 300MB free and 724MB used, filling the yyyyy and XXXXX placeholders.
		strMemStatus = strMemStatus.replace("yyyyy", String.valueOf(String.valueOf(memleave/ (1024*1024 ))+"MB"));
		strMemStatus = strMemStatus.replace("XXXXX", String.valueOf(String.valueOf((memtotal - memleave)/ (1024*1024 ))+"MB"));

		tv.setText( strMemStatus );
		
		// The adapter is built once; later calls only swap mList, which getCount, getItem and
		// getView read, and setting the adapter again makes the list redraw.
		if(mSimpleAdapter==null){
			mSimpleAdapter = new MyAdapter(this, appinmems,
					R.layout.packageinstalleditem, new String[] { "", ""},
					new int[] { R.id.NumberItemName, R.id.NumberItemPhone });
		}
		else{
			mSimpleAdapter.mList = appinmems;			
		}
		
		lv.setAdapter(mSimpleAdapter);
		
	
	}

	/**
	 * Scans the one package at the tapped position by wrapping it in a single-item list.
	 */
	private void ScanPackage(int idxInView) {
		
		Map<String,PackageInfo> mapPkgInfo = (Map<String,PackageInfo>) mSimpleAdapter.getItem(idxInView);	
		PackageInfo maii = mapPkgInfo.get("app_in_mem");
		
		List<PackageInfo> strPkgs = new ArrayList<PackageInfo>();
		strPkgs.add(maii);
		
		MAPkgManager.getMAPkgManager(me).scanPkg(strPkgs,true,me);
		
	}

	@Override
	public void onClick(View v) {
		
		// btnScan scans the checked packages and btnUnload unloads them. Scanning is skipped when
		// nothing is checked, and both rebuild the list afterwards, which clears the checks.
		if( v == btnRefresh){
			getListContext();
		}else if( v == btnScan ){
			
			List<PackageInfo> strPkgs = new ArrayList<PackageInfo>();
			// Rows are matched by position, so the map must belong to the list now shown.
			for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if (bChk!= null && bChk){
					Map<String,PackageInfo> mapPkgInfo = (Map<String,PackageInfo>) mSimpleAdapter.getItem(idx);
					PackageInfo maii = mapPkgInfo.get("app_in_mem");
					strPkgs.add(maii);
				}
			} 

			if(strPkgs.size()>0) 
				MAPkgManager.getMAPkgManager(me).scanPkg(strPkgs,true,me);
			getListContext();
			
		}else if(v==btnUnload){
			for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if (bChk!= null && bChk){
					Map<String,PackageInfo> mapPkgInfo = (Map<String,PackageInfo>) mSimpleAdapter.getItem(idx);
					PackageInfo maii = mapPkgInfo.get("app_in_mem");
					MAPkgManager.getMAPkgManager(me).UnloadAppInMemPackage(maii.packageName);
					
				}
			} 
			getListContext();
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The tag is the row position set in getView, so a recycled box updates the row it
		// currently shows.
		int idx = (Integer) buttonView.getTag();
		mSimpleAdapter.map.put(idx, isChecked);

	}
	
	/**
	 * Binds each row itself in getView from mList instead of through SimpleAdapter's key mapping.
	 */
	public class MyAdapter extends SimpleAdapter {
		LayoutInflater mInflater;

		/**
		 * Check state per row position; the constructor seeds false for the first list's rows, and
		 * later refreshes leave it empty.
		 */
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		private List<? extends Map<String, ?>> mList;
		public MyAdapter(Context context, List<Map<String,PackageInfo>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused as they are, since every field is overwritten below.
			if (convertView == null) {
				convertView = mInflater.inflate(
							R.layout.packageinstalleditem,
							null);
			}
		
			Map<String,PackageInfo> mapPkgInfo = (Map<String,PackageInfo>) mList.get(position);
			PackageInfo maii = mapPkgInfo.get("app_in_mem");
			
			ImageView img = (ImageView) convertView.findViewById( R.id.pkgInstalledItemImage);
			img.setImageDrawable(MAPkgManager.getMAPkgManager(me).getPackageIcon(maii.packageName));
				
			TextView tN = (TextView) convertView
						.findViewById(R.id.pkgInstalledItemName);
			tN.setText(
							MAPkgManager.getMAPkgManager(me).getPackageLable(maii.packageName));
				
			TextView tP = (TextView) convertView
						.findViewById(R.id.pkgInstalledMemSize);
			
			tP.setText(
							maii.applicationInfo.sourceDir);
			
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pkgInstalledmultiple_checkbox); 
			// The tag is set before setChecked, so if the recycled box's listener fires, it
			// records the new position with the value just read from the map, which changes
			// nothing.
			checkBox.setTag(position);
			
			Boolean bChk = map.get(position);
			
			checkBox.setChecked( bChk==null?false:bChk );
			checkBox.setOnCheckedChangeListener(me);
			
			
			return convertView;
			
		}
		
        
	}


}
