/*
 * Shows whether a card payment went through and reports that outcome back to the server. On each
 * resume it checks the login, then asks the card server for the payment state using the worker and
 * terminal ids kept in shared preferences, and maps the reply to 0 (not paid) or 1 (paid). The UI
 * thread shows that value, then `_UpdateCardPayResult` sends it as a `[SETPAYRESULT]` command,
 * retrying on a worker thread. Pausing or stopping finishes the screen, so each visit starts
 * fresh.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.CompletableFuture;

public class CardPayResult extends Activity {

    @Override
    public void onBackPressed()
    {
        // Back always goes to the job screen, reordering it to the front without animation, and
        // closes this one.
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

        GlobalClass.oThisCardPayResult = this;

        setContentView(R.layout.cardpayresult);

        _Init();
    }

    private void _UpdateCardPayResult(int iPayResult)
    {
        // These keys are shared with `CardTestActivity`, which writes the worker and cat ids
        // before a payment starts.
        String sWorkerId = GlobalClass.SharedPreferenceGet(
                "CardPayWorkerIdSave", "");

        String sCatId = GlobalClass.SharedPreferenceGet(
                "CardPayCatIdSave", "");

        String sCallId = GlobalClass.SharedPreferenceGet(
                "CardPayCallIdSave", "");

        GlobalClass.MessageBoxAutoClose("카드 결제  결과 저장 중");

        // The retries and one-second sleeps run on `MyExecutor`, so the UI thread never waits; UI
        // work is posted back with `runOnUiThread`.
        CompletableFuture.supplyAsync(() -> {
            // Slash-separated fields, e.g. call "C1", worker "W2", cat "T3", result 1 give
            // "[SETPAYRESULT]C1/W2/T3/1/" followed by the device id.
            String sCmdStr = "[SETPAYRESULT]"+
                    sCallId+"/"+
                    sWorkerId+"/"+
                    sCatId+"/"+
                    iPayResult+"/"+
                    ToolsClass.InfoGetDeviceId(CardPayResult.this);

            String sResult = "FAIL";

            Boolean bRet = false;

            // At most 20 attempts, about one second apart, so a dead link gives up after roughly
            // 20 seconds.
            for(int i=0;i<20;i++)
            {
                CompletableFuture<String> bf = GlobalClass.TcpSendRecvCallManAsync(sCmdStr, "FAIL");

                try {
                    sResult = bf.get();

                    // Any reply without "FAIL" counts as delivered and ends the loop early.
                    if (sResult.indexOf("FAIL")<0) break;

                    // Fires on attempts 0, 5, 10 and 15, so the retry notice appears at most four
                    // times rather than every second.
                    if ((i%5)==0)
                    {
                        runOnUiThread(()->{
                            GlobalClass.MessageBoxAutoClose(
                                    "네트워크 상태가 좋지않아 재시도 중입니다.");
                        });
                    }

                    // wait before retrying
                    ToolsClass.Sleep(1000);

                } catch (Exception e) {
                    // An exception from the future stops retrying at once; `sResult` keeps the
                    // last reply, which is still "FAIL" on the first attempt.
                    break;
                }
            }

            // Success needs a reply that is non-null, contains no "FAIL" and is not empty; every
            // other case leaves `bRet` false.
            if (sResult == null || sResult.indexOf("FAIL")>=0 )
            {
            }
            else if (sResult.equals(""))
            {
            }
            else
            {
                bRet = true;
            }

            return bRet;
        }, new MyExecutor()).thenAccept((bRet)->{
            runOnUiThread(()->{
                if (bRet)
                {
                    // The confirmation depends on the payment value: 0 gives the not-completed
                    // text, anything else the completed text.
                    GlobalClass.MessageBoxAutoClose(iPayResult != 0 ? "카드 결제 완료" : "결제 미완료");
                }
                else
                {
                    GlobalClass.MessageBoxAutoClose("결과 저장이 되지 않았습니다. 수동 처리 해 주십시오");
                }
            });
        });

    }

    private void _Init()
    {
        _InitButton();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Without a logged-in user id, the end-service flag is stored and the program shuts down
        // before any payment lookup.
        GlobalClass.LoginStatusLoad(this);
        if (GlobalClass.sUserId.equals(""))
        {
            GlobalClass.MessageBoxAutoClose("정상적인 로그인이 되지 않았습니다");

            GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");

            GlobalClass.EndProgramClean(this);

            return;
        }

        // The lookup runs off the UI thread. The labels are filled on the UI thread, and only then
        // is the result sent to the server.
        _XmlGetResultAsync().thenAccept((iPayResult)->{
            String sPayResult = "";

            if (iPayResult==0) sPayResult = "결제 미완료";

            else sPayResult = "결제 완료";

            final String sPayResult_ = sPayResult;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors from the view lookup or the save call are swallowed, so this screen
                    // just stays as it is.
                    try {
                        ((TextView) findViewById(R.id.payresult_status)).
                                setText(ToolsClass.substring(
                                        sPayResult_,
                                        0,
                                        5)
                                );
                        ((TextView) findViewById(R.id.payresult_status2)).
                                setText(sPayResult_);

                        _UpdateCardPayResult(iPayResult);
                    } catch (Exception e) {
                    }
                }
            });
        });

    }

    /**
     * Both `onStop` and `onPause` finish the activity, so leaving it discards it and the next
     * visit queries the result again.
     */
    @Override
    public void onStop() {super.onStop(); finish(); overridePendingTransition(0, 0);}
    @Override
    public void onPause() {super.onPause(); finish(); overridePendingTransition(0, 0);}

    private CompletableFuture<Integer> _XmlGetResultAsync()
    {
        return CompletableFuture.supplyAsync(()->{
            String sXmlStr = "";

            String sWorkerId = GlobalClass.SharedPreferenceGet(
                    "CardPayWorkerIdSave", "");

            String sCatId = GlobalClass.SharedPreferenceGet(
                    "CardPayCatIdSave", "");

            // Values are joined into the tags as they are, e.g.
            // `<getresult><workerid>W2</workerid><deviceid>…</deviceid><catid>T3</catid></getresult>`.
            sXmlStr = "<getresult>";

            sXmlStr += "<workerid>"+sWorkerId+"</workerid>";

            sXmlStr += "<deviceid>"+
                    ToolsClass.InfoGetDeviceId(this)+
                    "</deviceid>";

            sXmlStr += "<catid>"+sCatId+"</catid>";

            sXmlStr += "</getresult>";

            CompletableFuture<String> bf = GlobalClass.TcpSendRecvCallManXmlCardserverAsync(sXmlStr);

            String sResult = "";

            // If the request fails, `sResult` stays "", which then maps to 0.
            try {
                sResult = bf.get();
            }
            catch (Exception e)
            {
            }

            // "processing" is checked first, so a reply holding both "processing" and "accept"
            // still gives 0; only a reply with "accept" and no "processing" gives 1.
            if (sResult.indexOf("processing")>=0) return 0;
            if (sResult.indexOf("accept")<0) return 0;

            return 1;
        }, new MyExecutor());
    }

    private void _InitButton()
    {
        ((Button)findViewById(R.id.payresult_btngoback)).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        onBackPressed();
                    }
                });
    }
}
