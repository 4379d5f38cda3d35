package com.calbelia.CalbeLiaForJiangMin;

import android.content.Intent;
import android.widget.ImageView;

/**
 * White-list screen, the mirror of MABlackNumList on list id 0.
 */
public class MAWhiteNumList extends MABlackNumList 
{
	@Override
	protected int listId()
	{
		return 0;
	}
	
	@Override
	protected void subModifyHeadPicture(ImageView img)
	{
		img.setBackgroundResource(R.drawable.contacts);
	}
	
	@Override
	protected int SubPrepareOptionsMoveMenuSrcID()
	{
		return R.string.ma_numbers_move2black;
	}
	
	@Override
	protected void SubImportFromContacts()
	{
		doImportFrom("contract");
	}
	
	protected void doImportFromContacts()
	{
		doImportFrom("contract");
	}
	
	protected void doImportFromCallLog()
	{
		doImportFrom("calllog");
	}
	
	protected void doImportFromSmsBox()
	{
		doImportFrom("smsbox");
	}
	
	private void doImportFrom(String from)
	{
		Intent intent = new Intent();
		intent.putExtra("from", from);
		intent.putExtra("to", "white");
		intent.setClass(this, MACallLogBatchImport.class);
		startActivity(intent);
	}
	
	// Longer numbers keep only their last MAX_PHONE_NUM_LEN characters, as AddItem stores them.
	private String[] numberPair(String strName, String strPhone)
	{
		return new String[] {strName, strPhone.length()>MASMSFilter.MAX_PHONE_NUM_LEN?strPhone.substring(strPhone.length()-MASMSFilter.MAX_PHONE_NUM_LEN):strPhone};
	}
	
	@Override
	protected void ConvertItem(String strName,String strPhone)
	{
		// The pair is added to the black list before it is removed from list 0.
		MASMSFilter.getMASmsFilter(this).msfeAddBalckNumber(numberPair(strName, strPhone));
		MASMSFilter.getMASmsFilter(this).msfeRemoveNumber(0, numberPair(strName, strPhone));
	}
	
	@Override
	protected void AddItem(String strName,String strPhone)
	{
		MASMSFilter.getMASmsFilter(this).msfeAddWhiteNumbers(new String[][] {numberPair(strName, strPhone)});
	}
}
