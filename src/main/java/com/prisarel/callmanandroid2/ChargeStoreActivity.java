/*
 * Lets a worker pick a store from a list and move an entered amount from the worker's own balance
 * to that store through one TCP request. onCreate checks in the background whether the user group
 * may charge stores and leaves the screen if not. onResume clears the selection, rebuilds the list
 * with _RefreshListAsync (which then runs _RemainMoneyRefreshAsync to show the balance) and wires
 * buttons and the amount watcher through _Init. The chosen store lives in
 * GlobalClass.sSelectedStoreName, read by the adapter to highlight a row and by the charge handler
 * to split out store and agency. _lRemainPoint is written by the balance refresh on worker or UI
 * threads and read by the amount validator and the charge check.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ChargeStoreActivity extends Activity {
    private TextView _tvRemainPoint = null;
    private EditText _txtMoney = null;

    /**
     * When sStoreNameOneArg is non-empty (or the hide flag is set), the list shows only this
     * store, tagged with sStoreAgencyNameOneArg in the ":[agency]" form, instead of asking the
     * server.
     */
    public static String sStoreNameOneArg = "";
    public static String sStoreAgencyNameOneArg = "";

    private ArrayList<String> listStores = new ArrayList<String>();
    private ListView myList;
    private MyAdapter _adapter = null;
    /**
     * Spendable balance from the last refresh; reset to 0 when the refresh fails or the use value
     * is negative, so any positive charge is then refused.
     */
    private long _lRemainPoint = 0;

    /**
     * The positive button moves focus to the confirmation field; the negative button does nothing.
     */
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    EditText _txtPassword = (EditText) findViewById(R.id.chargestore_chargepassword);
                    _txtPassword.requestFocus();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The same flag is also cleared in onPause, so it is false whichever way the screen is
        // left.
        DataClass.bDoneUpdateWorkerRemainMoneyFlag = false;
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalClass.oThisChargeStoreActivity = this;

        setContentView(R.layout.chargestore);

        myList = (ListView) findViewById(R.id.chargestore_list_mainlist);
        _tvRemainPoint = (TextView) findViewById(R.id.chargestore_workerremainpoint);
        _txtMoney = (EditText) findViewById(R.id.chargestore_text_money);

        // Runs on MyExecutor so the blocking get() waits off the UI thread; a false result or any
        // exception shows a message and backs out on the UI thread.
        CompletableFuture.runAsync(() -> {
            Boolean bLicenceStoreChargeFlag = false;
            try {
                bLicenceStoreChargeFlag = DataClass.CheckStoreChargeFlagAsync(GlobalClass.sUserGroup).get();

                if (bLicenceStoreChargeFlag == false) {
                    GlobalClass.MessageBoxAutoClose("대리점에 문의 해 주십시오");
                    runOnUiThread(() -> {
                        this.onBackPressed();
                    });
                }
            } catch (Exception e) {
                GlobalClass.MessageBoxAutoClose("Net. 다시 시도해주십시오.");
                runOnUiThread(() -> {
                    this.onBackPressed();
                });
            }
        }, new MyExecutor());
    }

    /**
     * Stores the selection globally and redraws the list, so MyAdapter.getView repaints the chosen
     * row blue.
     */
    private void _CallItemClicked(final AdapterView view, final int position, final String sSelectedStoreName) {
        ToolsClass.MessageBoxAutoCloseShort(this, sSelectedStoreName);

        GlobalClass.sSelectedStoreName = sSelectedStoreName;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    _adapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Strips a trailing ":amount" from a list entry, but keeps entries with a ":[agency]" marker
     * whole because the charge handler parses that marker. Example: "Shop : 12000" becomes "Shop";
     * "Shop:[North]" is unchanged.
     */
    private String _StoreNameMoneyRemoveMoney(String sStoreInfo) {
        String sRet = sStoreInfo;

        if (sStoreInfo.indexOf(":[") >= 0) {
            return sRet;
        }

        int nInd = sRet.lastIndexOf(":");
        if (nInd >= 0) {
            sRet = sRet.substring(0, nInd).trim();
        }

        return sRet;
    }

    private CompletableFuture<Void> _RefreshListAsync() {
        return CompletableFuture.runAsync(() -> {
            String sStores = "";

            // Single-store mode builds a reply that already starts with "[OK]", so the parsing
            // below handles both modes; commas in the name are replaced so split(",") keeps it as
            // one item.
            if (GlobalClass.bWorkerHideStoreChargeListFlag == true || sStoreNameOneArg.equals("") == false) { // 단일매장
                sStores = "[OK]" + sStoreNameOneArg.replace(",", "''") + ":[" + sStoreAgencyNameOneArg + "]";
            } else { // 다중매장
                String ss = "[AGC]GSLCHARGE/" + GlobalClass.sUserGroup + "/0/1";

                try {
                    sStores = GlobalClass.TcpSendRecvCallManAsync(ss, "").get();
                } catch (Exception e) {
                    sStores = "";
                }
            }

            // A reply without "[OK]", including the empty string left by a failed request, is
            // treated as no data.
            if (sStores.indexOf("[OK]") < 0) {
                sStores = "";
            }

            sStores = sStores.replace("[OK]", "");

            String[] items = sStores.split(",");

            listStores = new ArrayList<String>();

            for (int i = 0; i < items.length; i++) {
                String sT = items[i].trim();

                // Double backticks become commas before the amount suffix is stripped.
                sT = sT.replace("``", ",");
                sT = _StoreNameMoneyRemoveMoney(sT);

                listStores.add(sT);
            }

            if (items.length <= 0) {
                listStores.add("해당하는 상점이 없습니다");
            }

            // listStores is replaced, not cleared, so the new adapter and the click listener both
            // read this new list.
            _adapter = new MyAdapter(ChargeStoreActivity.this, listStores);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The first visible position is read before the adapter swap and restored
                        // after it, keeping the scroll position across refreshes.
                        int pos = myList.getFirstVisiblePosition();

                        myList.setAdapter(_adapter);
                        myList.setSelection(pos);
                    } catch (Exception e) {
                    }

                    try {
                        _adapter.notifyDataSetChanged();
                        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView parent, View v, int position, long id) {
                                String sSelectedStoreName;

                                // Reads listStores at click time, so it sees whichever list the
                                // latest refresh assigned.
                                sSelectedStoreName = listStores.get(position);
                                _CallItemClicked(parent, position, sSelectedStoreName);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });

            try {
                // Chains the balance refresh after each list rebuild; its errors are ignored.
                _RemainMoneyRefreshAsync().get();
            } catch (Exception e) {
            }
        }, new MyExecutor());
    }

    /**
     * Chooses the balance source by the group's virtual-account use value: above 0 it reads
     * account data and subtracts the kept minimum, below 0 it shows a failure text with 0, and at
     * 0 it asks GlobalClass.GetWorkerRemainPointAsync.
     */
    private CompletableFuture<Void> _RemainMoneyRefreshAsync() {
        return CompletableFuture.runAsync(() -> {

            int nUseValue = 0;
            try {
                // If this lookup throws, nUseValue stays 0 and the last branch is taken.
                nUseValue = DataClass.GetVirtualAccountUseValueAsync(GlobalClass.sUserGroup).get();
            } catch (Exception e) {
            }

            if (nUseValue > 0) {
                String xmlAccount;

                try {
                    xmlAccount = DataClass.VirtualAccountMoneyOutGetWorkerDataAsync(GlobalClass.sUserGroup,
                            GlobalClass.sUserName2).get();
                } catch (Exception e) {
                    _lRemainPoint = 0;
                    runOnUiThread(() -> {
                        _tvRemainPoint.setText("네트워크 미연결로 잔액을 가져오지 못했습니다");
                    });
                    // Returning completes the future normally, so a caller's get() does not throw
                    // here; the zeroed balance makes the charge check refuse.
                    return;
                }

                long lRemainPoint;
                String sT;
                long lVirtualAccountMoney;
                long lMinRemainMoney;

                sT = ToolsClass.XmlGetValue(xmlAccount, "가상계좌잔액");
                lVirtualAccountMoney = ToolsClass.ToLong(sT);
                sT = ToolsClass.XmlGetValue(xmlAccount, "최저잔액");
                lMinRemainMoney = ToolsClass.ToLong(sT);

                // Example: account balance 50000 with minimum 10000 gives 40000 spendable; the
                // local copy is what the UI lambdas capture.
                _lRemainPoint = lVirtualAccountMoney - lMinRemainMoney;
                lRemainPoint = lVirtualAccountMoney - lMinRemainMoney;

                // With a kept minimum the label also shows that minimum in parentheses, at a
                // smaller text size.
                if (lMinRemainMoney > 0) {
                    String sRemainText = ToolsClass.Num2CommaString(lRemainPoint) + " ("
                            + ToolsClass.Num2CommaString(lMinRemainMoney) + "유지)";
                    runOnUiThread(() -> {
                        _tvRemainPoint.setTextSize(16);
                        _tvRemainPoint.setText(sRemainText);
                    });
                } else {
                    String sRemainText = ToolsClass.Num2CommaString(lRemainPoint);
                    runOnUiThread(() -> {
                        _tvRemainPoint.setText(sRemainText);
                    });
                }
            } else if (nUseValue < 0) {
                _lRemainPoint = 0;
                runOnUiThread(() -> {
                    _tvRemainPoint.setText("잔액을 가져오지 못했거나 0입니다");
                });
            } else {

                // The returned future does not wait for this chain; _lRemainPoint is set later on
                // the UI thread.
                GlobalClass.GetWorkerRemainPointAsync().thenAccept((sRemainPoint) -> {
                    runOnUiThread(() -> {
                        _lRemainPoint = ToolsClass.ToLong(sRemainPoint);
                        _tvRemainPoint.setText(ToolsClass.NumString2CommaString(sRemainPoint));
                    });

                });
            }
        }, new MyExecutor());
    }

    /**
     * Checks network, confirmation text and a nonzero amount on the calling thread; each early
     * exit returns an empty future so the button listener still re-enables the button. The charge
     * itself runs on MyExecutor: refresh balance, compare, parse store and agency, check
     * cross-agency rules, then send one request.
     */
    private CompletableFuture<Void> _OnClickChargeButtonAsync() {
        String sT = "";

        if (GlobalClass.GetCheckVibrateNetworkStatus(this) == false) {
            GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 취소됩니다.");
            return CompletableFuture.runAsync(() -> {
            });
        }

        EditText _txtPassword = (EditText) findViewById(R.id.chargestore_chargepassword);
        sT = _txtPassword.getText().toString().trim();
        // The confirmation field must hold exactly "123"; it is cleared whether or not it matches,
        // so each charge needs it typed again.
        if (sT.equals("123") == false) {
            _txtPassword.setText("");

            ToolsClass.MessageBoxShow(ChargeStoreActivity.this, "오작동 방지문자 미입력", "오작동 방지용 123을 입력해주십시오", "확인");

            return CompletableFuture.runAsync(() -> {
            });
        }
        _txtPassword.setText("");

        //////////////////////////////
        // 기사가 상점에 충전 가능 포인트 확인
        /////////////////////////////

        EditText _txtMoney = (EditText) findViewById(R.id.chargestore_text_money);
        String sMoney = _txtMoney.getText().toString();

        if (ToolsClass.ToLong(sMoney) == 0) {
            GlobalClass.MessageBoxAutoClose("충전 할 금액을 입력해 주십시오");
            return CompletableFuture.runAsync(() -> {
            });
        }

        return CompletableFuture.runAsync(() -> {

            try {
                // Refreshes first so the comparison below uses the current balance.
                _RemainMoneyRefreshAsync().get();
            } catch (Exception e1) {
                GlobalClass.MessageBoxAutoClose("현재 네트워크 연결상태가 좋지않아 충전 할 수 없습니다");
                return;
            }

            long lMoney = ToolsClass.ToLong(sMoney);

            if (_lRemainPoint < lMoney) {
                String sMsg = "충전 가능한 금액 " + String.valueOf(lMoney) + "을 초과해서 충전 할 수 없습니다";
                GlobalClass.MessageBoxAutoClose(sMsg);
                return;
            }

            String sStoreName = GlobalClass.sSelectedStoreName;
            String sAgencyName = GlobalClass.sUserGroup;

            // For "Shop:[North]" the agency is the text between the last ":[" and the last "]"
            // ("North") and the store is what remains ("Shop"); a "]" before ":[" falls back to
            // the worker's own group.
            int nFromIndex = sStoreName.lastIndexOf(":[");
            if (nFromIndex >= 0) {
                String sTT;
                int nToIndex = sStoreName.lastIndexOf("]");

                if (nToIndex < nFromIndex) {
                    sAgencyName = GlobalClass.sUserGroup;
                } else {
                    sAgencyName = sStoreName.substring(nFromIndex + 2, nToIndex);
                }

                sTT = ":[" + sAgencyName + "]";
                sStoreName = sStoreName.replace(sTT, "").trim(); // 상점명

                // A store in another agency is charged only when both agencies report use value 1;
                // if either lookup throws, this check is skipped.
                if (sAgencyName.equals(GlobalClass.sUserGroup) == false) {
                    try {
                        if (DataClass.GetVirtualAccountUseValueAsync(sAgencyName).get() != 1
                                || DataClass.GetVirtualAccountUseValueAsync(GlobalClass.sUserGroup).get() != 1) { //타지점 매장은 가상계좌 사용으로 된곳에서만 충전할 수 있다
                            GlobalClass.MessageBoxAutoClose("타대리점 상점은 두 대리점 모두 가상계좌 사용시에만 충전 할 수 있습니다.");
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                // For "Name : digits" entries, the tail after the last " : " is cut when, with
                // dashes, commas and spaces removed, it equals its digit-only form; slashes in the
                // name become "|" because "/" separates request fields. Example: "Shop/1 :
                // 010-1234" becomes "Shop|1".
                int nIndex = sStoreName.lastIndexOf(" : ");
                if (nIndex >= 0) {
                    String ssT = sStoreName.substring(nIndex + 3).replace("-", "").replace(",", "").replace(" ", "");
                    String sTemp = ToolsClass.GetDigitOnly(ssT);

                    if (ssT.equals(sTemp)) {
                        sStoreName = sStoreName.substring(0, nIndex);
                        sStoreName = sStoreName.replace("/", "|");
                        sStoreName = sStoreName.trim();
                    }
                }
            }

            // Empty means no store was chosen since onResume cleared the selection.
            if (sStoreName.equals("")) {
                GlobalClass.MessageBoxAutoClose("먼저 충전 할 상점을 선택 해 주십시오");
                return;
            }

            String sRecord;

            if (sAgencyName.equals(GlobalClass.sUserGroup))
                sRecord = "기사->상점충전S(기사:" + GlobalClass.sUserName2 + ")";
            else
                sRecord = "기사->상점충전S(기사:" + GlobalClass.sUserName2 + ",대리점:" + GlobalClass.sUserGroup + ")";

            // Slash-separated credit part: agency, store, amount, record and user id, with "/" in
            // the record and id replaced by "|".
            String sTcpSendBuf = "[AGC]" + "STOREWORKERCHARGE" + "/" + sAgencyName + "/" + sStoreName + "/" + sMoney
                    + "/" + sRecord.replace("/", "|") + "/" + GlobalClass.sUserId.replace("/", "|");

            // The debit half goes in the same message after "CHK": the worker's group, name, the
            // negated amount (20000 becomes -20000) and its own record.
            long lMinusMoney = ToolsClass.ToLong(sMoney) * -1;
            if (sAgencyName.equals(GlobalClass.sUserGroup))
                sRecord = "상점충전차감(상점:" + sStoreName + ")";
            else
                sRecord = "상점충전차감(상점:" + sStoreName + ",대리점:" + sAgencyName + ")";

            // Effectively final copy so the reply lambda can capture the parsed name.
            String finalSStoreName = sStoreName;
            GlobalClass.TcpSendRecvCallManAsync(sTcpSendBuf + "/" + "CHK" + "/" + GlobalClass.sUserGroup + "/"
                    + GlobalClass.sUserName2 + "/" + String.valueOf(lMinusMoney) + "/" + sRecord.replace("/", "|")
                    + "/" + GlobalClass.sUserId.replace("/", "|"), "").thenAccept(sResult -> {

                // Any reply without "[OK]" counts as a failed charge.
                if (sResult.indexOf("[OK]") < 0) {
                    GlobalClass.MessageBoxAutoClose("충전이 제대로 되지 않았습니다. 확인 해 주십시오.");
                    return;
                }

                ToolsClass.MessageBoxShow(this, // 옵션 Dialog 띄우기
                        "충전완료", "[" + finalSStoreName + "] 상점 " + sMoney + " 충전 완료", "확인");
                // Clears the amount and reloads the list on the UI thread, which also refreshes
                // the balance.
                runOnUiThread(()-> {
                    _txtMoney.setText("");
                    _RefreshListAsync();
                });

            }).join(); // the charge button stays disabled until the server's reply is handled
        }, new MyExecutor());
    }
    private void _OnClickClearInput() {
        _txtMoney.setText("");
    }

    /**
     * Adds nValue to the current amount; text that does not parse as an int, including empty text,
     * counts as 0. Example: "5000" plus 1000 gives "6000".
     */
    private void _OnClickChargeMoneyAddButton(int nValue) {
        EditText _txtMoney = (EditText) findViewById(R.id.chargestore_text_money);
        String sT = _txtMoney.getText().toString();

        int nMoney;

        try {
            nMoney = Integer.parseInt(sT);
        } catch (Exception e) {
            nMoney = 0;
        }

        _txtMoney.setText(String.valueOf(nMoney + nValue));
    }

    /**
     * Sets the charge button and the buttons that add 10000, 1000 and 100 or clear the amount;
     * runs on each onResume, replacing the listeners.
     */
    private void _ButtonInit() {
        Button _btnChargeMoney = (Button) findViewById(R.id.chargestore_button_charge);

        _btnChargeMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the charge runs and enabled again on the UI thread when the
                // returned future completes.
                view.setEnabled(false);

                _OnClickChargeButtonAsync().thenAccept((ssRequestResponse) -> {
                    runOnUiThread(() -> {
                        view.setEnabled(true);
                    });
                });
            }
        });

        Button _btnMoney10000 = (Button) findViewById(R.id.chargestore_button_10000);
        _btnMoney10000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _OnClickChargeMoneyAddButton(10000);
            }
        });

        Button _btnMoney30000 = (Button) findViewById(R.id.chargestore_button_30000);
        _btnMoney30000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _OnClickChargeMoneyAddButton(1000);
            }
        });

        Button _btnMoney50000 = (Button) findViewById(R.id.chargestore_button_50000);
        _btnMoney50000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _OnClickChargeMoneyAddButton(100);
            }
        });

        Button _btnClearMoney = (Button) findViewById(R.id.chargestore_button_100000);
        _btnClearMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _OnClickClearInput();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen starts with no store selected, so a charge needs a fresh pick.
        GlobalClass.sSelectedStoreName = "";
        _RefreshListAsync();
        _Init();
    }

    @Override
    protected void onPause() {
        DataClass.bDoneUpdateWorkerRemainMoneyFlag = false;
        super.onPause();
    }

    private void _Init() {
        _ButtonInit();

        EditText txtMoney = _txtMoney;
        txtMoney.setText("");
        txtMoney.requestFocus();

        // Keeps the soft keyboard hidden though the amount field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _TextChangedEventSet();
    }

    /**
     * Runs on every amount change: zero does nothing, a negative amount is cleared, an amount
     * above the balance is replaced by the balance (or cleared if the balance is negative),
     * otherwise the label shows balance and what would remain. Example: balance 40000, entry 15000
     * gives "40,000 ▶ 25,000".
     */
    private void _ValidateMoneyChanged() {
        long lMoney = 0;
        String sT;

        lMoney = ToolsClass.ToLong(_txtMoney.getText().toString().trim());
        if (lMoney == 0) {
            return;
        }

        if (lMoney < 0) {
            GlobalClass.MessageBoxAutoClose("마이너스 금액은 입력 할 수 없습니다");
            _txtMoney.setText("");
            return;
        }

        long lRemain = _lRemainPoint;
        if (lMoney > lRemain) {
            GlobalClass.MessageBoxAutoClose("잔여 포인트보다 많이 입력 할 수 없습니다.");

            lRemain = _lRemainPoint;
            if (lRemain < 0) {
                _txtMoney.setText("");
            } else {
                // Setting the text fires the watcher again; the balance itself then passes and the
                // label shows a remainder of 0.
                _txtMoney.setText(String.valueOf(lRemain));
            }
            return;
        }

        sT = ToolsClass.Num2CommaString(lRemain);

        if (lMoney != 0) {
            lRemain = lRemain - lMoney;
            sT = sT + " ▶ " + ToolsClass.Num2CommaString(lRemain);
        }

        _tvRemainPoint.setText(sT);
    }

    private void _TextChangedEventSet() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                _ValidateMoneyChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        _txtMoney.addTextChangedListener(watcher);
    }

    public void onClickClose(View v) {
        finish();
    }

    /**
     * One-line rows from the platform layout, highlighting the row that matches the global
     * selection.
     */
    private class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, List<String> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 선택된 상점 List View Item 배경색 변경
            View view = super.getView(position, convertView, parent);

            // Both the row and the selection are cut at their last colon, so "Shop:[North]"
            // compares as "Shop".
            String item = listStores.get(position);
            int nInd = item.lastIndexOf(":");
            if (nInd >= 0) {
                item = item.substring(0, nInd).trim();
            }

            String sCmp = GlobalClass.sSelectedStoreName;
            nInd = sCmp.lastIndexOf(":");
            if (nInd >= 0) {
                sCmp = sCmp.substring(0, nInd).trim();
            }

            if (sCmp.equals(item)) {
                // Both colors are set every time because recycled row views keep whatever color
                // they had.
                view.setBackgroundColor(Color.BLUE);
            } else {
                view.setBackgroundColor(Color.BLACK);
            }

            return view;
        }
    }
}
