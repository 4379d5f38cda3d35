/*
 * Lets the user choose how an intercepted outgoing call is redialled: as dialled with any known IP
 * prefix removed, or with one of the stored IP prefixes in front. Stored prefixes become radio
 * buttons with ids 1 to n, and onCheckedChanged rebuilds strFinalNumber from the original number
 * on each choice. The buttons and the call key only record the decision and finish. onStop then
 * either places the call or clears the pending mark, so leaving the screen any other way counts as
 * cancel.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

public class MAOutCallManager extends Activity implements RadioGroup.OnCheckedChangeListener {
	private Button mBtnOK, mBtnCancel;

	private String strFinalNumber ="";
	private String strNumber = "";
	private boolean bCallForward = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window win = getWindow();
		win.requestFeature( Window.FEATURE_LEFT_ICON );

		setContentView(R.layout.maoutcallprocess);
		win.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mobileannsmall);

		strNumber = getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		strFinalNumber = strNumber;
		TextView txtNum = (TextView) findViewById(R.id.txtNumberNotify);
		
		txtNum.setText(getResources().getString(R.string.ma_outcall_numbernotify) + strFinalNumber);
		RadioGroup rdgp = (RadioGroup) findViewById(R.id.rdgpOutCallSetting);
		
		List<String> ipnumbers = MASMSDbHelper.getDBHelper(this).getIpNumbers();
		int j = 0;
		for (String strIpNum : ipnumbers){
			RadioButton radioButton = new RadioButton(MAOutCallManager.this);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			radioButton.setId( j + 1);
			radioButton.setText(strIpNum);
			rdgp.addView( radioButton );
			j++; 
		}
		
		// With no stored prefixes only the default choice remains, and the hint text says so.
		if ( j <= 0 ){
			TextView tvIpTips = (TextView) findViewById(R.id.txtNumberAsIP);
			tvIpTips.setText(getResources().getString(R.string.ma_outcall_asipnull));
		}
		
		// The listener is attached before the default is checked, so onCheckedChanged fills
		// strFinalNumber for the default choice at once.
		rdgp.setOnCheckedChangeListener( this );
		rdgp.check(R.id.rdCallAsDefault);

		mBtnOK = (Button) findViewById(R.id.btnCallResultOK);
		mBtnCancel = (Button) findViewById(R.id.btnCallResultCancel);
		mBtnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doProcessCall(true);
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doProcessCall(false);
			}
		});

	}
	
	private void doProcessCall(boolean ifCallForward) {
		bCallForward = ifCallForward;
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
	   
		boolean bRet = true;
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			doProcessCall(true);
		
			break;
		
		default:
		    bRet = super.dispatchKeyEvent(event);
			break;
		}
		
		return bRet; 
	}
	
	private void ActDoProcessCall(){
		
	}
	
	@Override
	protected void onStop() {
		if( bCallForward ){
			// Only the first plus becomes 00; for example, +1234 is dialled as 001234.
			strFinalNumber = strFinalNumber.replaceFirst("\\+", "00");
			Intent callIntent = new Intent(Intent.ACTION_CALL);	
			int iSimNum = getIntent().getIntExtra("simnum", 0);
			// This marker makes MAOutCallReceiver let the new call through instead of intercepting
			// it again.
			callIntent.putExtra("calbelia-android-ipphone", true);
			
			callIntent.putExtra("phone", getIntent().getStringExtra("phone") );
			callIntent.putExtra("simnum", iSimNum);
			callIntent.setData(Uri.parse("tel:" + strFinalNumber));
			startActivity( callIntent);
		}else{
			// Cancelling clears the pending mark, so the next dial of this number is intercepted
			// again.
			MASMSFilter.getMASmsFilter( this ).removePendingCall(strNumber);					
		}
		super.onStop();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		String tmpPhone = strNumber;
		strFinalNumber = "";
		if (checkedId == R.id.rdCallAsDefault){
			// isIpNumber gives the length of a known leading IP prefix, or a non-positive value; a
			// length of 5, for example, drops the first five digits.
			int iLen = MASMSDbHelper.getDBHelper(this).isIpNumber(tmpPhone);
			
			if( iLen > 0){
				tmpPhone = tmpPhone.substring( iLen );
			}
			strFinalNumber +=  tmpPhone;
		}else{
			RadioButton radioButton =  (RadioButton) findViewById(checkedId);
			int iLen = MASMSDbHelper.getDBHelper(this).isIpNumber(tmpPhone);
			if( iLen > 0 ){								
				if (       tmpPhone.substring(0, iLen)== radioButton.getText() ){
					strFinalNumber +=  tmpPhone;
				}else{				
					tmpPhone = tmpPhone.substring( iLen );				
					strFinalNumber += radioButton.getText() + tmpPhone;
				}
			} else{
				// A number without a prefix simply gets the chosen prefix text in front.
				strFinalNumber += radioButton.getText() + tmpPhone;
			}		
		}
	}
}
