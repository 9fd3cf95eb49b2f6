/*
 * Shows the KIS card payment history, either for one call or, when the all-mode flag is 1, for all
 * of the user's payments, and lets a completed payment be cancelled or a new payment be started.
 * onResume first defers to any pending card job. Otherwise it sets the header and calls
 * _RefreshList, which fetches a numbered tag list in the background, parses it into KISItemClass
 * rows and swaps a fresh KISItemAdapter into the ListView. A completed row's cancel button reaches
 * _ListViewCancelJobStart through the activity reference kept in GlobalClass. That method runs
 * store and card-terminal lookups off the UI thread before handing off to KISToolsClass. Shared
 * state lives in GlobalClass fields such as sPayViewCallId and oPayViewCallItem; this screen reads
 * them and only writes sPayViewCallId, which it clears in all mode.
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class KisPayListActivity extends Activity {
	/**
	 * Rows shown by the adapter; it is replaced wholesale in onPostExecute, so positions taken
	 * from row tags index into this list.
	 */
	private ArrayList<KISItemClass>  listPay = new ArrayList<KISItemClass>();
	private ListView myList;
	private KISItemAdapter _adapter = null;
	private KISItemClass _oSelectedLineData = null;
	
	@Override
	public void onBackPressed(){
		// Back returns to the job screen by reordering it to the front without animation and
		// finishing this activity, rather than popping the stack.
		ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this, JobMainActivity.class));
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this instance so the adapter's click listeners can call
        // _ListViewCancelJobStart on it.
        GlobalClass.oThisKISPayListActivity = this;
		setContentView(R.layout.cardpaylist);


        this.myList = (ListView)findViewById(R.id.cardpaylist_listview);
    }

	@Override
	protected void onDestroy(){
		// Clears the global reference only if it still points here, so a newer instance that has
		// already replaced it keeps its entry.
		if(GlobalClass.oThisKISPayListActivity == this){
			GlobalClass.oThisKISPayListActivity = null;
		}
		super.onDestroy();
	}
	
	public void _ListViewCancelJobStart(int position){
		// The position comes from the row tag set in getView and is not range-checked, so a stale
		// position beyond the list size throws here.
		KISItemClass oItem = (KISItemClass)this.listPay.get(position);
		
		_oSelectedLineData = oItem;
		// Only status "1" counts as a completed payment. Any other value is treated as already
		// cancelled and stops here, before any lookups.
		if(oItem.getJobStatus().equals("1")==false){
			ToolsClass.MessageBoxAutoCloseShort(this, "이미 취소된 결제건입니다");
			return;
		}
		  runOnUiThread(new Runnable() {
              public void run() {
                  try{
                	  _adapter.notifyDataSetChanged();
                    }catch(Exception ex){}
              }
          });
		
		String sAuthNo = oItem.getAPPROVAL_NUM();
		// An empty approval number means nothing can be matched on the card side, so the cancel is
		// refused with the error message.
		if(sAuthNo.equals("")){
			
			
			ToolsClass.MessageBoxAutoCloseShort(this, "결제취소를 할 수 없습니다. ERR16061612");
			return;
		}else{
			// Runs on MyExecutor so the blocking get calls below never hold the UI thread.
			CompletableFuture.runAsync(() -> {
				try{
					//결제정보 재점검
					final String sCIDNolink = oItem.getCallIdNoLink();

					// Each lookup waits up to 10 seconds on this background thread. A timeout or failure
					// lands in the catch below, so the cancel never starts and a message is shown.
					String sFinalStoreName = DataClass.GetStoreNameFromCallIdAsync(sCIDNolink).get(10, TimeUnit.SECONDS);

					String sStoreAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCIDNolink).get(10, TimeUnit.SECONDS);

					// The card terminal id depends on both names above, so the three lookups must
					// run in this order.
					final String sCardId = DataClass.StoreGetCardCatIdAsync(sFinalStoreName, sStoreAgencyName).get(10, TimeUnit.SECONDS);

					//현금영수증은 취소 막음.
					if (oItem.getCARD_NUM().indexOf("현금영수증") >= 0) {
						// This check runs only after the three lookups have succeeded, so a
						// cash-receipt row that times out shows the generic failure message
						// instead.
						GlobalClass.MessageBoxAutoClose("현금영수증은 기사가 발급/취소할 수 없습니다");
						return;
					}

					// Reads the global sPayViewCallId, not the row's own call id. After an
					// all-mode refresh that global holds the empty string.
					GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(GlobalClass.sPayViewCallId).get(10, TimeUnit.SECONDS);

					// The cancel start waits on its own lookups, so it stays on this thread too.
					KISToolsClass.KISPayCancelStart(KisPayListActivity.this, sAuthNo, oItem.getSHOP_BIZ_NUM(), oItem.getAPPROVAL_DATE(),
							sCIDNolink, sFinalStoreName,
							sStoreAgencyName, oItem.getTOTAL_AMOUNT(), sCardId, "");
				}catch(Exception ex){
					// Any lookup timeout, interruption or exception, including one thrown by
					// KISPayCancelStart itself, ends here with a short message.
					ToolsClass.MessageBoxAutoCloseShort(KisPayListActivity.this, "결제취소를 할 수 없습니다");
				}
			}, new MyExecutor());
		}
	}
	
	private void _CallItemClicked(AdapterView<?> parent, int index, KISItemClass oKISItem){
		_ListViewCancelJobStart(index);
		
	}
	
	private void _RefreshList(){
		
		// The wait box stays open until onPostExecute closes it. Each parsed row updates it with a
		// running count.
		ToolsClass.WaitboxShow(this, "결제 내역 로드중", "결제 내역을 읽어오고 있습니다\n\n건수가 많을 경우 잠시 까만 화면이 나올 수 있습니다\n\n잠시 기다려 주십시오");
		
		_WaitPopupViewSet(1);
		
		new AsyncTask<Void, Void, Void>(){
			int iProgressCount;
			ArrayList<KISItemClass> listNew = new ArrayList<KISItemClass>();
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... arg0) {
				

				//전체 모드에서는 콜 ID를 비워서 전체 목록을 요청
				if(GlobalClass.iPayViewCardListViewAllModeFlag==1){
					// This writes the shared global, so the cleared call id persists for the
					// cancel and pay-start paths until another screen sets it again.
					GlobalClass.sPayViewCallId = "";
				}
				iProgressCount = 0;
				// The call id selects a single call; when it is empty the whole list is requested,
				// as the comment above notes.
				String sResultRaw = DataClass.KISGetListWorker(GlobalClass.sUserId, GlobalClass.sPayViewCallId);
				
				//1개 라인당 항목 (뒤에 번호가 붙음)
				//result, authno, authdate, cardname, cardno, totalmoney
				//jobstatus, canceldate, businessno, storename, destination, callidnolink
				
				for (int i=1; i<1000; i++){
					// Holds the index of the row currently being parsed, which onProgressUpdate
					// shows as the counter. The loop covers indexes 1 to 999, so at most 999 rows
					// are read.
					iProgressCount = i;
					
					String sResult = ToolsClass.XmlGetValue(sResultRaw, "result"+String.valueOf(i));
					// The first missing or empty result tag ends parsing. For example, if result1
					// to result3 are present and result4 is absent, the loop breaks at i=4 with
					// three rows.
					if (sResult.equals("")){
						break;
					}else{
						String sAuthNo = ToolsClass.XmlGetValue(sResultRaw, "authno"+String.valueOf(i));
						String sAuthDate = ToolsClass.XmlGetValue(sResultRaw, "authdate"+String.valueOf(i));
						String sCardName = ToolsClass.XmlGetValue(sResultRaw, "cardname"+String.valueOf(i));
						String sCardNo = ToolsClass.XmlGetValue(sResultRaw, "cardno"+String.valueOf(i));
						String sTotalMoney = ToolsClass.XmlGetValue(sResultRaw, "totalmoney"+String.valueOf(i));
						
						String sJobStatus = ToolsClass.XmlGetValue(sResultRaw, "jobstatus"+String.valueOf(i));
						String sCancelDate = ToolsClass.XmlGetValue(sResultRaw, "canceldate"+String.valueOf(i));
						String sBusinessNo = ToolsClass.XmlGetValue(sResultRaw, "businessno"+String.valueOf(i));
						String sStoreName = ToolsClass.XmlGetValue(sResultRaw, "storename"+String.valueOf(i));
						
						String sDestination = ToolsClass.XmlGetValue(sResultRaw, "destination"+String.valueOf(i));
						
						String sCallIdNoLink = ToolsClass.XmlGetValue(sResultRaw, "callidnolink"+String.valueOf(i));
						
						
						// Each numbered tag group becomes one item. All fields stay as strings,
						// including the amount and the status.
						KISItemClass oKISItem = new KISItemClass();
						oKISItem.setAPPROVAL_DATE(sAuthDate);
						oKISItem.setAPPROVAL_NUM(sAuthNo);
						oKISItem.setCARD_NAME(sCardName);
						
						oKISItem.setCARD_NUM(sCardNo);
						oKISItem.setTOTAL_AMOUNT(sTotalMoney);
						
						oKISItem.setJobStatus(sJobStatus);
						
						oKISItem.setCancelDate(sCancelDate);
						
						oKISItem.setSHOP_BIZ_NUM(sBusinessNo);
						
						oKISItem.setSHOP_NAME(sStoreName);
						oKISItem.setSHOP_NAME(sStoreName);
						oKISItem.setCallDest(sDestination);
						
						oKISItem.setCallIdNoLink(sCallIdNoLink);
						
						listNew.add(oKISItem);
						
						// Triggers one onProgressUpdate per parsed row on the UI thread.
						publishProgress();
						
					}
					
				}
				
				return null;
			}
			
	
			protected void onProgressUpdate(Void... values){
				ToolsClass.WaitboxUpdate(KisPayListActivity.this, "결제 내역 로드 중", String.valueOf(iProgressCount));
			}
			
			protected void onPostExecute(Void Res){
				// Drops the previous selection because positions in the new list no longer line up
				// with the old one.
				_oSelectedLineData = null;
				listPay.clear();
				listPay.addAll(listNew);
				
				_adapter = new KISItemAdapter(KisPayListActivity.this, R.layout.cardpaylist_line, listPay);
				int x = 0;
        		try{
        			// The first visible index is captured before the adapter is replaced and
        			// restored after, so the list keeps roughly its scroll position across
        			// refreshes.
        			x = myList.getFirstVisiblePosition();//리스트에서 인덱스 번호.
        			myList.setAdapter(_adapter);
				
        			myList.setSelection(x);
        		}catch(Exception ex){
        			
        		}
				
				  KisPayListActivity.this.runOnUiThread(new Runnable() {
                      public void run() {
                          try{
                        	  _adapter.notifyDataSetChanged();
                            }catch(Exception ex){}
                      }
                  });

				// Closed after the list is swapped. An exception in the earlier try is swallowed,
				// so this line is still reached.
				ToolsClass.WaitboxClose();
				
				_WaitPopupViewSet(0);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		
	}
		
	@Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        
        //미처리된 카드 작업이 있으면 먼저 처리
        if(KISToolsClass.KISCheckUpIsPendingJobExists()){
        	GlobalClass.MessageBoxAutoClose("이전에 미처리된 카드 작업을 먼저 완료중입니다. 잠시후 다시 확인 해 주십시오.");
        	KISToolsClass.KISCheckUpPendingJobDo(this);
        	this.finish();
        	return;
        }
        
		LinearLayout vBottomForGoLayout = (LinearLayout)findViewById(R.id.cardpaylist_bottombuttonlayout);

        
        try{
        	// Mode 0 shows the single call's destination and store and keeps the bottom button row
        	// (which holds the pay start action) visible. All mode hides it.
        	if(GlobalClass.iPayViewCardListViewAllModeFlag==0){
        		
        		ToolsClass.TextViewSet(this, R.id.cardpaylist_destination, GlobalClass.oPayViewCallItem.getDestination());
        		ToolsClass.TextViewSet(this, R.id.cardpaylist_storename, GlobalClass.oPayViewCallItem.getDisplayStoreName());
        		

        		vBottomForGoLayout.setVisibility(View.VISIBLE);
        	}else{
        		
        		ToolsClass.TextViewSet(this, R.id.cardpaylist_destination, "현재 4일치 자료가 표시됩니다");
        		ToolsClass.TextViewSet(this, R.id.cardpaylist_storename, "본인 결제 전체 리스트 (KIS)");
        		vBottomForGoLayout.setVisibility(View.GONE);
        	}
        }catch(Exception ex){}
        
        _RefreshList();
        
    }
	
	public void onClickPayStart(View v){
		// Same pattern as the cancel path: blocking lookups with a 10-second limit each run on
		// MyExecutor away from the UI thread.
		CompletableFuture.runAsync(() -> {
			try{
				String sPaybackCatId = GlobalClass.sPayViewCatId;

				String sAgencyNameRecheck = "";
				String sCallIdNoRecheck = GlobalClass.sPayViewCallId;


				// Each lookup waits up to 10 seconds off the UI thread. Any failure lands in the catch,
				// which shows a message, and the payment screen is not opened.
				String sStoreNameRecheck = DataClass.GetStoreNameFromCallIdAsync(sCallIdNoRecheck).get(10, TimeUnit.SECONDS);

				sAgencyNameRecheck = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallIdNoRecheck).get(10, TimeUnit.SECONDS);

				GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(GlobalClass.sPayViewCallId).get(10, TimeUnit.SECONDS);

				// The phone number, store names and call id passed below come from the global call
				// item, and the starting amount is parsed from a string with ToLong.
				String sStoreTel = GlobalClass.GetCustTelFromCallItem(GlobalClass.oPayViewCallItem);

				KISToolsClass.KISStartCardPayWithMoneyInput(KisPayListActivity.this, GlobalClass.oPayViewCallItem.getDisplayStoreName(), GlobalClass.oPayViewCallItem.getStoreAgencyName2()
						, GlobalClass.oPayViewCallItem.getCallIdNo(), sPaybackCatId, GlobalClass.sPayViewBusinessNo,
						ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney), "", sStoreTel);
			}catch(Exception ex){
				ToolsClass.MessageBoxAutoCloseShort(KisPayListActivity.this, "결제를 시작할 수 없습니다");
			}
		}, new MyExecutor());
	}
	
	
	public void onClickClose(View v){
		//단순 화면 돌아가기와 동일 기능
		this.onBackPressed();		
	}	

	/**
	 * Builds one row per payment, using the ViewHolder pattern to reuse inflated rows, and styles
	 * each row by its status.
	 */
	public class KISItemAdapter extends ArrayAdapter<KISItemClass>{
		private final String TAG = "kisitemadapter";
		private ArrayList<KISItemClass> _oaKISItems;
		
		public KISItemAdapter(Context context, int resourceId,
				ArrayList<KISItemClass> items){
			super(context, resourceId, items);
			this._oaKISItems = items;			
		}
		
		private void _Debug(String logvalue){
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View itemView = convertView;
			
			ViewHolder viewHolder;

	        if (itemView == null) {
	            // Inflates without a parent, so the row layout's own root sizes are used. The
	            // child views are looked up once and cached in the holder.
	            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            itemView = vi.inflate(R.layout.cardpaylist_line, null);
	            viewHolder = new ViewHolder();
	            viewHolder.llBack = (LinearLayout)itemView.findViewById(R.id.mcpaylist_line_background);
	            viewHolder.tvAuthNo = (TextView)itemView.findViewById(R.id.mcpaylist_line_authno);
	            viewHolder.tvButtonCancel = (TextView)itemView.findViewById(R.id.mcpaylist_line_buttoncancel);
	            viewHolder.tvCardInfo = (TextView)itemView.findViewById(R.id.mcpaylist_line_cardinfo);
	            viewHolder.tvDate = (TextView)itemView.findViewById(R.id.mcpaylist_line_date);
	            viewHolder.tvStatusButton = (TextView)itemView.findViewById(R.id.mcpaylist_line_statusbutton);
	            viewHolder.tvTotalMoney = (TextView)itemView.findViewById(R.id.mcpaylist_line_totalmoney);
	            viewHolder.tvStoreName = (TextView)itemView.findViewById(R.id.mcpaylist_line_storename);
	            viewHolder.tvDestination = (TextView)itemView.findViewById(R.id.mcpaylist_line_destination);
	            itemView.setTag(viewHolder);
	        }
	        else {
	            viewHolder = (ViewHolder) itemView.getTag();
	        }
						
			KISItemClass oLine = null;
			
			try{				
				// A position outside the list leaves oLine null, and the placeholder below is used
				// instead of throwing.
				oLine = (KISItemClass)(_oaKISItems.get(position));				
			}catch(Exception ex){				
			}
			
			// Rows with no approval number are shown as a placeholder with deleted-data labels in
			// the card name and approval fields.
			if( (oLine == null) || (oLine.getAPPROVAL_NUM().equals(""))){
				oLine = new KISItemClass();
				oLine.setCARD_NAME("삭제자료");
				oLine.setAPPROVAL_NUM("삭제자료");
			}


			if(oLine.getJobStatus().equals("1")){
				viewHolder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_status_complete);
				viewHolder.tvStatusButton.setTextColor(Color.WHITE);
				
				// A card number containing the cash-receipt marker changes the labels to cash
				// wording. The cancel path refuses such rows later.
				if(oLine.getCARD_NUM().indexOf("현금영수증")>=0){
					viewHolder.tvStatusButton.setText("현금\n완료");
					viewHolder.tvButtonCancel.setText("현금\n취소");
				}else{
					viewHolder.tvStatusButton.setText("카드\n완료");
					viewHolder.tvButtonCancel.setText("취소\n및\n영수증");
				}
				
				viewHolder.tvButtonCancel.setVisibility(View.VISIBLE);
				// The position is stored on the recycled button and read back at click time, so a
				// reused view always cancels the row it currently shows.
				viewHolder.tvButtonCancel.setTag(position);
				
				viewHolder.tvButtonCancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						// Goes through the global activity reference instead of the enclosing
						// instance; if that reference has been cleared in onDestroy this call
						// fails.
						KisPayListActivity oThis = (KisPayListActivity)GlobalClass.oThisKISPayListActivity;
						oThis._ListViewCancelJobStart(ToolsClass.ToInt(v.getTag().toString()));
					}
				});				
			}else{
				viewHolder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_cancel_button);
				viewHolder.tvStatusButton.setTextColor(Color.parseColor("#F01446"));
				viewHolder.tvStatusButton.setText("카드\n취소");
				viewHolder.tvButtonCancel.setVisibility(View.INVISIBLE);
				
						  
			}

			viewHolder.tvAuthNo.setText("승인번호 : " + oLine.getAPPROVAL_NUM());
			viewHolder.tvCardInfo.setText(oLine.getCARD_NUM() + "\n(" + oLine.getCARD_NAME() + ")");
			
			// The stored date is stripped to digits first, so both a separated form and a plain
			// yyMMddHHmmss string lead to the same layout.
			String sTempDate = oLine.getAPPROVAL_DATE().replace("-", "").replace(":", "").replace(" ", "");
			
			//yyMMddHHmmss -> 20yy-MM-dd HH:mm:ss
			try{
				String myDate = "";
				// Assumes a two-digit year in the 2000s. Input shorter than 12 characters makes a
				// substring call throw, and the stripped digits are shown unchanged.
				myDate += "20" + sTempDate.substring(0,2);
				myDate += "-" + sTempDate.substring(2,4);
				myDate += "-" + sTempDate.substring(4,6);
				myDate += " ";
				myDate += sTempDate.substring(6,8);
				myDate += ":" + sTempDate.substring(8,10);
				myDate += ":" + sTempDate.substring(10,12);
				sTempDate = myDate;
			}catch(Exception ex){}
			viewHolder.tvDate.setText(sTempDate);
			viewHolder.tvTotalMoney.setText("금액 : " + ToolsClass.NumString2CommaString(String.valueOf(oLine.getTOTAL_AMOUNT())) + "원");
			
			// The store and destination columns are shown only in all mode, since in single-call
			// mode they repeat the header.
			if(GlobalClass.iPayViewCardListViewAllModeFlag==0){
				viewHolder.tvStoreName.setVisibility(View.GONE);
				viewHolder.tvDestination.setVisibility(View.GONE);
			}else{
				String sStoreName = oLine.getSHOP_NAME();
				
				viewHolder.tvStoreName.setText(sStoreName);
				
				viewHolder.tvDestination.setText(oLine.getCallDest());
				viewHolder.tvStoreName.setVisibility(View.VISIBLE);
	    		viewHolder.tvDestination.setVisibility(View.VISIBLE);
	    		
			}
	        
			return itemView;
		
		}
		
	}
	
	/**
	 * Holds the row's child views so that getView can skip findViewById on recycled rows.
	 */
	private static class ViewHolder{
		public LinearLayout llBack;
		public TextView tvAuthNo;
		public TextView tvStatusButton;
		public TextView tvButtonCancel;
		public TextView tvCardInfo;
		public TextView tvDate;
		public TextView tvTotalMoney;
		public TextView tvStoreName;
		public TextView tvDestination;
	}

	private void _WaitPopupViewSet(int iMode){
	}	
	

}
