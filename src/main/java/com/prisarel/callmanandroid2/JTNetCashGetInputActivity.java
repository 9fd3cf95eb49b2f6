/*
 * Asks for a payment amount and starts a card payment, reading the merchant details from XML kept
 * in GlobalClass.sPayViewTempXml. onCreate and onResume copy that XML into _sXmlArgStored.
 * onResume also checks the login, ends the program when no user id is loaded, and pre-fills the
 * amount field. The activity finishes itself on pause or stop, so it exists only while in front;
 * back and cancel return to JobMainActivity.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class JTNetCashGetInputActivity extends Activity {

    /**
     * Holds the payment XML copied on create and on each resume; onClickOk reads storename, catid,
     * bno and additionalinfo from it.
     */
    private String _sXmlArgStored = "";

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, JobMainActivity.class);
        ToolsClass.StartActivityReorderNoAnimationAndFinish(this,intent);
    }
    ///**********************************************************************************************
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // 결제 정보 XML을 기억해 두고 사용한다.
        _sXmlArgStored = GlobalClass.sPayViewTempXml;

        GlobalClass.oThisJTNetCashGetInputActivity = this;
        setContentView( R.layout.cashgetinput );
    }
    ///**********************************************************************************************
    @Override
    public void onResume() {
        super.onResume();
        _sXmlArgStored = GlobalClass.sPayViewTempXml;
        GlobalClass.LoginStatusLoad(this);
        // An empty user id after LoginStatusLoad means no valid login. The EndServiceFlag
        // preference is set to "1" before EndProgramClean, and the method returns before touching
        // any view.
        if ( GlobalClass.sUserId.equals("") ) {
            GlobalClass.MessageBoxAutoClose("정상적인 로그인이 되지 않았습니다");
            //--------------------------------------------------
            GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
            //--------------------------------------------------
            GlobalClass.EndProgramClean(this);
            return;
        }

        EditText edtMoney = (EditText) findViewById(R.id.cashgetinput_moneyinput);

        // A stored amount of "0" leaves the field as it is; any other value, say "15000", is
        // written in and the cursor is placed after its 5 characters.
        if ( !GlobalClass.sPayViewStartOrderMoney.equals("0") ) {
            edtMoney.setText(GlobalClass.sPayViewStartOrderMoney);
            edtMoney.setSelection(edtMoney.getText().length());
        }
        ToolsClass.KeypadHide(this,edtMoney);

        Button b = (Button) findViewById(R.id.cashgetinput_okbutton);
        b.setVisibility(View.VISIBLE);
    }
    ///**********************************************************************************************
    @Override
    public void onStop() {
        super.onStop();
        // Finishing on both pause and stop means that leaving this screen for any reason discards
        // it, with the transition animation turned off.
        finish();
        overridePendingTransition(0,0);
    }
    ///**********************************************************************************************
    @Override
    public void onPause() {
        super.onPause();
        finish();
        overridePendingTransition(0,0);
    }
    ///**********************************************************************************************

    public void onClickOk(View v) {
        v.setEnabled(false);
        String sOrderMoney = ToolsClass.GetEditTextString(this,R.id.cashgetinput_moneyinput);
        // Only an empty field is rejected here; any other text is passed to ToolsClass.ToLong
        // unchanged.
        if ( sOrderMoney.equals("") ) {
            GlobalClass.MessageBoxAutoClose("결제 금액을 확인 해 주십시오.");
            v.setEnabled(true);
            return;
        }
        v.setEnabled(true);

        String sStoreName = ToolsClass.XmlGetValue(_sXmlArgStored, "storename");
        String sCatId = ToolsClass.XmlGetValue(_sXmlArgStored,"catid");
        String sBNo =  ToolsClass.XmlGetValue(_sXmlArgStored, "bno");
        String sAddInfo = ToolsClass.XmlGetValue(_sXmlArgStored, "additionalinfo");
        JTNetPayToolsClass.JTNetStartCardPay( this, sStoreName, sCatId, sBNo, ToolsClass.ToLong(sOrderMoney), sAddInfo);

        // The activity closes right after handing off to JTNetStartCardPay.
        finish();
    }

    public void onClickCancel(View v) {
        onBackPressed();
    }

    //========================================================================
    public void onClickShowKeypad(View v) {
        v.setEnabled(false);
        //----------------
        EditText edtMoney = (EditText) findViewById(R.id.cashgetinput_moneyinput);

        // Repeats the onResume pre-fill before showing the keypad, so a stored amount overwrites
        // anything typed so far.
        if ( !GlobalClass.sPayViewStartOrderMoney.equals("0") ) {
            edtMoney.setText(GlobalClass.sPayViewStartOrderMoney);
            edtMoney.setSelection(edtMoney.getText().length());
        }
        ToolsClass.KeypadFocusShow(this,edtMoney);
        v.setEnabled(true);
    }

}
