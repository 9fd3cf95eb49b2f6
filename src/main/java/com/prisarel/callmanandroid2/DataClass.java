/*
 * Holds the state that the background service and the screens share: volatile refresh and reload
 * flags, cached agency settings, the call lists by stage, and a cache of calls keyed by call
 * number. Lookups build parameterised SQL, pass it to DBAsyncClass, and shape the rows into
 * CallItemClass objects, plain strings, numbered XML items made by ToolsClass.XmlMakeItem, or
 * JSON. Many readers turn a failure into a neutral value such as an empty string, 0, -1, false or
 * null. Writers either pass the exception on or map it to a message for the user.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The data the background service and the screens share: refresh flags, cached settings and the
 * dispatch-database lookups. Every lookup runs parameterised SQL through DBAsyncClass.
 */
public class DataClass
{
	// ---------------------------------------------------------------- refresh requests (DEService)
	public static volatile boolean bNeedRefreshFlagAll = false, bNeedRefreshFlagReg = false, bNeedRefreshFlagIng = false, bNeedRefreshFlagEnd = false;
	public static volatile boolean bNeedScreenRefreshFlag = false, bStopScreenRefreshFlag = false;
	public static volatile long lNextRefreshOrderTicks_ = 0;

	// 설정 다시 읽기 요청: 처음 한 번은 모두 읽는다
	public static volatile boolean bNeedUpdateEtcSettingsFlag = true, bNeedUpdateWorkerGroupPartFlag = true,
			bNeedUpdateOneTouchCallGetFlagDbAgencyAllow_ = true, bNeedUpdateCallGetPreassignSecondsFlag = true,
			bNeedUpdateJobCancelRequestAllowedFlag_ = true, bNeedUpdateOtherAgencyMarkShowFlag = true,
			bNeedUpdateWifiProhibitedFlag = true, bNeedUpdateShowOrderOldFirstOnlyRemainTimeOrderFlag = true,
			bNeedUpdateChatMessageFlag_ = true, bNeedUpdateAgencySharingViewDelayRequestFlag_ = true,
			bNeedUpdateForcePickupFlag = true, bNeedUpdateCustomerMoneyWorkerToStoreAutoInputFlag_ = true,
			bNeedUpdateWorkerMessageSendingAllowedFlag = true, bNeedUpdateWorkerStatusFlag_ = true,
			bNeedUpdateCallViewDelayRequestFlag = true, bNeedUpdateCallAssignCancelPenaltyFlag = true,
			bNeedUpdateCheckAgencyForceMode = true, bNeedUpdateCallGetPriorityValues = true,
			bNeedUpdateInsuranceUseFlag = true, bNeedUpdateCallViewDistanceSettingFlag_ = true,
			bNeedUpdateOtherAgencyCallViewSelectionDisabledFlag = true, bNeedUpdateHideDestinationDetailFlag = true,
			bNeedUpdateCallViewTimeViewTypeCountdownFlag = true;

	// ---------------------------------------------------------------- cached settings
	public static volatile int iOneTouchCallGetFlagDbAgencyAllow_ = 0, iOnetouchCallGetFlagLocalWorkerUse = 0, iCallGetPreassignSeconds = 0;
	public static volatile long lJobCancelRequestAllowedSeconds_ = 0;
	public static volatile boolean bWifiProhibitedFlag_ = false, bWorkerMessageSendingAllowedFlag = true;
	/**
	 * CheckSetAgencySharingShowDelay_Async rebuilds this map while synchronized on the map itself.
	 */
	public static final HashMap<String, String> hmAgencySharingShowDelaySetting = new HashMap<>();
	public static volatile int iAgencyCallGetDelaySecond = 0, iCallViewDelaySecondPenaltyWorker_ = 0, iCallViewDelaySecondPenaltyAgency = 0;

	// ---------------------------------------------------------------- alerts, chat, balance, push
	public static volatile boolean bAlertMsgChkNeededFlag = true, bAlertMsgExistsFlag = false;
	public static volatile int iChatMessageUnreadCount = 0;
	public static volatile boolean bChatMessageDingDongFlag_ = false;
	public static volatile boolean bDoneUpdateWorkerRemainMoneyFlag = false;
	public static volatile String sReportServerPushOverRunErr = "";
	public static volatile long lLastPushOverrunCheckTicks = 0;
	public static String sDelCallWorkerNameWhenStatus1 = "", sDelCallIdCompletedStore = "";
	public static volatile boolean bShowJobCanceledCheckFlag = false;

	// ---------------------------------------------------------------- insurance
	public static volatile boolean bInsuranceUseFlag = false;
	public static String sInsuranceAgencyCompanyName = "", sInsuranceStatus_ = "", sInsuranceStatusFimaps = "", sInsuranceCarNo = "",
			sInsuranceDateStart = "", sInsuranceDateEnd = "", sInsuranceMemo = "";

	// ---------------------------------------------------------------- the driver's calls by stage: 대기 (1), 배정 (2, 3), 완료 (4)
	public static final ArrayList<CallItemClass> alCallItemOrder = new ArrayList<>();
	public static final ArrayList<CallItemClass> alCallItemIng = new ArrayList<>();
	public static final ArrayList<CallItemClass> alCallItemEnd = new ArrayList<>();
	/**
	 * Every row converted by _CallItemFromRow is stored here by call number.
	 * GetCallItemFromCacheOrDb_nullAsync then skips the database for that call until
	 * CallCacheRemove drops the entry.
	 */
	private static final ConcurrentHashMap<String, CallItemClass> _hmCallItemCache = new ConcurrentHashMap<>();

	/**
	 * Ends with the from clause so callers can append where and order by. The column order fixes
	 * the indexes 0 through 21 that _CallItemFromRow reads.
	 */
	private static final String CALLCOLUMNS = "전표번호, 콜업체명, 목적지, 결과, 요금, 발생일시, 배정일시, 완료일시, 대리점명, 결제방식, 결제결과, 카드결제요청금액, 확인요청, 배정담당, 메모, 상점위도, 상점경도, 목적지위도, 목적지경도, 상점전화, 전표_신주소, 전표_구주소 from 콜테이블";

	private static CallItemClass _CallItemFromRow(String[] r)
	{
		// Maps the row by position, and both store-name fields start from the same column.
		CallItemClass c = new CallItemClass();
		c.setCallIdNo(r[0]);
		c.setRealStoreName(r[1]);
		c.setDisplayStoreName(r[1]);
		c.setDestination(r[2]);
		c.setResultCode(r[3]);
		c.setCallFee(r[4]);
		c.setCallRegTime(r[5]);
		c.setCallAssignTime(r[6]);
		c.setCallDoneTime(r[7]);
		c.setStoreAgencyName2(r[8]);
		c.setPayType2(r[9]);
		c.setCardPayResult(r[10]);
		c.setPayMoneyRequested(r[11]);
		c.setRequestConfirmFlag(r[12]);
		c.setWorkerName(r[13]);
		c.setMemo(r[14]);
		c.setStoreLat(r[15]);
		c.setStoreLng(r[16]);
		c.setDestLat(r[17]);
		c.setDestLng(r[18]);
		c.setStoreTel1(r[19]);
		c.setRoadAddressStore(r[20]);
		c.setJibunAddressStore(r[21]);
		// Each conversion overwrites any earlier cached object for the same call number, so the
		// cache holds the latest row read.
		_hmCallItemCache.put(r[0], c);
		return c;
	}

	private static CompletableFuture<Boolean> _PartRefreshAsync(ArrayList<CallItemClass> list, String sql, Object... params)
	{
		// Rows are converted before the lock is taken, so the lock covers only the clear and
		// addAll. A failed query completes exceptionally and leaves the list as it was.
		return DBAsyncClass.GetRowsParamAsync("select " + CALLCOLUMNS + " where " + sql + " order by 전표번호", params).thenApply(rows -> {
			ArrayList<CallItemClass> items = new ArrayList<>();
			for (String[] r : rows) items.add(_CallItemFromRow(r));
			synchronized (list)
			{
				list.clear();
				list.addAll(items);
			}
			return true;
		});
	}

	// 대기: 이 대리점과 공유를 선택한 대리점의 배정 안 된 콜
	public static CompletableFuture<Boolean> PartRefreshDataOrderAsync()
	{
		List<Object> agencies = new ArrayList<>();
		agencies.add(GlobalClass.sUserGroup);
		// Reads agencyname1, agencyname2 and so on until the first empty value, taking at most 999
		// names.
		for (int i = 1; i < 1000; i++)
		{
			String s = ToolsClass.XmlGetValue(GlobalClass.sShowSharingOtherAgencyNamesXml, "agencyname" + i);
			if (s.equals("")) break;
			agencies.add(s);
		}
		if (agencies.size() == 1) // 전체: 이 대리점과 대리점설정의 모든 공유대리점
			return _PartRefreshAsync(alCallItemOrder, "결과 = 1 and (대리점명 = ? or 대리점명 in (select 값 from 대리점설정 where 대리점명 = ? and 설정명 = '공유대리점'))",
					GlobalClass.sUserGroup, GlobalClass.sUserGroup);
		// Builds one placeholder per agency. Example: the own agency plus two shared names gives
		// ?,?,? with parameters in that order.
		String in = "?" + ",?".repeat(agencies.size() - 1);
		return _PartRefreshAsync(alCallItemOrder, "결과 = 1 and 대리점명 in (" + in + ")", agencies.toArray());
	}

	public static CompletableFuture<Boolean> PartRefreshDataIngAsync()
	{
		// The canceled-job check runs after the list is refilled. The future then completes with
		// the refresh's true once that check finishes.
		return _PartRefreshAsync(alCallItemIng, "결과 in (2, 3) and 배정담당 = ? and 대리점명 = ?", GlobalClass.sUserName2, GlobalClass.sUserGroup)
				.thenCompose(b -> _CheckJobCanceledAsync().thenApply(x -> b));
	}

	// 대리점이 배정을 취소해 대기 (1) 로 돌아간 내 콜이 있으면 취소 알림을 띄운다
	private static CompletableFuture<Void> _CheckJobCanceledAsync()
	{
		// Looks for the lowest-numbered call of this worker that is back at result 1, skipping the
		// call number held in sDelCallIdCompletedStore.
		return DBAsyncClass.GetOneRowParamAsync("select top 1 전표번호 from 콜테이블 where 결과 = 1 and 배정담당 = ? and 대리점명 = ? and 전표번호 <> ? order by 전표번호",
				GlobalClass.sUserName2, GlobalClass.sUserGroup, ToolsClass.ToLong(sDelCallIdCompletedStore)).thenAccept(r -> {
			// bShowJobCanceledCheckFlag keeps a second alert from opening while one is pending.
			// Without a stored application context, nothing is shown.
			if (r.length == 0 || bShowJobCanceledCheckFlag || GlobalClass.oApplicationContextStore == null) return;
			sDelCallWorkerNameWhenStatus1 = r[0];
			bShowJobCanceledCheckFlag = true;
			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
			// is not an activity.
			GlobalClass.oApplicationContextStore.startActivity(new android.content.Intent(GlobalClass.oApplicationContextStore, AlertCanceledActivity.class)
					.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
		});
	}

	// 완료: 오늘 끝낸 콜
	public static CompletableFuture<Boolean> PartRefreshDataEndAsync()
	{
		return _PartRefreshAsync(alCallItemEnd, "결과 = 4 and 배정담당 = ? and 대리점명 = ? and 완료일시 >= ?",
				GlobalClass.sUserName2, GlobalClass.sUserGroup, ToolsClass.GetDateTimeStringNow().substring(0, 10));
	}

	public static CompletableFuture<CallItemClass> GetCallItemFromCacheOrDb_nullAsync(String callId, String s)
	{
		// A cache hit completes at once without a query. A miss queries by number and, when a row
		// is found, also fills the cache through _CallItemFromRow. A failure or missing row
		// completes with null.
		CallItemClass c = _hmCallItemCache.get(callId);
		if (c != null) return CompletableFuture.completedFuture(c);
		return DBAsyncClass.GetOneRowParamAsync("select " + CALLCOLUMNS + " where 전표번호 = ?", ToolsClass.ToLong(callId))
				.handle((r, e) -> e != null || r.length == 0 ? null : _CallItemFromRow(r));
	}

	public static void CallCacheRemove(String callId)
	{
		_hmCallItemCache.remove(callId);
	}

	// 화면에 있는데 아직 안 읽은 콜 하나를 읽는다
	public static CompletableFuture<CallItemClass> LoadUnloadedCallItemOneAsync()
	{
		// Scans the on-screen ids while holding their lock and starts at most one load per call.
		// It completes with null when every id is already cached.
		synchronized (GlobalClass.alCallItemSetScreenLock)
		{
			for (String id : GlobalClass.alCallItemSetScreenLock)
				if (!_hmCallItemCache.containsKey(id)) return GetCallItemFromCacheOrDb_nullAsync(id, "");
		}
		return CompletableFuture.completedFuture(null);
	}

	public static CompletableFuture<String> GetCallCustTelFieldAsync(String callId)
	{
		return _CallFieldAsync("고객전화", callId);
	}

	public static CompletableFuture<String> GetCallMemoFieldAsync(String callId)
	{
		return _CallFieldAsync("메모", callId);
	}

	public static CompletableFuture<String> GetStoreNameFromCallIdAsync(String callId)
	{
		return _CallFieldAsync("콜업체명", callId);
	}

	public static CompletableFuture<String> GetStoreAgencyNameFromCallIdAsync(String callId)
	{
		return _CallFieldAsync("대리점명", callId);
	}

	private static CompletableFuture<String> _CallFieldAsync(String column, String callId)
	{
		// The column name is concatenated into the SQL, and the callers above pass fixed names;
		// the call number is bound as a parameter.
		return _OneAsync("select " + column + " from 콜테이블 where 전표번호 = ?", ToolsClass.ToLong(callId));
	}

	private static CompletableFuture<String> _OneAsync(String sql, Object... params)
	{
		// Gives the first column of the first row, or an empty string when the query fails or
		// returns no row.
		return DBAsyncClass.GetOneRowParamAsync(sql, params).handle((r, e) -> e != null || r.length == 0 ? "" : r[0]);
	}

	public static CompletableFuture<Long> CallStoreNewOldAddrPartAsync(String callId, String newAddr, String oldAddr)
	{
		return DBAsyncClass.ExecuteParamAsync("update 콜테이블 set 전표_신주소 = ?, 전표_구주소 = ? where 전표번호 = ?", newAddr, oldAddr, ToolsClass.ToLong(callId));
	}

	// 목적지 변경 요청: 대리점이 처리하면 푸시로 결과 (039*D<키>O 또는 X) 가 온다
	public static CompletableFuture<String> AgencyRequestChangeDestinationAsync(String callId, String oldDest, String xmlReturned)
	{
		// The key is 100000 plus a random value. The future yields the key once the insert
		// succeeds, so the caller can match it with the later push result.
		String key = String.valueOf(100000 + ToolsClass.RandomGetInt(900000));
		return DBAsyncClass.ExecuteParamAsync("insert into 목적지변경요청 (요청키, 전표번호, 기사명, 이전목적지, 요청내용) values (?, ?, ?, ?, ?)",
				key, ToolsClass.ToLong(callId), GlobalClass.sUserName2, oldDest, xmlReturned).thenApply(n -> key);
	}

	// ---------------------------------------------------------------- agency and worker settings (대리점설정)

	private static CompletableFuture<String> _Setting(String agency, String name)
	{
		return GlobalClass._AgencySettingLoadAsync(agency, name);
	}

	public static CompletableFuture<String> GetServerNameAsync()
	{
		return _Setting(GlobalClass.sUserGroup, "서버명");
	}

	// 앱검사기본지연추가, 앱검사갱신후지연추가
	public static CompletableFuture<String> GetCallCheckSystemDelayAsync()
	{
		// Both settings load concurrently and are joined into two XML items in a fixed order.
		return _Setting(GlobalClass.sUserGroup, "앱검사기본지연추가").thenCombine(_Setting(GlobalClass.sUserGroup, "앱검사갱신후지연추가"),
				(a, b) -> ToolsClass.XmlMakeItem("앱검사기본지연추가", a) + ToolsClass.XmlMakeItem("앱검사갱신후지연추가", b));
	}

	public static CompletableFuture<String> GetAgencyInfoTableListXmlAsync(String agencyName)
	{
		// Rows become name1, tel1, name2, tel2 and so on, in 순번 order.
		return _ListXmlAsync("select 이름, 전화 from 대리점연락처 where 대리점명 = ? order by 순번", new String[]{"name", "tel"}, agencyName);
	}

	public static CompletableFuture<String> GetAgencyTelXmlAsync(String group)
	{
		return GetAgencyInfoTableListXmlAsync(group);
	}

	public static CompletableFuture<String> GetSubJisaNameAsync(String group)
	{
		return _Setting(group, "서브지사");
	}

	public static CompletableFuture<String> GetSubJisaAgencyXmlAsync(String subJisaName)
	{
		return _ListXmlAsync("select 대리점명 from 대리점설정 where 설정명 = '서브지사' and 값 = ? order by 대리점명", new String[]{"agencyname"}, subJisaName);
	}

	public static CompletableFuture<Integer> GetSubJisaGroupViewFixFlagAsync(String group)
	{
		return _Setting(group, "서브지사보기고정").thenApply(ToolsClass::ToInt);
	}

	public static CompletableFuture<Boolean> GetAgencyGroupPartUsingFlagAsync(String group)
	{
		// Only the exact text 1 counts as on, and any other value, including empty, counts as off;
		// the other flag readers below follow the same rule.
		return _Setting(group, "그룹파트사용").thenApply(v -> v.equals("1"));
	}

	public static CompletableFuture<String> GetWorkerGroupPartAsync(String group, String workerName)
	{
		return _OneAsync("select 그룹파트 from 기사 where 대리점명 = ? and 기사명 = ?", group, workerName);
	}

	public static CompletableFuture<Integer> GetOneTouchCallGetFlagDbAsync(String group)
	{
		return _Setting(group, "원터치배차").thenApply(ToolsClass::ToInt);
	}

	public static CompletableFuture<Integer> GetCallPreassignSecondsAsync(String group)
	{
		return _Setting(group, "선배정초").thenApply(ToolsClass::ToInt);
	}

	public static CompletableFuture<Long> GetJobCancelRequestAllowedSeconds_Async(String group)
	{
		return _Setting(group, "취소요청허용초").thenApply(ToolsClass::ToLong);
	}

	public static CompletableFuture<String> GetSetOtherAgencyMarkShowFlagAsync(String group)
	{
		return _Setting(group, "타대리점표시");
	}

	public static CompletableFuture<Boolean> GetWifiProhibitedFlagAsync(String group)
	{
		return _Setting(group, "와이파이금지").thenApply(v -> v.equals("1"));
	}

	public static CompletableFuture<Boolean> GetAgencyOrderRemainTimeOrderFlagAsync(String group)
	{
		return _Setting(group, "남은시간순").thenApply(v -> v.equals("1"));
	}

	public static CompletableFuture<Boolean> GetAgencyOrderOldFirstFlagAsync(String group)
	{
		return _Setting(group, "오래된순").thenApply(v -> v.equals("1"));
	}

	// 대리점별 공유콜 보기 지연 (초)
	public static CompletableFuture<Void> CheckSetAgencySharingShowDelay_Async(String group)
	{
		// Reads the delay rows of every agency whose value is not 0. The map is rebuilt under its
		// own lock, so a reader holding that lock never sees it half filled.
		return DBAsyncClass.GetRowsParamAsync("select 대리점명, 값 from 대리점설정 where 설정명 = '공유보기지연' and 값 <> '0'").thenAccept(rows -> {
			synchronized (hmAgencySharingShowDelaySetting)
			{
				hmAgencySharingShowDelaySetting.clear();
				for (String[] r : rows) hmAgencySharingShowDelaySetting.put(r[0], r[1]);
			}
		});
	}

	public static CompletableFuture<String> GetSetForcePickupFlagAsync(String group)
	{
		return _Setting(group, "강제픽업");
	}

	public static CompletableFuture<String> GetSetCustomerMoneyWorkerToStoreAutoInputFlagAsync(String group)
	{
		return _Setting(group, "고객금액자동입력");
	}

	public static CompletableFuture<Boolean> GetSetWorkerMessageSendingAllowedFlagAsync(String group)
	{
		// Stores the inverse: a value of 1 forbids messages, so the cached allowed flag becomes
		// false, and any other value allows them.
		return _Setting(group, "기사메시지금지").thenApply(v -> bWorkerMessageSendingAllowedFlag = !v.equals("1"));
	}

	public static CompletableFuture<String> GetSetWorkerStatusAsync(String group, String workerName)
	{
		return _OneAsync("select 상태 from 기사 where 대리점명 = ? and 기사명 = ?", group, workerName);
	}

	public static CompletableFuture<Integer> CheckSetAgencyCallViewDelayAsync(String workerName, String group)
	{
		// This method and the two after it store the parsed number in a cached static field as a
		// side effect and also return it.
		return _Setting(group, "콜보기지연").thenApply(v -> iCallViewDelaySecondPenaltyAgency = ToolsClass.ToInt(v));
	}

	public static CompletableFuture<Integer> CheckSetAgencyCallGetDelayAsync(String workerName, String group)
	{
		return _Setting(group, "배차지연").thenApply(v -> iAgencyCallGetDelaySecond = ToolsClass.ToInt(v));
	}

	public static CompletableFuture<Integer> CheckSetCallShowDelayPenaltyAsync(String workerName, String group)
	{
		return _OneAsync("select 콜보기지연 from 기사 where 대리점명 = ? and 기사명 = ?", group, workerName)
				.thenApply(v -> iCallViewDelaySecondPenaltyWorker_ = ToolsClass.ToInt(v));
	}

	public static CompletableFuture<String> CheckSetCallAssignCancelPenaltyAsync(String workerName, String group)
	{
		return _Setting(group, "배정취소페널티");
	}

	public static CompletableFuture<String> CheckSetAgencyForceModeAsync(String group)
	{
		return _Setting(group, "강제배정");
	}

	public static CompletableFuture<String> CheckSetForceAssignRejectableFlagAsync(String group)
	{
		return _Setting(group, "강제배정거절허용");
	}

	// 통계 화면 보기 설정 비트: 실패하면 -1
	public static CompletableFuture<Long> GetWorkerStatisticsViewSettingFlagAsync(String group)
	{
		// -1 marks a failed load, so it can be told apart from a stored 0.
		return _Setting(group, "통계보기설정").handle((v, e) -> e != null ? -1L : ToolsClass.ToLong(v));
	}

	// ---------------------------------------------------------------- balance, store charge, virtual account

	public static CompletableFuture<String> GetWorkerRemainMoneyLatestAsync(String workerName, String group)
	{
		return _OneAsync("select 잔액 from 기사 where 대리점명 = ? and 기사명 = ?", group, workerName);
	}

	public static CompletableFuture<String> GetAgencyRemainMoneyAsync(String group)
	{
		return _Setting(group, "잔액");
	}

	public static CompletableFuture<Boolean> CheckStoreChargeFlagAsync(String group)
	{
		// A failed load counts as not allowed.
		return _Setting(group, "상점충전허용").handle((v, e) -> e == null && v.equals("1"));
	}

	// 1 이상 가상계좌 사용, 0 사용 안 함, 음수 실패
	public static CompletableFuture<Integer> GetVirtualAccountUseValueAsync(String agencyName)
	{
		return _Setting(agencyName, "가상계좌사용").handle((v, e) -> e != null ? -1 : ToolsClass.ToInt(v));
	}

	public static CompletableFuture<String> VirtualAccountMoneyOutGetWorkerDataAsync(String agencyName, String workerName)
	{
		String[] cols = {"가상계좌잔액", "출금가능액", "최종출금요청일시", "통합가상계좌출금은행", "통합가상계좌출금계좌번호", "통합가상계좌출금예금주", "최저잔액", "진행상태", "출금여부", "출금수수료"};
		// The two queries run together. A missing worker row gives an empty string even when the
		// ban setting loaded, and a failure of either query also gives an empty string. Column
		// names double as XML tags, and the agency ban is appended last.
		return DBAsyncClass.GetOneRowParamAsync("select " + String.join(", ", cols) + " from 가상계좌 where 대리점명 = ? and 기사명 = ?", agencyName, workerName)
				.thenCombine(_Setting(agencyName, "출금금지"), (r, ban) -> {
					if (r.length == 0) return "";
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < cols.length; i++) sb.append(ToolsClass.XmlMakeItem(cols[i], r[i]));
					return sb + ToolsClass.XmlMakeItem("대리점설정출금금지", ban);
				}).exceptionally(e -> "");
	}

	// 출금 요청: 성공하면 "", 아니면 보여줄 메시지
	public static CompletableFuture<String> VirtualAccountMoneyOutRequestDoAsync(String xml, Activity activity)
	{
		// The amount is bound twice: as the requested sum and as the minimum for 출금가능액. So no row
		// matches when the balance is too small, when 출금여부 is not 2, or when a request is already
		// 요청접수. Zero rows gives the refusal message, and a database failure gives the connection
		// message.
		long money = ToolsClass.ToLong(ToolsClass.XmlGetValue(xml, "requestmoney"));
		return DBAsyncClass.ExecuteParamAsync("update 가상계좌 set 진행상태 = '요청접수', 최종출금요청일시 = getdate(), 출금요청액 = ? where 대리점명 = ? and 기사명 = ? and 출금여부 = '2' and 진행상태 <> '요청접수' and 출금가능액 >= ?",
				money, ToolsClass.XmlGetValue(xml, "agencyname"), ToolsClass.XmlGetValue(xml, "workername"), money)
				.handle((n, e) -> e != null ? "서버에 연결할 수 없습니다" : n > 0 ? "" : "출금할 수 없습니다. 출금가능액과 출금여부를 확인해 주십시오");
	}

	// ---------------------------------------------------------------- card payments

	public static CompletableFuture<Long> DBLogSaveAsync(String key, String sub, String content)
	{
		// A logging failure completes with 0 instead of an exception, so callers need not handle
		// it.
		return DBAsyncClass.ExecuteParamAsync("insert into 기사로그 (기사아이디, 구분, 내용) values (?, ?, ?)", GlobalClass.sUserId, key, sub + "\n" + content)
				.exceptionally(e -> 0L);
	}

	private static CompletableFuture<String> _StoreAsync(String column, String storeName, String agencyName)
	{
		// The column comes from the fixed names the wrappers below pass; store and agency names
		// are bound as parameters.
		return _OneAsync("select " + column + " from 상점 where 상점명 = ? and 대리점명 = ?", storeName, agencyName);
	}

	public static CompletableFuture<String> StoreGetCardBusinessNoFromEachVanTableAsync(String storeName, String agencyName)
	{
		return _StoreAsync("사업자번호", storeName, agencyName);
	}

	public static CompletableFuture<String> StoreGetCardCatIdAsync(String storeName, String agencyName)
	{
		return _StoreAsync("카드단말기", storeName, agencyName);
	}

	public static CompletableFuture<String> KISStoreGetVsnoAsync(String storeName, String agencyName)
	{
		return _StoreAsync("KIS가맹번호", storeName, agencyName);
	}

	// KICC 쪽 호출은 상점명과 대리점명을 넘긴다
	public static CompletableFuture<String> KICCStoreGetVsnoAsync(String storeName, String agencyName)
	{
		return _StoreAsync("KICC가맹번호", storeName, agencyName);
	}

	public static CompletableFuture<String> CardVanPgTypeGetAsync(String storeName, String agencyName, int mode)
	{
		// The store's default VAN is wrapped in a vandefault item. A missing store or failed query
		// still produces that item, with an empty value.
		return _StoreAsync("기본VAN", storeName, agencyName).thenApply(v -> ToolsClass.XmlMakeItem("vandefault", v));
	}

	public static CompletableFuture<String> GetKsnetPgDataAsync(String storeName, String agencyName)
	{
		return DBAsyncClass.GetOneRowParamAsync("select 카드단말기, 카드단말기암호, PG가맹점 from 상점 where 상점명 = ? and 대리점명 = ?", storeName, agencyName)
				.handle((r, e) -> e != null || r.length == 0 ? "" : ToolsClass.XmlMakeItem("catid", r[0]) + ToolsClass.XmlMakeItem("catidpw", r[1]) + ToolsClass.XmlMakeItem("vanid", r[2]));
	}

	public static CompletableFuture<String> KiccGetStoreInfoXmlAsync(String storeName, String agencyName)
	{
		return DBAsyncClass.GetOneRowParamAsync("select 카드단말기, 사업자번호, 상점명, 대표자, 주소, 전화 from 상점 where 상점명 = ? and 대리점명 = ?", storeName, agencyName)
				.handle((r, e) -> e != null || r.length == 0 ? "" : ToolsClass.XmlMakeItem("catid", r[0]) + ToolsClass.XmlMakeItem("businessno", r[1])
						+ ToolsClass.XmlMakeItem("storenamepublic", r[2]) + ToolsClass.XmlMakeItem("storeownername", r[3])
						+ ToolsClass.XmlMakeItem("storeaddress", r[4]) + ToolsClass.XmlMakeItem("storetel", r[5]));
	}

	public static CompletableFuture<String> GetJtnetStoreInfoAsync(String businessNo)
	{
		// Business numbers are matched with hyphens removed. Example: 123-45-67890 is looked up as
		// 1234567890.
		return DBAsyncClass.GetOneRowParamAsync("select 주소, 대표자, 전화 from 상점 where 사업자번호 = ?", businessNo.replace("-", ""))
				.handle((r, e) -> e != null || r.length == 0 ? "" : ToolsClass.XmlMakeItem("storeaddress", r[0])
						+ ToolsClass.XmlMakeItem("storebossname", r[1]) + ToolsClass.XmlMakeItem("storetel", r[2]));
	}

	private static CompletableFuture<Integer> _CountAsync(String table, String callId)
	{
		// count(*) always returns a row, so the text is empty only when the query fails.
		return _OneAsync("select count(*) from " + table + " where sCallIdNoLink = ?", callId).thenApply(ToolsClass::ToInt);
	}

	public static CompletableFuture<Integer> KISGetListCountAsync(String callId)
	{
		return _CountAsync("KisCardHistory", callId);
	}

	public static CompletableFuture<Integer> KICCGetListCountAsync(String callId)
	{
		return _CountAsync("KiccCardHistory", callId);
	}

	public static CompletableFuture<Integer> KsnetVanPgGetListCountAsync(String callId)
	{
		return _CountAsync("KsnetVanPgCardHistory", callId);
	}

	/**
	 * These tags follow the order of the first twelve columns selected in _CardListAsync.
	 */
	private static final String[] CARDTAGS = {"result", "authno", "authdate", "cardname", "cardno", "totalmoney", "jobstatus", "canceldate", "businessno", "storename", "destination", "callidnolink"};

	// 결제 목록: 콜 하나, 또는 콜이 "" 이면 이 기사의 최근 4일
	private static CompletableFuture<String> _CardListAsync(String table, String userId, String callId, String extraColumns, String... extraTags)
	{
		// An empty result code is reported as 1. The call number is cast to text to match the
		// string link column. A payment with no matching call gets an empty destination.
		String sql = "select case when h.sResultCode = '' then '1' else h.sResultCode end, h.sAuthNo, h.sAuthDate, h.sCardName, h.sCardNo, h.nTotalMoney, h.nJobStatus, h.sCancelDate, h.sStoreBusinessNo, "
				+ "h.sStoreNameReturned, isnull(c.목적지, ''), h.sCallIdNoLink" + extraColumns + " from " + table + " h left join 콜테이블 c on cast(c.전표번호 as nvarchar(20)) = h.sCallIdNoLink where ";
		// The tags are the fixed twelve followed by the caller's extras, in the same order as the
		// extra columns appended to the select.
		String[] tags = new String[CARDTAGS.length + extraTags.length];
		System.arraycopy(CARDTAGS, 0, tags, 0, CARDTAGS.length);
		System.arraycopy(extraTags, 0, tags, CARDTAGS.length, extraTags.length);
		// An empty call id lists the worker's payments registered in the last four days. Otherwise
		// it lists every payment linked to that call, newest first in both cases.
		if (callId.equals(""))
			return _ListXmlAsync(sql + "h.sUserWorkerId = ? and h.dRegDate >= dateadd(day, -4, getdate()) order by h.nId desc", tags, userId);
		return _ListXmlAsync(sql + "h.sCallIdNoLink = ? order by h.nId desc", tags, callId);
	}

	public static String KISGetListWorker(String userId, String callId)
	{
		try
		{
			// Blocks the calling thread for up to 30 seconds, and a timeout or failure gives an
			// empty string.
			return _CardListAsync("KisCardHistory", userId, callId, "").get(30, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static CompletableFuture<String> KICCGetListWorkerAsync(String userId, String callId)
	{
		return _CardListAsync("KiccCardHistory", userId, callId, "");
	}

	public static CompletableFuture<String> KsnetVanPgGetListWorkerAsync(String userId, String callId)
	{
		// KSNET rows add the VAN name and the stored XML, tagged vanname and xmlitem.
		return _CardListAsync("KsnetVanPgCardHistory", userId, callId, ", h.sVanName, h.sXml", "vanname", "xmlitem");
	}

	public static CompletableFuture<String> JTNetGetListAsync(String userId, String callId)
	{
		return _CardListAsync("JTNetCardHistory", userId, callId, ", h.sStoreCatId", "catid");
	}

	// 행마다 tag1, tag2 ... 로 번호를 붙인 xml
	private static CompletableFuture<String> _ListXmlAsync(String sql, String[] tags, Object... params)
	{
		return _ListXmlAsync(1, sql, tags, params);
	}

	// 번호는 first 부터, 실패하면 ""
	static CompletableFuture<String> _ListXmlAsync(int first, String sql, String[] tags, Object... params)
	{
		// Numbers each row's tags starting from first. Example: first 1 with tags name and tel
		// over two rows gives name1, tel1, name2, tel2. Each tag reads the column at its own
		// index.
		return DBAsyncClass.GetRowsParamAsync(sql, params).handle((rows, e) -> {
			if (e != null) return "";
			StringBuilder sb = new StringBuilder();
			for (int n = 0; n < rows.size(); n++)
				for (int i = 0; i < tags.length; i++) sb.append(ToolsClass.XmlMakeItem(tags[i] + (n + first), rows.get(n)[i]));
			return sb.toString();
		});
	}

	// ---------------------------------------------------------------- statistics, from the driver's finished calls

	// 날마다 (1..31) 완료 금액, 건수, 수수료; 기사포인트내역의 상점 충전 (기사→상점), 대리점이 준 (대리점→기사) 과 가져간 (기사→대리점) 포인트;
	// 가상계좌 출금 요청 (차감)
	public static CompletableFuture<String> GetWorkerStatisticsMonthSummary20220228new_Async(String month, String group, String workerName)
	{
		// Three month queries run concurrently, and their XML is joined in order: call totals,
		// point movements, then withdrawal requests. Points whose text starts with 상점충전차감 count
		// only as worker-to-store, negated to a positive sum. Other positive amounts are
		// agency-to-worker, and other negative amounts are negated into worker-to-agency. The 가상계좌
		// fragment takes the agency and worker placeholders in the same order as CALLS.
		return _MonthByDayAsync(month, group, workerName, CALLS, "완료일시", "sum(요금), count(*), sum(수수료)", "endmoney", "endcount", "fee")
				.thenCombine(_MonthByDayAsync(month, group, workerName, POINTS, "등록일시",
						"sum(case when 내용 like '상점충전차감%' then -금액 else 0 end), sum(case when 금액 > 0 and 내용 not like '상점충전차감%' then 금액 else 0 end), "
								+ "sum(case when 금액 < 0 and 내용 not like '상점충전차감%' then -금액 else 0 end)", "worker2store", "agency2worker", "worker2agency"), String::concat)
				.thenCombine(_MonthByDayAsync(month, group, workerName, "가상계좌 where 대리점명 = ? and 기사명 = ?", "최종출금요청일시", "sum(출금요청액)", "subtractmoney"),
						String::concat);
	}

	// 날마다 완료 금액, 건수; 기사포인트내역에서 들어온 (etcin) 과 나간 (etcout) 건수와 포인트
	public static CompletableFuture<String> GetWorkerStatisticsMonthSummary20220228oldAsync(String month, String group, String workerName)
	{
		// Positive and negative point rows are counted and summed separately, and negative totals
		// are reported as positive numbers.
		return _MonthByDayAsync(month, group, workerName, CALLS, "완료일시", "sum(요금), count(*)", "totalmoney", "okcount")
				.thenCombine(_MonthByDayAsync(month, group, workerName, POINTS, "등록일시",
						"sum(case when 금액 > 0 then 1 else 0 end), sum(case when 금액 > 0 then 금액 else 0 end), sum(case when 금액 < 0 then 1 else 0 end), sum(case when 금액 < 0 then -금액 else 0 end)",
						"etcincount", "etcinmoney", "etcoutcount", "etcoutmoney"), String::concat);
	}

	// 그 대리점, 기사의 완료 콜과 포인트 내역
	private static final String CALLS = "콜테이블 where 결과 = 4 and 대리점명 = ? and 배정담당 = ?";
	/**
	 * Both fragments take the agency then the worker as their first two parameters, which
	 * _MonthByDayAsync binds in that order.
	 */
	private static final String POINTS = "기사포인트내역 where 대리점명 = ? and 기사명 = ?";

	// fromWhere 의 행을 date 열의 날로 묶어 그 달의 날마다 sums 를 tags 에 (tag + 날)
	private static CompletableFuture<String> _MonthByDayAsync(String month, String group, String workerName, String fromWhere, String date, String sums, String... tags)
	{
		// The range runs from the first of the month up to, but not including, the first of the
		// next month. Example: month 2022-02 with a day-5 call row summing 30000 over 2 calls
		// yields endmoney5 30000 and endcount5 2.
		return DBAsyncClass.GetRowsParamAsync("select day(" + date + "), " + sums + " from " + fromWhere + " and " + date + " >= ? and " + date + " < ? group by day(" + date + ")",
						group, workerName, month + "-01", ToolsClass.DateAddMonth(month + "-01", 1).substring(0, 10))
				.handle((rows, e) -> {
					if (e != null) return "";
					StringBuilder sb = new StringBuilder();
					for (String[] r : rows)
						for (int i = 0; i < tags.length; i++) sb.append(ToolsClass.XmlMakeItem(tags[i] + r[0], r[i + 1]));
					return sb.toString();
				});
	}

	// 대리점별 배정 건수, 완료 건수, 완료 금액
	public static CompletableFuture<String> GetWorkerStatisticsSumAsync(String date1, String date2, String group, String workerName)
	{
		// Comparing against the day after date2 makes date2 inclusive. Rows are grouped by agency,
		// so each agency where the worker was assigned calls gets its own row.
		return _ListXmlAsync("select 대리점명, count(*), sum(case when 결과 = 4 then 1 else 0 end), sum(case when 결과 = 4 then 요금 else 0 end) from 콜테이블 "
						+ "where 배정담당 = ? and 발생일시 >= ? and 발생일시 < ? group by 대리점명 order by 대리점명",
				new String[]{"agentname", "totalcount", "okcount", "totalmoney"}, workerName, date1, ToolsClass.DateAddDays(date2, 1));
	}

	public static CompletableFuture<String> GetWorkerStatisticsListAsync(String date1, String date2, String group, String workerName)
	{
		return _ListXmlAsync("select 결과, convert(varchar(16), 발생일시, 120), 콜업체명, 목적지 from 콜테이블 where 배정담당 = ? and 대리점명 = ? "
				+ "and 발생일시 >= ? and 발생일시 < ? order by 발생일시", new String[]{"r", "d", "s", "t"}, workerName, group, date1, ToolsClass.DateAddDays(date2, 1));
	}

	// ---------------------------------------------------------------- insurance (기사보험)

	public static CompletableFuture<Boolean> InsuranceInfoSetAsync(String group, String workerName)
	{
		return DBAsyncClass.GetOneRowParamAsync("select 보험회사, 상태, 상태Fimaps, 차량번호, 시작일, 종료일, 메모 from 기사보험 where 대리점명 = ? and 기사명 = ?", group, workerName)
				.handle((r, e) -> {
					if (e != null) return false;
					// With no insurance row, all seven fields are cleared to empty and the method
					// returns true. Only a failed query returns false, and then the fields keep
					// their previous values.
					if (r.length == 0) r = new String[]{"", "", "", "", "", "", ""};
					sInsuranceAgencyCompanyName = r[0];
					sInsuranceStatus_ = r[1];
					sInsuranceStatusFimaps = r[2];
					sInsuranceCarNo = r[3];
					sInsuranceDateStart = r[4];
					sInsuranceDateEnd = r[5];
					sInsuranceMemo = r[6];
					return true;
				});
	}

	public static CompletableFuture<Boolean> InsuranceRequestCancelSmallticketAsync(String group, String workerName)
	{
		// True only when at least one row in 승인, 승인후중지 or 접수 was changed. A failure or no matching
		// row gives false.
		return DBAsyncClass.ExecuteParamAsync("update 기사보험 set 상태 = '해지' where 대리점명 = ? and 기사명 = ? and 상태 in ('승인', '승인후중지', '접수')", group, workerName)
				.handle((n, e) -> e == null && n > 0);
	}

	public static CompletableFuture<Boolean> InsuranceRequestCancelFimapsAsync(String group, String workerName)
	{
		return DBAsyncClass.ExecuteParamAsync("update 기사보험 set 상태Fimaps = '해지' where 대리점명 = ? and 기사명 = ? and 상태Fimaps in ('승인', '승인후중지', '접수')", group, workerName)
				.handle((n, e) -> e == null && n > 0);
	}

	// ---------------------------------------------------------------- GPS route flags (called on the UI thread: waits for the database)

	public static void GpsRouteFlagAdd(String group, String workerName, String lat, String lng, int minutes)
	{
		try
		{
			// Waits up to ten seconds for the insert and ignores any failure. The arrival time is
			// the database's current time plus minutes.
			DBAsyncClass.ExecuteParamAsync("insert into GPS경로 (대리점명, 기사명, 위도, 경도, 도착예정) values (?, ?, ?, ?, dateadd(minute, ?, getdate()))",
					group, workerName, lat, lng, minutes).get(10, TimeUnit.SECONDS);
		}
		catch (Exception ignored)
		{
		}
	}

	public static void GpsRouteFlagClear(String group, String workerName)
	{
		try
		{
			DBAsyncClass.ExecuteParamAsync("delete from GPS경로 where 대리점명 = ? and 기사명 = ?", group, workerName).get(10, TimeUnit.SECONDS);
		}
		catch (Exception ignored)
		{
		}
	}

	// 마지막 세 깃발, 오래된 것부터 lat1, lng1, arrivaltime1 ...
	public static String GpsRouteGetLast3(String group, String workerName)
	{
		try
		{
			// The inner query takes the newest three rows by nId, and the outer query reverses
			// them so the oldest gets index 1.
			return _ListXmlAsync("select 위도, 경도, convert(varchar(19), 도착예정, 120) from (select top 3 nId, 위도, 경도, 도착예정 from GPS경로 where 대리점명 = ? and 기사명 = ? order by nId desc) t order by nId",
					new String[]{"lat", "lng", "arrivaltime"}, group, workerName).get(10, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	// ---------------------------------------------------------------- sharing, notices, push report, SQL

	public static CompletableFuture<String> SharingViewGetAgencyNamesXmlAsync(String group)
	{
		return _ListXmlAsync("select 값 from 대리점설정 where 대리점명 = ? and 설정명 = '공유대리점' order by 값", new String[]{"agencyname"}, group);
	}

	public static String _Sql(String s)
	{
		return ToolsClass._Sql(s);
	}

	// 최근 3일 동안 상점에 보낸 공지
	public static CompletableFuture<String> GetLastNoticeStatusAsync(String storeName, String agencyName)
	{
		// Each notice becomes one line of time, worker and text, newest first. A failure gives an
		// empty string.
		return DBAsyncClass.GetRowsParamAsync("select convert(varchar(16), 등록일시, 120), 기사명, 내용 from 상점공지 where 상점명 = ? and 대리점명 = ? and 등록일시 >= dateadd(day, -3, getdate()) order by 공지번호 desc",
				storeName, agencyName).handle((rows, e) -> {
			if (e != null) return "";
			StringBuilder sb = new StringBuilder();
			for (String[] r : rows) sb.append(r[0]).append(" ").append(r[1]).append(" : ").append(r[2]).append("\n");
			return sb.toString();
		});
	}

	public static CompletableFuture<Long> ReportServerPushOverRunErrAsync(String report)
	{
		// Logged under the key 푸시오버런 with agency/worker as the first line, and failures complete
		// with 0 through DBLogSaveAsync.
		return DBLogSaveAsync("푸시오버런", GlobalClass.sUserGroup + "/" + GlobalClass.sUserName2, report);
	}

	// ---------------------------------------------------------------- ID number and licence registration (기사신원)

	private static final String[] SNOCOLUMNS = {"실명", "주민번호", "이륜면허번호", "차량번호", "운송수단2륜전동자전거", "운송수단4륜차량", "운송수단도보자전거", "외국인국적", "체류코드", "실명확인여부", "이륜면허확인여부"};

	public static CompletableFuture<String> WorkerSocialNoRegDataGetAsync(String group, String workerName)
	{
		return DBAsyncClass.GetOneRowParamAsync("select " + String.join(", ", SNOCOLUMNS) + " from 기사신원 where 대리점명 = ? and 기사명 = ?", group, workerName)
				.handle((r, e) -> {
					if (e != null) return "";
					JSONObject o = new JSONObject();
					try
					{
						// Keys are set only for the columns returned. A missing row gives an empty
						// array, so the result is the JSON text {}.
						for (int i = 0; i < r.length; i++) o.put(SNOCOLUMNS[i], r[i]);
					}
					catch (Exception ignored)
					{
					}
					return o.toString();
				});
	}

	// 저장: 성공하면 "", 아니면 보여줄 메시지
	public static CompletableFuture<String> WorkerSocialNoRegDataSaveAsync(String xml)
	{
		// The values follow SNOCOLUMNS and end with the agency and worker names. That order fits
		// both the update's set list with its where clause and the insert's column list.
		Object[] values = new Object[SNOCOLUMNS.length + 2];
		for (int i = 0; i < SNOCOLUMNS.length; i++) values[i] = ToolsClass.XmlGetValue(xml, SNOCOLUMNS[i]);
		values[SNOCOLUMNS.length] = ToolsClass.XmlGetValue(xml, "대리점명");
		values[SNOCOLUMNS.length + 1] = ToolsClass.XmlGetValue(xml, "기사명");
		// Tries an update first and inserts only when no row changed. The insert builds 13
		// placeholders: one per column plus agency and worker name.
		return DBAsyncClass.ExecuteParamAsync("update 기사신원 set " + String.join(" = ?, ", SNOCOLUMNS) + " = ? where 대리점명 = ? and 기사명 = ?", values)
				.thenCompose(n -> n > 0 ? CompletableFuture.completedFuture(n)
						: DBAsyncClass.ExecuteParamAsync("insert into 기사신원 (" + String.join(", ", SNOCOLUMNS) + ", 대리점명, 기사명) values (?" + ", ?".repeat(SNOCOLUMNS.length + 1) + ")", values))
				.handle((n, e) -> e == null ? "" : "저장하지 못했습니다. 다시 시도해 주십시오");
	}
}
