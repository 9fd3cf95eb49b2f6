/*
 * Shows a list of stores loaded as XML, opens a notice-registration screen for the chosen store,
 * and sends notice text for the store kept in GlobalClass.sSelectedStoreName, starting speech
 * input when the text is empty. onResume starts _RefreshListAsync, which parses numbered name, uid
 * and tel tags in a CompletableFuture task on MyExecutor, then swaps four parallel lists and a new
 * adapter in on the UI thread. The adapter and the click handlers read those lists by row
 * position, so they must stay the same length. A second group of helpers builds uid-list XML from
 * rows flagged "1" and opens one-to-one or group chat rooms through ChatToolsClass.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ChatRoomMainPager_StoreFragment extends Fragment {

    /**
     * Parallel lists indexed by row position: a row's name, uid, selection flag and phone number
     * sit at the same index in each. _RefreshListAsync replaces all four together, so code must
     * never grow one without the others.
     */
    private ArrayList<String> listName_ = new ArrayList<String>();
    private ArrayList<String> listUid = new ArrayList<String>();
    private ArrayList<String> listSelected = new ArrayList<String>();
    private ArrayList<String> listTelNo = new ArrayList<String>();
    private ListView myList;
    /**
     * Rebuilt on every refresh rather than updated in place.
     */
    private MyAdapter _adapter = null;

    private EditText _etRoomName = null;
    private ViewGroup _rootView = null;

    private Button _btSend = null;
    private ListenerEditText _etInput = null;

    /**
     * When the input field reports the back key through its IME hook, the input panel is hidden,
     * so the panel closes together with the keyboard.
     */
    private ListenerEditText.KeyImeChange _funcKeyImeChange = new ListenerEditText.KeyImeChange() {
        public void onKeyIme(int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                LinearLayout oLayout = _rootView.findViewById(R.id.announcereg2store_input_layout);
                oLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Used as the button listener of the success dialog in _RegStoreSend; the positive button
     * moves focus to the view chargestore_chargepassword looked up in the root view.
     */
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which){
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    EditText etNewPass = _rootView.findViewById(R.id.chargestore_chargepassword);
                    etNewPass.requestFocus();
                    break;
            }
        }
    };

    /**
     * Read from the "page" argument in onCreate.
     */
    private int mPageNumber;

    /**
     * Factory that stores the page number under the key "page"; onCreate reads that key back from
     * getArguments(), so the fragment expects to be created with these arguments.
     */
    public static ChatRoomMainPager_StoreFragment create(int pageNumber) {
        ChatRoomMainPager_StoreFragment fragment = new ChatRoomMainPager_StoreFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the Fragment framework needs in order to re-create the
     * fragment.
     */
    public ChatRoomMainPager_StoreFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.announcereg2store, container, false);
        _rootView = rootView;

        myList = (ListView) _rootView.findViewById(R.id.announcereg2store_mainlist);
        _etRoomName = _rootView.findViewById(R.id.announcereg2store_roomname);

        // _rootView must be assigned before this call, because every init step looks up views in
        // it.
        _Init();

        return rootView;
    }


    private void _InitViewId() {
        _btSend = (Button) _rootView.findViewById(R.id.btnOk);
        _etInput = (ListenerEditText) _rootView.findViewById(R.id.announcereg2store_input_content);
    }

    /**
     * _InitViewId must run first: _InitButton and _InitEditBackPressed both dereference _btSend
     * and _etInput.
     */
    private void _Init() {
        _InitViewId();

        _InitButton();

        _InitEditBackPressed();

        _InitTouchHandler();
    }

    private void _InitEditBackPressed() {
        _etInput.addTextChangedListener(new TextWatcher() {
            // The button label follows the raw text length: non-empty shows the send label, empty
            // shows the voice label. This matches _RegStoreSend, which starts speech input for
            // empty text, though text of only spaces shows the send label yet counts as empty
            // there after trimming.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int iLen = _etInput.getText().length();
                if(iLen > 0) {
                    _btSend.setText("전송");
                } else {
                    _btSend.setText("음성");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        _etInput.setKeyImeChangeListener(_funcKeyImeChange);
    }

    private void _InitButton() {
        Button oBtn = null;
        // Starts with the voice label because the input field starts empty.
        _btSend.setText("음성");
        _btSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _RegStoreSend();
            }
        });

        // Cancel both hides the input panel and dismisses the soft keypad for the input field.
        oBtn = (Button) _rootView.findViewById(R.id.btnCancel);
        oBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                _CloseInputLayout();
                ToolsClass.KeypadHide(getActivity(), R.id.announcereg2store_input_content);
            }
        });

    }



    /**
     * Builds a one-to-one room id from the row's uid and the own uid, putting the one that sorts
     * first by compareTo right after "*", so both sides derive the same id: partner "b" and own
     * "a" give "*ab", and swapping them still gives "*ab". Clicking the own row returns at once;
     * any failure ends the task silently.
     */
    private CompletableFuture<Void> _CallItemClickedAsync(final AdapterView parent, int position, String uid, String name, String tel) {
        return CompletableFuture.runAsync(() -> {
            String sItemUid = listUid.get(position).toString();
            if(sItemUid.equals(ChatToolsClass.GetMyUid())) {
                return;
            }

            String sRoomNickName = "";
            String sPartner = listUid.get(position).toString();
            String sMyUid = ChatToolsClass.GetMyUid();
            String sRoomUid = "";
            if(sPartner.compareTo(sMyUid) < 0) {
                sRoomUid = "*" + sPartner + sMyUid;
            } else {
                sRoomUid = "*" + sMyUid + sPartner;
            }

            try {
                CompletableFuture<String> futureNickName = ChatToolsClass.ChatMakeRoomNickNameAsync(sRoomUid);
                // get() blocks this task until the nickname is ready; the room check below needs
                // it.
                sRoomNickName = futureNickName.get();

                // The member list names exactly two users, own uid as uid1 and partner as uid2.
                CompletableFuture<Void> futureVoid = _CheckOpenChatRoomAsync(sRoomUid, sRoomNickName,
                        "<uid1>" + sMyUid + "</uid1>"
                                + "<uid2>" + sPartner + "</uid2>");
                futureVoid.get();
            } catch (Exception e) {
                return;
            }
        }, new MyExecutor());
    }

    /**
     * Ignores indexes outside 0..size-1; placeholder rows carry an empty number, and their phone
     * icon is hidden by the adapter.
     */
    private void _CallPhone(int iIndex) {
        if(listTelNo.size() <= iIndex) {
            return;
        }

        if(iIndex < 0) {
            return;
        }

        String sTelNo = "";
        try {
            sTelNo = listTelNo.get(iIndex);
        } catch (Exception e) {
            return;
        }

        // Passes the number and the current activity to ToolsClass.CallDialShowDialScreenOnly.
        ToolsClass.CallDialShowDialScreenOnly(getActivity(), sTelNo);
    }

    public static String sStoreAgencyNameOneArg = "";
    public static String sStoreNameOneArg = "";

    private CompletableFuture<Void> _RefreshListAsync() {
        // The activity is captured before the task starts and later serves as the adapter's
        // context.
        final Context oContext = getActivity();

        return CompletableFuture.runAsync(() -> {
            String sXml = "";
            try {
                CompletableFuture<String> futureXml = ChatToolsClass.ChatMakeStoreListToOpenXmlAsync();
                sXml = futureXml.get();
            } catch (Exception e) {}

            String sCnt = "";
            String sName = "";
            String sUid = "";
            String sTel = "";

            // Local lists shadow the fields, so the parse never touches the lists the live adapter
            // is reading; they are swapped in together on the UI thread.
            ArrayList<String> listName_ = new ArrayList<String>();
            ArrayList<String> listUid = new ArrayList<String>();
            ArrayList<String> listSelected = new ArrayList<String>();
            ArrayList<String> listTelNo = new ArrayList<String>();

            // Entries are numbered from 1, and the loop stops at the first index whose uid is
            // empty. With uid1 and uid2 present but uid3 absent, two entries are examined, so a
            // gap in the numbering ends the list.
            int i = 1;
            while(true) {
                sCnt = String.valueOf(i);

                sName = ToolsClass.XmlGetValue(sXml, "name" + sCnt);
                sUid = ToolsClass.XmlGetValue(sXml, "uid" + sCnt);
                if(sUid.equals("")) {
                    // If no row was added, because there were no entries or the only one was the
                    // own uid, one placeholder row goes in with empty uid and tel: the item click
                    // then ignores it and its phone icon stays hidden.
                    if(listName_.size() <= 0) {
                        listUid.add("");
                        listSelected.add("");
                        listName_.add("현재 대화 참여 가능한 사람이 없습니다");
                        listTelNo.add("");
                    }
                    break;
                }

                sTel = ToolsClass.XmlGetValue(sXml, "tel" + sCnt);

                // The own uid is left out, so the user never appears in their own list.
                if(!sUid.equals(ChatToolsClass.GetMyUid())) {
                    listName_.add(sName);
                    listUid.add(sUid);
                    listTelNo.add(sTel);

                    // Inside this branch the uid differs from the own uid, so each row added here
                    // starts with an empty flag; rows only become "1" through _SelectAllMember.
                    if(sUid.equals(ChatToolsClass.GetMyUid())) {
                        listSelected.add("1");
                    } else {
                        listSelected.add("");
                    }
                }

                i = i + 1;
            }

            getActivity().runOnUiThread(() -> {
                try {
                    // All four fields are replaced in one UI-thread step before the adapter is
                    // built, so getView never sees lists of different sizes.
                    this.listName_ = listName_;
                    this.listUid = listUid;
                    this.listSelected = listSelected;
                    this.listTelNo = listTelNo;
                    _adapter = new MyAdapter(oContext, listName_);
                    try {
                        // The first visible position is read before the adapter is replaced and
                        // restored afterwards, keeping the scroll place across refreshes.
                        int iPos = myList.getFirstVisiblePosition();
                        myList.setAdapter(_adapter);
                        myList.setSelection(iPos);
                    } catch (Exception e) {
                    }
                    myList.setDividerHeight(0);
                    _adapter.notifyDataSetChanged();
                    // The listener closes over this refresh's local lists; a row with an empty uid
                    // (the placeholder) does nothing, and any other row opens registration for its
                    // name.
                    myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView parent, View v, int position, long id) {
                            if(listUid.get(position).equals("")) {
                                return;
                            }
                            String sSelectedStoreName = listName_.get(position);

                            _StartAnnounceRegInput(sSelectedStoreName);
                        }
                    });
                } catch (Exception e) {
                }
            });
        }, new MyExecutor());
    }




    /**
     * Refused with a message unless DataClass.bWorkerMessageSendingAllowedFlag is set. Otherwise
     * the chosen name goes into GlobalClass.sSelectedStoreName, which _RegStoreSend reads later,
     * and an XML argument with job, store name and user group goes into GlobalClass.sXmlArgTemp
     * before StoreNoticeOneActivity starts.
     */
    private void _StartAnnounceRegInput(String sSelectedStoreName) {
        if(!DataClass.bWorkerMessageSendingAllowedFlag) {
            String sMsg = "관리자에게 문의해 주십시오";
            GlobalClass.MessageBoxAutoClose(sMsg);
            return;
        }

        GlobalClass.sSelectedStoreName = sSelectedStoreName;
        GlobalClass.sXmlArgTemp = "<job>storenoticeone</job>"
                + "<storename>" + sSelectedStoreName + "</storename>"
                + "<storeagencyname>" + GlobalClass.sUserGroup + "</storeagencyname>"
                ;

        ToolsClass.StartActivityNoAnimation(getActivity(), (new Intent(getActivity(), StoreNoticeOneActivity.class)));
    }

    /**
     * Hides the input panel; shared by the cancel button, the public handler and the success path.
     */
    private void _CloseInputLayout() {
        LinearLayout oLayout = _rootView.findViewById(R.id.announcereg2store_input_layout);
        oLayout.setVisibility(View.GONE);
    }

    /**
     * Public handler that only delegates to _CloseInputLayout.
     */
    public void onClickInputCancel(View view) {
        _CloseInputLayout();
    }

    /**
     * Public handler that only delegates to _RegStoreSend.
     */
    public void onClickInputSend(View view) {
        _RegStoreSend();
    }

    private void _RegStoreSend() {
        // Stops before any work when the network check fails, so no speech input or send is
        // attempted offline.
        if(!GlobalClass.GetCheckVibrateNetworkStatus(getActivity())) {
            String sMsg = "네트웍 연결이 되지 않았습니다. 취소됩니다.";
            GlobalClass.MessageBoxAutoClose(sMsg);
            return;
        }

        EditText etMsg = _rootView.findViewById(R.id.announcereg2store_input_content);

        String sMsg = etMsg.getText().toString();
        // Slashes become "|" before trimming, so "a/b " is sent as "a|b".
        sMsg = sMsg.replace("/", "|");
        sMsg = sMsg.trim();

        // Empty text means the voice mode: ToolsClass.STTInput is asked to start speech input, and
        // a false result shows the unsupported message; either way nothing is sent.
        if(sMsg.equals("")) {
            if(ToolsClass.STTInput(ChatRoomMainPager_StoreFragment.this, "내용을 말씀 해 주십시오")) {
            } else {
                String sMsg2 = "음성 입력 기능을 지원하지 않습니다";
                GlobalClass.MessageBoxAutoClose(sMsg2);
            }
            return;
        }

        String sKey = GlobalClass.sSelectedStoreName;


        // Only the part before the first colon is used as the store name, with slashes replaced
        // and spaces trimmed: "abc : 12" becomes "abc". With no colon the whole key is used
        // unchanged.
        int iPosition_Temp = sKey.indexOf(":");
        String sName = "";
        if(iPosition_Temp < 0) {
            sName = sKey;
        } else {
            sName = sKey.substring(0, iPosition_Temp);
            sName = sName.replace("/", "|");
            sName = sName.trim();
        }

        // The callback runs when the send finishes; a false result shows the failure message
        // directly, while success posts the confirmation dialog and panel close to the UI thread.
        CompletableFuture<Boolean> futureBool = GlobalClass.AlertMsgSendStoreFromWorkerAsync(sName, GlobalClass.sUserGroup, sMsg);
        futureBool.thenAccept((bBool) -> {
            boolean bResult = bBool;

            if(bResult == false) {
                String sMsg2 = "상점 공지 등록이 제대로 되지 않았습니다. 확인 해 주십시오.";
                GlobalClass.MessageBoxAutoClose(sMsg2);
                return;
            }

            getActivity().runOnUiThread(() -> {
                try {
                    String sTitle = "상점공지등록완료";
                    String sMsg2 = "공지사항 등록이 되었습니다";
                    String sBtnMsg = "확인";
                    ToolsClass.MessageBoxOk(getActivity(), dialogClickListenerOk, sTitle, sMsg2, sBtnMsg);


                    _CloseInputLayout();
                } catch (Exception e) {
                }
            });
        });
    }




    /**
     * Extends ArrayAdapter over the name list but reads uid and phone number from the fields by
     * the same position, which relies on the fields and the list passed here being set in the same
     * refresh step.
     */
    private class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, List<String> header) {
            super(context, R.layout.announcereg2store_line, header);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = null;

            ViewHolder viewHolder;

            // New rows are inflated and given a ViewHolder stored in the tag; recycled rows reuse
            // the holder, so findViewById runs once per row view.
            if(convertView == null) {
                mView = inflater.inflate(R.layout.announcereg2store_line, null);

                viewHolder = new ViewHolder();
                viewHolder.ivIconProfile = (ImageView) mView.findViewById(R.id.announcereg2store_line_iconprofile);
                viewHolder.tvName = (TextView) mView.findViewById(R.id.announcereg2store_line_name);
                viewHolder.ivIconPhone = (ImageView) mView.findViewById(R.id.announcereg2store_line_iconphone);

                mView.setTag(viewHolder);
            } else {
                mView = convertView;
                viewHolder = (ViewHolder) mView.getTag();
            }

            String sUid = listUid.get(position);
            String sTemp = sUid;
            // The profile icon is chosen by markers in the uid, checked in order: "A[" gives the
            // none icon, "S[" the store icon, anything else the person icon. A uid containing both
            // markers takes the first match.
            if(sTemp.indexOf("A[") >= 0) {
                ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, viewHolder.ivIconProfile, R.drawable.icon_chat_none);
            } else if(sTemp.indexOf("S[") >= 0) {
                ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, viewHolder.ivIconProfile, R.drawable.icon_chat_store);
            } else {
                ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, viewHolder.ivIconProfile, R.drawable.icon_chat_man);
            }
            String sName = listName_.get(position);
            viewHolder.tvName.setText(sName);

            if(listTelNo.get(position).equals("")) {
                viewHolder.ivIconPhone.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.ivIconPhone.setVisibility(View.VISIBLE);
            }
            // The row position is kept as a string tag on the phone icon, and the click parses it
            // back, so recycled views dial the number of the row they now show. The listener is
            // reassigned on every bind.
            viewHolder.ivIconPhone.setTag(String.valueOf(position));


            viewHolder.ivIconPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sTemp = v.getTag().toString();
                    _CallPhone(ToolsClass.ToInt(sTemp));
                }
            });


            return mView;
        }

        private class ViewHolder  {
            public ImageView ivIconProfile;
            public TextView tvName;
            public ImageView ivIconPhone;
        }
    }

    /**
     * Speech candidates from the last result and the one the user picked from the dialog.
     */
    private ArrayList<String> _arSTTResult;
    private String _arSTTUserSelectedResult;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1000 with RESULT_OK and non-null data is handled. The candidates
        // appear in a single-choice dialog, and picking one puts it in the input field, where the
        // TextWatcher switches the button to the send label.
        if(requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                _arSTTResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String[] sTemp = new String[_arSTTResult.size()];
                _arSTTResult.toArray(sTemp);

                new AlertDialog.Builder(getActivity())
                        .setTitle("선택하세요.")
                        .setSingleChoiceItems(sTemp, -1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                _arSTTUserSelectedResult = _arSTTResult.get(which);

                                _etInput.setText(_arSTTUserSelectedResult);

                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded on each resume. The call is not awaited, so the pending-store check
        // below runs while the reload is still in progress.
        _RefreshListAsync();

        // A pending store name left in GlobalClass.sAlertMsgToStore is consumed and cleared before
        // use, so it opens registration only once.
        if(!GlobalClass.sAlertMsgToStore.equals("")) {
            GlobalClass.sSelectedStoreName = GlobalClass.sAlertMsgToStore;
            GlobalClass.sAlertMsgToStore = "";

            _StartAnnounceRegInput(GlobalClass.sSelectedStoreName);
        }
    }



    /**
     * Numbers uid tags by count of selected rows, not by row index: flags ["", "1", "1"] with uids
     * [x, y, z] give "<uid1>y</uid1><uid2>z</uid2>". If reading a uid throws, the XML built so far
     * is returned.
     */
    private String _ChatRoomMakeMemberListXml() {
        String sXml = "";
        int iCntLine = 1;
        for(int i = 1; i <= listSelected.size(); i = i + 1) {
            if(listSelected.get(i - 1).equals("1")) {
                String sCntItem = String.valueOf(iCntLine);

                try {
                    String sUid = (String) listUid.get(i - 1);
                    sXml += "<uid" + sCntItem + ">" + sUid + "</uid" + sCntItem + ">";
                    iCntLine = iCntLine + 1;
                } catch (Exception e) {
                    return sXml;
                }
            }
        }
        return sXml;
    }

    private CompletableFuture<Void> _ChatRoomOpenAsync() {
        return CompletableFuture.runAsync(() -> {

            // An empty room name field falls back to ChatToolsClass.GetDefaultRoomName(); failures
            // creating the room are swallowed.
            String sRoomName = _etRoomName.getText().toString();
            if(sRoomName.equals("")) {
                sRoomName = ChatToolsClass.GetDefaultRoomName();
            }

            String sTemp = _ChatRoomMakeMemberListXml();

            try {
                CompletableFuture<Void> futureVoid = ChatToolsClass.ChatMakeRoomAsync(sRoomName, sTemp);
                futureVoid.get();
            } catch (Exception e) {}
        }, new MyExecutor());
    }

    /**
     * Sets every flag to "1", the placeholder row included, so the member XML then lists every
     * row's uid.
     */
    private void _SelectAllMember() {
        for(int i = 1; i <= listSelected.size(); i = i + 1) {
            listSelected.set(i - 1, "1");
        }
    }

    public void onClickSelectAllMember(View oView) {
        _SelectAllMember();

        // The refresh is posted to the UI thread; the flags themselves change on the calling
        // thread.
        getActivity().runOnUiThread(() -> {
            try {
                _adapter.notifyDataSetChanged();
            } catch (Exception e) {}
        });
    }

    public void onClickOpenChatRoom(View oViewBt) {
        // The button stays disabled until room creation finishes, then is re-enabled before
        // ChatRoomActivity starts through ToolsClass.StartActivityAndFinish.
        oViewBt.setEnabled(false);

        final Activity oActivity = getActivity();

        _ChatRoomOpenAsync().thenAccept((v) -> {
            oActivity.runOnUiThread(() -> {
                try {
                    oViewBt.setEnabled(true);

                    ToolsClass.StartActivityAndFinish(oActivity, (new Intent(oActivity, ChatRoomActivity.class)));
                } catch (Exception e) {}
            });
        });
    }

    public void onClickChatAgencyAll(View oView) {
        // Disabled for the duration of the group-room task so it cannot be started twice at once,
        // then re-enabled on the UI thread.
        oView.setEnabled(false);

        _ChatAgencyAllAsync().thenAccept((v) -> {
            getActivity().runOnUiThread(() -> {
                try {
                    oView.setEnabled(true);
                } catch (Exception e) {}
            });
        });
    }

    private CompletableFuture<Void> _ChatAgencyAllAsync() {
        return CompletableFuture.runAsync(() -> {
            String sRoomUid = "";
            String sRoomName = "";


            // The group room id wraps GlobalClass.sUserGroupId2 as "*A[id]". If the nickname
            // lookup throws, a name built from GlobalClass.sUserGroup is used.
            sRoomUid = "*A[" + GlobalClass.sUserGroupId2 + "]";
            try {
                CompletableFuture<String> futureNickName = ChatToolsClass.ChatMakeRoomNickNameAsync(sRoomUid);
                sRoomName = futureNickName.get();
            } catch (Exception e) {
                sRoomName = GlobalClass.sUserGroup + " 대리점,기사 전체 대화입니다";
            }

            // Every row is selected before the member XML is built, so the group room gets all
            // listed uids.
            _SelectAllMember();
            String sTemp = _ChatRoomMakeMemberListXml();

            try {
                CompletableFuture<Void> futureVoid = _CheckOpenChatRoomAsync(sRoomUid, sRoomName, sTemp);
                futureVoid.get();
            } catch (Exception e) {}
        }, new MyExecutor());
    }

    /**
     * Passes the current activity along with the room id, name and member XML to
     * ChatToolsClass.CheckOpenChatRoomAsync.
     */
    public CompletableFuture<Void> _CheckOpenChatRoomAsync(final String sRoomUid, final String sRoomName, final String sMemberList) {
        return ChatToolsClass.CheckOpenChatRoomAsync(getActivity(), sRoomUid, sRoomName, sMemberList);
    }

    public void onClickChatAgency1(View oView) {
    }



    /**
     * Opens ChatRoomOpen2Activity through ToolsClass.StartActivityAndFinish.
     */
    private void _WorkerMessageGo() {
        Intent myIntent = new Intent(getActivity(), ChatRoomOpen2Activity.class);
        ToolsClass.StartActivityAndFinish(getActivity(), myIntent);
    }

    public void onClickWorkerMessage(View view) {
        _WorkerMessageGo();
    }



    private int _iTouchStoreXDown = 0;
    private int _iTouchStoreYDown = 0;
    private int _iTouchStoreXUp = 0;
    private int _iTouchStoreYUp = 0;
    private long _lTouchStoreTimeStart = 0;
    private long _lTouchStoreTimeEnd = 0;
    private boolean _bTouchIgnoreUpFlag = false;
    private void _InitTouchHandler() {
    }
}
