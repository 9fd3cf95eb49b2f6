/*
 * Shows a screen where the user enters a payment amount and starts the payment from it. On resume
 * it checks the login, resets the installment count to 1, and fills in the amount from
 * GlobalClass.sPayViewStartOrderMoney. It shows the installment picker only for preset amounts of
 * 50000 or more. State is shared through GlobalClass statics: the payment XML in sPayViewTempXml
 * is copied into _sXmlArgStored, and the chosen installment count is kept in
 * iPayViewStartSplitMonth. onClickOk rewrites the amount in that XML copy and hands it to
 * KsnetVanPgToolsClass.KsnetVanPgPayStart. The activity finishes itself on pause and on stop.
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

public class KsnetVanPgCashGetInputActivity extends Activity
{
	/**
	 * Local copy of GlobalClass.sPayViewTempXml, read again on create and on every resume;
	 * onClickOk edits only this copy, never the global string.
	 */
	private String _sXmlArgStored = "";
	@Override
    public void onBackPressed() 
	{
		// 취소와 동일
		Intent oIntent = new Intent(KsnetVanPgCashGetInputActivity.this, JobMainActivity.class);
		// Goes back to JobMainActivity and finishes this screen; onClickCancel takes the same
		// path.
		ToolsClass.StartActivityReorderNoAnimationAndFinish(KsnetVanPgCashGetInputActivity.this, oIntent);
    }
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        _sXmlArgStored = GlobalClass.sPayViewTempXml;
		GlobalClass.oThisKsnetVanPgCashGetInputActivity = this;
        
        setContentView(R.layout.cashgetinput);
	}		
	@Override 
	public void onResume()
	{
		super.onResume();
		_sXmlArgStored = GlobalClass.sPayViewTempXml;
		// 사용자 장치 로그인 상태 확인
		GlobalClass.LoginStatusLoad(KsnetVanPgCashGetInputActivity.this);
		// An empty user id after LoginStatusLoad means there is no valid login, so the program is
		// shut down and none of the setup below runs.
		if(GlobalClass.sUserId.equals(""))
		{
			GlobalClass.MessageBoxAutoClose("정상적인 로그인이 되지 않았습니다");
			GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");//로그아웃, 계속 프로세스 다 종료
			GlobalClass.EndProgramClean(KsnetVanPgCashGetInputActivity.this);
			return;
		}
		
		
		// Every visit starts as a lump sum (1); only onClickSplitMonth changes it.
		GlobalClass.iPayViewStartSplitMonth = 1;
		
		
		EditText oEdit = (EditText) findViewById(R.id.cashgetinput_moneyinput);
		
		
		// "0" means there is no preset amount, so the field is left empty and the installment row
		// keeps its layout visibility.
		if(!GlobalClass.sPayViewStartOrderMoney.equals("0"))
		{	
			LinearLayout LinearLayoutSplitMonth = (LinearLayout) findViewById(R.id.layoutSplitMonth);
			// For example, 50000 shows the picker labelled as lump sum, while 49999 hides it;
			// INVISIBLE still keeps the row's space.
			if(ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney)>=50000)
			{
				LinearLayoutSplitMonth.setVisibility(LinearLayout.VISIBLE);
				Button btn = (Button) findViewById(R.id.btnSplitMonth);
				btn.setText("일시불");
			}
			else
			{
				LinearLayoutSplitMonth.setVisibility(LinearLayout.INVISIBLE);
			}
			oEdit.setText(GlobalClass.sPayViewStartOrderMoney);
			oEdit.setSelection(oEdit.getText().length());
			
		}
		
		
		//키패드를 숨기고 싶었던 EditText를 가져오면 됨
		ToolsClass.KeypadHide(KsnetVanPgCashGetInputActivity.this, oEdit);
	}
	@Override
    public void onStop()
    {
        super.onStop();
        
        this.finish();
		overridePendingTransition(0, 0);
    }
	@Override
    public void onPause()
    {
        super.onPause();
        
        // Finishing on pause means that any screen or dialog covering this one ends it, so
        // returning here needs a fresh start.
        this.finish();
        overridePendingTransition(0, 0);
    }
	
	
	// 확인버튼
	public void onClickOk(View v) 
	{
		v.setEnabled(false);
		String sCashGetInputMoney = ToolsClass.GetEditTextString(KsnetVanPgCashGetInputActivity.this, R.id.cashgetinput_moneyinput);
		// Commas are stripped so that "12,000" becomes "12000", both for comparison with moneysum
		// and for ToLong.
		sCashGetInputMoney = sCashGetInputMoney.replace(",", "");
		if(sCashGetInputMoney.equals(""))
		{
			// 금액을 지정해야함
			GlobalClass.MessageBoxAutoClose("결제 금액을 확인 해 주십시오.");
			v.setEnabled(true);
			return;
		}
		v.setEnabled(true);
		
		String storename = ToolsClass.XmlGetValue(_sXmlArgStored, "storename");
		String catid = ToolsClass.XmlGetValue(_sXmlArgStored, "catid");
		String bno = ToolsClass.XmlGetValue(_sXmlArgStored, "bno");
		String orgmoneysum = ToolsClass.XmlGetValue(_sXmlArgStored, "moneysum");
		// String.replace changes both the opening and closing tags, because each contains
		// "moneysum>". For example, "<moneysum>10000</moneysum>" with input 12000 becomes
		// "<moneysumold>10000</moneysumold><moneysum>12000</moneysum>".
		if(!orgmoneysum.equals(sCashGetInputMoney))
		{
			_sXmlArgStored = _sXmlArgStored.replace("moneysum>", "moneysumold>");//기존값은 moneysum을 moneysumold로 바꾸고
			_sXmlArgStored = _sXmlArgStored + "<moneysum>" + sCashGetInputMoney + "</moneysum>";//입력한 금액으로 다시 입력
		
		}
		String additionalinfo = ToolsClass.XmlGetValue(_sXmlArgStored, "additionalinfo");
		String callid = ToolsClass.XmlGetValue(_sXmlArgStored, "callid");
		String storeagencyname = ToolsClass.XmlGetValue(_sXmlArgStored, "storeagencyname");				
		String ordername = ToolsClass.XmlGetValue(_sXmlArgStored, "custtelno");
		
		// The amount is passed as a long along with the edited XML, and the screen finishes at
		// once without waiting for a payment result.
		KsnetVanPgToolsClass.KsnetVanPgPayStart(KsnetVanPgCashGetInputActivity.this, bno, ToolsClass.ToLong(sCashGetInputMoney), callid, storename, storeagencyname, _sXmlArgStored);
		this.finish();
		
	}
	// 취소버튼
	public void onClickCancel(View v) 
	{	
		onBackPressed();
	}
	public void onClickSplitMonth(View v)
	{
		v.setEnabled(false);
		
		
		// The list position maps to a month count as index+1, so the first item (index 0) gives 1,
		// the lump-sum value.
		final CharSequence[] items = { "일시불","2개월","3개월","4개월","5개월","6개월","7개월","8개월","9개월","10개월" }; 
		// 여기서 this는 Activity의 this  
		// AlertDialog 셋팅  
		ContextThemeWrapper oCtw = new ContextThemeWrapper(this, android.R.style.Theme_Dialog);//Dialog 테마 적용
		AlertDialog.Builder alertDialew = new AlertDialog.Builder(oCtw);
		alertDialew.setTitle("할부개월수 선택");
		// 목록 클릭시 설정  
		alertDialew.setItems(items, new DialogInterface.OnClickListener(){  
			public void onClick(DialogInterface dialog, int index){  
				
				GlobalClass.iPayViewStartSplitMonth = index+1;
				// Keeps the value within 1..10, which matches the ten list items.
				if(GlobalClass.iPayViewStartSplitMonth < 1 || 10 < GlobalClass.iPayViewStartSplitMonth)
				{
					GlobalClass.iPayViewStartSplitMonth = 1;//일시불
				}
				
				Button btn = (Button) findViewById(R.id.btnSplitMonth);
				if(GlobalClass.iPayViewStartSplitMonth == 1)
				{
					btn.setText("일시불");
				}
				else
				{
					// For example, tapping index 2 stores 3 and labels the button "3개월".
					btn.setText(String.valueOf(GlobalClass.iPayViewStartSplitMonth)+"개월");
				}
				
			}
		});
				  
		// Alert를 생성해서 보여줌  
		AlertDialog alert = alertDialew.create();
		alert.show();
		
		
		// The button is enabled again right after show(), because the dialog does not block this
		// call.
		v.setEnabled(true);
	}
	public void onClickShowKeypad(View v) 
	{
		v.setEnabled(false);
		
		EditText oEdit = (EditText) findViewById(R.id.cashgetinput_moneyinput);
		// Refills the field with the preset amount and overwrites whatever the user had typed.
		if(!GlobalClass.sPayViewStartOrderMoney.equals("0"))
		{	
			oEdit.setText(GlobalClass.sPayViewStartOrderMoney);
			oEdit.setSelection(oEdit.getText().length());
		}
		
		ToolsClass.KeypadFocusShow(KsnetVanPgCashGetInputActivity.this, oEdit);
		
		v.setEnabled(true);
	}
}
