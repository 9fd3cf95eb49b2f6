/*
 * Shows the driver's insurance status from static DataClass fields and lets the user apply for or
 * cancel one of two time-based insurance plans. onResume either redraws the cached fields or, when
 * a sign-up has raised iReloadInsuranceInfoFlag, first refreshes them with InsuranceInfoSetAsync.
 * Sign-up and cancel requests run through futures whose callbacks use runOnUiThread before
 * touching views. Each cancel path asks for confirmation through a dialog listener, reports the
 * outcome, then reloads the info before redrawing.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class InsuranceActivity extends Activity {
    /**
     * Non-zero means the cached insurance info is stale and the next onResume must fetch it before
     * drawing; it is reset to 0 as soon as that reload starts.
     */
    int iReloadInsuranceInfoFlag=0;

    ///**********************************************************************************************
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.insurancelayout );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With the flag at 0 the screen is drawn from whatever DataClass already holds, with no
        // server call.
        if ( iReloadInsuranceInfoFlag <= 0 ) {
            _ShowCurStatus();
            return;
        }

        //load
        iReloadInsuranceInfoFlag = 0;
        // The redraw waits for the reload, and runOnUiThread is needed because the thenAccept
        // callback may run on a worker thread.
        DataClass.InsuranceInfoSetAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept((result) -> {
            runOnUiThread(() -> _ShowCurStatus());
        });
    }

    // Current Status Show
    private void _ShowCurStatus() {
        // For the "smallticket" agency only the status line is shown, with a fixed insurer prefix,
        // and the card, dates and memo are blanked; an empty status gives an empty line rather
        // than a bare prefix.
        if ( DataClass.sInsuranceAgencyCompanyName.equals("smallticket")) {
            // 피마프처럼 스몰티킷도 통합으로 한다.
            ToolsClass.TextViewSet(this, R.id.insurance_status, !DataClass.sInsuranceStatus_.equals("") ? "현대해상:" + DataClass.sInsuranceStatus_ : "");
            ToolsClass.TextViewSet(this, R.id.insurance_cardno, "");
            ToolsClass.TextViewSet(this, R.id.insurance_datestart, "");
            ToolsClass.TextViewSet(this, R.id.insurance_dateend, "");
            ToolsClass.TextViewSet(this, R.id.insurance_memo, "");
        }
        else {
            ToolsClass.TextViewSet(this, R.id.insurance_status, DataClass.sInsuranceStatus_);
            ToolsClass.TextViewSet(this, R.id.insurance_cardno, DataClass.sInsuranceCarNo);
            ToolsClass.TextViewSet(this, R.id.insurance_datestart, DataClass.sInsuranceDateStart);
            ToolsClass.TextViewSet(this, R.id.insurance_dateend, DataClass.sInsuranceDateEnd);
            ToolsClass.TextViewSet(this, R.id.insurance_memo, DataClass.sInsuranceMemo);
        }

        // 나의 보험정보
        Button bfimaps = (Button) findViewById(R.id.insurance_fimaps_cancel);
        // The cancel button shows only for the three status values "승인", "승인후중지" and "접수"; any
        // other value, including an empty one, hides it.
        if ( DataClass.sInsuranceStatusFimaps.equals("승인") ||
                DataClass.sInsuranceStatusFimaps.equals("승인후중지") ||
                DataClass.sInsuranceStatusFimaps.equals("접수") ) {
            bfimaps.setVisibility(View.VISIBLE);
        }
        else {
            bfimaps.setVisibility(View.GONE);
        }

        // 나의 보험정보
        LinearLayout lsmallticket = (LinearLayout) findViewById(R.id.insurance_smallticket_layout);
        // The section with id insurance_smallticket_layout is hidden on every redraw, whatever the
        // status.
        lsmallticket.setVisibility(View.GONE);

    }

    // 문의 클릭
    public void onClickFimapsAsk(View v) {
        // Disabling and re-enabling happen within the same call, so the button is off only while
        // the browser launch runs.
        v.setEnabled(false);
        ToolsClass.WwwBrowserOpenUrl(this, "http://pf.kakao.com/_xbIMVK/chat");
        v.setEnabled(true);
    }

    // 보험 링크 클릭
    public void onClickOnionEasyInsuranceLink(View v) {
        v.setEnabled(false);
        ToolsClass.WwwBrowserOpenUrl(this,"https://www.onioneasy.com/");
        v.setEnabled(true);
    }

    // 계약-피마프
    public void onClickRegStartFimaps(View v) {
        // Raising the reload flag here makes the next onResume fetch fresh info instead of drawing
        // the cached values.
        v.setEnabled(false);
        //----------------
        iReloadInsuranceInfoFlag=1;
        GlobalClass.InsuranceRequstAsync(this, "fimaps").thenAccept((resultMessage) -> {
            // The result message and the re-enable are both posted to the UI thread, so the button
            // stays disabled until the request finishes.
            runOnUiThread(() -> {
                ToolsClass.MessageBoxShow(this, "알림", resultMessage, "확인");
                v.setEnabled(true);
            });
        });
    }

    // 계약-스몰티킷
    public void onClickRegStartSmallticket(View v) {
        // Unlike the fimaps sign-up, this path leaves iReloadInsuranceInfoFlag untouched, so
        // onResume keeps showing the cached info.
        v.setEnabled(false);
        //----------------
        GlobalClass.InsuranceRequstAsync(this, "smallticket").thenAccept((resultMessage) -> {
            runOnUiThread(() -> {
                ToolsClass.MessageBoxShow(this, "알림", resultMessage, "확인");
                v.setEnabled(true);
            });
        });
    }

    // 화면 닫기
    public void onClickClose(View v) {
        onBackPressed();
    }

    // 내 메모
    public void onClickMemo(View v) {
        ToolsClass.MessageBoxShow(this, "메모", DataClass.sInsuranceMemo, "확인");
    }

    ///*** 해지/취소 판단 **************************************************************************
    //========================================================================
    // 현대해상-해지
    DialogInterface.OnClickListener dialogClickListenerCancelConfirmSmallticket = (dialog, which) -> {
        // which is the dialog button id; only the positive and negative buttons are handled, and
        // any other value does nothing.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                // On a positive answer the cancel request runs and its true or false result picks
                // the message. The info is then reloaded and the screen redrawn on the UI thread.
                DataClass.InsuranceRequestCancelSmallticketAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept((bResultYN) -> {
                    if ( bResultYN == true )
                        GlobalClass.MessageBoxAutoClose("해지처리되었습니다");
                    else
                        GlobalClass.MessageBoxAutoClose("해지처리가 되지 않았습니다.\n다시 로그인해서 확인해 주십시오");
                    DataClass.InsuranceInfoSetAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept((result) -> {
                        try {
                            runOnUiThread( new Runnable() {
                                @Override
                                public void run() {
                                    _ShowCurStatus();
                                }
                            });
                        }catch(Exception e) {}
                    });
                });
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                ///No button clicked
                GlobalClass.MessageBoxAutoClose("취소. 그냥 닫기");
                break;
        }
    };
    // 피마프-해지
    DialogInterface.OnClickListener dialogClickListenerCancelConfirmFimaps = (dialog, which) -> {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                // Same flow as the smallticket listener, but it calls the fimaps cancel request.
                DataClass.InsuranceRequestCancelFimapsAsync(GlobalClass.sUserGroup, GlobalClass.sUserName2).thenAccept((bResultYN) -> {
                            if ( bResultYN == true )
                                GlobalClass.MessageBoxAutoClose("해지처리되었습니다");
                            else
                                GlobalClass.MessageBoxAutoClose("해지처리가 되지 않았습니다.\n다시 로그인해서 확인해 주십시오");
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
    // 현대해상-해지
    public void onClickCancelStartSmallticket(View v) {
        v.setEnabled(false);
        //---------------------------------------------------
        ToolsClass.MessageBoxSelect12(this, dialogClickListenerCancelConfirmSmallticket,
                "현대해상 보험 해지 확인",
                "정말 현대해상 시간제 보험 해지 신청하시겠습니까?",
                "해지신청","그냥닫기");
        // The button comes back on as soon as the dialog call returns; the actual cancel work
        // happens later in the listener.
        v.setEnabled(true);
    }

    // 피마프-해지
    public void onClickCancelStartFimaps(View v) {
        v.setEnabled(false);
        //---------------------------------------------------
        ToolsClass.MessageBoxSelect12(this, dialogClickListenerCancelConfirmFimaps,
                "보험 해지 확인",
                "정말 시간제 보험 해지 신청하시겠습니까?",
                "해지신청","그냥닫기");
        v.setEnabled(true);
    }

}
