/*
 * Settings screen that chooses how the filter engine is switched on: "as wish" (style 2) or a
 * daily time window (style 3), whose begin and end times are picked in 24-hour TimePickerDialogs.
 * The state lives in the filter status row behind MASMSDbHelper. Every change writes the whole row
 * and then rereads it into stus, so that later writes carry the untouched fields over. onStart
 * loads stus and wires the views. The dialogs are created in onCreateDialog and refreshed from
 * stus in onPrepareDialog each time they open.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TimePicker;

public class MAEgnSetting extends Activity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The ids passed to showDialog and received by onCreateDialog and onPrepareDialog.
	 */
	static final int				TIME_DIALOG_ID_BEGIN	= 0;
	static final int				TIME_DIALOG_ID_END	= 1;
	private Button					mBtnOpenAsTimeBegin;
	private Button					mBtnOpenAsTimeEnd;

	/**
	 * Cached copy of the stored filter status. It is refreshed after every write, because each
	 * write takes its other fields from here.
	 */
	private MASMSFilter.FilterEngStatus	stus;

	private RadioButton			mChkOpenAsWish;
	private RadioButton			mChkOpenAsTime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.maengsetting);


	}


	@Override
	public void onStart()
	{
		super.onStart();

		// The status is read in onStart, so returning to the screen picks up the stored values.
		stus = MASMSDbHelper.getDBHelper(this).getFilterStatus();

		mBtnOpenAsTimeBegin = (Button) findViewById(R.id.btnOpenEgnAsTimeB);
		mBtnOpenAsTimeEnd = (Button) findViewById(R.id.btnOpenEgnAsTimeE);
		mChkOpenAsWish = (RadioButton) findViewById(R.id.chkOpenEgnAsWish);
		mChkOpenAsTime = (RadioButton) findViewById(R.id.chkOpenEgnAsTime);
		// The listeners are attached before the radio buttons are restored below. If restoring
		// changes a button's state, onCheckedChanged runs and writes that style back to the
		// database.
		mChkOpenAsWish.setOnCheckedChangeListener(this);
		mChkOpenAsTime.setOnCheckedChangeListener(this);

		/*
		 * add a click listener to open the time picker dialog
		 */
		mBtnOpenAsTimeBegin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				showDialog(TIME_DIALOG_ID_BEGIN);
			}
		});

		mBtnOpenAsTimeEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				showDialog(TIME_DIALOG_ID_END);
			}
		});

		mChkOpenAsWish.setEnabled(true);
		mChkOpenAsTime.setEnabled(true);
		// The time buttons are enabled whenever the stored style is time mode (3).
		mBtnOpenAsTimeBegin.setEnabled(stus.style == 3);
		mBtnOpenAsTimeEnd.setEnabled(stus.style == 3);
		// For any other stored style, neither radio button is checked by this code.
		if ( stus.style == 2 ) {
			mChkOpenAsWish.setChecked(true);
		} else if ( stus.style == 3 ) {
			mChkOpenAsTime.setChecked(true);
		}

	}

	private TimePickerDialog.OnTimeSetListener	mTimeSetListenerB	= new TimePickerDialog.OnTimeSetListener() {
																		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
																		{
																			setTimeBegin(hourOfDay, minute);
																		}
																	};

	private TimePickerDialog.OnTimeSetListener	mTimeSetListenerE	= new TimePickerDialog.OnTimeSetListener() {
																		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
																		{
																			setTimeEnd(hourOfDay, minute);
																		}
																	};

	/**
	 * Writes time mode (style 3, status 1) with the new begin time and keeps the stored end time.
	 * For example, with a stored end of 22:30, picking 08:15 writes 3, 1, 8, 15, 22, 30.
	 */
	private void setTimeBegin(int hourOfDay, int minute)
	{
		MASMSDbHelper.getDBHelper(this).updateFilterStatusTable(
				3,
				1,
				hourOfDay,
				minute,
				stus.tmEH,
				stus.tmEM);

		stus = MASMSDbHelper.getDBHelper(this).getFilterStatus();

	}

	/**
	 * Mirror of setTimeBegin: it keeps the stored begin time and replaces the end time.
	 */
	private void setTimeEnd(int hourOfDay, int minute)
	{
		MASMSDbHelper.getDBHelper(this).updateFilterStatusTable(
				3,
				1,
				stus.tmBH,
				stus.tmBM,
				hourOfDay,
				minute);

		stus = MASMSDbHelper.getDBHelper(this).getFilterStatus();

	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case TIME_DIALOG_ID_BEGIN:
				// The final true selects the 24-hour view. Each picker starts at the stored time
				// for its end of the window.
				dialog = new TimePickerDialog(this,
						mTimeSetListenerB,
						stus.tmBH,
						stus.tmBM,
						true);
				break;
			case TIME_DIALOG_ID_END:
				dialog = new TimePickerDialog(this,
						mTimeSetListenerE,
						stus.tmEH,
						stus.tmEM,
						true);
				break;
		}
		return dialog;
	}

	/**
	 * The Activity reuses dialogs built by onCreateDialog, so this resets the picker to the latest
	 * stored time each time it opens.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
			case TIME_DIALOG_ID_BEGIN:
				((TimePickerDialog) dialog).updateTime(stus.tmBH, stus.tmBM);
				break;
			case TIME_DIALOG_ID_END:
				((TimePickerDialog) dialog).updateTime(stus.tmEH, stus.tmEM);
				break;
		}

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Only the check event is acted on. When one radio button unchecks as the other is
		// checked, the other button's handler does the write.
		if (buttonView == mChkOpenAsTime)
		{
			if (isChecked)
			{
				// Time mode always forces status 1 and keeps the stored window.
				MASMSDbHelper.getDBHelper(this).updateFilterStatusTable(
						3,
						1,
						stus.tmBH,
						stus.tmBM,
						stus.tmEH,
						stus.tmEM);
				stus = MASMSDbHelper.getDBHelper(this).getFilterStatus();

				mBtnOpenAsTimeBegin.setEnabled(true);
				mBtnOpenAsTimeEnd.setEnabled(true);
			}
		}
		else if (buttonView == mChkOpenAsWish)
		{
			if (isChecked)
			{
				// Wish mode keeps the stored status and times and only changes the style to 2.
				MASMSDbHelper.getDBHelper(this).updateFilterStatusTable(
						2,
						stus.status,
						stus.tmBH,
						stus.tmBM,
						stus.tmEH,
						stus.tmEM);
				stus = MASMSDbHelper.getDBHelper(this).getFilterStatus();

				mBtnOpenAsTimeBegin.setEnabled(false);
				mBtnOpenAsTimeEnd.setEnabled(false);
			}
		}
	}


}
