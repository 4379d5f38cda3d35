/*
 * Fills in the MANumberList hooks for the black list: its header picture, its menu texts, its
 * import screens and its MASMSFilter operations. The import actions start MACallLogBatchImport
 * with "from" naming the source and "to" set to "black". Add, delete and convert shorten the phone
 * number to the filter's maximum length before calling MASMSFilter. The list is loaded from a flat
 * name/phone array, with or without a text filter.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * Black-list screen. Every MASMSFilter read and removal here uses listId(): list 1 here, list 0
 * in MAWhiteNumList.
 */
public class MABlackNumList extends MANumberList 
{
	protected int listId()
	{
		return 1;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) 
		{
			int orientation = getResources().getConfiguration().orientation;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void subModifyHeadPicture(ImageView img)
	{
		img.setBackgroundResource(R.drawable.online);
	}
	
	@Override
	protected int SubPrepareOptionsMoveMenuSrcID()
	{
		return R.string.ma_numbers_move2white;
	}
	
	/**
	 * Always true, so the contacts import is offered for this list.
	 */
	protected boolean ifImportFromContacts()
	{
		return true;
	}

	@Override
	protected int SubImportFromContactsMenuSrcID()
	{
		return R.string.ma_batch_import_from_contacts;
	}
	
	@Override
	protected void SubImportFromContacts()
	{
    	// Builds the same intent as doImportFromContacts.
    	Intent intent = new Intent();
		intent.putExtra("from", "contract");
		intent.putExtra("to", "black");
		intent.setClass(this, MACallLogBatchImport.class);
		startActivity(intent);
	}
	
	protected void doImportFromContacts()
	{
		Intent intent = new Intent();
		intent.putExtra("from", "contract");
		intent.putExtra("to", "black");
		intent.setClass(this, MACallLogBatchImport.class);
		startActivity(intent);
	}
	
	protected void doImportFromCallLog()
	{
		Intent intent = new Intent();
		intent.putExtra("from", "calllog");
		intent.putExtra("to", "black");
		intent.setClass(this, MACallLogBatchImport.class);
		startActivity(intent);
	}
	
	protected void doImportFromSmsBox()
	{
		Intent intent = new Intent();
		intent.putExtra("from", "smsbox");
		intent.putExtra("to", "black");
		intent.setClass(this, MACallLogBatchImport.class);
		startActivity(intent);
	}
	
    @Override
	protected void DeleteItem(String strName,String strPhone)
    {
    	// A phone longer than MAX_PHONE_NUM_LEN keeps only its last MAX_PHONE_NUM_LEN characters,
    	// so a number three characters over the limit loses its first three; shorter numbers pass
    	// unchanged.
    	String num[] = {strName, strPhone.length()>MASMSFilter.MAX_PHONE_NUM_LEN?strPhone.substring(strPhone.length()-MASMSFilter.MAX_PHONE_NUM_LEN):strPhone};
    	MASMSFilter.getMASmsFilter(this).msfeRemoveNumber(listId(), num);
    }
    
    @Override
    protected void ConvertItem(String strName,String strPhone)
    {
    	// Adds the shortened entry to the white list, then removes it from list 1, the same id
    	// listId() returns, so the entry moves from one list to the other.
    	String num[] = {strName, strPhone.length()>MASMSFilter.MAX_PHONE_NUM_LEN?strPhone.substring(strPhone.length()-MASMSFilter.MAX_PHONE_NUM_LEN):strPhone};
    	String[][] whiteNums = new String[1][2];
    	whiteNums[0] = new String[2];
    	whiteNums[0][0] = num[0];
    	whiteNums[0][1] = num[1];
    	MASMSFilter.getMASmsFilter(this).msfeAddWhiteNumbers(whiteNums);
    	
    	String blackNum[] = {strName, num[1]};
    	MASMSFilter.getMASmsFilter(this).msfeRemoveNumber(1, blackNum);
    }
    
    @Override
	protected void AddItem(String strName,String strPhone)
    {
    	// Shortened the same way as in DeleteItem.
    	String num[] = {strName, strPhone.length()>MASMSFilter.MAX_PHONE_NUM_LEN?strPhone.substring(strPhone.length()-MASMSFilter.MAX_PHONE_NUM_LEN):strPhone};
    	
    	MASMSFilter.getMASmsFilter(this).msfeAddBalckNumber(num);
    }
    
    @Override
	protected void DeleteAllItem()
    {
    	MASMSFilter.getMASmsFilter(this).msfeRemoveAllNumber(listId());
    }
    
    
    @Override
	protected void getListContextDetails()
    {
    	String nums[] = MASMSFilter.getMASmsFilter(this).msfeGetNumbers(listId());
    	// When MASMSFilter returns null, numberList is not cleared and keeps its previous rows.
    	if(nums != null)
    	{
    		numberList.clear();
    		// entries come as name/phone pairs
    		for(int i=0;i<nums.length;i++,i++)
    		{
    			Map<String, String> numberItem = new HashMap<String, String>();
   	        	numberItem.put("name", nums[i]);
   	        	numberItem.put("phone", nums[i+1]);
   	        	numberList.add(numberItem);
    		}
    	}
    }
    

    @Override
	protected void getListContextDetailsWithFilter(String strFilter)
    {
    	String nums[] = MASMSFilter.getMASmsFilter(this).msfeGetNumbers(listId());
    	if(nums != null)
    	{
    		numberList.clear();
    		for(int i=0;i<nums.length;i++,i++)
    		{
    			// A plain substring test on either field; an empty filter matches every pair,
    			// because any string contains "".
    			if(nums[i].contains(strFilter)||nums[i+1].contains(strFilter))
    			{
    				Map<String, String> numberItem = new HashMap<String, String>();
   	        	    numberItem.put("name", nums[i]);
   	        	    numberItem.put("phone", nums[i+1]);
   	        	    numberList.add(numberItem);
    			}
    		}
    	}
    }

}
