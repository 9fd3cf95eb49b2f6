/*
 * Launches an external card payment app through custom URI schemes to approve a card sale, cancel
 * an earlier approval or show a receipt, and reports that app's installed version code. The
 * approve and cancel paths build an XML fragment of store and call data and URL-encode it into the
 * aditInfo query value. They also split the VAT-inclusive total into supply value and VAT, then
 * fire a VIEW intent whose callbackAppUrl points back to this app. The receipt path runs on a
 * background executor, fetches store details first and only then opens the receipt screen on the
 * UI thread. All three launch paths close GlobalClass.oThisJTNetResultActivity before anything
 * else.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.concurrent.CompletableFuture;

public class JTNetPayToolsClass
{
    /**
     * Scheme of the deep link the payment app is given as its callback; only "://default" is ever
     * appended to it.
     */
    private static String CALLBACKSCHEME = "jtcblcw";
    /**
     * Package whose installed version code JTNetAppGetVersion looks up.
     */
    private static String JTNETPACKAGENAME = "kr.co.firstpayment.app.jtnet";
    private static String sVan = "jtnet";

    private static String scheme = "fpispjtnet://default"; //지공앱 결제URL
    private static String schemereceipt = "fpispjtnet://receipt"; //지공앱 결제결과영수증URL



    /**
     * Returns the payment app's version code as decimal text, or an empty string when the lookup
     * gives zero or less, so callers test for "" rather than for a number.
     */
    public static String JTNetAppGetVersion(Activity oThis)
    {
        int intVer = ToolsClass.InfoGetVersionCode(oThis, JTNETPACKAGENAME);
        if (intVer <= 0) return "";
        return String.valueOf(intVer);
    }

    /**
     * Packs the order details into an XML fragment and hands it, with the amount, to
     * JTNetCashGetInputActivity through GlobalClass fields rather than intent extras; both globals
     * are written before the activity is started so they are in place when it opens.
     */
    public static void JTNetStartCardPayWithMoneyInput(Activity oThis, String sStoreName, String sCatId, String sBNo, long iMoneySum, String sAdditionalInfo, String sCustTelNo)
    {
        String sXmlHeader = "";
        sXmlHeader += "<storename>" + sStoreName + "</storename>";
        sXmlHeader += "<catid>" + sCatId + "</catid>";
        sXmlHeader += "<bno>" + sBNo + "</bno>";
        sXmlHeader += "<moneysum>" + String.valueOf(iMoneySum) + "</moneysum>";
        sXmlHeader += "<additionalinfo>" + sAdditionalInfo + "</additionalinfo>";
        sXmlHeader += "<custtelno>" + sCustTelNo + "</custtelno>";

        GlobalClass.sPayViewTempXml = sXmlHeader;
        GlobalClass.sPayViewStartOrderMoney = String.valueOf(iMoneySum);
        Intent oI = new Intent(oThis, JTNetCashGetInputActivity.class);
        ToolsClass.StartActivityNoAnimation(oThis, oI);
    }


    /**
     * Opens the payment app for a card approval and returns true once the intent has been started,
     * or false if encoding or launching throws; true only means the app was launched, not that the
     * payment was approved.
     */
    public static boolean JTNetStartCardPay(Activity oThis, String sStoreName, String sTId, String sBNo, long iTotalMoney, String sXmlHeader)
    {
        // Closes the result screen of any earlier transaction before a new one begins.
        ToolsClass.CloseActivity(GlobalClass.oThisJTNetResultActivity);

        try
        {
            String sBNo2 = ToolsClass.BusinessNoFormat(sBNo);

            String sXml = "";
            // Starts from the caller's header and appends the call id taken from
            // GlobalClass.sPayViewCallId, the amount, terminal id, formatted business number and
            // store name.
            sXml  = sXmlHeader;
            sXml += "<callid>" + GlobalClass.sPayViewCallId + "</callid>";
            sXml += "<money>" + iTotalMoney + "</money>";
            sXml += "<trmnlno>" + sTId + "</trmnlno>";
            sXml += "<bno>" + sBNo2 + "</bno>";
            sXml += "<storename>" + sStoreName + "</storename>";

            // Splits the VAT-inclusive total into supply value and 10% VAT. The integer division
            // truncates, so the remainder goes to VAT and the two always add up to the total.
            // Example: 10000 / 1.1 = 9090.9, which gives 9090 supply and 910 VAT.
            long lSplp = iTotalMoney * 10L / 11L;
            long lVat = iTotalMoney - lSplp;

            String sSplpc = String.valueOf(lSplp);
            String sVat = String.valueOf(lVat);


            String callbackappurl = CALLBACKSCHEME + "://default"; //사용 시 결제 완료 후 결제창에서 자동으로 이전 앱 화면으로 복귀함

            // Only the XML is URL-encoded, because it travels as a single query value inside the
            // URI; the other parameters are appended as they are.
            sXml = URLEncoder.encode(sXml,"UTF-8");


            String strSendParam =
                scheme
                + "?bizrno=" + sBNo2 // 사업자번호
                + "&trmnlNo=" + sTId // 단말기번호
                + "&cardCashSe=CARD" // 카드/현금, CARD : 카드, CASH : 현금
                + "&delngSe=1" //거래 구분 , 0:취소 1:승인
                + "&splpc=" + sSplpc // 공급가액
                + "&vat=" + sVat // 부가세
                + "&taxxpt=0" // 비과세
                + "&callbackAppUrl=" + callbackappurl //앱호출 변수명 (카드결제 후 본 가맹점으로 돌아가는 방식에 사용할 변수명 , 딥링크의 변수명을 전달)
                + "&aditInfo=" + sXml // 가맹점 필드 , Urlencode된 xml형태로 담아 전달
                + "&srcConfmNo=" // 원거래승인번호 (취소용) , 결제시에는 빈 값
                + "&srcConfmDe=" // 원거래승인일자 (취소용) , 결제시에는 빈 값
                + "&srcInstlmtMonth="; // 원거래할부개월(취소용) , 결제시에는 빈 값

            // Starts the VIEW intent without a transition animation; any exception thrown while
            // starting it is caught below and turned into false.
            Intent oI = new Intent("android.intent.action.VIEW", Uri.parse(strSendParam));
            ToolsClass.StartActivityNoAnimation(oThis, oI);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }








    /**
     * Opens the payment app's receipt screen for the transaction in oJNIC. It runs on a MyExecutor
     * thread because it blocks on the store-info request. The future completes with true once the
     * launch has been posted to the UI thread, and with false if any step throws, including the
     * store lookup.
     */
    public static CompletableFuture<Boolean> PayShowReceiptAsync(Activity oThis, String strCallID, int iSeriesNo, JTNetItemClass oJNIC)
    {
        CompletableFuture<Boolean> oThisFuture;
        oThisFuture = CompletableFuture.supplyAsync( () ->
        {
            // Posted to the UI thread ahead of the launch further down, so the old result screen
            // is closed before the receipt screen opens.
            oThis.runOnUiThread(()-> { ToolsClass.CloseActivity(GlobalClass.oThisJTNetResultActivity); });

            try
            {
                String sStoreAddress = ""; //가맹점주소
                String sStoreBossName = ""; //가맹점대표자명
                String sStoreTel = ""; //가맹점연락처

                String sBN = oJNIC.getBusinessNum(); //사업자등록번호
                String sTRMNLNO = oJNIC.getTrmnlNo(); //단말기고유번호(Tid)
                String sMRHST = oJNIC.getStoreName(); //가맹점명(상호)

                // Blocks this worker thread until the store record arrives; its address, owner
                // name and phone are read from the returned XML and sent on the receipt.
                String strResult = DataClass.GetJtnetStoreInfoAsync(sBN).get();
                sStoreAddress = ToolsClass.XmlGetValue(strResult, "storeaddress");
                sStoreBossName = ToolsClass.XmlGetValue(strResult, "storebossname");
                sStoreTel = ToolsClass.XmlGetValue(strResult, "storetel");


                String sDELNGSE = "";
                // Only iSeriesNo 0 counts as the original approval; any other value, such as 1 or
                // 2, is sent as a cancellation with delngSe=0.
                if (iSeriesNo == 0) sDELNGSE = "1"; //거래구분(1:승인,0:거래취소)
                else sDELNGSE = "0"; //거래구분(1:승인,0:거래취소)

                String sSETLEMSSAGE = ""; //결제 메시지
                // The payment message is sent empty, and encoding an empty string keeps it empty.
                sSETLEMSSAGE = URLEncoder.encode(sSETLEMSSAGE, "UTF-8");


                String sCARDCASHSE = "CARD"; //카드/현금 구분
                String sRCIPTNO = oJNIC.getCallIdNoLink(); //판매번호

                String sCONFMNO = oJNIC.getconfmNo(); //승인번호
                String sCONFMDE = oJNIC.getconfmDe(); //승인일
                String sCONFMTIME = oJNIC.getconfmTime(); //승인시간

                String sCARDNO = oJNIC.getcardNo(); //카드번호
                String sINSTLMTMONTH = oJNIC.getinstlmtMonth(); //할부개월

                // An empty installment count is sent as 0 instead of as an empty value.
                if (sINSTLMTMONTH.equals("")) sINSTLMTMONTH = "0";

                String sISSUCMPNYNM = oJNIC.getissuCmpnyNm(); //발급사명
                String sPUCHASCMPNYNM = oJNIC.getpuchasCmpnyNm(); //매입사명

                sISSUCMPNYNM = URLEncoder.encode(sISSUCMPNYNM, "UTF-8"); //URL 인코딩
                sPUCHASCMPNYNM = URLEncoder.encode(sPUCHASCMPNYNM, "UTF-8"); //URL 인코딩

                // Checked after encoding, which leaves an empty name empty, so a missing purchaser
                // name falls back to the already encoded issuer name.
                if (sPUCHASCMPNYNM.equals("")) sPUCHASCMPNYNM = sISSUCMPNYNM;



                // Same supply/VAT split as for approval: a money sum of 55000 gives 50000 supply
                // and 5000 VAT.
                long lMoney = ToolsClass.ToLong(oJNIC.getMoneySum());
                long lSplp = lMoney * 10L / 11L;
                long lVat = lMoney - lSplp;

                String sSPLPC = String.valueOf(lSplp);
                String sVAT = String.valueOf(lVat);

                String sTAXXPT = "0"; // 비과세 없음

                String sMMSSNDMTH = "IMAGE"; //영수증 송신방법

                String sCSTMRTELNOL = "";



                String sParam =
                        schemereceipt
                                + "?bizrno=" + sBN // 사업자번호
                                + "&trmnlNo=" + sTRMNLNO // 단말기번호
                                + "&mrhst=" + URLEncoder.encode(sMRHST, "UTF-8") //가맹점명
                                + "&mrhstAdres=" + URLEncoder.encode(sStoreAddress, "UTF-8") //가맹점주소
                                + "&mrhstRprsntv=" + URLEncoder.encode(sStoreBossName, "UTF-8") //가맹점대표자명
                                + "&mrhstTelno=" + URLEncoder.encode(sStoreTel, "UTF-8") //가맹점연락처
                                + "&cardCashSe=" + sCARDCASHSE // 카드/현금, CARD : 카드, CASH : 현금
                                + "&delngSe=" + sDELNGSE //거래구분(1:승인,0:거래취소)
                                + "&setleMssage=" + sSETLEMSSAGE //결제 메시지
                                + "&rciptNo=" + sRCIPTNO //판매번호
                                + "&confmNo=" + sCONFMNO //승인번호
                                + "&confmDe=" + sCONFMDE //승인일
                                + "&confmTime=" + sCONFMTIME //승인시간
                                + "&cardNo=" + sCARDNO //카드번호
                                + "&instlmtMonth=" + sINSTLMTMONTH //할부개월
                                + "&issuCmpnyNm=" + sISSUCMPNYNM //발급사명
                                + "&puchasCmpnyNm=" + sPUCHASCMPNYNM //매입사명
                                + "&splpc=" + sSPLPC //공급가액
                                + "&vat=" + sVAT //부가세
                                + "&taxxpt=" + sTAXXPT //비과세
                                + "&mmsSndMth=" + sMMSSNDMTH //영수증 송신방법
                                + "&cstmrTelNol=" + sCSTMRTELNOL //고객전화번호
                        ;

                // The URI string is built on this worker thread but the intent is started on the
                // UI thread; the method returns true without waiting for that launch.
                oThis.runOnUiThread(() ->
                {
                    Intent oI = new Intent("android.intent.action.VIEW", Uri.parse(sParam));
                    ToolsClass.StartActivityNoAnimation(oThis, oI);
                });
                return true;
            }
            catch (Exception ex)
            {
                return false;
            }
        }, new MyExecutor());
        return oThisFuture;
    }



    /**
     * Same flow as JTNetStartCardPay, but for cancelling: the original approval date is added to
     * the XML, delngSe is 0, the original approval number and date fill the src fields and the
     * installment is always sent as 0. The supply/VAT split is computed from iTotalMoney just as
     * for approval.
     */
    public static boolean JTNetStartCardPayCancel(Activity oThis, String sStoreName, String sTId, String sBNo, String sConfmNo, String sConfmDe, long iTotalMoney, String sXmlHeader)
    {
        ToolsClass.CloseActivity(GlobalClass.oThisJTNetResultActivity);

        try
        {
            String sBNo2 = ToolsClass.BusinessNoFormat(sBNo);

            String sXml = "";
            sXml  = sXmlHeader;
            sXml += "<callid>" + GlobalClass.sPayViewCallId + "</callid>";
            sXml += "<money>" + iTotalMoney + "</money>";
            sXml += "<trmnlno>" + sTId + "</trmnlno>";
            sXml += "<bno>" + sBNo2 + "</bno>";
            sXml += "<storename>" + sStoreName + "</storename>";
            sXml += "<oriauthdate>" + sConfmDe + "</oriauthdate>";


            long lSplp = iTotalMoney * 10L / 11L;
            long lVat = iTotalMoney - lSplp;

            String sSplpc = String.valueOf(lSplp);
            String sVat = String.valueOf(lVat);


            String callbackappurl = CALLBACKSCHEME + "://default"; //사용 시 결제 완료 후 결제창에서 자동으로 이전 앱 화면으로 복귀함

            sXml = URLEncoder.encode(sXml,"UTF-8");

            String strSendParam =
                    scheme
                            + "?bizrno=" + sBNo2 //사업자번호
                            + "&trmnlNo=" + sTId //단말기번호
                            + "&cardCashSe=CARD" //카드/현금, CARD : 카드, CASH : 현금
                            + "&delngSe=0" //거래 구분 , 0:취소 1:승인
                            + "&splpc=" + sSplpc // 공급가액
                            + "&vat=" + sVat // 부가세
                            + "&taxxpt=0" // 비과세
                            + "&callbackAppUrl=" + callbackappurl // 앱호출 변수명 (카드결제 후 본 가맹점으로 돌아가는 방식에 사용할 변수명 , 딥링크의 변수명을 전달)
                            + "&aditInfo=" + sXml //가맹점 필드 , Urlencode된 xml형태로 담아 전달
                            + "&srcConfmNo=" + sConfmNo //원거래승인번호 (취소용)
                            + "&srcConfmDe=" + sConfmDe //원거래승인일자 (취소용)
                            + "&srcInstlmtMonth=0" //원거래할부개월(취소용)
                    ;

            Intent oI = new Intent("android.intent.action.VIEW", Uri.parse(strSendParam));
            ToolsClass.StartActivityNoAnimation(oThis, oI);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }




}
