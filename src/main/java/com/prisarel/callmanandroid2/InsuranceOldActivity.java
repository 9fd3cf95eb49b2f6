/*
 * Older insurance screen that only displays the cached DataClass insurance fields and offers
 * sign-up and a single cancel path. onResume redraws from those fields each time without fetching
 * them. The cancel dialog listener sends the cancel request, reports the result, then reloads the
 * info and redraws on the UI thread.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class InsuranceOldActivity extends Activity {

    ///**********************************************************************************************
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.insuranceoldlayout );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No reload happens here, so the screen shows whatever an earlier InsuranceInfoSetAsync
        // call left in DataClass.
        _ShowCurStatus();
    }

    // Current Status Show
    private void _ShowCurStatus() {
        ToolsClass.TextViewSet(this, R.id.insurance_status, DataClass.sInsuranceStatus_);
        ToolsClass.TextViewSet(this, R.id.insurance_cardno, DataClass.sInsuranceCarNo);
        ToolsClass.TextViewSet(this, R.id.insurance_datestart, DataClass.sInsuranceDateStart);
        ToolsClass.TextViewSet(this, R.id.insurance_dateend, DataClass.sInsuranceDateEnd);
        ToolsClass.TextViewSet(this, R.id.insurance_memo, DataClass.sInsuranceMemo);
        // 취소 레이아웃 표시
        LinearLayout lcancel = (LinearLayout) findViewById(R.id.insurance_cancellayout);
        // The cancel section appears only for "승인" or "승인후중지"; "접수" and every other value,
        // including an empty one, hide it.
        if ( DataClass.sInsuranceStatus_.equals("승인") ||
                DataClass.sInsuranceStatus_.equals("승인후중지") ) {
            lcancel.setVisibility(View.VISIBLE);
        }
        else {
            lcancel.setVisibility(View.GONE);
        }
    }

    // ==============================================================================================
    // 계약-피마프
    public void onClickRegStartFimaps(View v) {
        // The button stays disabled until the sign-up request completes and the re-enable is
        // posted back to the UI thread.
        v.setEnabled(false);
        //----------------
        GlobalClass.InsuranceRequstAsync(this, "fimaps").thenAccept((resultMessage) -> {
            ToolsClass.MessageBoxShow(this, "알림", resultMessage, "확인");
            runOnUiThread(() -> v.setEnabled(true));
        });
    }

    // 계약-스몰티킷
    public void onClickRegStartSmallticket(View v) {
        // Same flow as the fimaps sign-up, using the "smallticket" plan code.
        v.setEnabled(false);
        //----------------
        GlobalClass.InsuranceRequstAsync(this, "smallticket").thenAccept((resultMessage) -> {
            ToolsClass.MessageBoxShow(this, "알림", resultMessage, "확인");
            runOnUiThread(() -> v.setEnabled(true));
        });
    }

    ///**********************************************************************************************
    public void onClickClose(View v) {
        onBackPressed();
    }

    // 내 메모 보기
    public void onClickMemo(View v) {
        ToolsClass.MessageBoxShow(this, "메모", DataClass.sInsuranceMemo, "확인");
    }

    ///**********************************************************************************************
    DialogInterface.OnClickListener dialogClickListenerCancelConfirm = (dialog, which) -> {
        // which is the dialog button id. The positive branch cancels through
        // InsuranceRequestCancelSmallticketAsync, the negative one only shows a closing message,
        // and other values do nothing.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                DataClass.InsuranceRequestCancelSmallticketAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept((bResultYN) -> {
                    if ( bResultYN == true )
                        GlobalClass.MessageBoxAutoClose("해지처리되었습니다");
                    else
                        GlobalClass.MessageBoxAutoClose("해지처리가 되지 않았습니다.\n다시 로그인해서 확인해 주십시오");
                    // The info is reloaded after the cancel result whether it was true or false,
                    // so the cancel section reflects the server's current status.
                    DataClass.InsuranceInfoSetAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept((result) -> {
                        try {
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    _ShowCurStatus();
                                }
                            });
                        }catch(Exception e) {};
                    });
                });
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                ///No button clicked
                GlobalClass.MessageBoxAutoClose("취소. 그냥 닫기");
                break;
        }
    };
    //========================================================================
    public void onClickCancelStart(View v) {
        // The button is re-enabled right after the dialog is requested;
        // dialogClickListenerCancelConfirm handles the confirmation result later.
        v.setEnabled(false);
        //----------------
        ToolsClass.MessageBoxSelect12(this, dialogClickListenerCancelConfirm, "보험 해지 확인","정말 시간제 보험 해지 신청하시겠습니까?","해지신청","그냥닫기");
        v.setEnabled(true);
    }

}
