/*
 * Shows the packages from the latest scan as a checkable list and lets the user add them to the
 * Geli package list or unload them, one row at a time from a dialog or in bulk from two buttons.
 * Each time the activity resumes, getListContext reloads the rows from MAPkgManager and the
 * scanning progress notification is closed. MyAdapter draws each row and keeps a
 * position-to-checked map. onCheckedChanged writes to that map, and onClick reads it when a button
 * is pressed. Rows are Map<String,String> entries keyed by "app_in_mem" (package name),
 * "app_in_label" and "app_scan_desc".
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

public class MAPkgScanResultList extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	
    protected ListView lv;
    protected MyAdapter mSimpleAdapter = null;
    Button btnAddToGeli ;
    Button btnUnload ;
    /**
     * Self reference used inside the anonymous dialog listener and the inner adapter, where "this"
     * would name the inner object.
     */
    MAPkgScanResultList me ;
    
    /**
     * Both orientation branches are empty, so nothing beyond the superclass call happens on
     * rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
        {

        }
        else if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
        {
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this ;
        setContentView(R.layout.pkgscanresult);
        lv = (ListView) findViewById(R.id.PkgScanResultListView);
        btnAddToGeli = (Button) findViewById(R.id.btnPkgAddToGeLi);
        btnUnload = (Button) findViewById(R.id.btnPkgUnload);
        lv.setOnItemClickListener(this);
        btnAddToGeli.setOnClickListener(this);
        btnUnload.setOnClickListener(this);
    }
    @Override
    public void onResume(){
    	super.onResume();   	
        // Reloading on every resume, not only in onCreate, means rows added or removed while the
        // activity was in the background show up when the user returns.
        getListContext();   
        Bundle b = new Bundle();
        b.putInt("progressMax", 1);
		b.putInt("progressCur", 0 );
		b.putInt("notificationID",R.string.ma_pkg_scaning);

		b.putString("TxtContext",MAPkgScanResultList.this.me.getResources().getString(R.string.ma_pkg_scaning));
		b.putString("TxtTitle",MAPkgScanResultList.this.me.getResources().getString(R.string.ma_pkg_scaning));          	
		// Closes the progress notification whose id is the ma_pkg_scaning string resource id, the
		// same id the bundle sets as notificationID.
		CalbeLiaNotification.getNotificationMng(MAPkgScanResultList.this.me).notifyCloseProgressFromThread(b);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
      
    	// Copied into a final local so the anonymous dialog listener can use the tapped row's
    	// position.
    	final int idxinView = position ;
    	 final Dialog dlg = new AlertDialog.Builder(this)
         .setTitle(me.getResources().getString(R.string.ma_contextmenu_title))
         .setItems(R.array.pkgscaneditem_click_items, new DialogInterface.OnClickListener() {
       		  
         	public void onClick(DialogInterface dialog, int which) {
         		String maii;
         		String maiilb;
         		    switch (which){
         		    // Item 0 of pkgscaneditem_click_items adds the tapped package to the Geli list
         		    // and shows a toast.
         		    case 0: {
         		    	Map<String, String> mpmaii = (Map)mSimpleAdapter.getItem(idxinView) ;
         		    	maii = mpmaii.get("app_in_mem");
         		    	maiilb = mpmaii.get("app_in_label");
         		    	
         		    	// compareTo returns non-zero only when the names differ, so this app's own
         		    	// package is never inserted.
         		    	if (maii.compareTo("com.calbelia.CalbeLiaForJiangMin")!=0) {
         		    	  MASMSDbHelper.getDBHelper(me).insertGeliPkgItem(maii,maiilb);
         		    	  
         		    	  NotifyUserPkgsIntoGeli();
         		    	}
         		    	
         		        break;
         		    }
         		   // Item 1 unloads just the tapped package, through the same path used by the
         		   // bulk unload button.
         		   case 1: {
         			  unloadPackage(idxinView);
         			break ;
         			  
         		   }
         			   		    
         		    default :break;     		        
         		    }
         		
         	}
         })
         
         .create();         
         dlg.show();     	
    
        
    }
  
    /**
     * getView is overridden to bind every field itself, so the from/to arrays given to
     * SimpleAdapter are not used to fill rows.
     */
    public class MyAdapter extends SimpleAdapter{
        
        LayoutInflater mInflater;
        private List<? extends Map<String, ?>> mList ; 
        /**
         * Check state per row position. The constructor seeds false for each row, a cleared map
         * has no entries, and any missing entry is read as unchecked.
         */
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();  
        public MyAdapter(Context context,
                List<Map<String, String>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
            mInflater=LayoutInflater.from(context);
            mList = data ;
            for (int i = 0; i < data.size(); i++) {  
                map.put(i, false);  
            	}  
        }
        
        @Override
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

            // Recycled row views are reused, so every view in the row is set again below to
            // overwrite the previous row's values.
            if (convertView == null)
            	convertView = mInflater.inflate(R.layout.packagescanresultlistitem, null);

            Map<String, String> mpmaii = (Map<String, String>)mList.get(position) ;
            String maii = mpmaii.get("app_in_mem");
            String maiil = mpmaii.get("app_in_label");
            String maiid = mpmaii.get("app_scan_desc");
            
            ImageView img = (ImageView) convertView.findViewById(R.id.pkgScanedItemImage);
            img.setImageDrawable(MAPkgManager.getMAPkgManager(me).getPackageIcon(maii));
            TextView tN = (TextView)convertView.findViewById(R.id.pkgScanedItemName);
            tN.setText(maiil);
            TextView tP = (TextView)convertView.findViewById(R.id.pkgSacnedMemSize);
            
            // The colour is chosen from the Chinese hazard-level labels in the description. Green
            // is the default, yellowish 0xffdfdf00 is used for "low" or "medium", and red for
            // "high". For example, a description containing both "low" and "high" ends up red,
            // because the later checks override earlier ones.
            tP.setTextColor(Color.GREEN);
            if (maiid.contains("危害等级-低")){
            	tP.setTextColor(0xffdfdf00);
            	if (maiid.contains("危害等级-中") || maiid.contains("危害等级-高"))
            	{
            		// Nothing
            	}else{
            		
            		// Only when "low" is the sole level present is the ma_pkg_has_v text removed
            		// from the description that is shown.
            		maiid = maiid.replace(me.getResources().getString(R.string.ma_pkg_has_v), "");
            	}
            	 
            }
            if (maiid.contains("危害等级-中")){
            	tP.setTextColor(0xffdfdf00);
            }
            if (maiid.contains("危害等级-高"))
            	tP.setTextColor(Color.RED);
            

            
            tP.setText(maiid);
            
            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.pkgScanedmultiple_checkbox);  
            // The tag carries the row position to onCheckedChanged. It is set before setChecked so
            // that a callback fired on a recycled box records the value under this row's position.
            checkBox.setTag(position);  
            Boolean bChk ;
            bChk=map.get(position);
            if (bChk == null)
            	bChk = false ;          
            checkBox.setChecked(bChk);
            checkBox.setOnCheckedChangeListener(me);
            
            return convertView;
        }
        
    }
    
    /**
     * The "getResultStyle" extra picks the data source: 1 uses getAllScanedPackage, and anything
     * else, including a missing extra (default 0), uses getAllScanedPackage1.
     */
    protected void getListContext(){
    	if (mSimpleAdapter!=null)
    		mSimpleAdapter.map.clear();
    	int getRetStyleIdx = getIntent().getIntExtra("getResultStyle", 0);
    	ArrayList<Map<String, String>> appinmems;
    	if (getRetStyleIdx == 1)
    		appinmems = MAPkgManager.getMAPkgManager(this.me).getAllScanedPackage();
    	else
    	    appinmems = MAPkgManager.getMAPkgManager(this.me).getAllScanedPackage1();
    	
     	if (mSimpleAdapter ==null) {
	        mSimpleAdapter = new MyAdapter(this,appinmems/*in*/,
	                        R.layout.packagescanresultlistitem/*out*/,
	                        new String[]{"",""}, 
	                        new int[]{R.id.NumberItemName,R.id.NumberItemPhone});	
    	} else {
    		// The existing adapter is reused with the new list. Because the map was cleared above,
    		// every row starts unchecked after a reload.
    		mSimpleAdapter.mList = appinmems ;
    		
    	}
        // Setting the adapter again makes the ListView rebuild its rows from the replaced list.
        lv.setAdapter(mSimpleAdapter);
    }
    private void unloadPackage(int idxInView){
    	String maii;
    	Map<String, String> mpmaii = (Map)mSimpleAdapter.getItem(idxInView) ;
    	maii = mpmaii.get("app_in_mem");
    			
	    MAPkgManager.getMAPkgManager(this.me).UnloadAppInMemPackage(maii);
    }
	@Override
	public void onClick(View v) {
		// Bulk add: each checked row except this app's own package is inserted into the Geli list.
		if (v == btnAddToGeli){
			
			String maii;
			String maiilb;
			boolean bshow = false ;
        	for (int idx = 0 ;idx < mSimpleAdapter.getCount() ;idx++){
        		Boolean bChk = mSimpleAdapter.map.get(idx);
        		if (bChk!=null)
        		if (bChk){
        			Map<String, String> mpmaii = (Map)mSimpleAdapter.getItem(idx) ;
             		    	maii = mpmaii.get("app_in_mem");
             		    	maiilb = mpmaii.get("app_in_label");
             		    	
             		    	if (maii.compareTo("com.calbelia.CalbeLiaForJiangMin")!=0) {
             		    		bshow = true ;
             		    	  MASMSDbHelper.getDBHelper(me).insertGeliPkgItem(maii,maiilb);
             		    	}

        		}
        	}
        	// The toast is shown once per press, and only if at least one package was inserted.
        	if (bshow)
        		NotifyUserPkgsIntoGeli();
		}else if (v == btnUnload){

			String maii;

        	// Bulk unload: UnloadAppInMemPackage is called once for each checked row, with no
        	// exclusion of this app's package.
        	for (int idx = 0 ;idx < mSimpleAdapter.getCount() ;idx++){
        		Boolean bChk = mSimpleAdapter.map.get(idx);
        		if (bChk!=null)
        		if (bChk){
        			Map<String, String> mpmaii = (Map)mSimpleAdapter.getItem(idx) ;
             	    maii = mpmaii.get("app_in_mem");
            		MAPkgManager.getMAPkgManager(this.me).UnloadAppInMemPackage(maii);
        		}
        	}			
		}
    	
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {// 勾选变化
		// The position comes from the tag set in getView, so check state follows the list row, not
		// the recycled view.
		int idx = (Integer) buttonView.getTag();
		
		mSimpleAdapter.map.put(idx, isChecked);
	}  
	
	public void NotifyUserPkgsIntoGeli(){
		MAToastNitify.ToastNotify(this, getResources().getString(R.string.ma_pkg_intogeli_notify));
	}
	
}
