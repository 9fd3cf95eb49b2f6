package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared state, settings and server-backed calls.
 * Server addresses come from settings; a new install points at this machine.
 */
public class GlobalClass
{
	public static final String PREFS = "FlcGisa";

	public static Context oApplicationContextStore = null;

	public static Activity oThisAnnouceActivity = null;

	// ---------------------------------------------------------------- settings

	public static String SharedPreferenceGet(String key, String defaultValue)
	{
		if (oApplicationContextStore == null) return defaultValue;
		String s = _Prefs().getString(key, defaultValue);
		return s == null ? defaultValue : s;
	}

	public static void SharedPreferenceSet(String key, String value)
	{
		if (oApplicationContextStore != null) _Prefs().edit().putString(key, value).commit();
	}

	private static SharedPreferences _Prefs()
	{
		return oApplicationContextStore.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- dispatch database and server

	public static String GetCallServerIp()
	{
		return SharedPreferenceGet("CallServerIp", "127.0.0.1");
	}

	public static String GetCallServerPort()
	{
		return SharedPreferenceGet("CallServerPort", "1433");
	}

	public static String GetCallDbName()
	{
		return SharedPreferenceGet("CallDbName", "callman");
	}

	public static String GetCallUserName()
	{
		return SharedPreferenceGet("CallUserName", "gisa");
	}

	public static String GetCallUserPw()
	{
		return SharedPreferenceGet("CallUserPw", "");
	}
}
