/*
 * Shows the payment records for one call, or for all of the user's own payments, in a list, and
 * lets the user cancel a record, view its receipt or start a new card payment. Each onResume first
 * checks for a pending card job and then calls _RefreshList. _RefreshList fetches the list as XML
 * on a background thread, parses numbered tags into KsnetVanPgItemClass objects and then swaps
 * them into listPay and binds a new adapter. The row buttons reach back into this activity through
 * GlobalClass.oThisKsnetVanPgPayListActivity, passing a row position that indexes listPay.
 * GlobalClass.iPayViewCardListViewAllModeFlag decides both the header text and which row fields
 * are shown.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import java.util.concurrent.TimeUnit;

public class KsnetVanPgPayListActivity extends Activity
{
	/**
	 * Bound to a fresh adapter after every reload, keeping the first visible position across
	 * reloads.
	 */
	private ListView myList;
	/**
	 * Backing list shared with the adapter. It is only replaced in onPostExecute, so positions
	 * stored in row button tags index into it.
	 */
	private ArrayList<KsnetVanPgItemClass> listPay = new ArrayList<KsnetVanPgItemClass>();
	/**
	 * Null until the first load finishes. Until then, the notifyDataSetChanged calls that use it
	 * are wrapped in try blocks.
	 */
	private KsnetVanPgItemAdapter _adapter = null;
	/**
	 * Set to the row the user last pressed cancel or receipt on. It is reset to null at the start
	 * of each reload.
	 */
	private KsnetVanPgItemClass _oSelectedLineData = null;

	public KsnetVanPgPayListActivity()
	{

	}

	/**
	 * Renders each KsnetVanPgItemClass as one card-payment row. Complete rows get cancel and
	 * receipt buttons, and cancelled rows get a cancelled badge.
	 */
	public class KsnetVanPgItemAdapter extends ArrayAdapter<KsnetVanPgItemClass>
	{

		/**
		 * The same list passed to super. Because listPay is handed in, rows read the activity's
		 * current data directly.
		 */
		private ArrayList<KsnetVanPgItemClass> _oaKsnetVanPgItems;
		private final String TAG = "KsnetVanPgitemadapter";

		public KsnetVanPgItemAdapter(Context context, int textViewResourceId, ArrayList<KsnetVanPgItemClass> items)
		{
			super(context, textViewResourceId, items);
			_oaKsnetVanPgItems = items;

		}

		/**
		 * Reuses recycled row views through a ViewHolder, so every field and listener must be set
		 * again on each call, or a recycled row would keep the previous record's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.cardpaylist_line, null);
				holder = new ViewHolder();
				holder.llBack = (LinearLayout) v.findViewById(R.id.mcpaylist_line_background);
				holder.tvAuthNo = (TextView) v.findViewById(R.id.mcpaylist_line_authno);
				holder.tvButtonCancel = (TextView) v.findViewById(R.id.mcpaylist_line_buttoncancel);
				holder.tvButtonReceipt = (TextView) v.findViewById(R.id.mcpaylist_line_buttonreceipt);
				holder.tvCardInfo = (TextView) v.findViewById(R.id.mcpaylist_line_cardinfo);
				holder.tvDate = (TextView) v.findViewById(R.id.mcpaylist_line_date);
				holder.tvStatusButton = (TextView) v.findViewById(R.id.mcpaylist_line_statusbutton);
				holder.tvTotalMoney = (TextView) v.findViewById(R.id.mcpaylist_line_totalmoney);
				holder.tvStoreName = (TextView) v.findViewById(R.id.mcpaylist_line_storename);
				holder.tvDestination = (TextView) v.findViewById(R.id.mcpaylist_line_destination);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// An out-of-range position makes get throw. The exception is swallowed, leaving oCEI
			// null, and the next check replaces it with a placeholder.
			KsnetVanPgItemClass oCEI = null;
			try {
				oCEI = _oaKsnetVanPgItems.get(position);
			} catch (Exception e1) {

			}


 			// A missing record, or one with an empty approval number, is shown as a placeholder
 			// whose card name and approval number are both set to the same marker text.
 			if ((oCEI == null) || (oCEI.getAPPROVAL_NUM().equals("")) ) {
				oCEI = new KsnetVanPgItemClass();
				oCEI.setCARD_NAME("삭제자료");
				oCEI.setAPPROVAL_NUM("삭제자료");
			}

			// Only job status "1" counts as a complete payment. Any other value takes the
			// cancelled branch, which hides both action buttons.
			if (oCEI.getJobStatus().equals("1"))			{

				holder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_status_complete);
				holder.tvStatusButton.setTextColor(Color.WHITE);

				// A record is treated as a cash receipt when its card number text contains the
				// cash-receipt marker. That changes only the labels here.
				if (oCEI.getCARD_NUM().indexOf("현금영수증") >= 0)
				{
					holder.tvStatusButton.setText("현금\n완료");
					holder.tvButtonCancel.setText("현금\n취소");
				}
				else
				{
					holder.tvStatusButton.setText("카드\n완료");
					holder.tvButtonCancel.setText("카드\n취소");
				}
				holder.tvButtonCancel.setVisibility(View.VISIBLE);
				holder.tvButtonReceipt.setVisibility(View.VISIBLE);

				// The row position travels in the view tag, so the shared listener can find which
				// row was pressed. It is read back through toString and ToolsClass.ToInt.
				holder.tvButtonCancel.setTag(position);
				holder.tvButtonCancel.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						KsnetVanPgPayListActivity oParent = (KsnetVanPgPayListActivity) GlobalClass.oThisKsnetVanPgPayListActivity;
						oParent._ListViewCancelJobStart(ToolsClass.ToInt(v.getTag().toString()));
					}
				});

				holder.tvButtonReceipt.setTag(position);
				holder.tvButtonReceipt.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						KsnetVanPgPayListActivity oParent = (KsnetVanPgPayListActivity) GlobalClass.oThisKsnetVanPgPayListActivity;
						oParent._ListViewReceiptJobStart(ToolsClass.ToInt(v.getTag().toString()));
					}
				});
			}
			else
			{
				holder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_cancel_button);
				holder.tvStatusButton.setTextColor(Color.parseColor("#F01446"));
				holder.tvStatusButton.setText("카드\n취소");
				holder.tvButtonCancel.setVisibility(View.INVISIBLE);
				holder.tvButtonReceipt.setVisibility(View.INVISIBLE);
			}

			holder.tvAuthNo.setText("승인번호 : "+oCEI.getAPPROVAL_NUM());
			holder.tvCardInfo.setText(oCEI.getCARD_NUM()+"\n("+oCEI.getCARD_NAME()+")");
			// Separators are stripped to leave a digit string like YYMMDDhhmmss, which is rebuilt
			// as 20YY-MM-DD hh:mm:ss.
			String sDate = oCEI.getAPPROVAL_DATE_();

			sDate = sDate.replace("-","");
			sDate = sDate.replace(":","");
			sDate = sDate.replace(" ","");

			// If fewer than 12 characters remain, substring throws. The stripped string is then
			// shown unchanged.
			try
			{
				sDate = "20" + sDate.substring(0, 2) + "-" + sDate.substring(2, 4) + "-" + sDate.substring(4, 6) + " " + sDate.substring(6, 8) + ":" + sDate.substring(8, 10) + ":" + sDate.substring(10, 12);
			}
			catch (Exception err)
			{

			}
			holder.tvDate.setText(sDate);

			// Only a van name of exactly "ksnetvan" is labelled VAN. Any other value, including
			// empty, is labelled PG.
			String sVanPgGubun = "PG";

			if (oCEI.getVanName_().equals("ksnetvan"))
			{
				sVanPgGubun = "VAN";
			}
			holder.tvTotalMoney.setText("금액 : "+ ToolsClass.NumString2CommaString(String.valueOf(oCEI.getTOTAL_AMOUNT()))+"원("+sVanPgGubun+")"  );

			// In single-call mode (flag 0), onResume already shows the call's store and
			// destination in the header, so the per-row copies are hidden.
			if (GlobalClass.iPayViewCardListViewAllModeFlag == 0)
			{
				holder.tvStoreName.setVisibility(View.GONE);
				holder.tvDestination.setVisibility(View.GONE);
			}
 			else
			{
				String sStoreName = oCEI.getSHOP_NAME();
				holder.tvStoreName.setText(sStoreName);
				holder.tvDestination.setText(oCEI.getCallDest());
				holder.tvStoreName.setVisibility(View.VISIBLE);
				holder.tvDestination.setVisibility(View.VISIBLE);
			}
			return v;
		}

		private void _Debug(String msg)
		{
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		public TextView tvTotalMoney;
		public TextView tvCardInfo;
		public TextView tvDestination;
		public TextView tvStoreName;
		public TextView tvDate;
		public TextView tvAuthNo;
		public TextView tvStatusButton;
		public TextView tvButtonCancel;
		public TextView tvButtonReceipt;
		public LinearLayout llBack;
	}

	/**
	 * Back always goes to JobMainActivity instead of the previous screen, finishing this one.
	 */
	@Override
	public void onBackPressed()
	{
		Intent oIntent = new Intent(this,JobMainActivity.class);
		ToolsClass.StartActivityReorderNoAnimationAndFinish(this, oIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published globally so that adapter row listeners can call _ListViewCancelJobStart and
		// _ListViewReceiptJobStart.
		GlobalClass.oThisKsnetVanPgPayListActivity = this;

		setContentView(R.layout.cardpaylist);
		myList = (ListView) findViewById(R.id.cardpaylist_listview);
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if the global still points at this instance, so a newer instance that
		// registered later keeps its reference.
		if (GlobalClass.oThisKsnetVanPgPayListActivity == this)
		{
			GlobalClass.oThisKsnetVanPgPayListActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * iIndex is a position into listPay. Rows that are not complete are rejected before any
	 * lookup.
	 */
	public void _ListViewCancelJobStart(final int iIndex)
	{
		final KsnetVanPgItemClass oLineData = listPay.get(iIndex);
		_oSelectedLineData = oLineData;

		if (!oLineData.getJobStatus().equals("1"))
		{
			//이미 취소됨. 작업이 필요없다.
			ToolsClass.MessageBoxAutoCloseShort(this, "이미 취소된 결제건입니다");
			return;
		}


		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{// Notify the data that there is a change
					_adapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
				}
			}
		});

		String sApprovalNum = oLineData.getAPPROVAL_NUM();


		// An empty approval number gives no record to cancel against, so the cancel stops with an
		// error code.
		if (sApprovalNum.equals(""))
		{
			ToolsClass.MessageBoxAutoCloseShort(this, "결제취소를 할 수 없습니다. ERR16061612");
			return;
		}
		// The lookups and the cancel start run on a MyExecutor thread. Inside the lambda, this
		// still refers to the activity, which is passed to KsnetVanPgPayCancelStart.
		new MyExecutor().execute(() -> {
			try
			{
				String sCallId = oLineData.getCallIdNoLink();

				// Each lookup waits up to 10 seconds on this MyExecutor thread. A timeout or failure
				// throws into the catch, which shows the error, so no cancel is started.
				String sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get(10, TimeUnit.SECONDS);
				String sStoreAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get(10, TimeUnit.SECONDS);
				String sVanName = oLineData.getVanName_();

				// Cash-receipt rows are rejected here, after the store lookups have already run.
				// The message says drivers cannot issue or cancel them.
				if (oLineData.getCARD_NUM().indexOf("현금영수증") >= 0)
				{
					GlobalClass.MessageBoxAutoClose("현금영수증은 기사가 발급/취소할 수 없습니다");
					return;
				}

				// Waits up to 10 seconds for the recalculation preparation before the cancel is
				// started. A timeout throws into the catch, so no cancel starts.
				GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(sCallId).get(10, TimeUnit.SECONDS);


				// The van name is prefixed as a vanselect element ahead of the row's stored XML.
				// Together they form the XML item passed to the cancel call.
				String sVanSelect = "<vanselect>" + oLineData.getVanName_() + "</vanselect>";
				String sXmlItem = sVanSelect + oLineData.getXml();

				KsnetVanPgToolsClass.KsnetVanPgPayCancelStart(this, sApprovalNum, oLineData.getSHOP_BIZ_NUM(), oLineData.getAPPROVAL_DATE_(), sCallId, sStoreName, sStoreAgencyName, oLineData.getTOTAL_AMOUNT(), sXmlItem);
			}
			catch (Exception err)
			{
				GlobalClass.MessageBoxAutoClose("err " + err.getMessage());
			}
		});
	}

	/**
	 * Uses the same row and status checks as cancel, but has no approval-number check. Its two
	 * lookups wait on the calling thread, not on MyExecutor.
	 */
	public void _ListViewReceiptJobStart(final int iIndex)
	{
		final KsnetVanPgItemClass oLineData = listPay.get(iIndex);
		_oSelectedLineData = oLineData;

		if (!oLineData.getJobStatus().equals("1"))
		{
			ToolsClass.MessageBoxAutoCloseShort(this, "이미 취소된 결제건입니다");
			return;
		}

		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{// Notify the data that there is a change
					_adapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
				}
			}
		});

		String sApprovalNum = oLineData.getAPPROVAL_NUM();

		try
		{
			String sCallId = oLineData.getCallIdNoLink();
			String sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get(10, TimeUnit.SECONDS);
			String sStoreAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get(10, TimeUnit.SECONDS);

			// The empty string sits in the XML-item position that the cancel path fills. The row
			// object itself is also passed along.
			KsnetVanPgToolsClass.KsnetVanPgReceiptViewStart(this, sApprovalNum, oLineData.getSHOP_BIZ_NUM(), oLineData.getAPPROVAL_DATE_(), sCallId, sStoreName, sStoreAgencyName, oLineData.getTOTAL_AMOUNT(), "",oLineData);
		}
		catch (Exception err)
		{
			GlobalClass.MessageBoxAutoClose("err " + err.getMessage());
		}
	}

	private void _CallItemClicked(AdapterView parent, final int iIndex, KsnetVanPgItemClass cei)
	{
		_ListViewCancelJobStart(iIndex);
	}


	private void _WaitPopupViewSet(int iFlag)
	{
	}

	/**
	 * Shows a wait box, loads the list off the UI thread and rebuilds the adapter. Called from
	 * onResume, so each return to this screen reloads.
	 */
	private void _RefreshList()
	{
		ToolsClass.WaitboxShow(this, "결제 내역 로드중", "결제 내역을 읽어오고 있습니다\n\n건수가 많을 경우 잠시 까만 화면이 나올 수 있습니다\n\n잠시 기다려 주십시오");
		_WaitPopupViewSet(1);

		AsyncTask<Void, Void, Void> aTask = new AsyncTask<Void, Void, Void>()
		{

			// Fields of the task object. The loop overwrites them for each item, and
			// iProgressCount is read on the UI thread by onProgressUpdate.
			String sResult, sAuthNo, sTotalMoney, sLine, sAuthDate, sCardName, sCardNo, sJobStatus, sCancelDate, sBusinessNo, sStoreName, sDestination, sCallIdNoLink;
			String sVanName = "";
			String sXmlItem = "";
			int iProgressCount;
			ArrayList<KsnetVanPgItemClass> listLoaded = new ArrayList<KsnetVanPgItemClass>();

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				_oSelectedLineData = null;
				listLoaded.clear();
				iProgressCount = 0;

				// In all-payments mode the call id is cleared before the fetch. The same cleared
				// global is later used by onClickPayStart.
				if (GlobalClass.iPayViewCardListViewAllModeFlag == 1)
				{
					GlobalClass.sPayViewCallId = "";
				}

				String sData = "";

				try
				{
					// Waits without a timeout. On failure sData stays empty, result1 is then
					// empty, the loop stops at once and the screen shows an empty list.
					sData = DataClass.KsnetVanPgGetListWorkerAsync(GlobalClass.sUserId, GlobalClass.sPayViewCallId).get();
				}
				catch (Exception err)
				{
				}

				// Items come as tags suffixed 1, 2, 3 and so on. Reading stops at the first empty
				// result<i>, or after 999 items.
				for(int i = 1; i < 1000; i++)
				{
					iProgressCount = i;
					sResult = ToolsClass.XmlGetValue(sData, "result" + String.valueOf(i));
					if (sResult.equals(""))
					{
						break; //없으면 빠져나간다.
					}

					sAuthNo = ToolsClass.XmlGetValue(sData, "authno" + String.valueOf(i));
					sAuthDate = ToolsClass.XmlGetValue(sData, "authdate" + String.valueOf(i));
					sCardName = ToolsClass.XmlGetValue(sData, "cardname" + String.valueOf(i));
					sCardNo = ToolsClass.XmlGetValue(sData, "cardno" + String.valueOf(i));
					sTotalMoney = ToolsClass.XmlGetValue(sData, "totalmoney" + String.valueOf(i));
					sJobStatus = ToolsClass.XmlGetValue(sData, "jobstatus" + String.valueOf(i));
					sCancelDate = ToolsClass.XmlGetValue(sData, "canceldate" + String.valueOf(i));
					sBusinessNo = ToolsClass.XmlGetValue(sData, "businessno" + String.valueOf(i));
					sStoreName = ToolsClass.XmlGetValue(sData, "storename" + String.valueOf(i));
					sDestination = ToolsClass.XmlGetValue(sData, "destination" + String.valueOf(i));
					sCallIdNoLink = ToolsClass.XmlGetValue(sData, "callidnolink" + String.valueOf(i));
					sVanName = ToolsClass.XmlGetValue(sData, "vanname" + String.valueOf(i));
					sXmlItem = ToolsClass.XmlGetValue(sData, "xmlitem" + String.valueOf(i));


					KsnetVanPgItemClass oKviClass = new KsnetVanPgItemClass();
					oKviClass.setAPPROVAL_DATE_(sAuthDate);
					oKviClass.setAPPROVAL_NUM(sAuthNo);
					oKviClass.setCARD_NAME(sCardName);
					oKviClass.setCARD_NUM(sCardNo);
					oKviClass.setTOTAL_AMOUNT(sTotalMoney);

					oKviClass.setJobStatus(sJobStatus);
					oKviClass.setVanName_(sVanName);
					oKviClass.setXml(sXmlItem);

					oKviClass.setCancelDate(sCancelDate);
					oKviClass.setSHOP_BIZ_NUM(sBusinessNo);
					oKviClass.setSHOP_NAME(sStoreName);

					oKviClass.setSHOP_NAME(sStoreName);
					oKviClass.setCallDest(sDestination);
					oKviClass.setCallIdNoLink(sCallIdNoLink);

					listLoaded.add(oKviClass);

					// Each item triggers a wait-box update. By the time onProgressUpdate runs,
					// iProgressCount may have moved on, so the shown count can skip values.
					publishProgress();
				}
				return null;

			}

			@Override
			protected void onProgressUpdate(Void... values)
			{
				ToolsClass.WaitboxUpdate(KsnetVanPgPayListActivity.this, "결제 내역 로드 중", String.valueOf(iProgressCount));

			}

			@Override
			protected void onPostExecute(Void result) // Do UI works here
			{
				// The new items are copied in on the UI thread. Until here listLoaded is only
				// filled in the background, so the adapter never sees a half-built list.
				listPay.clear();
				listPay.addAll(listLoaded);
				_adapter = new KsnetVanPgItemAdapter(KsnetVanPgPayListActivity.this, R.layout.cardpaylist_line, listPay);
				try
				{
					// The old first visible position is read before the new adapter replaces the
					// old one, so the scroll position survives the reload.
					int iVisibleLocation = myList.getFirstVisiblePosition();
					myList.setAdapter(_adapter);
					myList.setSelection(iVisibleLocation);
				}
				catch (Exception err)
				{

				}

				KsnetVanPgPayListActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{// Notify the data that there is a change
							_adapter.notifyDataSetChanged();
						}
						catch (Exception e)
						{
						}
					}
				});

				ToolsClass.WaitboxClose();
				_WaitPopupViewSet(0);
			}
		};
		// Runs on the thread pool executor rather than the default serial one, so this load does
		// not queue behind other AsyncTasks.
		aTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// When an earlier card job is still pending, that job is resumed and this screen closes
		// without loading the list.
		if (KsnetVanPgToolsClass.KsnetVanPgCheckUpIsPendingJobExists())
		{
			GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 확인 해 주십시오.");
			KsnetVanPgToolsClass.KsnetVanPgCheckUpPendingJobDo(this);
			finish();
			return;
		}

		LinearLayout oLinear;

		oLinear = (LinearLayout)findViewById(R.id.cardpaylist_bottombuttonlayout);
		try
		{
			// Single-call mode shows the selected call's destination and store along with the
			// bottom button bar. All-payments mode shows fixed header text and hides the bar.
			if (GlobalClass.iPayViewCardListViewAllModeFlag == 0)
			{
				ToolsClass.TextViewSet(this, R.id.cardpaylist_destination, GlobalClass.oPayViewCallItem.getDestination());
				ToolsClass.TextViewSet(this, R.id.cardpaylist_storename, GlobalClass.oPayViewCallItem.getDisplayStoreName());

				oLinear.setVisibility(View.VISIBLE);
			}
			else
			{
				ToolsClass.TextViewSet(this, R.id.cardpaylist_destination, "현재 4일치 자료가 표시됩니다");
				ToolsClass.TextViewSet(this, R.id.cardpaylist_storename, "본인 결제 전체 리스트 (KSNET VAN/PG)");
				oLinear.setVisibility(View.GONE);
			}
		}
		catch (Exception err)
		{

		}

		_RefreshList();
	}

	/**
	 * Starts a new card payment for the current call. Each lookup waits up to 10 seconds, and any
	 * timeout or failure shows the error and starts nothing.
	 */
	public void onClickPayStart(View view)
	{
		try
		{
			String sCallId = GlobalClass.sPayViewCallId;
			String sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get(10, TimeUnit.SECONDS);
			String sStoreAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get(10, TimeUnit.SECONDS);

			//카드밴피지타입을 받아옴
			String sVanPgType = DataClass.CardVanPgTypeGetAsync(sStoreName, sStoreAgencyName, 1).get(10, TimeUnit.SECONDS);
			// The default van comes from the vandefault tag of the returned XML, with empty as the
			// fallback.
			String sVanName = ToolsClass.XmlGetValue(sVanPgType, "vandefault", "");

			// Stored globally in sPayViewCatId and then passed to the payment start below.
			GlobalClass.sPayViewCatId = DataClass.StoreGetCardCatIdAsync(sStoreName, sStoreAgencyName).get(10, TimeUnit.SECONDS);

			GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(GlobalClass.sPayViewCallId).get(10, TimeUnit.SECONDS);
			String sCustTel = GlobalClass.GetCustTelFromCallItem(GlobalClass.oPayViewCallItem);

			// The starting amount comes from GlobalClass.sPayViewStartOrderMoney, converted with
			// ToolsClass.ToLong.
			KsnetVanPgToolsClass.KsnetVanPgStartCardPayWithMoneyInput(this, GlobalClass.oPayViewCallItem.getDisplayStoreName(), GlobalClass.oPayViewCallItem.getStoreAgencyName2(), GlobalClass.oPayViewCallItem.getCallIdNo(), GlobalClass.sPayViewCatId, GlobalClass.sPayViewBusinessNo, ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney), "", sVanName, sCustTel);
		}
		catch (Exception err)
		{
			GlobalClass.MessageBoxAutoClose("err " + err.getMessage());
		}
	}

	/**
	 * Closing uses the same path as the back key, returning to JobMainActivity.
	 */
	public void onClickClose(View view)
	{
		onBackPressed();
	}

}
