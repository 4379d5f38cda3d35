/*
 * Lists the packages returned by getAllGeliPkgs and lets the user delete them from that table or
 * unload them through MAPkgManager. getListContext reloads the rows into MyAdapter on every resume
 * and after every deletion. The adapter keeps the row maps in mList and each checkbox state in
 * map, keyed by row position. Tapping a row opens a menu that acts on that one row, while the two
 * buttons act on every checked row. Row positions are the only link between the rows, the checkbox
 * states and the actions, so all three must be rebuilt together.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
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

public class MAGeliPkgListView extends Activity implements AdapterView.OnItemClickListener
, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	protected ListView lv;
	MAGeliPkgListView me;
	Button btnRemoveFromGeli;
	Button btnUnload;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) //横屏
		{
			
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) //竖屏
		{
			
		}
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// me keeps a reference to this activity so the dialog callback and MyAdapter can use it as
		// a Context and as the checkbox listener.
		me = this; 
		this.setContentView(R.layout.pkgscanresult);
		lv = (ListView)findViewById(R.id.PkgScanResultListView);
		// The layout's add button is reused here, and its label is replaced with the removal text.
		btnRemoveFromGeli=(Button)findViewById(R.id.btnPkgAddToGeLi);
		btnUnload = (Button)findViewById(R.id.btnPkgUnload);
		btnRemoveFromGeli.setText(me.getResources().getString(R.string.ma_pkg_removefrom_geli));
		
		lv.setOnItemClickListener(this);
		btnRemoveFromGeli.setOnClickListener(this);
		btnUnload.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading in onResume rather than onCreate makes the list pick up database changes made
		// while the activity was in the background.
		getListContext();
	}

	public void onItemClick(AdapterView<?> parent,View view,final int position,final long id)
	{
		Dialog dlg = new AlertDialog.Builder(MAGeliPkgListView.this)
        .setTitle(me.getResources().getString(R.string.ma_contextmenu_title))//"操做菜单"
        .setItems(R.array.pkggeliitem_click_items,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case 0: //将软件移出隔离区
                                	// position is final so the dialog callback reads the row that
                                	// was tapped; only the package name is set on the item passed
                                	// to deleteGeliPkgItems.
                                	String maii = ((Map<String, String>)mSimpleAdapter.getItem(position)).get("pkg_name");
               					    CalbeLiaGeliPkgItem pkgItem = new CalbeLiaGeliPkgItem(); 
               					    pkgItem.setPkgName(maii); 
               					    
               					    List<CalbeLiaGeliPkgItem> pkgList = new ArrayList<CalbeLiaGeliPkgItem>(); 
               					    pkgList.add(pkgItem); MASMSDbHelper.getDBHelper(me).deleteGeliPkgItems(pkgList); 
               					    pkgList.clear(); 
               					    // Reloading rebuilds the rows and drops every checkbox state,
               					    // so positions stay aligned with the data after a row
               					    // disappears.
               					    getListContext();
                                break;
                            case 1://unload、停用
                               	unloadPackage(position);
                            default:
            					break;
                            }
                    }
            }).create();
	    dlg.show();
	    }


	protected MyAdapter mSimpleAdapter = null; 
    /**
     * Rebuilds the rows from the database: each package becomes a map with pkg_name, pkg_label and
     * date, which getView and the click handlers read back by position.
     */
    protected void getListContext() {
    	// Old checkbox states are cleared because positions shift once rows are deleted. The
    	// adapter is created only once; later calls just assign a new mList, and setAdapter
    	// redraws from it. After the first load map stays empty, and a missing entry is read as
    	// unchecked.
    	if( null != mSimpleAdapter ) {
    		mSimpleAdapter.map.clear();
    		mSimpleAdapter.mList.clear();
    	}
    	        
		List<CalbeLiaGeliPkgItem> pkgLists = MASMSDbHelper.getDBHelper(this).getAllGeliPkgs();
		
    	ArrayList<Map<String, String>> appinmems = new ArrayList<Map<String, String>>();
		Map<String, String> mpPkgItem;
		for (CalbeLiaGeliPkgItem pkgItem : pkgLists) {
			mpPkgItem = new HashMap<String, String>(); 
			mpPkgItem.put("pkg_name", pkgItem.getPkgName()); 
			mpPkgItem.put("pkg_label", pkgItem.getPkgLabel()); mpPkgItem.put("date",
			pkgItem.getDate());
			appinmems.add(mpPkgItem);
        }
    	// 生成适配器的Item和动态数组对应的元素
        if( null == mSimpleAdapter )
        	mSimpleAdapter = new MyAdapter(
        		        this,//在Activity中，直接用this，或者MainActivity.this  
        		        
        		        //以下是一个Map的list，需要生成Map
        		        appinmems,//数据源   
        		        R.layout.packagescanresultlistitem, //具体的数据格式
        		        //定义Map中的每一对{"name"，具体的值}中的名称
        		        new String[]{"", ""},  
        		                
        		        //具体的组件  
        		        new int[]{R.id.NumberItemName,R.id.NumberItemPhone}
        		        );
        else
        	mSimpleAdapter.mList = appinmems;
        //为ListView绑定适配器  
        lv.setAdapter(mSimpleAdapter); 
		
	}

	/**
	 * Looks up the package name at the given position and unloads it; the list is not reloaded
	 * afterwards.
	 */
	private void unloadPackage(int idxInView) { 
		String maii = ((Map<String, String>)mSimpleAdapter.getItem(idxInView)).get("pkg_name"); 
		MAPkgManager.getMAPkgManager(me).UnloadAppInMemPackage(maii); 
	}
	@Override
	public void onClick(View v) {
		// Each row whose map entry is null or false is skipped, and each checked row is deleted
		// with its own one-item list. The reload comes only after the loop, so the indices stay
		// valid while scanning.
		if(v == btnRemoveFromGeli)
		{
			String maii;
			for(int idx = 0; idx<mSimpleAdapter.getCount(); idx++)
			{
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if(bChk==null || !bChk)
				{
					continue;
				}
				maii = ((Map<String, String>)mSimpleAdapter.getItem(idx)).get("pkg_name");
				CalbeLiaGeliPkgItem pkgItem = new CalbeLiaGeliPkgItem(); 
				pkgItem.setPkgName(maii); 
				
				List<CalbeLiaGeliPkgItem> pkgList = new ArrayList<CalbeLiaGeliPkgItem>(); 
				pkgList.add(pkgItem); MASMSDbHelper.getDBHelper(me).deleteGeliPkgItems(pkgList); 
				pkgList.clear(); 
			}
		    getListContext();
			return;
		}
		else if (v==btnUnload)
		{
			
			String maii;
			// Unloading leaves the database and map unchanged, so the same rows stay listed and
			// checked afterwards.
			for(int idx = 0; idx<mSimpleAdapter.getCount(); idx++)
			{
				Boolean bChk = mSimpleAdapter.map.get(idx);
				if(bChk==null || !bChk)
				{
					continue;
				}
				maii = ((Map<String, String>)mSimpleAdapter.getItem(idx)).get("pkg_name");
				MAPkgManager.getMAPkgManager(me).UnloadAppInMemPackage(maii); 
			}
			return;
		}
	}

	/**
	 * Count, item and view lookups all read mList, so assigning a new list changes what is shown.
	 * The from/to arrays given to SimpleAdapter play no part, because getView never calls the
	 * superclass.
	 */
	public class MyAdapter extends SimpleAdapter
	{

        /**
         * Checkbox state per row position. onCheckedChanged writes it, and the buttons and getView
         * read it.
         */
        Map<Integer,Boolean> map = new HashMap<Integer,Boolean>();
        
        private List<? extends Map<String, ?>> mList;
        private LayoutInflater mInflater;
        public MyAdapter(Context context,
                List<Map<String, String>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
            mInflater = LayoutInflater.from(context);
            this.mList = data;
            // Every row starts unchecked; three rows give {0=false, 1=false, 2=false}.
            for(int i=0;i<data.size(); i++){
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
        

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化组件 
			if(convertView == null)
			{ convertView = mInflater.inflate(R.layout.packagescanresultlistitem, null);
			}
			// 得到动态数组 
			@SuppressWarnings("unchecked")
			Map<String, String> mpmaii = (Map<String, String>) mList.get(position);
			
			// 得到maii 
			String maii = mpmaii.get("pkg_name");
			// 得到label 
			String maiil = mpmaii.get("pkg_label");
			// 得到package名
			String maiid = mpmaii.get("pkg_name");
			
			// 图标 
			ImageView img = (ImageView)convertView.findViewById(R.id.pkgScanedItemImage); 
			// The icon is fetched by package name each time a row is bound.
			img.setImageDrawable(MAPkgManager.getMAPkgManager(me).getPackageIcon(maii));
			// 名字 
			TextView tN = (TextView)convertView.findViewById(R.id.pkgScanedItemName);
			tN.setText(maiil);
			
			// 显示  package名 
			TextView tP = (TextView)convertView.findViewById(R.id.pkgSacnedMemSize);
			// The third text view shows the package name in red.
			tP.setText(maiid);
			tP.setTextColor(Color.RED);
			
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pkgScanedmultiple_checkbox);
			// The tag is set before setChecked. A recycled row keeps the activity as its listener,
			// so setChecked may fire onCheckedChanged; that callback then uses the new position
			// and writes back the value just read from map.
			checkBox.setTag(position);
            Boolean bChk = map.get(position);
            checkBox.setChecked( bChk== null?false:bChk);
            checkBox.setOnCheckedChangeListener(me);//注册监听函数
			
	        
			return convertView;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The tag set in getView maps the checkbox back to its row; checking row 2 stores
		// {2=true}.
		int idx = (Integer)(buttonView.getTag());
		mSimpleAdapter.map.put(idx, isChecked);
	}
   }
