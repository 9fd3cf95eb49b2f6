/*
 * Runs card payments and cancellations through an external payment app (package KISPACKAGENAME)
 * and writes each returned result to the server database. The start methods build an XML command
 * in GlobalClass.sPayViewTempXml and open KisResultActivity. While a job runs, a pending-job XML
 * stored in shared preferences under KISCHECKUPID blocks new payments until that job is recovered
 * or cleared. A result map enters through KISBroadcastHandle, which drops repeats and hands the
 * map to _ProcessResponse. _ProcessResponse matches the map's uuid against the pending XML, saves
 * it through _ResultSave according to callMode, clears the pending job and stops the payment app.
 * Saving reads the static job fields (bizNo, callMode, storeName) and GlobalClass.sPayViewCallId
 * rather than the result map, so those fields must hold the current job's values before a result
 * is processed.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static. The job fields below therefore hold one job's values at a time, and each
 * start method overwrites the same GlobalClass fields.
 */
public class KISToolsClass {

    /**
     * Shared-preference key of the pending-job XML. The key with "backup" appended holds a copy of
     * the last job that KISCheckUpClear retired.
     */
    public static final String KISCHECKUPID = "kischeckupxml";
    /**
     * Last result map accepted by KISBroadcastHandle. Each new broadcast is compared with it so
     * that a repeat is not saved twice.
     */
    private static HashMap<String, String> _responseBackup;
    /**
     * Map just read from the incoming broadcast, before the duplicate check decides whether to
     * accept it.
     */
    private static HashMap<String, String> _responseTemp;
    /**
     * Result waiting for _ProcessResponse. It is set to the accepted map, and is reset to null
     * only after an approved result has been saved.
     */
    public static HashMap<String, String> response = null;
    private static String MYRESULTACTIVITYNAME = "KISResultActivity";
    private static String MYPACKAGENAME = "";
    private static String KISPACKAGENAME = "com.kismobile";
    private static String KISACTIVITYNAME = "com.kismobile.pay";
    public static String kisMobileAction = "com.kismobile.pay";
    /**
     * Lowest version code of the payment app that KISAppInstallConfirm accepts.
     */
    private static int KISAPPVERSIONREQUIRED = 45;

    public static String bizNo;
    public static String serialNo;
    public static String downPasswordNo;
    public static String callType = "";
    public static String storeName = "";
    public static String storeagencyName = "";
    public static String customerTelBusinessNo;

    public static String localNo;

    public static int amount = 0;
    /**
     * Chooses the save path in _ResultSave. "pay" and "cancel" are matched ignoring case. Any
     * other value clears the pending job and nothing is saved.
     */
    public static String callMode = "";
    public static String authNoForCancel;
    public static String authDateForCancel;
    /**
     * Counts consecutive broadcast calls of _ProcessResponse that carry an empty reply code. The
     * branch there reads and resets it.
     */
    public static int _ProcessResponseSkipClearCount = 0;

    /**
     * Accepts a result broadcast from the payment app. Returns false for a missing map or a
     * missing or empty reply code, and true for a repeat that is already handled. Otherwise the
     * map is stored in response and the outcome of _ProcessResponse is returned.
     */
    public static boolean KISBroadcastHandle(Intent data) {

        try {
            // A failed cast or read does not stop processing. _ProcessResponse then runs on
            // whatever response already holds from an earlier broadcast.
            _responseTemp = (HashMap<String, String>) data.getSerializableExtra("result");
        } catch (Exception ex) {
            return _ProcessResponse(true);
        }

        // No result map means there is nothing to process, and response is left as it was.
        if (_responseTemp == null)
            return false;

        String sOutReplyCode = "";

        try {
            sOutReplyCode = _responseTemp.get("outReplyCode");
        } catch (Exception ex) {
            return _ProcessResponse(true);
        }

        if (sOutReplyCode == null)
            return false;

        // With a non-null code this returns false exactly when the code is empty. "0000" and any
        // other non-empty code both go on to the duplicate check.
        if (sOutReplyCode != null && (sOutReplyCode.equals("0000") || !sOutReplyCode.equals("")) == false)
            return false;

        // A result that was already received is not handled again
        if (_responseBackup != null) {
            // If both maps print the same text, the same broadcast arrived twice. True is returned
            // without saving again.
            if (_responseBackup.toString().equals(_responseTemp.toString())) {
                return true;
            }
            try {
                // If the old map has no uuid, get returns null and the equals call throws. The
                // exception is swallowed and the new map is accepted.
                if (_responseBackup.get("uuid").equals(_responseTemp.get("uuid"))) {
                    return true;
                }
            } catch (Exception ex) {

            }

        }

        // The accepted map becomes the reference for the next duplicate check. It is also the
        // input that _ProcessResponse reads through the static response.
        _responseBackup = _responseTemp;
        response = _responseBackup;

        return _ProcessResponse(true);
    }

    /**
     * A non-empty pending XML means a payment was started and its result has not been cleared yet.
     * Both start methods refuse new work while this returns true.
     */
    public static boolean KISCheckUpIsPendingJobExists() {
        String sTempXml = GlobalClass.SharedPreferenceGet(KISCHECKUPID, "");

        if (sTempXml.equals(""))
            return false;
        else
            return true;
    }

    /**
     * Retires the pending job. The XML is copied to the backup key before the main key is emptied,
     * so _ProcessResponse can still match a late result's uuid against the backup. When no job is
     * pending it returns at once, and the previous backup stays in place.
     */
    public static void KISCheckUpClear() {
        String sTempXml = GlobalClass.SharedPreferenceGet(KISCHECKUPID, "");
        if (sTempXml.equals("")) {
            return;
        }
        GlobalClass.SharedPreferenceSet(KISCHECKUPID + "backup", sTempXml);
        GlobalClass.SharedPreferenceSet(KISCHECKUPID, "");
    }

    /**
     * Builds a recover command that carries the whole pending XML inside chkxml, then opens
     * KisResultActivity. The command travels through GlobalClass.sPayViewTempXml, not through the
     * intent, which has no extras. Always returns true.
     */
    public static boolean PayResultReclaim(final Activity oStartActivity, final String sBusinessNo, final String sChkXml, final String sStoreName, final String sStoreAgencyName, final String sCallId) {
        String sSubCommand = "<storename>" + sStoreName + "</storename>";
        sSubCommand = sSubCommand + "<bno>" + sBusinessNo + "</bno>";
        sSubCommand = sSubCommand + "<callid>" + sCallId + "</callid>";
        sSubCommand = sSubCommand + "<storeagencyname>" + sStoreAgencyName + "</storeagencyname>";
        sSubCommand = sSubCommand + "<chkxml>" + sChkXml + "</chkxml>";
        sSubCommand = sSubCommand + "<command>recover</command>";

        GlobalClass.sPayViewTempXml = sSubCommand;

        ToolsClass.StartActivityNoAnimation(oStartActivity, new Intent(oStartActivity, KisResultActivity.class));

        return true;
    }

    /**
     * Writes an asynchronous log row under a fixed job key. The subkey is the user group and user
     * name joined by "/".
     */
    public static void KISDbLogSave(String sInputValue) {
        String JobKey = "KIS기사앱결제Pending";
        String JobSubKey = GlobalClass.sUserGroup + "/" + GlobalClass.sUserName2;

        DataClass.DBLogSaveAsync(JobKey, JobSubKey, sInputValue);
    }

    /**
     * Resumes a job left pending in shared preferences. It reloads the job fields from the saved
     * XML and works out the store, agency and business number. If it can, it reissues the job as a
     * recover command through PayResultReclaim; if the uuid or business number is missing, it
     * clears the job instead. Does nothing when no job is pending.
     */
    public static void KISCheckUpPendingJobDo(final Activity oStartActivity) {
        String sTempXml = GlobalClass.SharedPreferenceGet(KISCHECKUPID, "");

        if (sTempXml.equals(""))
            return;

        String sCallId = ToolsClass.XmlGetValue(sTempXml, "callid");
        String sUniqueId = ToolsClass.XmlGetValue(sTempXml, "uuid");

        String sCallMode = ToolsClass.XmlGetValue(sTempXml, "callmode");

        String sCallType = ToolsClass.XmlGetValue(sTempXml, "calltype");

        // The static job fields are refilled from the XML. A result saved after recovery then uses
        // this job's business number, amount, mode and approval data, not those of a later screen.
        bizNo = ToolsClass.XmlGetValue(sTempXml, "bizno");
        serialNo = ToolsClass.XmlGetValue(sTempXml, "serialno");
        downPasswordNo = ToolsClass.XmlGetValue(sTempXml, "downpasswordno");

        amount = ToolsClass.ToInt(ToolsClass.XmlGetValue(sTempXml, "amount"));

        callMode = sCallMode;
        callType = sCallType;

        authNoForCancel = ToolsClass.XmlGetValue(sTempXml, "approvalno");
        authDateForCancel = ToolsClass.XmlGetValue(sTempXml, "approvaldate");

        GlobalClass.sPayViewCallId = ToolsClass.XmlGetValue(sTempXml, "callid");

        // A job with no uuid is dropped rather than recovered.
        if (sUniqueId.equals("")) {
            KISCheckUpClear();
            return;
        }

        String sBizNo = "";
        String sStoreName = "";
        String sStoreAgencyName = "";
        // Store names are fetched from the server by call id, and each lookup waits up to 20
        // seconds. If either lookup fails, the agency name becomes empty, while the store name
        // keeps whatever the first lookup returned.
        if (sCallId != null && !sCallId.equals("") && !sCallId.equals("null")) {
            try {
                sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get(20, TimeUnit.SECONDS);
                sStoreAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get(20, TimeUnit.SECONDS);
            } catch (Exception ex) {
                sStoreAgencyName = "";
            }
        } else {
            // When there is no usable call id and this app's package name contains "store", the
            // signed-in user name and group are used as the store and agency names.
            if (GlobalClass.GetAppPackageName(GlobalClass.oThisJobMainActivity).indexOf("store") >= 0) {
                sStoreName = GlobalClass.sUserName2;
                sStoreAgencyName = GlobalClass.sUserGroup;
            }
        }

        sBizNo = ToolsClass.XmlGetValue(sTempXml, "bizno");
        // A business number missing from the XML is looked up from the store's card settings. A
        // failed lookup leaves the value as it was.
        if (sBizNo == null || sBizNo.equals("") || sBizNo.equals("null")) {
            try {
                sBizNo = DataClass.StoreGetCardBusinessNoFromEachVanTableAsync(sStoreName, sStoreAgencyName).get(20, TimeUnit.SECONDS);
            } catch (Exception ex) {

            }
        }

        // Without a business number the job cannot be reissued, so it is cleared.
        if (sBizNo.equals(""))
        {
            KISCheckUpClear();
            return;
        }

        GlobalClass.sPayViewBusinessNo = sBizNo;
        GlobalClass.sPayViewCallId = sCallId;

        PayResultReclaim(oStartActivity, GlobalClass.sPayViewBusinessNo, sTempXml, sStoreName, sStoreAgencyName, sCallId);
    }

    /**
     * Returns the installed payment app's version code as text. When the lookup gives zero or
     * less, it returns an empty string.
     */
    public static String KISAppGetVersion(Context oContext) {
        int iVersionCode = ToolsClass.InfoGetVersionCode(oContext, KISPACKAGENAME);
        String sVersionCode = "";
        if (iVersionCode <= 0)
            sVersionCode = "";
        else
            sVersionCode = String.valueOf(iVersionCode);
        return sVersionCode;
    }

    public static void KISCardAppDown(Context oContext) {

        ToolsClass.InstallApkMarket(oContext, KISPACKAGENAME);
    }


    /**
     * Returns true only when the parsed version is at least KISAPPVERSIONREQUIRED. For example,
     * version 44 gives "44", and 44 < 45 shows the prompt, opens the store page and returns false;
     * version 45 returns true. A missing app yields "", which is parsed by ToolsClass.ToInt before
     * the same comparison.
     */
    public static boolean KISAppInstallConfirm(Context oContext) {
        String sVersion = KISAppGetVersion(oContext);

        if (ToolsClass.ToInt(sVersion) < KISAPPVERSIONREQUIRED) {
            GlobalClass.MessageBoxAutoClose("IC카드 결제앱이 설치되어 있지 않거나 구버젼입니다. 설치화면으로 이동하겠습니다");
            KISCardAppDown(oContext);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Caches this app's package name on the first call. Later calls return at once.
     */
    private static void _PackageNameConfirm(Context oContext) {
        if (!MYPACKAGENAME.equals("")) {
            return;
        }

        MYPACKAGENAME = ToolsClass.InfoGetPackageName(oContext);
    }

    /**
     * Builds the job id from the call id, the suffix and, for suffix "A", the server's count of
     * jobs already stored for that call plus one. For example, call id "12345" with 2 earlier jobs
     * gives "12345A3". A failed or slow count (over 20 seconds) is treated as 0, which gives
     * "12345A1". The result is passed through ToolsClass.substring(…, 0, 15).
     */
    private static String _KISMakeUniqueId(final String sCallId, final String sSuffixChar) {
        int nSameCallIdListCount = 0;

        try {
            nSameCallIdListCount = (int) DataClass.KISGetListCountAsync(sCallId).get(20, TimeUnit.SECONDS);
        } catch (Exception ex) {
            nSameCallIdListCount = 0;
        }

        String sUniqueId = sCallId + sSuffixChar;
        if (sSuffixChar.equals("A")) {
            nSameCallIdListCount = nSameCallIdListCount + 1;
            sUniqueId = sUniqueId + String.valueOf(nSameCallIdListCount);
        }

        return ToolsClass.substring(sUniqueId, 0, 15);
    }

    /**
     * Saves the pending-job XML. An empty string is ignored, so this method cannot clear the job;
     * KISCheckUpClear does that.
     */
    public static void KISCheckUpSaveXml(final String sTempXml) {
        if (sTempXml.equals("")) {
            return;
        } else {
            GlobalClass.SharedPreferenceSet(KISCHECKUPID, sTempXml);
        }
    }

    /**
     * Prepares a card payment whose amount is entered on another screen. The command XML has no
     * command tag and no unique id. The amount is also stored as text in
     * GlobalClass.sPayViewStartOrderMoney before KISCashGetInputActivity opens.
     */
    public static void KISStartCardPayWithMoneyInput(final Activity oStartActivity, final String sStoreName, final String sStoreAgencyName, final String sCallId, final String sCatID, final String sBusinessNo, final long lAmount, final String sMessage, final String sCustTelNo) {
        String sSubCommand = "<storename>" + sStoreName + "</storename>";
        sSubCommand = sSubCommand + "<catid>" + sCatID + "</catid>";
        sSubCommand = sSubCommand + "<bno>" + sBusinessNo + "</bno>";
        sSubCommand = sSubCommand + "<moneysum>" + String.valueOf(lAmount) + "</moneysum>";
        sSubCommand = sSubCommand + "<storeagencyname>" + sStoreAgencyName + "</storeagencyname>";
        sSubCommand = sSubCommand + "<callid>" + sCallId + "</callid>";
        sSubCommand = sSubCommand + "<additionalinfo>" + sMessage + "</additionalinfo>";
        sSubCommand = sSubCommand + "<custtelno>" + sCustTelNo + "</custtelno>";

        GlobalClass.sPayViewTempXml = sSubCommand;

        GlobalClass.sPayViewStartOrderMoney = String.valueOf(lAmount);

        ToolsClass.StartActivityNoAnimation(oStartActivity, new Intent(oStartActivity, KISCashGetInputActivity.class));
    }

    /**
     * Starts an approval request for lAmount. It blocks while an older job is pending, requires a
     * recent enough payment app, gets a fresh job id and the store's local number, then passes a
     * creditpay command to KisResultActivity. Returns false if it stops early or if any step
     * throws.
     */
    public static boolean KISPayStart(final Activity oStartActivity, String sBusinessNo, long lAmount, String sCallId, String sStoreName, String sStoreAgencyName, String sCatID, String sCustTelNo) {
        // A pending job blocks the new payment. Recovery of that job starts instead, and the
        // caller gets false.
        if (KISCheckUpIsPendingJobExists()) {
            GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 확인중입니다. 잠시후 다시 결제 해 주십시오.");
            KISCheckUpPendingJobDo(oStartActivity);
            return false;
        }
        String sSubCommand;
        String sLocalNo = "";

        try {
            if (!KISAppInstallConfirm(oStartActivity)) {
                return false;
            }

            _PackageNameConfirm(oStartActivity);

            // Calling with suffix "A" makes the id unique per attempt, so a second payment on the
            // same call gets the next counter value.
            String sUniqueId = _KISMakeUniqueId(sCallId, "A");

            try {
                // A failed or slow lookup (over 20 seconds) sends an empty localno instead of
                // aborting the payment.
                sLocalNo = DataClass.KISStoreGetVsnoAsync(sStoreName, sStoreAgencyName).get(20, TimeUnit.SECONDS);
            } catch (Exception ex) {
                sLocalNo = "";
            }

            sSubCommand = "<storename>" + sStoreName + "</storename>";
            sSubCommand = sSubCommand + "<bno>" + sBusinessNo + "</bno>";
            sSubCommand = sSubCommand + "<moneysum>" + String.valueOf(lAmount) + "</moneysum>";
            sSubCommand = sSubCommand + "<storeagencyname>" + sStoreAgencyName + "</storeagencyname>";
            sSubCommand = sSubCommand + "<catid>" + sCatID + "</catid>";
            sSubCommand = sSubCommand + "<callid>" + sCallId + "</callid>";
            sSubCommand = sSubCommand + "<localno>" + sLocalNo + "</localno>";
            sSubCommand = sSubCommand + "<uniqueid>" + sUniqueId + "</uniqueid>";
            sSubCommand = sSubCommand + "<command>creditpay</command>";
            sSubCommand = sSubCommand + "<custtelno>" + sCustTelNo + "</custtelno>";
            // The command is handed over only through this shared field, so it must be set before
            // the activity starts.
            GlobalClass.sPayViewTempXml = sSubCommand;


            ToolsClass.StartActivityNoAnimation(oStartActivity, new Intent(oStartActivity, KisResultActivity.class));

            return true;
        } catch (Exception ex) {
            GlobalClass.MessageBoxAutoClose("결제 시작 도중 문제 발생\n" + ex.getMessage() + "");
            return false;
        }
    }

    /**
     * Starts a cancellation of an earlier approval, given its approval number and date. Before
     * checking for a pending job, it closes the current result screen. The flow then follows
     * KISPayStart, except that the command is creditcancel and the original approval number and
     * date are sent.
     */
    public static boolean KISPayCancelStart(final Activity oStartActivity, final String sAuthNo, final String sBusinessNo, final String sAuthDate, final String sCallId, String sStoreName, String sStoreAgencyName, final String sMoneySum, final String sCatID, String sCustTelNo) {
        ToolsClass.CloseActivity(GlobalClass.oThisKISResultActivity);
        if (KISCheckUpIsPendingJobExists()) {
            GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 결제 해 주십시오.");
            KISCheckUpPendingJobDo(oStartActivity);
            return false;
        }

        String sSubCommand;
        String sLocalNo = "";


        try {
            if (!KISAppInstallConfirm(oStartActivity)) {
                return false;
            }

            _PackageNameConfirm(oStartActivity);

            _KISMakeUniqueId(sCallId, "A");

            // Unlike in KISPayStart, a failed or slow lookup is not caught here. It falls to the
            // outer catch, which shows an error and returns false.
            sLocalNo = DataClass.KISStoreGetVsnoAsync(sStoreName, sStoreAgencyName).get(20, TimeUnit.SECONDS);

            sSubCommand = "<authnoorg>" + sAuthNo + "</authnoorg>";
            sSubCommand = sSubCommand + "<authdateorg>" + sAuthDate + "</authdateorg>";
            sSubCommand = sSubCommand + "<storename>" + sStoreName + "</storename>";
            sSubCommand = sSubCommand + "<bno>" + sBusinessNo + "</bno>";
            sSubCommand = sSubCommand + "<moneysum>" + sMoneySum + "</moneysum>";
            sSubCommand = sSubCommand + "<storeagencyname>" + sStoreAgencyName + "</storeagencyname>";
            sSubCommand = sSubCommand + "<catid>" + sCatID + "</catid>";
            sSubCommand = sSubCommand + "<callid>" + sCallId + "</callid>";
            sSubCommand = sSubCommand + "<localno>" + sLocalNo + "</localno>";
            sSubCommand = sSubCommand + "<uniqueid>" + sCallId + "</uniqueid>";
            sSubCommand = sSubCommand + "<command>creditcancel</command>";
            sSubCommand = sSubCommand + "<custtelno>" + sCustTelNo + "</custtelno>";
            GlobalClass.sPayViewTempXml = sSubCommand;


            ToolsClass.StartActivityNoAnimation(oStartActivity, new Intent(oStartActivity, KisResultActivity.class));

            return true;

        } catch (Exception ex) {
            GlobalClass.MessageBoxAutoClose("결제 취소 도중 문제 발생\n" + ex.getMessage() + "");
            return false;
        }
    }

    /**
     * Searches the payment app's daily log files for the entries of job sCheckId. It tries today's
     * file and then yesterday's under /storage/emulated/0/KIS/, then the same two names under
     * /sdcard/KIS/, and returns the first non-empty extract. Returns "" when none of the four
     * files matches.
     */
    public static String LogFileGetData(Activity oCurrentActivity, final String sCheckId) {
        String strToday = ToolsClass.substring(ToolsClass.GetDateTimeStringNow(), 0, 10);
        String strYesterday = ToolsClass.DateAddDays(strToday, -1);

        // File names are the first ten characters of the date text with dashes removed, plus
        // ".txt".
        String strToday2 = strToday.replace("-", "").trim();
        String strYesterday2 = strYesterday.replace("-", "").trim();

        String sLogFile = "/storage/emulated/0/KIS/" + strToday2 + ".txt";
        String sFileContents = _LogFileGetDataSub(oCurrentActivity, sLogFile, sCheckId);
        if (sFileContents.equals("") == false) {
            return sFileContents;
        }

        sLogFile = "/storage/emulated/0/KIS/" + strYesterday2 + ".txt";
        sFileContents = _LogFileGetDataSub(oCurrentActivity, sLogFile, sCheckId);
        if (sFileContents.equals("") == false) {
            return sFileContents;
        }

        sLogFile = "/sdcard/KIS/" + strToday2 + ".txt";
        sFileContents = _LogFileGetDataSub(oCurrentActivity, sLogFile, sCheckId);
        if (sFileContents.equals("") == false) {
            return sFileContents;
        }

        sLogFile = "/sdcard/KIS/" + strYesterday2 + ".txt";
        sFileContents = _LogFileGetDataSub(oCurrentActivity, sLogFile, sCheckId);
        if (sFileContents.equals("") == false) {
            return sFileContents;
        }

        return "";
    }

    /**
     * Reads one log file and returns the lines of one job joined with no separator, since split
     * removed the newlines. Returns "" when the file does not contain "[uuid]=[id]" anywhere.
     */
    private static String _LogFileGetDataSub(Activity oCurrentActivity, final String sLogFile, final String sCheckId) {
        // Each attempt waits half a second first, so a miss on all four paths costs about two
        // seconds.
        ToolsClass.Sleep(500);

        String sFileContents = ToolsClass.FileRead(oCurrentActivity, sLogFile);

        String sLookFor = "[uuid]=[" + sCheckId + "]";
        if (sFileContents.indexOf(sLookFor) < 0) {
            return "";
        }

        String sFind = "앱호출 인자";
        String sFind2 = "브로드캐스팅 인자";

        String sResult = "";
        Boolean bFindSuccess = false;
        String[] strArray = sFileContents.split("\n");
        String sLine = "";
        for (int i = 0; i < strArray.length; i++) {
            sLine = strArray[i];

            // Collecting starts at the first line that holds both the sFind marker and this uuid.
            // It then takes each following line up to and including the first line with the sFind2
            // marker. It stops without taking the line if it meets the "@" separator line first,
            // and it also stops at the end of the file. For example, the lines start-marker+uuid,
            // X, sFind2-line, Y give start-marker+uuid X sFind2-line, and Y is dropped.
            if (bFindSuccess == false) {
                if (sLine.indexOf(sFind) >= 0) {
                    if (sLine.indexOf(sLookFor) >= 0) {
                        bFindSuccess = true;
                        sResult = sResult + sLine;
                    }
                }
            } else {
                if (sLine.indexOf(sFind2) >= 0) {
                    sResult = sResult + sLine;
                    break;
                } else {
                    if (sLine.indexOf("@@@@@@@@@@@") >= 0) {
                        break;
                    }
                    sResult = sResult + sLine;
                }
            }
        }

        return sResult;
    }

    /**
     * Saves an approval result. It first checks whether a history row for this call, approval
     * number and business number already exists. For reply "0000" it inserts a KisCardHistory row,
     * resets and then adds the amount to the call's payment columns, and updates the payment
     * method. Returns false only when the history insert fails after three tries.
     */
    private static boolean _ResultSaveCredit(HashMap<String, String> response) {

        // Call id and business number come from the shared job fields, not from the result map.
        String sCallIdSend = GlobalClass.sPayViewCallId;
        String sBusinessNoSend = bizNo;

        String sOutReplyCode = response.get("outReplyCode");
        String sOutAuthNo = response.get("outAuthNo");

        String sInTranAmt = response.get("inTranAmt");
        String sOutIssuerName = response.get("outIssuerName");

        String sAddContent = "<workerid>" + GlobalClass.sUserId + "</workerid>";
        sAddContent = sAddContent + "<workername>" + GlobalClass.sUserName2 + "</workername>";
        sAddContent = sAddContent + "<callid>" + sCallIdSend + "</callid>";

        String sExistsCount = "";

        String strQuery = "select count(*) from KisCardHistory where sCallIdNoLink = '" + ToolsClass._Sql(sCallIdSend) + "' ";
        strQuery = strQuery + "and sAuthNo = '" + ToolsClass._Sql(sOutAuthNo) + "' ";
        strQuery = strQuery + "and sStoreBusinessNo = '" + ToolsClass._Sql(sBusinessNoSend) + "'";
        try {
            sExistsCount = DBAsyncClass.GetOneValueAsync(strQuery).get();
        } catch (Exception ex) {
            sExistsCount = "";
        }
        // An empty answer counts as a failed query. The check is retried after 1 second and again
        // after 2 seconds.
        if (sExistsCount.equals("")) {
            ToolsClass.Sleep(1000);
            try {
                sExistsCount = DBAsyncClass.GetOneValueAsync(strQuery).get();
            } catch (Exception ex) {
                sExistsCount = "";
            }
            if (sExistsCount.equals("")) {
                ToolsClass.Sleep(2000);
                try {
                    sExistsCount = DBAsyncClass.GetOneValueAsync(strQuery).get();
                } catch (Exception ex) {
                    sExistsCount = "";
                }
                // After three empty answers the failure is logged and the user is warned, but
                // saving continues.
                if (sExistsCount.equals("")) {
                    DataClass.DBLogSaveAsync("기사앱KISCREDITERR", strQuery, sAddContent);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 좋지 않아 결과 이중 저장 가능성이 있습니다. 확인해 주십시오.");
                }
            }
        }

        // Already saved for this call and approval
        if (sExistsCount.compareTo("0") > 0) {
            // The count is compared as text. "1" sorts above "0" and returns true here; "0" and ""
            // do not, so they go on to the insert.
            return true;
        }

        strQuery = "insert into KisCardHistory (sUserWorkerId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sStoreNameReturned, sTID, sBossName, sStoreTelReturned, sVanName) values (";
        strQuery = strQuery + "'" + ToolsClass._Sql(GlobalClass.sUserId) + "',";
        strQuery = strQuery + "'" + ToolsClass._Sql(sCallIdSend) + "',";
        // Only an approved reply ("0000") is written. Any other code returns true without running
        // a query.
        if (sOutReplyCode.equals("0000")) {
            strQuery = strQuery + "1,";

            strQuery = strQuery + "'" + ToolsClass._Sql(sOutReplyCode) + "',";
            // The amount is trimmed and parsed to a long. For example, " 15000" becomes "15000". A
            // missing amount becomes "0".
            String sTemp = sInTranAmt == null ? "" : String.valueOf(ToolsClass.ToLong(sInTranAmt.trim()));
            if (sTemp.equals("")) {
                sTemp = "0";
            }
            strQuery = strQuery + sTemp + ",";
            strQuery = strQuery + "'" + ToolsClass._Sql(response.get("outAuthDate")) + "',";
            strQuery = strQuery + "'" + ToolsClass._Sql(sOutAuthNo) + "',";
            strQuery = strQuery + "'" + ToolsClass._Sql(sBusinessNoSend) + "',";
            strQuery = strQuery + "'" + ToolsClass._Sql(sOutIssuerName) + "',";
            strQuery = strQuery + "'" + ToolsClass._Sql(response.get("outReplyMsg1")) + "',";
            strQuery = strQuery + "'" + ToolsClass._Sql(storeName) + "'";
            strQuery = strQuery + ",''";
            strQuery = strQuery + ",''";
            strQuery = strQuery + ",''";
            strQuery = strQuery + ",'" + ToolsClass._Sql("KIS") + "'";
            strQuery = strQuery + ")";

            long lInsertResult = -1;
            try {
                lInsertResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
            } catch (Exception ex) {
                lInsertResult = -1;
            }

            // A result of zero or less counts as failure, so an insert that reports no rows is
            // retried too. There are three tries, with waits of 1 and 2 seconds. After the last
            // failure the method logs, warns and returns false, which leaves the job pending in
            // _ProcessResponse.
            if (lInsertResult <= 0) {
                ToolsClass.Sleep(1000);

                lInsertResult = -1;
                try {
                    lInsertResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                } catch (Exception ex) {
                    lInsertResult = -1;
                }

                if (lInsertResult <= 0) {
                    ToolsClass.Sleep(2000);

                    lInsertResult = -1;
                    try {
                        lInsertResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                    } catch (Exception ex) {
                        lInsertResult = -1;
                    }

                    if (lInsertResult <= 0) {
                        DataClass.DBLogSaveAsync("기사앱KISCREDITERR", strQuery, sAddContent);
                        GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                        return false;
                    }
                }
            }

            // Clears the result and amount on the call row when its 결제결과 lies between '3' and '4'
            // as text. The call id is appended to a leading "0": call id 123 gives "전표번호 = 0123",
            // and an empty call id gives "= 0".
            strQuery = "update 콜테이블 set 결제결과='',결제금액='' ";
            strQuery = strQuery + "where 결제결과 >= '3' ";
            strQuery = strQuery + "and 결제결과 <= '4' ";
            strQuery = strQuery + "and 전표번호 = 0" + sCallIdSend;

            long lUpdateResult = -1;
            try {
                lUpdateResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
            } catch (Exception ex) {
                lUpdateResult = -1;
            }

            // Only a negative result is a failure here, since zero rows is expected when the row
            // was not in that state.
            if (lUpdateResult < 0) {
                ToolsClass.Sleep(1000);

                lUpdateResult = -1;
                try {
                    lUpdateResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                } catch (Exception ex) {
                    lUpdateResult = -1;
                }

                if (lUpdateResult < 0) {
                    ToolsClass.Sleep(2000);

                    lUpdateResult = -1;
                    try {
                        lUpdateResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                    } catch (Exception ex) {
                        lUpdateResult = -1;
                    }

                    if (lUpdateResult < 0) {
                        DataClass.DBLogSaveAsync("기사앱KISCREDITERR", strQuery, sAddContent);
                        GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                    }
                }
            }

            // Two statements run in one batch. The first resets 결제금액 and 카드결제요청금액 to '0' when
            // either is longer than 8 characters or not numeric. The second adds this approval's
            // amount, appends "(issuer+amount)" to 결제카드 and stores the approval number.
            strQuery = "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";
            strQuery = strQuery + "where 전표번호 = 0" + sCallIdSend + " ";
            strQuery = strQuery + "and (결제금액 > '0' or 카드결제요청금액 > '0')";
            strQuery = strQuery + ";";

            strQuery = strQuery + "update 콜테이블 ";
            // The new total sets the status. For example, with 결제금액 0, sTemp 15000 and a request
            // of 20000, the total 15000 is below the request, giving 10. With a request of 15000
            // the result is 1. A total of 0 or less gives 0.
            strQuery = strQuery + "set 결제결과 = (case when (결제금액 + (" + sTemp + ")) <= 0 then 0 when (결제금액 + (" + sTemp + ")) >= 카드결제요청금액 then 1 else 10 end),";
            strQuery = strQuery + "결제금액=결제금액 + (" + sTemp + "),";
            strQuery = strQuery + "결제카드=결제카드 + '(" + ToolsClass._Sql(sOutIssuerName) + sTemp + ")',";
            strQuery = strQuery + "카드승인번호='" + ToolsClass._Sql(sOutAuthNo) + "'";
            strQuery = strQuery + ",최종변경비고='SMART(카드결제완료KIS)'";
            strQuery = strQuery + ",최종변경시간=getdate()";
            strQuery = strQuery + ",카드결제일시 = GETDATE()";

            strQuery = strQuery + " where 전표번호 = 0" + sCallIdSend;

            long lUpdateResult2 = -1;
            try {
                lUpdateResult2 = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
            } catch (Exception ex) {
                lUpdateResult2 = -1;
            }

            // Failure is zero or less, as for the insert. A final failure is logged and reported,
            // but true is still returned.
            if (lUpdateResult2 <= 0) {
                ToolsClass.Sleep(1000);

                lUpdateResult2 = -1;
                try {
                    lUpdateResult2 = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                } catch (Exception ex) {
                    lUpdateResult2 = -1;
                }

                if (lUpdateResult2 <= 0) {
                    ToolsClass.Sleep(2000);

                    lUpdateResult2 = -1;
                    try {
                        lUpdateResult2 = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                    } catch (Exception ex) {
                        lUpdateResult2 = -1;
                    }

                    if (lUpdateResult2 <= 0) {
                        DataClass.DBLogSaveAsync("기사앱KISCREDITERR", strQuery, sAddContent);
                        GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 카드 완료 결과 저장이 되지 않았습니다.");
                    }
                }
            }

            String sPaymemtMehtod = "";

            // The payment-method text depends on whether the store check returns 1. Store agency
            // lookup waits up to 20 seconds, store name and check up to 10 seconds each.
            String sStoreAgency = "";
            String sStore = "";
            try {
                sStoreAgency = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallIdSend).get(20, TimeUnit.SECONDS);
                sStore = DataClass.GetStoreNameFromCallIdAsync(sCallIdSend).get(10, TimeUnit.SECONDS);

                sPaymemtMehtod = ((Integer) GlobalClass.CheckCheoinMethodStore_Async_(sStoreAgency, sStore).get(10, TimeUnit.SECONDS)).intValue() == 1
                        ? "현금카드변경"
                        : "현금카드변경상점확인";
            } catch (Exception ex) {

            }

            // Any failed lookup leaves the text empty, and the method returns before touching
            // 결제방식.
            if (sPaymemtMehtod.equals("")) {
                return true;
            }

            strQuery = "update 콜테이블 set 결제방식='" + sPaymemtMehtod + "' ";
            strQuery = strQuery + " where 전표번호 = 0" + sCallIdSend;
            // Only rows whose 결제방식 sorts below '0' or equals '현금' are changed.
            strQuery = strQuery + " and (결제방식 < '0' or 결제방식='현금')";

            lUpdateResult = -1;
            try {
                lUpdateResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
            } catch (Exception ex) {
                lUpdateResult = -1;
            }

            if (lUpdateResult < 0) {
                ToolsClass.Sleep(1000);

                lUpdateResult = -1;
                try {
                    lUpdateResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                } catch (Exception ex) {
                    lUpdateResult = -1;
                }

                if (lUpdateResult < 0) {
                    ToolsClass.Sleep(2000);

                    lUpdateResult = -1;
                    try {
                        lUpdateResult = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                    } catch (Exception ex) {
                        lUpdateResult = -1;
                    }

                    if (lUpdateResult < 0) {
                        DataClass.DBLogSaveAsync("기사앱KISCREDITERR", strQuery, sAddContent);
                        GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                    }
                }
            }

            return true;
        } else {
            strQuery = strQuery + "0,";
        }

        return true;
    }

    /**
     * Saves a cancellation result. Non-approved replies and approvals already marked with status 2
     * return true without writing. Otherwise one batch does four things: it marks the history row
     * cancelled, normalizes the call's amounts, subtracts the cancelled amount, and inserts a
     * negative-amount row copied from 콜백. The batch is retried like the credit queries, and false
     * is returned after three failures.
     */
    private static boolean _ResultSaveCreditCancel(HashMap<String, String> response) {
        String sOutReplyCode = response.get("outReplyCode");
        String sOutAuthNo = response.get("outAuthNo");

        if (sOutReplyCode.equals("0000") == false) {
            return true;
        }

        String strQuery = "";
        strQuery = "select top 1 nJobStatus from KisCardHistory with (nolock) where sAuthNo = '" + ToolsClass._Sql(sOutAuthNo) + "'";
        // Quotes in bizNo are doubled inline here, while the other quoted values go through
        // ToolsClass._Sql.
        strQuery = strQuery + " and sStoreBusinessNo = '" + bizNo.replace("\'", "\'\'") + "' ";
        strQuery = strQuery + " and nJobStatus = 2";
        String sExists = "";
        try {
            sExists = DBAsyncClass.GetOneValueAsync(strQuery).get();
        } catch (Exception ex) {
            sExists = "";
        }

        // This approval is already marked as cancelled
        if (sExists.equals("") == false)
        {
            return true;
        }

        strQuery = "update KisCardHistory set nJobStatus = 2,sCancelDate='" + ToolsClass._Sql(response.get("outAuthDate")) + "' ";
        strQuery = strQuery + "where sAuthNo = '" + ToolsClass._Sql(sOutAuthNo) + "'";
        strQuery = strQuery + " and sStoreBusinessNo = '" + bizNo.replace("\'", "\'\'") + "'";

        // Any minus sign is removed and the amount is negated, so both "15000" and "-15000" become
        // "-15000". A result without inTranAmt throws here, and _ProcessResponse turns that into
        // false.
        long lInTranAmt = ToolsClass.ToLong(response.get("inTranAmt").replace("-", ""));
        long lResultUpdate = -1;

        String sInTranAmt = String.valueOf(lInTranAmt * -1);
        if (sInTranAmt.equals("")) {
            sInTranAmt = "0";
        }

        strQuery = strQuery + ";";

        strQuery = strQuery + "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";
        // The call is taken from GlobalClass.sPayViewCallId, which must still hold the cancelled
        // job's call id.
        strQuery = strQuery + "where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";
        strQuery = strQuery + "and (결제금액 > '0' or 카드결제요청금액 > '0')";
        strQuery = strQuery + ";";

        strQuery = strQuery + "update 콜테이블 ";
        // For example, a call paid 15000 with sInTranAmt "-15000" gets 결제금액 0 and status 0. A call
        // paid 20000 keeps 5000 and status 1.
        strQuery = strQuery + "set 결제결과 = (case when (결제금액 + (" + sInTranAmt + ")) <= 0 then 0 else 1 end),";
        strQuery = strQuery + "결제금액 = 결제금액 + (" + sInTranAmt + "),";
        strQuery = strQuery + "결제카드 = 결제카드 + '(" + ToolsClass._Sql(response.get("outIssuerName")) + sInTranAmt + ")'";
        strQuery = strQuery + ",최종변경비고='SMART(카드결제취소KIS)'";
        strQuery = strQuery + ",최종변경시간=getdate()";
        strQuery = strQuery + " where 전표번호 = 0" + GlobalClass.sPayViewCallId;
        strQuery = strQuery + ";";

        // The new row copies the call's columns from 콜백 where 전표번호 matches. It carries the
        // negative amount, status 1, card type and a memo naming the original call id, so the
        // cancellation appears as its own entry.
        strQuery = strQuery + "insert into 콜테이블 (발생일시, 배정일시, 배정담당, 완료일시, 콜업체명, 목적지, 요금, 수수료, 메모, 결과, 결과처리메모, 대리점명, 대리점코드, 대리점지역, 선불수수료,";
        strQuery = strQuery + "접수대리점, 담당전화, 확인요청, 점수, 결제방식, 결제결과, 결제금액, 콜당차감, 결제카드,";
        strQuery = strQuery + "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 선불콜차감, 최종변경시간, 최종변경비고,";
        strQuery = strQuery + "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
        strQuery = strQuery + "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, 메모B) ";
        strQuery = strQuery + "select GETDATE(), GETDATE(), 배정담당, GETDATE(), 콜업체명,";
        strQuery = strQuery + "'[카드취소(" + ToolsClass._Sql(response.get("outIssuerName")) + sInTranAmt + ") 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 0, 0,";
        strQuery = strQuery + "'원전표번호', 4,";
        strQuery = strQuery + "'SMART기사', 대리점명, 대리점코드, 대리점지역, 0,";
        strQuery = strQuery + "접수대리점, 담당전화, 확인요청, 0, '카드', 1, (" + sInTranAmt + "), 0, '(" + ToolsClass._Sql(response.get("outIssuerName")) + sInTranAmt + ")',";
        strQuery = strQuery + "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 0, getdate(), 'SMART(이전일자카드취소)',";
        strQuery = strQuery + "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
        strQuery = strQuery + "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, '원전표번호=" + GlobalClass.sPayViewCallId + "' ";
        strQuery = strQuery + "from 콜백 with (nolock) ";
        strQuery = strQuery + "where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        try {
            lResultUpdate = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
        } catch (Exception ex) {
            lResultUpdate = -1;
        }

        // Only a negative result is a failure, so a batch that reports zero rows is not retried.
        if (lResultUpdate < 0) {
            ToolsClass.Sleep(1000);

            lResultUpdate = -1;
            try {
                lResultUpdate = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
            } catch (Exception ex) {
                lResultUpdate = -1;
            }

            if (lResultUpdate < 0) {
                ToolsClass.Sleep(2000);

                try {
                    lResultUpdate = (long) DBAsyncClass.ExecuteAsync(strQuery).get();
                } catch (Exception ex) {
                    lResultUpdate = -1;
                }

                if (lResultUpdate < 0) {
                    String sAddContent = "<workerid>" + GlobalClass.sUserId + "</workerid>";
                    sAddContent = sAddContent + "<workername>" + GlobalClass.sUserName2 + "</workername>";
                    sAddContent = sAddContent + "<callid>" + GlobalClass.sPayViewCallId + "</callid>";

                    DataClass.DBLogSaveAsync("기사앱KISCREDITCANCELERR", strQuery, sAddContent);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Sends the result to the credit or cancel saver according to callMode. An unknown mode clears
     * the pending job and returns false. The local reply code is not used in the choice.
     */
    private static boolean _ResultSave(HashMap<String, String> response) {
        String sOutReplyCode = response.get("outReplyCode");
        boolean bSuccess = false;

        if (callMode.equalsIgnoreCase("pay")) {
            bSuccess = _ResultSaveCredit(response);
        } else if (callMode.equalsIgnoreCase("cancel")) {
            bSuccess = _ResultSaveCreditCancel(response);
        } else {
            KISCheckUpClear();
            return false;
        }

        return bSuccess;
    }

    /**
     * Handles the result held in response. It returns false when there is no result, no reply
     * code, no uuid, or the uuid does not match the pending job or its backup. It also returns
     * false when saving an approval fails, or when an empty reply code is being skipped. Otherwise
     * it clears the pending job if the network is up, stops the payment app and returns true.
     * Non-approved, non-empty codes skip saving and go straight to clearing.
     */
    public static boolean _ProcessResponse(boolean bFromBroadCast) {
        try {
            if (response == null) {
                return false;
            }

            String sOutReplyCode = response.get("outReplyCode");
            if (sOutReplyCode == null)
            {
                return false;
            }

            String sTranAmt = response.get("inTranAmt");
            String sCustomSavePoint = response.get("outTotalPoint");
            String sKisUniqueId = response.get("uuid");
            // A result without a uuid throws here, and the catch below turns that into false.
            sKisUniqueId = sKisUniqueId.trim();

            String sCheckUpUniqueId = "";
            // When no job is pending, the backup of the last cleared job is used. A repeated
            // result for a job already cleared therefore still passes this check.
            String sTempXmle = GlobalClass.SharedPreferenceGet(KISCHECKUPID, "");
            if (sTempXmle.equals("")) {
                sTempXmle = GlobalClass.SharedPreferenceGet(KISCHECKUPID + "backup", "");
                sCheckUpUniqueId = ToolsClass.XmlGetValue(sTempXmle, "uuid");
            } else {
                sCheckUpUniqueId = ToolsClass.XmlGetValue(sTempXmle, "uuid");
            }

            sCheckUpUniqueId = sCheckUpUniqueId.trim();

            // A result for any other job is ignored, and the pending job is kept.
            if (sKisUniqueId.equals(sCheckUpUniqueId) == false) {
                return false;
            }

            if (sOutReplyCode != null) {
                if (sOutReplyCode.equals("0000")) {

                    ToolsClass.SoundVibration(GlobalClass.oThisJobMainActivity);

                    // A failed save returns false before the clearing below, so the job stays
                    // pending and can be recovered later.
                    if (_ResultSave(response) == false) {
                        return false;
                    } else {
                        // The result is dropped, and the server is asked to push a refresh for
                        // this call.
                        response = null;
                        GlobalClass.RequestServerPush(GlobalClass.sUserGroup, "001", GlobalClass.sPayViewCallId);

                        DataClass.bNeedRefreshFlagIng = true;
                        DataClass.bNeedRefreshFlagEnd = true;
                    }
                } else if (sOutReplyCode.equals(""))
                {
                    // An empty reply code is cleared at once unless it comes from a broadcast,
                    // in which case it is only cleared on every third call
                    if (bFromBroadCast == false) {
                        // For a broadcast, the counter goes from 0 to 1 and then from 1 to 2, and
                        // both calls return false. The third call resets it to 0 and goes on to
                        // clearing. A non-broadcast call sets the counter to 1000, which goes
                        // straight to the reset.
                        _ProcessResponseSkipClearCount = 1000;
                    }

                    int iTemp = 0;
                    if (_ProcessResponseSkipClearCount < 2) {
                        iTemp = _ProcessResponseSkipClearCount + 1;
                        _ProcessResponseSkipClearCount = iTemp;
                    } else {
                        _ProcessResponseSkipClearCount = 0;
                    }

                    if (iTemp != 0)
                    {
                        ToolsClass.Sleep(100);
                        return false;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        // A result that gets this far ends any empty-code skipping sequence.
        _ProcessResponseSkipClearCount = 0;

        // Without network the job is kept pending and the user is warned. With network the job is
        // moved to the backup key.
        if (ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) == false) {
            ToolsClass.SoundVibration(GlobalClass.oThisJobMainActivity);
            GlobalClass.MessageBoxAutoClose("인터넷이 안되거나 현재 앱의 백그라운드 데이터 사용이 허용이 되어 있지 않습니다. 확인 해 주십시오.");
        } else {
            KISCheckUpClear();
        }

        // The payment app is stopped in both cases.
        KillKisApp(GlobalClass.oThisJobMainActivity);


        return true;
    }

    /**
     * Stops the payment app's process if it appears among the running processes the system
     * reports. A null list or any exception ends the method quietly.
     */
    public static void KillKisApp(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        if (procList == null) return;

        try {
            for (int i = 0; i < procList.size(); i++) {
                ActivityManager.RunningAppProcessInfo proc_info = procList.get(i);
                if (KISPACKAGENAME.equals(proc_info.processName)) {
                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(KISPACKAGENAME);
                    break;
                }
            }
        } catch (Exception ex) {

        }
    }
}
