/*
 * Runs a foreground service whose single worker thread polls a remote database for order data and
 * agency settings until it is told to stop. onStartCommand checks and sets a static running flag
 * under a lock, enters the foreground with an ongoing notification and hands control to
 * handleStart on a new thread. handleStart loads the login and opens the connection pool, then
 * loops: it waits for a mode flag and a user name, waits out network or database outages, turns
 * pending request flags in DataClass into asynchronous queries, and refreshes orders in three
 * parts before sleeping. The loop shares state with the rest of the app only through static fields
 * of GlobalClass and DataClass, including request flags it clears and a heartbeat value it sets
 * back to 1 whenever it finds it 0. The loop ends once onDestroy or onTaskRemoved sets an end
 * flag, after which it stops the service and leaves the foreground.
 */
package com.prisarel.callmanandroid2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.TimeUnit;

/**
 * The worker thread and the main thread share the instance flags below, and every lasting result
 * of the loop lands in static fields of GlobalClass and DataClass.
 */
public class DEService extends Service {

    /**
     * Notification id used only by the path for releases before Android O; the Android O and later
     * path passes 2 to startForeground instead.
     */
    private static final int ONGOING_NOTIFICATION = 1;
    /**
     * Public and static, so its value spans service instances; it is set true as the worker thread
     * is launched and cleared when the loop exits, when onDestroy runs, or when an inner wait sees
     * an end request.
     */
    public static boolean _bServiceRunningFlag = false;
    /**
     * When true, onDestroy skips setting the end flags and the cleanup call, so the worker loop is
     * not asked to stop.
     */
    private boolean _bSkipRunningFlagOff = false;
    /**
     * Guards the test and the set of the running flag so they happen as one step for any code
     * holding this lock.
     */
    private Object _objDEServiceLock = new Object();
    /**
     * Volatile because it is written by onDestroy on the main thread and read by the worker
     * thread, which must see the new value on its next check.
     */
    private volatile boolean _bWorkerEndFlag = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The check-then-set under the lock lets only one caller get past this point while the
        // flag is false, so only one worker thread is launched per run.
        synchronized (_objDEServiceLock) {
            if (_bServiceRunningFlag == true) {
                // This start finds the loop already running on this instance, so the service stays
                // started in the foreground and the existing worker loop is left going.
                return START_STICKY;
            }
            _bServiceRunningFlag = true;
        }
        // Enters the foreground on the calling thread before the worker starts; a service launched
        // as a foreground service has to call startForeground promptly after starting.
        this._ShowNotifyIcon();
        // handleStart blocks for long stretches with sleeps and timed future waits, so it runs on
        // its own named thread rather than on the main thread that delivers onStartCommand.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleStart(intent, startId);
            }
        }, "DEService").start();
        // START_STICKY asks the system to recreate the service after its process is killed and
        // call onStartCommand again, which relaunches the loop because a new process starts with
        // the static flag false.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Skipping this block leaves all end flags untouched, so the loop keeps running after the
        // service object is destroyed.
        if (_bSkipRunningFlagOff == false) {
            // Setting the end flags is what makes the worker loop leave on its next check. The loop
            // has no other exit.
            GlobalClass.bEndAsyncDe_Sync = true;
            _bWorkerEndFlag = true;
            _bServiceRunningFlag = false;
            // Cleanup runs after the flags are set, so the worker is already told to leave before
            // the program-wide teardown starts.
            GlobalClass.EndProgramCleanCalledFromService(this);
        }
        // super.onDestroy runs in both branches, after any cleanup.
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    /**
     * Called when the app's task is removed from the recent tasks list; setting only the global
     * end flag is enough because the loop tests both end flags together.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        GlobalClass.bEndAsyncDe_Sync = true;
        // stopSelf only requests the stop; onDestroy follows as a separate callback, where the
        // instance end flag and the service-side cleanup are applied unless skipped.
        stopSelf();
        // EndProgramClean is called right after the stop request and before onDestroy's own
        // cleanup call.
        GlobalClass.EndProgramClean(this);
    }

    /**
     * Body of the worker thread; returns only after an end flag is seen. Each outer pass first
     * services pending update flags, then the order refreshes, and only a pass with nothing left
     * to refresh sleeps, counts timers and sends keep-alives, so refresh work takes priority over
     * idle work.
     */
    void handleStart(Intent intentService, int startId) {
        // 서버 설정값으로 갱신되는 추가 지연값
        int[] iAppCheckRefreshAddDelay = { 500 };
        // One-element arrays let the lambda that reads the server delay settings write these
        // values while the local variables stay effectively final, as Java lambdas require.
        int[] iAppCheckBaseAddDelay = { 0 };
        // Base interval between periodic order refreshes while online; if RandomGetInt(5000)
        // yields 0 to 4999, the interval lies between 27500 and 32499 ms, so devices started at
        // the same moment do not refresh in step.
        int iAddDelay = ToolsClass.RandomGetInt(5000)+27500;
        // Milliseconds of idle delay counted since the last order refresh; it is reset when any
        // refresh part succeeds or a full refresh is requested, and compared with iRefreshInterval
        // to trigger the next periodic refresh.
        int[] iCurrWait4ProgramRefresh = { 0 };
        // Pause at the top of every pass of the offline wait loop, before the heartbeat and probe
        // steps.
        int iNetworkShutdownWaitTime = 500;

        boolean bEnd = false;

        // Loads the stored login first because the pool below is built from the server address,
        // database name and credentials that GlobalClass returns.
        GlobalClass.LoginStatusLoad(this);
        // Address is host and port joined by a colon, for example port 5432 gives "host:5432".
        DBAsyncClass.ConnectionPoolStartSync(GlobalClass.GetCallServerIp() + ":" + GlobalClass.GetCallServerPort(),
                GlobalClass.GetCallDbName(), GlobalClass.GetCallUserName(), GlobalClass.GetCallUserPw());

        ToolsClass.SetDefaultUncaughtExceptionHandler();

        // The server name arrives asynchronously; the loop starts without waiting for it.
        DataClass.GetServerNameAsync().thenAccept(v_ -> GlobalClass.sServerName = v_);

        GlobalClass.bUpdate2CheckNeededFlag_ = true;

        // Forces a full refresh on the first pass that gets past the network checks.
        DataClass.bNeedRefreshFlagAll = true;
        // Clears an end request left over from an earlier run, which would otherwise stop this
        // loop on its very first check.
        GlobalClass.bEndAsyncDe_Sync = false;

        // Starting at 200 seconds puts this counter above its 60-second threshold on the first
        // idle pass, so the device time check runs right away instead of a minute later.
        int iCurrWait4DateTimeCheck = 200 * 1000;
        // Local toggle that alternates the offline status text between a form with trailing dots
        // and one without, giving a blinking effect.
        int iHeartBeat = 0;
        // Starts true so the first pass, which is online, is not mistaken for a network restore.
        boolean bNetworkConnectedBefore = true;
        // Same 200-second head start, above the 150-second keep-alive threshold, so the first idle
        // pass also sends a keep-alive and reads the server delay settings.
        int iCurrWait4KeepAlive = 200 * 1000;
        while (true)
        {
            // Either flag ends the loop: the global one is set by onDestroy and onTaskRemoved, the
            // instance one only by onDestroy.
            bEnd = GlobalClass.bEndAsyncDe_Sync || _bWorkerEndFlag;

            if (bEnd == false)
            {
                // 시간대별 처리 간격
                int iHour = ToolsClass.GetDateHour();
                int iCurrProcessDelay;
                // Worked example: at 18 o'clock the delay is 500 ms, at 12 it is 200 ms, at 3 it
                // is 100 ms; the server base delay is then added, so 18 o'clock with a base of 300
                // gives 800 ms.
                if (17 <= iHour && iHour <= 21)
                {
                    iCurrProcessDelay = 500;
                }
                else if (11 <= iHour && iHour <= 13)
                {
                    iCurrProcessDelay = 200;
                }
                else
                {
                    iCurrProcessDelay = 100;
                }

                // The base delay comes from the server settings read during keep-alive and starts
                // at 0.
                iCurrProcessDelay += iAppCheckBaseAddDelay[0];

                // Stores the application context for code that reads the shared field, filled only
                // if nothing has set it yet.
                if (GlobalClass.oApplicationContextStore == null)
                    GlobalClass.oApplicationContextStore = getApplicationContext();

                // While this mode value is 0 the pass does no network or database work; continue
                // goes back to the end check, so stopping still works in this state.
                if (GlobalClass._iLastJobRecoveryModeTrackingFlag_ == 0)
                {
                    ToolsClass.Sleep(iCurrProcessDelay);
                    GlobalClass.sDEInfoMessage = "DE 대기 1";
                    continue;
                }

                // 로그인 사용자 이름이 설정될 때까지 대기
                while (true)
                {
                    bEnd = GlobalClass.bEndAsyncDe_Sync || _bWorkerEndFlag;
                    if (bEnd)
                    {
                        // break only leaves this inner wait; the rest of the current pass still
                        // runs and the outer loop exits at its next end check.
                        _bServiceRunningFlag = false;
                        break;
                    }

                    if (GlobalClass.sUserName2.equals(""))
                    {
                        ToolsClass.Sleep(500);
                        GlobalClass.sDEInfoMessage = "DE 대기 2";
                    }
                    else
                        break;
                }

                // Device connectivity alone is not enough: a validation result of 0 or below from
                // the database also counts as offline.
                boolean bNetworkConnected = GlobalClass.InfoGetNetworkConnectedExt();
                // DB 연결까지 확인
                if (bNetworkConnected)
                {
                    if (DBAsyncClass.DbValidateConnection() <= 0)
                        bNetworkConnected = false;
                }

                int iRefreshInterval;
                // Offline handling blocks here until a probe query succeeds, the user name is set
                // and an end flag is seen, whichever lets the loop break first.
                if (bNetworkConnected == false)
                {
                    // 인터넷 연결 대기 처리.
                    while (true)
                    {
                        ToolsClass.Sleep(iNetworkShutdownWaitTime);
                        // The status text changes only when the shared heartbeat is 0; setting it
                        // to 1 afterwards makes each change wait until the heartbeat has been
                        // cleared again.
                        if (GlobalClass.iHeartBeat == 0)
                        {
                            if (iHeartBeat == 0)
                            {
                                // A status text already containing "차단" is left in place, so that
                                // state stays visible while waiting.
                                if (GlobalClass.sDEInfoMessage.indexOf("차단") < 0) GlobalClass.sDEInfoMessage = "네트워크 연결중...";
                                iHeartBeat = 1;
                            }
                            else
                            {
                                if (GlobalClass.sDEInfoMessage.indexOf("차단") < 0) GlobalClass.sDEInfoMessage = "네트워크 연결중";
                                iHeartBeat = 0;
                            }

                            GlobalClass.iHeartBeat = 1;
                        }

                        // After an end request the break leaves the offline wait and the rest of
                        // the pass still runs before the outer end check.
                        bEnd = GlobalClass.bEndAsyncDe_Sync || _bWorkerEndFlag;
                        if (bEnd)
                        {
                            _bServiceRunningFlag = false;
                            break;
                        }

                        if (GlobalClass.sUserName2.equals(""))
                        {
                            ToolsClass.Sleep(500);
                            GlobalClass.sDEInfoMessage = "DE 대기 3";
                        }
                        else
                        {
                            // Querying is attempted only when the device reports a network;
                            // otherwise the loop waits 100 ms plus the pause at the top.
                            if (ToolsClass.InfoGetNetworkConncted(getApplicationContext()))
                            {
                                try
                                {
                                    // A trivial query is the probe of a working database link; the
                                    // 15-second limit turns a hung connection into a
                                    // TimeoutException, which the catch below handles.
                                    String sResult = DBAsyncClass.GetOneValueAsync("select 1").get(15 ,java.util.concurrent.TimeUnit.SECONDS);
                                    // A wrong answer is retested in stages: device network, then
                                    // general internet reachability, then the database again; only
                                    // when the internet works but the database still fails is the
                                    // status marked as a blocked network.
                                    if (!sResult.equals("1"))
                                    {
                                        // 기기 네트워크와 인터넷 연결을 확인한 뒤 DB 접속 재확인
                                        if (!ToolsClass.InfoGetNetworkConncted(getApplicationContext()))
                                        {
                                            ToolsClass.Sleep(100);
                                            continue;
                                        }
                                        if (!ToolsClass.NetworkInternetConnectionCheckSync())
                                        {
                                            ToolsClass.Sleep(100);
                                            continue;
                                        }
                                        if (!DBAsyncClass.GetOneValueAsync("select 1").get(15, TimeUnit.SECONDS).equals("1"))
                                            GlobalClass.sDEInfoMessage = "차단 네트워크...";
                                        // Continues in both outcomes, so the wait ends only
                                        // through a probe that returns "1" or an end request.
                                        continue;
                                    }
                                }
                                catch(Exception e)
                                {
                                    // Any failure, including the 15-second timeout, retries after
                                    // the pause at the top of the wait loop.
                                    continue;
                                }

                                // 재연결되면 전체 갱신
                                DataClass.bNeedRefreshFlagAll = true;

                                // Also asks the loop to fetch the remaining balance again after
                                // the outage.
                                DataClass.bDoneUpdateWorkerRemainMoneyFlag = false;

                                break;
                            }
                            else
                            {
                                ToolsClass.Sleep(100);
                            }
                        }
                    }
                    // After an outage the periodic refresh interval for this pass is 1 second, so
                    // with a 100 ms delay a periodic refresh is due after about 10 idle passes
                    // instead of roughly 30 seconds.
                    iRefreshInterval = 1000;
                }
                else
                {
                    iRefreshInterval = iAddDelay;
                }

                // Once online, any waiting or outage text, including a blocked-network mark, is
                // cleared.
                if (!GlobalClass.sDEInfoMessage.equals(""))
                    GlobalClass.sDEInfoMessage = "";

                // 각종 설정 갱신
                if (DataClass.bNeedUpdateEtcSettingsFlag)
                {
                    // Each request flag is cleared before its queries are sent, so a new request
                    // raised while they run sets the flag again and is handled on a later pass;
                    // results are applied in callbacks and not awaited.
                    DataClass.bNeedUpdateEtcSettingsFlag = false;
                    GlobalClass.UpdateUseMinusTimeCounterAsync();
                    GlobalClass.SetCallGetAllowedWhenMoneyMinusFlagAsync(GlobalClass.sUserGroup);
                    GlobalClass.SetShowDestinationDistanceFlag_Async_(GlobalClass.sUserGroup);

                    GlobalClass.SetCallFeeCalcReady_Async(GlobalClass.sUserGroup, GlobalClass.sUserName2);
                    GlobalClass.SetCallFeePgmUseFlag_Async(GlobalClass.sUserGroup);

                    GlobalClass.SetTouchLockUseFlagAsync(GlobalClass.sUserGroup);

                    GlobalClass.UpdateWokerMessageProhibitedFlag_Async();
                    GlobalClass.UpdateWorkerHideStoreChargeListFlagAsync();
                    GlobalClass.UpdateViewAllFlagAsync();
                    DataClass.GetAgencyInfoTableListXmlAsync(GlobalClass.sUserGroup);
                    DataClass.GetAgencyTelXmlAsync(GlobalClass.sUserGroup);

                    GlobalClass.UpdateAutoChangeTabFlagAsync(GlobalClass.sUserGroup);
                }

                if (DataClass.bNeedUpdateWorkerGroupPartFlag)
                {
                    // 워커 서브네트워크 처리
                    DataClass.GetSubJisaNameAsync(GlobalClass.sUserGroup).thenAccept(v_ ->
                    {
                        GlobalClass.sUserSubJisaName = v_;
                        if (!GlobalClass.sUserSubJisaName.equals("")) {
                            // 서브네트워크 지사 정보 조회
                            DataClass.GetSubJisaAgencyXmlAsync(GlobalClass.sUserSubJisaName).thenAccept(v__ -> GlobalClass.sUserSubJisaNameAgencyStoreXml = v__);
                            DataClass.GetSubJisaGroupViewFixFlagAsync(GlobalClass.sUserGroup).thenAccept(v__ -> GlobalClass.iUserSubJisaGroupViewFix = v__);
                        }
                    });

                    DataClass.bNeedUpdateWorkerGroupPartFlag = false;
                    // A changed part-usage flag or a changed group part asks for a full refresh,
                    // since both can change which orders are shown.
                    DataClass.GetAgencyGroupPartUsingFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> {
                        if (GlobalClass.bUserGroupPartUsingFlag_ != v) {
                            GlobalClass.bUserGroupPartUsingFlag_ = v;
                            DataClass.bNeedRefreshFlagAll = true;
                        }
                    });

                    DataClass.GetWorkerGroupPartAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept(v -> {
                        if (!GlobalClass.sUserGroupPart_.equals(v)) {
                            GlobalClass.sUserGroupPart_ = v;
                            DataClass.bNeedRefreshFlagAll = true;
                        }
                    });
                }

                // 원터치 접수 여부
                if (DataClass.bNeedUpdateOneTouchCallGetFlagDbAgencyAllow_)
                {
                    DataClass.bNeedUpdateOneTouchCallGetFlagDbAgencyAllow_ = false;
                    DataClass.GetOneTouchCallGetFlagDbAsync(GlobalClass.sUserGroup).thenAccept(v -> {
                        DataClass.iOneTouchCallGetFlagDbAgencyAllow_ = v;

                        // Combines the agency permission with the worker's stored choice: agency 0
                        // or an unknown value gives 0; agency 1 or 2 turns a stored nonzero choice
                        // into 1 or 2 and leaves a stored 0 at 0. Example: agency 2 with stored 1
                        // gives 2.
                        DataClass.iOnetouchCallGetFlagLocalWorkerUse = ToolsClass.ToInt(GlobalClass.SharedPreferenceGet("OneTouchCallGetWorkerUse", ""));
                        if (DataClass.iOneTouchCallGetFlagDbAgencyAllow_ == 0)
                            DataClass.iOnetouchCallGetFlagLocalWorkerUse = 0;
                        else if (DataClass.iOneTouchCallGetFlagDbAgencyAllow_ == 1) {
                            if (DataClass.iOnetouchCallGetFlagLocalWorkerUse != 0)
                                DataClass.iOnetouchCallGetFlagLocalWorkerUse = 1;
                        } else if (DataClass.iOneTouchCallGetFlagDbAgencyAllow_ == 2) {
                            if (DataClass.iOnetouchCallGetFlagLocalWorkerUse != 0)
                                DataClass.iOnetouchCallGetFlagLocalWorkerUse = 2;
                        } else {
                            DataClass.iOnetouchCallGetFlagLocalWorkerUse = 0;
                        }
                    });
                }

                if (DataClass.bNeedUpdateCallGetPreassignSecondsFlag)
                {
                    DataClass.bNeedUpdateCallGetPreassignSecondsFlag = false;
                    DataClass.GetCallPreassignSecondsAsync(GlobalClass.sUserGroup).thenAccept(v -> DataClass.iCallGetPreassignSeconds = v );
                }

                if (DataClass.bNeedUpdateJobCancelRequestAllowedFlag_)
                {
                    DataClass.bNeedUpdateJobCancelRequestAllowedFlag_ = false;
                    DataClass.GetJobCancelRequestAllowedSeconds_Async(GlobalClass.sUserGroup).thenAccept(v -> DataClass.lJobCancelRequestAllowedSeconds_ = v);
                }

                if (DataClass.bNeedUpdateOtherAgencyMarkShowFlag)
                {
                    DataClass.bNeedUpdateOtherAgencyMarkShowFlag = false;
                    DataClass.GetSetOtherAgencyMarkShowFlagAsync(GlobalClass.sUserGroup);
                }

                if (DataClass.bNeedUpdateWifiProhibitedFlag)
                {
                    DataClass.bNeedUpdateWifiProhibitedFlag = false;
                    DataClass.GetWifiProhibitedFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> DataClass.bWifiProhibitedFlag_ = v);
                }

                // 오더 정렬 정보 가져오기
                if (DataClass.bNeedUpdateShowOrderOldFirstOnlyRemainTimeOrderFlag)
                {
                    DataClass.bNeedUpdateShowOrderOldFirstOnlyRemainTimeOrderFlag = false;
                    DataClass.GetAgencyOrderRemainTimeOrderFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> {
                        // Only a change in either ordering flag requests a refresh of the
                        // registered orders; the same value leaves the list alone.
                        Boolean bBackup = GlobalClass.bShowOrderRemainTimeOrderFlag;
                        GlobalClass.bShowOrderRemainTimeOrderFlag = v;
                        if (bBackup.booleanValue() != GlobalClass.bShowOrderRemainTimeOrderFlag)
                            DataClass.bNeedRefreshFlagReg = true;
                    });
                    DataClass.GetAgencyOrderOldFirstFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> {
                        Boolean bBackup2 = GlobalClass.bShowOrderOldFirstOnlyFlag_;
                        GlobalClass.bShowOrderOldFirstOnlyFlag_ = v;
                        if (bBackup2.booleanValue() != GlobalClass.bShowOrderOldFirstOnlyFlag_)
                            DataClass.bNeedRefreshFlagReg = true;
                    });
                }

                if (DataClass.bNeedUpdateChatMessageFlag_)
                {
                    DataClass.bNeedUpdateChatMessageFlag_ = false;
                    ChatToolsClass.ChatCheckMyUnreadMessageCountAsync("").thenAccept(v -> {
                        // The count and sound flag are updated only when the count differs and is
                        // above 0; a drop to 0 leaves the stored count as it was.
                        if (DataClass.iChatMessageUnreadCount != v.intValue()) {
                            if (v.intValue() > 0) {
                                DataClass.bChatMessageDingDongFlag_ = true; // force the dingdong for the unread messages > 0
                                DataClass.iChatMessageUnreadCount = v;
                                DataClass.bNeedScreenRefreshFlag = true;
                            }
                        }
                    });
                }

                if (DataClass.bNeedUpdateAgencySharingViewDelayRequestFlag_)
                {
                    DataClass.bNeedUpdateAgencySharingViewDelayRequestFlag_ = false;
                    DataClass.CheckSetAgencySharingShowDelay_Async(GlobalClass.sUserGroup);
                }

                if (DataClass.bNeedUpdateForcePickupFlag)
                {
                    DataClass.bNeedUpdateForcePickupFlag = false;
                    DataClass.GetSetForcePickupFlagAsync(GlobalClass.sUserGroup);
                }

                if (DataClass.bNeedUpdateCustomerMoneyWorkerToStoreAutoInputFlag_)
                {
                    DataClass.bNeedUpdateCustomerMoneyWorkerToStoreAutoInputFlag_ = false;
                    DataClass.GetSetCustomerMoneyWorkerToStoreAutoInputFlagAsync(GlobalClass.sUserGroup);
                }

                if (DataClass.bNeedUpdateWorkerMessageSendingAllowedFlag)
                {
                    DataClass.bNeedUpdateWorkerMessageSendingAllowedFlag = false;
                    DataClass.GetSetWorkerMessageSendingAllowedFlagAsync(GlobalClass.sUserGroup);
                }

                if (DataClass.bNeedUpdateWorkerStatusFlag_)
                {
                    DataClass.bNeedUpdateWorkerStatusFlag_ = false;
                    DataClass.GetSetWorkerStatusAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2);
                }

                if (DataClass.bNeedUpdateCallViewDelayRequestFlag)
                {
                    DataClass.bNeedUpdateCallViewDelayRequestFlag = false;
                    DataClass.CheckSetAgencyCallViewDelayAsync(GlobalClass.sUserName2, GlobalClass.sUserGroup);
                    DataClass.CheckSetAgencyCallGetDelayAsync(GlobalClass.sUserName2, GlobalClass.sUserGroup);
                    // After the delay and penalty queries are sent, the screen is asked to redraw
                    // without waiting for their results.
                    DataClass.CheckSetCallShowDelayPenaltyAsync(GlobalClass.sUserName2, GlobalClass.sUserGroup);
                    // PENALTY 변수들 populate
                    GlobalClass.UpdatePenaltyStatusFlag_Async();
                    DataClass.bNeedScreenRefreshFlag = true;
                }

                if (DataClass.bNeedUpdateCallAssignCancelPenaltyFlag)
                {
                    DataClass.bNeedUpdateCallAssignCancelPenaltyFlag = false;
                    DataClass.CheckSetCallAssignCancelPenaltyAsync(GlobalClass.sUserName2, GlobalClass.sUserGroup);
                }

                if (DataClass.bNeedUpdateCheckAgencyForceMode)
                {
                    DataClass.bNeedUpdateCheckAgencyForceMode = false;
                    // thenAcceptBoth runs the callback only after both queries finish; it asks for
                    // a registered-order refresh only if no new force-mode request came in
                    // meanwhile, since that request would repeat this work anyway.
                    DataClass.CheckSetAgencyForceModeAsync(GlobalClass.sUserGroup).thenAcceptBoth(DataClass.CheckSetForceAssignRejectableFlagAsync(GlobalClass.sUserGroup), (v,w) -> {
                        if (DataClass.bNeedUpdateCheckAgencyForceMode == false)
                            DataClass.bNeedRefreshFlagReg = true;
                    });
                }

                if (DataClass.bNeedUpdateCallGetPriorityValues)
                {
                    DataClass.bNeedUpdateCallGetPriorityValues = false;
                    GlobalClass.SetCallGetPriorityVariablesAsync(GlobalClass.sUserGroup).thenAccept(v -> DataClass.bNeedRefreshFlagReg = true);
                }

                if (DataClass.bNeedUpdateInsuranceUseFlag)
                {
                    DataClass.bNeedUpdateInsuranceUseFlag = false;
                    // Value captured before the call is compared with the current flag once the
                    // future completes; the screen redraws only if they differ.
                    boolean bBackup3 = DataClass.bInsuranceUseFlag;
                    GlobalClass.SetInsuranceUseFlagAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2)
                            .thenAccept(v -> {
                                if (bBackup3 != DataClass.bInsuranceUseFlag)
                                    DataClass.bNeedScreenRefreshFlag = true;
                            });
                }

                if (DataClass.bNeedUpdateCallViewDistanceSettingFlag_)
                {
                    DataClass.bNeedUpdateCallViewDistanceSettingFlag_ = false;
                    GlobalClass.SetCallViewDistanceSettingFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> DataClass.bNeedRefreshFlagReg = true);
                }

                if (DataClass.bNeedUpdateOtherAgencyCallViewSelectionDisabledFlag)
                {
                    DataClass.bNeedUpdateOtherAgencyCallViewSelectionDisabledFlag = false;
                    try
                    {
                        // Unlike the other updates this one waits, up to 5 seconds; on failure or
                        // timeout the flag is raised again so a later pass retries after the 250
                        // ms pause.
                        GlobalClass.SetOtherAgencyCallViewSelectionDisabledFlagAsync(GlobalClass.sUserGroup).get(5, java.util.concurrent.TimeUnit.SECONDS);
                        DataClass.bNeedRefreshFlagReg = true;
                    }
                    catch (Exception e)
                    {
                        // 잠시 후 재시도
                        ToolsClass.Sleep(250);
                        DataClass.bNeedUpdateOtherAgencyCallViewSelectionDisabledFlag = true;
                    }
                }

                if (DataClass.bNeedUpdateHideDestinationDetailFlag)
                {
                    DataClass.bNeedUpdateHideDestinationDetailFlag = false;
                    GlobalClass.SetHideDestinationDetailFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> DataClass.bNeedRefreshFlagReg = true);
                }

                if (DataClass.bNeedUpdateCallViewTimeViewTypeCountdownFlag)
                {
                    DataClass.bNeedUpdateCallViewTimeViewTypeCountdownFlag = false;
                    // Asks for a full refresh rather than a registered-order refresh, because the
                    // time display affects all order lists.
                    GlobalClass.SetCallViewTimeViewTypeCountdownFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> DataClass.bNeedRefreshFlagAll = true); // force refresh order data
                }

                // 푸시 핸들러 오버런 발생시 서버 반영
                if (!DataClass.sReportServerPushOverRunErr.equals(""))
                {
                    // The error text and the overrun check time are reset only inside the
                    // callback, once the report has completed.
                    DataClass.ReportServerPushOverRunErrAsync(DataClass.sReportServerPushOverRunErr).thenAccept(v -> {
                        // 알림 리셋
                        DataClass.sReportServerPushOverRunErr = "";
                        // 오버런 확인 시간 리셋
                        DataClass.lLastPushOverrunCheckTicks = ToolsClass.GetDateLongNow();
                    });
                }

                if (DataClass.bDoneUpdateWorkerRemainMoneyFlag == false)
                {
                    if (!GlobalClass.sUserName2.equals("") && !GlobalClass.sUserGroup.equals("")) {
                        // Marked done before the query so later passes do not send duplicates
                        // while it runs; the callback clears the mark again when the result is
                        // empty.
                        DataClass.bDoneUpdateWorkerRemainMoneyFlag = true;
                        DataClass.GetWorkerRemainMoneyLatestAsync(GlobalClass.sUserName2, GlobalClass.sUserGroup).thenAccept(sWorkerRemainMoney -> {
                            if (sWorkerRemainMoney.equals("")) {
                                // 조회 실패시 다음 루프에서 재시도
                                DataClass.bDoneUpdateWorkerRemainMoneyFlag = false;
                                return;
                            }

                            if (sWorkerRemainMoney.equals(GlobalClass.sWorkerRemainMoney) == false) {
                                GlobalClass.sWorkerRemainMoney = sWorkerRemainMoney;
                                // The agency balance is fetched only when the worker balance
                                // changed, and the screen redraw is requested without waiting for
                                // it.
                                DataClass.GetAgencyRemainMoneyAsync(GlobalClass.sUserGroup).thenAccept(sAgencyRemainMoney -> {
                                    if (sAgencyRemainMoney.equals(GlobalClass.sAgencyRemainMoney) == false) {
                                        GlobalClass.sAgencyRemainMoney = sAgencyRemainMoney;
                                    }
                                });
                                DataClass.bNeedScreenRefreshFlag = true;
                            }
                        });
                    } else {
                        // 로그인 정보가 없을 때의 기본값
                        GlobalClass.sWorkerRemainMoney = "-2345";
                    }
                }

                // 전체 갱신 요청이면 각 부분 갱신 플래그를 켠다
                if (DataClass.bNeedRefreshFlagAll)
                {
                    // The periodic refresh timer restarts because all three order parts are about
                    // to be refreshed.
                    iCurrWait4ProgramRefresh[0] = 0;
                    DataClass.bNeedRefreshFlagAll = false;

                    DataClass.bNeedRefreshFlagReg = true;
                    DataClass.bNeedRefreshFlagIng = true;
                    DataClass.bNeedRefreshFlagEnd = true;
                }

                // A scheduled refresh time of 0 or below means none is scheduled; otherwise the
                // registered orders refresh once the current time reaches it.
                if (0 < DataClass.lNextRefreshOrderTicks_ && DataClass.lNextRefreshOrderTicks_ <= ToolsClass.GetDateLongNow())
                {
                    DataClass.bNeedRefreshFlagReg = true;
                }

                // Refresh parts run in a fixed order, registered, then in progress, then ended,
                // with a connectivity check before each.
                if (GlobalClass.InfoGetNetworkConnectedExt())
                {
                    if (DataClass.bNeedRefreshFlagReg)
                    {
                        // Cleared before the call so a request made during the refresh sets it
                        // again and is not lost.
                        DataClass.bNeedRefreshFlagReg = false;
                        try
                        {
                            // Waits up to 62 seconds; on success, if a full or registered refresh
                            // was requested meanwhile, continue restarts the pass so that work
                            // runs before the other parts. A false result leaves the flag cleared
                            // and simply moves on.
                            if (DataClass.PartRefreshDataOrderAsync().get(62, java.util.concurrent.TimeUnit.SECONDS))
                            {
                                DataClass.bNeedScreenRefreshFlag = true;
                                iCurrWait4ProgramRefresh[0] = 0;

                                if (DataClass.bNeedRefreshFlagAll || DataClass.bNeedRefreshFlagReg) {
                                    continue;
                                }
                            }
                        }
                        catch (Exception e) {
                            // 일정 시간 기다린 후 다시 시도.
                            ToolsClass.Sleep(500);
                            // After a failure or timeout the flag is raised again, so the next
                            // pass retries the registered refresh.
                            DataClass.bNeedRefreshFlagReg = true;
                        }
                    }
                    // The heartbeat is set back to 1 whenever it is found at 0, at several points
                    // of the pass, so a cleared value is answered promptly.
                    if (GlobalClass.iHeartBeat == 0)
                        GlobalClass.iHeartBeat = 1;

                    if (GlobalClass.InfoGetNetworkConnectedExt()) {
                        if (DataClass.bNeedRefreshFlagIng) {
                            DataClass.bNeedRefreshFlagIng = false;
                            try {
                                // Waits up to 35 seconds; a pending full, registered or
                                // in-progress request restarts the pass before the ended part.
                                if (DataClass.PartRefreshDataIngAsync().get(35, java.util.concurrent.TimeUnit.SECONDS)) {
                                    DataClass.bNeedScreenRefreshFlag = true;
                                    iCurrWait4ProgramRefresh[0] = 0;

                                    if (DataClass.bNeedRefreshFlagAll || DataClass.bNeedRefreshFlagReg || DataClass.bNeedRefreshFlagIng) {
                                        continue;
                                    }
                                }
                            }
                            catch(Exception e) {
                                // 일정 시간 기다린 후 다시 시도.
                                ToolsClass.Sleep(500);
                                DataClass.bNeedRefreshFlagIng = true;
                            }
                        }
                        if (GlobalClass.InfoGetNetworkConnectedExt()) {
                            if (GlobalClass.iHeartBeat == 0)
                                GlobalClass.iHeartBeat = 1;

                            if (DataClass.bNeedRefreshFlagEnd) {
                                DataClass.bNeedRefreshFlagEnd = false;
                                try {
                                    // Waits up to 35 seconds; unlike the earlier parts, success
                                    // here does not restart the pass.
                                    if (DataClass.PartRefreshDataEndAsync().get(35, java.util.concurrent.TimeUnit.SECONDS)) {
                                        DataClass.bNeedScreenRefreshFlag = true;
                                        iCurrWait4ProgramRefresh[0] = 0;
                                    }
                                }
                                catch(Exception e) {
                                    // 일정 시간 기다린 후 다시 시도.
                                    ToolsClass.Sleep(500);
                                    DataClass.bNeedRefreshFlagEnd = true;
                                }
                            }
                            if (GlobalClass.iHeartBeat == 0)
                                GlobalClass.iHeartBeat = 1;


                            // Idle work runs only when no refresh is pending; otherwise the pass
                            // ends here without the process delay, so a retry follows right after
                            // the 500 ms pause in the catch.
                            if (!DataClass.bNeedRefreshFlagAll &&
                                !DataClass.bNeedRefreshFlagReg &&
                                !DataClass.bNeedRefreshFlagIng &&
                                !DataClass.bNeedRefreshFlagEnd) {
                                if (GlobalClass.InfoGetNetworkConnectedExt()) {
                                    if (GlobalClass.iHeartBeat == 0)
                                        GlobalClass.iHeartBeat = 1;

                                    if (GlobalClass.bWorkerStatisticsViewSettingFlagRefresh) {
                                        GlobalClass.bWorkerStatisticsViewSettingFlagRefresh = false;
                                        // A negative value asks for another query on a later pass;
                                        // the 1-second pause runs on the thread completing the
                                        // future, not on this worker.
                                        DataClass.GetWorkerStatisticsViewSettingFlagAsync(GlobalClass.sUserGroup).thenAccept(v -> {
                                            GlobalClass.lWorkerStatisticsViewSettingFlag = v;
                                            if (GlobalClass.lWorkerStatisticsViewSettingFlag < 0) {
                                                // 잘못된 값이면 잠시 기다린 후 재조회.
                                                GlobalClass.bWorkerStatisticsViewSettingFlagRefresh = true;
                                                ToolsClass.Sleep(1000);
                                            }
                                        });
                                    }


                                    if (DataClass.bAlertMsgChkNeededFlag) {
                                        DataClass.bAlertMsgChkNeededFlag = false;
                                        // After the alert check, a notice containing "충전" clears
                                        // the balance done mark so the balance is queried again.
                                        GlobalClass.CheckSetAlertMain();

                                        // 충전 관련 알림이면 잔액 업데이트 재실행 요청.
                                        if (DataClass.bAlertMsgExistsFlag) {
                                            if (GlobalClass.sWorkerAlertStoreNoticeMsg.indexOf("충전") >= 0) {
                                                DataClass.bDoneUpdateWorkerRemainMoneyFlag = false;
                                            }
                                        }
                                    }

                                    if (GlobalClass.InfoGetNetworkConnectedExt()) {
                                        if (GlobalClass.iHeartBeat == 0)
                                            GlobalClass.iHeartBeat = 1;

                                        // One unloaded call item is requested per idle pass.
                                        DataClass.LoadUnloadedCallItemOneAsync();

                                        // This is the only sleep on a normal online pass; the
                                        // delay then feeds all three idle timers.
                                        ToolsClass.Sleep(iCurrProcessDelay);

                                        iCurrWait4ProgramRefresh[0] += iCurrProcessDelay;

                                        // 주기적으로 오더 갱신
                                        if (iRefreshInterval <= iCurrWait4ProgramRefresh[0]) {
                                            iCurrWait4ProgramRefresh[0] = 0;
                                            DataClass.bNeedRefreshFlagIng = true;
                                            DataClass.bNeedRefreshFlagReg = true;
                                            DataClass.bNeedScreenRefreshFlag = true;

                                            // Going offline here skips the restore check, the
                                            // timers and the connection-state update for this
                                            // pass.
                                            if (!GlobalClass.InfoGetNetworkConnectedExt()) continue;
                                            if (GlobalClass.iHeartBeat == 0)
                                                GlobalClass.iHeartBeat = 1;
                                        }

                                        // Trace: a pass starts offline, waits out the outage and
                                        // stores false as the previous state at its end; the next
                                        // pass starts online, so this branch fires once and
                                        // triggers a keep-alive, a full refresh and an alert
                                        // check.
                                        if (!bNetworkConnectedBefore && bNetworkConnected)
                                        {
                                            // 네트워크 복원 되었을때.
                                            GlobalClass.UpdateKeepAliveDateTimeAsync();

                                            DataClass.bNeedRefreshFlagAll = true;

                                            DataClass.bAlertMsgChkNeededFlag = true;

                                            // A keep-alive was just sent, so its timer restarts
                                            // from 0.
                                            iCurrWait4KeepAlive = 0;
                                        }

                                        iCurrWait4KeepAlive += iCurrProcessDelay;
                                        iCurrWait4DateTimeCheck += iCurrProcessDelay;

                                        // 1분마다 지연 설정이 있으면 기기 시간 설정 확인
                                        if (60000 <= iCurrWait4DateTimeCheck)
                                        {
                                            // The device time is checked only when some call view
                                            // or call get delay applies, since those delays depend
                                            // on the clock.
                                            if (DataClass.hmAgencySharingShowDelaySetting.size() > 0
                                                    || DataClass.iCallViewDelaySecondPenaltyWorker_ + DataClass.iCallViewDelaySecondPenaltyAgency > 0
                                                    || DataClass.iAgencyCallGetDelaySecond > 0)
                                            {
                                                // A failed check opens the system date and time
                                                // settings when a main activity is held and shows a
                                                // message; a passed check initializes the alarm
                                                // instead.
                                                if (!GlobalClass.DateTimeCheckHack(this))
                                                {
                                                    if (GlobalClass.oThisJobMainActivity != null)
                                                        ToolsClass.DateTimeSystemSettingShow(GlobalClass.oThisJobMainActivity);
                                                    GlobalClass.MessageBoxAutoClose("시간설정을 확인해주십시오.");
                                                }
                                                else
                                                {
                                                    GlobalClass.CheckInitAlarmSync();
                                                }
                                            }
                                            // Reset whether or not any delay applied, so the test
                                            // repeats about once a minute of accumulated delay.
                                            iCurrWait4DateTimeCheck = 0;
                                        }

                                        // 접속 유지 시간 갱신 및 서버 지연 설정 조회
                                        if (150000 <= iCurrWait4KeepAlive)
                                        {
                                            GlobalClass.UpdateKeepAliveDateTimeAsync();
                                            DataClass.GetCallCheckSystemDelayAsync().thenAccept(s -> {
                                                if (!s.equals("")) {
                                                    // Values read here take effect on later passes, for
                                                    // example a base value of "300" adds 300 ms to each
                                                    // hourly process delay.
                                                    iAppCheckBaseAddDelay[0] = ToolsClass.ToInt(ToolsClass.XmlGetValue(s, "앱검사기본지연추가", "0"));
                                                    iAppCheckRefreshAddDelay[0] = ToolsClass.ToInt(ToolsClass.XmlGetValue(s, "앱검사갱신후지연추가", "0"));
                                                }
                                            });
                                            iCurrWait4KeepAlive = 0;
                                        }

                                        if (GlobalClass.iHeartBeat == 0)
                                            GlobalClass.iHeartBeat = 1;

                                        // Remembers this pass's state for the restore check; it is
                                        // updated only on passes that reach the end of the idle
                                        // block.
                                        bNetworkConnectedBefore = bNetworkConnected;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // 종료
                _bServiceRunningFlag = false;
                // Leaves the outer loop; only this break ends it.
                break;
            }
        }

        GlobalClass.sDEInfoMessage = "DE 종료";
        // Each step ignores its own exception, so a failure in stopSelf does not keep the
        // foreground notification up.
        try { stopSelf(); } catch (Exception ignored) { }
        try { stopForeground(true); } catch (Exception ignored) { }
        // Cleared last, after the service has been asked to stop.
        _bServiceRunningFlag = false;
    }

    /**
     * Android O and later path: notifications need a channel, created here with the app package
     * name as its id before startForeground.
     */
    private void startMyOwnForeground(){
        String NOTIFICATION_CHANNEL_ID = GlobalClass.GetAppPackageName(this);
        String channelName = "Persistent Service";
        // IMPORTANCE_NONE keeps the channel's notifications from being shown to the user.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        chan.setShowBadge(false);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        manager.createNotificationChannel(chan);

        // Tapping the notification opens the app's launch activity; NEW_TASK is needed when
        // starting an activity from outside one, and RESET_TASK_IF_NEEDED brings back an existing
        // task.
        final Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        final PendingIntent pendingIntent;
        // On Android 12 and later a PendingIntent must declare whether it is mutable, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.setOngoing(true)
                .setContentIntent(pendingIntent)
                .setSmallIcon(GCMGlobalClass.GetNotificationIconResource())
                .setContentTitle("기사 실행중")
                .setPriority(NotificationManager.IMPORTANCE_MIN)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // Uses id 2 on this path; the same id on a later call replaces the shown notification.
        startForeground(2, notification);
    }

    /**
     * Picks the channel-based notification on Android O and later and the builder without a
     * channel on older releases.
     */
    private void _ShowNotifyIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            // Show a notification while this service is running.
            final Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName()).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            final PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // The constructor without a channel id serves releases that have no notification
            // channels.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            Notification notification = notificationBuilder.setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(GCMGlobalClass.GetNotificationIconResource())
                    .setContentTitle("기사 실행중")
                    .build();
            // On these releases the ongoing notification uses the id from the ONGOING_NOTIFICATION
            // constant.
            startForeground(ONGOING_NOTIFICATION, notification);
        }
    }
}
