/*
 * Shows a virtual account's balance and withdrawal details and lets the user submit a withdrawal
 * request. onCreate registers the instance in GlobalClass and binds the views through _Init, which
 * keeps a copy of the argument XML. onResume checks the login, then _RefreshDataAndScreen loads
 * the account data asynchronously, fills the views on the UI thread and derives a status text; the
 * request button is shown only when that text is "출금요청 가능". onClickRequest checks the time window,
 * then _RequestDoMain_Async validates the amount and sends the request on MyExecutor, and its
 * result either restores the button or shows a confirmation. _bRequestJobIngFlag blocks double
 * submission, and _bUpdateMoneyNeededFlag makes onPause schedule a delayed reset of
 * DataClass.bDoneUpdateWorkerRemainMoneyFlag.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.CompletableFuture;

public class VirtualAccountMoneyOutActivity  extends Activity {

    private boolean _bUpdateMoneyNeededFlag = false;    // 돈정보 업데이트필요여부
    /**
     * Fee quoted in the success message; each refresh overwrites it from "출금수수료", and
     * onClickRequest puts "600" back if that left it empty.
     */
    private String _sOutFeeStore ="600";

    private TextView tvRemainMoney = null;
    private TextView tvMoneyAvailableToOut = null;
    private TextView tvLastMoneyRequestDate = null;
    private TextView tvBankName = null;
    private TextView tvBankAccountNumber = null;
    private TextView tvBankAccountUserName = null;
    private TextView etRequestMoneyInput = null;
    private Button btRequestButton = null;
    private TextView tvStatus = null;

    private String _sVirtualAccountArgXmlSave = "";    //가상계좌아규먼트엑스엠엘
    /**
     * Set on entry to onClickRequest; cleared when the time check fails, when the request fails,
     * or when a notice dialog button is clicked.
     */
    private boolean _bRequestJobIngFlag = false;        // 요청잡중

    @Override
    public void onBackPressed()
    {
        // Set before leaving so that the onPause that follows schedules the money data reset.
        _bUpdateMoneyNeededFlag = true;     // 돈정보업데이트 필요함
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The dialog listener finishes the screen through this global reference, and onDestroy
        // clears it only if it still points here, so a newer instance stays registered.
        GlobalClass.oThisVirtualAccountMoneyOutActivity = this;

        setContentView(R.layout.virtualaccountmoneyout);

        _Init();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        GlobalClass.LoginStatusLoad(this);
        // An empty user id means no login, so the screen is replaced by LoginActivity and returns
        // before any data load.
        if (GlobalClass.sUserId.equals("") ) {
            // 자동로그인안됨
            Intent oIntnet = new Intent(this, LoginActivity.class);
            ToolsClass.StartActivityAndFinish(this, oIntnet);

            GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");   // 앱 완전종료하도록
            return;
        }

        _RefreshDataAndScreen();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // 백그라운드로 전환시 돈정보업데이트 해야 할 것이면...
        if (_bUpdateMoneyNeededFlag) {
            // onPause returns at once; MyExecutor waits 10 seconds and then clears the DataClass
            // flag. The local flag is not reset, so every later pause schedules another reset.
            CompletableFuture.runAsync(() -> {
                ToolsClass.Sleep(10000);     // 10초 대기 후
                DataClass.bDoneUpdateWorkerRemainMoneyFlag = false;   // 돈정보 업데이트 필요 표시
            },
            new MyExecutor());
        }
    }

    @Override
    public void onDestroy()
    {
        if (GlobalClass.oThisVirtualAccountMoneyOutActivity == this)
            GlobalClass.oThisVirtualAccountMoneyOutActivity = null;
        super.onDestroy();
    }

    private void _Init()
    {
        tvStatus = findViewById(R.id.vamo_status);
        tvRemainMoney = findViewById(R.id.vamo_account_remain);
        tvMoneyAvailableToOut = findViewById(R.id.vamo_money_available_amount);
        tvLastMoneyRequestDate = findViewById(R.id.vamo_last_request_date);
        tvBankName = findViewById(R.id.vamo_recv_bank_name);
        tvBankAccountNumber = findViewById(R.id.vamo_recv_bank_account_number);
        tvBankAccountUserName = findViewById(R.id.vamo_recv_bank_account_username);
        etRequestMoneyInput = (EditText) findViewById(R.id.vamo_request_money_input);
        btRequestButton = findViewById(R.id.vamo_request_button);

        // Copied once at creation, so every later load and request of this instance uses this
        // snapshot of the argument XML.
        this._sVirtualAccountArgXmlSave = GlobalClass.sVirtualAccountArgXml;
    }

    private void _RefreshDataAndScreen()
    {
        // 정보 Load
        CompletableFuture<String> oFuture = DataClass.VirtualAccountMoneyOutGetWorkerDataAsync(
                    ToolsClass.XmlGetValue(_sVirtualAccountArgXmlSave, "agencyname"),
                    ToolsClass.XmlGetValue(_sVirtualAccountArgXmlSave, "workername")
        );
        // thenAccept may run on the thread that completed the future, so all view updates are
        // posted through runOnUiThread.
        oFuture.thenAccept((sResult) -> {
            // UI는 따로 쓰레드로 작업
            runOnUiThread(() -> {

                _bUpdateMoneyNeededFlag = true;     // 백그라운드 전환시 돈정보 업데이트 하도록 하기위해

                ToolsClass.XmlGetValue(_sVirtualAccountArgXmlSave, "command");
                ToolsClass.XmlGetValue(_sVirtualAccountArgXmlSave, "whotype");
                ToolsClass.XmlGetValue(_sVirtualAccountArgXmlSave, "storename");

                // 가상계좌잔액 처리
                String sRemainMoney = ToolsClass.XmlGetValue(sResult, "가상계좌잔액");
                this.tvRemainMoney.setText(sRemainMoney);

                String sMoneyAvailableToOut = ToolsClass.XmlGetValue(sResult, "출금가능액");
                this.tvMoneyAvailableToOut.setText(sMoneyAvailableToOut);
                // The parsed amount feeds the status decision below; a value of 0 or less blocks
                // the request.
                long iMoneyAvailableToOut = ToolsClass.ToLong(sMoneyAvailableToOut);    // 나중에 체크용

                String sLastMoneyRequestTime = ToolsClass.XmlGetValue(sResult, "최종출금요청일시");
                // Compared as text, so an empty value or one sorting at or below "1981", such as
                // one starting with "1900", counts as no earlier request and shows blank.
                if (sLastMoneyRequestTime.compareTo("1981") <= 0)	sLastMoneyRequestTime = "";
                tvLastMoneyRequestDate.setText(sLastMoneyRequestTime);

                String sBankName = ToolsClass.XmlGetValue(sResult, "통합가상계좌출금은행");
                tvBankName.setText(sBankName);

                String sBankNumber = ToolsClass.XmlGetValue(sResult,"통합가상계좌출금계좌번호");
                tvBankAccountNumber.setText(sBankNumber);

                String sBankUserName = ToolsClass.XmlGetValue(sResult,"통합가상계좌출금예금주");
                tvBankAccountUserName.setText(sBankUserName);

                String sLastRequestDate = ToolsClass.XmlGetValue(sResult,"최종출금요청일시");
                if (sLastRequestDate.compareTo("1981") <= 0)	sLastRequestDate = "";
                tvLastMoneyRequestDate.setText(sLastRequestDate);

                ToolsClass.XmlGetValue(sResult,"최저잔액");

                String sRequestPossible = ToolsClass.XmlGetValue(sResult,"진행상태");
                // 출금상태 받아오기
                String sOutYesNoFlag = ToolsClass.XmlGetValue(sResult,"출금여부");
                // 대리점 출금제한 처리
                String sOffStoreMoneyOutFlag = ToolsClass.XmlGetValue(sResult,"대리점설정출금금지");
                _sOutFeeStore = ToolsClass.XmlGetValue(sResult,"출금수수료"); // 출금수수료 받아오기
                // A store-level block wins first. Otherwise the request is blocked if the flag is
                // not "2", the status contains "요청접수" or "중", nothing is available, or a bank
                // field is empty. For example, flag "2", empty status, 5000 available and both
                // bank fields set gives "출금요청 가능"; the same data with 0 available gives "최소 잔액
                // 미충족".
                if (sOffStoreMoneyOutFlag.equals("1")) {
                    sRequestPossible = "대리점 출금 허용 설정 확인 필요";
                } else if (!sOutYesNoFlag.equals("2") || sRequestPossible.indexOf("요청접수") >= 0 || sRequestPossible.indexOf("중") >= 0 || iMoneyAvailableToOut <= 0 || sBankName.equals("") || sBankNumber.equals("")) {
                    // 0:출금불가 1:계좌정보확인중 2:출금가능
                    if (sOutYesNoFlag.equals("0") || sOutYesNoFlag.equals(""))			sRequestPossible = "출금계좌 사용체크 안됨\nor\n계좌정보 미확인";
                    else if (sOutYesNoFlag.equals("1"))									sRequestPossible = "계좌정보 확인 중. 출금 확인2 필요.";
                    else {
                        // A status that already contains "중" is shown exactly as received.
                        if (sRequestPossible.indexOf("중") < 0) {
                            if (iMoneyAvailableToOut <= 0)	sRequestPossible = "최소 잔액 미충족";
                            else if (sBankName.equals("") || sBankNumber.equals(""))	sRequestPossible = "계좌정보 부족";
                            else if (!sRequestPossible.equals(""))	{
                                // Turns "요청접수" into "요청접수중"; any other non-empty status is shown
                                // unchanged.
                                if (sRequestPossible.equals("요청접수"))	sRequestPossible += "중";
                            } else {						sRequestPossible = "확인 필요";
                            }
                        }
                    }
                } else {
                    // 출금요청 가능
                    sRequestPossible = "출금요청 가능";
                }
                tvStatus.setText(sRequestPossible);
                // Only this exact text enables the button; every other status gets a yellow
                // background and a hidden, disabled button.
                if (sRequestPossible.equals("출금요청 가능")) {
                    tvStatus.setBackgroundColor(Color.GREEN);
                    tvStatus.setTextColor(Color.WHITE);
                    btRequestButton.setVisibility(Button.VISIBLE);
                    btRequestButton.setEnabled(true);
                } else {
                    tvStatus.setBackgroundColor(Color.YELLOW);
                    tvStatus.setTextColor(Color.BLACK);
                    btRequestButton.setVisibility(Button.INVISIBLE);
                    btRequestButton.setEnabled(false);
                }
            });
        });

    }

    // 나가기
    public void onClickCancel(View v)
    {
        // The view stays disabled only for the duration of the onBackPressed call.
        v.setEnabled(false);
        onBackPressed();
        v.setEnabled(true);
    }

    // 이체시간 체크하기
    private String _RequestTimeCheckOk()
    {
        String sErr = "";
        try {
            String sNowTime = ToolsClass.GetDateTimeStringNow();
            // Takes the text between positions 11 and 16 of the timestamp and compares it with the
            // HH:mm bounds as a string. For example, "23:55" and "00:30" are rejected and "00:41"
            // passes. An exception leaves sErr empty, which counts as allowed.
            sNowTime = ToolsClass.substring(sNowTime, 11, 16);
            if (sNowTime.compareTo("23:49") >= 0 || sNowTime.compareTo("00:40") <= 0) {
                sErr = "밤 11:50분에서 00:40분까지 은행점검시간이라 이체시 오류발생 가능성이 있어 이시간대를 피해서 요청해 주십시오";
            }
        } catch (Exception e) {}

        return sErr;
    }

    // 요청하기
    public void onClickRequest(View v)
    {
        // Ignores taps while an earlier request is still pending.
        if (_bRequestJobIngFlag)	return;
        _bRequestJobIngFlag = true;

        v.setEnabled(false);	// 버튼 사용못하도록
        btRequestButton.setVisibility(Button.INVISIBLE);
        btRequestButton.setEnabled(false);

        // 이체시간 체크하기
        String sErr = _RequestTimeCheckOk( );
        if (!sErr.equals("") ) {
            // This notice uses the shared listener, so its positive button also finishes the
            // screen.
            ToolsClass.MessageBoxOk(this, _dialogClickListenerMessageBoxOk, "알림", sErr, "확인");
            v.setEnabled(true);	// 버튼 원위치
            btRequestButton.setVisibility(Button.VISIBLE);
            btRequestButton.setEnabled(true);
            _bRequestJobIngFlag = false;
            return;
        }

        // 요청 작업하기
        CompletableFuture<Boolean> oFuture = _RequestDoMain_Async();
        // The result arrives off the UI thread; true means the server accepted the request.
        oFuture.thenAccept(sResult -> {
            _bUpdateMoneyNeededFlag = true;     // 백그라운드 전환시 돈정보 업데이트 하도록 하기위해

            runOnUiThread(() -> {
                if (!sResult) {
                    // 원상태로 돌리기
                    v.setEnabled(true);	// 버튼 원위치
                    btRequestButton.setVisibility(Button.VISIBLE);
                    btRequestButton.setEnabled(true);
                    // On failure the data is loaded again, so the status and button match the
                    // server state.
                    _RefreshDataAndScreen();
                    _bRequestJobIngFlag = false;
                } else {
                    // On success the button stays hidden and the guard stays set until the dialog
                    // is clicked.
                    if (_sOutFeeStore.equals("")) _sOutFeeStore = "600";
                    ToolsClass.MessageBoxOk(VirtualAccountMoneyOutActivity.this, _dialogClickListenerMessageBoxOk, "알림", "출금 요청이 접수되었습니다.\n출금은 완료시 요청한 금액에 은행수수료("+_sOutFeeStore+")가 포함되어 가상계좌 차감 처리됩니다.\n출금이 완료되는데는 5분정도 시간이 걸릴 수 있습니다.", "확인");
                }
            });
        });
    }

    /**
     * Shared by both notices. Any button clears the request guard, but only the positive button
     * sets the update flag and finishes the screen through the global reference.
     */
    private DialogInterface.OnClickListener _dialogClickListenerMessageBoxOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which){

            _bRequestJobIngFlag = false;
            switch (which){

                case DialogInterface.BUTTON_POSITIVE:
                    _bUpdateMoneyNeededFlag = true;     // 백그라운드 전환시 돈정보 업데이트 하도록 하기위해
                    GlobalClass.oThisVirtualAccountMoneyOutActivity.finish();
                    break;
            }
        }
    };

    // 요청금액 검증
    private boolean _ValidateInput(String sRequestMoney)
    {
        // 금액 체크
        long iRequestMoney = ToolsClass.ToLong(etRequestMoneyInput.getText().toString());
        // The available amount is read from the text shown by the last refresh. A request passes
        // only if it is between 1 and that amount; with "5000", 5000 passes while 0 and 5001 fail.
        long iMoneyAvailableToOut = ToolsClass.ToLong(tvMoneyAvailableToOut.getText().toString());
        if (iRequestMoney <= 0 || iRequestMoney > iMoneyAvailableToOut) {
            return false;
        }

        return true;
    }

    // 요청하기 메인작업
    private CompletableFuture<Boolean> _RequestDoMain_Async()
    {
        // The text is read on the calling thread before the work moves to MyExecutor.
        String sRequestMoney = etRequestMoneyInput.getText().toString().trim();

        // Returns false when validation fails or the request returns a non-empty string; an empty
        // string is the only success signal.
        return CompletableFuture.supplyAsync(() -> {
            // 입력상태 체크
            if (!_ValidateInput(sRequestMoney)) {
                ToolsClass.MessageBoxShow(VirtualAccountMoneyOutActivity.this, "에러", "금액을 확인해 주십시오", "확인");
                return false;
            }

            String sRequestXmlAdder = _MakeRequestXmlAdder(sRequestMoney);
            String sRequestResult = "";
            try {
                // get() blocks the executor thread until the request finishes, and any exception
                // becomes non-empty error text, which leads to false.
                sRequestResult = DataClass.VirtualAccountMoneyOutRequestDoAsync(_sVirtualAccountArgXmlSave + sRequestXmlAdder, VirtualAccountMoneyOutActivity.this).get();
            } catch (Exception e) {
                sRequestResult = "요청실패 : " + e.getMessage();
            }

            if (!sRequestResult.equals("")) {
                ToolsClass.MessageBoxShow(VirtualAccountMoneyOutActivity.this, "에러", sRequestResult, "확인");
                return false;
            }

            _bUpdateMoneyNeededFlag = true;     // 백그라운드 전환시 돈정보 업데이트 하도록 하기위해

            return true;
    },
    new MyExecutor());
    }

    private String _MakeRequestXmlAdder(String sRequestMoney)
    {
        // The amount is escaped before being appended to the saved argument XML, so "1<2" becomes
        // "1&lt;2".
        String sRet = "<requestmoney>"+ _XmlEscape(sRequestMoney) + "</requestmoney>";
        return sRet;
    }

    /**
     * Escapes the five XML special characters, so 'a"b' becomes "a&quot;b"; all other characters
     * pass through unchanged.
     */
    private static String _XmlEscape(String sText)
    {
        StringBuilder oSb = new StringBuilder(sText.length());
        // Each character is replaced once, so an existing "&amp;" becomes "&amp;amp;" rather than
        // being left alone.
        for (int i = 0; i < sText.length(); i++) {
            char c = sText.charAt(i);
            switch (c) {
                case '&':  oSb.append("&amp;");  break;
                case '<':  oSb.append("&lt;");   break;
                case '>':  oSb.append("&gt;");   break;
                case '"':  oSb.append("&quot;"); break;
                case '\'': oSb.append("&apos;"); break;
                default:   oSb.append(c);
            }
        }
        return oSb.toString();
    }
}
