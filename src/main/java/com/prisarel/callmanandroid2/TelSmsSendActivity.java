/*
 * Shows an SMS screen for one phone number and keeps a five-slot history of sent texts, where each
 * slot can be pinned with a check box. onCreate reads the number from GlobalClass.sXmlArgTemp and
 * loads the slots from shared preferences. Tapping a slot's text copies it into the message field.
 * Sending first records the text through _SaveSmsHistory and _PushSetSmsHistory, then opens the
 * send popup and closes the screen. The fields below mirror the on-screen slots between these
 * steps.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

public class TelSmsSendActivity extends Activity
{
    // __________ 멤버 변수 개시_________________________
    private String _sTel = "";
    
    /**
     * Pin flags for slots 1 to 5, each held as 0 or 1 so the five can be summed to detect "all
     * pinned".
     */
    private int _iSmsHistory1Fix = 0;
    private int _iSmsHistory2Fix = 0;
    private int _iSmsHistory3Fix = 0;
    private int _iSmsHistory4Fix = 0;
    private int _iSmsHistory5Fix = 0;
    
    /**
     * Slot texts as last loaded or pushed; _SaveSmsHistory compares new messages against these,
     * not against the views.
     */
    private String _sSmsHistory1Text = "";
    private String _sSmsHistory2Text = "";
    private String _sSmsHistory3Text = "";
    private String _sSmsHistory4Text = "";
    private String _sSmsHistory5Text = "";
    // __________ 멤버 변수 종료_________________________
    
    
    @Override
    public void onResume()
    {
        super.onResume();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Publishes this instance through GlobalClass before the layout exists, so other code can
        // reach the screen as soon as creation starts.
        GlobalClass.oThisTelSmsSendActivity_ = this;
        setContentView(R.layout.telsmssend);
        
        _Init();
    }
    
    private void _Init()
    {
        // Expects the launching code to have put the tel value into GlobalClass.sXmlArgTemp before
        // this activity is created.
        _sTel = ToolsClass.XmlGetValue(GlobalClass.sXmlArgTemp, "tel");
        ToolsClass.TextViewSet(this, R.id.telsmssend_telno, ToolsClass.TelNormalize(_sTel));
        
        _LoadSmsHistory();
    }
    
    /**
     * Fills the fields and views for the five slots from preferences, keeping each field in step
     * with its check box or text view.
     */
    private void _LoadSmsHistory()
    {
        // Only the stored string "1" counts as pinned; a missing key or any other value loads as
        // unpinned.
        if(GlobalClass.SharedPreferenceGet("smshistory1fix", "0").equals("1"))
        {
            _iSmsHistory1Fix = 1;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory1fix, true);
        }
        else
        {
            _iSmsHistory1Fix = 0;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory1fix, false);
        }
        if(GlobalClass.SharedPreferenceGet("smshistory2fix", "0").equals("1"))
        {
            _iSmsHistory2Fix = 1;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory2fix, true);
        }
        else
        {
            _iSmsHistory2Fix = 0;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory2fix, false);
        }
        if(GlobalClass.SharedPreferenceGet("smshistory3fix", "0").equals("1"))
        {
            _iSmsHistory3Fix = 1;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory3fix, true);
        }
        else
        {
            _iSmsHistory3Fix = 0;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory3fix, false);
        }
        if(GlobalClass.SharedPreferenceGet("smshistory4fix", "0").equals("1"))
        {
            _iSmsHistory4Fix = 1;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory4fix, true);
        }
        else
        {
            _iSmsHistory4Fix = 0;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory4fix, false);
        }
        if(GlobalClass.SharedPreferenceGet("smshistory5fix", "0").equals("1"))
        {
            _iSmsHistory5Fix = 1;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory5fix, true);
        }
        else
        {
            _iSmsHistory5Fix = 0;
            ToolsClass.CheckBoxCheckedSet(this, R.id.telsmssend_smshistory5fix, false);
        }
        _sSmsHistory1Text = GlobalClass.SharedPreferenceGet("smshistory1text", "");
        ToolsClass.TextViewSet(this, R.id.telsmssend_smshistory1text, _sSmsHistory1Text);
        _sSmsHistory2Text = GlobalClass.SharedPreferenceGet("smshistory2text", "");
        ToolsClass.TextViewSet(this, R.id.telsmssend_smshistory2text, _sSmsHistory2Text);
        _sSmsHistory3Text = GlobalClass.SharedPreferenceGet("smshistory3text", "");
        ToolsClass.TextViewSet(this, R.id.telsmssend_smshistory3text, _sSmsHistory3Text);
        _sSmsHistory4Text = GlobalClass.SharedPreferenceGet("smshistory4text", "");
        ToolsClass.TextViewSet(this, R.id.telsmssend_smshistory4text, _sSmsHistory4Text);
        _sSmsHistory5Text = GlobalClass.SharedPreferenceGet("smshistory5text", "");
        ToolsClass.TextViewSet(this, R.id.telsmssend_smshistory5text, _sSmsHistory5Text);
        // When every slot is blank or only whitespace, slot 1 is seeded with a default message and
        // pinned. The seed lives only in memory until a later save writes the whole history.
        if((_sSmsHistory1Text+_sSmsHistory2Text+_sSmsHistory3Text
            +_sSmsHistory4Text+_sSmsHistory5Text).trim().equals(""))
        {
            _iSmsHistory1Fix = 1;
            ((CheckBox)findViewById(R.id.telsmssend_smshistory1fix)).setChecked(true);
            
            _sSmsHistory1Text = "문앞에 안전하게 배달을 완료하였습니다";
            ToolsClass.TextViewSet(this, R.id.telsmssend_smshistory1text, _sSmsHistory1Text);
        }
    }
    
    /**
     * Disabling the button stops a second tap from opening the dialer twice before the screen
     * closes.
     */
    public void onClickCall(View v)
    {
        v.setEnabled(false);
        ToolsClass.CallDialShowDialScreenOnly(this, _sTel);
        
        onBackPressed();
    }
    
    /**
     * Copies the slot's visible text, not its field, so the message field gets exactly what is
     * shown.
     */
    public void onClickHistory1Text(View v)
    {
        ToolsClass.TextViewSet(this, R.id.telsmssend_smstext, ToolsClass.TextViewGet(this, R.id.telsmssend_smshistory1text));
    }
    
    public void onClickHistory2Text(View v)
    {
        ToolsClass.TextViewSet(this, R.id.telsmssend_smstext, ToolsClass.TextViewGet(this, R.id.telsmssend_smshistory2text));
    }
    
    public void onClickHistory3Text(View v)
    {
        ToolsClass.TextViewSet(this, R.id.telsmssend_smstext, ToolsClass.TextViewGet(this, R.id.telsmssend_smshistory3text));
    }
    
    public void onClickHistory4Text(View v)
    {
        ToolsClass.TextViewSet(this, R.id.telsmssend_smstext, ToolsClass.TextViewGet(this, R.id.telsmssend_smshistory4text));
    }
    
    public void onClickHistory5Text(View v)
    {
        ToolsClass.TextViewSet(this, R.id.telsmssend_smstext, ToolsClass.TextViewGet(this, R.id.telsmssend_smshistory5text));
    }
    
    public void onClickCancel(View v)
    {
        onBackPressed();
    }
    
    /**
     * Reads the check boxes first so pins toggled on this screen shape the push. Preferences are
     * written only when a new entry is pushed, so pin changes made without a new, distinct message
     * are not stored.
     */
    private void _SaveSmsHistory(String s)
    {
        _iSmsHistory1Fix = 0;
        _iSmsHistory2Fix = 0;
        _iSmsHistory3Fix = 0;
        _iSmsHistory4Fix = 0;
        _iSmsHistory5Fix = 0;
        
        if(ToolsClass.CheckBoxIsChecked(this, R.id.telsmssend_smshistory1fix))
        {
            _iSmsHistory1Fix = 1;
        }
        if(ToolsClass.CheckBoxIsChecked(this, R.id.telsmssend_smshistory2fix))
        {
            _iSmsHistory2Fix = 1;
        }
        if(ToolsClass.CheckBoxIsChecked(this, R.id.telsmssend_smshistory3fix))
        {
            _iSmsHistory3Fix = 1;
        }
        if(ToolsClass.CheckBoxIsChecked(this, R.id.telsmssend_smshistory4fix))
        {
            _iSmsHistory4Fix = 1;
        }
        if(ToolsClass.CheckBoxIsChecked(this, R.id.telsmssend_smshistory5fix))
        {
            _iSmsHistory5Fix = 1;
        }
        
        // A message equal to any current slot text is skipped rather than moved to the front. When
        // all five slots are pinned, nothing can be evicted.
        if(    s.equals("")  ||
            s.equals(_sSmsHistory1Text) ||
            s.equals(_sSmsHistory2Text) ||
            s.equals(_sSmsHistory3Text) ||
            s.equals(_sSmsHistory4Text) ||
            s.equals(_sSmsHistory5Text) ||
               (    _iSmsHistory1Fix
                + _iSmsHistory2Fix
                + _iSmsHistory3Fix
                + _iSmsHistory4Fix
                + _iSmsHistory5Fix) == 5 )
        {//빈 문구, 이미 있는 문구, 또는 히스토리가 모두 고정일 경우는 저장할 필요가 없다.
        }
        else
        {
            // All ten keys are rewritten after the push because a push can shift every slot's text
            // and pin flag.
            _PushSetSmsHistory(s);
            
            //SharedPreference 저장
            GlobalClass.SharedPreferenceSet("smshistory1fix", _iSmsHistory1Fix == 1 ? "1" : "0");
            GlobalClass.SharedPreferenceSet("smshistory1text", _sSmsHistory1Text);
            GlobalClass.SharedPreferenceSet("smshistory2fix", _iSmsHistory2Fix == 1 ? "1" : "0");
            GlobalClass.SharedPreferenceSet("smshistory2text", _sSmsHistory2Text);
            GlobalClass.SharedPreferenceSet("smshistory3fix", _iSmsHistory3Fix == 1 ? "1" : "0");
            GlobalClass.SharedPreferenceSet("smshistory3text", _sSmsHistory3Text);
            GlobalClass.SharedPreferenceSet("smshistory4fix", _iSmsHistory4Fix == 1 ? "1" : "0");
            GlobalClass.SharedPreferenceSet("smshistory4text", _sSmsHistory4Text);
            GlobalClass.SharedPreferenceSet("smshistory5fix", _iSmsHistory5Fix == 1 ? "1" : "0");
            GlobalClass.SharedPreferenceSet("smshistory5text", _sSmsHistory5Text);
        }
    }
    /**
     * Evicts the highest-numbered unpinned slot. Each slot below it moves down one place together
     * with its pin flag, and the new text enters slot 1 unpinned. Slots above the evicted one stay
     * where they are.
     */
    private void _PushSetSmsHistory(String sNew)
    {
        int i1 = _iSmsHistory1Fix;
        int i2 = _iSmsHistory2Fix;
        int i3 = _iSmsHistory3Fix;
        int i4 = _iSmsHistory4Fix;
        int i5 = _iSmsHistory5Fix;
        
        if( (i1+i2+i3+i4+i5) == 5)
        {//저장작업따위는 필요없게 된다.
        }
        else
        {
            // Worked example: pins [1,0,0,1,1], texts A,B,C,D,E, new N. Slots 5 and 4 are pinned,
            // so slot 3 is evicted. The result is pins [0,1,0,1,1] and texts N,A,B,D,E, with C
            // dropped.
            if(i5 == 0)
            {
                _iSmsHistory5Fix = i4;
                _iSmsHistory4Fix = i3;
                _iSmsHistory3Fix = i2;
                _iSmsHistory2Fix = i1;
                _iSmsHistory1Fix = 0;
                
                _sSmsHistory5Text = _sSmsHistory4Text; // ←……
                _sSmsHistory4Text = _sSmsHistory3Text; // ←
                _sSmsHistory3Text = _sSmsHistory2Text; // ←
                _sSmsHistory2Text = _sSmsHistory1Text; // ←
                _sSmsHistory1Text = sNew; //신규 데이터를 선두에 삽입
            }
            else
            if(i4 == 0)
            {
                _iSmsHistory4Fix = i3;
                _iSmsHistory3Fix = i2;
                _iSmsHistory2Fix = i1;
                _iSmsHistory1Fix = 0;
                
                _sSmsHistory4Text = _sSmsHistory3Text; // ←……
                _sSmsHistory3Text = _sSmsHistory2Text; // ←
                _sSmsHistory2Text = _sSmsHistory1Text; // ←
                _sSmsHistory1Text = sNew; //신규 데이터를 선두에 삽입
            }
            else
            if(i3 == 0)
            {
                _iSmsHistory3Fix = i2;
                _iSmsHistory2Fix = i1;
                _iSmsHistory1Fix = 0;
                
                _sSmsHistory3Text = _sSmsHistory2Text; // ←……
                _sSmsHistory2Text = _sSmsHistory1Text; // ←
                _sSmsHistory1Text = sNew; //신규 데이터를 선두에 삽입
            }
            else
            if(i2 == 0)
            {
                _iSmsHistory2Fix = i1;
                _iSmsHistory1Fix = 0;
                
                _sSmsHistory2Text = _sSmsHistory1Text; // ←……
                _sSmsHistory1Text = sNew; //신규 데이터를 선두에 삽입
            }
            else
            if(i1 == 0)
            {
                // Reached only when slots 2 to 5 are pinned and slot 1 is not, so slot 1 is simply
                // overwritten.
                _iSmsHistory1Fix = 0;
                
                _sSmsHistory1Text = sNew; //신규 데이터를 선두에 삽입
            }
        }
    }
    
    /**
     * Disabling the button blocks a repeat send while the popup opens and the screen closes.
     */
    public void onClickSendSms(View v)
    {
        v.setEnabled(false);
        String s = ToolsClass.TextViewGet(this, R.id.telsmssend_smstext);
        // The history is updated before the popup, so the text is recorded whatever the user then
        // does in the popup.
        _SaveSmsHistory(s);
        
        ToolsClass.SmsSendPopup(this, _sTel, s);
        onBackPressed();
    }
}
