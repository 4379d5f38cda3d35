/*
 * Shows a form whose phone field is prefilled from the "current-ringing-call" intent extra, and
 * lets the user save that number, with an optional name, to the black list or the white list of
 * the MASMSFilter instance from getMASmsFilter, or cancel. Whichever button is pressed, the
 * activity closes afterwards.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/*
 * Offers to put the number of an ended call on the black or white list
 */
public class MACallEndNotify extends Activity {

    private Button         mBtnCANCEL;
    private Button         mBtnBlack;
    private Button         mBtnWhite;
    private EditText       edtPhone;
    private EditText       edtName;
    /**
     * Reference to this activity, so the anonymous click listeners can reach it as the context and
     * call finish.
     */
    private MACallEndNotify me;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        me = this;
        setContentView(R.layout.macallendnotify);
        mBtnBlack = (Button) findViewById(R.id.btnmacallendblack);
        mBtnWhite = (Button) findViewById(R.id.btnmacallendwhite);
        mBtnCANCEL = (Button) findViewById(R.id.btnmacallendcancel);
        edtPhone = (EditText) findViewById(R.id.macallendnumberphone_edit);
        edtName = (EditText) findViewById(R.id.macallendnumbername_edit);
        // The extra may be absent, in which case getStringExtra returns null.
        String strPhone = getIntent().getStringExtra("current-ringing-call");
        edtPhone.setText(strPhone);
        mBtnBlack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String strPhone = edtPhone.getText().toString();
                String strName = edtName.getText().toString();
                // The black list call takes one flat {name, phone} pair.
                String num[] = { strName, strPhone };
                MASMSFilter.getMASmsFilter(me).msfeAddBalckNumber(num);
                me.finish();
                }});
        mBtnWhite.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                String strPhone = edtPhone.getText().toString();
                String strName = edtName.getText().toString();
                // The white list call takes an array of pairs, so the single entry is wrapped as a
                // one-row table.
                String num[][] = { { strName, strPhone } };
                MASMSFilter.getMASmsFilter(me).msfeAddWhiteNumbers(num);
                me.finish();
                }});
        mBtnCANCEL.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                me.finish();
            }});
      }
}
