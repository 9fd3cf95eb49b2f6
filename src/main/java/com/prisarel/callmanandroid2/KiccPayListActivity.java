/*
 * Shows the worker's card and cash-receipt payment history and lets the worker cancel a payment,
 * view its receipt, or start a new card payment. onCreate stores this instance in GlobalClass and
 * binds the ListView. Each onResume sets the header from
 * GlobalClass.iPayViewCardListViewAllModeFlag and then reloads the list in a background AsyncTask.
 * That task fills a fresh listPay from a tag-numbered string returned by DataClass and attaches a
 * new KICCItemAdapter. Row buttons reach this activity through
 * GlobalClass.oThisKICCPayListActivity_ and pass their row position into the cancel and receipt
 * methods, which index into listPay.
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
import java.util.concurrent.CompletionException;

public class KiccPayListActivity extends Activity {
    private ListView myList;
    /**
     * Replaced with a new list on every reload rather than cleared, so the adapter keeps showing
     * the old list until onPostExecute attaches the new one. The cancel and receipt methods index
     * into whichever list this field holds.
     */
    private ArrayList<KICCItemClass> listPay = new ArrayList<KICCItemClass>();
    /**
     * Stays null until the first reload finishes, which is why every notifyDataSetChanged call is
     * wrapped in try.
     */
    private KICCItemAdapter _adapter = null;

    /**
     * Holds the row last picked for cancel or receipt; the reload clears it.
     */
    private KICCItemClass _oSelectedLineData = null;

    @Override
    public void onBackPressed() {
        ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this, JobMainActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The row click listeners in KICCItemAdapter find the activity through this global, so it
        // has to be set before any adapter is built.
        GlobalClass.oThisKICCPayListActivity_ = this;

        setContentView(R.layout.cardpaylist);

        // Only the ListView is bound here; its adapter is attached later, when the first reload
        // completes in onPostExecute.
        myList = (ListView) findViewById(R.id.cardpaylist_listview);
    }

    /**
     * Runs on MyExecutor so the blocking get() calls stay off the UI thread. Only rows with status
     * "1" and a non-empty approval number go on to a cancel request, and cash receipt rows are
     * refused. Any exception is shown to the user and completes the returned future exceptionally.
     */
    public CompletableFuture<Void> _ListViewCancelJobStartAsync(final int iListIndex) {
        return CompletableFuture.runAsync(() -> {
            KICCItemClass oItem = listPay.get(iListIndex);
            _oSelectedLineData = oItem;

            // A status of "1" marks a live payment; any other value is treated as already
            // cancelled, and the plain return still completes the future normally.
            if (oItem.getJobStatus().equals("1") == false) {
                ToolsClass.MessageBoxAutoCloseShort(KiccPayListActivity.this, "이미 취소된 결제건입니다");
                return;
            }

            // This code runs on the executor thread, so the repaint has to be posted to the UI
            // thread.
            KiccPayListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _adapter.notifyDataSetChanged();
                    }catch(Exception e) {
                    }
                }
            });

            String sSelectedAuthNo = oItem.getAPPROVAL_NUM();
            if (sSelectedAuthNo.equals("")) {
                ToolsClass.MessageBoxAutoCloseShort(KiccPayListActivity.this, "결제취소를 할 수 없습니다. ERR16061612");
                return;
            }

            try {
                String sCallId = oItem.getCallIdNoLink();
                // These blocking get() calls look up the store and agency names for the row's call
                // id. They must finish before the cancel request, which takes both names.
                String sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get();
                String sAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get();

                // The cash-receipt marker is looked for in the card number text. This check runs
                // after the name lookups, and its return ends the task without an exception.
                if (oItem.getCARD_NUM().indexOf("현금영수증") >= 0) {
                    GlobalClass.MessageBoxAutoClose("현금영수증은 기사가 발급/취소할 수 없습니다");
                    return;
                }
                // The recalculation preparation for the call must complete before the cancel
                // starts. The cancel is then awaited with get(), so any failure from either call
                // reaches the catch below.
                GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(sCallId).get();
                KICCToolsClass.KICCPayCancelStartAsync(KiccPayListActivity.this, sSelectedAuthNo, oItem.getSHOP_BIZ_NUM(), oItem.getAPPROVAL_DATE(), sCallId, sStoreName, sAgencyName, oItem.getTOTAL_AMOUNT(), "").get();
            } catch (Exception e) {
                ToolsClass.MessageBoxAutoCloseShort(KiccPayListActivity.this, "결제취소 처리 중 오류가 발생했습니다");
                throw new CompletionException(e);
            }
        }, new MyExecutor());
    }

    /**
     * Same status gate and name lookups as the cancel path, but rows with an empty approval number
     * or a cash-receipt marker are not filtered out. KICCReceiptViewStart is called directly
     * rather than awaited.
     */
    public CompletableFuture<Void> _ListViewReceiptJobStartAsync(final int iListIndex) {
        return CompletableFuture.runAsync(() -> {
            KICCItemClass oItem = listPay.get(iListIndex);
            _oSelectedLineData = oItem;

            if (oItem.getJobStatus().equals("1") == false) {
                ToolsClass.MessageBoxAutoCloseShort(KiccPayListActivity.this, "이미 취소된 결제건입니다");
                return;
            }

            KiccPayListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        _adapter.notifyDataSetChanged();
                    }catch(Exception e) {
                    }
                }
            });

            String sSelectedAuthNo = oItem.getAPPROVAL_NUM();

            try {
                String sCallId = oItem.getCallIdNoLink();
                String sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get();
                String sAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get();

                KICCToolsClass.KICCReceiptViewStart(KiccPayListActivity.this, sSelectedAuthNo, oItem.getSHOP_BIZ_NUM(), oItem.getAPPROVAL_DATE(), sCallId, sStoreName, sAgencyName, oItem.getTOTAL_AMOUNT(), "");
            } catch (Exception e) {

            }
        }, new MyExecutor());
    }

    /**
     * Treats a row click as a cancel request for that position; av and oItem are not consulted.
     */
    private void _CallItemClicked(AdapterView av, int position, KICCItemClass oItem) {
        _ListViewCancelJobStartAsync(position);
    }


    /**
     * The wait box opens on the UI thread before the task starts, and onPostExecute closes it. The
     * task runs on THREAD_POOL_EXECUTOR, so it does not queue behind other AsyncTasks.
     */
    private void _RefreshList() {
        ToolsClass.WaitboxShow(KiccPayListActivity.this, "결제 내역 로드중", "결제 내역을 읽어오고 있습니다\n\n건수가 많을 경우 잠시 까만 화면이 나올 수 있습니다\n\n잠시 기다려 주십시오");
        _WaitPopupViewSet(1);

        new AsyncTask<Void, Void, Void>() {
            // Fields of the task, not locals, so onProgressUpdate can read iProgressCount on the
            // UI thread while doInBackground advances it.
            String sResult, sAuthNo ,sAuthDate ,sCardName ,sCardNo ,sTotalMoney ,sJobStatus ,sCancelDate ,sBusinessNo ,sDestination ,sLine, sCallIdNoLink;
            String sStoreName;
            int iProgressCount = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected Void doInBackground(Void... arg0) {
                // 리스트 초기화
                _oSelectedLineData = null;
                listPay = new ArrayList<KICCItemClass>();

                // In all-mode, the list is loaded without a call id filter
                if(GlobalClass.iPayViewCardListViewAllModeFlag == 1)
                    GlobalClass.sPayViewCallId = "";

                iProgressCount = 0;
                String SQL = "";

                // If the load throws, SQL stays an empty string and the loop below runs against
                // it.
                try {
                    SQL = DataClass.KICCGetListWorkerAsync(GlobalClass.sUserId, GlobalClass.sPayViewCallId).get();
                } catch(Exception e) {
                    ToolsClass.MessageBoxAutoCloseShort(KiccPayListActivity.this, "결제 내역을 읽어오지 못했습니다");
                }

                // Rows arrive as numbered tags such as result1, authno1, result2 and so on; the
                // loop stops at the first empty resultN or after row 999. For example, with
                // result1 to result3 present, three items are added and iProgressCount ends at 4
                // when the loop breaks.
                int iLoopLimit = 1000;
                for(int i = 1; i < iLoopLimit; i++) {
                    iProgressCount = i;

                    sResult = ToolsClass.XmlGetValue(SQL, "result" + String.valueOf(i));
                    if(sResult.equals(""))
                        break;

                    sAuthNo = ToolsClass.XmlGetValue(SQL, "authno" + String.valueOf(i));
                    sAuthDate = ToolsClass.XmlGetValue(SQL, "authdate" + String.valueOf(i));
                    sCardName = ToolsClass.XmlGetValue(SQL, "cardname" + String.valueOf(i));
                    sCardNo = ToolsClass.XmlGetValue(SQL, "cardno" + String.valueOf(i));
                    sTotalMoney = ToolsClass.XmlGetValue(SQL, "totalmoney" + String.valueOf(i));
                    sJobStatus = ToolsClass.XmlGetValue(SQL, "jobstatus" + String.valueOf(i));
                    sCancelDate = ToolsClass.XmlGetValue(SQL, "canceldate" + String.valueOf(i));
                    sBusinessNo = ToolsClass.XmlGetValue(SQL, "businessno" + String.valueOf(i));
                    sStoreName = ToolsClass.XmlGetValue(SQL, "storename" + String.valueOf(i));
                    sDestination = ToolsClass.XmlGetValue(SQL, "destination" + String.valueOf(i));
                    sCallIdNoLink = ToolsClass.XmlGetValue(SQL, "callidnolink" + String.valueOf(i));

                    KICCItemClass oItem = new KICCItemClass();

                    oItem.setAPPROVAL_DATE(sAuthDate);
                    oItem.setAPPROVAL_NUM(sAuthNo);
                    oItem.setCARD_NAME(sCardName);
                    oItem.setCARD_NUM(sCardNo);
                    oItem.setTOTAL_AMOUNT(sTotalMoney);

                    oItem.setJobStatus(sJobStatus);
                    oItem.setCancelDate(sCancelDate);
                    oItem.setSHOP_BIZ_NUM(sBusinessNo);
                    oItem.setSHOP_NAME(sStoreName);
                    oItem.setSHOP_NAME(sStoreName);

                    oItem.setCallDest(sDestination);
                    oItem.setCallIdNoLink(sCallIdNoLink);

                    listPay.add(oItem);

                    // Each row posts a progress update. The wait box shows whatever iProgressCount
                    // holds when the UI thread handles it, so quick rows can skip numbers.
                    publishProgress();
                }

                return null;
            }

            protected void onProgressUpdate(Void... values) {
                ToolsClass.WaitboxUpdate(KiccPayListActivity.this, "결제 내역 로드 중", String.valueOf(iProgressCount));
            }

            @Override
            protected void onPostExecute(Void v) {
                // The fresh listPay becomes visible only here, when it is wrapped in a new adapter
                // on the UI thread.
                _adapter = new KICCItemAdapter(KiccPayListActivity.this, R.layout.cardpaylist_line, listPay);
                try {
                    // setAdapter resets the scroll, so the first visible index is saved first and
                    // restored afterwards; this keeps the user's place across reloads.
                    int iCurrentPosition = myList.getFirstVisiblePosition();
                    myList.setAdapter(_adapter);
                    myList.setSelection(iCurrentPosition);
                }catch(Exception e) {
                }

                KiccPayListActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            _adapter.notifyDataSetChanged();
                        }catch(Exception e) {
                        }
                    }
                });

                // The wait box opened in _RefreshList closes only after the new adapter is
                // attached.
                ToolsClass.WaitboxClose();
                _WaitPopupViewSet(0);

                return;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bottom buttons such as new payment appear only for a single call.
        LinearLayout oLayout = (LinearLayout) findViewById(R.id.cardpaylist_bottombuttonlayout);

        try{
            // Flag 0 means a single call: its destination and store name fill the header. Any
            // other value is the all-payments mode, which shows fixed header text. If
            // oPayViewCallItem is null in single-call mode, the catch skips the header update and
            // the reload still runs.
            if(GlobalClass.iPayViewCardListViewAllModeFlag == 0) {
                ToolsClass.TextViewSet(KiccPayListActivity.this, R.id.cardpaylist_destination, GlobalClass.oPayViewCallItem.getDestination());
                ToolsClass.TextViewSet(KiccPayListActivity.this, R.id.cardpaylist_storename, GlobalClass.oPayViewCallItem.getDisplayStoreName());

                oLayout.setVisibility(View.VISIBLE);
            } else {
                ToolsClass.TextViewSet(KiccPayListActivity.this, R.id.cardpaylist_destination, "현재 4일치 자료가 표시됩니다");
                ToolsClass.TextViewSet(KiccPayListActivity.this, R.id.cardpaylist_storename, "본인 결제 전체 리스트 (이지체크)");

                oLayout.setVisibility(View.GONE);
            }

        } catch(Exception e) {

        }


        // Reloading on every resume means that returning from a payment or cancel screen shows the
        // updated statuses.
        _RefreshList();
    }

    public void onClickPayStart(View v) {
        // The button stays disabled while the task runs, so repeated taps cannot start overlapping
        // payments.
        v.setEnabled(false);

        // Exceptions are caught inside the task, so the future completes normally and thenAccept
        // re-enables the button even when a lookup fails.
        CompletableFuture.runAsync(() -> {
            try {
                String sCallId = GlobalClass.sPayViewCallId;
                String sStoreName = DataClass.GetStoreNameFromCallIdAsync(sCallId).get();
                String sAgencyName = DataClass.GetStoreAgencyNameFromCallIdAsync(sCallId).get();
                GlobalClass.CheckCheoinMethodAndPrepareRecalcAsync(GlobalClass.sPayViewCallId).get();

                // The card payment screen is started from the UI thread. The starting amount is
                // the string in GlobalClass.sPayViewStartOrderMoney, converted with
                // ToolsClass.ToLong.
                runOnUiThread(() -> {
                    String sCustTel = GlobalClass.GetCustTelFromCallItem(GlobalClass.oPayViewCallItem);
                    KICCToolsClass.KICCStartCardPayWithMoneyInput(KiccPayListActivity.this,
                            GlobalClass.oPayViewCallItem.getDisplayStoreName(),
                            GlobalClass.oPayViewCallItem.getStoreAgencyName2(),
                            GlobalClass.oPayViewCallItem.getCallIdNo(), sCallId, GlobalClass.sPayViewBusinessNo,
                            ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney), "", sCustTel);
                });
            } catch (Exception e) {
            }
        }, new MyExecutor()).thenAccept((x) -> runOnUiThread(() -> v.setEnabled(true)));
    }

    /**
     * Closing takes the same route as the back key.
     */
    public void onClickClose(View v) {
        onBackPressed();
    }

    private void _WaitPopupViewSet(int iMode) {//iMode: 1=on/ 0=off
    }

    /**
     * Cached in each row view's tag so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        public TextView tvCardInfo;
        public TextView tvAuthNo;
        public TextView tvDate;
        public TextView tvTotalMoney;
        public TextView tvStatusButton;
        public TextView tvButtonCancel;
        public TextView tvButtonReceipt;
        public LinearLayout llBack;

        public TextView tvStoreName;
        public TextView tvDestination;
    }

    /**
     * Inner, non-static class, so getView can call the activity's getSystemService directly.
     */
    public class KICCItemAdapter extends ArrayAdapter<KICCItemClass> {
        /**
         * Holds the list that was passed in at construction. A later reload assigns a new listPay,
         * which this adapter does not see.
         */
        private ArrayList<KICCItemClass> _oaKICCItems;
        private final String TAG = "kiccitemadapter";

        public KICCItemAdapter(Context context, int textViewResourceId,
                               ArrayList<KICCItemClass> objects) {
            super(context, textViewResourceId, objects);
            this._oaKICCItems = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder oHolder;
            // A null convertView means no recycled row is available: inflate a new one and build
            // its holder. Otherwise reuse the holder stored in the tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cardpaylist_line, null);

                oHolder = new ViewHolder();
                oHolder.llBack = (LinearLayout) v.findViewById(R.id.mcpaylist_line_background);
                oHolder.tvAuthNo = (TextView)v.findViewById(R.id.mcpaylist_line_authno);
                oHolder.tvButtonCancel = (TextView)v.findViewById(R.id.mcpaylist_line_buttoncancel);
                oHolder.tvButtonReceipt = (TextView)v.findViewById(R.id.mcpaylist_line_buttonreceipt);
                oHolder.tvCardInfo = (TextView)v.findViewById(R.id.mcpaylist_line_cardinfo);
                oHolder.tvDate = (TextView)v.findViewById(R.id.mcpaylist_line_date);
                oHolder.tvStatusButton = (TextView)v.findViewById(R.id.mcpaylist_line_statusbutton);
                oHolder.tvTotalMoney = (TextView)v.findViewById(R.id.mcpaylist_line_totalmoney);

                oHolder.tvStoreName = (TextView)v.findViewById(R.id.mcpaylist_line_storename);
                oHolder.tvDestination = (TextView)v.findViewById(R.id.mcpaylist_line_destination);

                v.setTag(oHolder);
            } else {
                oHolder = (KiccPayListActivity.ViewHolder) v.getTag();
            }

            KICCItemClass clsItem = null;
            // A position outside the list leaves clsItem null, and the row is then drawn as the
            // placeholder below.
            try{
                clsItem = _oaKICCItems.get(position);
            } catch (Exception e) {
            }

            //클래스값 오류나면 빈값으로
            if(clsItem == null || clsItem.getAPPROVAL_NUM().equals("")) {
                // The placeholder gets a fixed label as its card name and approval number, so the
                // row still renders instead of failing.
                clsItem = new KICCItemClass();

                clsItem.setCARD_NAME("삭제자료");
                clsItem.setAPPROVAL_NUM("삭제자료");
            }

            // Live payments get the completed style with cancel and receipt buttons, labeled cash
            // or card by the same card-number marker that the cancel path checks.
            if(clsItem.getJobStatus().equals("1") == true) {
                oHolder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_status_complete);
                oHolder.tvStatusButton.setTextColor(0xFFFFFFFF);

                if(clsItem.getCARD_NUM().indexOf("현금영수증") >= 0) {
                    oHolder.tvStatusButton.setText("현금\n완료");

                    oHolder.tvButtonCancel.setText("현금\n취소");
                } else {
                    oHolder.tvStatusButton.setText("카드\n완료");

                    oHolder.tvButtonCancel.setText("카드\n취소");
                }

                oHolder.tvButtonCancel.setVisibility(View.VISIBLE);
                oHolder.tvButtonReceipt.setVisibility(View.VISIBLE);

                // The position is stored in the view's tag and read back on click, so a recycled
                // button always acts on the row it is showing now.
                oHolder.tvButtonCancel.setTag(position);
                oHolder.tvButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reaches the activity through the global set in onCreate
                        // rather than through the enclosing instance.
                        KiccPayListActivity oActivity = (KiccPayListActivity)GlobalClass.oThisKICCPayListActivity_;
                        oActivity._ListViewCancelJobStartAsync(ToolsClass.ToInt(v.getTag().toString()));
                    }
                });

                oHolder.tvButtonReceipt.setTag(position);
                oHolder.tvButtonReceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KiccPayListActivity oActivity = (KiccPayListActivity) GlobalClass.oThisKICCPayListActivity_;
                        oActivity._ListViewReceiptJobStartAsync(ToolsClass.ToInt(v.getTag().toString()));
                    }
                });
            } else {
                // Cancelled rows show the cancel style. INVISIBLE hides the buttons but keeps
                // their layout space, so rows stay aligned, and hidden views receive no clicks.
                oHolder.tvStatusButton.setBackgroundResource(R.drawable.cardpay_cancel_button);
                oHolder.tvStatusButton.setTextColor(Color.parseColor("#F01446"));

                oHolder.tvStatusButton.setText("카드\n취소");

                oHolder.tvButtonCancel.setVisibility(View.INVISIBLE);
                oHolder.tvButtonReceipt.setVisibility(View.INVISIBLE);
            }

            oHolder.tvAuthNo.setText("승인번호 : " + clsItem.getAPPROVAL_NUM());
            oHolder.tvCardInfo.setText(clsItem.getCARD_NUM() + "\n(" + clsItem.getCARD_NAME() + ")");

            // Separators are removed so only digits remain; for example, yy-MM-dd HH:mm:ss becomes
            // yyMMddHHmmss and is rebuilt as 20yy-MM-dd HH:mm:ss. If fewer than 12 characters
            // remain, substring throws before the assignment, and the stripped string is shown as
            // it is.
            String sDate = clsItem.getAPPROVAL_DATE().replace("-", "").replace(":", "").replace(" ", "");

            try {
                sDate = "20" + sDate.substring(0, 2)
                        + "-" + sDate.substring(2, 4)
                        + "-" + sDate.substring(4, 6)
                        + " " + sDate.substring(6, 8)
                        + ":" + sDate.substring(8, 10)
                        + ":" + sDate.substring(10, 12);
            } catch (Exception e) {
            }

            oHolder.tvDate.setText(sDate);

            // String.valueOf turns the amount into text for comma grouping, whatever type
            // getTOTAL_AMOUNT returns.
            oHolder.tvTotalMoney.setText("금액 : " + ToolsClass.NumString2CommaString(String.valueOf(clsItem.getTOTAL_AMOUNT())) + "원");

            // Store name and destination appear per row only in the all-payments mode; in
            // single-call mode the header already shows them.
            if(GlobalClass.iPayViewCardListViewAllModeFlag ==  0) {
                oHolder.tvStoreName.setVisibility(View.GONE);
                oHolder.tvDestination.setVisibility(View.GONE);
            } else {
                String sStoreName = clsItem.getSHOP_NAME();
                oHolder.tvStoreName.setText(sStoreName);
                oHolder.tvDestination.setText(clsItem.getCallDest());

                oHolder.tvStoreName.setVisibility(View.VISIBLE);
                oHolder.tvDestination.setVisibility(View.VISIBLE);
            }

            return v;
        }

        private void _Debug(String msg) {
        }
    }

}
