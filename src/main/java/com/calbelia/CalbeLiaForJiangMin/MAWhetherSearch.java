/*
 * Looks up a city's weather when the button is clicked. doSearch rejects an empty city, shows a
 * modal progress dialog, clears the old status and rows, and starts SubmitWhetherTask. The task
 * sends a GET, parses the XML answer and builds the status text and up to three day rows off the
 * UI thread. onPostExecute then dismisses the dialog, sets the status and appends the rows to
 * whetherList, which the SimpleAdapter shows. whetherList is changed only on the UI thread.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Activity that looks up the weather of a city through a web service of the same provider as
 * MANumberSearch. The lookup runs on a background task; the city and the update time go to the
 * status view and one row per day to the list.
 */
public class MAWhetherSearch extends MAActivity {

	MAWhetherSearch me;

	Button mBtnSearch;

	TextView txResultLog;
	EditText edtCity;
	ListView lvWhether;

	ProgressDialog myDialog = null;

	ArrayList<Map<String, Object>> whetherList = new ArrayList<Map<String, Object>>();
	SimpleAdapter saWhether = null;

	@Override
	protected void SubSetContentView() {

		setContentView( R.layout.mawhethersearch);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		mBtnSearch = (Button) findViewById(R.id.btnWhetherSearch);

		txResultLog = (TextView) findViewById(R.id.txtWhetherSearch);
		edtCity = (EditText)findViewById(R.id.edtWhetherSearch);
		lvWhether = (ListView)findViewById(R.id.WhetherListView);

		// SimpleAdapter pairs the key array with the id array by position, so each key fills the
		// view with the id at the same index; a new column needs an entry at the same place in
		// both arrays.
		saWhether = new SimpleAdapter(this, whetherList, R.layout.mawhethersearchitem,
				new String[] {"WhetherItemImage","WhetherItemDay","WhetherItemSky","WhetherItemTemp","WhetherItemWind"},
				new int[] {R.id.WhetherItemImage,R.id.WhetherItemDay,R.id.WhetherItemSky,R.id.WhetherItemTemp,R.id.WhetherItemWind});
		lvWhether.setAdapter(saWhether);

		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				doSearch();
			}
		});
	}

	private void doSearch(){
		String strCity = edtCity.getText().toString().trim();

		if( TextUtils.isEmpty(strCity )){

			MAToastNitify.ToastNotify(me, getResources().getString(R.string.mawhetherplacesearchneedno));

		}else{

			myDialog = ProgressDialog
            .show( this,
                    getResources().getString(R.string.mawebservicetips),
                    getResources().getString(R.string.mawebserviceprogress), true);

			txResultLog.setText("");
			// Clearing and notifying before the task starts means a failed or unknown-city answer
			// shows no rows from the previous search.
			whetherList.clear();
			saWhether.notifyDataSetChanged();
			(new SubmitWhetherTask()).execute(new String[] { strCity });
		}
	}

	/**
	 * The city is appended to this as the theCityName query parameter, URL-encoded as UTF-8 in
	 * doInBackground.
	 */
	static String callUrl = "http://webservice.webxml.com.cn/WebServices/WeatherWebService.asmx/getWeatherbyCityName?";

	/**
	 * The answer is a list of <string> elements: 0 province, 1 city, 4 update time, and for each
	 * of the three days, at 5, 12 and 17, the temperature, "date sky" and the wind. A shorter
	 * answer names no known city.
	 */
	private class SubmitWhetherTask extends AsyncTask<String, Void, String> {

		/**
		 * Rows are built here on the background thread and handed to whetherList only in
		 * onPostExecute, so the adapter's list is not touched off the UI thread.
		 */
		private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		@Override
		protected String doInBackground(String... params) {

			String strStatus;
			try {
				URL myurl = new URL(callUrl + "theCityName=" + URLEncoder.encode(params[0], "utf-8"));
				HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
				// A connect or read taking more than 30 s throws, which ends in the connection
				// hint below.
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setRequestMethod("GET");

				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document dom = builder.parse(conn.getInputStream());
				conn.disconnect();

				// getElementsByTagName collects every descendant string element in document order,
				// so the indexes below count in that order.
				NodeList nl = dom.getDocumentElement().getElementsByTagName("string");
				String[] values = new String[nl.getLength()];
				for (int i = 0; i < values.length; i++)
					values[i] = nl.item(i).getTextContent();

				// An answer with fewer than 22 string elements gets the unknown-place text and no
				// rows.
				if (values.length >= 22) {
					strStatus = getResources().getString(R.string.mawhetherplacesearchshow)
							+ values[0] + " " + values[1] + "\n" + values[4];
					for (int day : new int[] {5, 12, 17}) {
						// The limit of 2 splits only at the first space: "d s t" gives day "d" and
						// sky "s t", and a value with no space gives one element and an empty sky.
						String[] dateSky = values[day + 1].split(" ", 2);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("WhetherItemImage", R.drawable.online);
						map.put("WhetherItemDay", dateSky[0]);
						map.put("WhetherItemSky", dateSky.length > 1 ? dateSky[1] : "");
						map.put("WhetherItemTemp", values[day]);
						map.put("WhetherItemWind", values[day + 2]);
						rows.add(map);
					}
				} else {
					strStatus = getResources().getString(R.string.mawhetherplacesearchshow)
							+ getResources().getString(R.string.manumberplaceunknown);
				}
			} catch (Exception e) {
				// Any failure (timeout, HTTP or parse error) shows the same hint as MANumberSearch.
				strStatus = getResources().getString(R.string.mawebserviceneedConnection);
			}
			return strStatus;
		}

		@Override
		protected void onPostExecute(String result) {
			if( myDialog != null )
				myDialog.dismiss();
			txResultLog.setText(result);
			// Appending is enough because doSearch cleared the list before this task started.
			whetherList.addAll(rows);
			saWhether.notifyDataSetChanged();
		}
	}
}
