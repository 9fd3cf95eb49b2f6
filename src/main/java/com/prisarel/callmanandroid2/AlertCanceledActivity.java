/*
 * Shows a job-canceled alert and closes itself on confirmation or timeout. onCreate registers the
 * instance globally and _Init starts a 12-second CountDownTimer. A tap, or the timer ending while
 * GlobalClass.sAutoConfirmFlag is "1", sends the worker-name deletion request once; success and
 * failure both clear the cancel flags and call _EndAllJob, which closes the screen on the UI
 * thread. Otherwise the timer end closes the screen without sending the request.
 * _bButtonClickEnabledFlag gates onBackPressed so a second close attempt is ignored until the gate
 * is released.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

@SuppressWarnings("ALL")
public class AlertCanceledActivity extends Activity

{
    private CallItemClass           _oCallItem;
    private boolean                 _bButtonClickEnabledFlag = true;
    private CountDownTimer          _timer = null;
    private boolean                 _bOkSentFlag = false;

    public static      boolean bAlertCanceledOpenedAlreadyFlag = false;

    /**
     * Test-and-set gate: returns true and takes the flag only if it was free; callers that get
     * false do nothing.
     */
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
        if(_ButtonFlagGetRight() == false) return;

        GlobalClass.StopAllPlaying();

        if(_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }

        try
        {
            super.onBackPressed();
        }
        catch(Exception ex)
        {
            GlobalClass.DebugMsg(ex.getMessage());
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        DataClass.bStopScreenRefreshFlag = false;
        // Leaving the screen re-enables screen refresh and asks for a full refresh.
        DataClass.bNeedRefreshFlagAll = true;
    }

    @Override
    public void onResume()
    {
        // Marks the cancel alert as open before the activity resumes. Only the deletion request
        // callbacks in _ClickOk clear it.
        AlertCanceledActivity.bAlertCanceledOpenedAlreadyFlag = true;

        super.onResume();

        DataClass.bStopScreenRefreshFlag = true;

        _ButtonFlagFreeRight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GlobalClass.oThisAlertCanceledActivity = this;

        setContentView(R.layout.alertcanceled);

        _Init();
    }

    public void onClickAlertCanceled(View v)
    {
        _ClickOk();
    }

    private void _ClickOk()
    {
        // Stops a second deletion request, for example when a tap and the auto-confirm timer both
        // fire. The flag is never reset, so later taps do nothing.
        if(_bOkSentFlag) return;
        _bOkSentFlag = true;
        GlobalClass.DelCallWorkerNameWhenStatus1Async(DataClass.sDelCallWorkerNameWhenStatus1).thenAccept(responseIn ->
        {
            // The id is recorded as completed only on success; the failure branch below just
            // clears the flags and closes.
            DataClass.sDelCallIdCompletedStore = DataClass.sDelCallWorkerNameWhenStatus1;
            DataClass.bShowJobCanceledCheckFlag = false;
            bAlertCanceledOpenedAlreadyFlag = false;
            _EndAllJob();
        }).exceptionally(ex ->
        {
            GlobalClass.DebugMsg(ex.getMessage());
            DataClass.bShowJobCanceledCheckFlag = false;
            bAlertCanceledOpenedAlreadyFlag = false;
            _EndAllJob();
            return null;
        });
        // Sound stops as soon as the request is sent, not when it completes.
        GlobalClass.StopAllPlaying();
    }

    private void _CancelJob()
    {
    }

    private void _ShowCallItemData(CallItemClass aoCallItem)
    {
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
        // Runs 12000 ms with 1000 ms ticks; onTick is empty, so only onFinish has an effect.
        _timer = new CountDownTimer(12000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                // Auto-confirm applies only when the setting is exactly "1"; any other value
                // closes without sending.
                if(GlobalClass.sAutoConfirmFlag.equals("1"))
                {
                    _ClickOk();
                }
                else
                {
                    _CancelEndAllJob();
                }
            }
        };

        _timer.start();
    }

    private void _EndAllJob()
    {
        runOnUiThread(() -> {
            try
            {
                // _timer can already be null here, for example after onBackPressed cancelled it;
                // the exception is swallowed.
                _timer.cancel();
                _timer = null;
            }
            catch(Exception ex)
            {
                ;
            }

            // Frees the gate first; otherwise onBackPressed would find it taken and return without
            // closing.
            _ButtonFlagFreeRight();
            onBackPressed();
        });
    }

    private void _CancelEndAllJob()
    {
        _CancelJob();
        _EndAllJob();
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
