/*
 * Shows a checkable list of stored "ip phone" numbers and lets the user add or delete them from
 * the options menu. getListContext reloads the numbers from MASMSDbHelper into numberList and
 * points the list view at MyAdapter. The adapter's map records check state by row position:
 * onItemClick writes it, and getView and the delete path read it. Adding and deleting both go
 * through the database and then reload the list. Each reload clears the map.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for taps on list rows, which toggle that row's checkbox.
 */
public class MAIPNumbers extends Activity implements AdapterView.OnItemClickListener{

	public static final String IP_PHONE_NUMBER = "ip phone";
	protected ListView lv;
	protected MyAdapter mSimpleAdapter = null; 
	/**
	 * Each row is a one-entry map under the IP_PHONE_NUMBER key, the key the adapter binds to the
	 * row's name view.
	 */
	protected ArrayList<Map<String, String>> numberList = new ArrayList<Map<String,String>>();
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if ( this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE ) {
		}
		else if (this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT)
		{
		}
	}
	/**
	 * Rebuilds the rows from the database and attaches the adapter, creating the adapter on the
	 * first call only.
	 */
	protected void getListContext(){
		if ( null != mSimpleAdapter){
			// Check marks are keyed by position, so they are dropped before the rows can change
			// order or count.
			mSimpleAdapter.map.clear();
			// The adapter's mList is the same object as numberList, so this clears numberList as
			// well.
			mSimpleAdapter.mList.clear();
		};
		List<String> nums = MASMSDbHelper.getDBHelper(this).getIpNumbers();
		if ( nums.size() > 0){
			numberList.clear();
			for (int i = 0 ; i<nums.size(); i++){
				Map<String,String> numberItem = new HashMap<String,String>();
				numberItem.put(IP_PHONE_NUMBER, nums.get(i));
				numberList.add(numberItem);
			}
		};
		// numberList is reused, so the existing adapter only needs its mList pointed at it again.
		if ( null == mSimpleAdapter )
			mSimpleAdapter = new MyAdapter( this, numberList,
				R.layout.ipnumberlistitem,
				new String[] {IP_PHONE_NUMBER},       
				new int[] {R.id.IPNumberItemName }                             
			);
		else
			mSimpleAdapter.mList = numberList;
		lv.setAdapter(mSimpleAdapter);
	}
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipnumberlist);
		lv = (ListView) findViewById(R.id.IPNumberListView);
		// Must run after lv is assigned, since it calls lv.setAdapter.
		getListContext();
		lv.setOnItemClickListener(this);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bRet = true;
		// Rebuilt each time the menu opens; ids 0 (add) and 1 (delete) are the cases handled in
		// onOptionsItemSelected.
		menu.clear();
		menu.add(0, 0, 0,R.string.ma_add).setIcon(R.drawable.journal);
		menu.add(0, 1, 1,R.string.ma_del).setIcon(R.drawable.mail);
		return bRet;
	}
	
	/**
	 * Stores one number unless the list already holds five; for example, with five rows shown the
	 * number is not saved and a limit toast appears.
	 */
	protected void AddItem(String strPhone){
		if ( numberList.size() < 5 ){
			List<String> nums = new ArrayList<String>();
			nums.add(strPhone);
			MASMSDbHelper.getDBHelper(this).AddIpNumbers(nums);
		}else{
			String strTxt = this.getResources().getString(R.string.ma_ip_number_count_limit);
			MAToastNitify.ToastNotify(this, strTxt);			
		}
	}
	
	/**
	 * Collects the numbers of every checked row, last position first, then deletes them and
	 * reloads. A position with no map entry counts as unchecked.
	 */
	private void DelNumberItems(){
		Boolean isCKd = false;
		int j = mSimpleAdapter.getCount();
		List<String> nums = new ArrayList<String>();
		for(int i=j-1; i>=0; i--){
			isCKd =mSimpleAdapter.map.get( i) ==null ? false: mSimpleAdapter.map.get( i) ;
			if ( isCKd ){
				nums.add(((Map<String, String>)mSimpleAdapter.getItem(i)).get(IP_PHONE_NUMBER));
			}
		}
		MASMSDbHelper.getDBHelper(this).DelIpNumbers(nums);
		getListContext();
	}
	
	private void numberISNullNotify(Dialog dlg){
		String strTxt = this.getResources().getString(R.string.alert_dialog_null_numberphone);
		MAToastNitify.ToastNotify(this, strTxt);
		// Writes false into the dialog's mShowing field by reflection; the OK and Cancel handlers
		// write true.
		ReflectFieldAccess.setValue(dlg, "mShowing", false);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Add: opens a dialog with a phone field; OK saves non-empty input and reloads, and
			// empty input gets a toast.
			case 0:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				final View textEntryView = factory.inflate(R.layout.addipnumberitem, null);
				final EditText txtPhone = (EditText) textEntryView
					.findViewById(R.id.ipnumberphone_edit);
				Dialog dlg = new AlertDialog.Builder(this).setIcon(
						R.drawable.notes).setTitle(R.string.ma_add).setView(
							textEntryView)
					.setPositiveButton(R.string.ma_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								if ( txtPhone.getText().length() > 0 ){
									ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
									AddItem(txtPhone.getText().toString());
									getListContext();
								}else{
									numberISNullNotify((Dialog)dialog);
								}
							}
						})
					.setNegativeButton(R.string.ma_Cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
						}
					})
					.create();
					dlg.show();
					return true;
					}
					// Delete: returns early when there are no rows or no recorded checks, and asks
					// for confirmation only if at least one row is checked.
					case 1:
				{
					if ( mSimpleAdapter.getCount() <= 0 )
						return true;
					if ( mSimpleAdapter.map.size() <= 0 )
						return true;
					Boolean isCKd = false ;
					boolean needDoDel = false;
					int j = mSimpleAdapter.getCount();
					for(int i=j-1; i>=0; i--){
						isCKd =mSimpleAdapter.map.get( i) ==null ? false: mSimpleAdapter.map.get( i) ;
						needDoDel |= isCKd;
					};
					if ( needDoDel )
						doDeleteItems();
					// Falls through to return false, unlike the add case, which returns true.
					break;
				}
			}
			return false;
		}
	
		/**
		 * The list changes only if the user confirms with OK; Cancel does nothing.
		 */
		private void doDeleteItems(){
			AlertDialog dlg = new AlertDialog.Builder(this)
			.setIcon(R.drawable.important)
			.setTitle(R.string.ma_notify)
			.setMessage(R.string.ma_delete_confirm)
			.setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int whichButton) {
					DelNumberItems();
				}
			})
			.setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			dlg.show();	
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// Toggles the checkbox in the tapped row's view, then records the new state so
				// getView can restore it when the view is reused.
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.ip_multiple_checkbox); 
                checkBox.toggle();
                mSimpleAdapter.map.put(position, checkBox.isChecked()); 	
		}

		public class MyAdapter extends SimpleAdapter {

	        /**
	         * Starts with false for each row passed to the constructor.
	         */
	        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>(); 
	        LayoutInflater mInflater;
	        private List<? extends Map<String, ?>> mList; 
			public MyAdapter(Context context,List<Map<String, String>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
				mInflater = LayoutInflater.from(context);
	            mList = data;       
	            for (int i=0;i<data.size();i++){ 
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
	        	View v = convertView;
	            // Inflates a new row only when no recycled view is given; otherwise every field of
	            // the reused view is overwritten below.
	            if (v == null) {
	            	v = mInflater.inflate(R.layout.ipnumberlistitem, null); 
	            }
	            ImageView img = (ImageView) v.findViewById(R.id.IPNumberItemImage);	
	            img.setBackgroundResource(R.drawable.ipdial);
	            TextView tP = (TextView)v.findViewById(R.id.IPNumberItemName);
	            tP.setText((String) mList.get(position).get(IP_PHONE_NUMBER));
	            CheckBox checkBox = (CheckBox) v.findViewById(R.id.ip_multiple_checkbox);
	            Boolean bChk = map.get(position);
	            // A position with no map entry is shown unchecked.
	            checkBox.setChecked(bChk ==null ? false:bChk);
			
	            return v;
	        }
		}

}
