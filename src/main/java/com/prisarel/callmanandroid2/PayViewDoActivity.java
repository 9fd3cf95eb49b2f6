/*
 * Loads a call's payment details from the server, shows them, and then routes to card payment,
 * card history or cash payment. _Init starts _GetShowCallItemAsync, which waits up to 30 seconds
 * for _GetPayInfoAsync to fill the cat id, password, business number, van, pay result and
 * GlobalClass.sPayViewStartOrderMoney, and then fills the views on the UI thread. The pay button
 * listener and _AutoGoCheckRun are set up only after that future completes, so they read fields
 * the fetch has already set. Card actions send an XML request through _XmlSaveRequestAsync and
 * launch the external pay app when the reply contains OK.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class PayViewDoActivity extends Activity{
	/**
	 * Set by _GetPayInfoAsync from GlobalClass.oPayViewCallItem; _XmlSaveRequestAsync reads its
	 * call id, so that method must run after the fetch.
	 */
	private CallItemClass _oCallItem;

	/**
	 * Every payment field below is reset to empty at the start of each fetch, and any field the
	 * server reply omits stays empty.
	 */
	private String _sWorkerId = "";
	private String _sDeviceId = "";
	private String _sStoreName = "";
	private String _sCatID = "";
	private String _sCatPw = "";
	private String _sBusinessNo = "";
	private String _sPayResult = "";
	private String _sVan = "";

	@Override
	public void onBackPressed(){
		Intent _oIntentMoveTo;
		_oIntentMoveTo = new Intent(this, JobMainActivity.class);
		ToolsClass.StartActivityReorderNoAnimationAndFinish(this, _oIntentMoveTo);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		GlobalClass.oThisPayViewDoActivity = this;
		setContentView(R.layout.payviewdo);
		_Init();
	}

	/**
	 * Picks the action from GlobalClass.sPayViewAutoGo. "CARD" starts card pay and "CASH" opens
	 * cash input. "CARDMAIN" opens card history when the card app version code is 45 or more, and
	 * starts card pay otherwise. The main layout is made visible only when none of these values
	 * matches.
	 */
	private void _AutoGoCheckRun(){
		if (GlobalClass.sPayViewAutoGo.equals("CARD") == true){
			_OnClickPayStartButton();
		} else if (GlobalClass.sPayViewAutoGo.equals("CARDMAIN") == true){
			if (45 <= GlobalClass.GetCardAppVersionCode(this)){
				_onClickPayReviewButton();
			} else {
				_OnClickPayStartButton();
			}
		} else if (GlobalClass.sPayViewAutoGo.equals("CASH") == true){
			_CashGetStart();
		} else {
			LinearLayout _layout = (LinearLayout)findViewById(R.id.payviewdo_mainlayout);
			_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Finishing on pause ends this screen as soon as the user leaves it, for example when the
		// pay app is launched.
		finish();
		overridePendingTransition(0, 0);		
	}
	
	/**
	 * Runs on a MyExecutor thread and completes with true only when the reply contains "OK"
	 * anywhere. Any exception while sending gives an empty reply and false. An iFlag of 2 sends a
	 * history view request, and any other value sends a set request.
	 */
	private CompletableFuture<Boolean> _XmlSaveRequestAsync(int iFlag){
		return CompletableFuture.supplyAsync(() ->{
			String _sXml;
			String _sSubXml;
			String _sWorkerid1 = _sWorkerId;
			String _sDeviceid = ToolsClass.InfoGetDeviceId(PayViewDoActivity.this);
			String _sCatid = _sCatID;
			String _sCatidpw = _sCatPw;
			String _sStorename = _sStoreName;
			String _sStorebno = _sBusinessNo;
			String _sOrdermoney = GlobalClass.sPayViewStartOrderMoney;
			String _sVan = PayViewDoActivity.this._sVan;
			
			// The worker, cat and call ids are saved to shared preferences before sending, so they
			// are stored even if the request fails.
			GlobalClass.SharedPreferenceSet("CardPayWorkerIdSave", _sWorkerid1);
			GlobalClass.SharedPreferenceSet("CardPayCatIdSave", _sCatid);
			GlobalClass.SharedPreferenceSet("CardPayCallIdSave", _oCallItem.getCallIdNo());
			
			_sXml = "<setrequest>";
			_sSubXml = "<workerid>" + _sWorkerid1 + "</workerid>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<deviceid>" + _sDeviceid + "</deviceid>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<catid>" + _sCatid + "</catid>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<catidpw>" + _sCatidpw + "</catidpw>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<storename>" + _sStorename.replace("&", "") + "</storename>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<storebno>" + _sStorebno + "</storebno>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<ordermoney>" + _sOrdermoney + "</ordermoney>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<van>" + _sVan + "</van>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<callbackserver>" + GlobalClass.GetCurrentCallServerIp() + "</callbackserver>";
			_sXml = _sXml + _sSubXml;
			_sSubXml = "<callid>" + _oCallItem.getCallIdNo() + "</callid>";
			_sXml = _sXml + _sSubXml;

			_sXml = _sXml + "</setrequest>";
			
			String _sFinalReplyXml = "";
			String _sReplyXml;
			if (iFlag == 2){
				// String.replace changes every occurrence, so both the opening and closing root
				// tags become viewhistory.
				_sXml = _sXml.replace("setrequest", "viewhistory");
			}
			try{
				_sReplyXml = (String)(GlobalClass.TcpSendRecvCallManXmlCardserverAsync(_sXml).get());
				_sFinalReplyXml = _sReplyXml;
			} catch (Exception e){
				_sFinalReplyXml = "";
			}
			if (_sFinalReplyXml.indexOf("OK") < 0){
				return false;
			} else {
				return true;
			}
		}, new MyExecutor());
	}
	
	private void _RunPayModule(){
		ToolsClass.RunOtherProgram(this, "com.blueriver.leadcall.u3000", "com.blueriver.leadcall.u3000.MainActivity");
	}
	
	//카드내역
	public void onClickPayReview(View view){
		_onClickPayReviewButton();
	}
	private void _onClickPayReviewButton(){
		// Launches the pay app only after the server has accepted the request, and shows a failure
		// message otherwise.
		_XmlSaveRequestAsync(2).thenAccept((_bSuccessFlag) -> {
			if (_bSuccessFlag == true){
				_RunPayModule();
				GlobalClass.MessageBoxAutoClose("결제 내역 확인을 시작합니다");
			} else {
				GlobalClass.MessageBoxAutoClose("XML 저장 실패");
			}
		});
	}
	
	//카드결제
	private void _OnClickPayStartButton(){
		// Without a network connection the phone vibrates and warns. Otherwise a message says card
		// payment is not registered for this store, so this path never launches the pay app.
		if (ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) != true){
			ToolsClass.SoundVibration(this);
			GlobalClass.MessageBoxAutoClose("결제 시작이 되지 않았습니다. 인터넷 연결을 확인 해 주십시오.");
			return;
		}
		GlobalClass.MessageBoxAutoClose("현재 상점은 카드 결제 신청 등록이 완료 되지 않아 카드결제를 사용할 수 없습니다.");
	}
	
	//현금결제
	private void _CashGetStart(){
		// Posted to the UI thread because _AutoGoCheckRun can reach this method after async work;
		// the cash input screen replaces this one.
		runOnUiThread(() -> {
			Intent _oIntentMoveTo;
			_oIntentMoveTo = new Intent(PayViewDoActivity.this, CashGetInputActivity.class);
			ToolsClass.StartActivityAndFinish(PayViewDoActivity.this, _oIntentMoveTo);
		});
	}
	public void onClickCashGet(View view){
		_CashGetStart();
	}
	
	private void _InitButton(){
		Button _button;
		
		_button = (Button)findViewById(R.id.payviewdo_paybutton);
		_button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				_OnClickPayStartButton();
			}
		});
	}
	
	/**
	 * The parameter shadows the field. Store name and destination come from the parameter, while
	 * cash availability and the card pay result come from GlobalClass.oPayViewCallItem.
	 */
	private void _ShowCallItemData(CallItemClass _oCallItem){
		runOnUiThread(() -> {
			TextView _textview;
			Button _button;

			_button= (Button)findViewById(R.id.payviewdo_cashget);
			if (_button == null){
				return;
			}
			_button.setText("현금결제처리");
			_button.setEnabled(true);
			
			_textview = (TextView)PayViewDoActivity.this.findViewById(R.id.payviewdo_storename);
			_textview.setText(_oCallItem.getRealStoreName());
			_textview = (TextView)PayViewDoActivity.this.findViewById(R.id.payviewdo_destination);
			_textview.setText(_oCallItem.getDestination());

			_textview = (TextView)PayViewDoActivity.this.findViewById(R.id.payviewdo_bno);
			_textview.setText(PayViewDoActivity.this._sBusinessNo);
			
			TextView _textviewOrderMoney = (TextView)PayViewDoActivity.this.findViewById(R.id.payviewdo_ordermoney);
			_textviewOrderMoney.setText(ToolsClass.NumString2CommaString(GlobalClass.sPayViewStartOrderMoney));
			
			_textview = (TextView)PayViewDoActivity.this.findViewById(R.id.payviewdo_paystatus);
			Button _buttonPayButton = (Button)PayViewDoActivity.this.findViewById(R.id.payviewdo_paybutton);
			
			_buttonPayButton.setVisibility(View.VISIBLE);
			// Card status needs a 10-character cat id and a non-empty business number. A pay
			// result of "" or "0" means waiting, "1" means approved and disables cash, "2" means
			// waiting again, and "3" means auto-cancelled and hides the pay button.
			if (_sCatID.length() == 10 && _sBusinessNo.equals("") == false){
				if (_sPayResult.equals("0") || _sPayResult.equals("")){
					_textview.setText("결제 대기 중");
					_buttonPayButton.setText("결제 시작");
				} else if (_sPayResult.equals("1")){
					_textview.setText("정상 결제 승인");
					_buttonPayButton.setText("결제 확인, 취소");
					_button.setText("현금결제불가");
					_button.setEnabled(false);
				} else if (_sPayResult.equals("2")){
					_textview.setText("결제 대기 중");
					_buttonPayButton.setText("결제 시작");
					// For result "2", an order amount of exactly "100" is cleared from both the
					// global and the view.
					if (GlobalClass.sPayViewStartOrderMoney.equals("100")){
						GlobalClass.sPayViewStartOrderMoney = "";
						_textviewOrderMoney.setText("");
					}
				} else if (_sPayResult.equals("3")){
					_textview.setText("결제 자동 취소");
					_buttonPayButton.setText("결제 불가");
					_buttonPayButton.setVisibility(View.GONE);
				}
			} else {
				_textview.setText("결제정보부족 자동결제 안됨");
				_buttonPayButton.setText("결제 불가");
				_buttonPayButton.setVisibility(View.VISIBLE);
			}

			// This runs after the card status block, so cash availability overrides the cash
			// button set above. Card pay results "3" and "4" then overwrite the status text with
			// the cash approval states.
			String sCardPayResult = GlobalClass.oPayViewCallItem.getCardPayResult();
			if (GlobalClass.IsCashPayAvailable(GlobalClass.oPayViewCallItem) != true){
				_button.setText("현금결제불가");
				_button.setBackgroundResource(R.drawable.buttonxml_darkgray);
				_button.setEnabled(false);
			} else {
				_button.setBackgroundResource(R.drawable.buttonxml_white);					
				_button.setEnabled(true);
			}
			if (sCardPayResult.equals("3")){
				_textview.setText("현금결제(상점승인대기)");
			} else if (sCardPayResult.equals("4")){
				_textview.setText("현금결제(상점승인완료)");
			}
		});
	}
	
	/**
	 * Exceptions, including the 30-second timeout, are swallowed, so the returned future still
	 * completes normally and _Init carries on without the views being filled.
	 */
	private CompletableFuture<Void> _GetShowCallItemAsync(){
		return CompletableFuture.runAsync(() ->{
			try{
				_GetPayInfoAsync(GlobalClass.oPayViewCallItem).get(30, TimeUnit.SECONDS);
				runOnUiThread(() -> {
					_ShowCallItemData(GlobalClass.oPayViewCallItem);
				});
			} catch (Exception e){
			}
		}, new MyExecutor());
	}

	private CompletableFuture<Void> _GetPayInfoAsync(CallItemClass oCallItem){
		return CompletableFuture.runAsync(() ->{
			String _sRequest;
			String _sReply = "";
			String[] _sSa;

			_oCallItem = oCallItem;

			_sWorkerId = GlobalClass.sUserId;
			_sDeviceId = ToolsClass.InfoGetDeviceId(this);
			_sStoreName = oCallItem.getRealStoreName();
			_sCatID = "";
			_sCatPw = "";
			_sBusinessNo = "";
			GlobalClass.sPayViewStartOrderMoney = "";
			_sPayResult = "";
			_sVan = "";
			
			// Result codes are compared as strings, so "0" or "1" stop here with a message while
			// "2" or "3" continue.
			if (_oCallItem.getResultCode().compareTo("2") < 0){
				GlobalClass.MessageBoxAutoClose("결제 인터넷 연결 안됨 2. 다시 처리 해 주십시오.");
				return;
			}
			if (_oCallItem.getWorkerName().equals(GlobalClass.sUserName2) != true){
				GlobalClass.MessageBoxAutoClose("현재 기사에게 할당된 콜이 아니라 결제를 시작 할 수 없습니다.");
				return;
			}
			_sRequest = "[GETPAYINF]" + oCallItem.getCallIdNo();
			try{
				_sReply = (String)(GlobalClass.TcpSendRecvCallManAsync(_sRequest, "").get());
			} catch (Exception e){
				_sReply = "";
			}
			// An empty reply, or one without "[OK]", leaves every field empty.
			if (_sReply.equals("") == true || (_sReply.indexOf("[OK]") >= 0) == false){
				return;
			}
			_sReply = _sReply.replace("[OK]", "");
			// The reply is slash-separated: cat id, password, business number, order money, pay
			// result, van. For "[OK]1234567890/pw/123/15000/1" there are only five parts, so
			// reading index 5 throws. The catch keeps the first five values, and the van becomes
			// "N" below.
			_sSa = _sReply.split("/");
			try{
				_sCatID = _sSa[0].trim();
				_sCatPw = _sSa[1].trim();
				_sBusinessNo = _sSa[2].trim();
				GlobalClass.sPayViewStartOrderMoney = _sSa[3].trim();
				_sPayResult = _sSa[4].trim();
				_sVan = _sSa[5].trim();
			} catch (Exception e){
			}
			if (_sVan.equals("") == true){
				_sVan = "N";
			}						
		}, new MyExecutor());
	}
	
	private void _Init(){
		// Until this step runs, the pay button has no listener and no auto action has started.
		_GetShowCallItemAsync().thenAccept((_voidval) -> runOnUiThread(() -> {
			_InitButton();
			_AutoGoCheckRun();
		}));
	}
}
