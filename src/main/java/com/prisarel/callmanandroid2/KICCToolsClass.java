/*
 * Drives an external card payment app: it checks that the app is installed at a required version,
 * then builds an explicit launcher intent carrying payment, cancel, history or last-transaction
 * extras. That intent is kept in the static intentForResult, and KiccResultActivity is then
 * opened. Before a payment or cancel is launched, a tag-string record of the job is written to
 * shared preferences under KICCCHECKUPID, along with a time-derived transaction number that the
 * intent builder reads back. Each start method first checks that record, and while it exists the
 * start is refused and KICCCheckUpPendingJobDo runs instead. The record stays until
 * KICCCheckUpClear empties both preference keys; the async variants run on a MyExecutor thread and
 * block there on other futures.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class KICCToolsClass {
    /**
     * Shared-preference key holding the pending-job record; that record is both read and written
     * by this class.
     */
    public static final String KICCCHECKUPID = "kicccheckupxml";
    private static String KICCPACKAGENAME = "kr.co.kicc.ecm";
    private static String KICCACTIVITYNAME = "kr.co.kicc.ecm.SmartCcmsMain";
    /**
     * Minimum version code, compared as an integer in KICCAppInstallConfirm, so a stored version
     * of 81 fails and 82 passes.
     */
    private static String KICCAPPVERSIONREQUIRED = "82";
    /**
     * Empty until _PackageNameConfirm fills it; the empty string is the "not yet looked up"
     * marker.
     */
    private static String MYPACKAGENAME = "";
    private static String MYRESULTACTIVITYNAME = "KICCResultActivity";
    /**
     * Rebuilt on every _KiccCallForResult call, so it always holds the intent of the most recent
     * launch request, not one per caller.
     */
    public static Intent intentForResult;

    /**
     * Any non-empty value under KICCCHECKUPID counts as a pending job, even one without the
     * bno1/uid1 entries that KICCCheckUpPendingJobDo needs.
     */
    public static boolean KICCCheckUpIsPendingJobExists() {
        String sXmlString = "";
        sXmlString = GlobalClass.SharedPreferenceGet(KICCCHECKUPID, "");
        if (sXmlString.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears both the job record and the transaction number saved next to it by _KICCCheckUpSave,
     * so the next start method sees no pending job.
     */
    public static void KICCCheckUpClear() {
        GlobalClass.SharedPreferenceSet(KICCCHECKUPID, "");
        GlobalClass.SharedPreferenceSet("kicccheckupxmlappcalltranno", "");
    }

    /**
     * Asks the external app for its last transaction: tran type "lasttran", amount 0 and empty
     * approval fields are passed to _KiccCallForResult, with sOrderNum used as the order number.
     * Returns true once that call returns without throwing; any exception, including one from the
     * blocking store lookup, shows a message and returns false.
     */
    public static boolean PayResultReclaim(Activity oActivity, String sCallId, String sOrderNum, String sBusinessNo, String sUserId) {
        boolean bResult = false;
        GlobalClass.MessageBoxAutoClose("마지막 결제/취소 과정이 정상적으로 종료되지 않았습니다. 확인중입니다");

        // Closes any open result screen first, so that _KiccCallForResult does not leave an old
        // one on the stack.
        ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);

        try {
            // Blocks the calling thread until the store lookup finishes; a failure here skips the
            // launch and goes to the catch.
            String sVsno = DataClass.KICCStoreGetVsnoAsync(sBusinessNo, sUserId).get();
            ComponentName callApp = new ComponentName(KICCPACKAGENAME, "kr.co.kicc.ecm.SmartCcmsMain");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(callApp);
            _KiccCallForResult(oActivity, sCallId, sOrderNum, 0, sBusinessNo, sUserId, "lasttran", "", "", "");
            bResult = true;
        } catch (Exception ex) {
            GlobalClass.MessageBoxAutoClose("결제 시작 도중 문제 발생\n"+ex.getMessage());
        }
        return bResult;
    }

    // check for exists pending work
    public static void KICCCheckUpPendingJobDo(Activity oActivity) {
        // read pending job XML
        String sXmlString = "";
        // Only the first entry (bno1, uid1, callid1) is read, even when _KICCCheckUpSave has
        // appended later numbered entries.
        sXmlString = GlobalClass.SharedPreferenceGet(KICCCHECKUPID, "");
        // if xml found
        if (!sXmlString.equals("")) {
            // try do previous
            String sBusinessNo = ToolsClass.XmlGetValue(sXmlString, "bno1");
            String sUserId = ToolsClass.XmlGetValue(sXmlString, "uid1");
            String sCallId = ToolsClass.XmlGetValue(sXmlString, "callid1");

            // A record missing either value cannot be replayed, so it is cleared outright, which
            // also unblocks later start attempts.
            if (sBusinessNo.equals("") || sUserId.equals("")) {
                KICCCheckUpClear();
            } else {
                GlobalClass.sPayViewBusinessNo = sBusinessNo;
                GlobalClass.sPayViewCallId = sCallId;

                try {
                    // Both lookups block; if either throws, the empty catch below swallows it and
                    // the record stays in place, so the next start attempt lands here again.
                    String sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get();
                    String sAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get();

                    KICCToolsClass.PayResultReclaim(oActivity, GlobalClass.sPayViewBusinessNo, sUserId, sStoreName, sAgencyName);
                } catch (Exception e) {

                }
            }
        }
    }

    // Get version of KICC App
    public static String KICCAppGetVersion(Context context) {
        String r_sVerCode = "";
        // A version code of zero or below is treated as "not installed" and leaves the result
        // empty.
        int iVersionCode = ToolsClass.InfoGetVersionCode(context, KICCPACKAGENAME);
        if (iVersionCode > 0) {
            r_sVerCode = String.valueOf(iVersionCode);
        }
        return r_sVerCode;
    }

    // Send user to play-store for the KICC app
    public static void KICCCardAppDown(Context context) {
        ToolsClass.InstallApkMarket(context, KICCPACKAGENAME);
    }

    // confirm for installed KICC app.
    public static boolean KICCAppInstallConfirm(Context context) {
        boolean res = true;

        // version codes are compared as numbers
        String sVersion = KICCAppGetVersion(context);
        // The empty check comes first, so parseInt never sees an empty string; an uninstalled app
        // or a version below KICCAPPVERSIONREQUIRED both return false after sending the user to
        // the store page.
        if (sVersion.equals("") || Integer.parseInt(sVersion) < Integer.parseInt(KICCAPPVERSIONREQUIRED)) {
            res = false;
            GlobalClass.MessageBoxAutoClose("IC카드 결제앱이 설치되어 있지 않거나 구버젼입니다. 설치화면으로 이동하겠습니다");
            KICCCardAppDown(context);
        }

        return res;
    }

    // startup and confirm self package name
    private static void _PackageNameConfirm(Context context) {
        // Looks the package name up once and caches it in the static field; later calls return at
        // once.
        if (!MYPACKAGENAME.equals("")) {
            return;
        }
        MYPACKAGENAME = ToolsClass.InfoGetPackageName(context);
    }

    /**
     * Builds the order id as call id + sCardOrCash, and for "A" adds the list count plus one. For
     * example, call id "C100" with a count of 2 gives "C100A3"; if the count lookup throws, iCount
     * stays 0 and gives "C100A1". The result is then cut with ToolsClass.substring to at most the
     * first 15 characters.
     */
    private static CompletableFuture<String> _KICCMakeUniqueIdAsync(String sCallId, String sCardOrCash) {
        return CompletableFuture.supplyAsync(() -> {
            int iCount = 0;
            try {
                iCount = DataClass.KICCGetListCountAsync(sCallId).get();
            } catch (Exception e45) {
            }
            String sTmp = sCallId + sCardOrCash;
            if (sCardOrCash.equals("A")) {
                iCount++;
                sTmp += String.valueOf(iCount);
            }
            return ToolsClass.substring(sTmp, 0, 15);
        }, new MyExecutor());
    }

    /**
     * Appends a numbered entry rather than overwriting: with a stored count of 1, the new count
     * becomes 2 and the tags bno2, uid2 and callid2 are added. The old count tag is removed and
     * then rewritten, so only one count tag remains.
     */
    private static void _KICCCheckUpSave(String sBusinessNo, String sUniqueId, String sCallId) {
        String sXmlString = "";
        sXmlString = GlobalClass.SharedPreferenceGet(KICCCHECKUPID, "");
        int iCount = ToolsClass.ToInt(ToolsClass.XmlGetValue(sXmlString, "count")) + 1;
        String sNumberString = String.valueOf(iCount);
        String sNewXmlString = "";
        sNewXmlString += "<bno" + sNumberString + ">" + sBusinessNo + "</bno" + sNumberString + ">";
        sNewXmlString += "<uid" + sNumberString + ">" + sUniqueId + "</uid" + sNumberString + ">";
        sNewXmlString += "<callid" + sNumberString + ">" + sCallId + "</callid" + sNumberString + ">";
        //remove count
        sXmlString = ToolsClass.XmlRemoveItem(sXmlString, "count");
        sXmlString += "<count>" + String.valueOf(iCount) + "</count>";
        sXmlString += sNewXmlString;
        GlobalClass.SharedPreferenceSet(KICCCHECKUPID, sXmlString);

        // A fresh transaction number is stored on every save; _KiccCallForResult sends whatever
        // value is stored at launch time.
        GlobalClass.SharedPreferenceSet("kicccheckupxmlappcalltranno",_GetAppcallTranNoCandidate());
    }

    private static String _GetAppcallTranNoCandidate(){
        String sCandidate = ToolsClass.GetDateTimeStringNow();
        sCandidate = sCandidate.replace("-","");
        sCandidate = sCandidate.replace(":","");
        sCandidate = sCandidate.replace(" ","");
        // After the separators are removed, this keeps indices 2 through 13, a 12-character value
        // that drops the first two characters. A stripped string shorter than 14 characters makes
        // substring throw StringIndexOutOfBoundsException.
        sCandidate = sCandidate.substring(2, 14);
        return sCandidate;
    }

    /**
     * Does not call the external app; it stores the order details as a tag string and the amount
     * in globals, then opens KICCCashGetInputActivity without animation.
     */
    public static void KICCStartCardPayWithMoneyInput(Activity oActivity, String sStoreName, String sAgencyName, String sCallId, String sCatId, String sBusinessNo, long lMoney, String sAdditionalInfo, String sPhoneNo) {
        String xml = "<storename>" + sStoreName + "</storename>";
        xml += "<catid>" + sCatId + "</catid>";
        xml += "<bno>" + sBusinessNo + "</bno>";
        xml += "<moneysum>" + String.valueOf(lMoney) + "</moneysum>";
        xml += "<storeagencyname>" + sAgencyName + "</storeagencyname>";
        xml += "<callid>" + sCallId + "</callid>";
        xml += "<additionalinfo>" + sAdditionalInfo + "</additionalinfo>";
        xml += "<custtelno>" + sPhoneNo + "</custtelno>";
        GlobalClass.sPayViewTempXml = xml;
        GlobalClass.sPayViewStartOrderMoney = String.valueOf(lMoney);
        Intent intent = new Intent(oActivity, KICCCashGetInputActivity.class);
        ToolsClass.StartActivityNoAnimation(oActivity, intent);
    }

    /**
     * Resolves to false when a pending job exists, when the app check fails, or when any step
     * throws; it resolves to true only after the record is saved and _KiccCallForResult returns.
     */
    public static CompletableFuture<Boolean> KICCPayStartAsync(Activity oActivity, String sBusinessNo, long lMoney, String sCallId, String sStoreBusinessNo, String sStoreUserId, String sPhoneNo) {
        return CompletableFuture.supplyAsync(() -> {
            ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
            boolean r_bResult = false;
            // check pending job
            boolean bPendingJobExists = KICCCheckUpIsPendingJobExists();
            if (bPendingJobExists) {
                GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 확인중입니다. 잠시후 다시 결제 해 주십시오.");
                // The pending job is replayed instead of the requested payment, so the caller has
                // to start the payment again later.
                KICCCheckUpPendingJobDo(oActivity);
            } else {
                try {
                    if (!KICCAppInstallConfirm(oActivity)) {
                        GlobalClass.MessageBoxAutoClose("결제앱이 설치되어 있지 않습니다.");
                        return false;
                    }
                    _PackageNameConfirm(oActivity);
                    // Both futures are waited on without a timeout, so this worker thread blocks
                    // until each completes.
                    String sUniqueId = _KICCMakeUniqueIdAsync(sCallId, "A").get();
                    String sVsno = DataClass.KICCStoreGetVsnoAsync(sStoreBusinessNo, sStoreUserId).get();

                    ComponentName callApp = new ComponentName(KICCPACKAGENAME, KICCACTIVITYNAME);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(callApp);

                    // Saving before the launch means the job record exists even if the launch or
                    // the external app fails partway, so the next start attempt replays it.
                    _KICCCheckUpSave(sBusinessNo, sUniqueId, sCallId);
                    _KiccCallForResult(oActivity, sCallId, sUniqueId, lMoney, sStoreBusinessNo, sStoreUserId, "credit", "", "", sPhoneNo);
                    r_bResult = true;
                } catch (Exception ex) {
                    GlobalClass.MessageBoxAutoClose("결제 시작 도중 문제 발생\n"+ex.getMessage());
                }
            }
            return r_bResult;
        },new MyExecutor());
    }

    /**
     * lMoney arrives as a string and is converted with ToolsClass.ToLong just before the launch;
     * tran type "credit_cancel" makes _KiccCallForResult also send the approval number and date.
     */
    public static CompletableFuture<Boolean> KICCPayCancelStartAsync(Activity oActivity, String sApprovalNum, String sBusinessNo, String sApprovalDate, String sCallId, String sStoreBusinessNo, String sStoreUserId, String lMoney, String sPhoneNo) {
        return CompletableFuture.supplyAsync(() -> {
            ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
            boolean r_bResult = false;
            // check pending job
            boolean bPendingJobExists = KICCCheckUpIsPendingJobExists();
            if (bPendingJobExists) {
                GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 결제 해 주십시오.");
                try {
                    KICCCheckUpPendingJobDo(oActivity);
                } catch (Exception e) {
                }
            } else {
                try {
                    if (!KICCAppInstallConfirm(oActivity)) {
                        return false;
                    }
                    _PackageNameConfirm(oActivity);
                    String sUniqueId = "";
                    try {
                        // If the id lookup throws, the empty catch leaves sUniqueId as "", and the
                        // cancel is still saved and launched with that empty order number.
                        sUniqueId = _KICCMakeUniqueIdAsync(sCallId, "A").get();
                        String sVsno = DataClass.KICCStoreGetVsnoAsync(sStoreBusinessNo, sStoreUserId).get();
                    } catch (Exception ex) {
                    }
                    // The save and launch run on this worker thread, and r_bResult becomes true
                    // after they run.
                    ComponentName callApp = new ComponentName(KICCPACKAGENAME, KICCACTIVITYNAME);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(callApp);
                    // The pending-job record is saved just before the
                    // launch, in the same order as the payment path.
                    _KICCCheckUpSave(sBusinessNo, sUniqueId, sCallId);
                    _KiccCallForResult(oActivity, sCallId, sUniqueId, ToolsClass.ToLong(lMoney), sStoreBusinessNo, sStoreUserId, "credit_cancel", sApprovalNum, sApprovalDate, sPhoneNo);
                    r_bResult = true;
                } catch (Exception ex) {
                    GlobalClass.MessageBoxAutoClose("결제 시작 도중 문제 발생\n"+ex.getMessage());
                }
            }
            return r_bResult;
        },new MyExecutor());
    }

    /**
     * Runs on the calling thread rather than a MyExecutor thread, and waits at most 10 seconds for
     * each lookup; a TimeoutException goes to the catch and returns false.
     */
    public static boolean KICCReceiptViewStart(Activity oActivity, String sApprovalNum, String sBusinessNo, String sApprovalDate, String sCallId, String sStoreBusinessNo, String sStoreUserId, String lMoney, String sPhoneNo) {
        ToolsClass.CloseActivity(GlobalClass.oThisKICCResultActivity);
        boolean r_bResult = false;
        // check pending job
        try {
            boolean bPendingJobExists = KICCCheckUpIsPendingJobExists();
            if (bPendingJobExists) {
                GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 결제 해 주십시오.");
                KICCCheckUpPendingJobDo(oActivity);
            }else {
                if (!KICCAppInstallConfirm(oActivity)) {
                    return false;
                }
                _PackageNameConfirm(oActivity);
                String sUniqueId = "";
                sUniqueId = _KICCMakeUniqueIdAsync(sCallId, "A").get(10, TimeUnit.SECONDS);
                String sVsno = DataClass.KICCStoreGetVsnoAsync(sStoreBusinessNo, sStoreUserId).get(10, TimeUnit.SECONDS);
                ComponentName callApp = new ComponentName(KICCPACKAGENAME, KICCACTIVITYNAME);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(callApp);
                // Unlike the payment and cancel paths, no job record is saved here, so a history
                // view never leaves a pending job behind.
                _KiccCallForResult(oActivity, sCallId, sUniqueId, ToolsClass.ToLong(lMoney), sStoreBusinessNo, sStoreUserId, "history", sApprovalNum, sApprovalDate, sPhoneNo);
                r_bResult = true;
            }
        }catch(Exception e){
            GlobalClass.MessageBoxAutoClose("내역 보기 시작 도중 문제 발생\n"+e.getMessage());
        }
        return r_bResult;
    }

    /**
     * Stores call id in the globals, fills intentForResult with the transaction extras and store
     * details, finishes the current result screen, then starts KiccResultActivity from oActivity.
     * The external app itself is not started in this method.
     */
    public static void _KiccCallForResult(Activity oActivity, String sCallId, String sOrderNum, long lOrderMoney, String sBusinessNo, String sUserId, String sTranType, String sApprovalNum, String sApprovalDate, String sPhoneNo) {
        GlobalClass.sPayViewCallId = sCallId;

        ComponentName callApp = new ComponentName(KICCPACKAGENAME, "kr.co.kicc.ecm.SmartCcmsMain");
        intentForResult = new Intent(Intent.ACTION_MAIN);

        // Empty when nothing has been saved, for example after KICCCheckUpClear, so history and
        // lasttran launches can send an empty APPCALL_TRAN_NO.
        String tran_no = GlobalClass.SharedPreferenceGet("kicccheckupxmlappcalltranno","");

        intentForResult.putExtra("APPCALL_TRAN_NO", tran_no);
        intentForResult.putExtra("TRAN_NO", "1");
        intentForResult.putExtra("TRAN_TYPE", sTranType); //credit / credit_cancel / history
        intentForResult.putExtra("TOTAL_AMOUNT", String.valueOf(lOrderMoney));
        // Integer division truncates: 11000 gives 1000, and 10000 gives 909.
        intentForResult.putExtra("TAX", String.valueOf((int) (lOrderMoney / 11)));
        intentForResult.putExtra("TIP", "0");
        intentForResult.putExtra("RECEIPT_EMAIL", "");
        intentForResult.putExtra("RECEIPT_SMS", sPhoneNo.replace("-",""));
        // Out-of-range values are reset to 1 and written back to the global, so a value of 12
        // becomes 1 and the INSTALLMENT extra is "0".
        if(GlobalClass.iPayViewStartSplitMonth < 0 || 10 < GlobalClass.iPayViewStartSplitMonth){
            GlobalClass.iPayViewStartSplitMonth = 1;
        }
        // Values of 0 and 1 both mean a single payment and send "0"; a value from 2 to 10 is sent
        // as it stands.
        if(GlobalClass.iPayViewStartSplitMonth <= 1){
            intentForResult.putExtra("INSTALLMENT", "0");
        }else{
            intentForResult.putExtra("INSTALLMENT",String.valueOf(GlobalClass.iPayViewStartSplitMonth));
        }

        intentForResult.putExtra("SIGN_FLAG", "Y");
        intentForResult.putExtra("KEYIN_FLAG", "Y");
        String storeInfoByKiccS = "";
        try{
            // Waits up to 20 seconds; on a timeout or any failure the store info stays empty, and
            // every SHOP_ extra below is filled from that empty string.
            storeInfoByKiccS = DataClass.KiccGetStoreInfoXmlAsync(sBusinessNo, sUserId).get(20, TimeUnit.SECONDS);
        }catch (Exception e){
        }

        // A catid containing this marker only shows a message; the launch still goes ahead with
        // that catid.
        if(ToolsClass.XmlGetValue(storeInfoByKiccS, "catid").indexOf("미가맹")>=0) {
            GlobalClass.MessageBoxAutoClose("카드사미가맹");
        }
        intentForResult.putExtra("SHOP_TID", ToolsClass.XmlGetValue(storeInfoByKiccS, "catid")); // terminal number
        intentForResult.putExtra("SHOP_BIZ_NUM", ToolsClass.XmlGetValue(storeInfoByKiccS, "businessno"));
        intentForResult.putExtra("SHOP_NAME", ToolsClass.XmlGetValue(storeInfoByKiccS, "storenamepublic"));
        intentForResult.putExtra("SHOP_OWNER", ToolsClass.XmlGetValue(storeInfoByKiccS, "storeownername"));
        intentForResult.putExtra("SHOP_ADDRESS", ToolsClass.XmlGetValue(storeInfoByKiccS, "storeaddress"));
        intentForResult.putExtra("SHOP_TEL", ToolsClass.XmlGetValue(storeInfoByKiccS, "storetel"));
        intentForResult.putExtra("ORDER_NUM", sOrderNum);
        intentForResult.putExtra("CUSTOMER_CODE", sOrderNum);


        // Only cancel types send an empty TRAN_SERIALNO.
        if ("credit_cancel".equals(sTranType) || "p_cash_cancel".equals(sTranType) ||
                "c_cash_cancel".equals(sTranType) || "v_cash_cancel".equals(sTranType)) {
            intentForResult.putExtra("TRAN_SERIALNO", "");
        }

        // Approval number and date are sent for the cancel types and for "history"; "credit" and
        // "lasttran" do not get them.
        if ("credit_cancel".equals(sTranType) || "p_cash_cancel".equals(sTranType) ||
                "c_cash_cancel".equals(sTranType) || "v_cash_cancel".equals(sTranType) ||
                "history".equals(sTranType)) {
            intentForResult.putExtra("APPROVAL_NUM", sApprovalNum);
            intentForResult.putExtra("APPROVAL_DATE", sApprovalDate);
        }

        intentForResult.addCategory(Intent.CATEGORY_LAUNCHER);
        intentForResult.setComponent(callApp);

        // Finishes the current result screen before a new one is opened, so only the newly started
        // screen stays on the stack.
        ToolsClass.finish(GlobalClass.oThisKICCResultActivity);

        Intent intent = new Intent(oActivity, KiccResultActivity.class);
        oActivity.startActivity(intent);
    }

    /**
     * Kills the external app's background processes only when a running process has exactly that
     * package name. Any exception is swallowed, and a null process list skips the call.
     */
    public static void KillEasyCheckApp(Context context){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if(null != procInfos)
        {
            try {
                for (int i = 0; i < procInfos.size(); i++) {
                    if (KICCPACKAGENAME.equals(procInfos.get(i).processName)) {
                        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                                .killBackgroundProcesses(KICCPACKAGENAME);
                        break;
                    }
                }
            }catch(Exception e){

            }
        }
    }
}
