/*
 * Shows licence text from a raw resource and offers two options-menu entries that open web pages
 * with ACTION_VIEW. onCreate sets the layout and then calls loadUserLicence. That method reads the
 * whole resource as bytes, decodes them as GB2312 and puts the text into the TextView.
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

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MAUserLicence extends Activity {
	
	@Override
	public void	onConfigurationChanged (Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
			int orientation = this.getResources().getConfiguration().orientation;
		}
	}
	
	protected void loadUserLicence(){
		TextView tv = (TextView)findViewById(R.id.mauserlicence_view);
		String content = "";
		
		InputStream is = this.getResources().openRawResource(R.raw.mauserlicence);
		
		try{
			// available() is taken as the full resource size. readFully then fills exactly that
			// many bytes or throws EOFException, which is an IOException.
			int length = is.available();
			
		    byte  [] buffer = new byte[length];
		      
		    new DataInputStream(is).readFully(buffer);
		    
		    is.close();
		    
		    // An unsupported charset throws UnsupportedEncodingException, which the catch below
		    // also handles.
		    content = new String(buffer, "GB2312");
		}
		catch(IOException ex){
		     ex.printStackTrace();
		}
		
		// After any IOException, content is still the empty string, so the view shows nothing.
		tv.setText(content);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				
			setContentView(R.layout.mauserlicence);
					
			loadUserLicence();
	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// onPrepareOptionsMenu runs each time the menu opens, so clearing it avoids adding the two
		// entries again.
		menu.clear();
		// Item ids 0 and 1 are the cases matched in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.ma_access_web).setIcon(R.drawable.update);
		menu.add(0, 1, 1, R.string.ma_access_wap).setIcon(R.drawable.update);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item){
	    boolean bRet = false;
			
	    switch(item.getItemId()){
		case 0:{
			Intent intent = new Intent(
		                         "android.intent.action.VIEW", 
		                         Uri.parse("http://www.vendor.example"));
		    startActivity(intent);     
			
		    bRet = true;
		   }
		   break;
		case 1:{
			Intent intent = new Intent(
                    "android.intent.action.VIEW", 
                    Uri.parse("http://wap.vendor.example"));
				startActivity(intent);     
				
			bRet = true;
		}
		break;
		default:
		    break;
	    }
	    
	    // Returning false for unknown ids leaves them to default handling.
	    return bRet;
	}
}
