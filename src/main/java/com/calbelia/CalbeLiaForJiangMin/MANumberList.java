/*
 * Shows a list of name/phone entries and lets the user add, find, delete, move or import them
 * through the options menu, dialogs and row taps. Rows live in numberList, which overridable hooks
 * fill and change. Two adapters share that list: a plain one for browsing and one with checkboxes
 * for picking rows. bIfDelActivity marks picking mode; it decides both the menu contents and what
 * a row tap does. m_actionAfterSel picks what OK does with the checked rows, and every change ends
 * by rebuilding the list through getListContext.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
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

public class MANumberList extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Map keys for each row; both adapters read the same two keys, so hooks that fill numberList
	 * must use them.
	 */
	public static final String NAME = "name";
    public static final String PHONE_NUMBER = "phone";
	protected ListView lv;
    protected MyAdapter mSimpleAdapter = null;
    protected MyAdapterWithoutChk mSimpleAdapterWithoutChk = null;
    /**
     * True while the checkbox adapter is bound; onPrepareOptionsMenu and onItemClick branch on it,
     * and every getListContext call resets it to false.
     */
    private boolean bIfDelActivity = false;  
    /**
     * Shared row store: both adapters hold this same list object, so clearing either adapter's
     * mList empties it.
     */
    protected ArrayList<Map<String, String>> numberList = new ArrayList<Map<String, String>>();
    /**
     * Action run on the checked rows when OK (menu id 4) is chosen: 0 deletes them, 1 converts
     * them; other values do nothing.
     */
    private int m_actionAfterSel = 0;
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        }
	}
    /**
     * Hook that getListContext calls after emptying the shared list and before rebinding; the base
     * body adds nothing, so the list stays empty unless an override fills numberList.
     */
    protected void getListContextDetails() {
         ;
    }
    /**
     * Filtered counterpart of getListContextDetails, called from the find dialog with its
     * non-empty text; the base body adds nothing.
     */
    protected void getListContextDetailsWithFilter(String strFilter) {
        ;
    }
    /**
     * Rebuilds the list: empties the shared list and checkbox states, lets the hook refill
     * numberList, then points both adapters at it and shows the plain one.
     */
    protected void getListContext() {
    	
    	// Clearing mList here empties numberList itself, and clearing map drops every checkbox
    	// state, so no stale checked position survives a reload.
    	if(mSimpleAdapter != null) {
    		mSimpleAdapter.map.clear();
    		mSimpleAdapter.mList.clear();
    	}
    	if(mSimpleAdapterWithoutChk != null) {
    		mSimpleAdapterWithoutChk.mList.clear();
    	}
    	getListContextDetails();
    	// The adapters are built lazily on the first load; MyAdapter's constructor then seeds a
    	// false state for each row already present.
    	if(mSimpleAdapter == null) {
    		mSimpleAdapter = new MyAdapter(this, numberList, R.layout.numberlistitem, 
         		   new String[] {NAME,PHONE_NUMBER} , new int[] {R.id.NumberItemName ,R.id.NumberItemPhone });
    	}
    	else {
    		// Later loads only re-point mList, so the adapter objects and their listeners persist
    		// across reloads.
    		mSimpleAdapter.mList = numberList;
    	}
    	if(mSimpleAdapterWithoutChk == null) {
    		mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(this, numberList, R.layout.numberlistitemwithoutchk, 
          		   new String[] {NAME , PHONE_NUMBER} , new int[] {R.id.NumberItemNameWithoutChk,R.id.NumberItemPhoneWithoutChk });
    	}
    	else {
    		mSimpleAdapterWithoutChk.mList = numberList;
    	}
    	// Reloading always falls back to browse mode, even when called from picking mode after OK.
    	lv.setAdapter(mSimpleAdapterWithoutChk);
        bIfDelActivity = false;
    
    }
    /**
     * Same steps as getListContext, except the refill goes through the filtered hook with the
     * user's search text.
     */
    protected void getListContextWithFilter(String strFilter) {
    	
    	if(mSimpleAdapter != null) {
    		mSimpleAdapter.map.clear();
    		mSimpleAdapter.mList.clear();
    	}
    	if(mSimpleAdapterWithoutChk != null) {
    		mSimpleAdapterWithoutChk.mList.clear();
    	}
    	getListContextDetailsWithFilter(strFilter);
    	if(mSimpleAdapter == null) {
    		mSimpleAdapter = new MyAdapter(this, numberList, R.layout.numberlistitem, 
         		   new String[] {NAME,PHONE_NUMBER} , new int[] {R.id.NumberItemName ,R.id.NumberItemPhone });
    	}
    	else {
    		mSimpleAdapter.mList = numberList;
    	}
    	if(mSimpleAdapterWithoutChk == null) {
    		mSimpleAdapterWithoutChk = new MyAdapterWithoutChk(this, numberList, R.layout.numberlistitemwithoutchk, 
          		   new String[] {NAME , PHONE_NUMBER} , new int[] {R.id.NumberItemNameWithoutChk,R.id.NumberItemPhoneWithoutChk });
    	}
    	else {
    		mSimpleAdapterWithoutChk.mList = numberList;
    	}
    	lv.setAdapter(mSimpleAdapterWithoutChk);
    	bIfDelActivity = false;
    	
    }
    /**
     * Called by both adapters for every row they draw, with that row's image view; the base body
     * leaves the image unchanged.
     */
    protected void subModifyHeadPicture(ImageView img) {
    	;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.numberlist);
        // lv must be set here before onResume, because getListContext binds adapters to it.
        lv = (ListView)findViewById(R.id.NumberListView);        
        lv.setOnItemClickListener(this);
     
       
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the foreground reloads the rows and leaves picking mode.
        getListContext();
    }
    /**
     * Title for menu item 2, the move action; an override can relabel it without touching
     * onPrepareOptionsMenu.
     */
    protected int SubPrepareOptionsMoveMenuSrcID() {
    	return R.string.ma_numbers_move2white;
    }
    protected int SubImportFromContactsMenuSrcID() {
    	return R.string.ma_numbers_importfromcontacts;
    }
    protected boolean ifImportFromContacts() {
    	return false;
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// Always true, so the menu is shown in both modes.
    	boolean bRet = true;
        if(!bIfDelActivity)
        {
        	// The menu is cleared and rebuilt on each prepare, so it follows mode switches. The
        	// third add argument sets display order: add 0, batch import 1, find 2, delete 3, move
        	// 8, delete all 9, refresh 10.
        	menu.clear();
            menu.add(0, 0, 0, R.string.ma_add).setIcon(R.drawable.journal);
            menu.add(0, 1, 3, R.string.ma_del).setIcon(R.drawable.mail);
            menu.add(0, 2, 8, SubPrepareOptionsMoveMenuSrcID()).setIcon(R.drawable.note);
            menu.add(0, 3, 9, R.string.ma_delall).setIcon(R.drawable.note);
            menu.add(0, 9, 10, R.string.ma_refresh).setIcon(R.drawable.phonelist);
            menu.add(0, 10, 2, R.string.ma_find).setIcon(R.drawable.find);
            menu.add(0, 12, 1, R.string.ma_batch_import).setIcon(R.drawable.incalllist);
        }else{
        	// Picking mode shows only OK (id 4), Cancel (5), select all (6) and unselect (7).
        	menu.clear();
            menu.add(0, 4, 4, R.string.ma_OK).setIcon(R.drawable.mail);
            menu.add(0, 5, 5,R.string.ma_Cancel).setIcon(R.drawable.note);
            menu.add(0, 6, 6,R.string.ma_selectall).setIcon(R.drawable.mail);
            menu.add(0, 7, 7,R.string.ma_unselect).setIcon(R.drawable.note);
        }
        return bRet;
    }
    /**
     * Called once per checked row by DelNumberItems and by the single-row delete confirmation; the
     * base body does nothing.
     */
    protected void DeleteItem(String strName, String strPhone) {
    	;
    }
    /**
     * Called once per checked row by ConvertNumberItems when m_actionAfterSel is 1; the base body
     * does nothing.
     */
    protected void ConvertItem(String strName, String strPhone) {
    	;
    }
    /**
     * Called from the add dialog only when the phone text is non-empty; the name may be empty.
     */
    protected void AddItem(String strName, String strPhone) {
    	;
    }
    /**
     * Called after the delete-all confirmation; getListContext runs right after to redraw.
     */
    protected void DeleteAllItem() {
    	;
    }
    protected void SubImportFromContacts() {
    	;
    }
    /**
     * Import hooks; showImportFromDlg choices 0, 1 and 2 map to call log, contacts and SMS box,
     * and menu id 11 also reaches the call log import.
     */
    protected void doImportFromCallLog() {
    	;
    }
    protected void doImportFromSmsBox() {
    	;
    }
    protected void doImportFromContacts() {
    	;
    }
    /**
     * Runs ConvertItem on each checked row, then reloads the list and leaves picking mode.
     */
    private void ConvertNumberItems() {
    	Boolean boolStt = false;
    	// Walks from the last index down, so if a hook removes entries from the shared list, the
    	// lower positions still to be visited keep their indexes.
    	for (int i = mSimpleAdapter.getCount() -1; i >= 0 ; i --) 
        {
        	// A position with no stored state counts as unchecked, so rows the user never touched
        	// are skipped.
        	boolStt = (mSimpleAdapter.map.get(i) == null ? false: mSimpleAdapter.map.get(i));
        	if(boolStt)
        	{
        		@SuppressWarnings("unchecked")
				Map<String,String> Item = (Map<String,String>)mSimpleAdapter.getItem(i); 
    	  		ConvertItem(Item.get(NAME), Item.get(PHONE_NUMBER));
        	}
        }
    	
    	getListContext();
    }
    /**
     * Same walk as ConvertNumberItems, but calls DeleteItem for each checked row.
     */
    private void DelNumberItems() {
    	Boolean boolStt = false;
    	for (int i = mSimpleAdapter.getCount() -1; i >= 0 ; i --) 
        {
        	boolStt = (mSimpleAdapter.map.get(i) == null ? false: mSimpleAdapter.map.get(i));
        	if(boolStt)
        	{
        		@SuppressWarnings("unchecked")
				Map<String,String> Item = (Map<String,String>)mSimpleAdapter.getItem(i); 
    	  		DeleteItem(Item.get(NAME), Item.get(PHONE_NUMBER));
        	}
        }
    	
    	getListContext();
    }
    /**
     * Called by the add dialog's OK handler when the phone field is empty; it shows a toast, then
     * passes the dialog to ReflectFieldAccess.
     */
    private void numberISNullNotify(Dialog dlg) {
    	MAToastNitify.ToastNotify(MANumberList.this, this.getResources().getString(R.string.alert_dialog_null_numberphone));
        ReflectFieldAccess.setValue(dlg, "mShowing", false);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids with no case here fall through and return false.
        boolean handled = false;
        int i = 0;
        int count = 0;
        switch(item.getItemId())
        {
        // Add: a dialog with name and phone fields; nothing is stored until OK is pressed with a
        // phone value.
        case 0:
        	  	{
        	  		LayoutInflater factory = LayoutInflater.from(this);
        	         final View textEntryView = factory.inflate(R.layout.addnumberitem, null);
        	         final EditText txtName = (EditText) textEntryView.findViewById(R.id.numbername_edit);
        	         final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.numberphone_edit);
        		     Dialog dlg = new AlertDialog.Builder(this)
        		     .setIcon(R.drawable.notes)
        		     .setTitle(R.string.ma_add)
        		     .setView(textEntryView)
        		     .setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
        		   	 public void onClick(DialogInterface dialog, int whichButton) {
        		   		  // Only the phone length is checked; e.g. name "" with phone "123" is
        		   		  // still added.
        		   		  if(txtPhone.getText().length() > 0) {
        		   			  ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
        		   			 
	            		   	  AddItem(txtName.getText().toString(), txtPhone.getText().toString());
	            		   	  // Reload right after the hook so a newly added row shows at once.
	            		   	  getListContext();
        		   		  }
        		   		  else{
        		   			numberISNullNotify((Dialog) dialog);  
        		   		  }
        		   	 	}
        		     })

        		     .setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
        		   	 	public void onClick(DialogInterface dialog, int whichButton) {
        		   		    ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
        		   	 	}
        		     })
        		     .create();
        		     dlg.show();
        		     
        		     handled = true;
        		     break;
        	  	}
        case 12:
                showImportFromDlg();
                handled = true;
                break;
        // Delete enters picking mode with the checkbox adapter and action 0; an empty list leaves
        // the mode unchanged, though the item is still reported handled.
        case 1:
            if(lv.getCount() > 0) {
            	lv.setAdapter(mSimpleAdapter);    
                bIfDelActivity = true; 
                m_actionAfterSel = 0;
            	handled = true;
            }else{
            	handled = true;
            }
            break;
        // Move enters picking mode too, but with action 1, so OK runs ConvertNumberItems.
        case 2:
            if(lv.getCount() > 0) {
            	lv.setAdapter(mSimpleAdapter);    
                bIfDelActivity = true; 
                m_actionAfterSel = 1;
            	handled = true;
            }else{
            	handled = true;
            }
            break;
        // Delete all asks for confirmation first, and only when the list has rows.
        case 3:
            if(lv.getCount() > 0) {
            	doDeleteAllItem();
            	handled = true;
            }else{
            	handled = true;
            }
            break;
    
        case 4:
            // map is cleared on every reload and gains entries only from taps or select
            // all/unselect, so OK after a reload with no taps does nothing and stays in picking
            // mode.
            if(mSimpleAdapter.map.size() > 0) {
            	if(m_actionAfterSel == 0) {
            		DelNumberItems();
            	}
            	else if(m_actionAfterSel == 1) {
            		ConvertNumberItems();
            	}
            	handled = true;
            }else{
            	handled = true;
            }
            break;
     
        // Cancel marks every row unchecked before returning to browse mode, so reopening picking
        // mode starts clean.
        case 5:
            
            for (i = 0 , count = mSimpleAdapter.getCount(); i < count; i ++)
            {
                mSimpleAdapter.map.put(i, false);  
            }
            lv.setAdapter(mSimpleAdapterWithoutChk);
            bIfDelActivity = false;
            m_actionAfterSel = 0;
            handled = true;
           
            break;
        // Select all stores true for every index 0..count-1; rebinding the adapter redraws so the
        // checkboxes show the new states.
        case 6:
           
            for (i = 0 , count = mSimpleAdapter.getCount(); i < count; i ++)
            {
            	mSimpleAdapter.map.put(i, true);  
            }
            lv.setAdapter(mSimpleAdapter);
            bIfDelActivity = true;
            handled = true;
          
            break;
        // Unselect stores false for every row and stays in picking mode.
        case 7:

            for (i = 0 , count = mSimpleAdapter.getCount(); i < count; i ++)
            {
            	mSimpleAdapter.map.put(i, false);  
            }
            lv.setAdapter(mSimpleAdapter);
            bIfDelActivity = true;
            handled = true;
           
            break;
        case 8:
        	SubImportFromContacts();
        	handled = true;
            break;
        case 9: 
            getListContext(); 
            handled = true;
            break;
        // Find: a one-field dialog whose text goes to getListContextWithFilter.
        case 10:
        	{
        		LayoutInflater factory = LayoutInflater.from(this);
       	        final View textEntryView = factory.inflate(R.layout.addipnumberitem, null);
       	        final TextView txtTitle = (TextView) textEntryView.findViewById(R.id.ipnumberphone_view);
       	        final EditText txtPhone = (EditText) textEntryView.findViewById(R.id.ipnumberphone_edit);
       	        // The filter accepts free text rather than digits only.
       	        txtPhone.setInputType(InputType.TYPE_CLASS_TEXT);
       	        txtTitle.setText(this.getResources().getString(R.string.ma_filterfind));
       	        txtPhone.setHint(this.getResources().getString(R.string.ma_filterfindnumber));
       	        // Only the text field is visible; the dialog title already shows the same prompt.
       	        txtTitle.setVisibility(View.INVISIBLE);
       		     Dialog dlg = new AlertDialog.Builder(this)
       		     .setIcon(R.drawable.find)
       		     .setTitle(R.string.ma_filterfind)
       		     .setView(textEntryView)
       		     .setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
       		   	 public void onClick(DialogInterface dialog, int whichButton) {
       		   		  // With empty text OK does nothing and the current list stays as it is.
       		   		  if(txtPhone.getText().length() > 0) {
       		   			  ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
       		   			 
	            		   	  getListContextWithFilter(txtPhone.getText().toString());
       		   		  }
       		   	 	}
       		     })

       		     .setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
       		   	 	public void onClick(DialogInterface dialog, int whichButton) {
       		   		    ReflectFieldAccess.setBoolValue(dialog, "mShowing", true);
       		   	 	}
       		     })
       		     .create();
       		     dlg.show();
       		     handled = true;
       		     break;
        	}
        case 11:
            doImportFromCallLog();
            handled = true;
            break;
        }
        return handled;
    }
    /**
     * Asks for confirmation before deleting one row; only OK calls DeleteItem and reloads, and
     * Cancel just closes the dialog.
     */
    private void doDeleteItem(final String strName, final String strPhone)
    {
    	 AlertDialog dlg = new AlertDialog.Builder(MANumberList.this)
            .setIcon(R.drawable.important)
            .setTitle(R.string.ma_notify)
            .setMessage(R.string.ma_delete_confirm)
            .setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	DeleteItem(strName, strPhone);
                	getListContext();
                }
            })

            .setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })

            .create();  
    	 
    	 dlg.show();
    }
    /**
     * Same confirmation flow as doDeleteItem, but OK removes every row through DeleteAllItem.
     */
    private void doDeleteAllItem()
    {
    	 AlertDialog dlg = new AlertDialog.Builder(MANumberList.this)
            .setIcon(R.drawable.important)
            .setTitle(R.string.ma_notify)
            .setMessage(R.string.ma_delete_confirm)
            .setPositiveButton(R.string.ma_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	DeleteAllItem();
                	getListContext();
                }
            })

            .setNegativeButton(R.string.ma_Cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            })

            .create();  
    	 
    	 dlg.show();
    }
    /**
     * Shows the batch import choices from a string array; its item order must match the cases
     * below.
     */
    public void showImportFromDlg() {
        Dialog dlg = new AlertDialog.Builder(this)
 	   .setTitle(R.string.ma_batch_import)
 	   .setItems(R.array.import_from_roles_items, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 switch(which) {
                 case 0: //from call log
                	 doImportFromCallLog();
                     break;
                 case 1: //from contacts
                	 doImportFromContacts();
                     break;
                 case 2: //from sms box
                	 doImportFromSmsBox();
                	 break;
                 default: break;
                 }
             }
         }).create();
        
         dlg.show();
    }
    
    /**
     * In picking mode a tap toggles the row's checkbox; in browse mode it opens a dialog for that
     * row.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       if(bIfDelActivity)
       {
    	   // The view's state is flipped first and then stored by position, so getView redraws the
    	   // same state when the row is recycled.
    	   CheckBox checkBox = (CheckBox)view.findViewById(R.id.multiple_checkbox);
           checkBox.toggle();
           mSimpleAdapter.map.put(position, checkBox.isChecked());  
       }
       else
       {       
    	   
    	   // Phone and name are read from the tapped row's text views rather than from numberList.
    	   final TextView txtFrom = (TextView) view.findViewById(R.id.NumberItemPhoneWithoutChk);
    	   final TextView txtName = (TextView) view.findViewById(R.id.NumberItemNameWithoutChk);
    	   Dialog dlg = new AlertDialog.Builder(this)
           .setTitle(txtFrom.getText())
           .setItems(R.array.numberitem_click_items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                               switch(which) {
                               case 0: //sendsmsmessage
                            	   // Opens the messaging app with the number prefilled via the
                            	   // address extra.
                            	   Intent smsIntent = new Intent(Intent.ACTION_VIEW,null);
                            	   String phone = (String)txtFrom.getText();
                            	   smsIntent.putExtra("address", phone);
                            	   smsIntent.setType("vnd.android-dir/mms-sms"); 
          		                   startActivity(smsIntent);
                                   break;
                               case 1: //sendcallrequest
                            	   phone = (String)txtFrom.getText();
                                   // ACTION_DIAL with a tel: URI opens the dialer with the number
                                   // filled in; the user still has to start the call.
                                   Uri uri =  Uri.parse("tel:"+phone);
                                   Intent dialIntent = new Intent(Intent.ACTION_DIAL,uri);
           		                   startActivity(dialIntent);
                                   break;
                               case 2: //delete item
                            	   // Goes through the confirmation dialog rather than deleting at
                            	   // once.
                            	   doDeleteItem((String)txtName.getText(),(String)txtFrom.getText());  
                                   break;
                               default: break;
                               }
                           	}
                        }).create();
          dlg.show();
       }   
    }
	
	  /**
	   * Checkbox adapter used in picking mode. map holds each position's checked state and is read
	   * back in getView, because row views are recycled and cannot keep their own state.
	   */
	  public class MyAdapter extends SimpleAdapter{ 
		    
	         /**
	          * Rows are read from this list, not from SimpleAdapter's copy, so re-pointing it in
	          * getListContext changes what the adapter shows.
	          */
	         private List<? extends Map<String, ?>> mList; 
	      
	         LayoutInflater mInflater;  
	         /**
	          * Keyed by row position; a missing key means unchecked. After an item is removed, the
	          * stored positions are not shifted.
	          */
	         Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
		  
	         @SuppressWarnings("unchecked")  
	     
	         public MyAdapter(Context context, List<Map<String, String>> data,       
	                    int resource, String[] from, int[] to) {
	        	 	super(context, data, resource, from, to);
	                 mInflater = LayoutInflater.from(context);
	                 this.mList = data;  
	                 // Starts every row as unchecked, e.g. 3 rows give {0=false, 1=false,
	                 // 2=false}.
	                 for(int i = 0; i < data.size(); i ++)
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
	        	 // The id is just the position, so ids are not stable across reloads.
	        	 return position;
	         }
	      
	         @SuppressWarnings("unchecked") 
	         @Override
	         public View getView(int position, View convertView, ViewGroup parent)
	         {   
	        	 // Reuses a recycled row view when one is given; each field below is reset, so no
	        	 // old content remains.
	        	 if(convertView == null)
	        	 {
	        	 	convertView = mInflater.inflate(R.layout.numberlistitem, null);    
	        	 } 
 		 
		         ImageView img  = (ImageView)convertView.findViewById(R.id.NumberItemImage); 	        	
		         subModifyHeadPicture(img);
	                 
		         TextView tN = (TextView)convertView.findViewById(R.id.NumberItemName);
		         tN.setText((String) mList.get(position).get(NAME));      
		         TextView tP = (TextView)convertView.findViewById(R.id.NumberItemPhone);
		         tP.setText((String) mList.get(position).get(PHONE_NUMBER));
		         CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.multiple_checkbox);
		         // A null state, e.g. for a position never touched since the last reload, shows as
		         // unchecked.
		         Boolean bChk = map.get(position);
		         checkBox.setChecked(bChk == null ? false: bChk);
		         return convertView;  
	         }
		            
	  }  

	  
	  /**
	   * Browse-mode adapter: same row binding as MyAdapter, but with no checkbox and no state map.
	   */
	  public class MyAdapterWithoutChk extends SimpleAdapter{ 
		    
	         private List<? extends Map<String, ?>> mList; 
	      
	         LayoutInflater mInflater;  
	      
	         @SuppressWarnings("unchecked")  
	     
	         public MyAdapterWithoutChk(Context context, List<Map<String, String>> data,       
	                    int resource, String[] from, int[] to) {
	        	 	super(context, data, resource, from, to);
	                 mInflater = LayoutInflater.from(context);
	                 this.mList = data;  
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
	      
	         @SuppressWarnings("unchecked") 
	         @Override
	         public View getView(int position, View convertView, ViewGroup parent)
	         {   
	        	 if(convertView == null)
	        	 {
	        	 	convertView = mInflater.inflate(R.layout.numberlistitemwithoutchk, null);    
	        	 } 
 		 
		         // Uses the WithoutChk view ids, which match the layout inflated above and the ids
		         // onItemClick reads.
		         ImageView img  = (ImageView)convertView.findViewById(R.id.NumberItemImageWithoutChk); 	        	
		         subModifyHeadPicture(img);
	                 
		         TextView tN = (TextView)convertView.findViewById(R.id.NumberItemNameWithoutChk);
		         tN.setText((String) mList.get(position).get(NAME));      
		         TextView tP = (TextView)convertView.findViewById(R.id.NumberItemPhoneWithoutChk);
		         tP.setText((String) mList.get(position).get(PHONE_NUMBER));
		       
		         return convertView;  
	         }
		            
	  }  
}
