/*
 * Lists records from the source named by the "from" intent extra (call log, contacts or SMS
 * inbox), each with a checkbox, and imports either the checked rows or all rows into the black or
 * white list named by the "to" extra. getListContext rebuilds recordRows from the source and binds
 * MyAdapter, whose map keeps each row's checkbox state by position; onCheckedChanged writes to
 * that map. doExportWork copies the chosen items into lsToImports and starts a Handler loop that
 * imports one item per message while advancing a progress dialog, then shows a toast and reloads
 * the list. Both extras must be present, because strFrom is dereferenced in onCreate and strTo in
 * doExportWork.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class MACallLogBatchImport extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	MACallLogBatchImport me;

	protected ListView lv;
	Button             btnRefresh;
	Button             btnImportSelected;
	Button             btnImportAll;
	TextView           tvLabel;
	String strFrom;
	String strTo;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			;
		}
	}

	/**
	 * Rows are drawn entirely by getView, which inflates its own row layout and fills it, so the
	 * from/to binding passed to SimpleAdapter plays no part.
	 */
	public class MyAdapter extends SimpleAdapter {
		/**
		 * Checkbox state keyed by row position. The constructor sets every position to false, but
		 * after a reload the map is left empty, and a missing entry is then read as unchecked.
		 */
		Map<Integer, Boolean>         map = new HashMap<Integer, Boolean>();
		LayoutInflater                mInflater;
		/**
		 * Holds the same list object that was passed in as data (recordRows), so clearing it also
		 * clears recordRows.
		 */
		private List<? extends Map<String, ?>> mList;

		public MyAdapter(Context context, List<Map<String, CalbeLiaSMSItem>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;

			for (int i = 0; i < data.size(); i++)
				map.put(i, false);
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

		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.packageinstalleditem, null);
			}
			// Each row map holds its record under the key "app_in_mem", as built in
			// getListContext.
			CalbeLiaSMSItem record = (CalbeLiaSMSItem) mList.get(position).get("app_in_mem");

			ImageView img = (ImageView) convertView.findViewById(R.id.pkgInstalledItemImage);
			// The icon depends on the source, and any unrecognised source gets the call log icon.
			if ( strFrom.equalsIgnoreCase("calllog") ) {
				img.setImageResource(R.drawable.ipdial);
			} else if ( strFrom.equalsIgnoreCase("contract") ) {
				img.setImageResource(R.drawable.contacts);
			} else if ( strFrom.equalsIgnoreCase("smsbox") ) {
				img.setImageResource(R.drawable.mail);
			} else {
				img.setImageResource(R.drawable.ipdial);
			}
			TextView tN = (TextView) convertView.findViewById(R.id.pkgInstalledItemName);
			tN.setText(record.getFrom());
			TextView tP = (TextView) convertView.findViewById(R.id.pkgInstalledMemSize);
			tP.setText(record.getPerson());

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.pkgInstalledmultiple_checkbox);
			// The tag is set before setChecked. On a recycled view that still has the listener
			// attached, any callback therefore writes the restored value to the new row's own
			// entry rather than to the old row's.
			checkBox.setTag(position);
			Boolean bChk = map.get(position);
			checkBox.setChecked(bChk == null ? false : bChk.booleanValue());
			checkBox.setOnCheckedChangeListener(me);

			return convertView;
		}
	}

	private ProgressDialog mProgressDialog;
	private Handler         mProgressHandler;
	/**
	 * Index in lsToImports of the next item to import during a batch run.
	 */
	private int             mProgress;

	protected MyAdapter     mSimpleAdapter = null;
	/**
	 * Rows that back the adapter, one map per record.
	 */
	ArrayList<Map<String, CalbeLiaSMSItem>> recordRows  = new ArrayList<Map<String, CalbeLiaSMSItem>>();
	/**
	 * The items chosen for the current batch. doExportWork fills it and the handler reads it by
	 * mProgress.
	 */
	ArrayList<CalbeLiaSMSItem>              lsToImports = new ArrayList<CalbeLiaSMSItem>();

	/**
	 * Number of items in lsToImports for the current run, which is also the progress bar maximum.
	 */
	private int iCntContacts = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIcon(R.drawable.journal);

		mProgressDialog.setTitle(R.string.ma_batch_importing);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// imports one item per message until all selected items are done
		mProgressHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// With zero items this branch runs on the very first message, so an empty
				// selection just dismisses the dialog, shows the toast and reloads.
				if (mProgress >= iCntContacts) {
					mProgressDialog.dismiss();
					ImportEndNotify();
					// The reload also wipes all checkmarks, so nothing stays selected after an
					// import.
					getListContext();
				} else {
					doContactItemImport(mProgress);
					mProgress++;
					mProgressDialog.incrementProgressBy(1);
					// Each item is imported in its own delayed message on the main thread, which
					// lets the progress dialog redraw between items.
					mProgressHandler.sendEmptyMessageDelayed(0, 25);
				}
			}
		};

		setContentView(R.layout.packageinstalled);
		lv = (ListView) findViewById(R.id.PkgInstalledListView);
		tvLabel = (TextView) findViewById(R.id.PkgInstalledMMStatus);
		btnRefresh = (Button) findViewById(R.id.btnPkgInstalledRefresh);
		btnImportSelected = (Button) findViewById(R.id.btnPkgInstalledUnload);
		btnImportAll = (Button) findViewById(R.id.btnPkgInstalledScan);
		
		// A missing "from" extra makes strFrom null, and the equalsIgnoreCase call below would
		// then throw.
		strFrom = getIntent().getStringExtra("from");
		strTo = getIntent().getStringExtra("to");
		if ( strFrom.equalsIgnoreCase("calllog") ) {
			tvLabel.setText( me.getResources().getString(R.string.ma_batch_import_calllog) );
		} else if ( strFrom.equalsIgnoreCase("contract") ) {
			tvLabel.setText( me.getResources().getString(R.string.ma_batch_import_contract) );
		} else if ( strFrom.equalsIgnoreCase("smsbox") ) {
			tvLabel.setText( me.getResources().getString(R.string.ma_batch_import_sms) );
		} else {
			tvLabel.setText( me.getResources().getString(R.string.ma_batch_import_calllog) );
		}
		btnImportSelected.setText( me.getResources().getString(R.string.ma_batch_import_selected) );
		btnImportAll.setText( me.getResources().getString(R.string.ma_batch_import_all) );
		lv.setOnItemClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnImportSelected.setOnClickListener(this);
		btnImportAll.setOnClickListener(this);

	}

	/**
	 * Null name or number become empty strings. A number longer than MAX_PHONE_NUM_LEN keeps only
	 * its last that many characters: if the limit were 11, a 14-character number would keep
	 * substring(3), which is its final 11 characters.
	 */
	private void doContactItemImport(int index) {
		CalbeLiaSMSItem Item = lsToImports.get(index);

			String strName = Item.getPerson()==null ? "" : Item.getPerson();
			String strPhone = Item.getFrom()==null ? "" : Item.getFrom();
			if ( strPhone.length() > MASMSFilter.MAX_PHONE_NUM_LEN ) {
				strPhone = strPhone.substring( strPhone.length() - MASMSFilter.MAX_PHONE_NUM_LEN );
			}
			// Any other target imports nothing, although doExportWork only starts a run for
			// "white" or "black".
			if ( strTo.equalsIgnoreCase("white") ) {
				String num[][] = { { strName, strPhone } };
				MASMSFilter.getMASmsFilter(this).msfeAddWhiteNumbers(num);
			} else if ( strTo.equalsIgnoreCase("black") ) {
				String num[] = { strName, strPhone };
				MASMSFilter.getMASmsFilter(this).msfeAddBalckNumber(num);
			}

	}


	private void ImportEndNotify() {
		String strTxt = getResources().getString(R.string.ma_batch_import_end);
		MAToastNitify.ToastNotify(this, strTxt);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means that returning to the screen discards earlier
		// checkmarks.
		getListContext();
	}


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	// #### List context, adapter and checkbox procedure ####

	protected void getListContext() {
		// mList is the same list object as recordRows, so clearing it also empties recordRows and a
		// reload adds no duplicate rows. All checkmarks are reset as well.
		if (mSimpleAdapter != null){
			mSimpleAdapter.map.clear();
			mSimpleAdapter.mList.clear();
		}
		
		// The source results are cast to ArrayList, so each source must actually return one.
		ArrayList<CalbeLiaSMSItem> lsRecords;
		if ( strFrom.equalsIgnoreCase("calllog") ) {
			lsRecords = (ArrayList<CalbeLiaSMSItem>) MASMSFilter.getMASmsFilter(me).getCallLog();
		} else if ( strFrom.equalsIgnoreCase("contract") ) {
			lsRecords = (ArrayList<CalbeLiaSMSItem>) MASMSFilter.getMASmsFilter(me).getContacts();
		} else if ( strFrom.equalsIgnoreCase("smsbox") ) {
			lsRecords = (ArrayList<CalbeLiaSMSItem>) MASpamSMSObserver.getMASpamSMSObserver(me).getSMSFromInbox();
		} else {
			lsRecords = (ArrayList<CalbeLiaSMSItem>) MASMSFilter.getMASmsFilter(me).getCallLog();
		}
		for (CalbeLiaSMSItem rcd : lsRecords) {
			Map<String, CalbeLiaSMSItem> mp = new HashMap<String, CalbeLiaSMSItem>();
			mp.put("app_in_mem", rcd);
			recordRows.add(mp);
		}
		// The first load creates the adapter. Later loads reuse it, and since mList is already
		// recordRows, the reassignment keeps the same list.
		if (mSimpleAdapter == null) {
			mSimpleAdapter = new MyAdapter(this, recordRows, R.layout.packageinstalleditem, new String[] { "", "" },
					new int[] { R.id.NumberItemName, R.id.NumberItemPhone });
		} else {
			mSimpleAdapter.mList = recordRows;
		}
		// Setting the adapter again makes the ListView rebind to the reloaded rows.
		lv.setAdapter(mSimpleAdapter);
	}

	/**
	 * Does nothing unless the target is "white" or "black". Otherwise it rebuilds lsToImports from
	 * the adapter's current rows (checked rows only, or every row when ifAll is true), resets the
	 * progress dialog to that count and starts the handler loop.
	 */
	private void doExportWork(boolean ifAll) {

		if (strTo.equalsIgnoreCase("white") || strTo.equalsIgnoreCase("black")) {
			lsToImports.clear();
			iCntContacts = 0;
			if (ifAll == false) {
				// export selected contracts
				for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					// A null entry, as after a reload, counts as unchecked.
					Boolean bChk = mSimpleAdapter.map.get(idx);

					if (bChk != null && bChk.booleanValue()) {
						lsToImports.add((CalbeLiaSMSItem) ((Map) mSimpleAdapter.getItem(idx)).get("app_in_mem"));
						iCntContacts++;
					}
				}

			} else {
				// export all contracts
				for (int idx = 0; idx < mSimpleAdapter.getCount(); idx++) {
					lsToImports.add((CalbeLiaSMSItem) ((Map) mSimpleAdapter.getItem(idx)).get("app_in_mem"));
					iCntContacts++;
				}
			}
			mProgressDialog.setMax(iCntContacts);
			mProgressDialog.show();
			mProgress = 0;
			mProgressDialog.setProgress(mProgress);
			// The first message is sent immediately, and each later one is sent 25 ms after the
			// previous import.
			mProgressHandler.sendEmptyMessage(0);
		}

	}

	public void onClick(View v) {
		if (v == btnRefresh) {
			getListContext();
		} else if (v == btnImportAll) {
			doExportWork(true);
		} else if (v == btnImportSelected) {
			doExportWork(false);
		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The position comes from the tag that getView set on this checkbox.
		int idx = ((Integer) buttonView.getTag()).intValue();
		mSimpleAdapter.map.put(idx, isChecked);

	}

}
