/*
 * Lists the applications from MAPkgManager.getAllRunningApplication with each one's icon, label
 * and an importance text, under a line showing free and used memory. The user can kill the checked
 * applications, all of them, or one tapped application. onResume and every action rebuild the list
 * through getListContext, which keeps one MyAdapter and swaps its row list. Each row's check state
 * lives in the adapter's position-keyed map: getView reads it, onCheckedChanged writes it and the
 * Kill button acts on it. A tapped row opens a four-choice dialog, and each choice runs a
 * MAPkgManager call on that row's item.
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

import com.calbelia.CalbeLiaForJiangMin.MAPkgManager.MAAppItemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MAAppRunningListView extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener 
{
	/**
	 * Lets the adapter and the anonymous dialog listener reach the activity; it is set in
	 * onCreate, so it is null until then.
	 */
	MAAppRunningListView me; 
	protected ListView lv; 	
	Button btnRefresh,btnKill,btnKillAll;
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) 
		{
			int orientation = getResources().getConfiguration().orientation;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		me = this;
		setContentView(R.layout.appinmemlist); 
		 
		
		// Reuses the appinmemlist layout and its view ids; these fields must be set before
		// onResume triggers getListContext.
		lv = (ListView)findViewById(R.id.AppInMemListView);
		btnRefresh = (Button)findViewById(R.id.btnAppInMemRefresh);
		btnKill = (Button)findViewById(R.id.btnAppInMemKill);
		btnKillAll = (Button)findViewById(R.id.btnAppInMemKillAll);
		
		lv.setOnItemClickListener(this);
		
	    btnRefresh.setOnClickListener(this);
	    btnKill.setOnClickListener(this);
	    btnKillAll.setOnClickListener(this);
	}
	
	public void onResume()
	{
		super.onResume();
		
		getListContext();
	}
    

    /**
     * Built by the first getListContext and kept afterwards; later refreshes only swap its row
     * list.
     */
    protected MyAdapter   mSimpleAdapter = null; 
	public class MyAdapter extends SimpleAdapter
	{
		LayoutInflater mInflater;
		 /**
		  * Rows are maps with an "app_in_mem" MAAppItemInfo; every overridden method reads this
		  * field, not SimpleAdapter's data, so reassigning it changes what is shown.
		  */
		 private List<? extends Map<String, ?>> mList; 		 
		 
		public MyAdapter(Context context, List<Map<String, MAAppItemInfo>> data, int resource, String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
            mList = data;
            // Starts every position unchecked; getView and onClick also read an absent key as
            // unchecked.
            for(int i=0;i<data.size();i++)
            {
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
        
        /**
         * Check state per row position; keys are positions, so the map must be cleared whenever
         * the rows change.
         */
        Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            
            if (convertView == null) 
            {
            	convertView = mInflater.inflate(R.layout.appinmemlistitem, null);
            }

            
            MAAppItemInfo maii = (MAAppItemInfo)(mList.get(position)).get("app_in_mem");
            
            ImageView img = (ImageView)convertView.findViewById(R.id.AppInMemItemImage);
            img.setImageDrawable(maii.app_Icon);
        	TextView tN = (TextView)convertView.findViewById(R.id.AppInMemItemName);
        	tN.setText(maii.app_Label);
        	
        	TextView tP = (TextView)convertView.findViewById(R.id.AppInMemItemMemSize);
        	// The third text shows the string MAPkgManager gives for the item's app_Importence
        	// value rather than a memory size.
        	tP.setText(MAPkgManager.getMAPkgManager(me).getAppImportanceString(maii.app_Importence));
            
        	CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.appinmemmultiple_checkbox);
        	// The tag must be set before setChecked: the recycled view keeps this listener, and
        	// setChecked triggers onCheckedChanged, which should record the value under this
        	// position, not the previous one.
        	checkBox.setTag(position);
        	Boolean bChk = map.get(position);
        	checkBox.setChecked(bChk==null?false:bChk);
        	checkBox.setOnCheckedChangeListener(me);
            
            return convertView;
        }
	}
	
	
	
	
	
	
	
	/**
	 * Clears the previous checks and rows, loads the running applications and fills the memory
	 * status line. It then gives the adapter the new list and sets the adapter again so the
	 * ListView redraws.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void getListContext()
	{
        if(mSimpleAdapter!=null)
        {
        	mSimpleAdapter.map.clear();
        	mSimpleAdapter.mList.clear();
        }
        
        ArrayList<Map<String, MAAppItemInfo>>  appinmems = MAPkgManager.getMAPkgManager(me).getAllRunningApplication();        
        TextView tv = (TextView)findViewById(R.id.AppInMemMMStatus);
        String strMemStatus = getResources().getString(R.string.ma_mem_status);
        long memleave = MAPkgManager.getMAPkgManager(me).getMemSize();
        long memtotal = MAPkgManager.getMAPkgManager(me).getTotalMemory();
        // fill the free and used memory (in MB) into the status text
        strMemStatus = strMemStatus.replace("yyyyy", String.valueOf(memleave/(1024*1024))+"MB");
        // Used is total minus free, both as whole megabytes by integer division: a total of
        // 2147483648 with 1073741824 free shows 1024MB free and 1024MB used.
        strMemStatus = strMemStatus.replace("XXXXX", String.valueOf((memtotal-memleave)/(1024*1024))+"MB");
        tv.setText(strMemStatus);
        
		if(mSimpleAdapter==null)
		{
			mSimpleAdapter = new MyAdapter(this, appinmems,R.layout.appinmemlistitem,
		        new String[] {"", ""},
		        new int[] {R.id.NumberItemName,R.id.NumberItemPhone});
		}
		else
		{
			mSimpleAdapter.mList = appinmems;
		}
	    lv.setAdapter(mSimpleAdapter);
	}
	
	/**
	 * Resolves the row's item through the adapter and calls killAppInMem; callers refresh the list
	 * themselves.
	 */
	private void KillAppInMem(int idxInView)
	{
		@SuppressWarnings("unchecked")
		MAAppItemInfo maii = ((Map<String, MAAppItemInfo>)mSimpleAdapter.getItem(idxInView)).get("app_in_mem");
    	MAPkgManager.getMAPkgManager(me).killAppInMem(maii);
	}
	
	public void onClick(View v)
	{

		if(v==btnRefresh)
		{
		    getListContext();
		}
		else if(v==btnKill)
		{
			// The list is rebuilt only after the loop, so every position still points at the row
			// the user checked; with row 1 checked out of three, only that item is killed.
			for(int idx=0;idx<mSimpleAdapter.getCount();idx++)
			{
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if(bChk!=null && bChk)
				{
					KillAppInMem(idx);
				}
			}
			getListContext();
		}
		else if(v==btnKillAll)
		{
			// Kills every listed application, ignoring the checkboxes.
			for(int idx=0;idx<mSimpleAdapter.getCount();idx++)
			{
				KillAppInMem(idx);
			}
			getListContext();
		}
		
		
	}
	
	
	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	 { 
	        // Unboxes the row position stored as the tag in getView and records the new state
	        // under it.
	        int idx=(Integer) buttonView.getTag(); 
	        mSimpleAdapter.map.put(idx, isChecked); 
	}

    
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
            // A final copy so the anonymous listener can capture the position.
            final int idxinView = position;
			Dialog dlg = new AlertDialog.Builder(this)
			.setTitle(me.getResources().getString(R.string.ma_contextmenu_title))
			.setItems(R.array.appinmemitem_click_items, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		// which indexes the appinmemitem_click_items array; only choice 0 reloads the
		    		// list after acting.
		    		switch(which)
		    		{
		    		case 0:
		    			{
		    				KillAppInMem(idxinView);
		    		    	me.getListContext();
		    				break;
		    			}
		    		case 1:
		    			{
		    				@SuppressWarnings("unchecked")
							MAAppItemInfo maii = ((Map<String, MAAppItemInfo>)mSimpleAdapter.getItem(idxinView)).get("app_in_mem");
		    		    	MAPkgManager.getMAPkgManager(me).bringAppInMem2Front(maii);		    				
		    				break;
		    			}
		    		case 2:
		    			{
		    				@SuppressWarnings("unchecked")
							MAAppItemInfo maii = ((Map<String, MAAppItemInfo>)mSimpleAdapter.getItem(idxinView)).get("app_in_mem");
		    		    	MAPkgManager.getMAPkgManager(me).UnloadAppInMemPackage(maii);		    				
		    				break;
		    			}
		    		case 3:
		    			{
		    				@SuppressWarnings("unchecked")
							MAAppItemInfo maii = ((Map<String, MAAppItemInfo>)mSimpleAdapter.getItem(idxinView)).get("app_in_mem");
					        // Looks up this app's PackageInfo by app_Name and passes it to scanPkg
					        // as a one-item list.
					        PackageInfo pkgInfo = MAPkgManager.getMAPkgManager(me).getPackageInfo(maii.app_Name);

		    		    	List<PackageInfo> lstPkgs = new ArrayList <PackageInfo> ();
		    		    	lstPkgs.add(pkgInfo);
		    			    MAPkgManager.getMAPkgManager(me).scanPkg(lstPkgs, true, me);
		    				break;
		    			}
		    		}
		    		
		    	}
		    	
		    } )
		    .create();
		    dlg.show();
	}

}
