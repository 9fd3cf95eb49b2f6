/*
 * Lets the user adjust the fee of the call currently selected in a global. Each resume reloads
 * that call item and shows the original fee, an editable modified fee, and their signed
 * difference. The ±100 and ±500 buttons and typing in the field all update _iModifiedFeeMoney, and
 * _ShowCurStatus redraws from it. OK sends the original and modified amounts, shifted by the fee
 * program mode, to GlobalClass.ModifyCallFeeAsync and then closes the screen.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

public class ChangeFeeMoneyActivity extends Activity {
	private CallItemClass _oCallItem;
	private String _sStoreNameStore = "";
	private boolean _bButtonClickEnabledFlag = true;
	private int _iFeeMoney = 0;
	private int _iModifiedFeeMoney = 0;
	private ListenerEditText _etInputMoneyAfter = null;

	@Override
	public void onResume() {
		// Screen refresh is suspended while this screen is visible and resumed in onPause.
		DataClass.bStopScreenRefreshFlag = true;
		super.onResume();
		// Runs on every resume, so the call item and fee are reloaded each time the screen
		// returns.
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
		setContentView(R.layout.changefeemoney);

		_ReadyInputListener();
	}
	
	public void onClickPlusOne(View v) {
		_iModifiedFeeMoney += 100;
		_ShowCurStatus();
	}

	public void onClickPlusFive(View v) {
		_iModifiedFeeMoney += 500;
		_ShowCurStatus();
	}

	public void onClickMinusOne(View v) {
		// Going below zero is clamped later in _ShowCurStatus, so 300 minus 500 displays 0.
		_iModifiedFeeMoney -= 100;
		_ShowCurStatus();
	}

	public void onClickMinusFive(View v) {
		_iModifiedFeeMoney -= 500;
		_ShowCurStatus();
	}

	public void onClickReset(View v) {
		_iModifiedFeeMoney = _iFeeMoney;
		_ShowCurStatus();
	}

	private void _ReadyInputListener() {
		final ListenerEditText _etInputMoneyAfter = (ListenerEditText)findViewById(R.id.changefeemoney_moneyafter);

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Typed values are clamped to the range 0..200000; for example, "250000" is
				// rewritten as "200000" with the cursor moved to the end.
				int iTextChanged = ToolsClass.ToInt(_etInputMoneyAfter.getText().toString());

				if (iTextChanged < 0) {
					iTextChanged = 0;
					_etInputMoneyAfter.setText("0");
					_etInputMoneyAfter.setSelection(_etInputMoneyAfter.getText().length());
				}
				else if (200000 < iTextChanged) {
					iTextChanged = 200000;
					_etInputMoneyAfter.setText("200000");
					_etInputMoneyAfter.setSelection(_etInputMoneyAfter.getText().length());
				}

				// _ShowCurStatus rewrites the field, which fires this listener again. This
				// equality check ends that repeat.
				if (_iModifiedFeeMoney == iTextChanged) {
					return;
				}

				_iModifiedFeeMoney = iTextChanged;
				_ShowCurStatus();
				_etInputMoneyAfter.setSelection(_etInputMoneyAfter.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}

		};
		_etInputMoneyAfter.addTextChangedListener(textWatcher);
	}

	public void onClickOk(View v) {
		if(GlobalClass.GetCheckVibrateNetworkStatus(this) == false) {
			GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 취소됩니다.");
			return;
		}
		
		if(_ButtonFlagGetRight() == false)
			return;

		CallItemClass callItem = _oCallItem;
		String sAddress = callItem.getDestination();

		// 완료콜은 요금 변경하지 않음
		if(callItem.getResultCode().trim().compareTo("4") >= 0) {
			ToolsClass.MessageBoxShow(this, "알림", "완료콜 요금변경은 현재되지 않습니다.", "확인");
			
			_EndAllJob();
			return;
		}
		
		int iFarePay = _iFeeMoney;
		int iModifiedFeeMoney = _iModifiedFeeMoney;
		// Mode 1 adds the estimated worker fee to both amounts, and mode 2 subtracts the store
		// per-call charge. For example, 3000→3500 with a worker fee of 500 sends 3500 and 4000;
		// the difference is unchanged.
		if(GlobalClass.iCallFeePgmUseFlag == 1) {
			iFarePay += ToolsClass.ToInt(callItem.getWorkerFeeEstimated());
			iModifiedFeeMoney += ToolsClass.ToInt(callItem.getWorkerFeeEstimated());
		}
		else if(GlobalClass.iCallFeePgmUseFlag == 2) {
			iFarePay -= ToolsClass.ToInt(callItem.getStoreMoneyOutPerCall());
			iModifiedFeeMoney -= ToolsClass.ToInt(callItem.getStoreMoneyOutPerCall());
		}
		// Both outcomes close the screen; a failure shows a message first.
		GlobalClass.ModifyCallFeeAsync(this, callItem.getCallIdNo(), iFarePay, iModifiedFeeMoney).thenAccept(bModifyResult-> {
			if(bModifyResult == false) {
				ToolsClass.MessageBoxShow(this, "알림", "요금 변경이 되지 않았습니다. 네트웍 상태 혹은 다른 곳에서 수정 여부를 확인 해 주십시오", "확인");
				_EndAllJob();
				return;
			}
			_EndAllJob();
		});
	}

	public void onClickCancel(View v) {
		if(_ButtonFlagGetRight() == false)
			return;
		_EndAllJob();
	}
	
	private void _ShowCallItemData(CallItemClass callItem) {
		String sAddress = callItem.getDestination();
		sAddress = sAddress.replace("(G)","");
		
		// Commas are removed before parsing, so "3,500" becomes 3500.
		int iFeeMoney = ToolsClass.ToInt(GlobalClass.getCallFee(callItem).replace(",", ""));
		// The modified fee follows the reloaded fee only if the user has not changed it; otherwise
		// the edit survives a resume. Both start at 0, so the first load sets both.
		if (_iModifiedFeeMoney == _iFeeMoney) {
			_iModifiedFeeMoney = iFeeMoney;
		}
		_iFeeMoney = iFeeMoney;
		_ShowCurStatus();
	}
	
	private void _ShowCurStatus() {
		TextView tv = (TextView)findViewById(R.id.changefeemoney_moneybefore);
		tv.setText(ToolsClass.Num2CommaString(_iFeeMoney));

		// Keeps the modified fee at zero or above for every button path.
		if (_iModifiedFeeMoney < 0) {
			_iModifiedFeeMoney = 0;
		}

		final ListenerEditText _etInputMoneyAfter = (ListenerEditText)findViewById(R.id.changefeemoney_moneyafter);
		_etInputMoneyAfter.setText(String.valueOf(_iModifiedFeeMoney));		

		TextView tv2 = (TextView)findViewById(R.id.changefeemoney_feeadder);
		String sChangeFeeAdder = "+";
		sChangeFeeAdder += ToolsClass.Num2CommaString(_iModifiedFeeMoney - _iFeeMoney);
		// The difference always gets a leading "+", and a negative value turns "+-" into "-", so
		// -500 displays as "-500".
		sChangeFeeAdder = sChangeFeeAdder.replace("+-", "-");
		tv2.setText(sChangeFeeAdder);
	}

	private void _GetShowCallItem() {
		ToolsClass.SyncLock_();
		int iSelectedPosition = GlobalClass.iSelectedPosition;
		int iDispCallSet = GlobalClass.iCurDisplayDataSet_Sync;
		ToolsClass.SyncUnlock_();

		_oCallItem = GlobalClass._oCallItem;
		// Without a selected call the screen closes at once, with the transition animation
		// disabled.
		if (_oCallItem == null) {
			GlobalClass.MessageBoxAutoClose("네트워크 자료 미수신2");
			finish();
			overridePendingTransition(0,0);
			return;
		}

		// Any exception while reading the call item is shown as a message and closes the screen.
		try {
			_ShowCallItemData(_oCallItem);
		} catch (Exception ex) {
			GlobalClass.MessageBoxAutoClose(ex.getMessage());
			finish();
			overridePendingTransition(0,0);
			return;
		}
	}
	
	
	private void _EndAllJob() {
		_ButtonFlagFreeRight();
		finish();
		overridePendingTransition(0,0);
	}
	
	private void _ButtonFlagFreeRight() {
	}
	
	private boolean _ButtonFlagGetRight() {
		return true;
	}
	
	private void _Init() {
		_GetShowCallItem();
		ToolsClass.Sleep(0);
	}
}
