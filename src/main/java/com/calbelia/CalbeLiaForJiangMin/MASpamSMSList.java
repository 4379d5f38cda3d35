/*
 * Shows the spam text messages held by a bound service and lets the user delete them, restore them
 * to the system message store, or act on one message at a time. onCreate binds the service, and
 * onServiceConnected registers a callback and calls getListContext, which pulls the spam list into
 * numberList and shows it through the plain adapter. The delete and move menu items switch the
 * list into a selection mode backed by MyAdapter and its position-to-checked map. OK then runs
 * DelSpamSMS or TransSpamSMS2System, chosen by m_actionAfterSel, and both end in getListContext to
 * reload. Tapping a row outside selection mode opens a per-message action menu, including saving
 * the sender to the white or black list through two chained dialogs.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MASpamSMSList extends Activity
							implements AdapterView.OnItemClickListener{

	/**
	 * Map keys both adapters read for sender, body and timestamp; despite its value, SPAMCONTEXT's
	 * key "phone" holds the message body, because getListContext stores getBody under "phone" and
	 * getFrom under "name".
	 */
	public static final String SPAMFROM="name";
	public static final String SPAMDATETIME="date";
	public static final String SPAMCONTEXT="phone";
	
	/**
	 * Self reference the adapters' getView passes to MASMSFilter.getMASmsFilter for date
	 * formatting.
	 */
	MASpamSMSList me;
	private MyAdapter mSimpleAdapter = null;
	private MyAdapterWithoutChk mSimpleAdapterWithoutChk = null;
	/**
	 * True while the list shows checkboxes; it picks the menu onPrepareOptionsMenu builds and
	 * whether a row tap toggles a checkbox or opens the action menu.
	 */
	private boolean bIfDelActivity=false;
	
	
	/**
	 * What OK does in selection mode: 0 deletes the checked messages, 1 restores them to the
	 * system store and then deletes them from spam.
	 */
	private int m_actionAfterSel = 0;
	
	/**
	 * One list of row maps that both adapters share after the first load; each reload clears and
	 * refills it in place.
	 */
	private ArrayList<Map<String, Object>> numberList=null;
	
	
	/**
	 * Save-as target chosen in saveNumberTo: 0 adds to the white list, 1 to the black list,
	 * matching the preselected item 1; bSaveAs records whether OK was pressed.
	 */
	protected int iSaveAs = 1;
	protected boolean bSaveAs = false;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
		}
		else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		me = this;
		
		setContentView(R.layout.spamsmslist);
		
		startEngine();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean bRet = true;
		if(!bIfDelActivity)
		{
			menu.clear();
			menu.add(0, 0, 0, R.string.ma_del).setIcon(R.drawable.mail);
			menu.add(0, 1, 1, R.string.ma_smsfilter_move).setIcon(R.drawable.note);
		}
		else
		{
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
		ListView lv = (ListView)findViewById(R.id.SpamSMSListView);
		switch (item.getItemId())
        {
			// Delete and move both enter selection mode with the checkbox adapter and differ only
			// in m_actionAfterSel; with an empty list the mode stays unchanged.
			case 0:{
				if (lv.getCount() <= 0) {
					return bRet;
				}
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
				m_actionAfterSel = 0;
			}
			break;
			case 1:{
				if (lv.getCount() <= 0) {
					return bRet;
				}
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
				m_actionAfterSel = 1;
			}
			break;
	
	    	case 2:{
	    		// map.size() counts recorded positions, checked or not, so a map holding only
	    		// false entries still proceeds and the service receives an empty list.
	    		if (mSimpleAdapter.map.size() <= 0) {
	    			return bRet;
	    		}
	    		
	    		if(m_actionAfterSel==0)
	    			DelSpamSMS();
	    		else if(m_actionAfterSel==1)
	    			TransSpamSMS2System();
	    	}
	    	break;
	    	case 3:{
				// Cancel clears every mark before swapping back to the plain adapter, so the next
				// selection starts with nothing checked.
				int j = mSimpleAdapter.getCount();
				for(int i=0;i<j;i++)
				{
					mSimpleAdapter.map.put(i, false);
				}
				lv.setAdapter(mSimpleAdapterWithoutChk);
				bIfDelActivity = false;
				m_actionAfterSel = 0;
	    	}
			break;
	    	case 4:{
	    		// Writes a value for every position, then resets the adapter so the visible rows
	    		// redraw with the new checkbox states.
	    		int j = mSimpleAdapter.getCount();
				for(int i=0;i<j;i++)
				{
					mSimpleAdapter.map.put(i, true);
				}
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
	    	}
	    	break;
	    	case 5:{
	    		int j = mSimpleAdapter.getCount();
				for(int i=0;i<j;i++)
				{
					mSimpleAdapter.map.put(i, false);
				}
				lv.setAdapter(mSimpleAdapter);
				bIfDelActivity = true;
	    	}
	    	break;
	    	 
	    	default:{
				bRet = false;
			}
			break;
		}
		return bRet;
	}

	/**
	 * Walks positions from last to first and turns each checked row map back into a
	 * CalbeLiaSMSItem, using the keys getListContext wrote, then sends them all in one delSpamSMS
	 * call. A RemoteException is only printed, and the reload still runs, which also leaves
	 * selection mode.
	 */
	private void DelSpamSMS(){
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		Boolean ret = false;
		for(int i=mSimpleAdapter.getCount()-1;i>=0;i--)
		{
			// A position with no map entry counts as unchecked.
			ret=mSimpleAdapter.map.get(i)==null?false:mSimpleAdapter.map.get(i);
			if(ret)
			{
				Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapter.getItem(i);
				CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
				spamSMS.setId((Long)spamItem.get("id"));
				spamSMS.setThreadID((Long)spamItem.get("thread_id"));
				spamSMS.setPerson((String)spamItem.get("person"));
				spamSMS.setDate((String)spamItem.get("date"));
				spamSMS.setProtocol((String)spamItem.get("protocol"));
				spamSMS.setRead((Integer)spamItem.get("read"));
				spamSMS.setStatus((Integer)spamItem.get("status"));
				spamSMS.setType((String)spamItem.get("type"));
				spamSMS.setReplyPathPresent((String)spamItem.get("reply_path_present"));
				spamSMS.setSubject((String)spamItem.get("subject"));
				spamSMS.setServiceCenter((String)spamItem.get("service_center"));
				spamSMS.setFrom((String)spamItem.get("name"));
				spamSMS.setBody((String)spamItem.get("phone"));
				smsEntitys.add(spamSMS);
			}
		}
		
		try {
			mService.delSpamSMS(smsEntitys);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		smsEntitys.clear();
		
		getListContext();
	}
	/**
	 * Collects the checked rows as DelSpamSMS does, then calls recoverSpamSMS and delSpamSMS on
	 * the same list so the restored messages leave the spam store; if recoverSpamSMS throws, the
	 * delete is skipped.
	 */
	private void TransSpamSMS2System(){
		List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
		Boolean ret = false;
		for(int i=mSimpleAdapter.getCount()-1;i>=0;i--)
		{
			ret=mSimpleAdapter.map.get(i)==null?false:mSimpleAdapter.map.get(i);
			if(ret)
			{
				Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapter.getItem(i);
				CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
				spamSMS.setId((Long)spamItem.get("id"));
				spamSMS.setThreadID((Long)spamItem.get("thread_id"));
				spamSMS.setPerson((String)spamItem.get("person"));
				spamSMS.setDate((String)spamItem.get("date"));
				spamSMS.setProtocol((String)spamItem.get("protocol"));
				spamSMS.setRead((Integer)spamItem.get("read"));
				spamSMS.setStatus((Integer)spamItem.get("status"));
				spamSMS.setType((String)spamItem.get("type"));
				spamSMS.setReplyPathPresent((String)spamItem.get("reply_path_present"));
				spamSMS.setSubject((String)spamItem.get("subject"));
				spamSMS.setServiceCenter((String)spamItem.get("service_center"));
				spamSMS.setFrom((String)spamItem.get("name"));
				spamSMS.setBody((String)spamItem.get("phone"));
				smsEntitys.add(spamSMS);
			}
		}
		
		try {
			mService.recoverSpamSMS(smsEntitys);
			mService.delSpamSMS(smsEntitys);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		smsEntitys.clear();
		
		getListContext();
	}
	
	
	/**
	 * Does nothing until mService is set. Otherwise it empties the shared list and the adapter
	 * state, copies each spam message from the service into a map under fixed keys, creates the
	 * adapters on first use or points them at numberList, and shows the count in the title. It
	 * then returns to the plain adapter and calls ClearSpamNotify. If getSpamSMS throws, the list
	 * shows empty with a count of 0.
	 */
	private void getListContext() {
		if (mService != null) {
			ListView lv ;
			lv = (ListView)findViewById(R.id.SpamSMSListView);
		
			if(numberList == null)
				numberList = new ArrayList<Map<String, Object>>();
			numberList.clear();
			if (mSimpleAdapter != null) {
				// Selection marks are dropped on every reload, and the constructor's initial false
				// entries are not recreated, so after a reload only taps and select all or
				// unselect fill the map.
				mSimpleAdapter.map.clear();
				mSimpleAdapter.mList.clear();
			}
			
		    if (mSimpleAdapterWithoutChk != null) {

		    	mSimpleAdapterWithoutChk.mList.clear();
			}
			
		    List<CalbeLiaSMSItem> spamSMSLst;
			try {
				spamSMSLst = mService.getSpamSMS();
				Iterator<CalbeLiaSMSItem> smsItemIto = spamSMSLst.iterator();
				CalbeLiaSMSItem smsEntityItem;
				Map<String, Object> numberItem = null;
				while (smsItemIto.hasNext()) {
					smsEntityItem = smsItemIto.next();
					numberItem = new HashMap<String, Object>();
					numberItem.put("id", smsEntityItem.getId());
					numberItem.put("thread_id", smsEntityItem.getThreadID());
					numberItem.put("person", smsEntityItem.getPerson());
					numberItem.put("date", smsEntityItem.getDate());
					numberItem.put("protocol", smsEntityItem.getProtocol());
					numberItem.put("read", smsEntityItem.isRead());
					numberItem.put("status", smsEntityItem.getStatus());
					numberItem.put("type", smsEntityItem.getType());
					numberItem.put("reply_path_present", smsEntityItem.getReplyPathPresent());
					numberItem.put("subject", smsEntityItem.getSubject());
					numberItem.put("service_center", smsEntityItem.getServiceCenter());
					numberItem.put("name", smsEntityItem.getFrom());
					numberItem.put("phone", smsEntityItem.getBody());
					numberList.add(numberItem);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		  
			
			if (mSimpleAdapter == null) {
				mSimpleAdapter = new MyAdapter(this,numberList,
						R.layout.spamsmslistitem,
						new String[]{SPAMFROM,SPAMCONTEXT,SPAMDATETIME},
						new int[]{
								R.id.SpamSMSItemFrom
								,R.id.SpamSMSItemContext
								,R.id.SpamSMSItemDateTime
								});
			}else{
				mSimpleAdapter.mList = numberList;
			}
			if (mSimpleAdapterWithoutChk == null) {
				mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(this,numberList,
				        R.layout.spamsmslistitemwithoutchk,
				        new String[]{SPAMFROM,SPAMCONTEXT,SPAMDATETIME},
				        new int[]{
				        		R.id.SpamSMSItemFromWithoutChk
				        		,R.id.SpamSMSItemContextWithoutChk
				        		,R.id.SpamSMSItemDateTimeWithoutChk
				        		});
			}
			else
			{
				mSimpleAdapterWithoutChk.mList = numberList;
			}
			// Title is the viewspam string, a colon and the row count; three messages give "… :
			// 3".
			getWindow().setTitle(getResources().getString(R.string.viewspam)+" : "+String.valueOf(numberList.size()));
			lv.setAdapter(mSimpleAdapterWithoutChk);
			bIfDelActivity = false;
			lv.setOnItemClickListener(this);
			
			try {
				mService.ClearSpamNotify();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	 
	/**
	 * Selection-mode adapter that inflates its own row layout and fills it from mList instead of
	 * relying on SimpleAdapter's binding. map holds the checkbox state per row position, and
	 * positions missing from it show unchecked.
	 */
	public class MyAdapter extends SimpleAdapter {
		
		Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		private List<? extends Map<String, ?>> mList;  

        LayoutInflater mInflater;  

        public MyAdapter(Context context,  
                List<Map<String, Object>> data, int resource, String[] from,  
                int[] to) {  
            super(context, data, resource, from, to);  
            
            mInflater = LayoutInflater.from(context);  
            mList = data; 
 
            // Every starting position gets an explicit false entry.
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
        public View getView(int position, View convertView,  
                ViewGroup parent) {  
        	if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.spamsmslistitem, null);
             }
             
             TextView tN = (TextView) convertView.findViewById(R.id.SpamSMSItemFrom);    
             tN.setText((String)mList.get(position).get(SPAMFROM));
             TextView tP = (TextView) convertView.findViewById(R.id.SpamSMSItemContext);    
             tP.setText((String)mList.get(position).get(SPAMCONTEXT));
             Long lgMills = Long.valueOf((String)mList.get(position).get(SPAMDATETIME));
             Date dtd = new Date(lgMills.longValue());
             
             TextView tD = (TextView) convertView.findViewById(R.id.SpamSMSItemDateTime);    
             tD.setText(MASMSFilter.getMASmsFilter(me).DtToString(dtd));
             
             // The check state is set from map on every bind because a recycled row view still
             // carries the previous row's state.
             CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.spamsmsmultiple_checkbox);
             Boolean bChk = map.get(position);
             checkBox.setChecked(bChk==null?false:map.get(position));
    		return convertView;
        
        	
        }  
	}
	
	/**
	 * Normal-mode adapter: the same row filling and date parsing as MyAdapter, but on the layout
	 * without a checkbox.
	 */
	public class MyAdapterWithoutChk extends SimpleAdapter {
		
		private List<? extends Map<String, ?>> mList;  

		LayoutInflater mInflater;  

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
        public View getView(int position, View convertView,  
                ViewGroup parent) {  
        	if (convertView == null) {
            	convertView = mInflater.inflate(R.layout.spamsmslistitemwithoutchk, null);
             }
             
             TextView tN = (TextView) convertView.findViewById(R.id.SpamSMSItemFromWithoutChk);    
             tN.setText((String)mList.get(position).get(SPAMFROM));
             TextView tP = (TextView) convertView.findViewById(R.id.SpamSMSItemContextWithoutChk);    
             tP.setText((String)mList.get(position).get(SPAMCONTEXT));
             Long lgMills = Long.valueOf((String)mList.get(position).get(SPAMDATETIME));
             Date dtd = new Date(lgMills.longValue());
             
             TextView tD = (TextView) convertView.findViewById(R.id.SpamSMSItemDateTimeWithoutChk);    
             tD.setText(MASMSFilter.getMASmsFilter(me).DtToString(dtd));
    		return convertView;
        }  
	}
	
	/**
	 * Resets the target to the black list and clears the OK flag, then asks where to save the
	 * number. A single-choice click only updates iSaveAs; only OK goes on to doNumberSaveAs.
	 */
	protected void saveNumberTo(final String phoneNum) {
		iSaveAs = 1;
		bSaveAs = false;

		AlertDialog dlg = new AlertDialog.Builder(MASpamSMSList.this)
		.setIcon(R.drawable.notes).setTitle(R.string.ma_save_number_as)
		.setSingleChoiceItems(R.array.numberitem_saveas_items, 1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int whichButton) {
										iSaveAs = whichButton;
									}
								})
		.setPositiveButton(R.string.ma_OK,
									new DialogInterface.
									OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											
										    bSaveAs = true;
											doNumberSaveAs(phoneNum);
										}
									})
		.setNegativeButton(R.string.ma_Cancel,
											new DialogInterface.OnClickListener() {
												public void 
												onClick
												(DialogInterface dialog,
													int whichButton) 
												{
													
													bSaveAs = false;
												}
											}).create();
		dlg.show();
	}
	
	/**
	 * Numbers longer than MASMSFilter.MAX_PHONE_NUM_LEN keep only their last characters; with a
	 * limit of 11, "12345678901234" (14 characters) becomes substring(3), "45678901234". The white
	 * list takes a one-row two-dimensional array and the black list a flat name and number pair;
	 * any other saveTo does nothing.
	 */
	protected void doActualNumberSaveAs(String phoneName, String phoneNum, int saveTo) {
		if (saveTo == 0) { //add to white list;
			String[][] num = { {
			phoneName,
			phoneNum.length() > MASMSFilter.MAX_PHONE_NUM_LEN ? 
			phoneNum.substring(phoneNum.length() - MASMSFilter.MAX_PHONE_NUM_LEN) :
				phoneNum }
			};
			MASMSFilter.getMASmsFilter(MASpamSMSList.this).msfeAddWhiteNumbers(num);
		}
		else if (saveTo == 1) { //add to black list;
			String[] num = {
			phoneName,
			phoneNum.length() > MASMSFilter.MAX_PHONE_NUM_LEN ? 
			phoneNum.substring(phoneNum.length() - MASMSFilter.MAX_PHONE_NUM_LEN) :
				phoneNum
			};
			MASMSFilter.getMASmsFilter(MASpamSMSList.this).msfeAddBalckNumber(num);
		
		}
	}
	/**
	 * Shows a toast, then writes false into the dialog's mShowing field through
	 * ReflectFieldAccess, so the dismissal that follows the button click finds it not showing and
	 * the dialog stays open for correction.
	 */
	private void numberISNullNotify(Dialog dlg){
		MAToastNitify.ToastNotify(MASpamSMSList.this, this.getResources().getString(R.string.alert_dialog_null_numberphone));
		ReflectFieldAccess.setValue(dlg, "mShowing", false);
	}
	/**
	 * Runs only when OK was pressed in saveNumberTo, and prefills the phone field. OK with a
	 * non-empty number sets mShowing back to true so the dialog can close, then saves to the
	 * chosen list. An empty number keeps the dialog open through numberISNullNotify. Cancel also
	 * restores mShowing, so an earlier empty attempt does not keep the dialog from closing.
	 */
	protected void doNumberSaveAs(String phoneNum) {
		
		
			if (bSaveAs) {
				View textEntryView = LayoutInflater.from(MASpamSMSList.this)
						.inflate(R.layout.addnumberitem, null);
				final EditText txtName = (EditText) textEntryView
						.findViewById(R.id.numbername_edit);
				
				final EditText txtPhone =  (EditText) textEntryView
						.findViewById(R.id.numberphone_edit);
				
				txtPhone.setText(phoneNum);
				Dialog dlg = new AlertDialog.Builder(MASpamSMSList.this)
					.setIcon(R.drawable.notes).setTitle(R.string.ma_add)
					.setView(textEntryView).setPositiveButton(
							R.string.ma_OK,	new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
																		int whichButton) {
													if(txtPhone.getText().length()>0){
														ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
														doActualNumberSaveAs(
																txtName.getText().toString(),
																txtPhone.getText().toString(),
																iSaveAs);
													}else{
														numberISNullNotify((Dialog)dialog);
													}
												}
					}).setNegativeButton(R.string.ma_Cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																	int whichButton) {
												ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
											}
					}).create();
				dlg.show();				
	    	} 
		
	}
	public void onItemClick(AdapterView<?> parent, final android.view.View view,
            final int position, long id) 
	{
		// In selection mode a tap toggles the row's checkbox and stores the new state under the
		// row position, which DelSpamSMS and TransSpamSMS2System later read.
		if(bIfDelActivity)
		{
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.spamsmsmultiple_checkbox);
			checkBox.toggle();
			mSimpleAdapter.map.put(position, checkBox.isChecked());
		}
		else
		{
			// Outside selection mode the row's displayed sender and body text feed the action menu
			// and the intents built from it.
			final TextView txtFrom = (TextView)view.findViewById(R.id.SpamSMSItemFromWithoutChk);
			final TextView txtBody = (TextView)view.findViewById(R.id.SpamSMSItemContextWithoutChk);
			
			Dialog dlg = new AlertDialog.Builder(MASpamSMSList.this)
			.setTitle(txtFrom.getText())
			.setItems(R.array.spamsms_click_items, 
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// The index follows the order of R.array.spamsms_click_items; cases 0
							// and 1 open the messaging app by the mms-sms directory type, carrying
							// the sender as "address" or the body as "sms_body".
							switch(which)
							{
								case 0:{//查看历史短信
									Intent intent = new Intent(Intent.ACTION_VIEW, null);
							        String address = (String) txtFrom
									.getText();
							        intent.putExtra("address", address);
							        
									intent.setType("vnd.android-dir/mms-sms");
							        startActivity(intent);
								}
								break;
								case 1:{//发送短信
									Intent intent = new Intent(Intent.ACTION_VIEW, null);
									String smsBody = (String) txtBody
									.getText();
									intent.putExtra("sms_body", smsBody);
									intent.setType("vnd.android-dir/mms-sms");
							        startActivity(intent);
								}
								break;
								case 2:{//删除短信
									List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
									// Rebuilds the clicked message from its row map as DelSpamSMS
									// does; the delete happens only after doDeleteItems'
									// confirmation.
									Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapterWithoutChk.getItem(position);
									CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
									spamSMS.setId((Long)spamItem.get("id"));
									spamSMS.setThreadID((Long)spamItem.get("thread_id"));
									spamSMS.setPerson((String)spamItem.get("person"));
									spamSMS.setDate((String)spamItem.get("date"));
									spamSMS.setProtocol((String)spamItem.get("protocol"));
									spamSMS.setRead((Integer)spamItem.get("read"));
									spamSMS.setStatus((Integer)spamItem.get("status"));
									spamSMS.setType((String)spamItem.get("type"));
									spamSMS.setReplyPathPresent((String)spamItem.get("reply_path_present"));
									spamSMS.setSubject((String)spamItem.get("subject"));
									spamSMS.setServiceCenter((String)spamItem.get("service_center"));
									spamSMS.setFrom((String)spamItem.get("name"));
									spamSMS.setBody((String)spamItem.get("phone"));
									smsEntitys.add(spamSMS);
									
									doDeleteItems(smsEntitys);
								}
								break;
								case 3:{//恢复到系统短信
									// Unlike delete there is no confirmation: restore and delete
									// run in one try block, then the list reloads.
									List<CalbeLiaSMSItem> smsEntitys = new ArrayList<CalbeLiaSMSItem>();
									Map<String, Object> spamItem = (Map<String, Object>)mSimpleAdapterWithoutChk.getItem(position);
									CalbeLiaSMSItem spamSMS = new CalbeLiaSMSItem();
									spamSMS.setId((Long)spamItem.get("id"));
									spamSMS.setThreadID((Long)spamItem.get("thread_id"));
									spamSMS.setPerson((String)spamItem.get("person"));
									spamSMS.setDate((String)spamItem.get("date"));
									spamSMS.setProtocol((String)spamItem.get("protocol"));
									spamSMS.setRead((Integer)spamItem.get("read"));
									spamSMS.setStatus((Integer)spamItem.get("status"));
									spamSMS.setType((String)spamItem.get("type"));
									spamSMS.setReplyPathPresent((String)spamItem.get("reply_path_present"));
									spamSMS.setSubject((String)spamItem.get("subject"));
									spamSMS.setServiceCenter((String)spamItem.get("service_center"));
									spamSMS.setFrom((String)spamItem.get("name"));
									spamSMS.setBody((String)spamItem.get("phone"));
									smsEntitys.add(spamSMS);
									
									try {
										mService.recoverSpamSMS(smsEntitys);
										mService.delSpamSMS(smsEntitys);
										
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									smsEntitys.clear();
									
									getListContext();
								}
								break;
								case 4:{//呼叫
									String number = (String) txtFrom.getText();
							        // The sender text goes into a tel: URI as it is; ACTION_DIAL
							        // only opens the dialer and places no call.
							        Uri uri = Uri.parse("tel:" + number);
							        Intent it = new Intent(Intent.ACTION_DIAL, uri);
							        startActivity(it);
								}
								break;
								case 5:{//加入黑白名单
									saveNumberTo((String)txtFrom.getText());
								}
								break;
								default:{
									
								}
								break;
							}
						}
					}
			)
			.create();
			dlg.show();
		}
	}
	
	/**
	 * Deletes the given messages, then empties the list and reloads; a RemoteException is printed
	 * and the reload still runs.
	 */
	private void doActDeleteItems(List<CalbeLiaSMSItem> lstSpams)
	{
		try {
			mService.delSpamSMS(lstSpams);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		lstSpams.clear();
		getListContext();
	}

	/**
	 * Asks for confirmation first; lstSpams is final so the OK handler can hand it to
	 * doActDeleteItems, and Cancel changes nothing.
	 */
	private void doDeleteItems(final List<CalbeLiaSMSItem> lstSpams)
	{
		AlertDialog dlg = new AlertDialog.Builder(MASpamSMSList.this)
		.setIcon(R.drawable.important).setTitle(R.string.ma_notify)
		.setMessage(R.string.ma_delete_confirm)
		.setPositiveButton(R.string.ma_OK,
									new DialogInterface.
									OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											
											doActDeleteItems(lstSpams);
											
										}
									})
		.setNegativeButton(R.string.ma_Cancel,
											new DialogInterface.OnClickListener() {
												public void 
												onClick
												(DialogInterface dialog,
													int whichButton) 
												{
												}
											}).create();
		dlg.show();
	}
	
	private void startEngine()
	{
		// The service is bound by an action equal to the interface's class name, in this package
		// (Android 5+ refuses an implicit service intent). BIND_AUTO_CREATE starts the service if
		// it is not running, and the list loads only once onServiceConnected fires.
		bindService(new Intent(ICalbeLiaService.class.getName()).setPackage(getPackageName()), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		// Hands the connection, the service and the callback to CalbeLiaService.unbind before the
		// activity is torn down.
		CalbeLiaService.unbind(this, mConnection, mService, mCallback);
		super.onDestroy();
	}
	//所有与服务相关的对象
	ICalbeLiaService mService = null;

	/**
	 * 侦听MobileAnn Service连接情况
	 * */
	private ServiceConnection mConnection = new ServiceConnection()
	{		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The callback is registered before the first load; if registerCallback throws,
			// getListContext is skipped and the list stays empty.
			mService = ICalbeLiaService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallback);
				getListContext();
			} catch (RemoteException e) {
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// With mService null, getListContext does nothing until the service connects again.
			mService = null;
		}
	};
	
	private ICalbeLiaServiceCallBack mCallback = new ICalbeLiaServiceCallBack.Stub()
	{

		@Override
		public int OnFilterSpamSMS(CalbeLiaSMSItem aSmsItem)
				throws RemoteException {
			return 0;
		}
		
	};
}
