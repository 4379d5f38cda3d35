/*
 * Main screen. It shows a grid of twelve feature tiles, starts and binds the background service,
 * and on first run offers to copy the phone's contacts into the white number list. The grid is
 * built only once the service is bound. onServiceConnected fills it first, and onResume and the
 * two filter toggles rebuild it later. Each tile's list position decides which screen onItemClick
 * opens. The contact import runs on the UI thread as a Handler loop that imports one contact per
 * message, sharing contactList, iCntContacts and mProgress with getContacts. onDestroy stops that
 * loop by removing pending messages before it unbinds.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalbeLia extends MAActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Rows for the grid, each map holding an Integer drawable id under ItemImage and a String
	 * under ItemText. The list is created once, then cleared and refilled on each rebuild, so the
	 * adapter keeps pointing at the same list object.
	 */
	ArrayList <Map<String, Object>> menuList = null;
	/**
	 * Created on the first rebuild and reused afterwards, so later rebuilds only refill the data
	 * and set the adapter again.
	 */
	MyAdapterCalbeLiaOptions saMenuItem = null;

     /**
      * This is null until the service binds and again after it disconnects. While it is null,
      * getOptionsOfCalbeLia does nothing and the grid stays empty.
      */
     ICalbeLiaService mService = null;
     private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ICalbeLiaService.Stub.asInterface(service);
            // A RemoteException from registerCallback skips both the grid fill and the import
            // prompt for this connection, and the exception is dropped.
            try {
                mService.registerCallback(mCallback);
                getOptionsOfCalbeLia();
                // Reached on every connection, but doImportContacts shows its prompt only while
                // the database says contacts have not been imported yet.
                doImportContacts();
            } catch (RemoteException e) {

            }

        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Callback handed to the service in onServiceConnected; it answers 0 for every SMS item it is
     * given, whatever the item holds.
     */
    private  ICalbeLiaServiceCallBack mCallback = new ICalbeLiaServiceCallBack.Stub() {
         public int OnFilterSpamSMS(CalbeLiaSMSItem aSmsItem) {
             return 0;
        }
    };


	//////////////ToolBox///////////
    private  static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";//创建快捷方式
    /**
     * Extra sent with the install-shortcut broadcast; the value false asks the launcher not to add
     * a second copy of the shortcut.
     */
    private  static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate"; //是否能重复创建快捷方式
	  /**
	   * This points to the current instance. It is set in onCreate and onResume and cleared in
	   * onDestroy, so getCalbeLia returns null when no screen is alive.
	   */
	  private static CalbeLia me = null;
	  /**
	   * Sends the launcher's install-shortcut broadcast at most once per stored flag: the database
	   * flag is checked first and set to true right after sending. sendBroadcast returns no
	   * result, so the flag is set whether or not any launcher acted on it.
	   */
	  private void createShutCut()
	  {
                boolean bIsCreate =  MASMSDbHelper.getDBHelper(this).isShortCutExists();

                if ( !bIsCreate  )
                {
                    //创建快捷方式动作
                    Intent shortcutintent = new Intent( ACTION_INSTALL_SHORTCUT);

                    //不允许重复创建
                    shortcutintent.putExtra(  EXTRA_SHORTCUT_DUPLICATE, false);

                    //需要现实的名称
                    shortcutintent.putExtra( Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));

                    //快捷方式的动作
                    Intent actionIntent = new Intent("android.intent.action.MAIN");   //点击快捷方式后启动的activity
                    // MAIN plus LAUNCHER with NEW_TASK and RESET_TASK_IF_NEEDED makes a tap on the
                    // shortcut start the app the way a launcher icon does.
                    actionIntent.addCategory("android.intent.category.LAUNCHER");
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    actionIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    actionIntent.setComponent(new ComponentName( getPackageName(),  ".CalbeLia"));
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
                    //快捷方式的图标
                    shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                                                 Intent.ShortcutIconResource.fromContext(this, R.drawable.calbelia));
                    sendBroadcast(shortcutintent);
                    //更新数据库表，说明快捷方式已经创建
                    MASMSDbHelper.getDBHelper(this).updateShortCutExistsStatus(true);
                }
	  }

     @Override
     protected void SubSetContentView() {
        setContentView(R.layout.main);
     }

    public static CalbeLia getCalbeLia()
    {
    	return me;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
      //////////////ToolBox///////////
     Log.i("Acme Safeguard Client curent thread: ", String.valueOf(Thread.currentThread().getId()));
         me = this;

         ///////////////////////////////////////
         // 分析屏幕的高度
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Screens 480 pixels tall or less get the slash image, and taller ones get slash2. For
        // example, a portrait 480x800 display reports height 800 and gets slash2, while a 320x480
        // one gets slash.
        if (display.getHeight() <= 480) {
        	MADlgManager.getMADlgManager(this).ShowSlashDialog(this, 3500, R.layout.maslashdialog, R.drawable.slash);
        } else {
        	MADlgManager.getMADlgManager(this).ShowSlashDialog(this, 3500, R.layout.maslashdialog, R.drawable.slash2);
        }

        // The shortcut check runs before the service starts. startEngine then begins the bind
        // whose connection fills the grid, so the grid stays empty until that bind connects.
        createShutCut();

        startEngine();
    }


	 @Override
	    public void onResume() {
	        super.onResume();
	        ///////////////////////////////
	        me = this;
	   		
	   		// Rebuilds the grid on every return to this screen so the two filter tiles show their
	   		// current on/off icons. Before the service is bound, this call does nothing.
	   		getOptionsOfCalbeLia();

	    }

	    @Override
	    public void onDestroy() {
	        me = null;
	        // A running contact import stops with the screen.
	        if ( mProgressHandler != null )
	            mProgressHandler.removeMessages(0);
	        // CalbeLiaService.unbind receives the connection, the service proxy and the callback
	        // together; mService may still be null here if the bind never connected.
	        CalbeLiaService.unbind(this, mConnection, mService, mCallback);
	        super.onDestroy();
	    }

    /**
     * Rebuilds all twelve tiles in a fixed order that onItemClick depends on, and chooses the
     * icons of the two filter tiles from MASMSFilter's current running state. While mService is
     * null it returns without touching the grid. Adding or reordering a tile here also requires
     * updating the position checks in onItemClick.
     */
    private void getOptionsOfCalbeLia() {
         if ( mService != null ) {
           GridView gvCalbeLiaOptions = (GridView)findViewById(R.id.GridView);
		
            if ( menuList  == null )
               menuList = new ArrayList <Map<String, Object>>();

            // Clearing first keeps the count at exactly twelve per rebuild instead of appending a
            // second set of tiles.
            menuList.clear();

             //Package scan

             HashMap<String, Object> item16 = new HashMap<String, Object>();
             item16.put("ItemImage",R.drawable.scanpkgs);
             item16.put("ItemText", getResources().getString(R.string.ma_pkg_anti));
             menuList.add(item16);
	         //////////Short Message Filter Option
	         HashMap<String, Object> item1 = new HashMap<String, Object>();
	         // Only the icon changes: egnon when the SMS filter engine reports running, egnoff
	         // otherwise. Tapping position 1 flips that state through onChangeFilterClick.
	         if ( MASMSFilter.getMASmsFilter(this).isEngRunning())
	            item1.put("ItemImage",R.drawable.egnon);
	        else
	        	 item1.put("ItemImage",R.drawable.egnoff);

	         item1.put("ItemText", getResources().getString(R.string.egnstatus));
	         menuList.add(item1);

	         //////////INCALL Filter
		     HashMap<String, Object> item2 = new HashMap<String, Object>();
		     // Same pattern for the incoming-call filter: selected1 when running, unselected1
		     // otherwise, and position 2 flips it.
		     if ( MASMSFilter.getMASmsFilter(this).isInCallRunning())
		        item2.put("ItemImage",R.drawable.selected1);
		     else
		         item2.put("ItemImage",R.drawable.unselected1);
	         item2.put("ItemText", getResources().getString(R.string.incallstatus));
	         menuList.add(item2);

	       //IP Dial
                HashMap<String, Object> item6 = new HashMap<String, Object>();
	         item6.put("ItemImage",R.drawable.ipdial);
	         item6.put("ItemText", getResources().getString(R.string.ipdial));
	         menuList.add(item6);

         //Task Manager
           HashMap<String, Object> item7 = new HashMap<String, Object>();
         item7.put("ItemImage",R.drawable.taskmgr);
         item7.put("ItemText", getResources().getString(R.string.taskmanager));
         menuList.add(item7);

         //Setting
            HashMap<String, Object> item8 = new HashMap<String, Object>();
         item8.put("ItemImage",R.drawable.setting);
         item8.put("ItemText", getResources().getString(R.string.setting));
         menuList.add(item8);

         //Package scan result
       HashMap<String, Object> item3 = new HashMap<String, Object>();
        item3.put("ItemImage",R.drawable.scanresult);
        item3.put("ItemText", getResources().getString(R.string.ma_pkg_scan_result));
        menuList.add(item3);

		       //view spam message option
		       HashMap<String, Object> item4 = new HashMap<String, Object>();
	     	   item4.put("ItemImage",R.drawable.spambox);
	           item4.put("ItemText", getResources().getString(R.string.viewspam));
	           menuList.add(item4);

	          //view spam incall option
                     HashMap<String, Object> item40 = new HashMap<String, Object>();
                    item40.put("ItemImage",R.drawable.example);
                    item40.put("ItemText", getResources().getString(R.string.viewincallspam));
                    menuList.add(item40);

		       //black/white numbers
		       HashMap<String, Object> item5 = new HashMap<String, Object>();
	     	   item5.put("ItemImage",R.drawable.phonelist);
	     	   item5.put("ItemText", getResources().getString(R.string.blackwhitenumber));
	           menuList.add(item5);

              //Tool Box 工具箱
       HashMap<String, Object> item11 = new HashMap<String, Object>();
      item11.put("ItemImage",R.drawable.tools);
      item11.put("ItemText", getResources().getString(R.string.matoolsbox));
      menuList.add(item11);

       //Recommond Resources
       HashMap<String, Object> item9 = new HashMap<String, Object>();
          item9.put("ItemImage",R.drawable.services);
          item9.put("ItemText", getResources().getString(R.string.recommendresource));
          menuList.add(item9);

	        if ( saMenuItem == null ) {
	            // 生成适配器的Item和动态数组对应的元素
	        	saMenuItem = new MyAdapterCalbeLiaOptions(this,
	        	                menuList,// 数据来源
	                            R.layout.menuitem,//menuitem的XML实现

	        	                // 动态数组与ImageItem对应的子项
	        	                new String[] { "ItemImage","ItemText"},

	        	                // ImageItem的XML文件里面的一个ImageView,一个TextView ID
	        	                new int[] { R.id.ItemImage,R.id.ItemText});
	        } else {
	        	// menuList is the same object the adapter was built with, so this assignment keeps
	        	// that link rather than bringing in new data.
	        	saMenuItem.mList = menuList;
	        }

	        // Setting the adapter again is what makes the GridView redraw after the list was
	        // refilled in place. The click listener is re-set each time too, pointing at this
	        // screen.
	        gvCalbeLiaOptions.setAdapter(saMenuItem);
        gvCalbeLiaOptions.setOnItemClickListener(this);
         }
    }

    /**
     * Starts CalbeLiaService and then binds to it. The connection callback, not this method, later
     * fills the grid and may offer the contact import.
     */
    private void startEngine() {


        Intent it=new Intent(this, CalbeLiaService.class);
        // A new Intent starts with no flags, so this test always passes and NEW_TASK is always
        // added.
        if ((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
        	   it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A started service keeps running after the activity unbinds. The bind intent's action is
        // the AIDL interface name, so the service must declare that action; it names this package,
        // as Android 5+ refuses an implicit service intent.
        startService(it);
        bindService(new Intent(ICalbeLiaService.class.getName()).setPackage(getPackageName()),
                mConnection, Context.BIND_AUTO_CREATE);
    }

    ////////////////////Grid View Listener///////////////////////
	  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
             // These positions must match the add order in getOptionsOfCalbeLia. Position 6, the
             // scan result tile, opens onAntiGeliClick. Positions above 11 are ignored.
             if ( position == 0)
                 onAntiVirusClick();
               else
	    	if ( position == 1)
	            onChangeFilterClick();
	         else if ( position == 2)
	             onChangeIncallFilterClick();
			else if ( position == 4)
			     onTaskMgrClick();
			else if ( position == 6)
			     onAntiGeliClick();
           else if ( position == 7)
                onViewSpamSMSClick();
           else if ( position == 8)
                onViewSpamINCALLClick();
           else if ( position == 9)
                onBlackWhiteMenuClick();
                         else if ( position == 3)
                                 onIPCallClick();
			else if ( position == 5)
	             onEngineSettingMenuClick();
        else if ( position == 10)
                              onMAToolsClick();
              else if ( position == 11)
                              onResourceRecommondClick();
	    }

	  ///////////////// Function of items ///////////////////////
	 public void onToLoadWebPage(String fmTitle, String urlPage)
	    {
	    	// Opens MAHelpView with a title and a URL carried as extras. onMAHelpClick passes a
	    	// page from the app's assets, and onResourceRecommondClick passes a web address.
	    	Intent intent = new Intent();
	        // 将源Activity与目标Activity耦合在Intent中
	        intent.setClass(this, MAHelpView.class);
                intent.putExtra("xz_url_form_title", fmTitle);
                intent.putExtra("xz_url_toload", urlPage);

	        startActivity(intent); // 开始新Activity
	    }

	      /**
	       * Flips the SMS filter by writing status 1 when the engine is not running and 0 when it
	       * is, with the other fixed arguments passed as they stand. It then rebuilds the grid so
	       * tile 1 picks its icon again from isEngRunning.
	       */
	      public void onChangeFilterClick()
          {

                      int iStatus = 0;
                      if ( !MASMSFilter.getMASmsFilter(this).isEngRunning())
                              iStatus = 1;

                     MASMSDbHelper.getDBHelper(this).updateFilterStatusTable(2, iStatus, 0, 0, 23, 59);
                     getOptionsOfCalbeLia();
          }

               /**
                * Same toggle as onChangeFilterClick, but for the incoming-call filter: it uses
                * updateIncallFilterStatusTable and isInCallRunning, then rebuilds the grid for
                * tile 2.
                */
               public void onChangeIncallFilterClick()
               {
                                        int iStatus = 0;
                                        if ( !MASMSFilter.getMASmsFilter(this).isInCallRunning())
                                                      iStatus = 1;

                                        MASMSDbHelper.getDBHelper(this).updateIncallFilterStatusTable(2, iStatus, 0, 0, 23 , 59);
                                        getOptionsOfCalbeLia();
               }


	    public void onViewSpamSMSClick()
	    {
	    	Intent intent = new Intent();

	        intent.setClass(this, MASpamSMSList.class);

	        startActivity(intent); // 开始新Activity
	    }

           public void onViewSpamINCALLClick()
           {
                   Intent intent = new Intent();

               intent.setClass(this, MASpamINCALLList.class);

               startActivity(intent); // 开始新Activity
           }

          public void onBlackWhiteMenuClick() {
             Intent intent = new Intent();

             intent.setClass(this, NumberListScreen.class);
             startActivity(intent); // 开始新Activity
          }

         public void onIPCallClick()
         {
                Intent intent = new Intent();
                intent.setClass(this, IPSettingScreen.class);
                startActivity(intent); // 开始新Activity
         }

	    public void onEngineSettingMenuClick()
	    {
	         Intent intent = new Intent();

	        intent.setClass(this, SettingScreen.class);
	        startActivity(intent); // 开始新Activity
	    }

	    public void onMAWorldClick()
                {
                        Intent intent = new Intent();

                    intent.setClass(this, MATools.class);
                    startActivity(intent); // 开始新Activity
                }

	     public void onMAAboutClick()
	    {
	        Intent intent = new Intent();
	        intent.setClass(this, MAAboutInfo.class); // MAAboutInfo
	        startActivity(intent); // Start New Activity
	    }

	    public void onMAHelpClick()
	    {
	        onToLoadWebPage(getResources().getString(R.string.help_calbelia),
	                "file:///android_asset/help.htm");
	    }

	    /**
	     * Sends ACTION_VIEW with the mms-sms type so a messaging app opens, with the text from
	     * ma_recommond_desc prefilled under the sms_body extra.
	     */
	    public void onRecommondClick()
	    {
	        String recommendText;
	        Intent msgIntent = new Intent(Intent.ACTION_VIEW, null);
	        recommendText = getResources().getString(R.string.ma_recommond_desc);
	        
	        msgIntent.putExtra("sms_body", recommendText);
	        msgIntent.setType("vnd.android-dir/mms-sms");
	        startActivity(msgIntent);
	    }

	   public void onResourceRecommondClick()
       {
           onToLoadWebPage(getResources().getString(R.string.recommendresource),
                           "http://www.app-vendor.example/androidre/index3.htm");
       }

         public void onMAToolsClick()
         {
            Intent intent = new Intent();

            intent.setClass(this, MATools.class);
            startActivity(intent); // 开始新Activity
         }

	   public void onTaskMgrClick()
    {
    	    Intent intent = new Intent();

    	    /////////////////////////////////////////////////
            intent.setClass(this, TaskMgrScreen.class);
            startActivity(intent); // 开始新Activity

    }

	  //Package health check
       public void onAntiVirusClick()
       {
               Intent intent = new Intent();

           /////////////////////////////////////////////////
           intent.setClass(this, MAPkgsHelthCheck.class);
               startActivity(intent); // 开始新Activity
       }

       //Anti Gali
       public void onAntiGeliClick()
       {
           Intent intent = new Intent();

           /////////////////////////////////////////////////
           intent.setClass(this, MAAntiVirusScreen.class);
            intent.putExtra("tabIdx", 0);
           startActivity(intent); // 开始新Activity
       }

	        /////////////////////////////////////////////
	    public class MyAdapterCalbeLiaOptions extends SimpleAdapter {
	    	/**
	    	 * Inflater used by getView only when the GridView offers no recycled row.
	    	 */
	    	LayoutInflater mInflater;
	    	/**
	    	 * The row list read by getCount, getItem and getView. Rows are therefore bound in
	    	 * getView below rather than through the from and to arrays given to super. CalbeLia
	    	 * sets this private field directly, which Java allows because the adapter is an inner
	    	 * class.
	    	 */
	    	private List<? extends Map<String, ?>> mList;

	    	public MyAdapterCalbeLiaOptions(Context context, List<Map<String, Object>> data,
	    			int resource,  String[] from, int[] to) {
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
	    		// Positions double as ids, so the id in onItemClick equals the position.
	    		return position;
	    	}

	    	@Override
	    	public View getView(int position, View convertView, ViewGroup parent) {
	    		View v = convertView;
	    		// Reuses the recycled row when there is one and inflates menuitem otherwise. Both
	    		// paths then set the image and the text again, so a recycled row never keeps
	    		// another tile's content.
	    		if (convertView == null) {
	    			v = mInflater.inflate(R.layout.menuitem, null);
	    		}

	    		// The cast expects an Integer drawable id under ItemImage, which
	    		// getOptionsOfCalbeLia stores for every tile as an autoboxed int.
	    		Integer lResId = (Integer) mList.get(position).get("ItemImage");
	    		ImageView iP = (ImageView) v.findViewById(R.id.ItemImage);
	    		iP.setImageResource(
	    				lResId
	    				);
	    		TextView tP = (TextView) v.findViewById(R.id.ItemText);
	    		tP.setText((String) mList.get(position).get("ItemText"));
	    		return v;
	    	}

	    }

	    /////////////////////////////////////////
          // 首次启动时导入数据
        private int mProgress;
        /**
         * The dialog and handler are created again on each doImportContacts call, so each service
         * connection replaces them, and importContactsToWn uses whichever pair was made last.
         */
        private ProgressDialog mProgressDialog;
        private Handler mProgressHandler;

        ////////////////////////////////////////
        private void ImportEndNotify() {

           // Shown once the handler loop has stepped past the last contact.
           String strTxt = getResources().getString(R.string.ma_numbers_importfromcontacts_end);
           MAToastNitify.ToastNotify(this, strTxt);

        }

        /**
         * Prepares the progress dialog and the step handler every time, then asks the user about
         * importing only if the database says contacts have not been imported. OK starts
         * importContactsToWn. Cancel only marks the import as done, so neither choice brings the
         * prompt back on later connections.
         */
        public void doImportContacts() {

                      mProgressDialog = new ProgressDialog(this);
                      mProgressDialog.setIcon(R.drawable.journal);
                      mProgressDialog.setTitle(R.string.ma_wn_importing);
                      mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

                      // Each message imports the contact at mProgress, advances the bar by one and
                      // posts the next message after 25 ms. When mProgress reaches iCntContacts,
                      // the dialog closes and a toast reports the end. With 3 contacts, the
                      // messages import indexes 0, 1 and 2 and the fourth one finishes, about 75
                      // ms of delay in all. With 0 contacts the first message finishes at once.
                      mProgressHandler = new Handler() {
                              @Override
                              public void handleMessage(Message msg) {
                                       super.handleMessage(msg);
                                       if (mProgress >= iCntContacts) {
                                                   mProgressDialog.dismiss();
                                                  ImportEndNotify();
                                       } else {
                                                // The post-increment passes the current index to the
                                                // import, then moves mProgress on for the next
                                                // message.
                                                doContactItemImport(mProgress++);
                                                   mProgressDialog.incrementProgressBy(1);
                                                // Message what 0 is the value onDestroy removes,
                                                // which is how closing the screen ends the loop.
                                                mProgressHandler.sendEmptyMessageDelayed(0, 25);
                                       }
                              }
                      };


                      if (!MASMSDbHelper.getDBHelper(this).hasImportedContacts())
                      {


                              AlertDialog dlg = new AlertDialog.Builder(this)
                                                          .setIcon(R.drawable.important)
                                                          .setTitle(R.string.whitenumber_name)
                                                          .setMessage(R.string.ma_wn_importnotify)
                                                          .setPositiveButton(R.string.ma_OK,
                                                                      new DialogInterface.OnClickListener() {
                                                                              public void onClick(
                                                                                              DialogInterface dialog,
                                                                                              int whichButton) {
                                                                                      importContactsToWn();
                                                                              }
                                                                      })
                                                          .setNegativeButton(R.string.ma_Cancel,
                                                                      new DialogInterface.OnClickListener() {
                                                                              public void onClick(
                                                                                              DialogInterface dialog,
                                                                                              int whichButton) {

                                                                                     // Cancel records the import as done without
                                                                                     // importing anything, so the prompt is not shown
                                                                                     // again.
                                                                                     MASMSDbHelper.getDBHelper(me).updateImportedContactsStatus(true);
                                                                              }
                                                                      }).create();

                              dlg.show();
                      }
          }
        /**
         * Filled by getContacts and read by index in doContactItemImport; each map holds c-name
         * and c-number.
         */
        private ArrayList<Map<String, String>> contactList = new ArrayList<Map<String, String>>();
        /**
         * Number of rows loaded by the last getContacts call, and the point at which the handler
         * loop stops.
         */
        private int iCntContacts = 0;
        /**
         * Reloads contactList from the contacts provider and keeps only rows whose number is not
         * null, sorted by name. It stores the row count in iCntContacts and returns it. SDK_INT
         * greater than 4 means API level 5 or later, where ContactsContract is used; older devices
         * read the legacy Contacts.Phones table.
         */
        public int getContacts() {
            Map<String, String> map;
            String name="";
            String phone="";

            if (Build.VERSION.SDK_INT>4) {
                  String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                                  ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                  ContactsContract.CommonDataKinds.Phone.DATA1};
                  Uri uri = Uri.parse("content://com.android.contacts/data/phones");
                  Cursor cursor = getContentResolver()
                                  .query(uri, projection,
                                                  ContactsContract.CommonDataKinds.Phone.DATA1 + " is not null",
                                                  null,
                                                  ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED asc");
                  // Clearing first means a repeat import starts from a fresh list instead of
                  // doubling the rows.
                  contactList.clear();
                  while(cursor.moveToNext()){
                          map = new HashMap<String, String>();
                          // Column indexes follow the projection order: here index 1 is the
                          // display name and index 2 is the number.
                          name  = cursor.getString(1);
                          phone = cursor.getString(2);
                          map.put("c-name", name);
                          map.put("c-number", phone);
                          contactList.add(map);
                  }
                  cursor.close();
            }else
            {
                  String[] projection = {Contacts.Phones._ID, Contacts.Phones.NUMBER, Contacts.Phones.NAME};

                  Cursor cursor = getContentResolver()
                              .query(Contacts.Phones.CONTENT_URI,
                                     projection,
                                     Contacts.Phones.NUMBER + " is not null",
                                     null,
                                     Contacts.Phones.NAME + " ASC");

                  contactList.clear();
                  while(cursor.moveToNext())
                  {

                          map = new HashMap<String, String>();
                          // The legacy projection lists its columns in the reverse order, so here
                          // index 2 is the name and index 1 is the number.
                          name = cursor.getString(2);
                          phone = cursor.getString(1);
                          map.put("c-name", name);
                          map.put("c-number", phone);
                          contactList.add(map);
                  }
                  cursor.close();
            }

          iCntContacts = contactList.size();
            return iCntContacts;
        }

        /**
         * Loads the contacts and calls msfeRemoveWhiteNumbersFromContacts before anything is
         * added. It then marks the import as done, shows the dialog sized to the contact count,
         * and sends the first message that drives the handler loop.
         */
        public void importContactsToWn()
        {
                  getContacts();
                  MASMSFilter.getMASmsFilter(this).msfeRemoveWhiteNumbersFromContacts();

                  MASMSDbHelper.getDBHelper(this).updateImportedContactsStatus(true);
                  // setMax must come after getContacts so the bar's range matches iCntContacts.
                  // With 0 contacts the bar is empty, and the first message closes it at once.
                  mProgressDialog.setMax(iCntContacts);
                  mProgressDialog.show();

                  mProgress = 0;
                  mProgressDialog.setProgress(mProgress);
                  mProgressHandler.sendEmptyMessage(0);
        }

        /**
         * Wraps one contact as a single row of name and number, the two-dimensional shape that
         * msfeAddWhiteNumbersFromContacts takes.
         */
        private void doContactItemImport(int index) {

            Map<String, String> item = contactList.get(index);

            String slist[][] = new String[1][2];


            slist[0][0] = item.get("c-name");
            slist[0][1] = item.get("c-number");
            MASMSFilter.getMASmsFilter(this).msfeAddWhiteNumbersFromContacts(slist);
        }

        ///////////////////////////////////////////
       public boolean onPrepareOptionsMenu(Menu menu)
        {
            boolean bRet = true;
            // Clearing first makes this rebuild the same three items each time the menu is shown
            // instead of adding duplicates. Item ids 0, 1 and 2 are the values
            // onOptionsItemSelected switches on.
            menu.clear();

            menu.add(0, 0, 0, R.string.recommend).setIcon(R.drawable.applytofriend);
            menu.add(0, 1, 1, R.string.about_calbelia).setIcon(R.drawable.aboutma);

            menu.add(0, 2, 2, R.string.help_calbelia).setIcon(R.drawable.help);

            return bRet;
        }

        public boolean onOptionsItemSelected(MenuItem item)
        {
            boolean result = true;
            switch (item.getItemId())
            {

                case 0:
                    onRecommondClick();
                    break;
                case 1:
                    onMAAboutClick();
                    break;

                case 2:

                    onMAHelpClick();
                    break;

                // Returning false for any other id leaves it to the framework's default handling.
                default:
                    result = false;
            }

            return result;
        }
}
