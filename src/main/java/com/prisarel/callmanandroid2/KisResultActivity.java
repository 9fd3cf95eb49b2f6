/*
 * Runs a card payment, card cancellation or result recovery through the payment app reached by
 * KISToolsClass.kisMobileAction, then returns to JobMainActivity. onResume reads a command from
 * the shared XML in GlobalClass.sPayViewTempXml and dispatches on it; a missing or unknown command
 * goes straight back. Payment and cancel requests copy their fields from that XML into
 * KISToolsClass statics, save a check-up XML keyed by a time-based uuid, and start the payment
 * app. Results return either as a MAIN broadcast passed to KISToolsClass.KISBroadcastHandle, or,
 * for recovery, through onActivityResult or the saved log file. All request and result state lives
 * in static fields of GlobalClass and KISToolsClass.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class KisResultActivity extends Activity {
	
	private String TAG = "KISMOBILE";
	
	/**
	 * Static, so the uuid sent with a recovery request is still there when onActivityResult runs,
	 * even if this instance was recreated; it is set just before startActivityForResult.
	 */
	private static String _sOnActivityResultUUID = "";
	/**
	 * Request code for the pay-list recovery call; onActivityResult only handles results carrying
	 * this code.
	 */
	private final int REQUEST_CODE_RECEIPT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Published before super.onCreate so other code can reach this screen through GlobalClass
		// as soon as it exists.
		GlobalClass.oThisKISResultActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kisresult);
		
		setTitle("카드 결제 진행");
		
		// Registers the broadcast receiver; onDestroy unregisters it, so the two must stay paired.
		init();
	}

	@Override
	public void onBackPressed() {
		// Back never just finishes this screen; it always reorders to JobMainActivity.
		onBackPressedNoClose();
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		String xtmp = "";
		String command = "";
		String callid = "";
		// Reads from the shared XML into a local copy; the command and callid below come from this
		// copy, not from the rewritten global.
		xtmp = GlobalClass.sPayViewTempXml;
		command = ToolsClass.XmlGetValue(xtmp, "command");
		// No pending command means nothing to run, so the screen returns to the job view at once.
		if (command.equals(""))
		{
			onBackPressed();
			return;
		}
		// Renames the opening command tag in the shared XML so the same request is not read as a
		// new command on a later resume; the local copy keeps the original tag.
		GlobalClass.sPayViewTempXml = GlobalClass.sPayViewTempXml.replace("<command>","<commanddone>");
		callid = ToolsClass.XmlGetValue(xtmp, "callid");
		// An empty callid keeps whatever call id was already stored.
		if (!callid.equals(""))
		{
			GlobalClass.sPayViewCallId = callid;
		}
		if (command.equals("creditpay"))
		{
			clickCard();
			return;
		}
		else if (command.equals("creditcancel"))
		{
			clickCancel();
			return;
		}
		else if (command.equals("recover"))
		{
			 // Passes the already rewritten global XML; only bno, callid, serialno, downpasswordno
			 // and chkxml are read from it, so the renamed tag does not matter here.
			 _RegetLastResult(GlobalClass.sPayViewTempXml);
			return;
		}
		else {
			onBackPressed();
			return;
		}
	}

	/**
	 * Asks the payment app's pay list for the result of an earlier transaction identified by the
	 * uuid inside the saved chkxml. Non-empty values in the XML overwrite the KISToolsClass
	 * identity fields first, so the request carries the business and serial numbers of that
	 * transaction.
	 */
	private void _RegetLastResult(String in_xml)
	{
		String chkXml = "";
		String uuid = "";
		String bno = "";
		String callid = "";
		String serialno = "";
		String downpasswordno = "";
		bno = ToolsClass.XmlGetValue(in_xml, "bno");
		if (!bno.equals(""))
		{
			KISToolsClass.bizNo = bno;
		}
		callid = ToolsClass.XmlGetValue(in_xml, "callid");
		if (!callid.equals(""))
		{
			GlobalClass.sPayViewCallId = callid;
		}
		serialno = ToolsClass.XmlGetValue(in_xml, "serialno");
		if (!serialno.equals(""))
		{
			KISToolsClass.serialNo = serialno;
		}
		downpasswordno = ToolsClass.XmlGetValue(in_xml, "downpasswordno");
		if (!downpasswordno.equals(""))
		{
			KISToolsClass.downPasswordNo = downpasswordno;
		}
		
		// 자동일련번호, 비밀번호 확인 ChkUp
		chkXml = ToolsClass.XmlGetValue(in_xml, "chkxml");
		// The uuid sits in a nested XML: chkxml is taken from the outer XML, then uuid from inside
		// it.
		uuid = ToolsClass.XmlGetValue(chkXml, "uuid");
		Intent myIntent = new Intent("co.kr.kisvan.kismobile.paylist");
		myIntent.putExtra("uuid", uuid);
		myIntent.putExtra("bizNo", KISToolsClass.bizNo);
		myIntent.putExtra("serialNo", KISToolsClass.serialNo);
		// Stored before the call so onActivityResult can compare it with the uuid saved in the
		// kischeckupxml preference.
		_sOnActivityResultUUID = uuid;
		try {
			startActivityForResult(myIntent, REQUEST_CODE_RECEIPT);
		} catch (ActivityNotFoundException e) {
			// When no activity handles the pay-list action, the result is rebuilt from the local
			// log file and processed with the recovery flag set.
			_ProcessRecoveryPrepare(GlobalClass.sPayViewTempXml);
			KISToolsClass._ProcessResponse(true);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String sPayListUUID = "";
		String sKisChkupXml = "";
		String sKisChkupUUID = "";

		// The result is accepted only if the uuid sent with the request matches the uuid in the
		// saved check-up XML and the request code is 100; otherwise nothing happens.
		sPayListUUID = _sOnActivityResultUUID;
		
		// An empty preference means no check-up is pending, so the whole result is ignored.
		sKisChkupXml = GlobalClass.SharedPreferenceGet("kischeckupxml", "");
		if (!sKisChkupXml.equals(""))
		{
			sKisChkupUUID = ToolsClass.XmlGetValue(sKisChkupXml, "uuid");
			sKisChkupUUID = sKisChkupUUID.trim();
			
			// The saved uuid is trimmed before comparing; the stored request uuid is not.
			if (sPayListUUID.equals(sKisChkupUUID) && (requestCode == REQUEST_CODE_RECEIPT)) {
				if (resultCode == RESULT_OK) {
					// A fresh map replaces any earlier response, so no field from a previous
					// transaction survives; each extra is copied under the same key, and a missing
					// extra is stored as null.
					KISToolsClass.response = new HashMap<String, String>();
					KISToolsClass.response.clear();
					
					String outIssuerName = data.getStringExtra("outIssuerName");
					KISToolsClass.response.put("outIssuerName", outIssuerName);
					
					String inCatId = data.getStringExtra("inCatId");
					KISToolsClass.response.put("inCatId", inCatId);
					
					String outJanAmt = data.getStringExtra("outJanAmt");
					KISToolsClass.response.put("outJanAmt", outJanAmt);
					
					String outAuthNo = data.getStringExtra("outAuthNo");
					KISToolsClass.response.put("outAuthNo", outAuthNo);

					String uuid = data.getStringExtra("uuid");
					KISToolsClass.response.put("uuid", uuid);

					String inTranAmt = data.getStringExtra("inTranAmt");
					KISToolsClass.response.put("inTranAmt", inTranAmt);
					
					String outAccepterCode = data
							.getStringExtra("outAccepterCode");
					KISToolsClass.response.put("outAccepterCode", outAccepterCode);
					
					String outAccepterName = data
							.getStringExtra("outAccepterName");
					KISToolsClass.response.put("outAccepterName", outAccepterName);

					String outReplyCode = data.getStringExtra("outReplyCode");
					KISToolsClass.response.put("outReplyCode", outReplyCode);

					String outIssuerCode = data.getStringExtra("outIssuerCode");
					KISToolsClass.response.put("outIssuerCode", outIssuerCode);

					String outReplyMsg1 = data.getStringExtra("outReplyMsg1");
					KISToolsClass.response.put("outReplyMsg1", outReplyMsg1);
					
					String inVatAmt = data.getStringExtra("inVatAmt");
					KISToolsClass.response.put("inVatAmt", inVatAmt);

					String inSvcAmt = data.getStringExtra("inSvcAmt");
					KISToolsClass.response.put("inSvcAmt", inSvcAmt);

					String outTradeType = data.getStringExtra("outTradeType");
					KISToolsClass.response.put("outTradeType", outTradeType);

					String outTradeTypeCode = data
							.getStringExtra("outTradeTypeCode");
					KISToolsClass.response.put("outTradeTypeCode", outTradeTypeCode);
					
					String outAddedPoint = data.getStringExtra("outAddedPoint");
					KISToolsClass.response.put("outAddedPoint", outAddedPoint);
					String outUsablePoint = data
							.getStringExtra("outUsablePoint");
					KISToolsClass.response.put("outUsablePoint", outUsablePoint);
					String outAuthDate = data.getStringExtra("outAuthDate");
					KISToolsClass.response.put("outAuthDate", outAuthDate);
					String outReplyMsg2 = data.getStringExtra("outReplyMsg2");
					KISToolsClass.response.put("outReplyMsg2", outReplyMsg2);
					String outReplyMsg4 = data.getStringExtra("outReplyMsg4");
					KISToolsClass.response.put("outReplyMsg4", outReplyMsg4);
					String outMerchantRegNo = data
							.getStringExtra("outMerchantRegNo");
					KISToolsClass.response.put("outMerchantRegNo", outMerchantRegNo);
					String outTotalPoint = data
							.getStringExtra("outTotalPoint");
					KISToolsClass.response.put("outTotalPoint", outTotalPoint);
					String outReplyMsg3 = data.getStringExtra("outReplyMsg3");
					KISToolsClass.response.put("outReplyMsg3", outReplyMsg3);
					

					// Hands the filled response to KISToolsClass with the recovery flag off,
					// unlike the fallback path in _RegetLastResult.
					KISToolsClass._ProcessResponse(false);
				}
				else if (resultCode == RESULT_CANCELED) {
					GlobalClass.MessageBoxAutoClose("사용자 취소");
					KISToolsClass.KISCheckUpClear();
				}
				else if (resultCode == 1) {
					GlobalClass.MessageBoxAutoClose("기타 사유로 취소");
					KISToolsClass.KISCheckUpClear();
				}
			}
		} 
		
	}
	
	/**
	 * Rebuilds KISToolsClass.callType, callMode and the response map from the log entry saved
	 * under the check-up uuid, for use when the pay-list activity cannot be started. It applies
	 * the same non-empty overrides as _RegetLastResult before reading the log.
	 */
	private void _ProcessRecoveryPrepare(String in_xml)
	{
		String chkXml = "";
		String uuid = "";
		String bno = "";
		String callid = "";
		String serialno = "";
		String downpasswordno = "";
		String log = "";
		bno = ToolsClass.XmlGetValue(in_xml, "bno");
		if (!bno.equals(""))
		{
			KISToolsClass.bizNo = bno;
		}
		callid = ToolsClass.XmlGetValue(in_xml, "callid");
		if (!callid.equals(""))
		{
			GlobalClass.sPayViewCallId = callid;
		}
		serialno = ToolsClass.XmlGetValue(in_xml, "serialno");
		if (!serialno.equals(""))
		{
			KISToolsClass.serialNo = serialno;
		}
		downpasswordno = ToolsClass.XmlGetValue(in_xml, "downpasswordno");
		if (!downpasswordno.equals(""))
		{
			KISToolsClass.downPasswordNo = downpasswordno;
		}
		
		// 자동일련번호, 비밀번호 확인 ChkUp
		chkXml = ToolsClass.XmlGetValue(in_xml, "chkxml");
		uuid = ToolsClass.XmlGetValue(chkXml, "uuid");
		// The log is looked up by the uuid from the nested chkxml, the same key the pay-list
		// request would have used.
		log = KISToolsClass.LogFileGetData(this, uuid);
		
		
		// Each value is cut from the log between the start marker "[key]=[" and the end marker
		// "]," and trimmed, so the log text must keep that form for every key read here.
		KISToolsClass.callType = ToolsClass.GetBetweenString(log, "[type]=[", "],").trim();
		KISToolsClass.callMode = ToolsClass.GetBetweenString(log, "[mode]=[", "],").trim();
		// A new map replaces the previous response, matching what onActivityResult does, so both
		// paths hand KISToolsClass the same set of keys.
		KISToolsClass.response = new HashMap<String, String>();
		KISToolsClass.response.clear();
		String outIssuerName = ToolsClass.GetBetweenString(log, "[outIssuerName]=[", "],").trim();
		KISToolsClass.response.put("outIssuerName", outIssuerName);
		String outAddedPoint = ToolsClass.GetBetweenString(log, "[outAddedPoint]=[", "],").trim();
		KISToolsClass.response.put("outAddedPoint", outAddedPoint);
		String outUsablePoint = ToolsClass.GetBetweenString(log, "[outUsablePoint]=[", "],").trim();
		KISToolsClass.response.put("outUsablePoint", outUsablePoint);
		String inCatId = ToolsClass.GetBetweenString(log, "[inCatId]=[", "],").trim();
		KISToolsClass.response.put("inCatId", inCatId);
		String outJanAmt = ToolsClass.GetBetweenString(log, "[outJanAmt]=[", "],").trim();
		KISToolsClass.response.put("outJanAmt", outJanAmt);
		String outAuthNo = ToolsClass.GetBetweenString(log, "[outAuthNo]=[", "],").trim();
		KISToolsClass.response.put("outAuthNo", outAuthNo);
		String outAuthDate = ToolsClass.GetBetweenString(log, "[outAuthDate]=[", "],").trim();
		KISToolsClass.response.put("outAuthDate", outAuthDate);
		String kisuuid = ToolsClass.GetBetweenString(log, "[uuid]=[", "],").trim();
		KISToolsClass.response.put("uuid", kisuuid);
		String inTranAmt = ToolsClass.GetBetweenString(log, "[inTranAmt]=[", "],").trim();
		KISToolsClass.response.put("inTranAmt", inTranAmt);
		String outAccepterCode = ToolsClass.GetBetweenString(log, "[outAccepterCode]=[", "],").trim();
		KISToolsClass.response.put("outAccepterCode", outAccepterCode);
		String outReplyMsg2 = ToolsClass.GetBetweenString(log, "[outReplyMsg2]=[", "],").trim();
		KISToolsClass.response.put("outReplyMsg2", outReplyMsg2);
		String outReplyMsg4 = ToolsClass.GetBetweenString(log, "[outReplyMsg4]=[", "],").trim();
		KISToolsClass.response.put("outReplyMsg4", outReplyMsg4);
		String outMerchantRegNo = ToolsClass.GetBetweenString(log, "[outMerchantRegNo]=[", "],").trim();
		KISToolsClass.response.put("outMerchantRegNo", outMerchantRegNo);
		String outAccepterName = ToolsClass.GetBetweenString(log, "[outAccepterName]=[", "],").trim();
		KISToolsClass.response.put("outAccepterName", outAccepterName);
		String outReplyCode = ToolsClass.GetBetweenString(log, "[outReplyCode]=[", "],").trim();
		KISToolsClass.response.put("outReplyCode", outReplyCode);
		String outTotalPoint = ToolsClass.GetBetweenString(log, "[outTotalPoint]=[", "],").trim();
		KISToolsClass.response.put("outTotalPoint", outTotalPoint);
		String outIssuerCode = ToolsClass.GetBetweenString(log, "[outIssuerCode]=[", "],").trim();
		KISToolsClass.response.put("outIssuerCode", outIssuerCode);
		String outReplyMsg1 = ToolsClass.GetBetweenString(log, "[outReplyMsg1]=[", "],").trim();
		KISToolsClass.response.put("outReplyMsg1", outReplyMsg1);
		String outReplyMsg3 = ToolsClass.GetBetweenString(log, "[outReplyMsg3]=[", "],").trim();
		KISToolsClass.response.put("outReplyMsg3", outReplyMsg3);
		String inVatAmt = ToolsClass.GetBetweenString(log, "[inVatAmt]=[", "],").trim();
		KISToolsClass.response.put("inVatAmt", inVatAmt);
		String inSvcAmt = ToolsClass.GetBetweenString(log, "[inSvcAmt]=[", "],").trim();
		KISToolsClass.response.put("inSvcAmt", inSvcAmt);
	}
	
	/**
	 * Receives MAIN action broadcasts from init until onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result is saved with waits and retries, so it is handled on MyExecutor, one
			// broadcast at a time as on the UI thread; the screen is left on the UI thread.
			new MyExecutor().execute(() -> {
				synchronized (KISToolsClass.class) {
					// When KISBroadcastHandle reports true, the screen leaves for JobMainActivity;
					// the navigation is posted to the UI thread because this block runs on the
					// executor.
					if (KISToolsClass.KISBroadcastHandle(intent))
					{
						runOnUiThread(() -> onBackPressedNoClose());
					}
				}
			});
		}
	};

	/**
	 * Receives the MAIN action; the same receiver object is unregistered in onDestroy.
	 */
	private void init() {
		registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.MAIN"));
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Copies request fields from the shared XML into KISToolsClass statics, overwriting earlier
	 * values even with empty strings. It returns true on every path, so the callers' early returns
	 * are never taken.
	 */
	private boolean setParams() {
		String xtmp = "";
		String catid = "";
		
		
		xtmp = GlobalClass.sPayViewTempXml;
		
		KISToolsClass.bizNo = ToolsClass.XmlGetValue(xtmp, "bno");
		KISToolsClass.customerTelBusinessNo =  ToolsClass.XmlGetValue(xtmp, "custtelno");
		catid = ToolsClass.XmlGetValue(xtmp, "catid");
		// A catid shorter than 5 characters cannot hold a serial part plus four password digits,
		// so the defaults "1" and "0000" are used.
		if (catid.length() < 5)
		{
			KISToolsClass.serialNo = "1";
			KISToolsClass.downPasswordNo = "0000";
		}
		else
		{
			// The last four characters become the password and the rest the serial, using bounds
			// 0..length-4 and length-4..end; for "123456789" that gives serial "12345" and
			// password "6789".
			KISToolsClass.serialNo = ToolsClass.substring(catid, 0, catid.length() - 4);
			KISToolsClass.downPasswordNo = ToolsClass.substring(catid, catid.length() - 4);
		}
		// The moneysum text is converted by ToolsClass.ToInt and sent as the amount extra.
		KISToolsClass.amount = ToolsClass.ToInt(ToolsClass.XmlGetValue(xtmp, "moneysum"));
		KISToolsClass.storeName = ToolsClass.XmlGetValue(xtmp, "storename");
		KISToolsClass.storeagencyName = ToolsClass.XmlGetValue(xtmp, "storeagencyname");
		KISToolsClass.authNoForCancel = ToolsClass.XmlGetValue(xtmp, "authnoorg");
		KISToolsClass.authDateForCancel = ToolsClass.XmlGetValue(xtmp, "authdateorg");
		KISToolsClass.localNo = ToolsClass.XmlGetValue(xtmp, "localno");
		return true;
	}

	/**
	 * Shows a dialog that cannot be dismissed by back or outside touch; only the confirm button
	 * closes it, calling the given listener.
	 */
	public void alert(String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("확인", listener);
		alert.setCancelable(false);
		alert.setMessage(message);
		alert.show();
	}
	
	/**
	 * Opens JobMainActivity with reorder and no animation and finishes this screen.
	 */
	private void onBackPressedNoClose() {
		ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this, JobMainActivity.class));
	}

	/**
	 * Starts a card payment. callType and callMode are set before setParams so the check-up XML
	 * records them, and the uuid sent to the payment app is the same one saved in that XML.
	 */
	public void clickCard() {
		Intent myIntent = null;
		KISToolsClass.callType = "card";
		KISToolsClass.callMode = "pay";

		if (setParams() == false)
			return;

		myIntent = new Intent(KISToolsClass.kisMobileAction);

		// The current time in milliseconds as a decimal string serves as the transaction uuid, so
		// two requests in the same millisecond would share it.
		String uuid = String.valueOf(System.currentTimeMillis());
		myIntent.putExtra("uuid", uuid);

		myIntent.putExtra("bizNo", KISToolsClass.bizNo);
		myIntent.putExtra("serialNo", KISToolsClass.serialNo);
		myIntent.putExtra("downPasswordNo", KISToolsClass.downPasswordNo);
		myIntent.putExtra("type", KISToolsClass.callType);
		myIntent.putExtra("mode", KISToolsClass.callMode);
		myIntent.putExtra("amount", KISToolsClass.amount);
		myIntent.putExtra("taxFree", 0);
		myIntent.putExtra("fee", 0);
		
		// 할부 개월
		if (GlobalClass.iPayViewStartSplitMonth < 0 || 10 < GlobalClass.iPayViewStartSplitMonth)
		{
			// Values below 0 or above 10 are reset to 1.
			GlobalClass.iPayViewStartSplitMonth = 1;
		}
		// Months of 0 or 1 are sent as installment 0; only 2 to 10 are sent as is. For example 12
		// becomes 1 and is sent as 0, while 3 is sent as 3.
		if (GlobalClass.iPayViewStartSplitMonth <= 1)
		{
			myIntent.putExtra("installment", 0);
		}
		else
		{
			myIntent.putExtra("installment", GlobalClass.iPayViewStartSplitMonth);
		}
		
		KISToolsClass.KillKisApp(this);
		// The check-up XML is saved before the payment app starts, so a later recovery or result
		// can find this uuid.
		KISToolsClass.KISCheckUpSaveXml(_MakeCheckUpSaveXml(uuid, ""));
		
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK); // 액티비티를 모두 종료한 후 새로 시작
		startActivity(myIntent);
	}

	/**
	 * Starts a point or membership payment after the user picks a provider. Unlike the card path,
	 * no check-up XML is saved and the uuid is not kept.
	 */
	public void clickPoint() {
		KISToolsClass.callType = "point";
		KISToolsClass.callMode = "pay";

		if (setParams() == false)
			return;

		final CharSequence[] items = { "OK캐시백", "SKT멤버십", "KT멤버십",
				"LGU+멤버십" };
		AlertDialog.Builder oAlertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
		oAlertDialogBuilder.setTitle("포인트/멤버십 선택");
		oAlertDialogBuilder.setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent myIntent = null;

						String pointType = "ok";
						// List positions 0 to 3 map to ok, skt, kt and lgt in the order of items;
						// any other index keeps ok.
						switch (item) {
						case 0:
							pointType = "ok";
							break;
						case 1:
							pointType = "skt";
							break;
						case 2:
							pointType = "kt";
							break;
						case 3:
							pointType = "lgt";
							break;
						}

						myIntent = new Intent(KISToolsClass.kisMobileAction);
						myIntent.putExtra("uuid",String.valueOf(System.currentTimeMillis()));
						myIntent.putExtra("bizNo", KISToolsClass.bizNo);
						myIntent.putExtra("serialNo", KISToolsClass.serialNo);
						myIntent.putExtra("downPasswordNo",KISToolsClass.downPasswordNo);
						myIntent.putExtra("type", KISToolsClass.callType);
						myIntent.putExtra("mode", KISToolsClass.callMode);
						// The amount is sent under the point key here, not under amount.
						myIntent.putExtra("point", KISToolsClass.amount);
						// ok, skt, kt, lgt
						myIntent.putExtra("pointType", pointType);
						// localNo is only sent when it is non-empty.
						if (KISToolsClass.localNo.equals("") == false)
						{
							myIntent.putExtra("localNo", KISToolsClass.localNo);
						}
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK); // 액티비티를 모두 종료한
																	// 후 새로 시작
						startActivity(myIntent);
					}
				});
		oAlertDialogBuilder.show();
	}

	/**
	 * Starts a cash receipt payment after the user picks the receipt type; no check-up XML is
	 * saved.
	 */
	public void clickCash() {
		KISToolsClass.callType = "cash";
		KISToolsClass.callMode = "pay";

		if (setParams() == false)
			return;
		final CharSequence[] items = { "소비자 소득공제", "사업자 지출증빙" };
		AlertDialog.Builder oAlertDialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
		oAlertDialogBuilder.setTitle("현금영수증 종류선택");
		oAlertDialogBuilder.setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent myIntent = null;
						String cashReceiptType = "personal";

						// Position 0 gives personal and 1 gives business; any other index keeps
						// personal.
						switch (item) {
						case 0:
							cashReceiptType = "personal";
							break;
						case 1:
							cashReceiptType = "business";
							break;
						}

						myIntent = new Intent(KISToolsClass.kisMobileAction);
						myIntent.putExtra("uuid", String.valueOf(System.currentTimeMillis()));
						myIntent.putExtra("bizNo", KISToolsClass.bizNo);
						
						if (KISToolsClass.localNo.equals("") == false)
						{
							myIntent.putExtra("localNo", KISToolsClass.localNo);
						}
						
						
						myIntent.putExtra("serialNo", KISToolsClass.serialNo);
						myIntent.putExtra("downPasswordNo", KISToolsClass.downPasswordNo);
						myIntent.putExtra("type", KISToolsClass.callType);
						myIntent.putExtra("mode", KISToolsClass.callMode);
						myIntent.putExtra("amount", KISToolsClass.amount);
						myIntent.putExtra("taxFree", 0);
						myIntent.putExtra("fee", 0);
						myIntent.putExtra("cashReceiptType", cashReceiptType);

						// The custtelno value from the shared XML is the receipt number.
						myIntent.putExtra("cashReceiptNo", KISToolsClass.customerTelBusinessNo);
											
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK); // 액티비티를 모두 종료한
																	// 후 새로 시작
						startActivity(myIntent);
					}
				});
		oAlertDialogBuilder.show();
	}

	/**
	 * Starts a card cancellation of an earlier approval, identified by its approval number and
	 * date.
	 */
	public void clickCancel() {
		Intent myIntent = null;
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd",
				Locale.KOREA);
		KISToolsClass.callType = "card";
		KISToolsClass.callMode = "cancel";

		if (setParams() == false)
			return;

		String approvalNo = KISToolsClass.authNoForCancel;
		String approvalDate = KISToolsClass.authDateForCancel;

		// When no original approval date is given, today's date in yyMMdd form is sent;
		// KISToolsClass.authDateForCancel stays empty, so the check-up XML records an empty date.
		if (approvalDate.equals("")) {
			Date date = new Date();
			approvalDate = dateFormatter.format(date);
		}

		// Without an approval number nothing is sent; a message is shown and no check-up is saved.
		if (approvalNo.equals("")) {
			GlobalClass.MessageBoxAutoClose("취소 승인번호 미입력");
			return;
		}
		
		myIntent = new Intent(KISToolsClass.kisMobileAction);

		String uuid = String.valueOf(System.currentTimeMillis());
		myIntent.putExtra("uuid", uuid);

		myIntent.putExtra("bizNo", KISToolsClass.bizNo);
		
		if (KISToolsClass.localNo.equals("") == false)
		{
			myIntent.putExtra("localNo", KISToolsClass.localNo);
		}
				
		myIntent.putExtra("serialNo", KISToolsClass.serialNo);
		myIntent.putExtra("downPasswordNo", KISToolsClass.downPasswordNo);
		myIntent.putExtra("type", KISToolsClass.callType);
		myIntent.putExtra("mode", KISToolsClass.callMode);
		myIntent.putExtra("approvalNo", approvalNo);
		myIntent.putExtra("approvalDate", approvalDate);
		myIntent.putExtra("amount", KISToolsClass.amount);
		myIntent.putExtra("taxFree", 0);
		myIntent.putExtra("fee", 0);
		// Cancel always sends installment 0 regardless of the month setting.
		myIntent.putExtra("installment", 0);
		
		// Saved before startActivity, as in clickCard, so the cancel can be matched by uuid
		// afterwards.
		KISToolsClass.KISCheckUpSaveXml(_MakeCheckUpSaveXml(uuid, ""));
		
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK); // 액티비티를 모두 종료한 후 새로 시작
		startActivity(myIntent);
	}
	
	/**
	 * Builds the check-up record from the current call id and KISToolsClass statics, so it must
	 * run after setParams and after callType and callMode are set. Items are appended in a fixed
	 * order, with the amount as a decimal string.
	 */
	private String _MakeCheckUpSaveXml(String in_uuid, String in_socketno)
	{
		String xml = "";
		xml += ToolsClass.XmlMakeItem("callid", GlobalClass.sPayViewCallId);
		xml += ToolsClass.XmlMakeItem("uuid", in_uuid);
		xml += ToolsClass.XmlMakeItem("calltype", KISToolsClass.callType);
		xml += ToolsClass.XmlMakeItem("callmode", KISToolsClass.callMode);
		xml += ToolsClass.XmlMakeItem("bizno", KISToolsClass.bizNo);
		xml += ToolsClass.XmlMakeItem("serialno", KISToolsClass.serialNo);
		xml += ToolsClass.XmlMakeItem("downpasswordno", KISToolsClass.downPasswordNo);
		xml += ToolsClass.XmlMakeItem("amount", String.valueOf(KISToolsClass.amount));
		xml += ToolsClass.XmlMakeItem("approvalno", KISToolsClass.authNoForCancel);
		xml += ToolsClass.XmlMakeItem("approvaldate", KISToolsClass.authDateForCancel);
		// in_socketno is appended as given, without an item tag; both callers pass an empty
		// string.
		xml += in_socketno;
		return xml;
	}
}
