/*
 * Starts card payments, cancellations and receipt views through an external card-payment app, and
 * keeps a pending-job record in shared preferences so that an unfinished payment can be caught
 * later. Each public start method first closes any open KsnetVanPgResultActivity, then stops and
 * runs recovery if a pending record exists, and otherwise checks that the external app is
 * installed at the required version. Payment and cancellation build an XML-like argument string in
 * _KsnetVanPgCallForResult, put it in the static KsnetVanPgResultActivity.sXmlArg and start that
 * activity. Payment also appends an entry to the pending record before handing off. Receipt
 * viewing launches the external activity directly with intent extras.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class KsnetVanPgToolsClass {

    /**
     * Shared-preference key for the pending-job record; an empty stored value means no job is
     * pending.
     */
    private static final String KsnetVanPgCHECKUPID = "ksnetvanpgcheckupxml";

    private static String KsnetVanPgACTIVITYNAME = "com.mtouch.ksnet.dpt.ks03.pay.httpcomunity.WebCheckActivity";
    /**
     * Compared as an integer in KsnetVanPgAppInstallConfirm, so an installed version code of 219
     * fails and 220 or more passes.
     */
    private static String KsnetVanPgAPPVERSIONREQUIRED = "220";
    private static String KsnetVanPgPACKAGENAME = "com.mtouch.ksr03";
    /**
     * Filled once by _PackageNameConfirm; the empty string means it has not been looked up yet.
     */
    private static String MYPACKAGENAME = "";
    private static String MYRESULTACTIVITYNAME = "KsnetVanPgResultActivity";

    public static Intent intentForResult;

    /**
     * Any non-empty stored value counts as a pending job, even one that
     * KsnetVanPgCheckUpPendingJobDo would find incomplete.
     */
    public static boolean KsnetVanPgCheckUpIsPendingJobExists() {
        if (GlobalClass.SharedPreferenceGet(
                KsnetVanPgCHECKUPID, "").equals("")) return false;
        return true;
    }

    public static void KsnetVanPgCheckUpClear() {
        GlobalClass.SharedPreferenceSet(
                KsnetVanPgCHECKUPID, "");
    }

    /**
     * Shows an auto-closing notice that the last payment or cancellation did not finish normally,
     * then clears the whole record, so every saved entry is dropped at once.
     */
    public static boolean PayResultReclaim(Activity activity, String businessNo,
                                           String agencyCreateDate, String storeFullName,
                                           String storeAgencyFullName) {

        String sClaim = "마지막 결제/취소 과정이 정상적으로 종료되지 않았습니다. 확인을 해 주십시오";
        GlobalClass.MessageBoxAutoClose(sClaim);

        KsnetVanPgCheckUpClear();

        return true;
    }

    /**
     * Reads only entry 1 (bno1, uid1, callid1), even when _KsnetVanPgCheckUpSave has appended more
     * entries. It publishes the business number and call id in GlobalClass, looks up both store
     * names, then calls PayResultReclaim.
     */
    public static void KsnetVanPgCheckUpPendingJobDo(Activity activity) {

        String savedXmlData = GlobalClass.SharedPreferenceGet(
                KsnetVanPgCHECKUPID, "");

        if(savedXmlData.equals("")) return;

        String businessNo1 = ToolsClass.XmlGetValue(
                savedXmlData, "bno1");
        String agencyCreateDate1 = ToolsClass.XmlGetValue(
                savedXmlData, "uid1");
        String callId1 = ToolsClass.XmlGetValue(
                savedXmlData, "callid1");

        // An entry without a business number or id cannot be reclaimed, so the record is cleared;
        // otherwise it would block every later start.
        if(businessNo1.equals("") ||agencyCreateDate1.equals("")) {
            KsnetVanPgCheckUpClear();
            return;
        }

        GlobalClass.sPayViewBusinessNo = businessNo1;
        GlobalClass.sPayViewCallId = callId1;

        // Both get() calls block the calling thread. If either lookup throws, the exception is
        // ignored and the record stays, so the next start call finds it pending again.
        try {
            String storeFullName = DataClass.GetStoreNameFromCallIdAsync(callId1).get();
            String storeAgencyFullName = DataClass.GetStoreAgencyNameFromCallIdAsync(callId1).get();

            PayResultReclaim(activity, GlobalClass.sPayViewBusinessNo,
                    agencyCreateDate1, storeFullName, storeAgencyFullName);

        }catch(Exception e) {

        }
    }

    /**
     * A version code of zero or less from ToolsClass.InfoGetVersionCode is treated as not
     * installed and returned as "".
     */
    public static String KsnetVanPgAppGetVersion(Context context) {

        int vers = ToolsClass.InfoGetVersionCode(context, KsnetVanPgPACKAGENAME);

        if(vers <= 0) return "";

        return String.valueOf(vers);
    }

    public static void KsnetVanPgCardAppDown(Context context) {

        ToolsClass.InstallApkMarket(context, KsnetVanPgPACKAGENAME);
    }

    /**
     * Returns false and opens the market page for the external app when it is missing or too old;
     * callers then return false without starting anything.
     */
    public static boolean KsnetVanPgAppInstallConfirm(Context context) {

        String cardNowVersion = KsnetVanPgAppGetVersion(context);

        // 버전 코드는 숫자로 비교한다
        if (cardNowVersion.equals("")
                || Integer.parseInt(cardNowVersion) < Integer.parseInt(KsnetVanPgAPPVERSIONREQUIRED)) {

            String shout = "IC카드 결제앱이 설치되어 있지 않거나 구버젼입니다. 설치화면으로 이동하겠습니다";

            GlobalClass.MessageBoxAutoClose(shout);

            KsnetVanPgCardAppDown(context);

            return false;
        }

        return true;
    }

    /**
     * Looks the package name up once per process; later calls return at once.
     */
    private static void _PackageNameConfirm(Context context) {

        if (!MYPACKAGENAME.equals("")) return;

        MYPACKAGENAME = ToolsClass.InfoGetPackageName(context);
    }

    /**
     * Callers pass the call id as storeName. The id is storeName + methodName, and for "A" the
     * stored result count plus one is added: "ABC123", "A" and a count of 4 give "ABC123A5". If
     * the count lookup throws, the count stays 0 and the suffix is 1.
     */
    private static String _KsnetVanPgMakeUniqueId( String storeName,
                                                  String methodName) {

        int ksnetVanPgResultCount = 0;
        try {
            ksnetVanPgResultCount = DataClass.KsnetVanPgGetListCountAsync(storeName).get();

        }catch(Exception e) {

        }

        String methodNameForId = methodName;
        String uniqueId = storeName + methodNameForId;

        if(methodName.equals("A")) {
            ksnetVanPgResultCount++;
            uniqueId += String.valueOf(ksnetVanPgResultCount);
        }

        // The id is cut to the range 0 to 15 by ToolsClass.substring.
        uniqueId = ToolsClass.substring(uniqueId, 0, 15);
        return uniqueId;
    }

    /**
     * Appends one numbered entry. With an existing count of 1, the old count element is removed,
     * "<count>2</count>" is added, and then bno2, uid2 and callid2 are added. If ToolsClass.ToInt
     * yields 0 for a missing count, the first entry is numbered 1.
     */
    private static void _KsnetVanPgCheckUpSave(String businessNo,
                                               String agencyCreateDate, String callId) {

        String toSave = "";

        String savedXmlData = GlobalClass.SharedPreferenceGet(
                KsnetVanPgCHECKUPID, "");

        String countText = ToolsClass.XmlGetValue(savedXmlData,
                "count");
        int count = ToolsClass.ToInt(countText);
        count++;

        String element1 = "<bno" + String.valueOf(count) + ">" +
                businessNo + "</bno" + String.valueOf(count) + ">";
        String element2 = element1 + "<uid" + String.valueOf(count) + ">" +
                agencyCreateDate + "</uid" + String.valueOf(count) + ">";
        String element3 = element2 + "<callid" + String.valueOf(count) + ">" +
                callId + "</callid" + String.valueOf(count) + ">";

        // Removing the old count first keeps a single count element in the record.
        String arg2 = ToolsClass.XmlRemoveItem(savedXmlData,
                "count");
        arg2 += "<count>" + String.valueOf(count) + "</count>";

        toSave = arg2 + element3;

        GlobalClass.SharedPreferenceSet(
                KsnetVanPgCHECKUPID, toSave);
    }

    /**
     * Charges nothing itself. It stores the order fields as an XML-like string in
     * GlobalClass.sPayViewTempXml and the amount in sPayViewStartOrderMoney, then opens
     * KsnetVanPgCashGetInputActivity without animation.
     */
    public static void KsnetVanPgStartCardPayWithMoneyInput(Activity activity,
                            String storeFullName, String storeAgencyFullName,
                                    String callId, String cardCatId, String businessNo,
                                    long orderMoneySum, String servicesProducts,
                                    String vanPgType, String custTelNoAll) {

        String element1 = "<storename>" + storeFullName + "</storename>";
        String element2 = element1 + "<catid>" + cardCatId + "</catid>";
        String element3 = element2 + "<bno>" + businessNo + "</bno>";
        String element4 = element3 + "<moneysum>" + String.valueOf(orderMoneySum) + "</moneysum>";
        String element5 = element4 + "<storeagencyname>" + storeAgencyFullName + "</storeagencyname>";
        String element6 = element5 + "<callid>" + callId + "</callid>";
        String element7 = element6 + "<vanpgselect>" + vanPgType + "</vanpgselect>";
        String element8 = element7 + "<additionalinfo>" + servicesProducts + "</additionalinfo>";
        String element9 = element8 + "<custtelno>" + custTelNoAll + "</custtelno>";

        GlobalClass.sPayViewTempXml = element9;
        GlobalClass.sPayViewStartOrderMoney = String.valueOf(orderMoneySum);

        Intent intent = new Intent((Activity)
                activity, KsnetVanPgCashGetInputActivity.class);

        ToolsClass.StartActivityNoAnimation(activity, intent);
    }

    /**
     * The pending entry is written before the result activity starts. An interrupted payment is
     * therefore still found by the pending check on the next start.
     */
    public static boolean KsnetVanPgPayStart(Activity activity,
                                             String businessNo, long orderMoneySum,
                                             String callId, String storeFullName,
                                             String storeAgencyFullName,
                                             String xmlData) {

        String agencyCreateDate = "";

        ToolsClass.CloseActivity(
                GlobalClass.oThisKsnetVanPgResultActivity);

        // A pending job blocks the new payment: recovery runs and the caller gets false, so the
        // user has to start again.
        if(KsnetVanPgCheckUpIsPendingJobExists()) {
            String shout = "이전에 미처리된 카드 작업을 확인중입니다. 잠시후 다시 결제 해 주십시오.";
            GlobalClass.MessageBoxAutoClose(shout);

            KsnetVanPgCheckUpPendingJobDo(activity);
            return false;
        }

        try {
            if(!KsnetVanPgAppInstallConfirm(activity)) return false;

            _PackageNameConfirm(activity);

            agencyCreateDate = _KsnetVanPgMakeUniqueId(
                    callId, "A");

            ComponentName compName = new ComponentName(KsnetVanPgPACKAGENAME, KsnetVanPgACTIVITYNAME);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(compName);

            _KsnetVanPgCheckUpSave(businessNo, agencyCreateDate, callId);

            // "credit" with an empty auth number and date makes _KsnetVanPgCallForResult skip its
            // cancel block.
            _KsnetVanPgCallForResult(activity, callId,
                    agencyCreateDate, orderMoneySum, storeFullName, storeAgencyFullName,
                    "credit", "", "", xmlData);

        } catch (Exception e) {

            // This catch also receives the RuntimeException that _KsnetVanPgCallForResult throws
            // when a store lookup fails.
            String shout = "결제 시작 도중 문제 발생\n" + e.getMessage();
            GlobalClass.MessageBoxAutoClose(shout);
            return false;
        }

        return true;
    }

    /**
     * Follows the same gate order as KsnetVanPgPayStart, but writes no pending entry. The cancel
     * amount is parsed with ToolsClass.ToLong, and "credit_cancel" is passed with the auth number
     * and date so that the cancel fields are added.
     */
    public static boolean KsnetVanPgPayCancelStart(Activity activity,
                                                   String authNo, String vanPgType,
                                                   String authDate, String callId,
                                                   String storeFullName, String storeAgencyFullName,
                                                   String cancelSumMoney, String xmlData) {

        String agencyCreateDate = "";

        ToolsClass.CloseActivity(
                GlobalClass.oThisKsnetVanPgResultActivity);

        if(KsnetVanPgCheckUpIsPendingJobExists()) {
            String shout = "이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 결제 해 주십시오.";
            GlobalClass.MessageBoxAutoClose(shout);

            KsnetVanPgCheckUpPendingJobDo(activity);
            return false;
        }

        try {
            if(!KsnetVanPgAppInstallConfirm(activity)) return false;

            _PackageNameConfirm(activity);

            agencyCreateDate = _KsnetVanPgMakeUniqueId(
                    callId, "A");

            ComponentName compName = new ComponentName(KsnetVanPgPACKAGENAME, KsnetVanPgACTIVITYNAME);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(compName);

            _KsnetVanPgCallForResult(activity, callId, agencyCreateDate,
                    ToolsClass.ToLong(cancelSumMoney), storeFullName, storeAgencyFullName,
                    "credit_cancel", authNo, authDate, xmlData);

        } catch (Exception e) {

            String shout = "결제 시작 도중 문제 발생\n" + e.getMessage();
            GlobalClass.MessageBoxAutoClose(shout);
            return false;
        }

        return true;
    }

    /**
     * Does not use the result activity. It starts the external activity with a "paymentReceipt"
     * action and receipt extras, and the amount extra is the cancelSum argument.
     */
    public static boolean KsnetVanPgReceiptViewStart(Activity activity,
                                                     String authNumber, String vanPgType,
                                                     String authDate, String callId,
                                                     String storeFullName, String storeAgencyFullName,
                                                     String cancelSum, String authDateCancel,
                                                     KsnetVanPgItemClass kvpItem) {

        ToolsClass.CloseActivity(
                GlobalClass.oThisKsnetVanPgResultActivity);

        if(KsnetVanPgCheckUpIsPendingJobExists()) {
            String shout = "이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 결제 해 주십시오.";
            GlobalClass.MessageBoxAutoClose(shout);

            KsnetVanPgCheckUpPendingJobDo(activity);
            return false;
        }

        try {
            if(!KsnetVanPgAppInstallConfirm(activity)) return false;

            _PackageNameConfirm(activity);

            _KsnetVanPgMakeUniqueId(
                    callId, "A");

            // Blocks on the phone lookup; a failure goes to the outer catch and returns false.
            String customerTelNo = DataClass.GetCallCustTelFieldAsync(callId).get();

            String saleTranTypep = "승인";

            // A non-empty cancel date on the item switches the pay type to the cancellation label.
            if (!kvpItem.getCancelDate().equals("")) {
                saleTranTypep = "승인취소";
            }

            Intent intent = new Intent();
            ComponentName compName = new ComponentName(KsnetVanPgPACKAGENAME,
                    KsnetVanPgACTIVITYNAME);
            intent.setComponent(compName);
            intent.putExtra("action", "paymentReceipt");
            intent.putExtra("mchtName", storeFullName);
            intent.putExtra("amount", cancelSum);
            intent.putExtra("phoneNumber", customerTelNo);
            intent.putExtra("payType", saleTranTypep);
            intent.putExtra("authDate", authDate);
            intent.putExtra("authNum", authNumber);

            // A failed launch is reported to the user, but the method still returns true.
            try {
                activity.startActivity(intent);
            }catch(Exception e) {
                e.printStackTrace();
                String shout = "내역 보기 시작 도중 문제 발생\n" + e.getMessage();
                GlobalClass.MessageBoxAutoClose(shout);
            }

        } catch (Exception e) {

            String shout = "내역 보기 시작 도중 문제 발생\n" + e.getMessage();
            GlobalClass.MessageBoxAutoClose(shout);
            return false;
        }

        return true;
    }

    /**
     * Starts from the caller's xmlData and appends the store's PG data when its default is
     * "ksnetpg". For a cancellation it appends the mode and auth fields. It always appends the
     * amount fields, then passes the string to a fresh KsnetVanPgResultActivity. Failures of the
     * two main lookups are rethrown as RuntimeException for the callers' catch blocks.
     */
    public static void _KsnetVanPgCallForResult(Activity activity,
                                                String callId, String agencyCreateDate,
                                                long orderMoneySum, String storeName, String agencyName,
                                                String tranType, String authNum, String authDate,
                                                String xmlData) {

        String xmlNumberSet = xmlData;

        String storeDataXml = "";
        try {
            storeDataXml = DataClass.CardVanPgTypeGetAsync(storeName, agencyName, 1).get();

        }catch(Exception e) {
            throw new RuntimeException(e);
        }

        String vanDefault = ToolsClass.XmlGetValue(storeDataXml, "vandefault", "");
        if (vanDefault.equals("ksnetpg")) {
            try {
                xmlNumberSet += DataClass.GetKsnetPgDataAsync(storeName,
                        agencyName).get();
            }catch(Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Both values must be non-empty; payment passes empty strings, so only cancellation enters
        // this block.
        if ((!authDate.equals("")) && (!authNum.equals(""))) {
            // vanselect is preferred, with vanpgselect as the fallback; any value other than
            // "ksnetpg", including empty, selects the vancancel mode.
            String vanPg = ToolsClass.XmlGetValue(xmlNumberSet, "vanselect");

            if (vanPg.equals("")) {
                vanPg = ToolsClass.XmlGetValue(xmlNumberSet, "vanpgselect");
            }

            if (vanPg.equals("ksnetpg")) {
                xmlNumberSet += "<vanpgselect>ksnetpg</vanpgselect>";
                xmlNumberSet += "<mode>pgcancel</mode>";

                // PG 데이터가 아직 붙지 않았으면 추가
                if (!vanDefault.equals("ksnetpg")) {

                    String storeDataXml2 = "";
                    try {
                        storeDataXml2 = DataClass.GetKsnetPgDataAsync(storeName, agencyName).get();
                    } catch (Exception e) {

                    }

                    xmlNumberSet += storeDataXml2;
                }

            } else {

                xmlNumberSet += "<vanpgselect>ksnetvan</vanpgselect>";
                xmlNumberSet += "<mode>vancancel</mode>";
            }

            xmlNumberSet += "<authno>" + authNum + "</authno>";
            xmlNumberSet += "<authdate>" + authDate + "</authdate>";
            xmlNumberSet += "<storename>" + storeName + "</storename>";
            xmlNumberSet += "<storeagencyname>" + agencyName + "</storeagencyname>";
            xmlNumberSet += "<callid>" + callId + "</callid>";

            // Copies the catid and trxid found so far to the end, next to the cancel fields.
            String cid = ToolsClass.XmlGetValue(xmlNumberSet, "catid");
            xmlNumberSet += "<catid>" + cid + "</catid>";

            String trxId = ToolsClass.XmlGetValue(xmlNumberSet, "trxid");
            xmlNumberSet += "<trxid>" + trxId + "</trxid>";

        }

        xmlNumberSet += "<moneysum>" + String.valueOf(orderMoneySum) + "</moneysum>";

        xmlNumberSet += "<totalmoney>" + String.valueOf(orderMoneySum) + "</totalmoney>";
        // Integer division by 11: a total of 11000 gives a tax of 1000, and 10999 gives 999.
        xmlNumberSet += "<tax>" + String.valueOf((int)(orderMoneySum / 11)) + "</tax>";

        // The previous result activity is finished before the new one starts with the new
        // argument.
        ToolsClass.finish(
                GlobalClass.oThisKsnetVanPgResultActivity);

        // The result activity takes its argument from this static field, so it must be set before
        // startActivity.
        KsnetVanPgResultActivity.sXmlArg = xmlNumberSet;

        Intent intent = new Intent((Activity)
                activity, KsnetVanPgResultActivity.class);

        activity.startActivity(intent);
    }

    /**
     * Calls killBackgroundProcesses for the external app only when a running process has exactly
     * its package name. A null process list or any exception returns quietly.
     */
    public static void KillKsnetVanPgApp(Context context) {

        ActivityManager actMng = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list
                = actMng.getRunningAppProcesses();

        if(list == null) return;

        try {

            for (int i = 0; i < list.size(); i++) {

                ActivityManager.RunningAppProcessInfo proc = list.get(i);
                if (KsnetVanPgPACKAGENAME.equals(proc.processName)) {

                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                            .killBackgroundProcesses(KsnetVanPgPACKAGENAME);

                    return;
                }
            }

        }catch(Exception e) {

        }

        return;
    }
}
