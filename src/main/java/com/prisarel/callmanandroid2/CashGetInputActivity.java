/*
 * Screen where the user types a cash amount for the call currently being paid. On resume it checks
 * the login and pre-fills the amount from `GlobalClass.sPayViewStartOrderMoney`, unless that value
 * is "0". OK sends the amount with `GlobalClass.oPayViewCallItem` through `SetPayResultCashAsync`
 * and returns to the job screen on success. Leaving the screen finishes it.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class CashGetInputActivity extends Activity {

    @Override
    public void onBackPressed()
    {
        ToolsClass.StartActivityReorderNoAnimationAndFinish(
                this, new Intent(this, JobMainActivity.class));
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GlobalClass.oThisCashGetInputActivity = this;

        setContentView(R.layout.cashgetinput);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        GlobalClass.LoginStatusLoad(this);
        if (GlobalClass.sUserId.equals(""))
        {
            GlobalClass.MessageBoxAutoClose("정상적인 로그인이 되지 않았습니다");

            GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");

            GlobalClass.EndProgramClean(this);

            return;
        }

        EditText eOrder = (EditText)this.findViewById(R.id.cashgetinput_moneyinput);
        // "0" means no starting amount, so the field is left as it is; the cursor is put at the
        // end of any pre-filled text.
        if (GlobalClass.sPayViewStartOrderMoney.equals("0")==false) {
            eOrder.setText(GlobalClass.sPayViewStartOrderMoney);
            eOrder.setSelection(eOrder.getText().length());
        }

        // The keypad stays hidden until the user asks for it with `onClickShowKeypad`.
        ToolsClass.KeypadHide(this, eOrder);

    }

    @Override
    public void onStop() {super.onStop(); finish(); overridePendingTransition(0, 0);}
    @Override
    public void onPause() {super.onPause(); finish(); overridePendingTransition(0, 0);}

    public void onClickOk(View v)
    {
        // Disabling the button while the request runs stops a second tap from sending the amount
        // twice.
        v.setEnabled(false);

        String sCashAmount = ToolsClass.GetEditTextString(this, R.id.cashgetinput_moneyinput);

        // Only an empty field is refused here; any non-empty text goes to `SetPayResultCashAsync`
        // as it is.
        if (sCashAmount.equals("")) {
            GlobalClass.MessageBoxAutoClose("현금 수납 금액을 정확히 입력 해 주십시오.");
            v.setEnabled(true);
            return;
        }

        GlobalClass.SetPayResultCashAsync(
                this, GlobalClass.oPayViewCallItem,
                sCashAmount).thenAccept((bRet)->{
                    runOnUiThread(()->{
                        // The activity may already be finishing once the async reply arrives,
                        // because `onPause` and `onStop` finish it, so the view is only touched
                        // while it is still live.
                        if (this.isFinishing()==false) {
                            v.setEnabled(true);

                            // On failure the screen stays open with the button enabled again so
                            // the user can retry.
                            if (bRet) {
                                onBackPressed();
                            }
                        }
                    });
        });
    }
    public  void onClickCancel(View v)
    {
        onBackPressed();
    }

    public void onClickShowKeypad(View v)
    {
        v.setEnabled(false);

        EditText eOrder = (EditText)this.findViewById(R.id.cashgetinput_moneyinput);
        // Applies the same pre-fill as `onResume`, which replaces whatever was typed with the
        // starting amount whenever that amount is not "0".
        if (GlobalClass.sPayViewStartOrderMoney.equals("0")==false) {
            eOrder.setText(GlobalClass.sPayViewStartOrderMoney);
            eOrder.setSelection(eOrder.getText().length());
        }
        ToolsClass.KeypadFocusShow(this, eOrder);

        v.setEnabled(true);
    }

}
