/*
 * Looks up where a mobile number is registered by querying a web service, then shows the province,
 * city and card type in a log view. A click on the search button checks the input, opens a
 * progress dialog and starts NumberSearchTask. The task builds a GET URL from the entered number
 * and parses the XML reply on a background thread. It posts the formatted text back through the
 * Handler made in onCreate, and onPostExecute then closes the dialog.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MANumberSearch extends MAActivity {
	
	/**
	 * Self reference that the inner task uses for resources and for the posting helpers.
	 */
	MANumberSearch me;
	
	Button mBtnSearch;
	
	TextView txResultLog;
	EditText edtNumber;
	

	ProgressDialog myDialog = null;
	
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there; background code
	 * reaches the views only through it.
	 */
	Handler mHandle;

	
	/**
	 * Appends text to the result log from any thread by posting to mHandle; a call made before
	 * onCreate is dropped.
	 */
	public void UpdateStatusInfo(final String strMsg){
		
		if( mHandle != null ){
			Runnable runUpdate = new Runnable(){
				@Override
				public void run() {
					txResultLog.append(strMsg);
					
				}
				
			};
			
			mHandle.post(runUpdate);
		}
	}
	
	public void UpdateStatusProgressInfo(final String strTitle,final String strMsg){
		
		if( mHandle != null ){
			Runnable runUpdate = new Runnable(){
				@Override
				public void run() {
					if( myDialog != null ){
						myDialog.setTitle(strTitle);
						myDialog.setMessage(strMsg);
					}
					
				}
				
			};
			
			mHandle.post(runUpdate);
		}
	}
	
	/**
	 * Posts the dismissal, so it runs on the main thread after any log appends posted earlier,
	 * because the Handler runs posts in order.
	 */
	public void closeStatusProgressInfo(){
		
		if( mHandle != null ){
			Runnable clsUpdate = new Runnable(){
				@Override
				public void run() {
					if( myDialog != null ){
						myDialog.dismiss();
					}
					
				}
				
			};
			
			mHandle.post(clsUpdate);
		}
	}
	
	@Override
	protected void SubSetContentView() {

		setContentView( R.layout.manumbersearch);

	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		mHandle = new Handler();

		mBtnSearch = (Button) findViewById(R.id.btnNumberSearch);

		txResultLog = (TextView) findViewById(R.id.txtNumberSearch);
		edtNumber = (EditText)findViewById(R.id.edtNumberSearch);
		
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				doSearch();
			}
		});


	}
	
	private void doSearch(){
		String strSNO = edtNumber.getText().toString();
		
		// An empty field only shows a hint toast; no dialog or task is started.
		if( TextUtils.isEmpty(strSNO )){
			
			MAToastNitify.ToastNotify(me, getResources().getString(R.string.manumberplacesearchneedno));
			
		}else{
			
			MAToastNitify.ToastNotify( me, "+"+strSNO+"+");
			
			// The final true makes the dialog indeterminate; it stays up until
			// closeStatusProgressInfo runs.
			myDialog = ProgressDialog
            .show( this,
                    getResources().getString(R.string.mawebservicetips),
                    getResources().getString(R.string.mawebserviceprogress), true);
			
			// Clears the previous result before the task appends new text; doInBackground ignores
			// the string passed to execute and reads the field itself.
			txResultLog.setText("");
			(new NumberSearchTask()).execute(new String[] { "" });
		}
		
}

	static String callUrl = "http://webservice.webxml.com.cn/WebServices/MobileCodeWS.asmx/getMobileCodeInfo?"; 
	private class NumberSearchTask extends AsyncTask<String, Void, Integer> {
	    
	    /**
	     * Builds the three-line result from the reply's root node. Each part starts as the
	     * unknown-place text. It is replaced only when the root is an element named string (any
	     * case) with children and the text after the colon splits on single spaces into at least
	     * three parts. For example, "prefix：P C T" gives P, C and T, and any extra parts are
	     * ignored.
	     */
	    private String getNumberPlace(Node ndNumberPlace){
	    	final String strNode = "string";

	    	StringBuilder strNoPlace = new StringBuilder();
			String strProvince = MANumberSearch.this.me.getResources().getString(R.string.manumberplaceunknown);
			String strCity = strProvince;
			String strCardType = strProvince;
			
			if (ndNumberPlace.getNodeType() == Node.ELEMENT_NODE && ndNumberPlace.getNodeName().equalsIgnoreCase(strNode) && ndNumberPlace.hasChildNodes()) {

				// the text after the full-width colon holds province, city and card type separated by spaces
			    String value = ndNumberPlace.getFirstChild().getNodeValue();
			    // If no colon is found, indexOf gives -1 and substring(0) keeps the whole text.
			    int i = value.indexOf("：");
			    
			    String[] values = value.substring(i+1).split(" ");
			    if( values.length >= 3){
			    	strProvince = values[0];
			    	strCity = values[1];
			    	strCardType = values[2];			    	
			    }
			}
			
			strNoPlace.append(String.format("%s", MANumberSearch.this.me.getResources().getString(R.string.manumberplaceprovince))+strProvince);
			strNoPlace.append("\n");
			strNoPlace.append(String.format("%s", MANumberSearch.this.me.getResources().getString(R.string.manumberplacecity))+strCity);
			strNoPlace.append("\n");
			strNoPlace.append(MANumberSearch.this.me.getResources().getString(R.string.manumberplacecardtype));
			strNoPlace.append("\n");
			strNoPlace.append("  ");
			strNoPlace.append(strCardType);
			
			strNoPlace.append("\n");
			strNoPlace.append("\n");
			
			return strNoPlace.toString();
	    }
	    
	    /**
	     * Runs off the main thread. Returns 1 when the reply was parsed and posted, or 0 on any
	     * failure, after posting the connection-needed message instead.
	     */
	    @Override
	    protected Integer doInBackground(String... params) {
	    
	    	Integer iRet = 0;
	    	
	        StringBuilder Url = new StringBuilder();
	        
	        try {
	        	Url.append(callUrl);
	           
	        	Url.append("mobileCode=");
	        	Url.append(URLEncoder.encode(edtNumber.getText().toString(), "utf-8"));
	        	Url.append("&userID=");
	        } catch (UnsupportedEncodingException e1) {
	            e1.printStackTrace();
	        }	        

	        HttpURLConnection conn = null;
	        try {	        	
	        	URL myurl = new URL(Url.toString());
		        conn = (HttpURLConnection) myurl.openConnection();		
		        
		        conn.setDoInput(true);
		        
		        // Connect and read each give up after 30 seconds; the timeout exception lands in
		        // the catch below.
		        conn.setConnectTimeout(30000);
		        conn.setReadTimeout(30000);
		        conn.setRequestMethod("GET");			        		        
	            conn.connect();
	            
		        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		        // refuse DTDs so the response cannot pull in external entities
		        try {
		        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		        } catch (ParserConfigurationException pce) {
		        	// Fallback for parsers that reject the feature: entity references are at least
		        	// left unexpanded.
		        	factory.setExpandEntityReferences(false);
		        }
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        Document dom = builder.parse(conn.getInputStream());
		        Element root = dom.getDocumentElement();
		        
		        MANumberSearch.this.me.UpdateStatusInfo(getNumberPlace(root));		        
		    
		        conn.disconnect();
		        
		        iRet = 1;
		        
	        } catch (Exception e) {
				// Any failure, from a bad URL to a parse error, ends here; the connection is
				// released and the user is asked to check connectivity.
				if (conn != null)
					conn.disconnect();
				String strResult = MANumberSearch.this.me.getResources().getString(R.string.mawebserviceneedConnection)+"\n";
				MANumberSearch.this.me.UpdateStatusInfo(strResult);

	        }
	        return iRet;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {	    	
	    	// The dialog is closed for both results; the outcome text was already posted by
	    	// doInBackground.
	    	if( result == 0){
				
				MANumberSearch.this.me.closeStatusProgressInfo();
				
			}else{
				
				MANumberSearch.this.me.closeStatusProgressInfo();
			}
	    	
	    }
	}
}
