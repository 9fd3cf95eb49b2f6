/*
 * Lets the user pick a new destination for a call and asks the server to apply it. onCreate first
 * parses the call id and old address from a global XML string on a background executor, then loads
 * a search page for that address in a WebView. The page calls back through the "myapp" JavaScript
 * bridge with the chosen address XML. That XML is parsed for display, geocoded in the background,
 * stored with the coordinates in _sXmlReturned, and shown on a map page. The change button sends
 * the request, then polls a global push string until a result keyed by the returned key arrives or
 * about ten seconds pass.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.concurrent.CompletableFuture;

public class ChangeDestinationActivity extends Activity {
    private WebView webView;
    private Handler handler;
    private TextView result;
    private String _sArgCallId = "";
    private String _sArgDestOld = "";
    private String _sArgCustTel = "";
    private String _sArgMemo = "";
    private Activity _oThis = this;
    /**
     * Holds the XML posted back by the web page, with the GPS XML appended later. Empty means no
     * new destination has been chosen yet, which decides the page that init_webView and _MapShow
     * load and makes _StartChangeJobAsync refuse to run.
     */
    private String _sXmlReturned = "";

    private TextView _tvOldAddr;
    private TextView _tvNewAddr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changedestination);
        // Publishes this instance through a static global so other code can reach this screen.
        GlobalClass.oThisChangeDestinationActivity = this;

        result = (TextView) findViewById(R.id.result);
        /////// getting views
        _tvOldAddr = findViewById(R.id.changedestination_from);
        _tvNewAddr = findViewById(R.id.changedestination_to);
        /////// parsing argument, get old address
        _ParseArgAsync().thenAccept(v -> runOnUiThread(() -> {
            _tvOldAddr.setText("현재: " + _sArgDestOld);
            init_webView();
            handler = new Handler();
        }));
    }

    /**
     * Cuts are applied in order: "(G)", then text from the first "(", then from "/", then from
     * "☎". For "Main St 5☎01011112222" with no customer phone on file, the phone becomes
     * "01011112222" and the address "Main St 5". A phone placed after a "(" or "/" is dropped
     * before the ☎ check.
     */
    private CompletableFuture<Void> _ParseArgAsync() {
        return CompletableFuture.runAsync(() -> {
            String sXmlFrom = GlobalClass.sChangeDestinationArgXml;
            _sArgCallId = ToolsClass.XmlGetValue(sXmlFrom, "callid");
            _sArgDestOld = ToolsClass.XmlGetValue(sXmlFrom, "olddest");
            _sArgDestOld = _sArgDestOld.replace("(G)","");
            try {
                // get() blocks only this executor thread. Any failure of the lookup leaves the
                // field empty rather than aborting the parse.
                _sArgCustTel = DataClass.GetCallCustTelFieldAsync(_sArgCallId).get();
            } catch (Exception exception) {
                _sArgCustTel = "";
            }
            try {
                _sArgMemo = DataClass.GetCallMemoFieldAsync(_sArgCallId).get();
            } catch (Exception exception) {
                _sArgMemo = "";
            }

            int iIdx = _sArgDestOld.indexOf("(");
            if (iIdx >= 0)
                _sArgDestOld = _sArgDestOld.substring(0, iIdx);

            iIdx = _sArgDestOld.indexOf("(");
            if (iIdx >= 0)
                _sArgDestOld = _sArgDestOld.substring(0, iIdx);

            iIdx = _sArgDestOld.indexOf("/");
            if (iIdx >= 0)
                _sArgDestOld = _sArgDestOld.substring(0, iIdx);

            // 주소에 있는 전화번호는 고객 전화번호가 없을 때 고객 전화번호로 사용함
            iIdx = _sArgDestOld.indexOf("☎");
            if (iIdx >= 0) {
                if (_sArgCustTel.equals(""))
                    _sArgCustTel = _sArgDestOld.substring(iIdx+1);
                _sArgDestOld = _sArgDestOld.substring(0, iIdx);
            }

            //# 주소에서 메모 내용 삭제
            _sArgDestOld = _sArgDestOld.replace(_sArgMemo, "").trim();
        }, new MyExecutor());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reached from the close button too, so both exits show the cancellation message.
        ToolsClass.MessageBoxAutoCloseShort(this, "주소 변경이 취소되었습니다");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void init_webView() {
        webView = (WebView) findViewById(R.id.webView);

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.addJavascriptInterface(new AndroidBridgeChangeDestination(), "myapp");
        WebChromeClient wvcc = new WebChromeClient();
        webView.setWebChromeClient(wvcc);


        // The first load passes the cleaned old address, URL-encoded, as the search keyword. Once
        // a result exists the page is loaded without a keyword.
        if (_sXmlReturned.equals(""))
            webView.loadUrl("https://map.dispatch.example/map/postdaumandroid.asp?searchkeyword=" + ToolsClass.HttpUrlEncodeUtf8(_sArgDestOld.trim()));
        else
            webView.loadUrl("https://map.dispatch.example/map/postdaumandroid.asp");

    }

    /**
     * Repeats the WebView setup of init_webView. After a result it loads the distance map centred
     * on the given coordinates, sized to the WebView minus 5 pixels in each direction. If
     * geocoding returned nothing, lat and lng go out as empty strings.
     */
    public void _MapShow(String sLat, String sLng) {
        webView = (WebView) findViewById(R.id.webView);

        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.addJavascriptInterface(new AndroidBridgeChangeDestination(), "myapp");
        WebChromeClient wvcc = new WebChromeClient();
        webView.setWebChromeClient(wvcc);


        if (_sXmlReturned.equals(""))
            webView.loadUrl("https://map.dispatch.example/map/postdaumandroid.asp?searchkeyword=" + ToolsClass.HttpUrlEncodeUtf8(_sArgDestOld.trim()));
        else
            webView.loadUrl("https://map.dispatch.example/map/mapcalcdist.asp?lat=" + sLat  +
                    "&lng=" + sLng + "&zoom=2&width=" + String.valueOf(webView.getWidth()-5) +
                    "&height=" + String.valueOf(webView.getHeight()-5));
    }

    public void _ParseReturnXml(String sXmlReturned) {
        // Stored before parsing so the geocode step and _StartChangeJobAsync see the picked
        // destination.
        _sXmlReturned = sXmlReturned;
        String sAddrType = ToolsClass.XmlGetValue(sXmlReturned, "addrtype");
        String sAddr = "";

        // "R" selects the road address; any other type, including an empty one, falls back to the
        // jibun address.
        if (sAddrType.equals("R")) {
            sAddr = ToolsClass.XmlGetValue(sXmlReturned, "roadaddress");
        }
        else {
            sAddr = ToolsClass.XmlGetValue(sXmlReturned, "jibunaddress");
        }
        String sSidoSigungu = (ToolsClass.XmlGetValue(sXmlReturned, "sido") + " " + ToolsClass.XmlGetValue(sXmlReturned, "sigungu")).trim();
        String sSubAddr = sAddr;
        // Only the district prefix is trimmed for display. With sido "Seoul", sigungu "Gangnam-gu"
        // and address "Seoul Gangnam-gu Teheran-ro 1", the label shows "Teheran-ro 1"; an address
        // without that prefix is shown whole.
        if (sAddr.startsWith(sSidoSigungu))
            sSubAddr = sAddr.substring(sSidoSigungu.length()).trim();
        _tvNewAddr.setText("변경: " + sSubAddr);
    }

    private CompletableFuture<String> _GetGPSCoordAsync(String sXmlForWhole) {
        return CompletableFuture.supplyAsync(() -> {
            // Prefers the jibun address and falls back to the road address. Any lookup failure
            // yields "", so the chain in the bridge still runs and appends nothing.
            String sJibunAddress = ToolsClass.XmlGetValue(sXmlForWhole, "jibunaddress");
            if (sJibunAddress.equals(""))
                sJibunAddress = ToolsClass.XmlGetValue(sXmlForWhole, "roadaddress");
            try {
                String sGpsCoords = GlobalClass.GetGpsCoorXmlFromAddrAsync(sJibunAddress).get();
                return sGpsCoords;
            } catch (Exception exception) {
                return "";
            }
        }, new MyExecutor());
    }

    private void _StartChangeJobAsync() {
        Activity oThis = _oThis;
        // Blocks the request until a destination has been picked from the web page.
        if (_sXmlReturned.equals(""))
        {
            GlobalClass.MessageBoxAutoClose("변경할 목적지를 지정하지 않았습니다");
            return;
        }
        new AsyncTask<Void, String, Void>(){
            String sMsg = "";
            @Override
            protected void onPreExecute() {
                ToolsClass.WaitboxShow(oThis, "목적지 변경 작업", "변경 준비중입니다");
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                sMsg = "GPS 위치를 구하고 있습니다";
                publishProgress(sMsg);
                String sRandomKey = "";
                try {
                    // The server returns a key that identifies this request's result in the push
                    // message checked below.
                    sRandomKey = DataClass.AgencyRequestChangeDestinationAsync(_sArgCallId, _sArgDestOld, _sXmlReturned).get();
                } catch (Exception exception) {
                    sMsg = "변경이 완료되지 않았습니다. 작업요청 실패. 대리점에 문의 해 주십시오";
                    return null;
                }
                // wait up to 10 seconds for the result push
                for (int i = 0; i <= 10000; i += 500) {
                    if (GlobalClass.sChangedDestinationResultPush.startsWith("039*D" + sRandomKey + "O")) {
                        sMsg = "정상 변경이 되었습니다";
                        return null;
                    } else if (GlobalClass.sChangedDestinationResultPush.startsWith("039*D" + sRandomKey + "X")) {
                        sMsg = "주소 변경이 실패 했습니다.";
                        return null;
                    } else {
                        sMsg = "서버 응답을 기다리고 있습니다. " + String.valueOf(10 - i / 1000);
                        publishProgress(sMsg);
                        ToolsClass.Sleep(500);
                    }
                }
                // Reached only when no matching push arrived within the loop.
                sMsg = "변경이 완료되지 않았습니다. 대리점에 문의 해 주십시오";
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // Empty progress strings are skipped so the wait box keeps its last text.
                if (values[0].equals("") == false) {
                    ToolsClass.WaitboxUpdate(oThis, "목적지 변경 작업", values[0]);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                ToolsClass.WaitboxClose();
                // Each return path of doInBackground sets sMsg, so the result is shown and the
                // screen closes.
                if (sMsg.equals("") == false) {
                    GlobalClass.MessageBoxAutoClose(sMsg);
                    _ShowJobMainAndFinish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void _ShowJobMainAndFinish() {
        try {
            // Any failure here, such as a missing or different activity in the global, is
            // swallowed so that finish() still runs.
            JobMainActivity jobMain = (JobMainActivity) GlobalClass.oThisJobMainActivity;
            jobMain._OrderViewEndAllJob(true);
        } catch (Exception exception) {}
        finish();
    }

    /**
     * Methods exposed to the page's JavaScript as "myapp". They run off the UI thread, which is
     * why the callback posts to handler.
     */
    public class AndroidBridgeChangeDestination {
        @JavascriptInterface
        public void wwwCallBackPostDaumResult(final String sXml) {
            // An empty result from the page is ignored, so the current selection stays.
            if (sXml.equals(""))
                return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    _ParseReturnXml(sXml);
                    // The geocode completes on a MyExecutor thread, so the map reload is sent back
                    // to the UI thread.
                    _GetGPSCoordAsync(_sXmlReturned).thenAccept(sGPSCoordXml -> {
                        _sXmlReturned += sGPSCoordXml;
                        String sLat = ToolsClass.XmlGetValue(sGPSCoordXml, "lat");
                        String sLng = ToolsClass.XmlGetValue(sGPSCoordXml, "lng");
                        runOnUiThread(() -> _MapShow(sLat, sLng));
                    });
                }
            });
        }
    }

    public void onClickChangeDestination(View v) {
        v.setEnabled(false);
        _StartChangeJobAsync();
        v.setEnabled(true);
    }

    public void onClickCloseButton(View v) {
        // Treated as cancellation: the same message and finish as the back key.
        onBackPressed();
    }
}
