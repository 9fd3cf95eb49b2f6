/*
 * Collects the amount for a card payment and passes it to KISToolsClass.KISPayStart, along with
 * store and call details read from the XML in GlobalClass.sPayViewTempXml. onResume refreshes that
 * XML copy, checks the login, resets the shared installment count to 1 and prefills the amount.
 * The installment dialog writes its choice back to that same global field. onPause and onStop both
 * call finish, so each visit builds a fresh instance.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class KISCashGetInputActivity extends Activity {
	
	/**
	 * Snapshot of the payment XML that onClickOk parses tag by tag; it is refreshed on every
	 * resume, so the latest GlobalClass value wins.
	 */
	private	String	_sXmlArgStored = "";

	@Override
	public void onBackPressed() {
		ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this, JobMainActivity.class));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this._sXmlArgStored = GlobalClass.sPayViewTempXml;
		GlobalClass.oThisKISCashGetInputActivity = this;
		
		setContentView(R.layout.cashgetinput);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		this._sXmlArgStored = GlobalClass.sPayViewTempXml;
		
		GlobalClass.LoginStatusLoad(this);
		// An empty user id after reloading the login state means there is no valid session, so the
		// end flag is saved and the program shuts down before any view is touched.
		if(GlobalClass.sUserId.equals("")) {
			GlobalClass.MessageBoxAutoClose("정상적인 로그인이 되지 않았습니다");
			GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
			GlobalClass.EndProgramClean(this);
			return;
		}
		
		GlobalClass.iPayViewStartSplitMonth = 1;
		
		EditText oText1 = (EditText)findViewById(R.id.cashgetinput_moneyinput);
		if (GlobalClass.sPayViewStartOrderMoney.equals("0") == false) {
			LinearLayout oLL1 = (LinearLayout)findViewById(R.id.layoutSplitMonth);
			long	lPrice = ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney);
			// Installments are offered from 50000 up. At 50000 the row shows with the lump-sum
			// label, and at 49999 it is hidden with INVISIBLE, which keeps its space. A start
			// amount of "0" changes neither the row nor the field.
			if (lPrice >= 50000) {
				oLL1.setVisibility(View.VISIBLE);
				Button	oBtn1 = (Button)findViewById(R.id.btnSplitMonth);
				oBtn1.setText("일시불");
			} else {
				oLL1.setVisibility(View.INVISIBLE);
			}
			oText1.setText(GlobalClass.sPayViewStartOrderMoney);
			oText1.setSelection( oText1.getText().length() );
		}
		ToolsClass.KeypadHide(this, oText1);
		
		Button	oOKButton = (Button)findViewById(R.id.cashgetinput_okbutton);
		oOKButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		finish();
		overridePendingTransition(0, 0);
	}
	
	public void onClickOk(View zView) {
		// Re-enabled on both paths, so the button is live again before the payment starts.
		zView.setEnabled(false);
		
		String	sMoney = ToolsClass.GetEditTextString(this, R.id.cashgetinput_moneyinput);
		if (sMoney.equals("")) {
			GlobalClass.MessageBoxAutoClose("결제 금액을 확인 해 주십시오.");
			zView.setEnabled(true);
			return;
		} else {
			zView.setEnabled(true);
		}
		
		String	sStoreName = ToolsClass.XmlGetValue(this._sXmlArgStored, "storename");
		String	sCatId = ToolsClass.XmlGetValue(this._sXmlArgStored, "catid");
		String	sBno = ToolsClass.XmlGetValue(this._sXmlArgStored, "bno");
		String	sAdditionalInfo = ToolsClass.XmlGetValue(this._sXmlArgStored, "additionalinfo");
		String	sCallId = ToolsClass.XmlGetValue(this._sXmlArgStored, "callid");
		String	sStoreAgencyName = ToolsClass.XmlGetValue(this._sXmlArgStored, "storeagencyname");
		String	sCustTelNo = ToolsClass.XmlGetValue(this._sXmlArgStored, "custtelno");
		
		long	lMoney = ToolsClass.ToLong(sMoney);
		
		// The screen finishes right after handing off and does not wait for a result.
		KISToolsClass.KISPayStart(this, sBno, lMoney, sCallId, sStoreName, sStoreAgencyName, sCatId, sCustTelNo);
		
		finish();
	}
	
	public void onClickCancel(View zView) {
		onBackPressed();
	}
	
	public void onClickSplitMonth(View zView) {
		zView.setEnabled(false);
		
		final CharSequence [] sItem = {"일시불", "2개월", "3개월", "4개월", "5개월", "6개월", "7개월", "8개월", "9개월", "10개월"};
		
		AlertDialog.Builder oDialog = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
		oDialog.setTitle("할부개월수 선택");
		oDialog.setItems(sItem, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The list index maps to a month count: index 0 is lump sum (1) and index 2 gives
				// 3 months. Anything outside 1 to 10 falls back to 1.
				GlobalClass.iPayViewStartSplitMonth = which+1;
				if (GlobalClass.iPayViewStartSplitMonth < 1 || GlobalClass.iPayViewStartSplitMonth > 10)
					GlobalClass.iPayViewStartSplitMonth = 1;  
				
				Button	oBtn1 = (Button)findViewById(R.id.btnSplitMonth);
				if (GlobalClass.iPayViewStartSplitMonth == 1) {
					oBtn1.setText("일시불");
				} else {
					oBtn1.setText(String.valueOf(GlobalClass.iPayViewStartSplitMonth)+"개월");
				}
			}
		});
		oDialog.show();
		
		zView.setEnabled(true);
	}
	
	public void onClickShowKeypad(View zView) {
		zView.setEnabled(false);
		
		EditText oText1 = (EditText)findViewById(R.id.cashgetinput_moneyinput);
		// Reopening the keypad restores the preset amount over whatever was typed, unless the
		// preset is "0".
		if (GlobalClass.sPayViewStartOrderMoney.equals("0") == false) {
			oText1.setText(GlobalClass.sPayViewStartOrderMoney);
			oText1.setSelection( oText1.getText().length() );
		}
		ToolsClass.KeypadFocusShow(this, oText1);
		
		zView.setEnabled(true);
	}
}
