/*
 * Receives a payment or cancellation result delivered as a VIEW intent URI and copies its query
 * parameters and the tagged aditInfo values into a JTNetItemClass. On success it records the
 * result in the database, then shows a receipt and closes. onResume parses the result only once,
 * guarded by the oPay field, and any failure shows a dialog whose buttons close the activity.
 * JTNetDataResultSaveAsync runs on a MyExecutor thread and takes the L21 path for delngSe "1" or
 * the L22 path for "0". It waits on each SQL builder and each DBAsyncClass.ExecuteAsync call in
 * turn, while UI work goes back to the main thread through runOnUiThread.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.concurrent.CompletableFuture;

public class JTNetPayResultActivity extends Activity  {
    private TextView tv_result;
    private byte [] ba_returnParam;
    /**
     * Stays null until a result has been handled; once it is non-null, onResume skips parsing, so
     * a resumed activity does not save the same payment twice.
     */
    private JTNetItemClass oPay = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalClass.oThisJTNetResultActivity = this;
        setContentView(R.layout.jtnetresult);
        // When the activity is recreated from saved state, an empty item is set so that onResume
        // does not reparse the launch intent and rerun the save.
        if (savedInstanceState != null) this.oPay = new JTNetItemClass();
    }

    @Override
    protected void onResume() {
        super.onResume();
            if (this.oPay == null) {
                Intent intent = getIntent();
                // Only ACTION_VIEW intents carry a result URI; any other action leaves the layout
                // shown with nothing processed.
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    this.oPay = new JTNetItemClass();
                    Uri uri = intent.getData();
                    // Any exception while parsing, such as a null from getQueryParameter reaching
                    // equals or URLDecoder.decode, lands in the outer catch and is shown in a
                    // dialog that closes the activity.
                    try {
                        String sSetleSe = uri.getQueryParameter("cardCashSe"); //CARD
                        this.oPay.setcardCashSe(sSetleSe);
                        String sDelngSe = uri.getQueryParameter("delngSe"); //1
                        this.oPay.setdelngSe(sDelngSe);
                        String sResultCode = uri.getQueryParameter("setleSuccesAt"); //O
                        this.oPay.setsetleSuccesAt(sResultCode);

                        String sResultMessage = "";
                        // The message is read from setleMssage first; when that parameter is
                        // absent, decode throws and setleMessage is tried, and if both fail the
                        // exception text becomes the message.
                        try {
                            sResultMessage = URLDecoder.decode(uri.getQueryParameter("setleMssage"), "UTF-8"); //답변
                        } catch (Exception ex) {
                            try {
                                sResultMessage = URLDecoder.decode(uri.getQueryParameter("setleMessage"), "UTF-8");
                            } catch (Exception ex2) {
                                sResultMessage = ex2.getMessage();
                            }
                        }
                        this.oPay.setsetleMessage(sResultMessage);

                        String
                        sConfmNo = "",
                        sConfmDe = "",
                        sConfmTime = "",
                        sCardNo = "",
                        sInstlmtMonth = "",
                        sIssuCmpnyCode = "",
                        sIssuCmpnyNm = "",
                        sPuchasCmpnyCode = "",
                        sPuchasCmpnyNm = "";

                        // Only a successful ("O") CARD or CASH result fills the approval fields;
                        // every other combination keeps them as empty strings, and CASH leaves the
                        // issuer and purchaser fields empty.
                        if (sSetleSe.equals("CARD")) {
                            if (sResultCode.equals("O")) {
                                sConfmNo = uri.getQueryParameter("confmNo");
                                sConfmDe = uri.getQueryParameter("confmDe");
                                sConfmTime = uri.getQueryParameter("confmTime");
                                sCardNo = uri.getQueryParameter("cardNo");
                                sInstlmtMonth = uri.getQueryParameter("instlmtMonth");

                                sIssuCmpnyCode = uri.getQueryParameter("issuCmpnyCode");
                                sIssuCmpnyNm = URLDecoder.decode(uri.getQueryParameter("issuCmpnyNm"), "UTF-8");

                                sPuchasCmpnyCode = uri.getQueryParameter("puchasCmpnyCode");
                                sPuchasCmpnyNm = URLDecoder.decode(uri.getQueryParameter("puchasCmpnyNm"), "UTF-8");
                            }
                        } else if (sSetleSe.equals("CASH")) {
                            if (sResultCode.equals("O")) {
                                sConfmNo = uri.getQueryParameter("confmNo");
                                sConfmDe = uri.getQueryParameter("confmDe");
                                sConfmTime = uri.getQueryParameter("confmTime");
                                sCardNo = uri.getQueryParameter("cardNo");
                                sInstlmtMonth = uri.getQueryParameter("instlmtMonth");
                                sIssuCmpnyCode = "";
                                sIssuCmpnyNm = "";
                                sPuchasCmpnyCode = "";
                                sPuchasCmpnyNm = "";
                            }
                        }

                        // aditInfo holds tagged values that XmlGetValue extracts by tag name;
                        // money later goes through BigDecimal, so a missing or non-numeric amount
                        // makes the save fail.
                        String sAdditionInfo = URLDecoder.decode(uri.getQueryParameter("aditInfo"), "UTF-8");
                        String sAmount = ToolsClass.XmlGetValue(sAdditionInfo, "money");
                        String sCallId = ToolsClass.XmlGetValue(sAdditionInfo, "callid");
                        String sBusinessNum = ToolsClass.XmlGetValue(sAdditionInfo, "bno");
                        String sStoreName = ToolsClass.XmlGetValue(sAdditionInfo, "storename");
                        String sOriAuthDate = ToolsClass.XmlGetValue(sAdditionInfo, "oriauthdate");

                        String sTrmnlNo = ToolsClass.XmlGetValue(sAdditionInfo, "trmnlno");
                        // When the trmnlno tag is empty, the catid tag supplies the terminal
                        // number instead.
                        if (sTrmnlNo.equals(""))  sTrmnlNo = ToolsClass.XmlGetValue(sAdditionInfo, "catid");

                        this.oPay.setMoneySum(sAmount);
                        this.oPay.setCallIdNoLink(sCallId);
                        this.oPay.setBusinessNum(sBusinessNum);
                        this.oPay.setStoreName(sStoreName);
                        this.oPay.setOriAuthDate(sOriAuthDate);
                        this.oPay.setTrmnlNo(sTrmnlNo);

                        this.oPay.setaditInfo(sAdditionInfo);
                        this.oPay.setconfmNo(sConfmNo);
                        this.oPay.setconfmDe(sConfmDe);
                        this.oPay.setconfmTime(sConfmTime);
                        this.oPay.setcardNo(sCardNo);
                        this.oPay.setinstlmtMonth(sInstlmtMonth);
                        this.oPay.setissuCmpnyCode(sIssuCmpnyCode);
                        this.oPay.setissuCmpnyNm(sIssuCmpnyNm);
                        this.oPay.setpuchasCmpnyCode(sPuchasCmpnyCode);
                        this.oPay.setpuchasCmpnyNm(sPuchasCmpnyNm);

                        // A failed result is only shown and nothing is written to the database; on
                        // success the save starts without being awaited, and the save closes the
                        // activity itself when it is done.
                        if (!this.oPay.getsetleSuccesAt().equals("O")) {
                            ToolsClass.MessageBoxOk(this, this.dialogClickListenerOkClose,"알림", this.oPay.getsetleMessage(),"확인");
                        } else {
                            JTNetDataResultSaveAsync(this.oPay);
                            String sLog = "결제처리결과 : " + sResultCode + " 결제메세지 : " + sResultMessage + " 추가정보: " + sAdditionInfo;
                        }
                    } catch (Exception e) {
                        String sError = "" + e.toString();
                        ToolsClass.MessageBoxOk(this, dialogClickListenerOkClose,"확인", sError,"닫기");
                    }
                }
            }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    /**
     * Both the positive and the negative button close the activity through onBackPressed; other
     * button codes are ignored.
     */
    DialogInterface.OnClickListener dialogClickListenerOkClose = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    onBackPressed();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    onBackPressed();
                    break;
            }
        }};

    /**
     * delngSe "1" (payment) runs the L21 save with receipt mode 0 and "0" (cancel) runs L22 with
     * mode 1; any other value returns without a message or closing. A save failure shows the
     * failure message and returns before the receipt and close steps.
     */
    private CompletableFuture<Void> JTNetDataResultSaveAsync(JTNetItemClass oPay) {
        return CompletableFuture.runAsync(() -> {
            int nReceiptMode;
            String sMessage = "";
            try {
                if (oPay.getdelngSe().equals("1")) { //결제
                    sMessage = "결제 ";
                    CompletableFuture<Void> aVoid = JTNetDataResultSaveL21Async(oPay);
                    aVoid.get();
                    nReceiptMode = 0;
                } else if (oPay.getdelngSe().equals("0")) { //결제취소
                    sMessage = "결제취소 ";
                    CompletableFuture<Void> aVoid = JTNetDataResultSaveL22Async(oPay);
                    aVoid.get();
                    nReceiptMode = 1;
                } else {
                    return;
                }
                String sConfmDate = oPay.getconfmDe();
            } catch (Exception ex) {
                GlobalClass.MessageBoxAutoClose(sMessage + "결과 저장 실패");
                return;
            }

            // Because onResume calls this only for an "O" result, this branch is the one taken
            // from there: it requests a server push for the call, sets both refresh flags and
            // opens the receipt on the UI thread with the approval number and receipt mode.
            if (oPay.getsetleSuccesAt().equals("O")) {
                sMessage += "성공";
                GlobalClass.RequestServerPush(GlobalClass.sUserGroup, "001", GlobalClass.sPayViewCallId);
                DataClass.bNeedRefreshFlagIng = true;
                DataClass.bNeedRefreshFlagReg = true;
                final int i__ = nReceiptMode;
                runOnUiThread(() -> {
                    try {
                        String sConfmNo2 = oPay.getconfmNo();
                        CompletableFuture<Boolean> aVoid2 = JTNetPayToolsClass.PayShowReceiptAsync(this, sConfmNo2, i__, oPay);
                        aVoid2.get();
                    } catch (Exception ex2) { }
                });
            } else {
                sMessage += "실패";
                GlobalClass.MessageBoxAutoClose(sMessage + "\n" + "취소의 경우에는 이미 취소되었을 수 있으니 거래내역확인 바랍니다");
            }
            // This message is shown on every path that reaches here, and the close is posted to
            // the UI thread after it.
            GlobalClass.MessageBoxAutoClose(sMessage);
            runOnUiThread(() -> {
                onBackPressed();
            });
        }, new MyExecutor());
    }

    /**
     * Waits for the SQL text and then for its execution; any failure is rethrown as
     * RuntimeException, so the caller's get() throws and reports the save as failed.
     */
    private CompletableFuture<Void> JTNetDataResultSaveL21Async(JTNetItemClass oPay) {
        return CompletableFuture.runAsync(() -> {
            try {
                CompletableFuture<String> aVoid = JTNetDataResultSaveL21MakeSqlAsync(oPay);
                String sSql = aVoid.get();
                CompletableFuture<Object> aVoid2 = DBAsyncClass.ExecuteAsync(sSql);
                aVoid2.get();
            } catch (Exception ex2) { throw new RuntimeException(ex2); }
        }, new MyExecutor());
    }

    /**
     * When the result is "O", builds one batch of semicolon-separated statements; otherwise it
     * returns an empty string. Building the batch also runs a separate update at once, before the
     * batch itself executes.
     */
    private CompletableFuture<String> JTNetDataResultSaveL21MakeSqlAsync(JTNetItemClass oPay) {
        return CompletableFuture.supplyAsync(() -> {
            String sNetCardPay = "현금카드변경상점확인";
            // Holds the worker id, worker name and call id in tag form; it is passed to
            // DBLogSaveAsync only if the clearing update below fails on every attempt.
            String sUser = "<workerid>" + GlobalClass.sUserId + "</workerid>" + "<workername>" + GlobalClass.sUserName2 + "</workername>" + "<callid>" + GlobalClass.sPayViewCallId + "</callid>";
            String sSql = "";

            //저장_Result_SQL작업
            //카드결제완료
            if (oPay.getsetleSuccesAt().equals("O")) { //O
                // The history row gets nJobStatus 1 and stores delngSe as sResultCode; the L22
                // cancel path later finds this row by approval number, business number, auth date
                // prefix and terminal number.
                sSql = "insert into JTNetCardHistory (" + "sUserWorkerId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sStoreNameReturned, sStoreCatId" + ")";
                sSql += " values (";
                sSql += "'" + GlobalClass.sUserId + "',";
                sSql += "'" + GlobalClass.sPayViewCallId + "',";

                    int nStatus = 1;
                    sSql += nStatus + ","; //1
                    sSql += "'" + sqlText(oPay.getdelngSe()) + "',";
                    // Whitespace is trimmed and BigDecimal normalises the amount, so " 15000 "
                    // gives 15000; non-numeric text throws and aborts the whole save.
                    String sMoney = new BigDecimal(String.valueOf(oPay.getMoneySum()).trim()).toPlainString();
                    sSql += sMoney + ","; //money
                    // The approval date and time are joined and prefixed with "20", which turns
                    // the two-digit year into a four-digit one; L22 matches on the same prefix.
                    sSql += "'20" + sqlText(oPay.getconfmDe() + oPay.getconfmTime()) + "',";
                    sSql += "'" + sqlText(oPay.getconfmNo()) + "',";
                    sSql += "'" + sqlText(oPay.getBusinessNum().replace("-", "")) + "',";
                    sSql += "'" + sqlText(oPay.getissuCmpnyNm()) + "',"; //cardName
                    String sCardNo = oPay.getcardNo();
                    sSql += "'" + sqlText(sCardNo) + "',";

                    sSql += "'" + sqlText(oPay.getStoreName()) + "'";
                    sSql += ",'" + sqlText(oPay.getTrmnlNo()) + "'";
                sSql += ")";
                //카드결제에러 상태 초기화 (실패 시 최대 3회 시도)
                String sTempSql = "";
                // The call id is appended after a literal 0, so id 1234 gives "전표번호 = 01234", and
                // an empty id gives "= 0".
                sTempSql = "update 콜테이블 set 결제결과='',결제금액='' "
                        + "where 결제결과 >= '3' "
                        + "and 결제결과 <= '4' "
                        + "and 전표번호 = 0" + GlobalClass.sPayViewCallId;
                // The update runs up to three times, sleeping 1 s and then 2 s, for as long as the
                // returned Long is negative; a cast or execution exception leaves -1 and counts as
                // a failure. After the third try, a result of zero or less is logged and the user
                // is warned, but the batch is still returned.
                long lNewId2 = -1;
                try {
                    CompletableFuture<Object> aVoid2 = DBAsyncClass.ExecuteAsync(sTempSql);
                    lNewId2 = (Long) aVoid2.get();
                } catch (Exception ex2) { }
                if (lNewId2 < 0) {
                    long lNewId3 = -1;
                    ToolsClass.Sleep(1000);
                    try {
                        CompletableFuture<Object> aVoid2 = DBAsyncClass.ExecuteAsync(sTempSql);
                        lNewId3 = (Long) aVoid2.get();
                    } catch (Exception ex2) { }
                    if (lNewId3 < 0) {
                        lNewId3 = -1;
                        ToolsClass.Sleep(2000);
                        try {
                            CompletableFuture<Object> aVoid2 = DBAsyncClass.ExecuteAsync(sTempSql);
                            lNewId3 = (Long) aVoid2.get();
                        } catch (Exception ex2) { }
                        if (lNewId3 <= 0) {
                            String sMsg = "기사앱JTNETL21ERR";
                            DataClass.DBLogSaveAsync(sMsg, sTempSql, sUser);
                            String sErrorMessage = "인터넷 연결 상태가 좋지 않습니다.";
                            GlobalClass.MessageBoxAutoClose(sErrorMessage);
                        }
                    }
                }
                sSql += ";";
                //결제금액, 카드결제요청금액이 숫자가 아니면 '0'으로 정리
                sSql += "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end)";
                sSql += ",카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";
                sSql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId + " " +
                        "and (결제금액 > '0' or 카드결제요청금액 > '0')";
                sSql += ";";
                //결제완료 반영
                sSql += "update 콜테이블 ";
                sSql += "set 결제결과=1,"; //결제성공
                // The amount is added to the existing total and the issuer name plus the amount is
                // appended to 결제카드; for example, 10000 already paid plus 5000 gives 15000.
                sSql += "결제금액=결제금액 + (" + sMoney + "),";
                sSql += "결제카드=결제카드 + '(" + sqlText(oPay.getissuCmpnyNm()) + sMoney + ")'"; //카드결제
                sSql += ",카드승인번호='" + sqlText(oPay.getconfmNo()) + "'"; //카드승인번호
                sSql += ",최종변경비고='SMART(카드결제완료JT)'";
                sSql += ",최종변경시간=getdate()";
                sSql += ",카드결제일시 = GETDATE()";
                sSql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;
                sSql += ";";
                // This statement is left open; its set clause is added only after the store check
                // below decides sNetCardPay.
                sSql += "update 콜테이블 ";

                //상점 설정에 따라 결제방식을 현금카드변경 또는 현금카드변경상점확인으로 기록
                    String sStoreName = "";
                try {
                    CompletableFuture<String> aVoid = DataClass.GetStoreAgencyNameFromCallIdAsync(GlobalClass.sPayViewCallId);
                    String sStoreAgency = aVoid.get();
                    CompletableFuture<String> aVoid2 = DataClass.GetStoreNameFromCallIdAsync(GlobalClass.sPayViewCallId);
                    sStoreName = aVoid2.get();
                    // The agency and store name for the call are looked up, and a check result of
                    // 1 switches the value to "현금카드변경"; any lookup error keeps the default set at
                    // the top.
                    CompletableFuture<Integer> aVoid3 = GlobalClass.CheckCheoinMethodStore_Async_(sStoreAgency, sStoreName);
                    int nExcept = aVoid3.get();
                    if (nExcept == 1) {
                        sNetCardPay = "현금카드변경";
                    }
                } catch (Exception e) { }
                sSql += "set 결제방식='" + sNetCardPay + "' ";

                sSql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;
                sSql += " and (결제방식 < '0' or 결제방식='현금')"; //폰카드일 때는 업데이트 안함
            }
            return sSql;
        }, new MyExecutor());
    }

    /**
     * The SQL is built inside the task, so a BigDecimal error on the amount also completes the
     * future exceptionally; execution errors are rethrown as RuntimeException.
     */
    private CompletableFuture<Void> JTNetDataResultSaveL22Async(JTNetItemClass oPay) {
        return CompletableFuture.runAsync(() -> {
            String sSql = JTNetDataResultSaveL22MakeSql(oPay);
            try {
                CompletableFuture<Object> aVoid2 = DBAsyncClass.ExecuteAsync(sSql);
                aVoid2.get();
            } catch (Exception ex2) { throw new RuntimeException(ex2); }

        }, new MyExecutor());
    }

    /**
     * String.valueOf turns null into the text "null" before ToolsClass._Sql escapes it.
     */
    private static String sqlText(Object oValue) {
        return ToolsClass._Sql(String.valueOf(oValue));
    }

    /**
     * Returns an empty string unless the result is "O". Otherwise it builds four statements: mark
     * the history row cancelled, normalise the amounts, subtract the amount from the call row, and
     * insert a cancellation row copied from 콜백.
     */
    private String JTNetDataResultSaveL22MakeSql(JTNetItemClass oPay) {
        String sSql = "";
        if (!oPay.getsetleSuccesAt().equals("O")) { //O
            return sSql;
        }

        sSql = "update JTNetCardHistory set nJobStatus = 2,sCancelDate='20" + sqlText(oPay.getconfmDe() + oPay.getconfmTime()) + "' ";
        sSql += "where sAuthNo = '" + sqlText(oPay.getconfmNo()) + "'";
        sSql += " and sStoreBusinessNo = '" + oPay.getBusinessNum().replace("'", "''").replace("-", "") + "'";
        // The original auth date, with the "20" prefix and a trailing %, matches the stored
        // sAuthDate, which carries the time after the date.
        sSql += " and sAuthDate like '20" + sqlText(oPay.getOriAuthDate()) + "%'";
        sSql += " and sStoreCatid = '" + oPay.getTrmnlNo().replace("'", "''").replace("-", "") + "'";

        //폰결제(취소) 금액은 음수로 반영
        String sMoney = new BigDecimal(oPay.getMoneySum().trim()).toPlainString();
        // The amount is made negative: "15000" becomes "-15000", and an amount already given as
        // "-15000" becomes "--15000" and then "-15000".
        sMoney = ("-" + sMoney).replace("--", "-");

        sSql += ";";
        //결제금액, 카드결제요청금액이 숫자가 아니면 '0'으로 정리
        sSql += "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";
        sSql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";
        sSql += "and (결제금액 > '0' or 카드결제요청금액 > '0')";
        sSql += ";";

        sSql += "update 콜테이블 ";
        // 결제결과 drops to 0 when the new total is zero or less, so 15000 paid minus 15000 gives 0,
        // while a partial cancellation leaves it at 1.
        sSql += "set 결제결과 = (case when (결제금액 + (" + sMoney + ")) <= 0 then 0 else 1 end),";
        sSql += "결제금액 = 결제금액 + (" + sMoney + "),"; //결제비용
        sSql += "결제카드 = 결제카드 + '(" + sqlText(oPay.getissuCmpnyNm()) + sMoney + ")'";
        sSql += ",최종변경비고='SMART(카드결제취소JT)'";
        sSql += ",최종변경시간=getdate()";
        sSql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;
        sSql += ";";

        // Copies the call's row from 콜백 under the same id into 콜테이블 as a new row. The new row has
        // the current time, the negative amount, 결과 4, 결제방식 '카드' and a 메모B naming the original id.
        // If 콜백 has no such row, nothing is inserted.
        sSql += "insert into 콜테이블 (발생일시, 배정일시, 배정담당, 완료일시, 콜업체명, 목적지, 요금, 수수료, 메모, 결과, 결과처리메모,";
        sSql += " 대리점명, 대리점코드, 대리점지역, 선불수수료,";
        sSql += " 접수대리점, 담당전화, 확인요청, 점수, 결제방식, 결제결과, 결제금액,";
        sSql += " 콜당차감, 결제카드, 목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기,";
        sSql += " 전표종류, 카드승인번호, 선불여부, 선불콜차감, 최종변경시간, 최종변경비고, 배달거리,";
        sSql += " 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시, 주문전표번호,";
        sSql += " 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, 메모B) ";
        sSql += "select GETDATE(), GETDATE(), 배정담당, GETDATE(), 콜업체명, ";
        sSql += "'[카드취소(" + ToolsClass._Sql(oPay.getissuCmpnyNm()) + sMoney + ") 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 0, 0,";
        sSql += "'원전표번호', 4, ";
        sSql += "'SMART기사', 대리점명, 대리점코드, 대리점지역, 0,";
        sSql += "접수대리점, 담당전화, 확인요청, 0, '카드', 1, (" + sMoney + "), 0, '(" + ToolsClass._Sql(oPay.getissuCmpnyNm()) + sMoney + ")',";
        sSql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 0, 최종변경시간, 'SMART(이전일자카드취소)',";
        sSql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시," ;
        sSql += " 주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹,  '원전표번호=" + GlobalClass.sPayViewCallId + "' ";
        sSql += "from 콜백 with (nolock) ";
        sSql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        return sSql;
    }
}
