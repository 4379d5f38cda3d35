/*
 * Lists the processes from MAPkgManager.getProcessInMem with each one's icon, label and memory
 * use, under a line showing free and used memory. The user can kill the checked processes, all of
 * them, or one tapped process. onResume and every action rebuild the list through getListContext,
 * which keeps one MyAdapter and swaps its row list. Each row's check state lives in the adapter's
 * position-keyed map: getView reads it, onCheckedChanged writes it and the Kill button acts on it.
 * Tapping a row opens a dialog whose four choices each run a different MAPkgManager call on that
 * row's item.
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

public class MAAppInMemListView extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener 
{
	/**
	 * Holds the activity so the adapter and the anonymous dialog listener can reach it; it is set
	 * in onCreate and is null before then.
	 */
	MAAppInMemListView me; 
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
		 
		
		// Views are looked up once here, and every later handler uses these fields, so this has to
		// run before onResume calls getListContext.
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
     * Created on the first getListContext and kept for the activity's life; later refreshes only
     * replace its row list.
     */
    protected MyAdapter   mSimpleAdapter = null; 
	public class MyAdapter extends SimpleAdapter
	{
		LayoutInflater mInflater;
		 /**
		  * Rows are maps whose "app_in_mem" entry holds an MAAppItemInfo; getCount, getItem and
		  * getView all read this field rather than SimpleAdapter's own data, so reassigning it is
		  * what changes the rows.
		  */
		 private List<? extends Map<String, ?>> mList; 		 
		 
		public MyAdapter(Context context, List<Map<String, MAAppItemInfo>> data, int resource, String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
            mList = data;
            // Marks every position unchecked; a position missing from the map is also read as
            // unchecked in getView and onClick.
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
         * Check state keyed by row position, not by item, so it has to be cleared whenever the row
         * list is replaced.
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
        	// Shows the resource prefix, then the raw app_MemUse and " KB"; an app_MemUse of 20480
        	// appears as prefix + "20480 KB".
        	tP.setText(me.getResources().getString(R.string.ma_process_memsize)+String.valueOf(maii.app_MemUse)+" KB");
            
        	CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.appinmemmultiple_checkbox);
        	// The tag is set before setChecked because a recycled view still has this listener:
        	// setChecked fires onCheckedChanged, which then writes the value just read back under
        	// the new position instead of the old row's.
        	checkBox.setTag(position);
        	Boolean bChk = map.get(position);
        	checkBox.setChecked(bChk==null?false:bChk);
        	checkBox.setOnCheckedChangeListener(me);
            
            return convertView;
        }
	}
	
	
	
	
	
	
	
	/**
	 * Clears the old check state and rows, fetches the fresh process list and writes the memory
	 * status line. It then points the adapter at the new list and sets the adapter on the ListView
	 * again so the view redraws from it.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void getListContext()
	{
        if(mSimpleAdapter!=null)
        {
        	mSimpleAdapter.map.clear();
        	mSimpleAdapter.mList.clear();
        }
        
        ArrayList<Map<String, MAAppItemInfo>>  appinmems = MAPkgManager.getMAPkgManager(me).getProcessInMem();        
        TextView tv = (TextView)findViewById(R.id.AppInMemMMStatus);
        String strMemStatus = getResources().getString(R.string.ma_mem_status);
        long memleave = MAPkgManager.getMAPkgManager(me).getMemSize();
        long memtotal = MAPkgManager.getMAPkgManager(me).getTotalMemory();
        // fill the free and used memory (in MB) into the status text
        strMemStatus = strMemStatus.replace("yyyyy", String.valueOf(memleave/(1024*1024))+"MB");
        // Used memory is total minus free, and both become whole megabytes by integer division:
        // with a total of 1073741824 and 524288000 free, free shows 500MB and used shows 524MB.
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
	 * Gets the row's MAAppItemInfo through the adapter and passes it to killAppInMem; it does not
	 * refresh, so each caller runs getListContext afterwards.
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
			// Positions still refer to the list shown before any kill, because the refresh runs
			// only after the loop; with rows 0 and 2 checked, exactly those two items are killed.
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
			// Kills every row whatever its check state.
			for(int idx=0;idx<mSimpleAdapter.getCount();idx++)
			{
				KillAppInMem(idx);
			}
			getListContext();
		}
		
		
	}
	
	
	 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	 { 
	        // The tag set in getView is the row position, so the change lands on that row's entry
	        // in the map.
	        int idx=(Integer) buttonView.getTag(); 
	        mSimpleAdapter.map.put(idx, isChecked); 
	}

    
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
            // Copied into a final local so the anonymous listener can capture it.
            final int idxinView = position;
			Dialog dlg = new AlertDialog.Builder(this)
			.setTitle(me.getResources().getString(R.string.ma_contextmenu_title))
			.setItems(R.array.appinmemitem_click_items, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		// which is the index of the chosen entry in appinmemitem_click_items; only
		    		// choice 0 refreshes the list afterwards.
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
