package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.CompletableFuture;

/**
 * The app's shared state, settings and server-backed calls.
 * Server addresses come from settings; a new install points at this machine.
 */
public class GlobalClass
{
	public static final String PREFS = "FlcGisa";

	public static Context oApplicationContextStore = null;

	public static Activity oThisAnnouceActivity = null;

	// 로그인한 기사
	public static String sUserId = "";
	public static String sUserName2 = "";
	public static String sUserGroup = "";
	public static String sUserGroupId2 = "";
	public static String sUserPhoneNumberDb = "";

	// 푸시 초기화가 아직 안 됨
	public static boolean bFCMInitNeeded = true;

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

	// ---------------------------------------------------------------- login

	private static void _DbStart()
	{
		DBAsyncClass.ConnectionPoolStartSync(GetCallServerIp() + ":" + GetCallServerPort(), GetCallDbName(), GetCallUserName(), GetCallUserPw());
	}

	// "OK" 로그인, "TEL" 전화번호 인증이 더 필요, "NG" 아이디 또는 암호가 틀림
	public static CompletableFuture<String> LoginAsync(Activity a, String id, String pw)
	{
		_DbStart();
		return DBAsyncClass.GetOneRowParamAsync("select 암호, 전화인증 from 기사 where 기사아이디 = ?", id).thenApply(row -> {
			if (row.length == 0 || !row[0].equals(pw)) return "NG";
			return row[1].equals("1") ? "TEL" : "OK";
		});
	}

	// 전화번호로 등록된 기사아이디, 없으면 ""
	public static CompletableFuture<String> LoginWithPhonenumberAsync(String phone)
	{
		_DbStart();
		return DBAsyncClass.GetOneRowParamAsync("select 기사아이디 from 기사 where 전화번호 = ? and 전화번호 <> ''", phone)
				.thenApply(row -> row.length == 0 ? "" : row[0]);
	}

	// 아이디, 암호와 이 기기의 전화번호가 모두 맞으면 기사아이디, 아니면 ""
	public static CompletableFuture<String> LoginWithIdPhonenumberAsync(String id, String pw, String phone)
	{
		_DbStart();
		return DBAsyncClass.GetOneRowParamAsync("select 기사아이디 from 기사 where 기사아이디 = ? and 암호 = ? and 전화번호 = ? and 전화번호 <> ''", id, pw, phone)
				.thenApply(row -> row.length == 0 ? "" : row[0]);
	}

	public static CompletableFuture<Boolean> GetUserValueAsync(Activity a)
	{
		return DBAsyncClass.GetOneRowParamAsync("select 기사명, 대리점명, 대리점코드, 전화번호 from 기사 where 기사아이디 = ?", sUserId).thenApply(row -> {
			if (row.length == 0) return false;
			sUserName2 = row[0];
			sUserGroup = row[1];
			sUserGroupId2 = row[2];
			sUserPhoneNumberDb = row[3];
			return true;
		});
	}

	public static CompletableFuture<Void> LoginStatusSaveAsync(Activity a)
	{
		return CompletableFuture.runAsync(() -> {
			SharedPreferenceSet("sUserId", sUserId);
			SharedPreferenceSet("sUserName2", sUserName2);
			SharedPreferenceSet("sUserGroup", sUserGroup);
			SharedPreferenceSet("sUserGroupId2", sUserGroupId2);
			SharedPreferenceSet("sUserPhoneNumberDb", sUserPhoneNumberDb);
		}, new MyExecutor());
	}

	public static void LoginStatusLoad(Context c)
	{
		if (oApplicationContextStore == null && c != null) oApplicationContextStore = c.getApplicationContext();
		sUserId = SharedPreferenceGet("sUserId", "");
		sUserName2 = SharedPreferenceGet("sUserName2", "");
		sUserGroup = SharedPreferenceGet("sUserGroup", "");
		sUserGroupId2 = SharedPreferenceGet("sUserGroupId2", "");
		sUserPhoneNumberDb = SharedPreferenceGet("sUserPhoneNumberDb", "");
	}

	public static void LoginStatusClear()
	{
		sUserId = sUserName2 = sUserGroup = sUserGroupId2 = sUserPhoneNumberDb = "";
		for (String k : new String[]{"sUserId", "sUserName2", "sUserGroup", "sUserGroupId2", "sUserPhoneNumberDb"})
			SharedPreferenceSet(k, "");
	}

	public static void LogSave(Context c, String event, String detail)
	{
		DBAsyncClass.ExecuteParamAsync("insert into 기사로그 (기사아이디, 구분, 내용) values (?, ?, ?)", sUserId, event, detail);
	}

	public static CompletableFuture<Long> UpdateKeepAliveDateTimeAsync()
	{
		return DBAsyncClass.ExecuteParamAsync("update 기사 set 최종접속시간 = getdate() where 기사아이디 = ?", sUserId);
	}

	// ---------------------------------------------------------------- push

	// 이 기사의 푸시 등록 아이디를 서버에 남긴다
	public static CompletableFuture<Boolean> ServerJob_PushRegisterAsync(String sRegId)
	{
		return DBAsyncClass.ExecuteParamAsync("update 기사 set 푸시토큰 = ? where 기사아이디 = ?", sRegId, sUserId).thenApply(n -> n > 0);
	}

	// 등록 아이디 또는 기사아이디로 푸시 등록을 지운다
	public static CompletableFuture<Boolean> ServerJob_PushUnregisterAsync(String sRegIdOrUserId)
	{
		return DBAsyncClass.ExecuteParamAsync("update 기사 set 푸시토큰 = '' where 푸시토큰 = ? or 기사아이디 = ?", sRegIdOrUserId, sRegIdOrUserId).thenApply(n -> n > 0);
	}
}
