/*
 * Runs one card payment or cancellation through an external payment app and records the outcome in
 * the database. onCreate reads the static sXmlArg XML, validates the ids and amount, builds a
 * HashMap of byte[] request fields and launches the external app's activity for a result. The van
 * path and the PG path differ in the action extra and in which ids they attach. onActivityResult
 * copies approval data back into the fields, hands the text form of the result map to a background
 * save on MyExecutor, and finishes. The save parses that text, checks KsnetVanPgCardHistory for
 * duplicates, and updates the call table, retrying each step after one and then two seconds.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each instance serves one request: onCreate launches the external app, and onActivityResult
 * passes the outcome to the save and finishes, so values written to instance fields such as trxId
 * last only for that round trip.
 */
public class KsnetVanPgResultActivity extends Activity {

    public static final int NETWORK_REGISTRY_STORE = 100; // 상점등록
    public static final int NETWORK_STATISTICS_SEND = 101; // 통계
    public static final int NETWORK_REGISTRY_APP = 200; // 앱정보 설정
    public static final int NETWORK_AVALABLE_KEY = 300; // 유효성정보 - 키전달
    public static final int NETWORK_LIST_VALUE = 400; // list result
    public static final int NETWORK_APPROVE_CEHCK = 500;
    public static final int NETWORK_SERVER_SEND = 600;
    public static final int NETWORK_FAIL_CEHCK = 510;
    public static final int NETWORK_SERVER_SEND_FAIL = 700;

    /**
     * Static, so the value from the last created instance is visible to other classes; it names
     * the same external activity that each launch below builds its own ComponentName for.
     */
    public static ComponentName _compName;

    private EditText et_AuthNum, et_Authdate, et_Amount;

    public static int menustatus = 0;
    /**
     * The caller must set this before the activity starts, and it must not be null. Being static,
     * it carries over between launches. _ParseAndRun closes the screen at once when it is empty.
     * The code reads tags such as vanpgselect, mode, catid, catidpw, vanid, moneysum, authno,
     * authdate, trxid and storename from it with ToolsClass.XmlGetValue.
     */
    public static String sXmlArg = "";

    private ArrayAdapter<String> listAdapter;
    private ListView messageListView;

    public static final int REQUEST_CODE_GET_TOKEN = 1000;
    public static final int REQUEST_CODE_PAYMENT_READY = 2000;
    public static final int REQUEST_CODE_PAYMENT_REQUEST = 3000;
    public static final int REQUEST_CODE_GET_STATISTICS = 4000;
    public static final int REQUEST_CODE_GET_LIST = 5000;
    public static final int REQUEST_CODE_SEND_CASH = 6000;

    /**
     * tmnId, serial and mchtId are filled by _ParseAndRunPg from the catid, catidpw and vanid tags
     * and sent as extras on PG requests; the van path leaves them empty.
     */
    private String tmnId = "";
    private String serial = "";
    private String mchtId = "";
    /**
     * Van terminal id taken from the catid tag by _ParseAndRunVan and sent as the DPTID request
     * field by the van path and the manual van buttons.
     */
    private String _VanTerminalId = "";
    private String appId = "";
    private String version = "1.0";
    private String telNo = "";
    private String amount = "50004";
    private String installment = "09";
    private String van = "";
    private String vanId = "";
    private String trackId = "";
    private String secondKey = "";
    private String authCd = "";
    private String Authdate = "";
    private String regDay = "";
    /**
     * Set from a successful result in onActivityResult, from the trxid tag by a PG cancel, and to
     * empty by a van cancel; cancel requests send it as the trxId field, empty when nothing has
     * set it yet.
     */
    private String trxId = "";
    private String startDay = "20190801";
    private String endDay = "20190827";

    /**
     * Fixed payer and product details that PG requests put into the field map; van requests leave
     * them out.
     */
    private String payerName = "홍길동";
    private String payerEmail = "payer@mail.example";
    private String payerTel = "01011112222";
    private String payerAddr = "서울시 서초구";
    private String prodName = "상품";
    /**
     * Package of the external payment app; every ComponentName in this class pairs it with the
     * same WebCheckActivity class name, so changing it retargets every launch.
     */
    private String packageName = "com.mtouch.ksr03";
    /**
     * Sent as the key extra only on PG cancel requests, from bClickListener and _ParseAndRunPg.
     */
    public String token = "YOUR_KSNET_TOKEN";
    public String command = "token";

    private Button btn_credit, btn_creditCancel, cashReceiptCancelButton, vanPaymentButton, vanPaymentCancelButton, cashReceiptButton;
    private Button btn_1, btn_2, btn_3, btn_prt4, btn_5;
    private EditText cardNumberEditText, cardYearEditText, cardMonthEditText, installMentEditText, payerTelEditText, nameEditText;
    private String cardNum;
    private String expiry_year;
    private String expiry_month;
    private String name;
    // btn onClick

    View.OnClickListener bClickListener = new View.OnClickListener() {
        // Manual PG buttons: btn_credit approves and btn_credit_cancel cancels, both using the
        // amount typed in et_Amount. The common field map is built first for either button, and
        // the switch then adds auth fields and extras; a click from any other view builds the map
        // and launches nothing.
        @Override
        public void onClick(View v) {

            HashMap<String, byte[]> vanTestHash = new HashMap<String, byte[]>();
            int getTotalAmount = 0;
            int getTaxAmount = 0;
            int getAmount = 0;
            getTotalAmount = ToolsClass.ToInt(et_Amount.getText().toString());
            // The amount is treated as tax-inclusive, with tax as one eleventh by integer
            // division. Example: 11000 gives tax 1000 and Amount 10000; 10001 gives tax 909 and
            // Amount 9092, so TaxAmount plus Amount equals TotalAmount.
            getTaxAmount = getTotalAmount / 11;
            vanTestHash.put("TelegramType",  "0200".getBytes());
            vanTestHash.put("PosEntry", "S".getBytes());
            vanTestHash.put("PayType", "00".getBytes());
            // Amounts are zero-padded to twelve digits, so 11000 becomes 000000011000; %012d sets
            // a minimum width and does not cut longer values.
            vanTestHash.put("TotalAmount", (String.format("%012d",  getTotalAmount)).getBytes());
            vanTestHash.put("TaxAmount", (String.format("%012d",  getTaxAmount)).getBytes());
            // getStrMoneytoTgAmount("0") returns twelve zeros, so service and tax-free amounts are
            // sent as zero.
            vanTestHash.put("ServicAmount",  getStrMoneytoTgAmount("0"));
            vanTestHash.put("FreeAmount",  getStrMoneytoTgAmount("0"));

            // Net amount is the total minus the tax computed above, which keeps the three amount
            // fields consistent.
            getAmount = getTotalAmount - getTaxAmount;
            vanTestHash.put("Amount", (String.format("%012d", getAmount)).getBytes());
            vanTestHash.put("Filler", "".getBytes());
            vanTestHash.put("SignTrans", "N".getBytes());

            vanTestHash.put("PlayType", "D".getBytes());
            vanTestHash.put("CardType", "".getBytes());
            vanTestHash.put("WorkType", "01".getBytes());
            vanTestHash.put("BranchNM", "".getBytes());
            vanTestHash.put("payerName", payerName.getBytes());
            vanTestHash.put("payerEmail", payerEmail.getBytes());
            vanTestHash.put("payerTel", payerTel.getBytes());
            vanTestHash.put("payerAddr", payerAddr.getBytes());
            vanTestHash.put("prodName", prodName.getBytes());
            vanTestHash.put("Print", "false".getBytes());

            // Logs outgoing fields to standard output; each get() finds a value because every
            // logged key was put above.
            System.out.println("send [TotalAmount]:: " + new String(vanTestHash.get("TotalAmount")));
            System.out.println("send [ServicAmount]:: " + new String(vanTestHash.get("ServicAmount")));
            System.out.println("send [TaxAmount]:: " + new String(vanTestHash.get("TaxAmount")));
            System.out.println("send [FreeAmount]:: " + new String(vanTestHash.get("FreeAmount")));
            System.out.println("send [Amount]:: " + new String(vanTestHash.get("Amount")));
            System.out.println("send [Filler]:: " + new String(vanTestHash.get("Filler")));
            System.out.println("send [PlayType]:: " + new String(vanTestHash.get("PlayType")));
            System.out.println("send [CardType]:: " + new String(vanTestHash.get("CardType")));
            System.out.println("send [BranchNM]:: " + new String(vanTestHash.get("BranchNM")));

            // Explicit target inside the external app; if that package is not installed,
            // startActivityForResult throws ActivityNotFoundException.
            ComponentName checkActivity = new ComponentName(packageName, "com.mtouch.ksnet.dpt.ks03.pay.httpcomunity.WebCheckActivity");
            switch (v.getId()) {

                // Approval: empty AuthNum and Authdate with ReceiptNo X describe a new sale, and
                // TelegramType stays 0200 from the common part.
                case R.id.btn_credit:
                    vanTestHash.put("AuthNum", "".getBytes());
                    vanTestHash.put("Authdate", "".getBytes());
                    vanTestHash.put("ReceiptNo", "X".getBytes());
                    Intent intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                    // SINGLE_TOP reuses the external activity when it is already on top instead of
                    // stacking a second copy; ACTION_MAIN and CATEGORY_LAUNCHER go with the
                    // explicit component.
                    intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentcheckAppInstall.setComponent(checkActivity);
                    intentcheckAppInstall.putExtra("action", "paymentRequest");
                    // The whole field map travels as one Serializable extra named AdminInfo_Hash;
                    // Print is also sent separately as a plain string.
                    intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);
                    intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));

                    intentcheckAppInstall.putExtra("tmnId", tmnId);
                    intentcheckAppInstall.putExtra("serial", serial);
                    intentcheckAppInstall.putExtra("mchtId", mchtId);
                    intentcheckAppInstall.putExtra("appId", "");
                    intentcheckAppInstall.putExtra("version", "1.0");
                    intentcheckAppInstall.putExtra("telNo", "");
                    intentcheckAppInstall.putExtra("trackId", "AXD_" + new Date().getTime()); //이전 거래건과 다른 고유한 키 설정
                    // Request code 0 is used for every launch; onActivityResult ignores it and
                    // dispatches on the action extra that the external app returns instead.
                    startActivityForResult(intentcheckAppInstall, 0);

                    break;

                // Cancel reuses the common map, replaces TelegramType with 0420, and reads the
                // original approval number and date from the two edit texts, which the user can
                // type or earlier results fill in.
                case R.id.btn_credit_cancel:
                    vanTestHash.put("TelegramType",  "0420".getBytes());
                    vanTestHash.put("ReceiptNo", "X".getBytes());
                    vanTestHash.put("AuthNum", et_AuthNum.getText().toString().getBytes());
                    vanTestHash.put("Authdate", et_Authdate.getText().toString().getBytes());
                    vanTestHash.put("trxId", trxId.getBytes());
                    intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                    intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentcheckAppInstall.setComponent(checkActivity);
                    intentcheckAppInstall.putExtra("action", "paymentRequest");
                    // Unlike the approval, the PG cancel also carries token under the key extra.
                    intentcheckAppInstall.putExtra("key", token);
                    intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));

                    intentcheckAppInstall.putExtra("tmnId", tmnId);
                    intentcheckAppInstall.putExtra("serial", serial);
                    intentcheckAppInstall.putExtra("mchtId", mchtId);
                    intentcheckAppInstall.putExtra("appId", "");
                    intentcheckAppInstall.putExtra("version", "1.0");
                    intentcheckAppInstall.putExtra("telNo", "");
                    intentcheckAppInstall.putExtra("trackId", "AXD_" + new Date().getTime()); //이전 거래건과 다른 고유한 키 설정
                    intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);

                    startActivityForResult(intentcheckAppInstall, 0);
                    break;
            }
        }
    };

    /**
     * Manual van buttons: the field map matches the PG listener but adds DPTID and BIZNO and omits
     * payer details. The request is sent with action vanPayment and without tmnId, serial, mchtId
     * or trackId extras.
     */
    View.OnClickListener vanPaymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, byte[]> vanTestHash = new HashMap<String, byte[]>();
            int getTotalAmount = 0;
            int getTaxAmount = 0;
            int getAmount = 0;
            getTotalAmount = ToolsClass.ToInt(et_Amount.getText().toString());
            getTaxAmount = getTotalAmount / 11;

            vanTestHash.put("TelegramType",  "0200".getBytes());
            vanTestHash.put("DPTID", _VanTerminalId.getBytes());
            vanTestHash.put("PosEntry", "S".getBytes());
            vanTestHash.put("PayType", "00".getBytes());
            vanTestHash.put("TotalAmount", (String.format("%012d", getTotalAmount)).getBytes());
            vanTestHash.put("TaxAmount", (String.format("%012d", getTaxAmount)).getBytes());
            vanTestHash.put("ServicAmount",  getStrMoneytoTgAmount("0"));
            vanTestHash.put("FreeAmount",  getStrMoneytoTgAmount("0"));

            getAmount = getTotalAmount - getTaxAmount;
            vanTestHash.put("Amount", (String.format("%012d", getAmount)).getBytes());
            vanTestHash.put("Filler", "".getBytes());
            vanTestHash.put("SignTrans", "N".getBytes());

            vanTestHash.put("PlayType", "D".getBytes());
            vanTestHash.put("CardType", "".getBytes());
            vanTestHash.put("WorkType", "01".getBytes());
            vanTestHash.put("BranchNM", "".getBytes());
            // BIZNO is sent empty; the business number used when saving comes from
            // GlobalClass.sPayViewBusinessNo instead.
            vanTestHash.put("BIZNO", "".getBytes());
            vanTestHash.put("Print", "false".getBytes());


            System.out.println("send [TotalAmount]:: " + new String(vanTestHash.get("TotalAmount")));
            System.out.println("send [ServicAmount]:: " + new String(vanTestHash.get("ServicAmount")));
            System.out.println("send [TaxAmount]:: " + new String(vanTestHash.get("TaxAmount")));
            System.out.println("send [FreeAmount]:: " + new String(vanTestHash.get("FreeAmount")));
            System.out.println("send [Amount]:: " + new String(vanTestHash.get("Amount")));
            System.out.println("send [Filler]:: " + new String(vanTestHash.get("Filler")));
            System.out.println("send [PlayType]:: " + new String(vanTestHash.get("PlayType")));
            System.out.println("send [CardType]:: " + new String(vanTestHash.get("CardType")));
            System.out.println("send [BranchNM]:: " + new String(vanTestHash.get("BranchNM")));
            System.out.println("send [BIZNO]:: " + new String(vanTestHash.get("BIZNO")));

            ComponentName checkActivity = new ComponentName(packageName, "com.mtouch.ksnet.dpt.ks03.pay.httpcomunity.WebCheckActivity");
            switch (v.getId()) {
                case R.id.vanPaymentButton:
                    vanTestHash.put("AuthNum", "".getBytes());
                    vanTestHash.put("Authdate", "".getBytes());
                    vanTestHash.put("ReceiptNo", "X".getBytes());
                    Intent intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                    intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentcheckAppInstall.setComponent(checkActivity);
                    intentcheckAppInstall.putExtra("action", "vanPayment");
                    intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);
                    intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));
                    startActivityForResult(intentcheckAppInstall, 0);
                    break;

                // The van cancel follows the PG cancel but sends neither the key nor the terminal
                // extras.
                case R.id.vanPaymentCancelButton:
                    vanTestHash.put("TelegramType",  "0420".getBytes());

                    vanTestHash.put("ReceiptNo", "X".getBytes());
                    vanTestHash.put("AuthNum", et_AuthNum.getText().toString().getBytes());
                    vanTestHash.put("Authdate", et_Authdate.getText().toString().getBytes());
                    vanTestHash.put("trxId", trxId.getBytes());
                    intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                    intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                    intentcheckAppInstall.setComponent(checkActivity);
                    intentcheckAppInstall.putExtra("action", "vanPayment");
                    intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);
                    intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));
                    startActivityForResult(intentcheckAppInstall, 0);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before _ParseAndRun runs last, because the parse writes into et_Amount
        // and the auth edit texts and then launches the external app straight away.
        super.onCreate(savedInstanceState);
        // Publishes this instance through GlobalClass so other code can reach the running result
        // screen.
        GlobalClass.oThisKsnetVanPgResultActivity = this;

        setContentView(R.layout.ksnetvanpgresult);

        messageListView = findViewById(R.id.listMessage);
        listAdapter = new ArrayAdapter<String>(this, R.layout.ksnetvanpgresultmsg);
        messageListView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        messageListView.setDivider(null);

        et_Amount = findViewById(R.id.txtAmount);
        et_AuthNum = findViewById(R.id.txtAuthNum);
        et_Authdate = findViewById(R.id.txtAuthdate);
        btn_credit = findViewById(R.id.btn_credit);
        btn_creditCancel = findViewById(R.id.btn_credit_cancel);

        // Both PG buttons share bClickListener, which tells them apart by view id.
        btn_credit.setOnClickListener(bClickListener);
        btn_creditCancel.setOnClickListener(bClickListener);

        btn_1 = (Button) findViewById(R.id.btn_prt1);
        btn_2 = (Button) findViewById(R.id.btn_prt2);
        btn_3 = (Button) findViewById(R.id.btn_prt3);
        btn_prt4 = (Button) findViewById(R.id.btn_prt4);
        btn_5 = (Button) findViewById(R.id.btn_prt5);

        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        cardYearEditText = (EditText) findViewById(R.id.cardYearEditText);
        cardMonthEditText = (EditText) findViewById(R.id.cardMonthEditText);
        installMentEditText = (EditText) findViewById(R.id.installMentEditText);
        payerTelEditText = (EditText) findViewById(R.id.payerTelEditText);
        nameEditText = (EditText) findViewById(R.id.nameEditText);

        // ksnetvancard

        vanPaymentButton = (Button) findViewById(R.id.vanPaymentButton);
        vanPaymentCancelButton = (Button) findViewById(R.id.vanPaymentCancelButton);
        // Both van buttons share vanPaymentClickListener in the same way.
        vanPaymentButton.setOnClickListener(vanPaymentClickListener);
        vanPaymentCancelButton.setOnClickListener(vanPaymentClickListener);
        cashReceiptCancelButton = (Button) findViewById(R.id.cashReceiptCancelButton);
        cashReceiptButton = (Button) findViewById(R.id.cashReceiptButton);

        _compName = new ComponentName(packageName, "com.mtouch.ksnet.dpt.ks03.pay.httpcomunity.WebCheckActivity");

        _ParseAndRun();
    }

    /**
     * Picks the path from vanpgselect: exactly ksnetvan, compared case-sensitively, goes to the
     * van path, and any other value, including empty, goes to the PG path. Before that, it shows
     * the store name and the moneysum amount under a title chosen from mode.
     */
    private void _ParseAndRun() {
        String sVanPgSelect = "";
        String sMode = "";
        String sModeTitle = "";

        if (sXmlArg.equals("")) {
            _ErrShowExit("결제정보가 넘어오지 않았습니다");
            return;
        }
        sVanPgSelect = ToolsClass.XmlGetValue(sXmlArg, "vanpgselect");
        sMode = ToolsClass.XmlGetValue(sXmlArg, "mode");

        sModeTitle = "결제금액";
        // Title precedence: a mode containing vancancel or pgcancel wins over vanpgselect, so mode
        // pgcancel with ksnetvan still shows the PG cancel title; when nothing matches, the
        // default title stays.
        if (sMode.indexOf("vancancel") >= 0) {
            sModeTitle = "밴결제취소금액";
        } else if (sMode.indexOf("pgcancel") >= 0) {
            sModeTitle = "PG결제취소금액";
        } else if (sVanPgSelect.equals("ksnetvan") == true) {
            sModeTitle = "밴결제금액";
        } else if (sVanPgSelect.equals("ksnetpg") == true) {
            sModeTitle = "PG결제금액";
        }

        ToolsClass.TextViewSet(this, R.id.ksnetvanpgresult_storename, ToolsClass.XmlGetValue(sXmlArg, "storename"));
        String sAmount = ToolsClass.XmlGetValue(sXmlArg, "moneysum");
        // The shown amount formats the raw moneysum text through Num2CommaString, before the
        // digit-only cleaning that both paths apply.
        ToolsClass.TextViewSet(this, R.id.ksnetvanpgresult_moneyshow, sModeTitle + "=" + ToolsClass.Num2CommaString(sAmount));

        if (sVanPgSelect.equals("ksnetvan") == true) {
            _ParseAndRunVan();
        } else {
            _ParseAndRunPg();
        }
    }

    /**
     * Checks the terminal id and amount, builds the van field map, then starts either an approval
     * or, when mode contains cancel, a cancellation with the auth number and date from the XML.
     * Each failed check closes the screen through _ErrShowExit and returns at once, since finish
     * does not stop the rest of the method.
     */
    private void _ParseAndRunVan() {
        String sMoneySum = "";

        _VanTerminalId = ToolsClass.XmlGetValue(sXmlArg, "catid");
        if (_VanTerminalId.equals("") == true) {
            _ErrShowExit("밴 터미널아이디가 없습니다");
            return;
        }

        sMoneySum = ToolsClass.XmlGetValue(sXmlArg, "moneysum");
        // Only the digit-only form is checked and used; if nothing is left after cleaning, the
        // amount is rejected as missing.
        sMoneySum = ToolsClass.GetDigitOnly(sMoneySum);

        if (sMoneySum.equals("") == true) {
            _ErrShowExit("금액이 없습니다");
            return;
        }
        long lMoney = ToolsClass.ToLong(sMoneySum);
        // The limit is inclusive: 1000000 passes and 1000001 is rejected. Checking it as a long
        // first keeps the later ToInt well inside int range.
        if (lMoney > 1000000) {
            _ErrShowExit("금액이 너무 큽니다");
            return;
        }
        // The cleaned amount goes through et_Amount, so the read below and any later manual button
        // press use the same value.
        et_Amount.setText(sMoneySum);

        HashMap<String, byte[]> vanTestHash = new HashMap<String, byte[]>();
        int getTotalAmount = 0;
        int getTaxAmount = 0;
        int getAmount = 0;
        getTotalAmount = ToolsClass.ToInt(et_Amount.getText().toString());
        getTaxAmount = getTotalAmount / 11;

        vanTestHash.put("TelegramType",  "0200".getBytes());
        vanTestHash.put("DPTID", _VanTerminalId.getBytes());
        vanTestHash.put("PosEntry", "S".getBytes());
        vanTestHash.put("PayType", "00".getBytes());
        vanTestHash.put("TotalAmount", (String.format("%012d", getTotalAmount)).getBytes());
        vanTestHash.put("TaxAmount", (String.format("%012d", getTaxAmount)).getBytes());
        vanTestHash.put("ServicAmount",  getStrMoneytoTgAmount("0"));
        vanTestHash.put("FreeAmount",  getStrMoneytoTgAmount("0"));

        getAmount = getTotalAmount - getTaxAmount;
        vanTestHash.put("Amount", (String.format("%012d", getAmount)).getBytes());
        vanTestHash.put("Filler", "".getBytes());
        vanTestHash.put("SignTrans", "N".getBytes());

        vanTestHash.put("PlayType", "D".getBytes());
        vanTestHash.put("CardType", "".getBytes());
        vanTestHash.put("WorkType", "01".getBytes());
        vanTestHash.put("BranchNM", "".getBytes());
        vanTestHash.put("BIZNO", "".getBytes());
        vanTestHash.put("Print", "false".getBytes());

        ComponentName checkActivity = new ComponentName(packageName, "com.mtouch.ksnet.dpt.ks03.pay.httpcomunity.WebCheckActivity");
        String mode = ToolsClass.XmlGetValue(sXmlArg, "mode");

        int modepos = 0;
        // Substring match: any mode containing cancel, such as vancancel or pgcancel, selects the
        // cancel branch, and everything else approves.
        if (mode.indexOf("cancel") >= 0) modepos = 2;
        else modepos = 1;

        switch (modepos) {
            case 1: {
                vanTestHash.put("AuthNum", "".getBytes());
                vanTestHash.put("Authdate", "".getBytes());
                vanTestHash.put("ReceiptNo", "X".getBytes());
                Intent intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                intentcheckAppInstall.setComponent(checkActivity);
                intentcheckAppInstall.putExtra("action", "vanPayment");
                intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);
                intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));
                startActivityForResult(intentcheckAppInstall, 0);
                // The method ends right after the launch; the outcome arrives later in
                // onActivityResult.
                return;
            }

            // The auth number and date go into the edit texts first and are then read back into
            // the map, so the screen shows what was sent.
            case 2: {
                String sAuthNo = ToolsClass.XmlGetValue(sXmlArg, "authno");
                et_AuthNum.setText(sAuthNo);
                String sAuthDate = ToolsClass.XmlGetValue(sXmlArg, "authdate");
                et_Authdate.setText(sAuthDate);
                // The van cancel sends an empty trxId and overwrites any earlier value in the
                // field.
                trxId = "";
                vanTestHash.put("TelegramType",  "0420".getBytes());

                vanTestHash.put("ReceiptNo", "X".getBytes());
                vanTestHash.put("AuthNum", et_AuthNum.getText().toString().getBytes());
                vanTestHash.put("Authdate", et_Authdate.getText().toString().getBytes());
                vanTestHash.put("trxId", trxId.getBytes());
                Intent intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                intentcheckAppInstall.setComponent(checkActivity);
                intentcheckAppInstall.putExtra("action", "vanPayment");
                intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);
                intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));
                startActivityForResult(intentcheckAppInstall, 0);
                return;
            }
        }
    }

    /**
     * Same shape as the van path, but three ids are required (catid as terminal, catidpw as
     * serial, vanid as merchant). The map gets payer details instead of DPTID, and the launch uses
     * action paymentRequest with the terminal extras and a fresh trackId.
     */
    private void _ParseAndRunPg() {
        String sMoneySum = "";

        tmnId = ToolsClass.XmlGetValue(sXmlArg, "catid");
        if (tmnId.equals("") == true) {
            _ErrShowExit("PG 터미널아이디가 없습니다");
            return;
        }
        serial = ToolsClass.XmlGetValue(sXmlArg, "catidpw");
        if (serial.equals("") == true) {
            _ErrShowExit("pg 시리얼번호가 없습니다");
            return;
        }
        mchtId = ToolsClass.XmlGetValue(sXmlArg, "vanid");
        if (mchtId.equals("") == true) {
            _ErrShowExit("PG용상점아이디가 없습니다");
            return;
        }

        sMoneySum = ToolsClass.XmlGetValue(sXmlArg, "moneysum");
        sMoneySum = ToolsClass.GetDigitOnly(sMoneySum);

        if (sMoneySum.equals("") == true) {
            _ErrShowExit("금액이 없습니다");
            return;
        }
        long lMoney = ToolsClass.ToLong(sMoneySum);
        if (lMoney > 1000000) {
            _ErrShowExit("금액이 너무 큽니다");
            return;
        }
        et_Amount.setText(sMoneySum);

        HashMap<String, byte[]> vanTestHash = new HashMap<String, byte[]>();
        int getTotalAmount = 0;
        int getTaxAmount = 0;
        int getAmount = 0;
        getTotalAmount = ToolsClass.ToInt(et_Amount.getText().toString());
        getTaxAmount = getTotalAmount / 11;

        vanTestHash.put("TelegramType",  "0200".getBytes());
        vanTestHash.put("PosEntry", "S".getBytes());
        vanTestHash.put("PayType", "00".getBytes());
        vanTestHash.put("TotalAmount", (String.format("%012d", getTotalAmount)).getBytes());
        vanTestHash.put("TaxAmount", (String.format("%012d", getTaxAmount)).getBytes());
        vanTestHash.put("ServicAmount",  getStrMoneytoTgAmount("0"));
        vanTestHash.put("FreeAmount",  getStrMoneytoTgAmount("0"));

        getAmount = getTotalAmount - getTaxAmount;
        vanTestHash.put("Amount", (String.format("%012d", getAmount)).getBytes());
        vanTestHash.put("Filler", "".getBytes());
        vanTestHash.put("SignTrans", "N".getBytes());

        vanTestHash.put("PlayType", "D".getBytes());
        vanTestHash.put("CardType", "".getBytes());
        vanTestHash.put("WorkType", "01".getBytes());
        vanTestHash.put("BranchNM", "".getBytes());
        vanTestHash.put("payerName", payerName.getBytes());
        vanTestHash.put("payerEmail", payerEmail.getBytes());
        vanTestHash.put("payerTel", payerTel.getBytes());
        vanTestHash.put("payerAddr", payerAddr.getBytes());
        vanTestHash.put("prodName", prodName.getBytes());
        vanTestHash.put("Print", "false".getBytes());

        ComponentName checkActivity = new ComponentName(packageName, "com.mtouch.ksnet.dpt.ks03.pay.httpcomunity.WebCheckActivity");
        String mode = ToolsClass.XmlGetValue(sXmlArg, "mode");

        int modepos = 0;
        if (mode.indexOf("cancel") >= 0) modepos = 2;
        else modepos = 1;

        switch (modepos) {
            case 1: {
                vanTestHash.put("AuthNum", "".getBytes());
                vanTestHash.put("Authdate", "".getBytes());
                vanTestHash.put("ReceiptNo", "X".getBytes());
                Intent intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                intentcheckAppInstall.setComponent(checkActivity);
                intentcheckAppInstall.putExtra("action", "paymentRequest");
                intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);
                intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));
                intentcheckAppInstall.putExtra("tmnId", tmnId);
                intentcheckAppInstall.putExtra("serial", serial);
                intentcheckAppInstall.putExtra("mchtId", mchtId);
                intentcheckAppInstall.putExtra("appId", "");
                intentcheckAppInstall.putExtra("version", "1.0");
                intentcheckAppInstall.putExtra("telNo", "");
                intentcheckAppInstall.putExtra("trackId", "AXD_" + new Date().getTime()); //이전 거래건과 다른 고유한 키 설정
                startActivityForResult(intentcheckAppInstall, 0);
                return;
            }

            case 2: {
                String sAuthNo = ToolsClass.XmlGetValue(sXmlArg, "authno");
                et_AuthNum.setText(sAuthNo);
                String sAuthDate = ToolsClass.XmlGetValue(sXmlArg, "authdate");
                et_Authdate.setText(sAuthDate);
                // Unlike the van cancel, the PG cancel takes trxId from the trxid tag and also
                // sends token as key.
                trxId = ToolsClass.XmlGetValue(sXmlArg, "trxid");
                vanTestHash.put("TelegramType",  "0420".getBytes());

                vanTestHash.put("ReceiptNo", "X".getBytes());
                vanTestHash.put("AuthNum", et_AuthNum.getText().toString().getBytes());
                vanTestHash.put("Authdate", et_Authdate.getText().toString().getBytes());
                vanTestHash.put("trxId", trxId.getBytes());
                Intent intentcheckAppInstall = new Intent(Intent.ACTION_MAIN);
                intentcheckAppInstall.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentcheckAppInstall.addCategory(Intent.CATEGORY_LAUNCHER);
                intentcheckAppInstall.setComponent(checkActivity);
                intentcheckAppInstall.putExtra("action", "paymentRequest");
                intentcheckAppInstall.putExtra("key", token);
                intentcheckAppInstall.putExtra("Print", new String(vanTestHash.get("Print")));
                intentcheckAppInstall.putExtra("tmnId", tmnId);
                intentcheckAppInstall.putExtra("serial", serial);
                intentcheckAppInstall.putExtra("mchtId", mchtId);
                intentcheckAppInstall.putExtra("appId", "");
                intentcheckAppInstall.putExtra("version", "1.0");
                intentcheckAppInstall.putExtra("telNo", "");
                intentcheckAppInstall.putExtra("trackId", "AXD_" + new Date().getTime()); //이전 거래건과 다른 고유한 키 설정
                intentcheckAppInstall.putExtra("AdminInfo_Hash", vanTestHash);
                startActivityForResult(intentcheckAppInstall, 0);
                return;
            }
        }
    }

    /**
     * Shows a self-closing message and finishes; callers return right after, because finish only
     * schedules the close.
     */
    private void _ErrShowExit(String err) {
        GlobalClass.MessageBoxAutoClose(err);
        finish();
    }

    /**
     * Ignores requestCode and resultCode and relies on the returned extras: isSuccess false
     * aborts, and otherwise the action string decides which fields to copy back. The save then
     * runs on MyExecutor while the activity finishes, so it works only from the action, the result
     * text and GlobalClass values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no data the method returns without finishing, so this screen stays open; every
        // other path finishes.
        if (data == null) {
            return;
        }

        HashMap<String, String> encryptedMap = new HashMap<String, String>();
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            String action = "";
            // getBoolean returns false when the key is missing, so a bundle without isSuccess is
            // treated as a failure.
            boolean isSuccess = bundle.getBoolean("isSuccess");
            if (!isSuccess) { //error
                GlobalClass.MessageBoxAutoClose("에러 사유 : " + bundle.getString("resultMsg"));
                // On failure, the same cleanup as the success path runs (check-up state cleared,
                // external app closed, screen finished), and nothing is saved.
                KsnetVanPgToolsClass.KsnetVanPgCheckUpClear();
                KsnetVanPgToolsClass.KillKsnetVanPgApp(KsnetVanPgResultActivity.this);
                finish();
                return;
            }
            action = bundle.getString("action");

            // paymentReady only stores its values in fields; its map still goes to the save, which
            // routes on vanPayment and paymentRequest only.
            if ("paymentReady".equals(action)) {
                encryptedMap = (HashMap<String, String>) bundle.getSerializable("resultData");
                van = encryptedMap.get("van");
                vanId = encryptedMap.get("vanId");
                trackId = encryptedMap.get("trackId");
                secondKey = encryptedMap.get("secondKey");

            } else if ("paymentRequest".equals(action)) { //PG
                encryptedMap = (HashMap<String, String>) bundle.getSerializable("resultData");
                // AuthNum, Authdate and trxId are each copied only when present and non-empty, so
                // a result missing one keeps the earlier value.
                if (encryptedMap.get("AuthNum") != null && encryptedMap.get("AuthNum").length() > 0) {
                    et_AuthNum.setText(encryptedMap.get("AuthNum"));
                }
                if (encryptedMap.get("Authdate") != null && encryptedMap.get("Authdate").length() > 0) {
                    et_Authdate.setText(encryptedMap.get("Authdate"));
                }
                if (encryptedMap.get("trxId") != null && encryptedMap.get("trxId").length() > 0) {
                    trxId = encryptedMap.get("trxId");
                }
            } else if ("getStatistics".equals(action)) {
                encryptedMap = (HashMap<String, String>) bundle.getSerializable("resultData");
            } else if ("getList".equals(action)) {
                // getList returns JSON text rather than a map; parsing only checks it,
                // encryptedMap stays empty, and the save receives {}.
                String jstr = bundle.getString("resultData");
                try {
                    new JSONArray(jstr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("sendDirectPayment".equals(action)) {
                encryptedMap = (HashMap<String, String>) bundle.getSerializable("resultData");
                if (encryptedMap.get("AuthNum") != null && encryptedMap.get("AuthNum").length() > 0) {
                    et_AuthNum.setText(encryptedMap.get("AuthNum"));
                }
                if (encryptedMap.get("Authdate") != null && encryptedMap.get("Authdate").length() > 0) {
                    et_Authdate.setText(encryptedMap.get("Authdate"));
                }
                if (encryptedMap.get("trxId") != null && encryptedMap.get("trxId").length() > 0) {
                    trxId = encryptedMap.get("trxId");
                }
            } else if ("cashReceipt".equals(action)) {
                encryptedMap = (HashMap<String, String>) bundle.getSerializable("resultData");
                if (encryptedMap.get("AuthNum") != null && encryptedMap.get("AuthNum").length() > 0) {
                    et_AuthNum.setText(encryptedMap.get("AuthNum"));
                }
                if (encryptedMap.get("Authdate") != null && encryptedMap.get("Authdate").length() > 0) {
                    et_Authdate.setText(encryptedMap.get("Authdate"));
                }
                if (encryptedMap.get("trxId") != null && encryptedMap.get("trxId").length() > 0) {
                    trxId = encryptedMap.get("trxId");
                }

            } else if ("vanPayment".equals(action)) { //밴
                encryptedMap = (HashMap<String, String>) bundle.getSerializable("resultData");
                if (encryptedMap.get("AuthNum") != null && encryptedMap.get("AuthNum").length() > 0) {
                    et_AuthNum.setText(encryptedMap.get("AuthNum"));
                }
                if (encryptedMap.get("Authdate") != null && encryptedMap.get("Authdate").length() > 0) {
                    et_Authdate.setText(encryptedMap.get("Authdate"));
                }
                if (encryptedMap.get("trxId") != null && encryptedMap.get("trxId").length() > 0){
                    trxId = encryptedMap.get("trxId");
                }
            }

            // 저장은 기다림과 재시도가 있어 MyExecutor 에서 하고, 끝나면 푸시와 Refresh
            final String sAction = action, sResultData = encryptedMap.toString();
            // The map is turned into its HashMap.toString form, {key=value, key=value}, which is
            // why the save methods cut values out with markers like TelegramType= and a following
            // comma. whenComplete runs whether or not the save threw.
            CompletableFuture.runAsync(() -> _ResultSave(sAction, sResultData), new MyExecutor()).whenComplete((v, e) -> {
                // After the save finishes, a server push is requested for the current call and
                // both refresh flags are set, even when a save step failed.
                GlobalClass.RequestServerPush(GlobalClass.sUserGroup, "001", GlobalClass.sPayViewCallId); // 결제 결과를 받으면 무조건 전송

                DataClass.bNeedRefreshFlagIng = true;
                DataClass.bNeedRefreshFlagEnd = true;
            });
        }

        // 인터넷이 안될경우 바로 알려주기
        if (ToolsClass.InfoGetNetworkConncted(GlobalClass.oApplicationContextStore) == false) {
            // Checked after the save is queued: when offline, the user gets a vibration and a
            // message and the check-up state is kept; otherwise that state is cleared.
            ToolsClass.SoundVibration(this);
            GlobalClass.MessageBoxAutoClose("인터넷이 안되거나 현재 앱의 백그라운드 데이터 사용이 허용이 되어 있지 않습니다. 확인 해 주십시오.");
        } else {
            KsnetVanPgToolsClass.KsnetVanPgCheckUpClear();
        }
        // Runs for a null bundle and for any handled action: the stored result intent is dropped,
        // the external app is closed, and the screen finishes while the background save may still
        // be running.
        KsnetVanPgToolsClass.intentForResult = null;
        KsnetVanPgToolsClass.KillKsnetVanPgApp(KsnetVanPgResultActivity.this);
        finish();
    }

    /**
     * Formats a money string as a twelve-digit field. Empty input shows a message and returns a
     * fixed twelve-character value. Otherwise commas are removed and the rest is parsed as a long,
     * so 1,500 becomes 000000001500 and -5 becomes -00000000005. Any other non-digit text makes
     * Long.parseLong throw NumberFormatException.
     */
    public byte[] getStrMoneytoTgAmount(String Amount) {

        if (0 == Amount.length()) {
            GlobalClass.MessageBoxAutoClose("테스트 금액으로 승인진행");
            Amount = "000000001004";
            return Amount.getBytes();
        } else {

            Amount = Amount.replace(",", "");

            return (String.format("%012d", Long.parseLong(Amount))).getBytes();
        }
    }

    @Override
    public void onBackPressed() {
        // 결제 진행 상태를 정리하고 화면을 빠져나간다
        KsnetVanPgToolsClass.KsnetVanPgCheckUpClear();
        super.onBackPressed();
    }

    /**
     * Routes by action and by the TelegramType read from the result text: vanPayment goes to the
     * van pair and paymentRequest to the PG pair. Any other action, or a telegram type other than
     * the two checked, saves nothing.
     */
    private void _ResultSave(String action, String resultdata) {

        // TelegramType 0210 은 승인, 0430 은 취소 결과
        if (action.equals("vanPayment")) {
            // trim removes the space that follows each comma in the map text, plus any padding in
            // the value itself.
            String sTelegramType = ToolsClass.GetBetweenString(resultdata, "TelegramType=", ",").trim();
            if (sTelegramType.equals("0210") == true) {
                _ResultSaveCredit(resultdata);
            } else if (sTelegramType.equals("0430") == true) {
                _ResultSaveCreditCancel(resultdata);
            }
        } else if (action.equals("paymentRequest")) {
            String sTelegramType = ToolsClass.GetBetweenString(resultdata, "TelegramType=", ",").trim();
            if (sTelegramType.equals("0210") == true) {
                _ResultSavePg(resultdata);
            } else if (sTelegramType.equals("0430") == true) {
                _ResultSavePgCancel(resultdata);
            }
        }
    }

    /**
     * Records a van approval in five ordered steps: duplicate check, history insert, clearing a
     * 3-4 payment result, adding the amount to the call row, and setting the payment method. Each
     * database step is tried up to three times, waiting one then two seconds. After the third
     * failure, it logs the SQL with the xml context and warns the user, but still moves on to the
     * next step.
     */
    private void _ResultSaveCredit(String resultdata) {
        String xml = "";
        String sql = "";

        // xml is only context for DBLogSaveAsync when a step fails; the history row does not store
        // it.
        xml += "<workerid>" + GlobalClass.sUserId + "</workerid>";
        xml += "<workername>" + GlobalClass.sUserName2 + "</workername>";
        xml += "<callid>" + GlobalClass.sPayViewCallId + "</callid>";

        // Each value is the text between key= and the next comma in the map string, trimmed.
        String sAuthNo = ToolsClass.GetBetweenString(resultdata, "authCd=", ",").trim();
        String sStoreCode = GlobalClass.sPayViewBusinessNo;
        String sTotal = ToolsClass.GetBetweenString(resultdata, "TotalAmount=", ",").trim();
        String sDate = ToolsClass.GetBetweenString(resultdata, "regDate=", ",").trim();
        String sCardName = ToolsClass.GetBetweenString(resultdata, "CardName=", ",").trim();
        String sCardNo = ToolsClass.GetBetweenString(resultdata, "number=", ",").trim();
        String sStoreName = ToolsClass.XmlGetValue(GlobalClass.sPayViewTempXml, "storename");
        // Dpt_Id becomes the terminal id sTID and the catid tag inside the sXml column.
        String sVanId = ToolsClass.GetBetweenString(resultdata, "Dpt_Id=", ",").trim();

        // A row with the same call id, auth number and store business number means this approval
        // is already saved.
        sql = "select count(*) from KsnetVanPgCardHistory ";
        sql += "where sCallIdNoLink = '" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "' ";
        sql += "and sAuthNo = '" + ToolsClass._Sql(sAuthNo) + "' ";
        sql += "and sStoreBusinessNo = '" + ToolsClass._Sql(sStoreCode) + "'";

        String sLongCount = "";
        Future<String> future = DBAsyncClass.GetOneValueAsync(sql);
        try {
            sLongCount = future.get();
        } catch (Exception ex) {
        }
        // An empty string means the query failed or returned nothing, not a count of zero; only
        // then is it retried, after 1 and then 2 seconds.
        if (sLongCount.equals("") == false) {
            // 성공하면 바로 빠져나가기
        } else {
            ToolsClass.Sleep(1000);
            sLongCount = "";
            future = DBAsyncClass.GetOneValueAsync(sql);
            try {
                sLongCount = future.get();
            } catch (Exception ex) {
            }

            if (sLongCount.equals("") == false) {
                // 성공하면 바로 빠져나가기
            } else {
                ToolsClass.Sleep(2000);
                sLongCount = "";
                future = DBAsyncClass.GetOneValueAsync(sql);
                try {
                    sLongCount = future.get();
                } catch (Exception ex) {
                }
                if (sLongCount.equals("") == false) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetVanPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 좋지 않아 결과 이중 저장 가능성이 있습니다. 확인해 주십시오.");
                }
            }
        }
        // String comparison: "0", or an empty result after three failed checks, compares at or
        // below "0" and goes on to the insert, while "1" or higher returns without saving. So the
        // insert still runs after failed checks, which the double-save warning above tells the
        // user about.
        if (sLongCount.compareTo("0") <= 0) {
        } else {
            return;
        }

        sql = "insert into KsnetVanPgCardHistory ";
        sql += "(sUserWorkerId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sStoreNameReturned, sTID, sBossName, sStoreTelReturned, sVanName, sXml) ";
        sql += "values (";
        sql += "'" + ToolsClass._Sql(GlobalClass.sUserId) + "',";
        sql += "'" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "',";

        // resultcode is set to 0000 here, so the row gets nJobStatus 1 and sResultCode 0000; the
        // cancel saves later look for nJobStatus 2.
        int nJobStatus = 0;
        String resultcode = "0000";
        if (resultcode.equals("0000") == false) {
            nJobStatus = 0;
            sql += nJobStatus + ",";
            return;
        } else {
            nJobStatus = 1;
        }
        sql += nJobStatus + ",";
        sql += "'" + ToolsClass._Sql(resultcode) + "',";

        String sTotalMoney = "0";
        // TotalAmount arrives zero-padded: ToLong turns 000000011000 into 11000, and an empty
        // value leaves 0, so the SQL gets a plain number.
        String sTotalMoneyTemp = String.valueOf(sTotal);
        if (sTotalMoneyTemp.equals("") == false) {
            sTotalMoney = String.valueOf(ToolsClass.ToLong(sTotalMoneyTemp));
        }
        sql += sTotalMoney + ",";
        sql += "'" + ToolsClass._Sql(sDate) + "',";
        sql += "'" + ToolsClass._Sql(sAuthNo) + "',";
        sql += "'" + ToolsClass._Sql(sStoreCode) + "',";
        sql += "'" + ToolsClass._Sql(sCardName) + "',";
        sql += "'" + ToolsClass._Sql(sCardNo) + "',";
        sql += "'" + ToolsClass._Sql(sStoreName) + "'";

        String sTID = sVanId;
        sql += ",'" + ToolsClass._Sql(sTID) + "'";

        String sBossName = "";
        sql += ",'" + ToolsClass._Sql(sBossName) + "'";

        String sTel = "";
        sql += ",'" + ToolsClass._Sql(sTel) + "'";

        String sVanName = "ksnetvan";
        sql += ",'" + ToolsClass._Sql(sVanName) + "'";

        // sXml for a van row holds only the catid tag with the Dpt_Id value.
        String sXml = "<catid>" + sVanId + "</catid>";
        sql += ",'" + ToolsClass._Sql(sXml) + "'";

        sql += ")";

        // The insert counts as done only when more than zero rows are reported; starting at -1
        // makes an exception from get() count as a failure.
        long lInsertCount = -1;

        Future<Long> future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lInsertCount = future2.get();
        } catch (Exception ex) {
        }
        if (lInsertCount > 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lInsertCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lInsertCount = future2.get();
            } catch (Exception ex) {
            }
            if (lInsertCount > 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lInsertCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lInsertCount = future2.get();
                } catch (Exception ex) {
                }
                if (lInsertCount > 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetVanPgREDITERR", sql, xml);

                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                }
            }
        }

        // Clears the payment result and amount on the call row when its result is between 3 and 4
        // as text, before the amount is added below; zero rows matched counts as success here,
        // hence >= 0.
        sql = "update 콜테이블 set 결제결과='',결제금액='' ";
        sql += "where 결제결과 >= '3' ";
        sql += "and 결제결과 <= '4' ";
        // The 0 prefix turns the call id into a numeric literal with a leading zero, so 1234
        // becomes 01234 and an empty id becomes 0 instead of an incomplete clause.
        sql += "and 전표번호 = 0" + GlobalClass.sPayViewCallId;

        lInsertCount = -1;

        future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lInsertCount = future2.get();
        } catch (Exception ex) {
        }
        if (lInsertCount >= 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lInsertCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lInsertCount = future2.get();
            } catch (Exception ex) {
            }
            if (lInsertCount >= 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lInsertCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lInsertCount = future2.get();
                } catch (Exception ex) {
                }
                if (lInsertCount >= 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetVanPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                }
            }
        }

        // 잘못된 지불결과 초기화
        sql = "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";
        // The first statement resets an amount column to '0' when it is longer than 8 characters
        // or not numeric, so the addition in the second statement works on a number; both
        // statements go to the database as one batch.
        sql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";
        sql += "and (결제금액 > '0' or 카드결제요청금액 > '0');";

        sql += "update 콜테이블 ";
        sql += "set 결제결과=1,";
        // Adds this approval to the amount already held, so two approvals of 11000 on one call
        // give 22000, and appends (card name plus amount) to 결제카드. It also sets the result to 1,
        // replaces the auth number, and stamps the remark and times.
        sql += "결제금액=결제금액 + (" + sTotalMoney + "),";
        sql += "결제카드=결제카드 + '(" + ToolsClass._Sql(sCardName) + sTotalMoney + ")',";
        sql += "카드승인번호='" + ToolsClass._Sql(sAuthNo) + "'";
        sql += ",최종변경비고='S(카드완료Ksnet)'";
        sql += ",최종변경시간=getdate()";
        sql += ",카드결제일시 = GETDATE()";
        sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        long lUpdateCount = 0;
        future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lUpdateCount = future2.get();
        } catch (Exception ex) {
        }
        // Unlike the clearing step, this batch counts as done only when more than zero rows are
        // reported, so a missing call row is retried and then logged.
        if (lUpdateCount > 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lUpdateCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lUpdateCount = future2.get();
            } catch (Exception ex) {
            }
            if (lUpdateCount > 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lUpdateCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lUpdateCount = future2.get();
                } catch (Exception ex) {
                }
                if (lUpdateCount > 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetVanPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 카드 완료 결과 저장이 되지 않았습니다.");
                }
            }
        }

        // The payment method text starts at the store-check value, and any exception during the
        // lookups leaves that value.
        String could_memo = "현금카드변경상점확인";
        try {

            CompletableFuture<String> CompletableFutureStore = DataClass.GetStoreAgencyNameFromCallIdAsync(GlobalClass.sPayViewCallId);
            String sAgencyName = CompletableFutureStore.get();

            //대리점 마다 현금카드 변경이 가능한 곳과 불가능한 곳이 나누어 진다
            String sCallStoreName = "";
            CompletableFutureStore = DataClass.GetStoreNameFromCallIdAsync(GlobalClass.sPayViewCallId);
            sCallStoreName = CompletableFutureStore.get();
            int nGubun = -1;
            CompletableFuture<Integer> CompletableFutureInt = GlobalClass.CheckCheoinMethodStore_Async_(sAgencyName, sCallStoreName);
            nGubun = CompletableFutureInt.get();
            // Only nGubun 1 from CheckCheoinMethodStore_Async_ for this agency and store picks the
            // other value.
            if (nGubun == 1) could_memo = "현금카드변경";
            else could_memo = "현금카드변경상점확인";


        } catch (Exception ex) {
        }

        sql = "update 콜테이블 set 결제방식='" + could_memo + "' ";
        sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;
        // Changes only a payment method that compares below '0' as text or is exactly 현금; any
        // other existing method is left as it is.
        sql += " and (결제방식 < '0' or 결제방식='현금')";

        lUpdateCount = -1;

        future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lUpdateCount = future2.get();
        } catch (Exception ex) {
        }
        if (lUpdateCount >= 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lUpdateCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lUpdateCount = future2.get();
            } catch (Exception ex) {
            }
            if (lUpdateCount >= 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lUpdateCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lUpdateCount = future2.get();
                } catch (Exception ex) {
                }
                if (lUpdateCount >= 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetVanPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                }
            }
        }
    }

    /**
     * Records a van cancellation in one SQL batch: mark history rows cancelled, clean the amount
     * columns, subtract the amount from the call row, and insert a new call row with the negative
     * amount. It returns without changes if a cancelled history row for this auth number and store
     * already exists.
     */
    private void _ResultSaveCreditCancel(String resultdata) {
        String xml = "";
        String sql = "";

        xml += "<workerid>" + GlobalClass.sUserId + "</workerid>";
        xml += "<workername>" + GlobalClass.sUserName2 + "</workername>";
        xml += "<callid>" + GlobalClass.sPayViewCallId + "</callid>";

        String sAuthNo = ToolsClass.GetBetweenString(resultdata, "authCd=", ",").trim();
        String sStoreCode = GlobalClass.sPayViewBusinessNo;
        String sTotal = ToolsClass.GetBetweenString(resultdata, "TotalAmount=", ",").trim();
        String sDate = ToolsClass.GetBetweenString(resultdata, "regDate=", ",").trim();
        String sCardName = ToolsClass.GetBetweenString(resultdata, "CardName=", ",").trim();
        String sCardNo = ToolsClass.GetBetweenString(resultdata, "number=", ",").trim();
        String sStoreName = ToolsClass.XmlGetValue(GlobalClass.sPayViewTempXml, "storename");
        String sVanId = ToolsClass.GetBetweenString(resultdata, "Dpt_Id=", ",").trim();

        String resultcode = "0000";
        if (resultcode.equals("0000") || resultcode.equals("8433")) { // 0000 또는 8433 의 경우만 처리한다
        } else {
            return;
        }

        // Looks for a history row with this auth number and store already at nJobStatus 2; unlike
        // the approval check it does not filter by call id, and quotes are doubled with replace
        // rather than _Sql.
        sql = "select top 1 nJobStatus from KsnetVanPgCardHistory with (nolock) ";
        sql += "where sAuthNo = '" + sAuthNo.replace("'", "''") + "'";
        sql += " and sStoreBusinessNo = '" + sStoreCode.replace("'", "''") + "' ";
        sql += " and nJobStatus = 2";

        String sReal = "";
        Future<String> future = DBAsyncClass.GetOneValueAsync(sql);
        try {
            sReal = future.get();
        } catch (Exception ex) {
        }
        // An empty answer, whether from no matching row or a failed query, proceeds to the cancel;
        // this check runs once, without the retries used elsewhere.
        if (sReal.equals("")) {
        } else {
            return; //이미 취소 처리된 건이므로 다시 입력할 필요 없음
        }

        // Marks history rows with this auth number and store as cancelled, with the result's
        // regDate as sCancelDate; the statements after it are joined with semicolons into one
        // batch.
        sql = "update KsnetVanPgCardHistory ";
        sql += "set nJobStatus = 2,";
        sql += "sCancelDate='" + sDate.replace("'", "''") + "' ";
        sql += "where sAuthNo = '" + sAuthNo.replace("'", "''") + "'";
        sql += " and sStoreBusinessNo = '" + sStoreCode.replace("'", "''") + "'";

        // The amount is made negative whatever its sign in the result: 000000011000 and -11000
        // both become -11000.
        long lCurrentMoney = ToolsClass.ToLong(sTotal.replace("-", ""));
        lCurrentMoney = lCurrentMoney * -1; // 요기서 음수로 변경

        long lUpdateCount = -1;

        String sTotalMoney = String.valueOf(lCurrentMoney);
        if (sTotalMoney.equals("")) sTotalMoney = "0";

        // 잘못된 지불결과 초기화
        sql += ";";
        sql += "update 콜테이블 ";
        sql += "set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";
        sql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";
        sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";
        sql += "and (결제금액 > '0' or 카드결제요청금액 > '0')";

        sql += ";";
        sql += "update 콜테이블 ";
        // With the negative amount, the payment result becomes 0 once the total reaches zero or
        // below and 1 otherwise: 11000 + (-11000) = 0 gives 0, while 22000 + (-11000) = 11000
        // keeps 1.
        sql += "set 결제결과 = (case when (결제금액 + (" + sTotalMoney + ")) <= 0 then 0 else 1 end),";
        sql += "결제금액 = 결제금액 + (" + sTotalMoney + "),";
        sql += "결제카드 = 결제카드 + '(" + sCardName.replace("'", "''") + sTotalMoney + ")'";
        sql += ",최종변경비고='S(카드취소KsVan)'";
        sql += ",최종변경시간=getdate()";
        sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        sql += ";";
        // Inserts a separate call row copied from 콜백 for the same slip number. The copy gets fresh
        // timestamps, zero fare and fee, payment method 카드, result 1, the negative amount, and a
        // memo with the original slip number, so the reversal shows as its own entry.
        sql += "insert into 콜테이블 (발생일시, 배정일시, 배정담당, 완료일시, 콜업체명, 목적지, 요금, 수수료, 메모, 결과, 결과처리메모, 대리점명, 대리점코드, 대리점지역, 선불수수료,";
        sql += "접수대리점, 담당전화, 확인요청, 점수, 결제방식, 결제결과, 결제금액, 콜당차감, 결제카드,";
        sql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 선불콜차감, 최종변경시간, 최종변경비고,";
        sql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
        sql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, 메모B) ";
        sql += "select GETDATE(), GETDATE(), 배정담당, GETDATE(), 콜업체명,";
        // The destination text is prefixed with the card name, the negative amount and the
        // original call's 발생일시 in style 120, which is yyyy-mm-dd hh:mi:ss.
        sql += "'[카드취소(" + ToolsClass._Sql(sCardName) + sTotalMoney + ") 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 0, 0,";
        sql += "'원전표번호', 4,";
        sql += "'SMART기사', 대리점명, 대리점코드, 대리점지역, 0,";
        sql += "접수대리점, 담당전화, 확인요청, 0, '카드', 1, (" + sTotalMoney + "), 0, '(" + ToolsClass._Sql(sCardName) + sTotalMoney + ")',";
        sql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 0, getdate(), 'SMART(이전일자카드취소)',";
        sql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
        sql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, '원전표번호=" + GlobalClass.sPayViewCallId + "' ";
        // The source row is read from 콜백 rather than 콜테이블; if no row matches there, the insert
        // adds nothing while the earlier statements of the batch still apply.
        sql += "from 콜백 with (nolock) ";
        sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        lUpdateCount = -1;
        Future<Long> future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lUpdateCount = future2.get();
        } catch (Exception ex) {
        }
        // The batch counts as done at zero or more rows, so only an error or exception triggers a
        // retry, and a retry reruns every statement of the batch.
        if (lUpdateCount >= 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lUpdateCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lUpdateCount = future2.get();
            } catch (Exception ex) {
            }
            if (lUpdateCount >= 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lUpdateCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lUpdateCount = future2.get();
                } catch (Exception ex) {
                }
                if (lUpdateCount >= 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetVanPgCREDITCANCELERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                }
            }
        }
    }

    /**
     * Follows the same five steps as the van approval save, but reads fields with fallback keys
     * for PG results and stores tmnId, trxId, Dpt_Id and name with the history row.
     */
    private void _ResultSavePg(String resultdata) {
        String xml = "";
        String sql = "";

        xml += "<workerid>" + GlobalClass.sUserId + "</workerid>";
        xml += "<workername>" + GlobalClass.sUserName2 + "</workername>";
        xml += "<callid>" + GlobalClass.sPayViewCallId + "</callid>";

        // The auth number comes from authCd, or from AuthNum when authCd is empty; the date and
        // card name below fall back to Authdate and PurchaseName the same way.
        String sAuthNo = ToolsClass.GetBetweenString(resultdata, "authCd=", ",").trim();

        if (sAuthNo.equals("")) {
            sAuthNo = ToolsClass.GetBetweenString(resultdata, "AuthNum=", ",").trim();
        }

        String could_memo = "현금카드변경상점확인";

        String sStoreCode = GlobalClass.sPayViewBusinessNo;
        String sTotal = ToolsClass.GetBetweenString(resultdata, "TotalAmount=", ",").trim();
        String sDate = ToolsClass.GetBetweenString(resultdata, "regDate=", ",").trim();
        if (sDate.equals("")) {
            sDate = ToolsClass.GetBetweenString(resultdata, "Authdate=", ",").trim();
        }

        String sCardName = ToolsClass.GetBetweenString(resultdata, "CardName=", ",").trim();
        if (sCardName.equals("")) {
            sCardName = ToolsClass.GetBetweenString(resultdata, "PurchaseName=", ",").trim();
        }

        String sCardNo = ToolsClass.GetBetweenString(resultdata, "number=", ",").trim();
        String sStoreName = ToolsClass.XmlGetValue(GlobalClass.sPayViewTempXml, "storename");

        String sVanId = "";

        // tmnId becomes sTID, and tmnId, trxId, Dpt_Id and name are also stored as the catid,
        // trxid, dptid and shopname_internal tags in sXml.
        String sid = ToolsClass.GetBetweenString(resultdata, "tmnId=", ",").trim();
        String strxId = ToolsClass.GetBetweenString(resultdata, "trxId=", ",").trim();
        // Dpt_Id is cut up to the map's closing brace instead of the next comma.
        sVanId = ToolsClass.GetBetweenString(resultdata, "Dpt_Id=", "}").trim();
        String sname = ToolsClass.GetBetweenString(resultdata, "name=", ",").trim();

        sql = "select count(*) from KsnetVanPgCardHistory ";
        sql += "where sCallIdNoLink = '" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "' ";
        sql += "and sAuthNo = '" + ToolsClass._Sql(sAuthNo) + "' ";
        sql += "and sStoreBusinessNo = '" + ToolsClass._Sql(sStoreCode) + "'";

        String sLongCount = "";
        Future<String> future = DBAsyncClass.GetOneValueAsync(sql);
        try {
            sLongCount = future.get();
        } catch (Exception ex) {
        }
        if (sLongCount.equals("") == false) {
            // 성공하면 바로 빠져나가기
        } else {
            ToolsClass.Sleep(1000);
            sLongCount = "";
            future = DBAsyncClass.GetOneValueAsync(sql);
            try {
                sLongCount = future.get();
            } catch (Exception ex) {
            }

            if (sLongCount.equals("") == false) {
                // 성공하면 바로 빠져나가기
            } else {
                ToolsClass.Sleep(2000);
                sLongCount = "";
                future = DBAsyncClass.GetOneValueAsync(sql);
                try {
                    sLongCount = future.get();
                } catch (Exception ex) {
                }
                if (sLongCount.equals("") == false) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 좋지 않아 결과 이중 저장 가능성이 있습니다. 확인해 주십시오.");
                }
            }
        }
        // Same string comparison as the van save: "0", or an empty result after failed checks,
        // continues; "1" or more returns.
        if (sLongCount.compareTo("0") <= 0) {
        } else {
            return;
        }

        sql = "insert into KsnetVanPgCardHistory ";
        sql += "(sUserWorkerId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sStoreNameReturned, sTID, sBossName, sStoreTelReturned, sVanName, sXml) ";
        sql += "values (";
        sql += "'" + ToolsClass._Sql(GlobalClass.sUserId) + "',";
        sql += "'" + ToolsClass._Sql(GlobalClass.sPayViewCallId) + "',";

        int nJobStatus = 0;
        // As in the van save, resultcode is set to 0000, giving nJobStatus 1.
        String resultcode = "0000";
        if (resultcode.equals("0000") == false) {
            nJobStatus = 0;
            sql += nJobStatus + ",";
            return;
        } else {
            nJobStatus = 1;
        }
        sql += nJobStatus + ",";
        sql += "'" + ToolsClass._Sql(resultcode) + "',";

        String sTotalMoney = "0";
        String sTotalMoneyTemp = String.valueOf(sTotal);
        if (sTotalMoneyTemp.equals("") == false) {
            sTotalMoney = String.valueOf(ToolsClass.ToLong(sTotalMoneyTemp));
        }
        sql += sTotalMoney + ",";
        sql += "'" + ToolsClass._Sql(sDate) + "',";
        sql += "'" + ToolsClass._Sql(sAuthNo) + "',";
        sql += "'" + ToolsClass._Sql(sStoreCode) + "',";
        sql += "'" + ToolsClass._Sql(sCardName) + "',";
        sql += "'" + ToolsClass._Sql(sCardNo) + "',";
        sql += "'" + ToolsClass._Sql(sStoreName) + "'";

        String sTID = sid;
        sql += ",'" + ToolsClass._Sql(sTID) + "'";

        String sBossName = "";
        sql += ",'" + ToolsClass._Sql(sBossName) + "'";

        String sTel = "";
        sql += ",'" + ToolsClass._Sql(sTel) + "'";

        // The van-name column tells PG rows apart from the van rows written by _ResultSaveCredit.
        String sVanName = "ksnetpg";
        sql += ",'" + ToolsClass._Sql(sVanName) + "'";

        String sXml = "<catid>" + sid + "</catid>";
        sXml += "<trxid>" + strxId + "</trxid>";
        sXml += "<dptid>" + sVanId + "</dptid>";
        sXml += "<shopname_internal>" + sname + "</shopname_internal>";

        sql += ",'" + ToolsClass._Sql(sXml) + "'";

        sql += ")";

        long lInsertCount = -1;

        Future<Long> future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lInsertCount = future2.get();
        } catch (Exception ex) {
        }
        if (lInsertCount > 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lInsertCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lInsertCount = future2.get();
            } catch (Exception ex) {
            }
            if (lInsertCount > 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lInsertCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lInsertCount = future2.get();
                } catch (Exception ex) {
                }
                if (lInsertCount > 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetPgREDITERR", sql, xml);

                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                }
            }
        }

        // Same clearing of a 3-4 payment result as the van save, with zero rows accepted.
        sql = "update 콜테이블 set 결제결과='',결제금액='' ";
        sql += "where 결제결과 >= '3' ";
        sql += "and 결제결과 <= '4' ";
        sql += "and 전표번호 = 0" + GlobalClass.sPayViewCallId;

        lInsertCount = -1;

        future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lInsertCount = future2.get();
        } catch (Exception ex) {
        }
        if (lInsertCount >= 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lInsertCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lInsertCount = future2.get();
            } catch (Exception ex) {
            }
            if (lInsertCount >= 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lInsertCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lInsertCount = future2.get();
                } catch (Exception ex) {
                }
                if (lInsertCount >= 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                }
            }
        }

        // 잘못된 지불결과 초기화
        sql = "update 콜테이블 set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";
        sql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";
        sql += "and (결제금액 > '0' or 카드결제요청금액 > '0');";

        sql += "update 콜테이블 ";
        sql += "set 결제결과=1,";
        sql += "결제금액=결제금액 + (" + sTotalMoney + "),";
        sql += "결제카드=결제카드 + '(" + ToolsClass._Sql(sCardName) + sTotalMoney + ")',";
        sql += "카드승인번호='" + ToolsClass._Sql(sAuthNo) + "'";
        sql += ",최종변경비고='S(카드완료KsPg)'";
        sql += ",최종변경시간=getdate()";
        sql += ",카드결제일시 = GETDATE()";
        sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        long lUpdateCount = 0;
        future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lUpdateCount = future2.get();
        } catch (Exception ex) {
        }
        // Counts as done only when a row is updated, as in the van save.
        if (lUpdateCount > 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lUpdateCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lUpdateCount = future2.get();
            } catch (Exception ex) {
            }
            if (lUpdateCount > 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lUpdateCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lUpdateCount = future2.get();
                } catch (Exception ex) {
                }
                if (lUpdateCount > 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 카드 완료 결과 저장이 되지 않았습니다.");
                }
            }
        }

        // Same agency and store lookup as the van save; could_memo keeps its initial value when
        // any lookup throws.
        try {

            CompletableFuture<String> CompletableFutureStore = DataClass.GetStoreAgencyNameFromCallIdAsync(GlobalClass.sPayViewCallId);
            String sAgencyName = CompletableFutureStore.get();

            //대리점 마다 현금카드 변경이 가능한 곳과 불가능한 곳이 나누어 진다
            String sCallStoreName = "";
            CompletableFutureStore = DataClass.GetStoreNameFromCallIdAsync(GlobalClass.sPayViewCallId);
            sCallStoreName = CompletableFutureStore.get();
            int nGubun = -1;
            CompletableFuture<Integer> CompletableFutureInt = GlobalClass.CheckCheoinMethodStore_Async_(sAgencyName, sCallStoreName);
            nGubun = CompletableFutureInt.get();
            if (nGubun == 1) could_memo = "현금카드변경";
            else could_memo = "현금카드변경상점확인";


        } catch (Exception ex) {
        }

        sql = "update 콜테이블 set 결제방식='" + could_memo + "' ";
        sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;
        sql += " and (결제방식 < '0' or 결제방식='현금')";

        lUpdateCount = -1;

        future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lUpdateCount = future2.get();
        } catch (Exception ex) {
        }
        if (lUpdateCount >= 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lUpdateCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lUpdateCount = future2.get();
            } catch (Exception ex) {
            }
            if (lUpdateCount >= 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lUpdateCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lUpdateCount = future2.get();
                } catch (Exception ex) {
                }
                if (lUpdateCount >= 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetPgREDITERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결 상태가 좋지 않습니다");
                }
            }
        }
    }

    /**
     * Matches history rows by auth number and call id, limited to rows whose sAuthDate falls in
     * roughly the last two days, instead of by store business number as the van cancel does; the
     * rest of its batch matches _ResultSaveCreditCancel.
     */
    private void _ResultSavePgCancel(String resultdata) {
        String xml = "";
        String sql = "";

        xml += "<workerid>" + GlobalClass.sUserId + "</workerid>";
        xml += "<workername>" + GlobalClass.sUserName2 + "</workername>";
        xml += "<callid>" + GlobalClass.sPayViewCallId + "</callid>";

        String sAuthNo = ToolsClass.GetBetweenString(resultdata, "authCd=", ",").trim();
        if (sAuthNo.equals("")) sAuthNo = ToolsClass.GetBetweenString(resultdata, "AuthNum=", ",").trim(); // 응답에 따라 키 이름이 다르게 온다
        String sStoreCode = GlobalClass.sPayViewBusinessNo;
        String sTotal = ToolsClass.GetBetweenString(resultdata, "TotalAmount=", ",").trim();
        String sDate = ToolsClass.GetBetweenString(resultdata, "regDate=", ",").trim();
        if (sDate.equals("")) sDate = ToolsClass.GetBetweenString(resultdata, "Authdate=", ",").trim();
        String sCardName = ToolsClass.GetBetweenString(resultdata, "CardName=", ",").trim();
        if (sCardName.equals("")) sCardName = ToolsClass.GetBetweenString(resultdata, "PurchaseName=", ",").trim();
        String sCardNo = ToolsClass.GetBetweenString(resultdata, "number=", ",").trim();
        String sStoreName = ToolsClass.XmlGetValue(GlobalClass.sPayViewTempXml, "storename");

        String sVanId = "";

        String sid = ToolsClass.GetBetweenString(resultdata, "tmnId=", ",").trim();
        String strxId = ToolsClass.GetBetweenString(resultdata, "trxId=", ",").trim();
        sVanId = ToolsClass.GetBetweenString(resultdata, "Dpt_Id=", "}").trim();
        String sname = ToolsClass.GetBetweenString(resultdata, "name=", ",").trim();

        String resultcode = "0000";

        if (resultcode.equals("0000") || resultcode.equals("8433")) { // 0000 또는 8433 의 경우만 처리한다
        } else {
            return;
        }

        sql = "select top 1 nJobStatus from KsnetVanPgCardHistory with (nolock) ";
        sql += "where sAuthNo = '" + sAuthNo.replace("'", "''") + "'";
        sql += " and nJobStatus = 2";
        sql += " and sCallIdNoLink = '" + GlobalClass.sPayViewCallId.replace("'", "''") + "'";
        // The cutoff is getdate() minus two days in style 120, with '-', ':' and spaces removed
        // and twelve characters taken from the third, turning yyyymmddhhmiss into yymmddhhmiss;
        // sAuthDate is compared to it as text, so it must be in that same form.
        sql += " and sAuthDate >= substring(replace(replace(replace(convert(nvarchar(30),dateadd(day, (-2), getdate()),120), '-', ''), ':', ''), ' ', ''),3,12) ";

        String sReal = "";
        Future<String> future = DBAsyncClass.GetOneValueAsync(sql);
        try {
            sReal = future.get();
        } catch (Exception ex) {
        }
        if (sReal.equals("")) {
        } else {
            // A row already cancelled within the window ends the save with no changes.
            return;
        }

        // The update uses the same auth number, call id and date window as the check, so only
        // recent rows of this call are marked cancelled.
        sql = "update KsnetVanPgCardHistory ";
        sql += "set nJobStatus = 2,";
        sql += "sCancelDate='" + sDate.replace("'", "''") + "' ";
        sql += "where sAuthNo = '" + sAuthNo.replace("'", "''") + "'";
        sql += " and sCallIdNoLink = '" + GlobalClass.sPayViewCallId.replace("'", "''") + "'";
        sql += " and sAuthDate >= substring(replace(replace(replace(convert(nvarchar(30),dateadd(day, (-2), getdate()),120), '-', ''), ':', ''), ' ', ''),3,12) ";

        long lCurrentMoney = ToolsClass.ToLong(sTotal.replace("-", ""));
        lCurrentMoney = lCurrentMoney * -1; // 요기서 음수로 변경

        long lUpdateCount = -1;

        String sTotalMoney = String.valueOf(lCurrentMoney);
        if (sTotalMoney.equals("")) sTotalMoney = "0";

        // 잘못된 지불결과 초기화
        sql += ";";
        sql += "update 콜테이블 ";
        sql += "set 결제금액 = (case when len(결제금액) <= 8 and isnumeric(결제금액) = 1 then 결제금액 else '0' end),";
        sql += "카드결제요청금액 = (case when len(카드결제요청금액) <= 8 and isnumeric(카드결제요청금액) = 1 then 카드결제요청금액 else '0' end) ";
        sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId + " ";
        sql += "and (결제금액 > '0' or 카드결제요청금액 > '0')";

        sql += ";";
        sql += "update 콜테이블 ";
        // Same sign rule as the van cancel: the result drops to 0 when the adjusted amount is zero
        // or below.
        sql += "set 결제결과 = (case when (결제금액 + (" + sTotalMoney + ")) <= 0 then 0 else 1 end),";
        sql += "결제금액 = 결제금액 + (" + sTotalMoney + "),";
        sql += "결제카드 = 결제카드 + '(" + sCardName.replace("'", "''") + sTotalMoney + ")'";
        sql += ",최종변경비고='S(카드취소KsPg)'";
        sql += ",최종변경시간=getdate()";
        sql += " where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        sql += ";";
        sql += "insert into 콜테이블 (발생일시, 배정일시, 배정담당, 완료일시, 콜업체명, 목적지, 요금, 수수료, 메모, 결과, 결과처리메모, 대리점명, 대리점코드, 대리점지역, 선불수수료,";
        sql += "접수대리점, 담당전화, 확인요청, 점수, 결제방식, 결제결과, 결제금액, 콜당차감, 결제카드,";
        sql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 선불콜차감, 최종변경시간, 최종변경비고,";
        sql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
        sql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, 메모B) ";
        sql += "select GETDATE(), GETDATE(), 배정담당, GETDATE(), 콜업체명,";
        sql += "'[카드취소(" + ToolsClass._Sql(sCardName) + sTotalMoney + ") 원콜발생=' + CONVERT(nvarchar(20), 발생일시, 120) + '] ' + 목적지, 0, 0,";
        sql += "'원전표번호', 4,";
        sql += "'SMART기사', 대리점명, 대리점코드, 대리점지역, 0,";
        sql += "접수대리점, 담당전화, 확인요청, 0, '카드', 1, (" + sTotalMoney + "), 0, '(" + ToolsClass._Sql(sCardName) + sTotalMoney + ")',";
        sql += "목적지경도, 목적지위도, 전표상점지연시간, 전표기사보기, 전표종류, 카드승인번호, 선불여부, 0, getdate(), 'SMART(이전일자카드취소)',";
        sql += "배달거리, 카드결제요청금액, 상점REC, 접수대리점REC, 배정대리점REC, 기사REC, 주문내역, 카드결제일시,";
        sql += "주문전표번호, 전표_구주소, 전표_신주소, 전표_주소사용, 접수그룹, 배정그룹, '원전표번호=" + GlobalClass.sPayViewCallId + "' ";
        sql += "from 콜백 with (nolock) ";
        sql += "where 전표번호 = 0" + GlobalClass.sPayViewCallId;

        lUpdateCount = -1;
        Future<Long> future2 = DBAsyncClass.ExecuteAsync(sql);
        try {
            lUpdateCount = future2.get();
        } catch (Exception ex) {
        }
        // Zero or more rows counts as done; otherwise the whole batch is retried after one and
        // then two seconds and finally logged under its own tag.
        if (lUpdateCount >= 0) {
            // 성공하면 바로 빠져나가기

        } else {
            ToolsClass.Sleep(1000);
            lUpdateCount = -1;
            future2 = DBAsyncClass.ExecuteAsync(sql);
            try {
                lUpdateCount = future2.get();
            } catch (Exception ex) {
            }
            if (lUpdateCount >= 0) {
                // 성공하면 바로 빠져나가기

            } else {
                ToolsClass.Sleep(2000);
                lUpdateCount = -1;
                future2 = DBAsyncClass.ExecuteAsync(sql);
                try {
                    lUpdateCount = future2.get();
                } catch (Exception ex) {
                }
                if (lUpdateCount >= 0) {
                } else {
                    DataClass.DBLogSaveAsync("기사앱KsnetPgCREDITCANCELERR", sql, xml);
                    GlobalClass.MessageBoxAutoClose("인터넷 연결이 끊겨 결과 내역 저장이 되지 않았습니다.");
                }
            }
        }
    }

}
