/*
 * Test screen that starts a card payment by hand. Pressing the start button reads every field,
 * saves the worker and cat ids to shared preferences for `CardPayResult`, and sends a
 * `<setrequest>` XML to the card server. If the reply contains "OK", the external payment app
 * named by the package and activity fields is launched; otherwise a failure message is shown.
 * Opening the screen also starts `PersistentService` and fills the device id field.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.concurrent.CompletableFuture;

public class CardTestActivity extends Activity {

    @Override
    public void onBackPressed()
    {
        // Unlike the other screens, back leads to the login screen.
        ToolsClass.StartActivityAndFinish(
                this, new Intent(this, LoginActivity.class));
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

        GlobalClass.oThisCardTestActivity = this;

        setContentView(R.layout.cardtest);

        _Init();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        //카드 결제 세팅
        ((EditText)findViewById(R.id.cardtest_deviceid)).
                setText(ToolsClass.InfoGetDeviceId(this));

    }

    private CompletableFuture<Boolean> _XmlSaveRequestAsync()
    {
        //카드 결제 세팅
        String sXmlStr = "";
        // All fields are read here on the calling thread, before the async part. Only the network
        // round trip moves to `MyExecutor`.
        String sWorkerId =

                ((EditText)findViewById(R.id.cardtest_workerid)).getText().toString();
        String sDeviceId = ((EditText)findViewById(R.id.cardtest_deviceid)).getText().toString();

        // the device id field is ignored; the real device id is sent
        sDeviceId = ToolsClass.InfoGetDeviceId(this);

        String sCatId = ((EditText) findViewById(R.id.cardtest_catid)).getText().toString();
        String sCatIdPwd = ((EditText) findViewById(R.id.cardtest_catidpw)).getText().toString();
        String sStoreName = ((EditText) findViewById(R.id.cardtest_storename)).getText().toString();
        String sStoreBno = ((EditText) findViewById(R.id.cardtest_storebno)).getText().toString();
        String sOrderMoney = ((EditText) findViewById(R.id.cardtest_ordermoney)).getText().toString();

        // Written before the request is sent, so the ids are stored even when the server rejects
        // it.
        GlobalClass.SharedPreferenceSet("CardPayWorkerIdSave",
                sWorkerId);
        GlobalClass.SharedPreferenceSet("CardPayCatIdSave",
                sCatId);

        sXmlStr = "<setrequest>";

        sXmlStr += "<workerid>"+sWorkerId+"</workerid>";

        sXmlStr += "<deviceid>"+sDeviceId+"</deviceid>";

        sXmlStr += "<catid>"+sCatId+"</catid>";

        sXmlStr += "<catidpw>"+sCatIdPwd+"</catidpw>";

        sXmlStr += "<storename>"+sStoreName+"</storename>";

        sXmlStr += "<storebno>"+sStoreBno+"</storebno>";

        sXmlStr += "<ordermoney>"+sOrderMoney+"</ordermoney>";

        sXmlStr += "</setrequest>";

        String sXmlStr_ = sXmlStr;

        // True only when the reply contains "OK"; an exception from the future gives false.
        return CompletableFuture.supplyAsync(()->{
            CompletableFuture<String> bf = GlobalClass.
                    TcpSendRecvCallManXmlCardserverAsync(sXmlStr_);
            try {
                String sRet = bf.get();

                if (sRet.indexOf("OK")>=0) return true;
                else return false;
            }
            catch (Exception e)
            {
                return false;
            }
        }, new MyExecutor());
    }

    private void _RunPayModule()
    {
        //카드 결제 세팅
        ToolsClass.RunOtherProgram(
                this,
                ((EditText)findViewById(R.id.cardtest_packagename)).getText().toString(),
                ((EditText)findViewById(R.id.cardtest_activityname)).getText().toString()
        );
    }

    private void _PayStart()
    {
        // The pay module is launched only after the server confirms the saved request.
        _XmlSaveRequestAsync().thenAccept((bSaveXml)->{
            if (bSaveXml)
            {
                _RunPayModule();

                GlobalClass.MessageBoxAutoClose("결제를 시작합니다");
            }
            else
            {
                GlobalClass.MessageBoxAutoClose("XML 저장 실패");
            }
        });

    }

    private void _Init()
    {
        //카드 결제 세팅
        _InitButton();

        // Starting the service here ties it to opening this test screen.
        Intent i = new Intent(this, PersistentService.class);
        startService(i);
    }

    private void _InitButton()
    {
        //카드 결제 세팅
        ((Button)findViewById(R.id.btnCardTestPayStart)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        v.setEnabled(false);

                        _PayStart();

                        v.setEnabled(true);
                    }
                });
    }

}
