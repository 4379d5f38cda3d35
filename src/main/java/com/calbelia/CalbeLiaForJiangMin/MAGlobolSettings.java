/*
 * Static getters and setters for app-wide settings, all kept in one private SharedPreferences file
 * named by SETTING_INFOS and opened through the MASafeGuard instance. Each setting pairs a key
 * constant with a setter that writes with commit() and a getter that returns a default when the
 * key is absent. The defaults differ per setting, so a value that was never saved reads as that
 * getter's default.
 */
package com.calbelia.CalbeLiaForJiangMin;

import android.content.Context;
import android.content.SharedPreferences;

public class MAGlobolSettings {
	
	/**
	 * Renaming this or any key constant makes previously saved values unreachable, and the getters
	 * fall back to their defaults.
	 */
	public static final String SETTING_INFOS = "com.calbelia.MA.settings";
	
	//用户注册结果
	public static final String USER_REGISTER_RESULT = "USER_REGISTER_RESULT";

	public static void SetUserRegResult(int aResult)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		
		// commit() writes synchronously before returning, so a getter called right after sees the
		// new value; its boolean result is not checked.
		settings.edit().putInt(USER_REGISTER_RESULT, aResult).commit();
	}
		
	public static int GetUserRegResult()
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Reads 0 until SetUserRegResult has stored a value.
		return settings.getInt(USER_REGISTER_RESULT, 0);
	}
	
	
	public static final String SHOW_TASKMGR_ON_TOP = "SHOW_TASKMGR_ON_TOP";
	
	public static void SetShowTaskMgrOnTop(int aShowOnTop)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		
		settings.edit().putInt(SHOW_TASKMGR_ON_TOP, aShowOnTop).commit();
	}
		
	public static int GetShowTaskMgrOnTop()
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Unlike the registration and block-role settings, this defaults to 1, so a fresh install
		// reads 1 here.
		return settings.getInt(SHOW_TASKMGR_ON_TOP, 1);
	}
	
	
	//保存CDMA平台本机号码
	public static final String CDMA_CURRENT_PHONE = "CDMA_CURRENT_PHONE";
	
	public static void SetCDMACurrentPhone(String PhoneNum)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		
		settings.edit().putString(CDMA_CURRENT_PHONE, PhoneNum).commit();
	}
		
	public static String GetCDMACurrentPhone()
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been stored; the GSM number uses its own key,
		// so the two never overwrite each other.
		return settings.getString(CDMA_CURRENT_PHONE, "");
	}
	
	//保存GSM平台本机号码
	public static final String GSM_CURRENT_PHONE = "GSM_CURRENT_PHONE";
	
	public static void SetGSMCurrentPhone(String PhoneNum)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		
		settings.edit().putString(GSM_CURRENT_PHONE, PhoneNum).commit();
	}
		
	public static String GetGSMCurrentPhone()
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		return settings.getString(GSM_CURRENT_PHONE, "");
	}
	
	//保存通话拦截类型
	public static final String INCALL_BLOCK_ROLE = "INCALL_BLOCK_ROLE";
	
	public static void SetIncallBlockRole(int aRole)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		
		// The role is stored as a plain int; its meaning is defined by whatever code reads
		// GetIncallBlockRole.
		settings.edit().putInt(INCALL_BLOCK_ROLE, aRole).commit();
	}
		
	public static int GetIncallBlockRole()
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		return settings.getInt(INCALL_BLOCK_ROLE, 0);
	}
	
	//保存是否提示拦截的号码信息
	public static final String NOTIFY_BLOCK_INPUT = "NOTIFY_BLOCK_INPUT";
	
	public static void SetNotifyIncallBlock(int aNotify)
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		
		// The key is NOTIFY_BLOCK_INPUT even though the methods are named for incall notification,
		// so any direct read of the preference must use this constant.
		settings.edit().putInt(NOTIFY_BLOCK_INPUT, aNotify).commit();
	}
		
	public static int GetNotifyIncallBlock()
	{
		SharedPreferences settings = MASafeGuard.getInstance().getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
		// Defaults to 1, like the task manager setting.
		return settings.getInt(NOTIFY_BLOCK_INPUT, 1);
	}

}
