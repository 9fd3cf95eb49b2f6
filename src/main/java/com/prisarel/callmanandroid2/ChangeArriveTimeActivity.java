/*
 * Lets the user shift the expected arrival time of the selected call by whole minutes. The delay
 * lives in the call's destination text as a "/<minutes>분" suffix. `_ShowCallItemData` parses it
 * into `_iDelayMinutes`, the buttons change `_iModifiedMinutes`, and OK writes a new suffix, tells
 * the store, and clears the call's cache entry. A single flag, taken by `_ButtonFlagGetRight` and
 * released by `_ButtonFlagFreeRight`, lets only one navigation or save action run at a time.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.CompletableFuture;

public class ChangeArriveTimeActivity extends Activity 
{


        /**
         * Set from the async load callback in `_GetShowCallItem`; stays null until that load
         * finishes, and OK does nothing while it is null.
         */
        private CallItemClass _oCallItem;

        private String _sStoreNameStore = "";

        private String _sMapLatitude520Store = "";
        private String _sMapLongitude520Store = "";

        /**
         * True while no guarded action is running; `_ButtonFlagGetRight` clears it and
         * `_ButtonFlagFreeRight` sets it again.
         */
        private boolean _bButtonClickEnabledFlag = true;

        private String _sCallRegTime = "";
        /**
         * `_iDelayMinutes` is the delay parsed from the destination; `_iModifiedMinutes` is the
         * value being edited, starting equal to it.
         */
        private int _iDelayMinutes = 0;
        private int _iModifiedMinutes = 0;

    private boolean _ButtonFlagGetRight()
    {
        // Returns false while another guarded action holds the flag, so repeated taps are ignored.
        if (_bButtonClickEnabledFlag==false) return false;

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
        // Needs the flag; `_EndAllJob` releases it just before calling this.
        if (_ButtonFlagGetRight()==false) return;

        ToolsClass.StartActivityReorderNoAnimationAndFinish(
                this, new Intent(this, JobMainActivity.class));
    }
    @Override
    public void onResume() {
        // Screen refresh is held off while this activity is in front and allowed again in
        // `onPause`.
        DataClass.bStopScreenRefreshFlag = true;

        super.onResume();

        // Each resume reloads the call and then releases the flag. The flag taken for the map
        // screen is only freed here, when the user comes back.
        _Init();

        _ButtonFlagFreeRight();
    }
    @Override
    public void onPause() {
        super.onPause();

        DataClass.bStopScreenRefreshFlag = false;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalClass.oThisChangeArriveTimeActivity = this;
        setContentView(R.layout.changearrivetime);

    }

    public void onClickStoreMap(View v)
    {
        if (_ButtonFlagGetRight()==false) return;

        // Without a store latitude there is nothing to show, so the flag is released right away.
        if (_sMapLatitude520Store.equals("")) {
            _ButtonFlagFreeRight();
            return;
        }

        GlobalClass.sMapStoreLatitude520Store = _sMapLatitude520Store;
        GlobalClass.sMapStoreLongitude520Store = _sMapLongitude520Store;
        // Mode 1 is the value this screen sets for the store-location map view.
        GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = 1;

        GlobalClass.MapActivityRun(this);
    }

    public void onClickPlusOne(View v) {
        // The adjust buttons apply no bounds, so the minutes can go below zero.
        _iModifiedMinutes++;
        _ShowCurStatus();
    }
    public void onClickPlusFive(View v) {
        _iModifiedMinutes+=5;
        _ShowCurStatus();
    }
    public void onClickMinusOne(View v) {
        _iModifiedMinutes--;
        _ShowCurStatus();
    }
    public void onClickMinusFive(View v) {
        _iModifiedMinutes-=5;
        _ShowCurStatus();
    }

    public void onClickReset(View v) {
        // Reset goes back to the delay parsed from the destination, not to zero.
        _iModifiedMinutes = _iDelayMinutes;
        _ShowCurStatus();
    }

    public void onClickOk(View v) {
        //Db저장 및 cache삭제
        if (_ButtonFlagGetRight()==false) return;

        // Nothing is loaded yet, so the flag is released and nothing is saved.
        if (_oCallItem == null) {
            _ButtonFlagFreeRight();
            return;
        }

        v.setEnabled(false);

        // The blocking save and store message run on `MyExecutor`; the button is re-enabled on the
        // UI thread afterwards.
        CompletableFuture.runAsync(()->{
            String sCallId = _oCallItem.getCallIdNo();

            String sDestBef = _oCallItem.getDestination();

            String sDestNew = "";

            // keep the part before the delay suffix
            int iPos = sDestBef.indexOf("/");
            // Keeps the text before the first "/", e.g. "Main St/15분" with 20 minutes set becomes
            // "Main St/20분".
            if (iPos>=0) {
                sDestNew = ToolsClass.substring(sDestBef, 0, iPos);
            }
            else {
                sDestNew = sDestBef;
            }

            sDestNew += "/"+String.valueOf(_iModifiedMinutes)+"분";

            try {
                GlobalClass.UpdateDestinationAsync(sCallId, sDestNew).get();

                String sSign = "";
                // Only a positive difference gets a "+", because a negative one already prints its
                // minus, e.g. 15→20 gives "(+5분)", 15→10 gives "(-5분)", and no change gives
                // "(0분)".
                if (_iModifiedMinutes > _iDelayMinutes) {
                    sSign = "+";
                }

                GlobalClass.SendMessageStoreWithCallId(
                        sCallId,
                        "도착시간변경 " + sDestNew + "(" + sSign + String.valueOf(_iModifiedMinutes - _iDelayMinutes) + "분)");
            } catch (Exception e) {
                // The cache entry is dropped on failure as well, so the next read goes back to the
                // database.
                GlobalClass.CallCacheDelete(sCallId);

                runOnUiThread(()->{
                    GlobalClass.MessageBoxAutoClose(e.getMessage());

                    v.setEnabled(true);

                    _ButtonFlagFreeRight();
                });
                return;
            }


            GlobalClass.CallCacheDelete(sCallId);

            runOnUiThread(()->{
                v.setEnabled(true);

                // Success leaves the screen via `_EndAllJob`, which still needs the flag held.
                _EndAllJob();
            });

        }, new MyExecutor());
    }
    public  void onClickCancel(View v) {
        //Work Screen Return

        if (_ButtonFlagGetRight()==false) return;

        // The flag stays taken here; `_EndAllJob` frees it just before `onBackPressed` takes it
        // again.
        _EndAllJob();
    }
        // destination ends with "/<minutes>분" holding the delay
        private void _ShowCallItemData(CallItemClass oCallItem) {

            _sMapLatitude520Store = oCallItem.getStoreLat();
            _sMapLongitude520Store = oCallItem.getStoreLng();
            String sDestination = oCallItem.getDestination();

            // "(G)" is removed first so it can't trail the minutes, e.g. "Main St/ 15분(G)" → "
            // 15분" → "15" → 15.
            sDestination = sDestination.replace("(G)", "");

            int iPos = sDestination.lastIndexOf("/");
            String sDelayMinutes = "";

            // A destination without a "/" counts as no delay; a "/" part without "분" also counts
            // as 0.
            if (iPos<0) {
                _iDelayMinutes = 0;
            }
            else {
                sDelayMinutes = sDestination.substring(iPos+1);

                iPos = sDelayMinutes.indexOf("분");

                if (iPos<0)
                {
                    sDelayMinutes="0";
                }
                else {
                    sDelayMinutes = sDelayMinutes.substring(0, iPos);
                    sDelayMinutes = sDelayMinutes.trim();
                }

                _iDelayMinutes = ToolsClass.ToInt(sDelayMinutes);
            }

            // The registration time is the base for both the old and the new arrival time shown.
            _sCallRegTime = oCallItem.getCallRegTime();

            _iModifiedMinutes = _iDelayMinutes;

            _ShowCurStatus();
        }

        private void _ShowCurStatus()
        {
            // Both times are registration time plus minutes in milliseconds, e.g. 30 minutes adds
            // 30*60*1000 = 1,800,000 ms.
            Date dt = ToolsClass.GetDateFromString(_sCallRegTime);

            String sOldTime = ToolsClass.GetDateTimeString(dt.
                    getTime()+_iDelayMinutes*60*1000);

            // Characters 11–15 of the formatted date-time are used as the clock time; this depends
            // on `ToolsClass.GetDateTimeString` putting the hour and minute there.
            sOldTime = sOldTime.substring(11,16);
            sOldTime = sOldTime+"("+
                    String.valueOf(_iDelayMinutes)+
                    "분)";

            String sNewTime = ToolsClass.GetDateTimeString(dt.
                    getTime()+_iModifiedMinutes*60*1000);

            sNewTime = sNewTime.substring(11,16);
            sNewTime = sNewTime+"("+
                    String.valueOf(_iModifiedMinutes)+
                    "분)";

            ((TextView)findViewById(R.id.changearrivetime_timebefore)).setText(sOldTime);
            ((TextView)findViewById(R.id.changearrivetime_timeafter)).setText(sNewTime);
            ((TextView)findViewById(R.id.changearrivetime_minadder)).
                    setText(String.valueOf(_iModifiedMinutes));
        }

        private void _GetShowCallItem()
        {

            // Uses the position selected on the list screen to look up the call id under the
            // list's lock.
            int iCurSelectToShow = GlobalClass.iSelectedPosition;
            int iCurDisplayDataSet = GlobalClass.iCurDisplayDataSet_Sync;

            try {
                String sCallId = "";

                synchronized (GlobalClass.alCallItemSetScreenLock) {
                    sCallId = GlobalClass.alCallItemSetScreenLock.get(iCurSelectToShow);
                }

                // The lookup may give null, which is shown as missing data and closes the screen.
                DataClass.GetCallItemFromCacheOrDb_nullAsync(
                        sCallId, "").thenAccept((oCallItem)->{
                            _oCallItem = oCallItem;

                            runOnUiThread(()->{
                                if (_oCallItem == null)
                                {
                                    GlobalClass.MessageBoxAutoClose("자료 미수신");

                                    this.finish();
                                    overridePendingTransition(0, 0);
                                    return;
                                }

                                _ShowCallItemData(_oCallItem);
                            });
                        });

            }
            catch (Exception e)
            {
                GlobalClass.MessageBoxAutoClose(e.getMessage());

                this.finish();
                overridePendingTransition(0, 0);
                return;
            }

        }
        private void _EndAllJob()
        {
            // Posted to the UI thread because the callers include the `MyExecutor` callback in
            // `onClickOk`.
            runOnUiThread(()->{
                _ButtonFlagFreeRight();

                this.onBackPressed();
            });
        }
        private void _Init() {
            _GetShowCallItem();

            ToolsClass.Sleep(0);
        }

    }
