/*
 * Holds the app-wide static state shared by every screen and service: the logged-in driver, screen
 * references, flags and caches. It also wraps the settings store, the dispatch database and the
 * one-line dispatch server protocol. Settings live in one private SharedPreferences file reached
 * through oApplicationContextStore, so GlobalInit or LoginStatusLoad must store that context
 * first; until then reads return their defaults and writes are dropped. Login runs LoginAsync,
 * which starts the database pool, then GetUserValueAsync fills the driver fields and
 * LoginStatusSaveAsync persists them for LoginStatusLoad after a restart. Most database calls
 * return DBAsyncClass futures, and some also copy their result into static fields.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

/**
 * The app's shared state, settings and server-backed calls.
 * Server addresses come from settings; a new install points at this machine.
 */
public class GlobalClass
{
	/**
	 * Name of the private preferences file that holds every setting and the saved login.
	 */
	public static final String PREFS = "FlcGisa";

	/**
	 * Application context; null until GlobalInit or LoginStatusLoad runs. SharedPreferenceGet and
	 * SharedPreferenceSet, MessageBoxAutoClose, StopAllPlaying and InfoGetNetworkConnectedExt skip
	 * their work while it is null.
	 */
	public static Context oApplicationContextStore = null;

	public static Activity oThisAnnouceActivity = null;

	// 로그인한 기사
	public static String sUserId = "";
	/**
	 * Filled by GetUserValueAsync; sUserName2 and sUserGroup are the driver and agency names that
	 * most queries below filter on.
	 */
	public static String sUserName2 = "";
	public static String sUserGroup = "";
	public static String sUserGroupId2 = "";
	public static String sUserPhoneNumberDb = "";

	// 푸시 초기화가 아직 안 됨
	public static boolean bFCMInitNeeded = true;

	// 화면
	public static Activity oThisLoginActivity, oThisJobMainActivity, oThisJobMainViewAllActivity, oThisAdminListActivity,
			oThisAlertCanceledActivity, oThisAlertShowActivity, oThisCardPayResult, oThisCardTestActivity,
			oThisCashGetInputActivity, oThisChangeArriveTimeActivity, oThisChangeDestinationActivity,
			oThisChargeStoreActivity, oThisChatRoomMainPagerActivity, oThisChatRoomOpen2Activity, oThisChatRoomOpenActivity,
			oThisJTNetCashGetInputActivity, oThisJTNetPayListActivity, oThisJTNetResultActivity,
			oThisKICCCashGetInputActivity_, oThisKICCPayListActivity_, oThisKICCResultActivity,
			oThisKISCashGetInputActivity, oThisKISPayListActivity, oThisKISResultActivity,
			oThisKsnetVanPgCashGetInputActivity, oThisKsnetVanPgPayListActivity, oThisKsnetVanPgResultActivity,
			oThisMapActivity, oThisMapViewTypeSetupActivity, oThisNaverMapFragmentActivity, oThisPayViewDoActivity,
			oThisPreventAbuseAlertActivity, oThisSharingViewSettingActivity, oThisStatisticsActivity,
			oThisStatisticsActivity20220228old, oThisStoreNoticeOneActivity, oThisTelSmsSendActivity_,
			oThisVirtualAccountMoneyOutActivity;

	// 서버
	public static String sCallServerIpDebugMode = "";
	public static String sServerName = "";
	/**
	 * Chosen server ip and port for TcpSendRecvCallManAsync. They are volatile because that method
	 * reads them on executor threads, and an empty value means not chosen yet.
	 */
	private static volatile String _sCurrentCallServerIp = "";
	private static volatile String _sCurrentCallServerPort = "";

	// 기사 상태
	public static String sUserGroupPart_ = "";
	public static String sUserSubJisaName = "";
	public static String sUserSubJisaNameAgencyStoreXml = "";
	public static int iUserSubJisaGroupViewFix = 0;
	public static volatile boolean bUserGroupPartUsingFlag_ = false;
	public static String sWorkerRemainMoney = "";
	public static String sAgencyRemainMoney = "";
	public static String sWorkerLastLatitude = "";
	public static String sWorkerLastLongitude = "";

	// DEService
	public static volatile int _iLastJobRecoveryModeTrackingFlag_ = 0;
	public static volatile boolean bEndAsyncDe_Sync = false;
	public static volatile boolean bUpdate2CheckNeededFlag_ = false;
	public static volatile int iHeartBeat = 0;
	public static volatile String sDEInfoMessage = "";
	public static String sGCMGlobalClassPushAllowedFlag = "";

	// 소리
	public static final String sAlarmSoundPathDefaultValue = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
	/**
	 * Starts as the system notification sound; CheckInitAlarmSync reloads it from settings.
	 */
	public static String sAlarmSoundPath = sAlarmSoundPathDefaultValue;
	public static String sVoiceSpeed_ = "2";

	// 대리점 설정
	public static volatile boolean bShowOrderRemainTimeOrderFlag = false;
	public static volatile boolean bShowOrderOldFirstOnlyFlag_ = false;
	public static volatile boolean bViewAllFlag_ = false;
	public static volatile boolean bWorkerHideStoreChargeListFlag = false;
	public static volatile int iCallFeePgmUseFlag = 0;
	public static volatile long lWorkerStatisticsViewSettingFlag = 0;
	public static volatile boolean bWorkerStatisticsViewSettingFlagRefresh = false;

	// 작업 목록
	public static volatile int iCurJobMode_Sync = 1;
	public static volatile int iCurDisplayDataSet_Sync = 1;
	public static int iSelectedPosition = 0;
	public static final ArrayList<String> alCallItemSetScreenLock = new ArrayList<>();
	public static ArrayList<CallItemClass> alCallItemSetViewAllLock = new ArrayList<>();
	/**
	 * Guarded by synchronizing on the list itself in CallItemCacheGetOld, ClearCacheOne and
	 * clearCacheItemForViewAll; other code touching it must lock the same way.
	 */
	public static final ArrayList<CallItemClass> alCallItemCacheForViewAll = new ArrayList<>();
	public static volatile boolean bEndAsyncJobViewAll_Sync = false;
	public static volatile boolean bRefresh_SyncOld = false;
	public static volatile boolean bJobMinViewAllCalledFlag = false;
	public static boolean bShowOldFirstWorkerSetViewAll = false;
	public static int iServerCheckDelay = 3000;
	public static CallItemClass _oCallItem = null;
	public static volatile boolean bRequestToConfirm = false;

	// 알림, 공지
	public static String sWorkerAlertNoStore = "";
	public static String sWorkerAlertStoreName = "";
	public static String sWorkerAlertStoreAgencyName = "";
	public static String sWorkerAlertStoreNoticeMsg = "";
	public static String sAlertAutoCloseCount = "0";
	public static String sAlertShowCompletedNo = "";
	public static volatile boolean bAlertShowActivatedFlag = false;
	public static String sAutoConfirmFlag = "";
	public static String sAlertMsgToStore = "";
	public static String sSelectedStoreName = "";
	public static String sXmlArgTemp = "";
	public static String sShowSharingOtherAgencyNamesXml = "";
	public static String sShowSharingOtherAgencyNamesInSqlCondition = "";
	public static String sChangeDestinationArgXml = "";
	public static volatile String sChangedDestinationResultPush = "";
	public static String sVirtualAccountArgXml = "";

	// 지도
	public static int _iMapTypeNaver0Daum1 = 1;
	public static int _iMapViewTypeRotate = 2;
	public static int _iMapViewTypeS1 = 1, _iMapViewTypeS2 = 1, _iMapViewTypeS3 = 1, _iMapViewTypeS4 = 1;
	public static int iMapDrawSafeDelayValue = 0;
	public static int iMapStoreShowStore1Dest2All3CallAll4 = 1;
	public static CallItemClass oMapShowCallItemStore = null;
	public static String sMapStoreXml = "";
	public static String sMapStoreLatitude520Store = "", sMapStoreLongitude520Store = "";
	public static String sMapStoreLatitude520Dest = "", sMapStoreLongitude520Dest = "";

	// 결제 화면
	public static CallItemClass oPayViewCallItem = null;
	public static String sPayViewCallId = "";
	public static String sPayViewAutoGo = "";
	public static String sPayViewBusinessNo = "";
	public static String sPayViewCatId = "";
	public static String sPayViewStartOrderMoney = "0";
	public static String sPayViewTempXml = "";
	public static int iPayViewCardListViewAllModeFlag = 0;
	public static int iPayViewStartSplitMonth = 1;

	// ---------------------------------------------------------------- settings

	public static String SharedPreferenceGet(String key, String defaultValue)
	{
		// With no context there is no file to read, so the default is returned; a stored null is
		// also mapped to the default, so callers can call equals on the result.
		if (oApplicationContextStore == null) return defaultValue;
		String s = _Prefs().getString(key, defaultValue);
		return s == null ? defaultValue : s;
	}

	public static void SharedPreferenceSet(String key, String value)
	{
		// commit writes synchronously, so this blocks the calling thread until the file is
		// written; without a context the value is lost.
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
		// Builds "host:port" from settings on every call, so a changed server setting takes effect
		// at the next login attempt; each login method calls this first.
		DBAsyncClass.ConnectionPoolStartSync(GetCallServerIp() + ":" + GetCallServerPort(), GetCallDbName(), GetCallUserName(), GetCallUserPw());
	}

	// "OK" 로그인, "TEL" 전화번호 인증이 더 필요, "NG" 아이디 또는 암호가 틀림
	public static CompletableFuture<String> LoginAsync(Activity a, String id, String pw)
	{
		_DbStart();
		// No row means the id or password did not match; a 전화인증 value of "1" means phone
		// verification is still needed, and any other value is a full login.
		return DBAsyncClass.GetOneRowParamAsync("select 전화인증 from 기사 where 기사아이디 = ? and 암호 = ?", id, pw).thenApply(row -> {
			if (row.length == 0) return "NG";
			return row[0].equals("1") ? "TEL" : "OK";
		});
	}

	// 전화번호로 등록된 기사아이디, 없으면 ""
	public static CompletableFuture<String> LoginWithPhonenumberAsync(String phone)
	{
		_DbStart();
		// The 전화번호 <> '' condition stops an empty phone string from matching drivers who have no
		// phone stored.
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
		// Needs sUserId set first; when no row comes back it returns false and leaves the existing
		// driver fields unchanged.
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
		// Runs the five synchronous commits off the calling thread; the keys are the same ones
		// LoginStatusLoad and LoginStatusClear use.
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
		// Stores the context here so the preference reads below work even if GlobalInit has not
		// run yet.
		if (oApplicationContextStore == null && c != null) oApplicationContextStore = c.getApplicationContext();
		sUserId = SharedPreferenceGet("sUserId", "");
		sUserName2 = SharedPreferenceGet("sUserName2", "");
		sUserGroup = SharedPreferenceGet("sUserGroup", "");
		sUserGroupId2 = SharedPreferenceGet("sUserGroupId2", "");
		sUserPhoneNumberDb = SharedPreferenceGet("sUserPhoneNumberDb", "");
	}

	public static void LoginStatusClear()
	{
		// Clears both the fields and the stored copies, so a later LoginStatusLoad finds an empty
		// sUserId, which CheckAndEndSystemTerminatedMe treats as needing a new login.
		sUserId = sUserName2 = sUserGroup = sUserGroupId2 = sUserPhoneNumberDb = "";
		for (String k : new String[]{"sUserId", "sUserName2", "sUserGroup", "sUserGroupId2", "sUserPhoneNumberDb"})
			SharedPreferenceSet(k, "");
	}

	public static void LogSave(Context c, String event, String detail)
	{
		// The future is not returned, so the caller never learns whether the insert failed.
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
		// True when at least one driver row changed; false when sUserId matched no row.
		return DBAsyncClass.ExecuteParamAsync("update 기사 set 푸시토큰 = ? where 기사아이디 = ?", sRegId, sUserId).thenApply(n -> n > 0);
	}

	// 등록 아이디 또는 기사아이디로 푸시 등록을 지운다
	public static CompletableFuture<Boolean> ServerJob_PushUnregisterAsync(String sRegIdOrUserId)
	{
		// The same value is compared with both the token and the driver id, so passing either kind
		// clears the token; true if any row changed.
		return DBAsyncClass.ExecuteParamAsync("update 기사 set 푸시토큰 = '' where 푸시토큰 = ? or 기사아이디 = ?", sRegIdOrUserId, sRegIdOrUserId).thenApply(n -> n > 0);
	}

	// ---------------------------------------------------------------- start and end

	public static boolean GlobalInit(Activity a)
	{
		// The context is stored first because every following setting read depends on it; settings
		// never stored keep the defaults shown, e.g. rotate 2 and S1 to S4 1.
		oApplicationContextStore = a.getApplicationContext();
		_iMapViewTypeRotate = ToolsClass.ToInt(SharedPreferenceGet("MapViewTypeRotate", "2"));
		_iMapViewTypeS1 = ToolsClass.ToInt(SharedPreferenceGet("MapViewTypeS1", "1"));
		_iMapViewTypeS2 = ToolsClass.ToInt(SharedPreferenceGet("MapViewTypeS2", "1"));
		_iMapViewTypeS3 = ToolsClass.ToInt(SharedPreferenceGet("MapViewTypeS3", "1"));
		_iMapViewTypeS4 = ToolsClass.ToInt(SharedPreferenceGet("MapViewTypeS4", "1"));
		// Stored as the text "true"; any other value means false.
		bShowOldFirstWorkerSetViewAll = SharedPreferenceGet("bShowOldFirst", "false").equals("true");
		sShowSharingOtherAgencyNamesXml = SharedPreferenceGet("sharingviewsettingmychoices", "");
		return true;
	}

	// 기사가 로그아웃하지 않고 끝내면 서비스와 화면을 모두 닫는다
	public static void EndProgramClean(Context c)
	{
		// Raises both end flags, stops vibration, removes the GPS listener registered by
		// GpsCheckAndStartIfNeeded and stops both services before closing screens.
		bEndAsyncDe_Sync = true;
		bEndAsyncJobViewAll_Sync = true;
		StopAllPlaying();
		if (_oGpsUpdating != null && _oGpsListener != null) _oGpsUpdating.removeUpdates(_oGpsListener);
		// Nulling both fields lets a later GpsCheckAndStartIfNeeded register again, because it
		// skips only when _oGpsUpdating equals the current manager.
		_oGpsUpdating = null;
		_oGpsListener = null;
		c.stopService(new Intent(c, DEService.class));
		c.stopService(new Intent(c, PersistentService.class));
		// 앱 화면을 모두 닫는다: 부른 화면과 그 아래 화면들, 그리고 로그인·주 화면
		if (c instanceof Activity) ((Activity) c).finishAffinity();
		for (Activity a : new Activity[]{oThisLoginActivity, oThisJobMainActivity})
			if (a != null) a.finish();
	}

	/**
	 * Raises only the DE end flag and stops vibration; screens, GPS updates and services are left
	 * as they are.
	 */
	public static void EndProgramCleanCalledFromService(Context c)
	{
		bEndAsyncDe_Sync = true;
		StopAllPlaying();
	}

	// 시스템이 앱을 다시 띄워 로그인 정보가 없으면 로그인부터 다시 한다
	public static boolean CheckAndEndSystemTerminatedMe(Activity a)
	{
		// A non-empty sUserId means login state exists, so nothing happens. When it is empty, the
		// method sets the recovery flag to 1, shows a message, finishes the screen and returns
		// true, so the caller knows the screen is closing.
		if (!sUserId.equals("")) return false;
		_iLastJobRecoveryModeTrackingFlag_ = 1;
		MessageBoxAutoClose("시스템에 의해서 앱이 재시작되었습니다. 다시 로그인을 해주십시오");
		a.finish();
		return true;
	}

	public static boolean InfoGetNetworkConnectedExt()
	{
		return oApplicationContextStore != null && ToolsClass.InfoGetNetworkConncted(oApplicationContextStore);
	}

	public static boolean GetCheckVibrateNetworkStatus(Context c)
	{
		// When offline it vibrates and shows a message before returning false.
		if (ToolsClass.InfoGetNetworkConncted(c)) return true;
		ToolsClass.SoundVibration(c);
		MessageBoxAutoClose("네트워크 연결을 확인해 주십시오");
		return false;
	}

	// 서버 시간과 1분 넘게 차이나면 기기 시간이 틀린 것이다
	public static boolean DateTimeCheckHack(Context c)
	{
		try
		{
			// Blocks until the query finishes; style 120 makes the server time a yyyy-mm-dd
			// hh:mi:ss string.
			String s = DBAsyncClass.GetOneValueAsync("select convert(varchar(19), getdate(), 120)").get();
			// An empty reply or any exception counts as a pass, so only a readable server time can
			// fail. E.g. a 90000 ms difference returns false and 30000 ms returns true.
			if (s.equals("")) return true;
			return Math.abs(ToolsClass.GetDateFromString(s).getTime() - System.currentTimeMillis()) < 60000;
		}
		catch (Exception e)
		{
			return true;
		}
	}

	// 알람 설정을 다시 읽는다
	public static void CheckInitAlarmSync()
	{
		sAlarmSoundPath = SharedPreferenceGet("sAlarmSoundPath", sAlarmSoundPathDefaultValue);
	}

	public static String GetDevicePhoneNumber(Context c)
	{
		return ToolsClass.InfoGetPhoneNumber(c);
	}

	public static String GetAppPackageName(Context c)
	{
		return c.getPackageName();
	}

	public static int GetCardAppVersionCode(Context c)
	{
		return ToolsClass.InfoGetVersionCode(c, "com.blueriver.leadcall.u3000");
	}

	public static String KakaoMapApiKey_NATIVE()
	{
		return SharedPreferenceGet("KakaoMapApiKey", "");
	}

	// 안전교육 동영상을 본 적이 있는지
	public static boolean CheckSafetyMovieDone()
	{
		// Only the stored text "1" counts as watched; CheckSafetyMovie writes it when its dialog
		// is confirmed, before opening the video.
		return SharedPreferenceGet("SafetyMovieDone", "").equals("1");
	}

	public static void CheckSafetyMovie(Activity a)
	{
		ToolsClass.MessageBoxOk(a, (d, w) -> {
			SharedPreferenceSet("SafetyMovieDone", "1");
			ToolsClass.WwwBrowserOpenUrl(a, SharedPreferenceGet("SafetyMovieUrl", "http://127.0.0.1:8080/safety"));
		}, "안전교육", "안전교육 동영상을 시청한 후 다시 로그인 해주십시오", "확인");
	}

	// 오늘 안전점검을 했는지
	public static boolean CheckDailySafetyCheckDone()
	{
		// Compares the saved date with the first 10 characters of the current date-time string, so
		// the check is due again once that date part changes.
		return SharedPreferenceGet("DailySafetyCheckDate", "").equals(ToolsClass.GetDateTimeStringNow().substring(0, 10));
	}

	public static void CheckDailySafetyCheck(Activity a)
	{
		ToolsClass.MessageBoxOk(a, (d, w) -> {
			// Saves today's date before opening the main screen, so CheckDailySafetyCheckDone
			// stays true for the rest of the day.
			SharedPreferenceSet("DailySafetyCheckDate", ToolsClass.GetDateTimeStringNow().substring(0, 10));
			a.startActivity(new Intent(a, JobMainActivity.class));
		}, "안전점검", "안전모, 브레이크, 전조등을 점검하셨습니까?", "점검완료");
	}

	// ---------------------------------------------------------------- messages and sound

	public static void MessageBoxAutoClose(String msg)
	{
		// The message is dropped while no context is stored.
		if (oApplicationContextStore != null) ToolsClass.MessageBoxAutoClose(oApplicationContextStore, msg);
	}

	public static void MessageBox(Activity a, String msg)
	{
		ToolsClass.MessageBoxShow(a, "", msg, "확인");
	}

	public static void DebugMsg(String msg)
	{
		Log.d("GlobalClass", msg);
	}

	public static void PlayDingDong(Context c)
	{
		ToolsClass.SoundVibration(c);
	}

	public static void StopAllPlaying()
	{
		// Only vibration is cancelled; with no context nothing happens.
		if (oApplicationContextStore == null) return;
		android.os.Vibrator v = (android.os.Vibrator) oApplicationContextStore.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null) v.cancel();
	}

	// ---------------------------------------------------------------- dispatch server: one line out, one line back

	public static String GetCurrentCallServerIp()
	{
		// An empty current ip falls back to the configured server ip.
		return _sCurrentCallServerIp.equals("") ? GetCallServerIp() : _sCurrentCallServerIp;
	}

	public static void LoadLastServerIp()
	{
		// A non-empty debug ip overrides everything; otherwise the last saved ip is used, or the
		// configured ip when none was saved.
		_sCurrentCallServerIp = sCallServerIpDebugMode.equals("") ? SharedPreferenceGet("LastServerIp", GetCallServerIp()) : sCallServerIpDebugMode;
	}

	// 서버 포트 목록 (쉼표로 구분) 중 하나를 고른다
	public static void ServerRandomPortSet()
	{
		// Splits the comma list and keeps the trimmed entry at index RandomGetInt(ports.length);
		// with the setting absent the list has only "15000".
		String[] ports = SharedPreferenceGet("CallManServerPorts", "15000").split(",");
		_sCurrentCallServerPort = ports[ToolsClass.RandomGetInt(ports.length)].trim();
	}

	public static CompletableFuture<String> TcpSendRecvCallManAsync(String command, String replyOnFailure)
	{
		return CompletableFuture.supplyAsync(() -> {
			// The port is chosen on first use and then kept for every later call.
			if (_sCurrentCallServerPort.equals("")) ServerRandomPortSet();
			try (Socket so = new Socket())
			{
				// Connect timeout is 10 s and read timeout 30 s; a timeout, refused connection or
				// any other exception yields replyOnFailure instead of throwing.
				so.connect(new InetSocketAddress(GetCurrentCallServerIp(), ToolsClass.ToInt(_sCurrentCallServerPort)), 10000);
				so.setSoTimeout(30000);
				Writer w = new OutputStreamWriter(so.getOutputStream(), StandardCharsets.UTF_8);
				// One line goes each way, so newlines in the command are sent as carriage returns
				// and the reply's carriage returns become newlines again. E.g. "a\nb" goes out as
				// "a\rb\n".
				w.write(command.replace("\n", "\r") + "\n");
				w.flush();
				String reply = new BufferedReader(new InputStreamReader(so.getInputStream(), StandardCharsets.UTF_8)).readLine();
				// A closed stream with no line also gives replyOnFailure.
				return reply == null ? replyOnFailure : reply.replace("\r", "\n");
			}
			catch (Exception e)
			{
				return replyOnFailure;
			}
		}, new MyExecutor());
	}

	public static CompletableFuture<String> TcpSendRecvCallManXmlCardserverAsync(String xml)
	{
		return TcpSendRecvCallManAsync(xml, "");
	}

	// 콜의 변경을 서버가 관련 기기에 푸시하도록 요청한다
	public static void RequestServerPush(String agencyName, String code, String callId)
	{
		// The reply is not read by anyone; the push request is fire and forget.
		TcpSendRecvCallManAsync("[PUSH]" + agencyName + "/" + code + "/" + callId, "");
	}

	public static void SendMessageStoreWithCallId(String callId, String message)
	{
		// Store and agency names are copied from the call row, so nothing is inserted when callId
		// matches no call.
		DBAsyncClass.ExecuteParamAsync("insert into 상점공지 (상점명, 대리점명, 기사명, 내용) select 콜업체명, 대리점명, ?, ? from 콜테이블 where 전표번호 = ?",
				sUserName2, message, ToolsClass.ToLong(callId));
	}

	// ---------------------------------------------------------------- agency settings (대리점설정)

	static CompletableFuture<String> _AgencySettingLoadAsync(String agency, String name)
	{
		// One value per agency and setting name, and a missing setting reads as "". The wrappers
		// below return the raw text, and some also parse it into a static field.
		return DBAsyncClass.GetOneRowParamAsync("select 값 from 대리점설정 where 대리점명 = ? and 설정명 = ?", agency, name).thenApply(row -> row.length == 0 ? "" : row[0]);
	}

	public static CompletableFuture<String> UpdateUseMinusTimeCounterAsync()
	{
		return _AgencySettingLoadAsync(sUserGroup, "마이너스시간표시");
	}

	public static CompletableFuture<String> SetCallGetAllowedWhenMoneyMinusFlagAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "잔액부족배차허용");
	}

	public static CompletableFuture<String> SetShowDestinationDistanceFlag_Async_(String agency)
	{
		return _AgencySettingLoadAsync(agency, "목적지거리표시");
	}

	public static CompletableFuture<String> SetCallFeeCalcReady_Async(String agency, String worker)
	{
		return _AgencySettingLoadAsync(agency, "요금계산");
	}

	public static CompletableFuture<Integer> SetCallFeePgmUseFlag_Async(String agency)
	{
		// The ToInt of the text is both stored in iCallFeePgmUseFlag and returned.
		return _AgencySettingLoadAsync(agency, "요금프로그램사용").thenApply(v -> iCallFeePgmUseFlag = ToolsClass.ToInt(v));
	}

	public static CompletableFuture<String> SetTouchLockUseFlagAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "터치잠금");
	}

	public static CompletableFuture<String> UpdateWokerMessageProhibitedFlag_Async()
	{
		return _AgencySettingLoadAsync(sUserGroup, "기사메시지금지");
	}

	public static CompletableFuture<Boolean> UpdateWorkerHideStoreChargeListFlagAsync()
	{
		// Only the text "1" turns the flag on; the same rule applies to 전체보기 below.
		return _AgencySettingLoadAsync(sUserGroup, "상점충전목록숨김").thenApply(v -> bWorkerHideStoreChargeListFlag = v.equals("1"));
	}

	public static CompletableFuture<Boolean> UpdateViewAllFlagAsync()
	{
		return _AgencySettingLoadAsync(sUserGroup, "전체보기").thenApply(v -> bViewAllFlag_ = v.equals("1"));
	}

	public static CompletableFuture<String> UpdateAutoChangeTabFlagAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "자동탭변경");
	}

	public static CompletableFuture<String> UpdatePenaltyStatusFlag_Async()
	{
		return _AgencySettingLoadAsync(sUserGroup, "페널티");
	}

	public static CompletableFuture<String> SetCallGetPriorityVariablesAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "배차우선순위");
	}

	public static CompletableFuture<Boolean> SetInsuranceUseFlagAsync(String agency, String worker)
	{
		// 보험 화면이 보여줄 기사의 보험 정보도 함께 읽는다
		return _AgencySettingLoadAsync(agency, "보험사용").thenApply(v -> DataClass.bInsuranceUseFlag = v.equals("1"))
				.thenCompose(b -> DataClass.InsuranceInfoSetAsync(agency, worker).thenApply(x -> b));
	}

	public static CompletableFuture<String> SetCallViewDistanceSettingFlagAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "콜보기거리");
	}

	public static CompletableFuture<String> SetOtherAgencyCallViewSelectionDisabledFlagAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "타대리점콜선택금지");
	}

	public static CompletableFuture<String> SetHideDestinationDetailFlagAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "목적지상세숨김");
	}

	public static CompletableFuture<String> SetCallViewTimeViewTypeCountdownFlagAsync(String agency)
	{
		return _AgencySettingLoadAsync(agency, "시간카운트다운");
	}

	// 대리점이 상점마다 현금카드 변경을 허용하면 1
	public static CompletableFuture<Integer> CheckCheoinMethodStore_Async_(String agencyName, String storeName)
	{
		// The setting text is parsed with ToInt.
		return _AgencySettingLoadAsync(agencyName, "현금카드변경").thenApply(ToolsClass::ToInt);
	}

	// 결제 전에 콜의 결제 정보를 서버에서 다시 읽는다
	public static CompletableFuture<String[]> CheckCheoinMethodAndPrepareRecalcAsync(String callId)
	{
		// Returns the raw row; an empty array means the call was not found.
		return DBAsyncClass.GetOneRowParamAsync("select 결제방식, 결제결과, 결제금액 from 콜테이블 where 전표번호 = ?", ToolsClass.ToLong(callId));
	}

	// ---------------------------------------------------------------- calls

	public static CompletableFuture<Boolean> ModifyCallFeeAsync(Activity a, String callId, int oldFee, int newFee)
	{
		// The update matches only while 요금 still equals oldFee, so if the fee changed meanwhile no
		// row changes and the result is false.
		return DBAsyncClass.ExecuteParamAsync("update 콜테이블 set 요금 = ?, 최종변경시간 = getdate() where 전표번호 = ? and 요금 = ?", newFee, ToolsClass.ToLong(callId), oldFee)
				.thenApply(n -> n > 0);
	}

	public static CompletableFuture<Long> UpdateDestinationAsync(String callId, String newDest)
	{
		return DBAsyncClass.ExecuteParamAsync("update 콜테이블 set 목적지 = ?, 최종변경시간 = getdate() where 전표번호 = ?", newDest, ToolsClass.ToLong(callId));
	}

	// 대리점이 취소한 대기 콜에서 기사를 뺀다
	public static CompletableFuture<Long> DelCallWorkerNameWhenStatus1Async(String callId)
	{
		// The 결과 = 1 condition leaves calls in any other state untouched.
		return DBAsyncClass.ExecuteParamAsync("update 콜테이블 set 배정담당 = '' where 전표번호 = ? and 결과 = 1", ToolsClass.ToLong(callId));
	}

	// 현금 결제: 상점 승인 대기 (3)
	public static CompletableFuture<Boolean> SetPayResultCashAsync(Activity a, CallItemClass item, String cashAmount)
	{
		// Sets 결제결과 to '3', which IsCashPayAvailable then treats as already paid.
		return DBAsyncClass.ExecuteParamAsync("update 콜테이블 set 결제방식 = '현금', 결제결과 = '3', 결제금액 = ?, 최종변경시간 = getdate() where 전표번호 = ?",
				cashAmount, ToolsClass.ToLong(item.getCallIdNo())).thenApply(n -> n > 0);
	}

	// 카드 승인 (1) 이나 현금 결제 (3, 4) 가 끝난 콜은 현금 결제를 할 수 없다
	public static boolean IsCashPayAvailable(CallItemClass item)
	{
		// E.g. "1", "3" or "4" give false; "" or "2" give true.
		String r = item.getCardPayResult();
		return !(r.equals("1") || r.equals("3") || r.equals("4"));
	}

	// 콜의 고객 전화번호 (DB 에서 읽어 둔 것), 없으면 ""
	public static String GetCustTelFromCallItem(CallItemClass item)
	{
		try
		{
			// Waits up to 10 seconds; a timeout or error returns "".
			return DataClass.GetCallCustTelFieldAsync(item.getCallIdNo()).get(10, java.util.concurrent.TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String getCallFee(CallItemClass item)
	{
		return ToolsClass.NumString2CommaString(item.getCallFee_());
	}

	public static CallItemClass CallItemCacheGetOld(String callId)
	{
		// Linear search by call id; the first match wins, and null means absent.
		synchronized (alCallItemCacheForViewAll)
		{
			for (CallItemClass c : alCallItemCacheForViewAll)
				if (c.getCallIdNo().equals(callId)) return c;
		}
		return null;
	}

	public static void ClearCacheOne(String callId)
	{
		synchronized (alCallItemCacheForViewAll)
		{
			// removeIf drops every entry with that id, including duplicates.
			alCallItemCacheForViewAll.removeIf(c -> c.getCallIdNo().equals(callId));
		}
	}

	public static void clearCacheItemForViewAll()
	{
		synchronized (alCallItemCacheForViewAll)
		{
			alCallItemCacheForViewAll.clear();
		}
	}

	public static void CallCacheDelete(String callId)
	{
		ClearCacheOne(callId);
		// Clears the call from this view-all cache and from DataClass's cache.
		DataClass.CallCacheRemove(callId);
	}

	// 2: 오른쪽으로 밀기 (이전 탭), 3: 왼쪽으로 밀기 (다음 탭), 0: 아님
	public static int CheckTouch(int xDown, int yDown, long tDown, int xUp, int yUp, long tUp)
	{
		int dx = xUp - xDown, dy = yUp - yDown;
		// A swipe must finish within 1000 ms, move at least 150 horizontally and have |dx| at
		// least twice |dy|. E.g. dx 200, dy 80 in 400 ms gives 2, while dx 200, dy 120 gives 0
		// because 200 < 240.
		if (tUp - tDown > 1000 || Math.abs(dx) < 150 || Math.abs(dx) < Math.abs(dy) * 2) return 0;
		return dx > 0 ? 2 : 3;
	}

	// ---------------------------------------------------------------- worker money, alerts and notices

	public static CompletableFuture<String> GetWorkerRemainPointAsync()
	{
		return DBAsyncClass.GetOneRowParamAsync("select 포인트 from 기사 where 기사아이디 = ?", sUserId).thenApply(row -> row.length == 0 ? "" : row[0]);
	}

	// 확인 안 한 가장 오래된 알림을 읽고 알림 화면을 띄운다
	public static void CheckSetAlertMain()
	{
		try
		{
			// Blocks on get() and takes the lowest-numbered unconfirmed alert for this agency and
			// driver.
			String[] row = DBAsyncClass.GetOneRowParamAsync("select top 1 알림번호, 상점명, 상점대리점명, 내용 from 기사알림 where 대리점명 = ? and 기사명 = ? and 확인 = 0 order by 알림번호",
					sUserGroup, sUserName2).get();
			// The exists flag reflects whether any row came back, and it is set before the
			// already-shown check.
			DataClass.bAlertMsgExistsFlag = row.length > 0;
			// An alert whose number equals sAlertShowCompletedNo is not opened again.
			if (row.length == 0 || row[0].equals(sAlertShowCompletedNo)) return;
			sWorkerAlertNoStore = row[0];
			sWorkerAlertStoreName = row[1];
			sWorkerAlertStoreAgencyName = row[2];
			sWorkerAlertStoreNoticeMsg = row[3];
			// The alert fields are stored first for AlertShowActivity to read. NEW_TASK is needed
			// because the start comes from the application context, and nothing starts while the
			// alert screen is marked active.
			if (!bAlertShowActivatedFlag && oApplicationContextStore != null)
				oApplicationContextStore.startActivity(new Intent(oApplicationContextStore, AlertShowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		catch (Exception e)
		{
			// On any failure the alert check is marked as needed again.
			DataClass.bAlertMsgChkNeededFlag = true;
		}
	}

	public static CompletableFuture<Boolean> AlertMsgSendStoreFromWorkerAsync(String store, String agency, String msg)
	{
		return DBAsyncClass.ExecuteParamAsync("insert into 상점공지 (상점명, 대리점명, 기사명, 내용) values (?, ?, ?, ?)", store, agency, sUserName2, msg)
				.handle((n, e) -> e == null && n > 0);
	}

	// 알림의 상점에 답장: 상점 공지 화면을 연다
	public static CompletableFuture<Boolean> AlertMsgSendOpenAsync(Activity a, String store, String agency)
	{
		return CompletableFuture.supplyAsync(() -> {
			// The store arguments travel in the static sXmlArgTemp, not in the intent, and the
			// screen is started from a MyExecutor thread.
			sXmlArgTemp = "<job>storenoticeone</job>" + ToolsClass.XmlMakeItem("storename", store) + ToolsClass.XmlMakeItem("storeagencyname", agency);
			a.startActivity(new Intent(a, StoreNoticeOneActivity.class));
			return true;
		}, new MyExecutor());
	}

	// 상점 공지 쓰기: 대화 화면의 상점 공지 탭을 연다 (상점명이 있으면 그 상점에 쓴다)
	public static void AlertMsgStoreJob(Activity a, String storeName)
	{
		sAlertMsgToStore = storeName;
		a.startActivity(new Intent(a, ChatRoomMainPagerActivity.class).putExtra("page", 1));
	}

	/**
	 * Updates the driver's existing insurance row first and inserts one only when no row matched.
	 * Either way the result is a message text, and any exception gives the failure text.
	 */
	public static CompletableFuture<String> InsuranceRequstAsync(Activity a, String company)
	{
		// fimaps 신청은 상태Fimaps 도 접수
		return DBAsyncClass.ExecuteParamAsync("update 기사보험 set 보험회사 = ?, 상태 = '접수', 상태Fimaps = case when ? = 'fimaps' then '접수' else 상태Fimaps end, 신청일시 = getdate() "
						+ "where 대리점명 = ? and 기사명 = ?", company, company, sUserGroup, sUserName2)
				.thenCompose(n -> n > 0 ? CompletableFuture.completedFuture(n)
						: DBAsyncClass.ExecuteParamAsync("insert into 기사보험 (대리점명, 기사명, 보험회사, 상태, 상태Fimaps, 신청일시) values (?, ?, ?, '접수', case when ? = 'fimaps' then '접수' else '' end, getdate())",
								sUserGroup, sUserName2, company, company))
				.handle((n, e) -> e == null ? "보험 신청이 접수되었습니다" : "보험 신청이 되지 않았습니다");
	}

	// ---------------------------------------------------------------- map

	public static void MapActivityRun(Activity a)
	{
		// Picks the screen class by name: map type 0 opens the fragment-based map screen, and any
		// other value opens MapActivity.
		a.startActivity(new Intent().setClassName(a, a.getPackageName() + (_iMapTypeNaver0Daum1 == 0 ? ".NaverMapFragmentActivity" : ".MapActivity")));
	}

	public static void ChangeMapViewTypeSetupJobStart(Activity a)
	{
		a.startActivity(new Intent().setClassName(a, a.getPackageName() + ".MapViewTypeSetupActivity"));
	}

	public static void MapDrawSafeDelayLoad()
	{
		// Defaults to 300 when not stored.
		iMapDrawSafeDelayValue = ToolsClass.ToInt(SharedPreferenceGet("MapDrawSafeDelay", "300"));
	}

	private static android.location.LocationManager _oGpsUpdating;
	private static android.location.LocationListener _oGpsListener;

	// GPS 가 꺼져 있으면 (ask 이면) 설정을 열고, 위치 갱신이 돌지 않으면 시작한다: 위치마다 기사의 마지막 위치
	public static void GpsCheckAndStartIfNeeded(Activity a, boolean ask)
	{
		android.location.LocationManager lm = (android.location.LocationManager) a.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		if (ask && !lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
			a.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		// Returns when updates already run on this same manager, so repeated calls do not add
		// listeners.
		if (_oGpsUpdating == lm) return;
		try
		{
			android.location.LocationListener ll = l -> {
				sWorkerLastLatitude = String.valueOf(l.getLatitude());
				sWorkerLastLongitude = String.valueOf(l.getLongitude());
			};
			// Asks for a fix every 1000 ms with no minimum distance, delivered on the main looper.
			lm.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 1000, 0, ll, android.os.Looper.getMainLooper());
			// The fields are set only after registration succeeds; on SecurityException they stay
			// null, so a later call tries again.
			_oGpsUpdating = lm;
			_oGpsListener = ll;
		}
		catch (SecurityException e)
		{
		}
	}

	// 목적지 변경 화면: 콜 번호와 지금 목적지를 넘긴다
	public static CompletableFuture<Void> ChangeDestinationJobStartAsync(Activity a, CallItemClass c)
	{
		// Runs on the UI thread by using runOnUiThread as the executor; the call id and old
		// destination go through the static sChangeDestinationArgXml.
		return CompletableFuture.runAsync(() -> {
			sChangeDestinationArgXml = ToolsClass.XmlMakeItem("callid", c.getCallIdNo()) + ToolsClass.XmlMakeItem("olddest", c.getDestination());
			a.startActivity(new Intent(a, ChangeDestinationActivity.class));
		}, a::runOnUiThread);
	}

	// 주소 검색용 목적지: (G) 표시, /지연분, ☎ 전화를 뺀다
	public static String MapCleanDest(String dest)
	{
		// Removes "(G)", then keeps the text before the first "/" and before the first "☎",
		// trimmed; e.g. "A동 5(G)/10분☎x" gives "A동 5".
		return dest.replace("(G)", "").split("/")[0].split("☎")[0].trim();
	}

	// 표시용 주소: 앞의 시/도를 뺀다
	public static String MapAddrSimple(String address)
	{
		String[] w = address.trim().split("\\s+", 2);
		// Only the first word is split off and dropped, when it ends in 시 or 도 and more text
		// follows; e.g. "서울시 강남구 1" gives "강남구 1", and a single word comes back trimmed.
		return w.length == 2 && (w[0].endsWith("시") || w[0].endsWith("도")) ? w[1] : address.trim();
	}

	// 목적지 앞에 시/도가 없으면 상점의 시/도를 붙인다
	public static String MapRefineDestAddr(String dest, String siDo)
	{
		String d = MapCleanDest(dest);
		// An empty siDo, or a destination already starting with it, is returned cleaned but not
		// prefixed; otherwise siDo and a space are put in front.
		return d.startsWith(siDo) || siDo.equals("") ? d : siDo + " " + d;
	}

	// 이 기사의 진행중 콜들 (지도에 이미 있는 콜은 빼고): storelatN.. 형식, N 은 start+1 부터
	public static CompletableFuture<String> MapMakeViewAllRouteXmlAsync(int start)
	{
		// The call already shown on the map is excluded by its id; with none shown the id used is
		// 0.
		long shown = oMapShowCallItemStore == null ? 0 : ToolsClass.ToLong(oMapShowCallItemStore.getCallIdNo());
		// Only this driver's calls in 결과 2 or 3 are listed, and field numbering starts at start+1,
		// e.g. start 1 gives storelat2 onward.
		return DataClass._ListXmlAsync(start + 1, "select 결과, 상점위도, 상점경도, 목적지위도, 목적지경도, 콜업체명, 목적지 from 콜테이블 where 배정담당 = ? and 대리점명 = ? and 결과 in (2, 3) "
						+ "and 전표번호 <> ? order by 전표번호",
				new String[]{"callstate", "storelat", "storelng", "destlat", "destlng", "storename", "destname"}, sUserName2, sUserGroup, shown);
	}

	// 주소를 좌표로: 지도 주소 서비스가 <lat>, <lng> 를 돌려준다
	public static CompletableFuture<String> GetGpsCoorXmlFromAddrAsync(String address)
	{
		// The address is URL-encoded as UTF-8 before it goes into the query string.
		return ToolsClass.HttpGetStringResultUtf8Async(NewAddrTrans._Url() + "/geocode?addr=" + ToolsClass.HttpUrlEncodeUtf8(address), "");
	}
}
