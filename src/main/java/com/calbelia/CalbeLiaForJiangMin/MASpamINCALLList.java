/*
 * Shows the spam incoming calls stored in the local database as a list with two modes: browse,
 * where tapping a row offers to dial or delete it, and delete, where rows carry checkboxes and the
 * options menu confirms, cancels, selects all or clears. onCreate only binds to the service; the
 * list is first filled by getListContext once the connection arrives. Both adapters read the same
 * numberList, and bIfDelActivity records which adapter is showing, which in turn decides the menu
 * items and what a tap does. Every deletion goes through MASMSDbHelper.deleteSpecIncall and then a
 * full reload, which returns the screen to browse mode.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MASpamINCALLList extends Activity implements AdapterView.OnItemClickListener  {

	/**
	 * Keys for each row map; getListContext puts the item's address under SPAMFROM ("name") and
	 * its person under SPAMCONTEXT ("phone").
	 */
	public static final String SPAMDATETIME = "date";
	public static final String SPAMFROM = "name";
	public static final String SPAMCONTEXT = "phone";
	
	/**
	 * Set in onCreate before any adapter exists; the adapters use it for resources and the
	 * MASMSFilter lookup.
	 */
	MASpamINCALLList me;
	
	
	// 用来显示数据的字典, Adapter and Cursor
	private MyAdapter mSimpleAdapter = null; 
	private MyAdapterWithoutChk mSimpleAdapterWithoutChk =null;
	
	/**
	 * True only while the checkbox adapter is on the list.
	 */
	private boolean bIfDelActivity = false;		// 是否进入Incall删除模式
	/**
	 * Every assignment in this class sets 0, so confirming in delete mode always deletes.
	 */
	private int m_actionAfterSel = 0; 
	/**
	 * One list reused across reloads and handed to both adapters.
	 */
	private ArrayList<Map<String, Object>> numberList = null;
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			;
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			;
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        setContentView(R.layout.spamincalllist);
        // Nothing is loaded here; rows appear only after onServiceConnected calls getListContext.
        startEngine();
    }
    
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bRet = true;
		// The menu is cleared and rebuilt each time it is prepared, so browse mode shows only
		// Delete (id 0) and delete mode shows OK (2), Cancel (3), Select all (4) and Unselect (5).
		if ( !bIfDelActivity ){	// 非删除模式
			menu.clear();
			menu.add(0, 0, 0, R.string.ma_del).setIcon(R.drawable.mail);			
		}else{ 	// 删除模式
			menu.clear();
			menu.add(0, 2, 2, R.string.ma_OK).setIcon(R.drawable.mail);
			menu.add(0, 3, 3, R.string.ma_Cancel).setIcon(R.drawable.note);
			menu.add(0, 4, 4, R.string.ma_selectall).setIcon(R.drawable.mail);
			menu.add(0, 5, 5, R.string.ma_unselect).setIcon(R.drawable.note);				
		}
		return bRet;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		ListView lv = (ListView) findViewById(R.id.SpamINCALLListView);
		switch (item.getItemId()) {
		case 0:
			// With an empty list, delete mode is not entered.
			if ( lv.getCount() <= 0 ){
				break;
			}
			lv.setAdapter(mSimpleAdapter);
			bIfDelActivity = true;
			m_actionAfterSel = 0;
			break;
		case 2: 
			// This counts map entries, not checked rows: right after a reload the map is empty and
			// OK does nothing, while a map holding only false entries still runs DelSpamINCALL
			// with nothing to delete.
			if (mSimpleAdapter.map.size() <= 0){
				break;
			}
			if ( m_actionAfterSel == 0 )
				DelSpamINCALL();			
			break;
		case 3:{
				// Cancel resets every check before returning to the browse adapter, so the next
				// delete mode starts unchecked.
				int _count = mSimpleAdapter.getCount();
				for (int j = 0; j < _count; j++) {
					mSimpleAdapter.map.put(j, false);
				}
				lv.setAdapter(mSimpleAdapterWithoutChk);
				bIfDelActivity = false;
				m_actionAfterSel = 0;
				break;		
		   }
		case 4: {
				int _count = mSimpleAdapter.getCount();
				for (int j = 0; j < _count; j++) {
					mSimpleAdapter.map.put(j, true);
				}
				// Setting the adapter again makes the list redraw every checkbox from the map.
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
				break;		
		   }
		case 5: {
			    int _count = mSimpleAdapter.getCount();
				for (int j = 0; j < _count; j++) {
					mSimpleAdapter.map.put(j, false);
				}
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
				break;		
		  }		
		default:
			bRet = false;
			break;
		}
		return bRet;
	}
	
   
	/**
	 * Walks positions from last to first and collects each checked row; a position missing from
	 * the map counts as unchecked, so with three rows and map {0:true, 2:true} items for positions
	 * 2 then 0 are deleted.
	 */
	private void DelSpamINCALL(){
		List<CalbeLiaInCallItem> callEntitys = new ArrayList<CalbeLiaInCallItem>();
		Boolean bChkState = false;
		
		for (int ii = mSimpleAdapter.getCount()-1; ii >=0 ;ii--) {
			bChkState =  mSimpleAdapter.map.get(ii)==null?false:mSimpleAdapter.map.get(ii).booleanValue();	
			
			if ( bChkState ){		// 选中状态			
				Map<String, Object> spamItem = (Map<String, Object>) mSimpleAdapter.getItem(ii);
				CalbeLiaInCallItem spamCall = new CalbeLiaInCallItem();
				spamCall.setId((Long)spamItem.get("id"));
				spamCall.setThreadID((Long)spamItem.get("thread_id"));
				spamCall.setPerson((String)spamItem.get(SPAMCONTEXT));
				spamCall.setAddress((String)spamItem.get(SPAMFROM));				
				spamCall.setDate((String)spamItem.get(SPAMDATETIME));	
				
				callEntitys.add(spamCall);			
			}
		}
		MASMSDbHelper.getDBHelper(this).deleteSpecIncall(callEntitys);
		callEntitys.clear();
		// The reload clears the map and puts the list back in browse mode.
		this.getListContext();
		return;
	}
	
	/**
	 * Does nothing while mService is null, so the list can only be filled after the service
	 * connects and before it disconnects.
	 */
	private void getListContext() {

		if (mService != null) {
			ListView lv = (ListView) findViewById(R.id.SpamINCALLListView);
			if ( numberList == null ){
				numberList = new ArrayList<Map<String, Object>>();
			}
			numberList.clear();
			if ( mSimpleAdapter != null ){
				// Checks are keyed by position, so they are dropped whenever the rows are rebuilt.
				mSimpleAdapter.map.clear();
				mSimpleAdapter.mList.clear();
			}
			if ( mSimpleAdapterWithoutChk != null ){
				mSimpleAdapterWithoutChk.mList.clear();
			}
			// The order of this list fixes each row's position and so the keys in the check map.
			List<CalbeLiaInCallItem> spamCallLst = MASMSDbHelper.getDBHelper(this).getAllSpamIncall();
			Iterator<CalbeLiaInCallItem> it = spamCallLst.iterator();
			while (it.hasNext()) {
				CalbeLiaInCallItem callEntityItem = it.next();

				Map<String, Object> numberItem = new HashMap<String, Object>();
				numberItem.put("id",callEntityItem.getId());
				numberItem.put("thread_id",callEntityItem.getThreadID());
				numberItem.put(SPAMDATETIME, callEntityItem.getDate());
				numberItem.put(SPAMFROM, callEntityItem.getAddress());
				numberItem.put(SPAMCONTEXT, callEntityItem.getPerson());				
				numberList.add(numberItem);					
			}
			//生成适配器的Item和动态数组对应的元素
			// delmode has chkbox
			if ( mSimpleAdapter == null ){
				// The constructor seeds a false check for every row only on this first call; later
				// reloads just swap mList and leave the map empty.
				mSimpleAdapter = new MyAdapter(this,
					 numberList,//数据源 
					 R.layout.spamincalllistitem,
					 new String[] {SPAMFROM,SPAMCONTEXT,SPAMDATETIME},
					 new int[] {R.id.SpamINCALLItemFrom,R.id.SpamINCALLItemContext,R.id.SpamINCALLItemDateTime}
				);
			}
			else{
				mSimpleAdapter.mList = numberList;
			}
			// no chkbox
			if ( mSimpleAdapterWithoutChk == null ){
			mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(this,
						 numberList,//数据源 
						 R.layout.spamsmslistitemwithoutchk,
						 new String[] {SPAMFROM,SPAMCONTEXT,SPAMDATETIME},
						 new int[] {R.id.SpamINCALLItemFromWithoutChk,R.id.SpamINCALLItemContextWithoutChk,R.id.SpamINCALLItemDateTimeWithoutChk }
			);
			}else{
				mSimpleAdapterWithoutChk.mList = numberList;
			}
			// For three rows the title reads the viewincallspam text followed by " : 3".
			getWindow().setTitle(getResources().getString(R.string.viewincallspam)+" : "+String.valueOf(numberList.size()));
			
			// Each reload ends in browse mode, whatever mode was showing before.
			lv.setAdapter(mSimpleAdapterWithoutChk);
			bIfDelActivity = false;
			lv.setOnItemClickListener(this);
			CalbeLiaNotification.getNotificationMng(this).notifyExistsSpamInCall(false,"","");
		}
		
	}

	
	// 普通游标显示模式
	public class MyAdapterWithoutChk extends SimpleAdapter{
		LayoutInflater mInflater;
		/**
		 * getCount and getItem read this field rather than the superclass data, so assigning mList
		 * changes what the list shows.
		 */
		private List<? extends Map<String, ?>> mList;
		
		public MyAdapterWithoutChk(Context context,
				List<Map<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;	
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
			// A row is inflated only when none can be recycled; each field is set below, so
			// recycled rows keep no stale text.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.spamincalllistitemwithoutchk, null);
			}
					
			TextView tN = (TextView)convertView.findViewById(R.id.SpamINCALLItemFromWithoutChk);
			tN.setText((String)mList.get(position).get(SPAMCONTEXT));	
			// An empty person string shows the unknown-number text instead.
			if ( ((String)mList.get(position).get(SPAMCONTEXT)).length() <=0  )
				tN.setText(me.getResources().getString(R.string.ma_unknown_number) );
			
			TextView tP = (TextView)convertView.findViewById(R.id.SpamINCALLItemContextWithoutChk);
			tP.setText((String)mList.get(position).get(SPAMFROM));
			
			// The date is kept as a string of epoch milliseconds; "0", for example, becomes the
			// epoch, and a non-numeric string makes Long.valueOf throw.
			Long lgMills = Long.valueOf((String)mList.get(position).get(SPAMDATETIME));
			Date dtd = new Date(lgMills);
			TextView tD = (TextView)convertView.findViewById(R.id.SpamINCALLItemDateTimeWithoutChk);
			tD.setText( MASMSFilter.getMASmsFilter(me).DtToString(dtd) );

			return convertView;
		}
	}
	
	
	// 带勾选模式
	public class MyAdapter extends SimpleAdapter{
		/**
		 * Maps row position to checked state; a missing entry reads as unchecked.
		 */
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		LayoutInflater mInflater;
		private List<? extends Map<String, ?>> mList;
		
		public MyAdapter(Context context,
				List<Map<String, Object>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			for ( int count = 0; count < data.size(); count ++){
				map.put(count, false);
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
		
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.spamincalllistitem, null);
			}
			
			TextView tN = (TextView)convertView.findViewById(R.id.SpamINCALLItemFrom);
			tN.setText((String)mList.get(position).get(SPAMCONTEXT));
			
			if ( ((String)mList.get(position).get(SPAMCONTEXT)).length() <=0  )
				tN.setText(me.getResources().getString(R.string.ma_unknown_number) );
			
			TextView tP = (TextView)convertView.findViewById(R.id.SpamINCALLItemContext);
			tP.setText((String)mList.get(position).get(SPAMFROM));
			
			Long lgMills = Long.valueOf((String)mList.get(position).get(SPAMDATETIME));
			Date dtd = new Date(lgMills);   
			TextView tD = (TextView)convertView.findViewById(R.id.SpamINCALLItemDateTime);
			tD.setText( MASMSFilter.getMASmsFilter(me).DtToString(dtd) );
			
			CheckBox chk = (CheckBox)convertView.findViewById(R.id.spamincallmultiple_checkbox);
			// Set on every bind because recycled views still carry the check of their old row.
			Boolean bChkState = map.get(position) ;
			if ( bChkState == null ){
				bChkState = false;
			}		
			chk.setChecked(bChkState);
			
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// In delete mode a tap toggles the row's checkbox and records its new state by position.
		if ( bIfDelActivity ){
			CheckBox chk = (CheckBox)view.findViewById(R.id.spamincallmultiple_checkbox);
			chk.toggle();
			mSimpleAdapter.map.put(position, chk.isChecked());			
		}else{
			// This view is filled from SPAMFROM, so the dialog title and the number dialled are
			// the row's address.
			final TextView txtBody = (TextView)view.findViewById(R.id.SpamINCALLItemContextWithoutChk);
			Dialog dlg = new AlertDialog.Builder(this)
			.setTitle(txtBody.getText())
			.setItems(R.array.spamincall_click_items, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					switch(which){
					case 0:
					{	
						// 拨打电话
						String phone = (String) txtBody.getText();
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call.
						Uri uri = Uri.parse("tel:" + phone);
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						startActivity(it);
						break;
					}
					case 1:
					{
						List<CalbeLiaInCallItem> callEntitys = new ArrayList<CalbeLiaInCallItem>();
						
						
						// The row is read from the browse adapter by the position captured when
						// the row was tapped.
						Map<String, Object> spamItem = (Map<String, Object>) mSimpleAdapterWithoutChk.getItem(position);
						CalbeLiaInCallItem spamCall = new CalbeLiaInCallItem();
						spamCall.setId((Long)spamItem.get("id"));
						spamCall.setThreadID((Long)spamItem.get("thread_id"));
						spamCall.setDate( (String)spamItem.get(SPAMDATETIME) );
						spamCall.setAddress((String)spamItem.get(SPAMFROM) );
						spamCall.setPerson((String)spamItem.get(SPAMCONTEXT) );
						callEntitys.add(spamCall);
						
						doDeleteItems(callEntitys);
						break;
					}	
					default:
						break;			
					}					

				}
			})
			.create();
			dlg.show();
		}
	}
	
	private void doActDeleteItems(List<CalbeLiaInCallItem> lstSpams) {
		MASMSDbHelper.getDBHelper(this).deleteSpecIncall(lstSpams);
		// The list is cleared after the database delete, before the reload.
		lstSpams.clear();
		this.getListContext();
	}
	
	
	/**
	 * Only the positive button deletes; the negative button does nothing beyond closing the
	 * dialog.
	 */
	private void doDeleteItems(final List<CalbeLiaInCallItem> lstSpams) {
		AlertDialog dlg = new AlertDialog.Builder(this)
		.setIcon(R.drawable.important)
		.setTitle(R.string.ma_notify).setMessage(R.string.ma_delete_confirm)
		.setPositiveButton(R.string.ma_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					
						doActDeleteItems(lstSpams);						
					}
				})
		.setNegativeButton(R.string.ma_Cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
		.create();
		dlg.show();
	}
    
    private void startEngine() {
    	// Android 5.0 and later reject implicit service intents in bindService, so the package is
    	// set to this app.
    	Intent it = new Intent(ICalbeLiaService.class.getName()).setPackage(getPackageName());
		bindService(it, this.mConnection, BIND_AUTO_CREATE);	
    }

    @Override
    protected void onDestroy() {
    	CalbeLiaService.unbind(this, mConnection, mService, mCallback);
    	super.onDestroy();
    }
    
    /**
     * service connection
     */
    ICalbeLiaService mService = null;
    private ServiceConnection mConnection = new ServiceConnection() {
    	public void onServiceConnected(ComponentName className, IBinder service) {
    		// The callback is registered before the list loads; a RemoteException from
    		// registerCallback skips the load as well.
    		mService = ICalbeLiaService.Stub.asInterface(service);
    		try {
    			mService.registerCallback(mCallback);
    			getListContext();
    		} catch (RemoteException e) {
    		}
    	}

    	public void onServiceDisconnected(ComponentName className) {
    		// Clearing mService makes getListContext a no-op until the service reconnects.
    		mService = null;
    	}
    };

    private ICalbeLiaServiceCallBack mCallback = new ICalbeLiaServiceCallBack.Stub() {
    	// Returns 0 for every message and does nothing else.
    	public int OnFilterSpamSMS(CalbeLiaSMSItem aSmsItem){
			return 0;
		}
    };	
}
