/*
 * Shows the card payments for one call, or in all-mode for the user, and starts cancel, receipt
 * and new-payment flows from them. onResume sets the header from
 * GlobalClass.iPayViewCardListViewAllModeFlag and calls _RefreshList, which fetches numbered XML
 * tags from DataClass.JTNetGetListAsync off the UI thread and turns them into JTNetItemClass rows
 * in listPay. JTNetItemAdapter draws those rows and wires each row's buttons back, through
 * GlobalClass.oThisJTNetPayListActivity, to the cancel and receipt methods, which hand the row to
 * JTNetPayToolsClass. GlobalClass.sPayViewCallId is shared state: row actions set it and an
 * all-mode refresh clears it.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class JTNetPayListActivity extends Activity
{
	/**
	 * Found in onCreate; each refresh gives it a new adapter.
	 */
	private ListView myList;
	/**
	 * The adapter is built over this same list object, so clearing or filling it changes what the
	 * adapter shows once it is notified.
	 */
	private ArrayList<JTNetItemClass> listPay = new ArrayList<JTNetItemClass>();

	private JTNetItemAdapter _adapter = null;
	/**
	 * Set by both row actions and reset to null at the start of each refresh.
	 */
	private JTNetItemClass _oSelectedLineData = null;

	/**
	 * Goes to JobMainActivity through the ToolsClass helper and finishes this screen, instead of
	 * the default finish alone.
	 */
	@Override public void onBackPressed()
	{
		Intent intent = new Intent(JTNetPayListActivity.this, JobMainActivity.class);
		ToolsClass.StartActivityReorderNoAnimationAndFinish(JTNetPayListActivity.this, intent);
	}

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The row button listeners read the activity back from this global and cast it, so it must
		// be set before any row is drawn.
		GlobalClass.oThisJTNetPayListActivity = this;

		setContentView(R.layout.cardpaylist);
		myList = (ListView)findViewById(R.id.cardpaylist_listview);
	}

	/**
	 * Cancels the row at iPosition: rows whose deal flag is not "1" and rows with an empty
	 * approval number stop with a message. Otherwise it sets the global call id, waits for
	 * GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync, ignores its result and then starts the
	 * card cancel on the UI thread with the row's store, terminal, business number, approval
	 * number and date, and amount.
	 */
	public void _ListViewCancelJobStart(int iPosition)
	{
		JTNetItemClass oLineData = listPay.get(iPosition);
		_oSelectedLineData = oLineData;

		if (oLineData.getdelngSe().equals("1") == false) {
			ToolsClass.MessageBoxAutoCloseShort(JTNetPayListActivity.this, "이미 취소된 결제건입니다");
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				_adapter.notifyDataSetChanged();
			}
		});

		String sAuthNo = oLineData.getconfmNo();
		if (sAuthNo.equals("")) {
			ToolsClass.MessageBoxAutoCloseShort(JTNetPayListActivity.this, "결제취소를 할 수 없습니다. ERR16061612");
			return;
		}

		String sAuthDate = oLineData.getconfmDe();
		// A money text that ToLong cannot parse is passed on as whatever that helper returns.
		long lOriMoney = ToolsClass.ToLong(oLineData.getMoneySum());

		GlobalClass.sPayViewCallId = oLineData.getCallIdNoLink();
		
		// thenAccept may run on a worker thread, so the cancel screen is started through
		// runOnUiThread.
		GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(GlobalClass.sPayViewCallId).thenAccept(result->
		{
			runOnUiThread(() ->
			{
				// The original authorization date is always passed empty.
				String sOriAuthDate = "";
				JTNetPayToolsClass.JTNetStartCardPayCancel(JTNetPayListActivity.this,  
						oLineData.getStoreName(), oLineData.getTrmnlNo(), oLineData.getBusinessNum(), sAuthNo, sAuthDate, lOriMoney, sOriAuthDate);
			});
		});
	}

	/**
	 * Shows a receipt for the row at iPosition, for active and cancelled payments alike; the mode
	 * argument is 1 when the deal flag is not "1" and 0 when it is. The future from
	 * JTNetPayToolsClass.PayShowReceiptAsync is returned, and the adapter's buttons ignore it.
	 */
	public CompletableFuture<Boolean> _ListViewReceiptJobStartAsync(int iPosition)
	{
		JTNetItemClass oLineData = listPay.get(iPosition);
		_oSelectedLineData = oLineData;

		boolean bIsCanceled = false;
		if (oLineData.getdelngSe().equals("1") == false) { bIsCanceled = true; }
		runOnUiThread(new Runnable() {
			public void run() {
				_adapter.notifyDataSetChanged();
			}
		});

		String sTradeId = oLineData.getconfmNo();

		// With no approval number the message is shown and a future that completes with false on
		// MyExecutor is returned.
		if (sTradeId.equals("")) {
			ToolsClass.MessageBoxAutoCloseShort(JTNetPayListActivity.this, "영수증 출력을 할 수 없습니다. ERR1611071715");
			return CompletableFuture.supplyAsync(()->{ return false; }, new MyExecutor());
		}

		String sTradeDate = oLineData.getconfmDe();

		long iTotalMoney = ToolsClass.ToLong(oLineData.getMoneySum());

		GlobalClass.sPayViewCallId = oLineData.getCallIdNoLink(); 

		return JTNetPayToolsClass.PayShowReceiptAsync(JTNetPayListActivity.this, sTradeId, (bIsCanceled?1:0), oLineData);
	}

	/**
	 * Treats a row tap as a cancel request by position; the adapter view and item arguments are
	 * not used.
	 */
	private void _CallItemClicked(AdapterView oAdapterView, int iPosition, JTNetItemClass oCallItem)
	{
		_ListViewCancelJobStart(iPosition);
	}

	/**
	 * Called from onResume. The wait of up to 30 seconds on the server runs off the UI thread. The
	 * list is cleared first, so a failed load leaves it empty.
	 */
	@SuppressWarnings("unused")
	private void _RefreshList()
	{
		_oSelectedLineData = null;
		listPay.clear();
		if (_adapter != null) { _adapter.notifyDataSetChanged(); }

		// In all-mode the call id filter sent to the list request is emptied.
		if (GlobalClass.iPayViewCardListViewAllModeFlag == 1) {
			GlobalClass.sPayViewCallId = "";
		}

		// Returning here leaves the list, already cleared above, empty.
		if (ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) == false) {
			GlobalClass.MessageBoxAutoClose("네트워크 미연결. 다시 해주십시오");
			return;
		}

		// The wait runs on MyExecutor. The rows are built on the UI thread, into a list cleared
		// again there, so two overlapping loads do not add their rows twice.
		new MyExecutor().execute(() -> {
			String sResult;
			try {
				CompletableFuture<String> loCF = DataClass.JTNetGetListAsync(GlobalClass.sUserId, GlobalClass.sPayViewCallId);
				// A timeout or any other failure of the request shows a message and returns,
				// leaving the list empty.
				sResult = loCF.get(30, TimeUnit.SECONDS);
			} catch (Exception ex) {
				GlobalClass.MessageBoxAutoClose("네트워크 미연결. 다시 해주십시오 2"); return;
			}

			runOnUiThread(() -> {
				listPay.clear();
				int i = 1;
				// Reads rows tagged 1, 2, 3 and so on until the first index whose result tag is
				// empty, with at most 999 rows; with result1 to result3 present and result4
				// absent, three rows are added.
				while ((i < 1000) && ((ToolsClass.XmlGetValue(sResult, "result" + String.valueOf(i))).equals("") == false))
				{
					String sAuthNo = ToolsClass.XmlGetValue(sResult, "authno" + String.valueOf(i));
					String sAuthDate = ToolsClass.XmlGetValue(sResult, "authdate" + String.valueOf(i));
					String sCardName = ToolsClass.XmlGetValue(sResult, "cardname" + String.valueOf(i));
					String sCardNo = ToolsClass.XmlGetValue(sResult, "cardno" + String.valueOf(i));
					String sTotalMoney = ToolsClass.XmlGetValue(sResult, "totalmoney" + String.valueOf(i));
					String sJobStatus = ToolsClass.XmlGetValue(sResult, "jobstatus" + String.valueOf(i));
					String sLinkCancelDate = ToolsClass.XmlGetValue(sResult, "canceldate" + String.valueOf(i));
					String sBusinessNum = ToolsClass.XmlGetValue(sResult, "businessno" + String.valueOf(i));
					String sStoreName = ToolsClass.XmlGetValue(sResult, "storename" + String.valueOf(i));
					String sDestination = ToolsClass.XmlGetValue(sResult, "destination" + String.valueOf(i));
					String sCallId = ToolsClass.XmlGetValue(sResult, "callidnolink" + String.valueOf(i));
					String sCatId = ToolsClass.XmlGetValue(sResult, "catid" + String.valueOf(i));
					if (sCatId.equals("")) { sCatId = ToolsClass.XmlGetValue(sResult, "trmnlno" + String.valueOf(i)); }

					JTNetItemClass oItem = new JTNetItemClass();
					// For a 14-character yyyyMMddHHmmss value, characters 2 to 8 give yyMMdd and 8
					// to 14 give HHmmss; getView puts the "20" back.
					oItem.setconfmDe(ToolsClass.substring(sAuthDate, 2, 8));
					oItem.setconfmTime(ToolsClass.substring(sAuthDate, 8, 14));
					oItem.setconfmNo(sAuthNo);
					oItem.setissuCmpnyNm(sCardName);
					oItem.setcardNo(sCardNo);
					oItem.setMoneySum(sTotalMoney);
					// Job status "1" keeps the row active; any other value marks it cancelled, and
					// a non-empty cancel date then replaces the shown date and time.
					if (sJobStatus.equals("1")) { oItem.setdelngSe("1"); } else {
						oItem.setdelngSe("0");
						if (sLinkCancelDate.equals("") == false) {
							oItem.setconfmDe(ToolsClass.substring(sLinkCancelDate, 2, 8));
							oItem.setconfmTime(ToolsClass.substring(sLinkCancelDate, 8, 14));
						}
					}
					oItem.setBusinessNum(sBusinessNum);
					oItem.setStoreName(sStoreName);
					oItem.setTrmnlNo(sCatId);
					oItem.setCallDest(sDestination);

					oItem.setCallIdNoLink(sCallId);

					listPay.add(oItem);

					i ++;
				}

				// A new adapter is built on every load, so the first visible position is saved and
				// restored to keep the scroll place.
				_adapter = new JTNetItemAdapter(JTNetPayListActivity.this, R.layout.cardpaylist_line, listPay);
				try {
					int iSavedPosition = myList.getFirstVisiblePosition();
					myList.setAdapter(_adapter);
					myList.setSelection(iSavedPosition);
				} catch(Exception ex) {}

		
				runOnUiThread(new Runnable() {
					public void run() {
						_adapter.notifyDataSetChanged();
					}
				});

				// Row taps do nothing; actions come only from the buttons inside each row.
				myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView oAdapterView, View oView, int iPosition, long lId) {}
				});
			});
		});
	}

	@Override public void onResume()
	{
		super.onResume();

		// With the flag at 0, the header shows the selected call's destination and store and the
		// bottom buttons are visible; otherwise fixed texts are shown and the buttons hidden. An
		// exception here, such as a null call item, is swallowed, and the refresh below still
		// runs.
		LinearLayout loLayout = (LinearLayout)findViewById(R.id.cardpaylist_bottombuttonlayout);
		try {
			if (GlobalClass.iPayViewCardListViewAllModeFlag == 0) {
				ToolsClass.TextViewSet(JTNetPayListActivity.this, R.id.cardpaylist_destination, GlobalClass.oPayViewCallItem.getDestination());
				ToolsClass.TextViewSet(JTNetPayListActivity.this, R.id.cardpaylist_storename, GlobalClass.oPayViewCallItem.getDisplayStoreName());
				loLayout.setVisibility(View.VISIBLE);
			} else {
				ToolsClass.TextViewSet(JTNetPayListActivity.this, R.id.cardpaylist_destination,"현재 4일치 자료가 표시됩니다");
				ToolsClass.TextViewSet(JTNetPayListActivity.this, R.id.cardpaylist_storename,"본인 결제 전체 리스트 (스와이프)");
				loLayout.setVisibility(View.GONE);
			}
		} catch(Exception ex) { }

		// The list is reloaded from the server on every resume.
		_RefreshList();
	}

	/**
	 * Caches a row's child views; stored as the row view's tag so recycled rows skip the
	 * findViewById calls.
	 */
	private static class ViewHolder
	{
		public LinearLayout llBackground;
		public TextView tvStatusButton;
		public TextView tvDate;
		public TextView tvCardInfo;
		public TextView tvTotalMoney;
		public TextView tvAuthNo;
		public TextView tvButtonCancel2;
		public TextView tvButtonReceipt;
		public TextView tvStoreName;
		public TextView tvDestination;
	}

	public class JTNetItemAdapter extends ArrayAdapter<JTNetItemClass>
	{
		private final String TAG = "JTNetItemAdapter";

		private void _Debug(String s)
		{
		}

		/**
		 * The same list object the activity fills, so positions here match positions in listPay.
		 */
		private ArrayList<JTNetItemClass> _oaDraneRioItems;

		public JTNetItemAdapter(Context oContext, int iResourceId, ArrayList<JTNetItemClass> oaDraneRioItems)
		{
			super(oContext, iResourceId, oaDraneRioItems);
			_oaDraneRioItems = oaDraneRioItems;
		}

		/**
		 * Reuses oConvertView when given and otherwise inflates a row and its holder. A missing
		 * row or one with an empty approval number is drawn from a placeholder item labelled
		 * "삭제자료"; its deal flag is empty, so it takes the cancelled branch and shows only the
		 * receipt button.
		 */
		@Override public View getView(int iPosition, View oConvertView, ViewGroup oParent)
		{
			ViewHolder oViewHolder = null;
			View oView = oConvertView;

			if (oView == null)
			{
				LayoutInflater loLi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				oView = loLi.inflate(R.layout.cardpaylist_line, null);

				oViewHolder = new ViewHolder();
				oViewHolder.llBackground = (LinearLayout)oView.findViewById(R.id.mcpaylist_line_background);
				oViewHolder.tvAuthNo = (TextView)oView.findViewById(R.id.mcpaylist_line_authno);
				oViewHolder.tvButtonCancel2 = (TextView)oView.findViewById(R.id.mcpaylist_line_buttoncancel);
				oViewHolder.tvButtonReceipt = (TextView)oView.findViewById(R.id.mcpaylist_line_buttonreceipt);
				oViewHolder.tvCardInfo = (TextView)oView.findViewById(R.id.mcpaylist_line_cardinfo);
				oViewHolder.tvDate = (TextView)oView.findViewById(R.id.mcpaylist_line_date);
				oViewHolder.tvStatusButton = (TextView)oView.findViewById(R.id.mcpaylist_line_statusbutton);
				oViewHolder.tvTotalMoney = (TextView)oView.findViewById(R.id.mcpaylist_line_totalmoney);
				oViewHolder.tvStoreName = (TextView)oView.findViewById(R.id.mcpaylist_line_storename);
				oViewHolder.tvDestination = (TextView)oView.findViewById(R.id.mcpaylist_line_destination);

				oView.setTag(oViewHolder);
			} else {
				oViewHolder = (ViewHolder)oView.getTag();
			}

			JTNetItemClass oLineData = null;
			try { oLineData = _oaDraneRioItems.get(iPosition);
			} catch (Exception ex) { }

			if ((oLineData == null) || (oLineData.getconfmNo().equals(""))) {
				oLineData = new JTNetItemClass();
				oLineData.setissuCmpnyNm("삭제자료");
				oLineData.setconfmNo("삭제자료");
			}

			if (oLineData.getdelngSe().equals("1")) {
				oViewHolder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_status_complete);
				oViewHolder.tvStatusButton.setTextColor(Color.WHITE);
				oViewHolder.tvStatusButton.setText("카드\n완료");

				oViewHolder.tvButtonCancel2.setVisibility(View.VISIBLE);
				oViewHolder.tvButtonReceipt.setVisibility(View.VISIBLE);

				// Recycled views keep old listeners, so the position is stored in the tag and read
				// when clicked, and listeners are set again on each bind.
				oViewHolder.tvButtonCancel2.setTag(iPosition);
				oViewHolder.tvButtonCancel2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View oView)
					{
						JTNetPayListActivity oThisActivity = (JTNetPayListActivity)GlobalClass.oThisJTNetPayListActivity;
						int iPosition = ToolsClass.ToInt(oView.getTag().toString());
						oThisActivity._ListViewCancelJobStart(iPosition);
					}
				});

				oViewHolder.tvButtonReceipt.setTag(iPosition);
				oViewHolder.tvButtonReceipt.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View oView)
					{
						JTNetPayListActivity oThisActivity = (JTNetPayListActivity)GlobalClass.oThisJTNetPayListActivity;
						int iPosition = ToolsClass.ToInt(oView.getTag().toString());
						oThisActivity._ListViewReceiptJobStartAsync(iPosition);
					}

				});
			} else {
				oViewHolder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_cancel_button);
				oViewHolder.tvStatusButton.setTextColor(Color.parseColor("#F01446"));
				oViewHolder.tvStatusButton.setText("카드\n취소");

				// INVISIBLE keeps the button's space, so cancelled and active rows line up.
				oViewHolder.tvButtonCancel2.setVisibility(View.INVISIBLE);
				oViewHolder.tvButtonReceipt.setVisibility(View.VISIBLE);

				oViewHolder.tvButtonReceipt.setTag(iPosition);
				oViewHolder.tvButtonReceipt.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View oView)
					{
						JTNetPayListActivity oThisActivity = (JTNetPayListActivity)GlobalClass.oThisJTNetPayListActivity;
						int iPosition = ToolsClass.ToInt(oView.getTag().toString());
						oThisActivity._ListViewReceiptJobStartAsync(iPosition);
					}
				});
			}

			oViewHolder.tvAuthNo.setText("승인번호 : " + oLineData.getconfmNo());
			oViewHolder.tvCardInfo.setText(oLineData.getcardNo() + "\n(" + oLineData.getissuCmpnyNm() + ")");

			// "20" + yyMMdd + HHmmss gives 14 digits, shown as yyyy-MM-dd HH:mm:ss. A placeholder
			// row has no date, so its parts come out empty.
			String sDate = "20" + oLineData.getconfmDe() + oLineData.getconfmTime();
			sDate = sDate.replace("-", "");
			sDate = sDate.replace(":", "");
			sDate = sDate.replace(" ", "");
			sDate = ToolsClass.substring(sDate, 0, 4) + "-" + ToolsClass.substring(sDate, 4, 6) + "-" + ToolsClass.substring(sDate, 6, 8)
					+ " " + ToolsClass.substring(sDate, 8, 10) + ":" + ToolsClass.substring(sDate, 10, 12) + ":" + ToolsClass.substring(sDate, 12, 14);

			oViewHolder.tvDate.setText(sDate);
			// The amount text goes through NumString2CommaString before the currency suffix is
			// added.
			oViewHolder.tvTotalMoney.setText("금액 : " + ToolsClass.NumString2CommaString(oLineData.getMoneySum()) + "원");
			// Store and destination are shown per row only in all-mode; in single-call mode the
			// header already shows them.
			if (GlobalClass.iPayViewCardListViewAllModeFlag == 0) {
				oViewHolder.tvStoreName.setVisibility(View.GONE);
				oViewHolder.tvDestination.setVisibility(View.GONE);
			} else {
				String sDebugStr = oLineData.getStoreName();
				oViewHolder.tvStoreName.setText(sDebugStr);
				oViewHolder.tvDestination.setText(oLineData.getCallDest());
				oViewHolder.tvStoreName.setVisibility(View.VISIBLE);
				oViewHolder.tvDestination.setVisibility(View.VISIBLE);
			}

			return oView;
		}
	}

	/**
	 * Starts a new card payment for the selected call; without a selected call item it does
	 * nothing.
	 */
	public void onClickPayStart(View oView)
	{               
		if (GlobalClass.oPayViewCallItem == null) { return; }

		// The button stays disabled until the pre-payment check has finished and the payment
		// screen call has returned on the UI thread.
		oView.setEnabled(false);
		
		GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(GlobalClass.oPayViewCallItem.getCallIdNo()).thenAccept(result->
		{
			runOnUiThread(() ->
			{
				// The user id is always passed empty, and the customer phone comes from the
				// selected call item.
				String sUserId = "";
				String sCatId = GlobalClass.sPayViewCatId;
				String sBusinessNo = GlobalClass.sPayViewBusinessNo;
				String sStoreName = GlobalClass.oPayViewCallItem.getDisplayStoreName();

				// The amount comes from GlobalClass.sPayViewStartOrderMoney.
				long lOriMoney = ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney);

				String sCustTel = GlobalClass.GetCustTelFromCallItem(GlobalClass.oPayViewCallItem);
				JTNetPayToolsClass.JTNetStartCardPayWithMoneyInput(JTNetPayListActivity.this, sStoreName, sCatId, sBusinessNo, lOriMoney, sUserId, sCustTel);

				oView.setEnabled(true);
			});
		});
	}
	
	/**
	 * Behaves exactly like the back key.
	 */
	public void onClickClose(View oView) {
		onBackPressed();
	}
}
