/*
 * Launches the external card-payment app through the intent held in
 * KICCToolsClass.intentForResult, receives its answer in onActivityResult, copies the returned
 * extras into this object's fields, and then finishes without waiting while the database save runs
 * on MyExecutor threads. _ResultSaveAsync checks the result code and chooses between two savers.
 * _ResultSaveCreditAsync records an approval in KiccCardHistory and adds the amount to the call
 * row in 콜테이블. _ResultSaveCreditCancelAsync marks the history row cancelled, subtracts the amount
 * and inserts a reversal row. The fields are written on the UI thread before the save starts and
 * only read afterwards, and GlobalClass.sPayViewCallId identifies the call in every query. When
 * the save completes, a server push is requested and the refresh flags are raised.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CompletableFuture;

/**
 * Kept alive only for one payment round trip: onCreate starts the payment app, and every path
 * through onActivityResult ends in finish().
 */
public class KiccResultActivity extends Activity {

    private String TRAN_NO = "";		 // 거래번호
    private String TRAN_TYPE = "";		 // 거래타입
    private String CARD_NUM = "";		 // 카드번호
    private String CARD_NAME = "";		 // 카드사명
    private String TOTAL_AMOUNT = "";	 // 거래금액
    private String TAX = "";			 // 세금
    private String TIP = "";			 // 봉사료
    private String INSTALLMENT = "";	 // 할부개월 ( 00: 일시불 )
    private String RESULT_CODE = "";	 // 결과코드 - 성공: 0000/8433
    private String RESULT_MSG = "";		 // 결과메시지
    private String APPROVAL_NUM = "";	 // 승인번호
    private String APPROVAL_DATE = "";   // 승인일
    private String ACQUIRER_CODE = "";	 // 매입사코드
    private String ACQUIRER_NAME = "";	 // 매입사명
    private String ORDER_NUM = "";		 // 주문번호
    private String SHOP_TID = "";		 // 결제대행사 TID
    private String SHOP_BIZ_NUM = "";    // 가맹점사업자번호
    private String SHOP_NAME = "";		 // 가맹점명
    private String SHOP_OWNER = "";		 // 가맹점 대표자명
    private String SHOP_ADDRESS = "";	 // 가맹점 주소
    private String SHOP_TEL = "";		 // 가맹점 전화번호
    private String MERCHANT_NUM = "";	 // 가맹점번호 ( KICC 가맹점번호 )
    private String CUSTOMER_CODE = "";	 // 카드사 가맹점
    private String ADD_FIELD = "";		 // 예비 일반 필드
    private String TRAN_SERIALNO = "";	 // 순번
    private String ORG_APPROVAL_NUM = "";  // 원거래승인번호
    /**
     * Compared with the key saved in shared preferences under "kicccheckupxmlappcalltranno", so a
     * result that belongs to another request is thrown away before any field is filled.
     */
    private String APPCALL_TRAN_NO="";    // appcall용 유일키

    @Override
	protected void onCreate(Bundle savedInstanceState) {

        // Publishes this instance through a global before anything else runs, so other code can
        // reach the activity while the payment app is in front.
        GlobalClass.oThisKICCResultActivity = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.kiccresult);

        setTitle("카드 결제 진행");

        try {

            // When no intent is prepared, nothing is launched, so onActivityResult is never called
            // and the activity stays open on its layout.
            if (KICCToolsClass.intentForResult != null) {
                // Request code 1 is the only code onActivityResult reads data for, so the two
                // values must be changed together.
                startActivityForResult(KICCToolsClass.intentForResult, 1);
            } // if

        } catch (Exception e) {

            // A failed launch, such as no activity able to handle the intent, shows the exception
            // message and leaves through onBackPressed instead of waiting for a result.
            GlobalClass.MessageBoxAutoClose(e.getMessage());
            this.onBackPressed();

        } // try

	} // onCreate

    //================================================================================
    // EasyCheck App 으로부터 결과 받기
    //================================================================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK combined with request code 1 reads the extras and starts a save. Any
        // other combination falls through to the common cleanup at the end.
        if (resultCode == Activity.RESULT_OK) {

            ////////////////////////////////////////////////////////////////////////////////
            //
            // 0. 결과 정상 처리
            //
            ////////////////////////////////////////////////////////////////////////////////

            if (requestCode == 1) {

                // getStringExtra returns null when the extra is absent. A null key makes the
                // equals check below false, so the result is discarded.
                APPCALL_TRAN_NO = intent.getStringExtra("APPCALL_TRAN_NO");

                String strOldKiccCheckUpXmlAppCallTranNo = GlobalClass.SharedPreferenceGet("kicccheckupxmlappcalltranno", "");

                // Mismatch path: clears the check-up state, drops the intent, closes the payment
                // app and finishes at once. It skips the network check further down.
                if (!strOldKiccCheckUpXmlAppCallTranNo.equals(APPCALL_TRAN_NO)) {

                    KICCToolsClass.KICCCheckUpClear();

                    KICCToolsClass.intentForResult = null;
                    KICCToolsClass.KillEasyCheckApp(this);

                    finish();
                    return;
                } // if

                // All fields are filled here, on the UI thread, before _ResultSaveAsync is
                // started. The save lambdas read these fields rather than the intent.
                TRAN_NO = intent.getStringExtra("TRAN_NO");           // 거래번호
                TRAN_TYPE = intent.getStringExtra("TRAN_TYPE");       // 거래종류
                CARD_NUM = intent.getStringExtra("CARD_NUM");         // 카드번호
                CARD_NAME = intent.getStringExtra("CARD_NAME");       // 카드사명
                TOTAL_AMOUNT = intent.getStringExtra("TOTAL_AMOUNT"); // 거래금액
                TAX = intent.getStringExtra("TAX");                   // 세금
                TIP = intent.getStringExtra("TIP");                   // 봉사료
                INSTALLMENT = intent.getStringExtra("INSTALLMENT");   // 할부개월수
                RESULT_CODE = intent.getStringExtra("RESULT_CODE");   // 결과코드
                RESULT_MSG = intent.getStringExtra("RESULT_MSG");     // 결과 메시지
                APPROVAL_NUM = intent.getStringExtra("APPROVAL_NUM"); // 승인번호
                APPROVAL_DATE = intent.getStringExtra("APPROVAL_DATE"); // 승인일시
                ACQUIRER_CODE = intent.getStringExtra("ACQUIRER_CODE"); // 매입사코드
                ACQUIRER_NAME = intent.getStringExtra("ACQUIRER_NAME"); // 매입사명
                ORDER_NUM = intent.getStringExtra("ORDER_NUM");         // 주문번호
                SHOP_TID = intent.getStringExtra("SHOP_TID");           // TID
                SHOP_BIZ_NUM = intent.getStringExtra("SHOP_BIZ_NUM");   // 사업자번호
                SHOP_NAME = intent.getStringExtra("SHOP_NAME");         // 상점명
                SHOP_OWNER = intent.getStringExtra("SHOP_OWNER");       // 가맹점 대표자
                SHOP_ADDRESS = intent.getStringExtra("SHOP_ADDRESS");   // 가맹점 주소
                SHOP_TEL = intent.getStringExtra("SHOP_TEL");           // 가맹점 전화번호
                MERCHANT_NUM = intent.getStringExtra("MERCHANT_NUM");   // KICC가맹점번호
                CUSTOMER_CODE = intent.getStringExtra("CUSTOMER_CODE"); // 카드사 가맹점번호
                ADD_FIELD = intent.getStringExtra("ADD_FIELD");         // 예비 일반 필드
                TRAN_SERIALNO = intent.getStringExtra("TRAN_SERIALNO"); // 순번
                ORG_APPROVAL_NUM = intent.getStringExtra("ORG_APPROVAL_NUM"); // 원거래승인번호

                // 콜에 결과 저장: 저장은 MyExecutor 에서 하고, 끝나면 푸시와 Refresh
                this._ResultSaveAsync().whenComplete((v, e) -> {

                    // 서버 푸시 요청
                    GlobalClass.RequestServerPush(GlobalClass.sUserGroup, "001", GlobalClass.sPayViewCallId);

                    // 결과내역 Refresh
                    DataClass.bNeedRefreshFlagIng = true;
                    // whenComplete runs whether the save ended normally or with an exception.
                    // finish() below does not wait for the save, so this callback may run after
                    // the activity is gone, and it touches only global state.
                    DataClass.bNeedRefreshFlagReg = true;
                });

            } // if

        } else { // if ( resultCode == Activity.RESULT_OK )

            // 결과 취소 처리
            if (resultCode == Activity.RESULT_CANCELED) {

                // 9999 is outside the success codes 0000/8433, which marks the payment as
                // cancelled.
                RESULT_CODE = "9999";
                RESULT_MSG = "취소되었습니다";

                KICCToolsClass.KICCCheckUpClear();

            } // if

        } // if

        //=====================================================================================
        // 인터넷 연결에 문제가 있을 경우 처리
        //=====================================================================================

        if (ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) == false) {

            // Runs for every result that was not discarded, right after the save has been started.
            // Offline, it only warns and leaves the KICCCheckUp state uncleared. Online, the state
            // is cleared. Neither case cancels the save already running.
            ToolsClass.SoundVibration(this);
            GlobalClass.MessageBoxAutoClose("인터넷이 안되거나 현재 앱의 백그라운드 데이터 사용이 허용이 되어 있지 않습니다. 확인 해 주십시오.");

        } else {

            KICCToolsClass.KICCCheckUpClear();

        } // if

        // Dropping the intent here keeps a later onCreate from relaunching the same request. The
        // payment app is then closed and this activity finishes.
        KICCToolsClass.intentForResult = null;
        KICCToolsClass.KillEasyCheckApp(this);

        finish();

        return;

    } // onActivityResult

    //================================================================================
    // 결제 결과 처리 시작 - DB 저장
    //================================================================================
    private CompletableFuture<Void> _ResultSaveAsync() {
        // do-while(false) runs once and lets break skip both savers. The nested savers are joined
        // with get(), so this future completes only after their database work ends, which is what
        // makes whenComplete run after the save.
        return CompletableFuture.runAsync(() -> {

            //================================================================================
            do {

                // 결과가 성공이 아닐 경우 처리 - 성공: 0000/8433
                if (!(RESULT_CODE.equals("0000") || RESULT_CODE.equals("8433"))) {

                    // A failure code is reported by vibration and by the message the payment app
                    // returned, and nothing is written to the database.
                    ToolsClass.SoundVibration(this);
                    GlobalClass.MessageBoxAutoClose(RESULT_MSG);

                    KICCToolsClass.KICCCheckUpClear();

                    break;
                } // if

                // 결제 결과 정보 저장 - 신용승인
                try {

                    // TRAN_TYPE picks the saver: "credit" or "credit_cancel". Any other value
                    // saves nothing. Exceptions from get() are swallowed so the outer future still
                    // completes normally.
                    if (TRAN_TYPE.equals("credit")) {

                        _ResultSaveCreditAsync().get();
                    } // if

                } catch (Exception e) {
                }

                // 결제 결과 정보 저장 - 신용취소
                try {

                    if (TRAN_TYPE.equals("credit_cancel")) {

                        _ResultSaveCreditCancelAsync().get();
                    } // if

                } catch (Exception e) {
                }

            } while (false);
            //================================================================================

        }, new MyExecutor());
    } // _ResultSaveAsync

    //================================================================================
    // 결제 결과 처리 - DB 저장 - 신용승인
    //================================================================================
    private CompletableFuture<Void> _ResultSaveCreditAsync() {
        // Steps run in a fixed order. First a duplicate check, then the history insert. Next comes
        // a reset of 결제결과 values '3' to '4', then a batch that normalises the amounts and applies
        // the payment. Last, the 결제방식 label is updated. Each database step is tried up to three
        // times, after 0, 1 and 2 seconds, then logged and announced.
        return CompletableFuture.runAsync(() -> {

            String Sql;
            String SqlLogSubKey = "";

            // Default label written to 결제방식 at the end. It is replaced when the store check
            // returns 1.
            String strPayType = "현금카드변경상점확인";

            // The same worker and call tags are attached to every error log in this method.
            SqlLogSubKey = "<workerid>" + GlobalClass.sUserId + "</workerid>" +
                    "<workername>" + GlobalClass.sUserName2 + "</workername>" +
                    "<callid>" + GlobalClass.sPayViewCallId + "</callid>";

            //=====================================================================================
            // 중복 저장 체크
            //=====================================================================================
            Sql = "select count(*) from " +
                    "KiccCardHistory " +
                    "where " +
                    "sCallIdNoLink = '" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "' ";
            // A saved payment counts as a duplicate when it has the same call id, approval number
            // and business number.
            Sql += "and sAuthNo = '" + ToolsClass._Sql(APPROVAL_NUM) + "' ";
            Sql += "and sStoreBusinessNo = '" + ToolsClass._Sql(SHOP_BIZ_NUM) + "'";

            String strPayResultCounts = "";
            try {
                // A swallowed exception leaves "" in place, and "" is treated as a failed lookup,
                // which triggers the retries below.
                strPayResultCounts = DBAsyncClass.GetOneValueAsync(Sql).get();
            } catch (Exception e) {
            }

            if (strPayResultCounts.equals("")) {

                ToolsClass.Sleep(1000);

                strPayResultCounts = "";
                try {
                    strPayResultCounts = DBAsyncClass.GetOneValueAsync(Sql).get();
                } catch (Exception e) {
                }

                if (strPayResultCounts.equals("")) {

                    ToolsClass.Sleep(2000);

                    strPayResultCounts = "";
                    try {
                        strPayResultCounts = DBAsyncClass.GetOneValueAsync(Sql).get();
                    } catch (Exception e) {
                    }

                    if (strPayResultCounts.equals("")) {

                        // After the third failed lookup the query is logged and the user is
                        // warned, but the save still goes on.
                        DataClass.DBLogSaveAsync("기사앱KICCCREDITERR", Sql, SqlLogSubKey);

                        GlobalClass.MessageBoxAutoClose("인터넷 연결이 좋지 않아 결과 이중 저장 가능성이 있습니다. 확인해 주십시오.");
                    } // if

                } // if

            } // if

            long lNextAction = 0;

            // 조회 실패("")도 저장을 진행
            if (strPayResultCounts.compareTo("0") <= 0) {

                // This is a string comparison: "" and "0" both give a result <= 0 and proceed,
                // while "1" or "10" compare above "0" and skip the insert.
                lNextAction = 1;
            } // if

            //=====================================================================================
            // 중복 저장 방지 시 처리
            //=====================================================================================
            do {

                // 2중 안전장치
                if (lNextAction != 1) {
                    // The loop is used as a block that can be left with break. Every path ends in
                    // a break, and the last one comes after the 결제방식 update.
                    break;
                } // if

                Sql = "insert into " +
                        "KiccCardHistory " +
                        "( " +
                        "sUserWorkerId, " +
                        "sCallIdNoLink, " +
                        "nJobStatus, " +
                        "sResultCode, " +
                        "nTotalMoney, " +
                        "sAuthDate, " +
                        "sAuthNo, " +
                        "sStoreBusinessNo, " +
                        "sCardName, " +
                        "sCardNo, " +
                        "sStoreNameReturned, " +
                        "sTID, " +
                        "sBossName, " +
                        "sStoreTelReturned, " +
                        "sVanName " +
                        ") " +
                        "values ( ";

                // 작업자 아이디
                Sql += "'" + ToolsClass._Sql(GlobalClass.sUserId) + "',";

                // 정보기반 콜아이디
                Sql += "'" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "',";

                // 작업 상태 - 0000 이 아니면 저장하지 않음
                if (!RESULT_CODE.equals("0000")) {

                    // A result of 8433 passes _ResultSaveAsync but stops here. The partly built
                    // insert is never executed, and no history or call-table update happens.
                    Sql += "0,";

                    break;
                } // if

                Sql += "1,";

                // 결제결과코드
                Sql += "'" + ToolsClass._Sql(RESULT_CODE) + "',";

                // 결제금액
                String wkMoney = String.valueOf(ToolsClass.ToLong(TOTAL_AMOUNT));

                if (wkMoney.equals("")) {
                    wkMoney = "0";
                } // if

                // wkMoney is TOTAL_AMOUNT as parsed by ToolsClass.ToLong. It goes in unquoted here
                // and is reused as the amount added to the call row below.
                Sql += wkMoney + ",";

                Sql += "'" + ToolsClass._Sql(APPROVAL_DATE) + "',";
                Sql += "'" + ToolsClass._Sql(APPROVAL_NUM) + "',";
                Sql += "'" + ToolsClass._Sql(SHOP_BIZ_NUM) + "',";
                Sql += "'" + ToolsClass._Sql(CARD_NAME) + "',";
                Sql += "'" + ToolsClass._Sql(CARD_NUM) + "',";
                Sql += "'" + ToolsClass._Sql(SHOP_NAME) + "'";
                Sql += ",'" + ToolsClass._Sql(SHOP_TID) + "'";
                Sql += ",'" + ToolsClass._Sql(SHOP_OWNER) + "'";
                Sql += ",'" + ToolsClass._Sql(SHOP_TEL) + "'";
                Sql += ",'" + ToolsClass._Sql("KICC") + "'";

                Sql += ")";

                long AffectRowCounts = -1;
                try {
                    // The insert must affect at least one row to count as done. A swallowed
                    // exception leaves -1, which triggers the retries.
                    AffectRowCounts = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                } catch (Exception e) {
                }

                if (AffectRowCounts <= 0) {

                    ToolsClass.Sleep(1000);

                    AffectRowCounts = -1;
                    try {
                        AffectRowCounts = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                    } catch (Exception e) {
                    }

                    if (AffectRowCounts <= 0) {

                        ToolsClass.Sleep(2000);

                        AffectRowCounts = -1;
                        try {
                            AffectRowCounts = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                        } catch (Exception e) {
                        }

                        if (AffectRowCounts <= 0) {

                            // When all three inserts fail, the query is logged and the user is
                            // told, yet the call-table updates below still run.
                            DataClass.DBLogSaveAsync("기사앱KICCCREDITERR", Sql, SqlLogSubKey);

                            GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                        } // if

                    } // if

                } // if

                // 결제결과가 3~4 인 경우 결제결과/결제금액 초기화
                Sql = "update " +
                        "콜테이블 " +
                        "set " +
                        "결제결과='',결제금액='' ";
                // 결제결과 is compared as text, so only values that sort between '3' and '4' are
                // cleared.
                Sql += "where 결제결과 >= '3' ";
                Sql += "and 결제결과 <= '4' ";
                // Prefixing "0" to the call id keeps the predicate numeric: for example "12345"
                // becomes 012345, and an empty id becomes 0.
                Sql += "and 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";

                long AffectRowCounts2 = -1;
                try {
                    AffectRowCounts2 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                } catch (Exception e) {
                }

                // Zero affected rows counts as success here, since usually no row has 결제결과 in that
                // range. Only a negative count, meaning failure, is retried.
                if (AffectRowCounts2 < 0) {

                    ToolsClass.Sleep(1000);

                    AffectRowCounts2 = -1;
                    try {
                        AffectRowCounts2 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                    } catch (Exception e) {
                    }

                    if (AffectRowCounts2 < 0) {

                        ToolsClass.Sleep(2000);

                        AffectRowCounts2 = -1;
                        try {
                            AffectRowCounts2 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                        } catch (Exception e) {
                        }

                        if (AffectRowCounts2 < 0) {

                            DataClass.DBLogSaveAsync("기사앱KICCCREDITERR", Sql, SqlLogSubKey);

                            GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                        } // if

                    } // if

                } // if

                // 금액 필드 정규화 후 결제 결과 반영
                Sql = "update " +
                        "콜테이블 " +
                        "set " +
                        "결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";

                Sql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";

                Sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";

                // The first statement resets any amount that is non-numeric or longer than 8
                // characters to '0', so the arithmetic in the second statement has numbers to work
                // with. Both statements go out as one batch joined by ';'.
                Sql += "and (결제금액 > '0' or 카드결제요청금액 > '0')";

                Sql += ";";
                Sql += "update " +
                        "콜테이블 " +
                        "set ";

                Sql += "결제결과 = ";
                Sql += "(";
                Sql += "case ";
                // SET expressions read the values from before the update. Example: 결제금액 5000 and
                // wkMoney 10000 give 15000. With 카드결제요청금액 at 15000 this yields 1, at 20000 it
                // yields 10, and a sum of 0 or less yields 0.
                Sql += "when (결제금액 + (" + wkMoney + ")) <= 0 then 0 ";
                Sql += "when (결제금액 + (" + wkMoney + ")) >= 카드결제요청금액 then 1 ";
                Sql += "else 10 ";
                Sql += "end ";
                Sql += ")";
                Sql += ",";

                Sql += "결제금액=결제금액 + (" + wkMoney + ")";
                Sql += ",";

                // Appends the card name and amount to the existing text, for example
                // "(CARD10000)".
                Sql += "결제카드=결제카드 + '(" + ToolsClass._Sql(CARD_NAME) + wkMoney + ")'";
                Sql += ",";

                Sql += "카드승인번호='" + ToolsClass._Sql(APPROVAL_NUM) + "'";

                // 최종 변경 이력 저장
                Sql += ",최종변경비고='SMART(카드결제완료KICC)'";
                Sql += ",최종변경시간=getdate()";
                Sql += ",카드결제일시 = GETDATE()";

                Sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

                long AffectRowCounts3 = -1;
                try {
                    AffectRowCounts3 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                } catch (Exception e) {
                }

                // Here zero affected rows also counts as failure and is retried, because the call
                // row is expected to exist.
                if (AffectRowCounts3 <= 0) {

                    ToolsClass.Sleep(1000);

                    AffectRowCounts3 = -1;
                    try {
                        AffectRowCounts3 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                    } catch (Exception e) {
                    }

                    if (AffectRowCounts3 <= 0) {

                        ToolsClass.Sleep(2000);

                        AffectRowCounts3 = -1;
                        try {
                            AffectRowCounts3 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                        } catch (Exception e) {
                        }

                        if (AffectRowCounts3 <= 0) {

                            DataClass.DBLogSaveAsync("기사앱KICCCREDITERR", Sql, SqlLogSubKey);

                            GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 카드 완료 결과 저장이 되지 않았습니다.");
                        } // if

                    } // if

                } // if

                //=====================================================================================
                // 현금 결제 변경 처리
                //=====================================================================================
                // 현금카드변경처리

                try {

                    // The agency and store names for the call feed the store check. Any exception
                    // leaves strPayType at its default.
                    String strAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(GlobalClass.sPayViewCallId).get();

                    String strStoreName = DataClass.GetStoreNameFromCallIdAsync(GlobalClass.sPayViewCallId).get();

                    int strCashChangeCheck = (Integer) GlobalClass.CheckCheoinMethodStore_Async_(strAgencyName, strStoreName).get();

                    if (strCashChangeCheck == 1) {

                        strPayType = "현금카드변경";
                    } // if

                } catch (Exception e) {
                }

                Sql = "update " +
                        "콜테이블 " +
                        "set " +
                        "결제방식='" + strPayType + "' ";

                Sql += " where ";
                Sql += "전표번호 = 0" + GlobalClass.sPayViewCallId + " ";
                // Only rows whose 결제방식 sorts below '0' as text, or equals '현금', are relabelled.
                // Other methods are left untouched.
                Sql += "and (결제방식 < '0' or 결제방식='현금')";

                long AffectRowCounts4 = -1;
                try {
                    AffectRowCounts4 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                } catch (Exception e) {
                }

                if (AffectRowCounts4 < 0) {

                    ToolsClass.Sleep(1000);

                    AffectRowCounts4 = -1;
                    try {
                        AffectRowCounts4 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                    } catch (Exception e) {
                    }

                    if (AffectRowCounts4 < 0) {

                        ToolsClass.Sleep(2000);

                        try {
                            AffectRowCounts4 = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                        } catch (Exception e) {
                        }

                        if (AffectRowCounts4 < 0) {

                            DataClass.DBLogSaveAsync("기사앱KICCCREDITERR", Sql, SqlLogSubKey);

                            GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                        } // if

                    } // if

                } // if

                break;

            } while (true);
            //=====================================================================================

        }, new MyExecutor());

    } // _ResultSaveCreditAsync

    //================================================================================
    // 결제 결과 처리 - DB 저장 - 신용취소
    //================================================================================
    private CompletableFuture<Void> _ResultSaveCreditCancelAsync() {
        // Runs only for "credit_cancel". The original approval is located in KiccCardHistory, and
        // everything is then sent as one batch: the status update, the amount normalisation, the
        // subtraction on the call row, and a reversal row copied from 콜백.
        return CompletableFuture.runAsync(() -> {

            String Sql;

            do {

                // 결과값 정상 확인
                if (!(RESULT_CODE.equals("0000") || RESULT_CODE.equals("8433"))) {

                    break;
                } // if

                String strOrgApprovalNum = ORG_APPROVAL_NUM;

                // When the cancel result has no original approval number, the cancel's own
                // approval number is used to find the history row.
                if (strOrgApprovalNum.equals("")) {

                    strOrgApprovalNum = APPROVAL_NUM;
                } // if

                String strStatus = "";

                // 현재 정보를 읽어온다.
                Sql = "select top 1 nJobStatus from " +
                        "KiccCardHistory with (nolock) " +
                        "where " +
                        "sAuthNo = '" + ToolsClass._Sql(strOrgApprovalNum) + "'";
                Sql += " and sStoreBusinessNo = '" + SHOP_BIZ_NUM.replace("'", "''") + "' ";

                // 이미 취소 처리된 내역 확인
                Sql += " and nJobStatus = 2";

                strStatus = "";
                try {
                    // A non-empty result means a row is already in status 2, so the whole cancel
                    // batch is skipped. A failed lookup also leaves "", which lets the batch
                    // proceed.
                    strStatus = DBAsyncClass.GetOneValueAsync(Sql).get();
                } catch (Exception e) {
                }

                // 업데이트 처리
                if (strStatus.equals("")) {

                    // 대상 데이터가 있을 경우 상태를 취소처리함
                    Sql = "update " +
                            "KiccCardHistory " +
                            "set " +
                            "nJobStatus = 2" + ",";
                    Sql += "sCancelDate='" + ToolsClass._Sql(APPROVAL_DATE) + "' ";

                    if (strOrgApprovalNum.equals("")) {

                        strOrgApprovalNum = APPROVAL_NUM;
                    } // if

                    Sql += "where sAuthNo = '" + ToolsClass._Sql(strOrgApprovalNum) + "'";
                    Sql += " and sStoreBusinessNo = '" + SHOP_BIZ_NUM.replace("'", "''") + "'";

                    // The sign is stripped before negating, so "-15000" and "15000" both become
                    // 15000, and str1 becomes "-15000".
                    long wkMoney = ToolsClass.ToLong(TOTAL_AMOUNT.replace("-", ""));

                    String str1 = String.valueOf(wkMoney * -1);

                    if (str1.equals("")) {
                        str1 = "0";
                    } // if

                    // Every statement from here on is joined into one batch. A retry resends all
                    // of them, including the reversal insert.
                    Sql += ";";

                    Sql += "update " +
                            "콜테이블 " +
                            "set " +
                            "결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";

                    Sql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";

                    Sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";

                    Sql += "and (결제금액 > '0' or 카드결제요청금액 > '0')";

                    Sql += ";";
                    Sql += "update " +
                            "콜테이블 " +
                            "set " +
                            "결제결과 = (case when (결제금액 + (" + str1 + ")) <= 0 then 0 ";
                    // Same rule as the approval, using the negative amount. For example, 결제금액
                    // 15000 plus (-15000) gives 0, which selects 0.
                    Sql += "when (결제금액 + (" + str1 + ")) >= 카드결제요청금액 then 1 else 10 end),";

                    // 마이너스 처리
                    Sql += "결제금액 = 결제금액 + (" + str1 + "),";
                    Sql += "결제카드 = 결제카드 + '(" + ToolsClass._Sql(CARD_NAME) + str1 + ")'";

                    // 최종 변경 이력 저장
                    Sql += ",최종변경비고='SMART(카드결제취소KICC)'";
                    Sql += ",최종변경시간=getdate()";

                    // where
                    Sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

                    //==============================================================
                    // 취소 내역 전표 추가
                    //==============================================================
                    Sql += ";";
                    // The new call row copies most columns from the 콜백 row with the same 전표번호,
                    // sets the times to now, and stores the negative amount.
                    Sql += "insert into 콜테이블 " +
                            "(발생일시, 배정일시, 배정담당, 완료일시, 콜업체명, 목적지, 요금, 수수료, 메모, 결과, 결과처리메모, 대리점명, 대리점코드, 대리점지역, 선불수수료,";

                    Sql += "접수대리점, 담당전화, 확인요청, 점수, 결제방식, 결제결과, 결제금액, 콜당차감, 결제카드,";

                    Sql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 선불콜차감, 최종변경시간, 최종변경비고,";

                    Sql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";

                    Sql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, 메모B) ";

                    Sql += "select GETDATE(), GETDATE(), 배정담당, GETDATE(), 콜업체명,";

                    // '[카드취소(카드사명금액) 원콜발생=발생일시] 목적지'
                    Sql += "'[카드취소(" + ToolsClass._Sql(CARD_NAME) + str1 + ") 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 0, 0,";

                    Sql += "'원전표번호', 4,";

                    Sql += "'SMART기사', 대리점명, 대리점코드, 대리점지역, 0,";

                    // The reversal row gets 결제방식 '카드', 결제결과 1, the negative amount as 결제금액, and
                    // the card text with that amount.
                    Sql += "접수대리점, 담당전화, 확인요청, 0, '카드', 1, (" + str1 + "), 0, '(" + ToolsClass._Sql(CARD_NAME) + str1 + ")',";

                    Sql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 0, getdate(), 'SMART(이전일자카드취소)',";

                    Sql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";

                    Sql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, '원전표번호=" + GlobalClass.sPayViewCallId + "' ";

                    Sql += "from 콜백 with (nolock) ";
                    Sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId;

                    long AffectRowCounts = -1;
                    try {
                        AffectRowCounts = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                    } catch (Exception e) {
                    }

                    // 어떡하든 처리 되도록
                    do {

                        // Any non-negative count, zero included, counts as success. Otherwise the
                        // batch is retried after 1 and 2 seconds, three attempts in all.
                        if (AffectRowCounts >= 0) {
                            break;
                        } // if

                        ToolsClass.Sleep(1000);

                        AffectRowCounts = -1;
                        try {
                            AffectRowCounts = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                        } catch (Exception e) {
                        }

                        if (AffectRowCounts >= 0) {
                            break;
                        } // if

                        ToolsClass.Sleep(2000);

                        AffectRowCounts = -1;
                        try {
                            AffectRowCounts = (long) DBAsyncClass.ExecuteAsync(Sql).get();
                        } catch (Exception e) {
                        }

                        if (AffectRowCounts >= 0) {
                            break;
                        } // if

                        // 로그 저장
                        String SqlLogSubKey = "<workerid>" + GlobalClass.sUserId + "</workerid>" +
                                "<workername>" + GlobalClass.sUserName2 + "</workername>" +
                                "<callid>" + GlobalClass.sPayViewCallId + "</callid>";

                        // Uses a separate log key from the approval path, so cancel failures can
                        // be told apart from approval failures.
                        DataClass.DBLogSaveAsync("기사앱KICCCREDITCANCELERR", Sql, SqlLogSubKey);

                        GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");

                        break;

                    } while (true);

                    //==============================================================

                } // if

                // Always leaves the outer loop after one pass, whether or not the cancel batch
                // ran.
                break;

            } while (true);

        }, new MyExecutor());

    } // _ResultSaveCreditCancelAsync

} // End public class KiccResultActivity
