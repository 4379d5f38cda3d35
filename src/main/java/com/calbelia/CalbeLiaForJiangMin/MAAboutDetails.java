/*
 * Shows the about text on a screen and offers an options menu for contacting support or opening
 * two sites. onCreate sets the layout and then fills its text view from a raw resource. The item
 * ids built in onPrepareOptionsMenu are the same ids onOptionsItemSelected switches on.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class MAAboutDetails extends Activity
{


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		//config change.
		super.onConfigurationChanged(newConfig);
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			//横向
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			//竖向
		}
	}
	
	
	/**
	 * Reads the whole resource in one call, with the buffer sized by available(), then decodes it.
	 * On IOException the view shows an empty string.
	 */
	protected void loadAboutDetails() {
		//read the about text (GB2312) from a raw resource and show it.
		TextView tv = (TextView)findViewById(R.id.mauserlicence_view);
		
		String strDetails = "";
	        InputStream is = this.getResources().openRawResource(R.raw.maaboutdetails);
	        try{	        
	            int length = is.available();
	            byte [] data = new byte[length];
	            is.read(data);
	            is.close();
	            strDetails = new String(data, "GB2312");	            
	        } catch (IOException e){
	        	e.printStackTrace();
	        }
	        
	        tv.setText(strDetails);		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set first, because loadAboutDetails looks up mauserlicence_view in it.
		this.setContentView(R.layout.mauserlicence);

		loadAboutDetails();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// This runs each time the menu opens; without clearing first, the four items would pile
		// up.
		menu.clear();

		menu.add(0, 0, 0, R.string.ma_call_support).setIcon(R.drawable.ipdial);
		menu.add(0, 1, 1, R.string.ma_email_support).setIcon(R.drawable.mail);
		menu.add(0, 2, 2, R.string.ma_access_web).setIcon(R.drawable.update);
		menu.add(0, 3, 3, R.string.ma_access_wap).setIcon(R.drawable.update);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bRet = false;
		// Ids 0 to 3 match the items added above; any other id returns false.
		switch(item.getItemId())
		{
			case 0:
			{
				//dial the support phone number
				String strPhone = getResources().getString(R.string.ma_support_phone);
				
				Uri uri = Uri.parse("tel:"+strPhone);  
		        // ACTION_DIAL opens the dialer with the number filled in; the user still places
		        // the call.
		        Intent intent = new Intent("android.intent.action.DIAL", uri);  
		        startActivity(intent);
				
				bRet = true;
				break;
			}
				
			
			case 1:
			{
				//mail to support
				String strEmail = getResources().getString(R.string.ma_support_email);
				
				String strUri = "mailto:"+strEmail;
				Uri uri = Uri.parse(strUri);
				// A mailto URI opened with ACTION_VIEW goes to whichever app handles mail.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
				bRet = true;
				break;
			}
			

			// Cases 2 and 3 open fixed addresses in whichever app handles http links.
			case 2:
			{
				//open the web site
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.partner.example"));
				startActivity(intent);
				bRet = true;
				break;
			}				
			
			case 3:
			{
				//open the wap site
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://wap.partner.example"));
				startActivity(intent);
				bRet = true;
				break;
			}		
			
		}
			
		return bRet;
	}
}
