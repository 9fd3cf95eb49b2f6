/*
 * Amount-entry screen for a KICC card payment: it takes the pending transaction XML and the preset
 * amount from GlobalClass, lets the user adjust the amount and choose installments, then starts
 * the payment app through KICCToolsClass.KICCPayStartAsync. onResume checks the login and refills
 * the form each time the screen comes to the front. The OK handler parses the stored XML and
 * closes the screen once the returned future completes. The installment choice is kept in
 * GlobalClass.iPayViewStartSplitMonth rather than passed to the payment call, and the screen
 * finishes itself on every pause or stop.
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

import java.util.concurrent.CompletableFuture;

public class KICCCashGetInputActivity extends Activity {
    /**
     * Copy of GlobalClass.sPayViewTempXml taken on create and again on every resume; onClickOk
     * reads this copy, not the global.
     */
    private String _sXmlArgStored = "";


    @Override
    public void onBackPressed() {
        // Back brings JobMainActivity to the front by reordering and finishes this screen.
        ToolsClass.StartActivityReorderNoAnimationAndFinish(this, new Intent(this, JobMainActivity.class));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        _sXmlArgStored = GlobalClass.sPayViewTempXml;
        GlobalClass.oThisKICCCashGetInputActivity_ = this;
        setContentView(R.layout.cashgetinput);
    }

    @Override
    public void onResume() {
        super.onResume();
        _sXmlArgStored = GlobalClass.sPayViewTempXml;
        // Reloads the login state; an empty user id ends the program and sets EndServiceFlag to 1
        // instead of showing the form.
        GlobalClass.LoginStatusLoad(this);
        if (GlobalClass.sUserId.equals("")) {
            GlobalClass.MessageBoxAutoClose("정상적인 로그인이 되지 않았습니다");
            GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
            GlobalClass.EndProgramClean(this);
        } else {
            // The installment count resets to 1 (lump sum) on every resume, so a choice made
            // before leaving the screen does not carry over.
            GlobalClass.iPayViewStartSplitMonth = 1;
            EditText editText = findViewById(R.id.cashgetinput_moneyinput);
            // A preset of "0" means there is no order amount, and the field and the installment
            // row are left as the layout defines them.
            if (!GlobalClass.sPayViewStartOrderMoney.equals("0")) {
                LinearLayout oSplitMonthLayout = (LinearLayout) findViewById(R.id.layoutSplitMonth);
                // Installments are offered from 50000 up: 50000 shows the row with the lump-sum
                // label, while 49999 hides it and still keeps its space, since INVISIBLE is used.
                if (ToolsClass.ToLong(GlobalClass.sPayViewStartOrderMoney) >= 50000) {
                    oSplitMonthLayout.setVisibility(View.VISIBLE);
                    Button oSplitButton = (Button) findViewById(R.id.btnSplitMonth);
                    oSplitButton.setText("일시불");
                } else {
                    oSplitMonthLayout.setVisibility(View.INVISIBLE);
                }
                editText.setText(GlobalClass.sPayViewStartOrderMoney);
                editText.setSelection(editText.getText().length());
            }
            ToolsClass.KeypadHide(this, editText);
            ((Button) findViewById(R.id.cashgetinput_okbutton)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing on both pause and stop, with the transition suppressed, keeps this screen out
        // of the back stack once anything covers it, including the payment app it launches.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        finish();
        overridePendingTransition(0, 0);
    }



    public void onClickOk(View view) {
        // Disabled against double taps; it is enabled again on an empty amount or after the
        // payment future completes.
        view.setEnabled(false);
        GlobalClass.MessageBoxAutoClose("결제앱을 호출합니다");
        String strCashGetKICC = ToolsClass.GetEditTextString(this, R.id.cashgetinput_moneyinput);

        // Only an empty field is rejected here; any other text is handed to ToolsClass.ToLong as
        // it is.
        if (strCashGetKICC.equals("")) {
            GlobalClass.MessageBoxAutoClose("결제 금액을 확인 해 주십시오.");
            view.setEnabled(true);
            return;
        }

        //원 트랙잭션 xml데이터 디코딩
        String strPayViewTempXml = _sXmlArgStored;

        String strStoreNameXml_ = ToolsClass.XmlGetValue(strPayViewTempXml, "storename");
        String strCatidXml_  = ToolsClass.XmlGetValue(strPayViewTempXml, "catid");
        String strBnoXml = ToolsClass.XmlGetValue(strPayViewTempXml, "bno");
        String strAdditionalinfoXml = ToolsClass.XmlGetValue(strPayViewTempXml, "additionalinfo");
        String strCallIdXml = ToolsClass.XmlGetValue(strPayViewTempXml, "callid");
        String strStoreAgencyNameXml = ToolsClass.XmlGetValue(strPayViewTempXml, "storeagencyname");
        String strCustTelNoXml = ToolsClass.XmlGetValue(strPayViewTempXml, "custtelno");


        GlobalClass.MessageBoxAutoClose("결제앱 실행...");

        // The amount sent is what the user typed, which can differ from the preset order amount.
        // The boolean result is not checked, so the screen closes after success and failure alike;
        // the UI work is wrapped in runOnUiThread because thenAccept may run on the thread that
        // completed the future.
        CompletableFuture<Boolean> oPayViewProc = KICCToolsClass.KICCPayStartAsync(this, strBnoXml, ToolsClass.ToLong(strCashGetKICC), strCallIdXml, strStoreNameXml_, strStoreAgencyNameXml, strCustTelNoXml);
        oPayViewProc.thenAccept((result) -> {
            runOnUiThread(() -> {
                view.setEnabled(true);
                GlobalClass.MessageBoxAutoClose("결제앱 호출완료");
                this.finish();
            });
        });

        return;
    }

    public void onClickCancel(View view) {
        onBackPressed();
    }

    public void onClickSplitMonth(View view){
        view.setEnabled(false);

        final CharSequence[] items = { "일시불", "2개월", "3개월", "4개월", "5개월", "6개월", "7개월", "8개월", "9개월", "10개월"};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(KICCCashGetInputActivity.this, android.R.style.Theme_Dialog));
        builder.setTitle("할부개월수 선택");
        // Item index 0 becomes 1 (lump sum) and index 9 becomes 10 months; the range check turns
        // any other value into 1.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int index)
            {
                GlobalClass.iPayViewStartSplitMonth = index + 1;
                if (GlobalClass.iPayViewStartSplitMonth < 1 || 10 < GlobalClass.iPayViewStartSplitMonth) GlobalClass.iPayViewStartSplitMonth = 1;

                Button oSplitButton = (Button) findViewById(R.id.btnSplitMonth);
                if (GlobalClass.iPayViewStartSplitMonth == 1) oSplitButton.setText("일시불");
                else oSplitButton.setText(String.valueOf(GlobalClass.iPayViewStartSplitMonth) + "개월");
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

        // The button is enabled again as soon as the dialog is shown, not when an item is picked;
        // dismissing the dialog keeps the previous choice.
        view.setEnabled(true);
    }

    public void onClickShowKeypad(View view) {
        view.setEnabled(false);
        EditText editText = findViewById(R.id.cashgetinput_moneyinput);
        // When an order amount is preset it overwrites whatever was typed, before the keypad is
        // brought up.
        if (!GlobalClass.sPayViewStartOrderMoney.equals("0")) {
            editText.setText(GlobalClass.sPayViewStartOrderMoney);
            editText.setSelection(editText.getText().length());
        }
        ToolsClass.KeypadFocusShow(this, editText);
        view.setEnabled(true);
    }


}
