/*
 * Lets a worker write a notice to one store and keep five reusable short phrases. onCreate takes
 * its XML argument from a static GlobalClass field, and every onResume calls _Init. _Init does
 * one-time setup only while the store name is still empty, then redraws the store label and
 * phrases each time. Sending goes through _RegStoreSend, which starts speech input when the box is
 * empty; the recognizer's answer comes back through onActivityResult. Phrase edits run off the UI
 * thread on MyExecutor, rewrite the five phrase fields, save them to shared preferences and redraw
 * on the UI thread.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

// 작업자의 상점 공지사항 보내기 조회
public class StoreNoticeOneActivity extends Activity {
    /**
     * Kept so anonymous listeners, where this would be the listener, can still pass the activity.
     */
    private Activity _oThis = this;
    /**
     * Raw XML argument; _InitParseXmlArg reads only the storename and storeagencyname values from
     * it.
     */
    private String _sXmlArg = "";
    /**
     * Also serves as the first-run flag in _Init: while it is empty the one-time setup runs again
     * on the next resume.
     */
    private String _sStoreName = "";
    private String _sStoreAgencyName = "";
    private TextView _tvStoreNameLine = null; // 상점이름

    private TextView _tvLastNoticeLine_ = null; // 마지막 공지상태
    private ScrollView _svLastNoticeLine = null;

    private TextView _tvAutotext1 = null;
    private TextView _tvAutotext2 = null;
    private TextView _tvAutotext3 = null;
    private TextView _tvAutotext4 = null;
    private TextView _tvAutotext5 = null;


    private EditText _etInput = null; // 공지 내용 입력
    private Button _btSend = null;

    /**
     * Five phrase slots, slot 1 at the top, paired with the preference keys storenotice_autotext_1
     * to _5 and the five autotext TextViews.
     */
    private String _sAutoText1 = "";
    private String _sAutoText2 = "";
    private String _sAutoText3 = "";
    private String _sAutoText4 = "";
    private String _sAutoText5 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument arrives through a static field rather than the Intent, so it is whatever
        // GlobalClass.sXmlArgTemp holds when this screen is created.
        _sXmlArg = GlobalClass.sXmlArgTemp;
        setContentView(R.layout.storenoticeone);
        GlobalClass.oThisStoreNoticeOneActivity = this;

    }

    @Override
    public void onBackPressed() {
        ToolsClass.KeypadHide(this, R.id.storenoticeone_input_content);
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // 메세지 대기중 화면을 닫은 경우
        GlobalClass.bAlertShowActivatedFlag = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the speech recognizer, so it must stay
        // cheap after the first pass.
        _Init();
    }

    private void _InitParseXmlArg() {
        _sStoreName = ToolsClass.XmlGetValue(_sXmlArg, "storename");
        _sStoreAgencyName = ToolsClass.XmlGetValue(_sXmlArg, "storeagencyname");
    }

    private void _InitId() {
        _tvStoreNameLine = (TextView) findViewById(R.id.storenoticeone_storename);
        _tvLastNoticeLine_ = (TextView) findViewById(R.id.storenoticeone_lastnoticestatus);
        _svLastNoticeLine = (ScrollView) findViewById(R.id.storenoticeone_lastnoticestatus_scollview);
        _tvAutotext1 = (TextView) findViewById(R.id.storenoticeone_common_text_01);
        _tvAutotext2 = (TextView) findViewById(R.id.storenoticeone_common_text_02);
        _tvAutotext3 = (TextView) findViewById(R.id.storenoticeone_common_text_03);
        _tvAutotext4 = (TextView) findViewById(R.id.storenoticeone_common_text_04);
        _tvAutotext5 = (TextView) findViewById(R.id.storenoticeone_common_text_05);
        _etInput = (EditText) findViewById(R.id.storenoticeone_input_content);
        _btSend = (Button) findViewById(R.id.storenoticeone_ok);
    }

    private void _ShowStoreInfo() {
        String str = _sStoreName;
        // The agency is shown only when it differs from the user's own group; store "A", agency
        // "B" and group "C" give "A(B)", while agency equal to the group gives just "A".
        if(_sStoreAgencyName.equals(GlobalClass.sUserGroup) == false) {
            str += "(" + _sStoreAgencyName + ")";
        }
        _tvStoreNameLine.setText(str);
    }

    private void _LoadAutotext() {
        // A missing key reads as "", which shows as an empty slot.
        _sAutoText1 = GlobalClass.SharedPreferenceGet("storenotice_autotext_1", "");
        _sAutoText2 = GlobalClass.SharedPreferenceGet("storenotice_autotext_2", "");
        _sAutoText3 = GlobalClass.SharedPreferenceGet("storenotice_autotext_3", "");
        _sAutoText4 = GlobalClass.SharedPreferenceGet("storenotice_autotext_4", "");
        _sAutoText5 = GlobalClass.SharedPreferenceGet("storenotice_autotext_5", "");
    }

    private void _SaveAutotext() {
        GlobalClass.SharedPreferenceSet("storenotice_autotext_1", _sAutoText1);
        GlobalClass.SharedPreferenceSet("storenotice_autotext_2", _sAutoText2);
        GlobalClass.SharedPreferenceSet("storenotice_autotext_3", _sAutoText3);
        GlobalClass.SharedPreferenceSet("storenotice_autotext_4", _sAutoText4);
        GlobalClass.SharedPreferenceSet("storenotice_autotext_5", _sAutoText5);
    }

    /**
     * Fetches the store's latest notice status on a plain thread that blocks for at most 20
     * seconds on the future. On a timeout or any exception the result stays "", so the label ends
     * blank instead of showing the checking text. After the text is set, a one-second pause on
     * MyExecutor comes before the scroll view is scrolled to its bottom.
     */
    private void _ShowLastNoticeStatusAsync() {

        // A one-element array gives the worker thread and the UI runnable a shared, writable slot
        // that a lambda can capture.
        final String[] saResult = {""};
        _tvLastNoticeLine_.setText("확인중...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                saResult[0] = "";
                try {
                    Future<String> future = DataClass.GetLastNoticeStatusAsync(_sStoreName, _sStoreAgencyName);
                    String sReturn = future.get(20, TimeUnit.SECONDS);
                    // An empty reply is replaced with the "no notice within the last 3 days"
                    // message, so a blank label only means the fetch failed.
                    if (sReturn.equals("")) {
                        sReturn = "최근 3일내 공지내역 없음";

                    }
                    saResult[0] = sReturn;

                } catch (Exception ex) {
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _tvLastNoticeLine_.setText(saResult[0]);
                        CompletableFuture.runAsync(()->{
                            ToolsClass.Sleep(1000);
                            runOnUiThread(()->{
                                _svLastNoticeLine.fullScroll(View.FOCUS_DOWN);
                            });
                        }, new MyExecutor());
                    }
                });

            }
        }).start();
    }

    private void _ShowAutotext() {
        _tvAutotext1.setText(_sAutoText1);
        _tvAutotext2.setText(_sAutoText2);
        _tvAutotext3.setText(_sAutoText3);
        _tvAutotext4.setText(_sAutoText4);
        _tvAutotext5.setText(_sAutoText5);
    }

    private void _Init() {
        // One-time setup; views, listeners, phrases and the status fetch are set up only while the
        // store name is unset.
        if (_sStoreName.equals("")) {
            _InitParseXmlArg();
            _InitId();
            _InitButton();
            _InitEditBackPressed();
            _LoadAutotext();
            _ShowLastNoticeStatusAsync();
        }
        // These two redraw on every resume, since phrases may have changed while the screen was
        // hidden.
        _ShowStoreInfo();
        _ShowAutotext();
    }

    /**
     * The button is disabled first; _RegStoreSend re-enables it on each of its return paths.
     */
    public void onClickOk(final View view) {

        // 중복 누름 방지
        view.setEnabled(false);

        _RegStoreSend(view);
    }

    public void onClickCancel(final View view) {
        onBackPressed();
    }

    /**
     * Saves the typed text as a phrase. It uses the same normalization as sending: "/" becomes "|"
     * and the text is trimmed, so "a/b " is saved as "a|b".
     */
    public void onClickStore(final View view) {
        // 중복 누름 방지
        view.setEnabled(false);
        EditText et = findViewById(R.id.storenoticeone_input_content);
        String sAnnounceContent = et.getText().toString();
        sAnnounceContent = sAnnounceContent.replace("/", "|");
        sAnnounceContent = sAnnounceContent.trim();
        if(sAnnounceContent.equals("")) {
            GlobalClass.MessageBoxAutoClose("내용을 먼저 입력하고 저장 요청을 해주십시오.");
            view.setEnabled(true);
            return;
        }

        // 저장 위치 지정하고 저장 실행
        _CommonTextStoreSelectAndSave(view, sAnnounceContent);

        // show() does not block, so the button is re-enabled as soon as the slot dialog appears,
        // before any slot is picked.
        view.setEnabled(true);
    }

    private static CharSequence[] _itemsListSelect;
    /**
     * Lists slot labels "1" to "5". The picked label is passed as the key to
     * _RefreshAutotextAsync, which parses it as a slot number, so the first item writes slot 1.
     * The static item array is rebuilt on every call.
     */
    public void _CommonTextStoreSelectAndSave(final View view, final String sAnnounceContent) {

        List<String> listSelect = new ArrayList<String>();
        listSelect.add("1");
        listSelect.add("2");
        listSelect.add("3");
        listSelect.add("4");
        listSelect.add("5");
        _itemsListSelect = listSelect.toArray(new CharSequence[listSelect.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("단축 문장 저장 위치 선택");
        builder.setItems(_itemsListSelect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {

                // Overwrites only the chosen slot; the other four phrases stay where they are.
                _RefreshAutotextAsync(sAnnounceContent, _itemsListSelect[index].toString());
                GlobalClass.MessageBoxAutoClose(_itemsListSelect[index].toString());
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Only the positive button is handled; it closes the screen after a successful send.
     */
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Checks the network, then reads and normalizes the input. Empty input starts voice input
     * instead of sending. Otherwise the text goes to AlertMsgSendStoreFromWorkerAsync, and the
     * result is handled on the UI thread.
     */
    private void _RegStoreSend(final View view) {
        ToolsClass.KeypadHide(_oThis, R.id.storenoticeone_input_content);

        if (GlobalClass.GetCheckVibrateNetworkStatus(this) == false) {
            GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 취소됩니다.");
            view.setEnabled(true);
            return;
        }

        final EditText et = (EditText) findViewById(R.id.storenoticeone_input_content);
        String sAnnounceContent = et.getText().toString();
        sAnnounceContent = sAnnounceContent.replace("/", "|");
        sAnnounceContent = sAnnounceContent.trim();
        if (sAnnounceContent.equals("")) {
            // Nothing is sent here; a recognized phrase only fills the input box, and the user
            // must press send again.
            if (ToolsClass.STTInput(this, "내용을 말씀 해 주십시오") == false) {
                GlobalClass.MessageBoxAutoClose("음성 입력 기능을 지원하지 않습니다");
            }

            view.setEnabled(true);
            return;
        }

        CompletableFuture<Boolean> cfResult = GlobalClass.AlertMsgSendStoreFromWorkerAsync(_sStoreName, _sStoreAgencyName, sAnnounceContent);
        cfResult.thenAccept(result->
        runOnUiThread(()->{
            if (result == false) {
                GlobalClass.MessageBoxAutoClose("상점 공지 등록이 제대로 되지 않았습니다. 확인 해 주십시오.");
                view.setEnabled(true);
                return;
            }
            // The input is cleared only on success, so after a failure the text stays and can be
            // resent.
            et.setText("");

            ToolsClass.MessageBoxOk(this, dialogClickListenerOk
                    , "상점공지등록완료"
                    , "공지사항 등록이 되었습니다"
                    , "확인");
            view.setEnabled(true);
        }));

    }

    /**
     * Has two modes chosen by the key. A key from 1 to 5 overwrites that slot with sValue. Any
     * other key removes every slot equal to sValue, moves later phrases up into gaps, then puts
     * sValue in slot 1 and pushes the rest down, but only if slot 5 is free and sValue is not
     * empty. Example: [a,"",c,d,e] with value c clears c to give [a,"","",d,e], compacts to
     * [a,d,e,"",""] and inserts to give [c,a,d,e,""]. If all five slots are full and none matches,
     * nothing is inserted.
     */
    private CompletableFuture<Void> _RefreshAutotextAsync(final String sValue, final String sKey) {
        return CompletableFuture.runAsync(()->{
            int iNum = ToolsClass.ToInt(sKey);
            if(iNum > 0 && iNum <= 5) {
                switch (iNum) {
                    case 1: _sAutoText1 = sValue; break;
                    case 2: _sAutoText2 = sValue; break;
                    case 3: _sAutoText3 = sValue; break;
                    case 4: _sAutoText4 = sValue; break;
                    case 5: _sAutoText5 = sValue; break;
                }
            } else {
                // 기존 입력 삭제
                if( _sAutoText1.equals(sValue) || _sAutoText2.equals(sValue)
                        || _sAutoText3.equals(sValue) || _sAutoText4.equals(sValue)
                        || _sAutoText5.equals(sValue)) {
                    if( _sAutoText1.equals(sValue) ) _sAutoText1 = "";
                    if( _sAutoText2.equals(sValue) ) _sAutoText2 = "";
                    if( _sAutoText3.equals(sValue) ) _sAutoText3 = "";
                    if( _sAutoText4.equals(sValue) ) _sAutoText4 = "";
                    if( _sAutoText5.equals(sValue) ) _sAutoText5 = "";
                }
                // 공백 재정렬
                if(_sAutoText4.equals("")) { _sAutoText4 = _sAutoText5; _sAutoText5 = ""; }
                if(_sAutoText3.equals("")) { _sAutoText3 = _sAutoText4; _sAutoText4 = _sAutoText5; _sAutoText5 = ""; }
                if(_sAutoText2.equals("")) { _sAutoText2 = _sAutoText3; _sAutoText3 = _sAutoText4; _sAutoText4 = _sAutoText5; _sAutoText5 = ""; }
                if(_sAutoText1.equals("")) { _sAutoText1 = _sAutoText2; _sAutoText2 = _sAutoText3; _sAutoText3 = _sAutoText4; _sAutoText4 = _sAutoText5; _sAutoText5 = ""; }

                // 입력
                if (_sAutoText5.equals("") && !sValue.equals("")) {
                    _sAutoText5 = _sAutoText4;
                    _sAutoText4 = _sAutoText3;
                    _sAutoText3 = _sAutoText2;
                    _sAutoText2 = _sAutoText1;
                    _sAutoText1 = sValue;

                }
            }
            // Saves before the redraw, so the preferences already match what the screen is about
            // to show.
            _SaveAutotext();
            runOnUiThread(()->{
                _ShowAutotext();
            });
        }, new MyExecutor());
    }

    private ArrayList<String> _arSTTResult;
    private String _arSTTUserSelectedResult;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The recognizer's candidates are offered in a single-choice list. Picking one fills
            // the input box, and the text watcher then relabels the send button.
            case 1000: {
                if ((resultCode == RESULT_OK) && (data != null)) {
                    _arSTTResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String sTemp[] = new String[_arSTTResult.size()];
                    _arSTTResult.toArray(sTemp);
                    new android.app.AlertDialog.Builder(this)
                            .setTitle("선택하세요.")
                            .setSingleChoiceItems(sTemp, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    _arSTTUserSelectedResult = _arSTTResult.get(which);
                                    _etInput.setText(_arSTTUserSelectedResult);

                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
            }
        }
    }



    private ListenerEditText.KeyImeChange _funcKeyImeChange = new ListenerEditText.KeyImeChange() {
        @Override
        public void onKeyIme(int keyCode, KeyEvent event) {
        }
    };

    /**
     * Keeps the send button label in step with _RegStoreSend: "전송" when there is text to send,
     * "음성" when the box is empty and a press starts voice input.
     */
    private void _InitEditBackPressed() {
        // 공지 내용 입력창
        _etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (_etInput.getText().length() > 0) {
                    _btSend.setText("전송");
                } else {
                    _btSend.setText("음성");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    private void _InitButton() {
        // The input starts empty, so the first press starts voice input, as the label says.
        _btSend.setText("음성");
        _btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 중복 누름 방지
                v.setEnabled(false);
                _RegStoreSend(v);
            }
        });

        Button btCancel = (Button) findViewById(R.id.storenoticeone_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                ToolsClass.KeypadHide(_oThis, R.id.storenoticeone_input_content);
            }
        });
    }

    /**
     * The view's tag holds the slot number, from 1 to 5, of the phrase to delete.
     */
    public void onClickAutotextDel(final View view) {
        view.setEnabled(false);
        String sTag = view.getTag().toString();
        if(sTag.equals("")) {
            GlobalClass.MessageBoxAutoClose("tag 0");
            return;
        }

        int iTag = ToolsClass.ToInt(sTag);
        if(iTag == 1) _sAutoText1 = "";
        if(iTag == 2) _sAutoText2 = "";
        if(iTag == 3) _sAutoText3 = "";
        if(iTag == 4) _sAutoText4 = "";
        if(iTag == 5) _sAutoText5 = "";

        // Passing an empty value with the slot key just rewrites that slot as empty. The gap is
        // not compacted; the change is saved and redrawn, and the button is re-enabled after that
        // finishes.
        _RefreshAutotextAsync("", String.valueOf(iTag)).thenAccept(result->{
            runOnUiThread(()->{
                view.setEnabled(true);
            });
        });

    }

    /**
     * Tapping a phrase replaces the whole input with its trimmed text rather than appending to it.
     */
    public void onClickAutotext(final View view) {
        view.setEnabled(false);
        String sValue = ((TextView) view).getText().toString();
        sValue = sValue.trim();
        _etInput.setText(sValue);

        view.setEnabled(true);
    }
}
