/*
 * Shows a warning with a 7-second countdown and then returns to the job main screen, while the
 * cancel button returns at once. Back is ignored, and a single flag lets only one navigation start
 * until onResume clears it.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

public class PreventAbuseAlertActivity extends Activity{
	private CallItemClass _oCallItem;

	/**
	 * True while a click or the timer may navigate; _ButtonFlagGetRight takes it and returns false
	 * to any later caller.
	 */
	private boolean _bButtonClickEnabledFlag = true;

	private boolean _ButtonFlagGetRight(){
		if (_bButtonClickEnabledFlag == false){
			return false;
		}
		_bButtonClickEnabledFlag = false;
		return true;
	}

	private void _ButtonFlagFreeRight(){
		_bButtonClickEnabledFlag = true;
	}

	private void _BackDoJob(){
		Intent _oIntentMoveTo;

		if (_ButtonFlagGetRight() != true){
			return;
		}
		_oIntentMoveTo = new Intent(this, JobMainActivity.class);
		ToolsClass.StartActivityReorderNoAnimationAndFinish(this, _oIntentMoveTo);
	}

	@Override
	public void onBackPressed(){
		//뒤로가기 사용을 못하게 한다.
	}

	@Override
	public void onResume(){
		super.onResume();
		_ButtonFlagFreeRight();
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		GlobalClass.oThisPreventAbuseAlertActivity = this;
		setContentView(R.layout.preventabusealert);
		_Init();
	}

	@Override
	public void onDestroy(){
		// Cancelling stops onFinish from navigating after destroy. The global is cleared only if
		// no newer instance has replaced it.
		if (_timer != null){
			_timer.cancel();
			_timer = null;
		}
		if (GlobalClass.oThisPreventAbuseAlertActivity == this){
			GlobalClass.oThisPreventAbuseAlertActivity = null;
		}
		super.onDestroy();
	}

	public void onClickAlertCanceled(View view){
		if (_ButtonFlagGetRight() != true){
			return;
		}
		_EndAllJob();
	}

	private void _ShowCallItemData(CallItemClass _oCallItem){
		TextView _textview;
		String _sText;
		
		_textview = (TextView)PreventAbuseAlertActivity.this.findViewById(R.id.preventabusealert_alerttext);
		_sText = "여러번 누르지 말아 주십시오.\n7초 지연중입니다";
		_textview.setText(_sText);
	}

	private void _GetShowCallItem(){
		try{
			_ShowCallItemData(_oCallItem);
		} catch (Exception e){
			GlobalClass.MessageBoxAutoClose(e.getMessage());
			finish();
			overridePendingTransition(0, 0);
		}
	}

	private CountDownTimer _timer = null;
	private void _TimerRun(){
		_timer = new CountDownTimer(7000, 1000){
			@Override
			public void onTick(long millisUntilFinished){
				TextView _textview;
				int _i;

				_textview = (TextView)findViewById(R.id.preventabusealert_timertext);
				if (_textview == null){
					return;
				}
				// Integer division truncates, so 6,990 ms left shows as "6초".
				_i = (int)(millisUntilFinished / 1000);
				_textview.setText(String.valueOf(_i) + "초");
			}
			@Override
			public void onFinish(){
				_BackDoJob();
			}
		}.start();
	}

	private void _EndAllJob(){					
		runOnUiThread(() -> {
			try{
				// Cancelling a timer that is already null throws, and that error is ignored.
				_timer.cancel();
				_timer = null;
			} catch (Exception e){
			}
			// The flag is freed because onClickAlertCanceled already took it; otherwise _BackDoJob
			// would find it taken and not navigate.
			_ButtonFlagFreeRight();
			_BackDoJob();
		});
	}

	private void _SetTimeLimitWhenNeeded(){
		_TimerRun();
	}
	
	private void _Init(){
		_GetShowCallItem();
		_SetTimeLimitWhenNeeded();
	}
}
