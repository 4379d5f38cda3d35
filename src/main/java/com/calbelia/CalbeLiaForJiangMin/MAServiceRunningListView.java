/*
 * Lists the running services from MAPkgManager with a free/used memory line, and rebuilds the list
 * on each resume and after each kill. Each row is a map whose app_in_mem entry holds an
 * MAAppItemInfo. MyAdapter draws the rows and keeps checkbox states in a map keyed by position,
 * updated through onCheckedChanged. Tapping a row offers kill, bring to front, unload or scan. The
 * buttons refresh, kill checked rows, or kill every row.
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

public class MAServiceRunningListView extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	Button btnKillAll;
	Button btnKill;
	Button btnRefresh;

	protected ListView lv;

	/**
	 * Holds this so the anonymous listeners and the adapter can use the Activity as Context and as
	 * the checkbox listener.
	 */
	MAServiceRunningListView me;

	protected MyAdapter mSimpleAdapter = null;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Both orientation branches are empty, so a rotation changes nothing here beyond the
		// superclass call.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		setContentView(R.layout.appinmemlist);

		lv = (ListView) findViewById(R.id.AppInMemListView);

		btnRefresh = (Button) findViewById(R.id.btnAppInMemRefresh);
		btnKill = (Button) findViewById(R.id.btnAppInMemKill);
		btnKillAll = (Button) findViewById(R.id.btnAppInMemKillAll);

		lv.setOnItemClickListener(this);

		btnRefresh.setOnClickListener(this);
		btnKill.setOnClickListener(this);
		btnKillAll.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Refilling on each resume makes the list show current services after returning from
		// another screen.
		getListContext();
	}

	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// Final copy so the anonymous dialog listener can read the tapped position.
		final int idxinView = position;

		Dialog dlg = new AlertDialog.Builder(this).setTitle(
				me.getResources().getString(R.string.ma_contextmenu_title))
				.setItems(R.array.appinmemitem_click_items,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// which indexes R.array.appinmemitem_click_items in the order
								// kill, bring to front, unload, scan.
								switch (which) {
								case 0: {// Kill 
									MAServiceRunningListView.this
											.KillAppInMem(idxinView);
									// Only kill refreshes the list afterwards; the other actions
									// leave the shown rows as they are.
									MAServiceRunningListView.this
											.getListContext();
									break;
								}
								case 1: {// Bring to Front
									MAPkgManager.MAAppItemInfo maii = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter
											.getItem(idxinView)).get(
													"app_in_mem");
									MAPkgManager.getMAPkgManager(me)
											.bringAppInMem2Front(maii);
									break;
								}
								case 2:
								{//Unload
									MAPkgManager.MAAppItemInfo maii = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter
									    .getItem(idxinView)).get(
											"app_in_mem");
									MAPkgManager.getMAPkgManager(me)
										.UnloadAppInMemPackage(maii);
									
									break;
								}
								case 3:
								{//Scan the app/package
									MAPkgManager.MAAppItemInfo maii = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter
									.getItem(idxinView)).get(
											"app_in_mem");
									// Looks up the package by app_Name and wraps it as a
									// one-element list, because scanPkg takes a list.
									PackageInfo pkgInfo = MAPkgManager.getMAPkgManager(me)
									.getPackageInfo(maii.app_Name);
									List<PackageInfo> lstPkgs = new ArrayList<PackageInfo>();
									lstPkgs.add(pkgInfo);									
										
									MAPkgManager.getMAPkgManager(me).scanPkg(lstPkgs,true,me);
									
									break;
								}
								}
							}
						}).create();

		dlg.show();
	}

	protected void getListContext() {

		// Clearing the check map resets every checkbox, and clearing mList empties the old list
		// object before the new one replaces it.
		if (null != mSimpleAdapter) {
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}

		ArrayList<Map<String, MAPkgManager.MAAppItemInfo>> appinmems = MAPkgManager
				.getMAPkgManager(me).getAllRunningServices();

		TextView tv = (TextView) findViewById(R.id.AppInMemMMStatus);

		String strMemStatus = this.getResources().getString(
				R.string.ma_mem_status);
		long memleave = MAPkgManager.getMAPkgManager(me).getMemSize();
		long memtotal = MAPkgManager.getMAPkgManager(me).getTotalMemory();

		// Free memory is shown in whole megabytes by integer division; for example, 536870912
		// bytes gives 512MB in place of yyyyy.
		strMemStatus = strMemStatus.replace("yyyyy", String.valueOf(memleave
				/ (1024 * 1024))
				+ "MB");
		// XXXXX gets used memory, computed as total minus free, in megabytes.
		strMemStatus = strMemStatus.replace("XXXXX", String.valueOf((memtotal - memleave)
				/ (1024 * 1024))
				+ "MB");
		tv.setText(strMemStatus);

		// The adapter is built only once; later refreshes just swap in the new list. After a swap
		// the check map is empty, and getView treats a missing entry as unchecked.
		if (mSimpleAdapter == null) {
			mSimpleAdapter = new MyAdapter(
					this,
					appinmems,
					R.layout.appinmemlistitem,
					new String[] { "", ""},
					new int[] { R.id.NumberItemName, R.id.NumberItemPhone});
		} else
			mSimpleAdapter.mList = appinmems;

		// Setting the adapter again makes the ListView redraw from the swapped list.
		lv.setAdapter(mSimpleAdapter);
	}

	private void KillAppInMem(int idxInView) {
		MAPkgManager.MAAppItemInfo maii = (MAPkgManager.MAAppItemInfo) ((Map) mSimpleAdapter
				.getItem(idxInView)).get("app_in_mem");

		MAPkgManager.getMAPkgManager(me).killAppInMem(maii);

	}

	public void onClick(View v) {
		if (v == btnRefresh) {
			getListContext();
		} else if (v == btnKill) {
			// 逐行扫描
			for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if (null != bChk && bChk) {
					KillAppInMem(idx);
				}
			}
			getListContext();
		} else if (v == btnKillAll) {
			// Kills every listed row whatever its checkbox state.
			for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
				KillAppInMem(idx);
			}
			getListContext();
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag is the row position, set in getView, so the state is stored per position, not
		// per service.
		int idx = (Integer) buttonView.getTag();
		mSimpleAdapter.map.put(idx, isChecked);
	}

	public class MyAdapter extends SimpleAdapter {

		/**
		 * A separate list from the one SimpleAdapter keeps; getCount, getItem and getView read
		 * this field, so replacing it changes what is shown.
		 */
		private List<? extends Map<String, ?>> mList;

		LayoutInflater mInflater;

		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		public MyAdapter(Context context,
				List<Map<String, MAPkgManager.MAAppItemInfo>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);

			mList = data;
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when one is given and inflates only when none is.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.appinmemlistitem, null);

			}

			MAPkgManager.MAAppItemInfo maii = (MAPkgManager.MAAppItemInfo) mList.get(position).get(
					"app_in_mem");
			ImageView img = (ImageView) convertView
					.findViewById(R.id.AppInMemItemImage);
			img.setImageDrawable(maii.app_Icon); // 设置图标

			TextView tN = (TextView) convertView
					.findViewById(R.id.AppInMemItemName);
			tN.setText(maii.app_Label + "(" + maii.app_Component + ")");

			TextView tP = (TextView) convertView
					.findViewById(R.id.AppInMemItemMemSize);
			String strConns = me
				.getResources().getString(
						R.string.ma_service_clientcount);
			// XX in the string resource is replaced with the service's client count.
			strConns = strConns.replace("XX", String
					.valueOf(maii.app_ClientCount));			
			tP.setText(strConns);
			
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.appinmemmultiple_checkbox);
			// The tag is set before setChecked, so if the recycled view's listener fires it
			// records the state under the current position.
			checkBox.setTag(position);

			Boolean bChk = map.get(position);
			checkBox
					.setChecked((null == bChk ? false : bChk.booleanValue()));
			checkBox.setOnCheckedChangeListener(me);

			return convertView;
		}
	}
}
