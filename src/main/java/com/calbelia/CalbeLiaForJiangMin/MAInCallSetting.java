/*
 * Screen for setting up the incoming-call filter. Each time the screen starts, it reads the
 * filter's stored status record into stus and binds two mode radio buttons, a notify checkbox and
 * three buttons to that record. Choosing a mode or a time writes through
 * updateIncallFilterStatusTable and then rereads the record, so later writes and dialogs use the
 * stored values. The time pickers and the role list are managed dialogs opened by id. The role
 * choice and the notify flag go to MAGlobolSettings rather than to the database.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

public class MAInCallSetting extends Activity implements CompoundButton.OnCheckedChangeListener{

	private MAInCallSetting me;
	private TextView mtxtExternal1;
	private Button mBtnExternal1 ;
	CheckBox mChkExternal1;
	private RadioButton mChkOpenAsWish;
	private RadioButton mChkOpenAsTime;
	private Button mBtnOpenAsTimeBegin;
	private Button mBtnOpenAsTimeEnd;
	/**
	 * Last record read from the database. The time setters copy the half they don't change from
	 * here, so it must be reread after every write.
	 */
	private MASMSFilter.FilterEngStatus	stus;	//for default time setting
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		me = this;

		this.setContentView(R.layout.maengsetting);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Loaded here rather than in onCreate, so each return to the screen reloads the stored
		// record.
		stus = (MASMSDbHelper.getDBHelper(this)).getInCallFilterStatus();

		mtxtExternal1 = (TextView)findViewById(R.id.txtSettingExternal1);
		mBtnOpenAsTimeBegin = (Button)findViewById(R.id.btnOpenEgnAsTimeB);
		mBtnOpenAsTimeEnd = (Button)findViewById(R.id.btnOpenEgnAsTimeE);
		mBtnExternal1 = (Button)findViewById(R.id.btnSettingExternal1);
		mChkOpenAsWish = (RadioButton)findViewById(R.id.chkOpenEgnAsWish);
		mChkOpenAsTime = (RadioButton)findViewById(R.id.chkOpenEgnAsTime);
		mChkExternal1 = (CheckBox)findViewById(R.id.chkExternal1);
		// Listeners are attached before the setChecked calls below, so restoring the state also
		// fires onCheckedChanged. For style 3 this rewrites the record with status 1.
		mChkOpenAsWish.setOnCheckedChangeListener(this);
		mChkExternal1.setOnCheckedChangeListener(this);
		mChkOpenAsTime.setOnCheckedChangeListener(this);
		mChkOpenAsWish.setText(getResources().getString(R.string.openincallaswish));
		mChkOpenAsTime.setText(getResources().getString(R.string.openincallasstartup));
		
		mBtnOpenAsTimeBegin.setOnClickListener(new View.OnClickListener(){
		  	public void onClick(View view) {
				showDialog(TIME_DIALOG_ID_BEGIN);
		  	}
		});	
		mBtnOpenAsTimeEnd.setOnClickListener(new View.OnClickListener(){
		  	public void onClick(View view) {
				showDialog(TIME_DIALOG_ID_END);
		  	}
		});	
		mtxtExternal1.setVisibility(View.VISIBLE);
		String[] items = getResources().getStringArray(R.array.incall_block_roles_items);
		// The stored role index picks the label from the same array the role dialog lists. For
		// example, role 1 shows the array's second item.
		mtxtExternal1.setText(getResources().getString(R.string.incallroles)+":"+items[MAGlobolSettings.GetIncallBlockRole()]);
		mBtnExternal1.setVisibility(View.VISIBLE);
		mBtnExternal1.setText(getResources().getString(R.string.incallroles));
		mBtnExternal1.setOnClickListener(new View.OnClickListener(){
		  	public void onClick(View view) {
		  		showDialog(BLOCK_DIALOG_ID_ROLE);
		  	}
		});	
		mChkExternal1.setVisibility(View.VISIBLE);
		mChkExternal1.setText(getResources().getString(R.string.notify_input_after_call));
		// Any nonzero stored value shows as checked.
		if(MAGlobolSettings.GetNotifyIncallBlock()==0){
			mChkExternal1.setChecked(false);
		}else{
			mChkExternal1.setChecked(true);
		}			
		
		//set the checbox
		mChkOpenAsWish.setEnabled(true);
		mChkOpenAsTime.setEnabled(true);

		// These are enabled whenever the stored style is time mode (3).
		mBtnOpenAsTimeBegin.setEnabled(stus.style==3);
		mBtnOpenAsTimeEnd.setEnabled(stus.style==3);
		
		// style 2: open as wish, style 3: open by time
		if(stus.style==2){
			mChkOpenAsWish.setChecked(true);
		}else if(stus.style==3){
			// Any other style leaves both radios unchecked and the time buttons disabled.
			mChkOpenAsTime.setChecked(true);
		}
		
  	}

	/**
	 * Ids passed to showDialog. The Activity keeps one dialog per id, so onCreateDialog builds it
	 * once and onPrepareDialog runs before every showing.
	 */
	static final int TIME_DIALOG_ID_BEGIN = 0;
    static final int TIME_DIALOG_ID_END = 1;
    static final int BLOCK_DIALOG_ID_ROLE = 2;
	
   /**
    * There are two listeners because TimePicker reports only hour and minute. The listener decides
    * whether the begin or the end time is stored.
    */
   private TimePickerDialog.OnTimeSetListener mTimeSetListenerB =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	setTimeBegin(hourOfDay,minute);
            }
        };
        
   private TimePickerDialog.OnTimeSetListener mTimeSetListenerE =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	setTimeEnd(hourOfDay,minute);
            }
        };
        
        
    /**
     * Stores the picked begin time with the end time taken from stus and forces time mode on. For
     * example, if the end time is 18:30 and 9:00 is picked, the stored window is 9:00 to 18:30,
     * style 3, status 1.
     */
    private void setTimeBegin(int hourOfDay,int minute)
    {
    	// style 3 (open by time), status 1 (open)
    	(MASMSDbHelper.getDBHelper(this)).updateIncallFilterStatusTable(
    			3,
    			1,
    			hourOfDay,
    			minute,
    			stus.tmEH,
    			stus.tmEM
    			);
    	 stus = (MASMSDbHelper.getDBHelper(this)).getInCallFilterStatus();
    }
    
    private void setTimeEnd(int hourOfDay,int minute)
    {
    	// style 3 (open by time), status 1 (open)
    	(MASMSDbHelper.getDBHelper(this)).updateIncallFilterStatusTable(
    			3,
    			1,
    			stus.tmBH,
    			stus.tmBM,
    			hourOfDay,
    			minute    			
    			);
    	 stus = (MASMSDbHelper.getDBHelper(this)).getInCallFilterStatus();
    }
        
  	@Override
    protected Dialog onCreateDialog(int id) {
        // An unknown id falls through and returns null.
        switch (id) {
        case TIME_DIALOG_ID_BEGIN:
            return new TimePickerDialog(this,
                    mTimeSetListenerB, stus.tmBH, stus.tmBM, true);
        case TIME_DIALOG_ID_END:
           	return new TimePickerDialog(this,
                    mTimeSetListenerE, stus.tmEH, stus.tmEM, true);
        case BLOCK_DIALOG_ID_ROLE:
        	return new AlertDialog.Builder(this)
			.setTitle(R.string.incallroles)
			.setItems(R.array.incall_block_roles_items,
			new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				// which is the tapped item's position in the array. The label is rebuilt from the
				// stored value so it matches what onStart would show.
				MAGlobolSettings.SetIncallBlockRole(which);
				String[] items = getResources().getStringArray(R.array.incall_block_roles_items);
				mtxtExternal1.setText(getResources().getString(R.string.incallroles)+":"+items[MAGlobolSettings.GetIncallBlockRole()]);
			}
			}).create();
        }
        return null;
    }
    
    @Override    
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
        // A cached picker would otherwise keep the time it was built with. It is reset here from
        // the current stus.
        switch (id) {
        case TIME_DIALOG_ID_BEGIN:
             ((TimePickerDialog) dialog).updateTime(
            		 stus.tmBH, stus.tmBM);
            break;
        case TIME_DIALOG_ID_END:
         	 ((TimePickerDialog) dialog).updateTime(stus.tmEH, stus.tmEM);
            break;
        }
    }
    
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the other radio also fires with isChecked false. Only the newly selected mode
		// writes.
		if(buttonView==mChkOpenAsTime&&isChecked)
		{
			// style 3 (open by time), status 1 (open)
			(MASMSDbHelper.getDBHelper(this)).updateIncallFilterStatusTable(
					3,
					1,
					stus.tmBH,
					stus.tmBM,
					stus.tmEH,
					stus.tmEM
				);
			stus = (MASMSDbHelper.getDBHelper(this)).getInCallFilterStatus();
			mBtnOpenAsTimeBegin.setEnabled(true);
			mBtnOpenAsTimeEnd.setEnabled(true);
		} else if(buttonView==mChkOpenAsWish&&isChecked)
		{
			// style 2 (open as wish), keep current status
			(MASMSDbHelper.getDBHelper(this)).updateIncallFilterStatusTable(
					2,	
					stus.status,
					stus.tmBH,
					stus.tmBM,
					stus.tmEH,
					stus.tmEM);
			// Wish mode keeps the stored status and times and disables the time buttons, so the
			// window survives switching back to time mode.
			stus = (MASMSDbHelper.getDBHelper(this)).getInCallFilterStatus();
			mBtnOpenAsTimeBegin.setEnabled(false);
			mBtnOpenAsTimeEnd.setEnabled(false);
		}else if(buttonView == mChkExternal1)
		{
			// Stored as 1 or 0, which matches the zero test in onStart.
			if(isChecked)
				MAGlobolSettings.SetNotifyIncallBlock(1);
			else
				MAGlobolSettings.SetNotifyIncallBlock(0);
		}
	}
}
