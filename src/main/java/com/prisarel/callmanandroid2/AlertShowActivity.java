/*
 * Shows the worker notice message held in GlobalClass. The text is split around "->" into a before
 * part and a highlighted after part, with a confirm action and an optional reply. Confirming sends
 * an "[SWAS]" TCP message; when the response lacks "FAIL", the notice number is recorded as
 * completed. _FinishJob then, on the UI thread, stops the timer and, when forced, returns to
 * JobMainActivity through onBackPressed. A 17-second timer closes the screen when it ends, and it
 * auto-confirms once the number of openings reaches GlobalClass.sAlertAutoCloseCount.
 * GlobalClass.bAlertShowActivatedFlag is set while the screen is shown and cleared on back.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("unused")
public class AlertShowActivity extends Activity
{
    private CallItemClass           _oCallItem;
    private boolean                 _bButtonClickEnabledFlag = true;
    private CountDownTimer          _timer = null;
    /**
     * Static, so the count survives across instances. Each _TimerRun adds one, only _ConfirmEndJob
     * resets it, and timer restarts inside onFinish do not count.
     */
    private static int              _iPlayCountStored = 0;
    private String                  _sAlertTextHtml1;
    private String                  _sAlertTextHtml2;

    private boolean _ButtonFlagGetRight()
    {
        if(_bButtonClickEnabledFlag == false)
        {
            return false;
        }

        _bButtonClickEnabledFlag = false;

        return true;
    }

    private void _ButtonFlagFreeRight()
    {
        _bButtonClickEnabledFlag = true;
    }

    @Override
    public void onBackPressed()
    {
        // Shares the gate with _ConfirmEndJob, so back presses are ignored while a confirm holds
        // it; _EndAllJob releases it.
        if(_ButtonFlagGetRight() == false) return;

        if(_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }

        GlobalClass.StopAllPlaying();

        GlobalClass.bAlertShowActivatedFlag = false;

        ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this,JobMainActivity.class));
    }

    @Override
    public void onResume()
    {
        DataClass.bStopScreenRefreshFlag = true;
        GlobalClass.bAlertShowActivatedFlag = true;
        super.onResume();
        _ButtonFlagFreeRight();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        DataClass.bStopScreenRefreshFlag = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GlobalClass.oThisAlertShowActivity = this;

        setContentView(R.layout.alertshow);

        _Init();
    }

    /**
     * A true bForceEndJobFlagIn leads to onBackPressed after the send finishes. False only stops
     * the timer and frees the gate, leaving the caller to finish the screen.
     */
    private void _ConfirmEndJob(View viewIn, Boolean bForceEndJobFlagIn)
    {
        if(_ButtonFlagGetRight() == false) return;

        if(viewIn != null)
        {
            viewIn.setEnabled(false);
        }

        // Confirming restarts the auto-close count from zero for later notices.
        _iPlayCountStored = 0;

        try
        {
            // _timer may already be null; the exception is swallowed.
            _timer.cancel();
            _timer = null;
        }
        catch(Exception e)
        {
            ;
        }

        ToolsClass.MessageBoxAutoCloseShort(this,"공지사항 확인 완료 처리 중");
        // For example, sUserName2 "u1", group "g1" and notice number "7" give "[SWAS]u1/g1/7/1".
        String sMsg = "[SWAS]" + GlobalClass.sUserName2 + "/" + GlobalClass.sUserGroup + "/" +
                GlobalClass.sWorkerAlertNoStore + "/1";

        // Success is judged only by the response not containing "FAIL". Success, failure and
        // exceptions all end in _FinishJob, so a forced confirm always closes the screen.
        GlobalClass.TcpSendRecvCallManAsync(sMsg,"FAIL").
                thenAccept(responseIn -> {
                    if(responseIn.indexOf("FAIL") < 0)
                    {
                        GlobalClass.sAlertShowCompletedNo = GlobalClass.sWorkerAlertNoStore;
                        DataClass.bDoneUpdateWorkerRemainMoneyFlag = false;
                    }
                    _FinishJob((viewIn == null) ? null : viewIn,bForceEndJobFlagIn);
                }).
                exceptionally(exIn -> {
                    _FinishJob((viewIn == null) ? null : viewIn,bForceEndJobFlagIn);
                    return null;
                });
    }

    private void _FinishJob(View viewIn, Boolean bForceEndJobFlagIn)
    {
        runOnUiThread(() -> {
            if(isFinishing() == false) // _ConfirmEndJob 에서 finish 처리일 경우 다시 onBackPressed() 안되게 한다
            {
                _EndAllJob(bForceEndJobFlagIn);
            }
            GlobalClass.StopAllPlaying();

            if(viewIn == null) return;

            try
            {
                viewIn.setEnabled(true);
            }
            catch(Exception ignored)
            {
            }
        });
    }

    public void onClickAlertCanceled(View v)
    {
        _ConfirmEndJob(v,true);
    }

    /**
     * Once the reply sender completes, confirms without forcing and then calls finish directly.
     * isFinishing is then normally true when _FinishJob runs, so _EndAllJob is skipped there.
     */
    public void onClickReply(View v)
    {
        v.setEnabled(false);

        GlobalClass.AlertMsgSendOpenAsync(this,GlobalClass.sWorkerAlertStoreName,GlobalClass.sWorkerAlertStoreAgencyName).
                thenAccept(responseIn -> {
                    runOnUiThread(() -> {
                        GlobalClass.bAlertShowActivatedFlag =  true;
                        v.setEnabled(true);
                        _ConfirmEndJob(v,false);
                        try
                        {
                            finish();
                        }
                        catch(Exception ex)
                        {
                            ;
                        }
                    });
                });
    }

    private void _CancelJob()
    {
    }

    private void _SplitAlertText(String sNoticeMsgIn)
    {
        // Removes both literal backslash-r text and real carriage returns, then caps the message
        // at 1000 characters before any HTML conversion.
        String sNoticeMsg = sNoticeMsgIn.replace("\\r","").replace("\r","");
        if(sNoticeMsg.length() > 1_000) sNoticeMsg = sNoticeMsg.substring(0,1_000);

        int iCmpPos = sNoticeMsg.indexOf("\\n");
        // Both escaped "\n" text and real newlines become <br />; the index found above is
        // overwritten before use.
        String sText = sNoticeMsg.replace("\\n","<br />");

        sText = sText.replace("\n","<br />");

        _sAlertTextHtml1 = sText;
        _sAlertTextHtml2 = "";

        try
        {
            // Splits at the first "->". For "A -> B", part 1 is "A" and part 2 is a red heading
            // plus "B". With no arrow, part 2 stays empty and part 1 is the whole text.
            iCmpPos = sText.indexOf("->");
            if(iCmpPos >= 0)
            {
                String sText1 = ToolsClass.substring(sText,0,iCmpPos).trim().replace("\n","<br />");
                String sText2 = ToolsClass.substring(sText,iCmpPos + 2).trim().replace("\n","<br />");
                String sAlertMsg = "";

                // Keywords are checked against the whole text, and the first match wins. Only the
                // destination keyword is also removed from part 1.
                if(sText.indexOf("도착시간") >= 0)
                {
                    sAlertMsg = "<font color='#ff0000'>[도착시간 변경]</font><br /><br />";
                }
                else if(sText.indexOf("목적지변경") >= 0)
                {
                    sAlertMsg = "<font color='#ff0000'>[목적지 변경]</font><br /><br />";
                    sText1 = sText1.replace("목적지변경","");
                }
                else
                {
                    sAlertMsg = "<font color='#ff0000'>[변경]</font><br /><br />";
                }

                _sAlertTextHtml1 = sText1;
                _sAlertTextHtml2 = sAlertMsg + sText2;
            }
        }
        catch(Exception e)
        {
            ;
        }
    }

    private void _ShowCallItemData(CallItemClass oItemIn)
    {
        _SplitAlertText(GlobalClass.sWorkerAlertStoreNoticeMsg);

        TextView tvShow1 = (TextView)findViewById(R.id.alertshow_alerttext1);
        TextView tvShow2 = (TextView)findViewById(R.id.alertshow_alerttext2);
        TextView tvArrow = (TextView)findViewById(R.id.alertshow_arrowline);
        LinearLayout llArrow = (LinearLayout)findViewById(R.id.alertshow_alearttext2line);
        Button btnReply = (Button)findViewById(R.id.alertshow_buttonreply);

        // The reply button is shown only when an agency name is set.
        if(GlobalClass.sWorkerAlertStoreAgencyName.equals(""))
        {
            btnReply.setVisibility(View.GONE);
        }
        else
        {
            btnReply.setVisibility(View.VISIBLE);
        }

        // An empty part 2 hides the arrow line and the second text row.
        if(_sAlertTextHtml2.equals(""))
        {
            tvArrow.setVisibility(View.GONE);
            llArrow.setVisibility(View.GONE);
        }
        else
        {
            tvArrow.setVisibility(View.VISIBLE);
            llArrow.setVisibility(View.VISIBLE);
            tvShow2.setText(ToolsClass.fromHtml(_sAlertTextHtml2));
        }

        tvShow1.setText(ToolsClass.fromHtml(_sAlertTextHtml1));
    }

    private void _GetShowCallItem()
    {
        try
        {
            _ShowCallItemData(_oCallItem);
        }
        catch(Exception ex)
        {
            GlobalClass.MessageBoxAutoClose(ex.getMessage());
            finish();
            overridePendingTransition(0,0);
        }
    }

    private void _TimerRun()
    {
        // Counted once per timer start in _Init, before the countdown begins.
        _iPlayCountStored += 1;

        _timer = new CountDownTimer(17000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                // While a sound or TTS is still playing, the same timer is restarted for another
                // 17 s without increasing the count.
                if(ToolsClass.PlaySoundIsPlaying() || ToolsClass.TTSIsPlaying())
                {
                    _timer.start();
                }
                else
                {
                    int iAutoCloseCount = ToolsClass.ToInt(GlobalClass.sAlertAutoCloseCount);

                    // Auto-confirm happens only for a positive setting that the count has reached.
                    // With a setting of 2, the first opening closes without confirming (2 > 1) and
                    // the second confirms (2 <= 2). A setting of 0 never auto-confirms.
                    if(iAutoCloseCount > 0 && iAutoCloseCount <= _iPlayCountStored)
                    {
                        _ConfirmEndJob(null,true);
                    }
                    else
                    {
                        _CancelEndAllJob();
                    }
                }
            }
        };

        _timer.start();
    }

    private void _EndAllJob(Boolean bForceEndJobFlagIn)
    {
        runOnUiThread(() -> {
            try
            {
                _timer.cancel();
                _timer = null;
            }
            catch(Exception ex)
            {
                ;
            }

            _ButtonFlagFreeRight();

            // When not forced, the screen stays open after the timer stops and the gate is freed.
            if(bForceEndJobFlagIn == false)
            {
                return;
            }

            onBackPressed();
        });
    }

    private void _CancelEndAllJob()
    {
        _CancelJob();
        _EndAllJob(true);
    }

    private void _SetTimeLimitWhenNeeded()
    {
        _TimerRun();
    }

    private void _Init()
    {
        _GetShowCallItem();
        ToolsClass.Sleep(0);

        _SetTimeLimitWhenNeeded();
    }
}
