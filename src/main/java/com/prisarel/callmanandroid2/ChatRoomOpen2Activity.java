/*
 * Shows members fetched from the server as a list and opens chat rooms for them. _RefreshListAsync
 * pulls member XML through ChatToolsClass on a MyExecutor task, parses it into three index-aligned
 * lists (name, uid, selected flag) and swaps them into the activity fields and a new MyAdapter on
 * the UI thread. Tapping a row other than my own builds a one-to-one room key from the two uids
 * and hands it, with a nickname and member XML, to _CheckOpenChatRoomAsync. The two agency buttons
 * build fixed room keys from GlobalClass values instead. The charge helpers send two server
 * commands in sequence and then clear the amount field and refresh the list.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ChatRoomOpen2Activity extends Activity {

    /**
     * The three lists stay index-aligned, so entry k in each describes row k. listSelected holds
     * "1" for a selected row and "" otherwise, and MyAdapter colours rows from it by position.
     */
    private ArrayList<String> listName = new ArrayList<String>();
    private ArrayList<String> listUid = new ArrayList<String>();
    private ArrayList<String> listSelected = new ArrayList<String>();
    private ListView myList;

    private MyAdapter _adapter = null;

    private EditText _etRoomName = null;

    /**
     * On the positive button this focuses the charge password field in the current layout; the
     * negative button does nothing.
     */
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    EditText edt = (EditText) findViewById(R.id.chargestore_chargepassword);
                    edt.requestFocus();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back always leaves for SetupActivity through ToolsClass.StartActivityAndFinish.
        Intent intent = new Intent(this, SetupActivity.class);
        ToolsClass.StartActivityAndFinish(this, intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context init
        GlobalClass.oThisChatRoomOpen2Activity = this;

        setContentView(R.layout.chatroomopen2old);
        myList = (ListView) findViewById(R.id.chatroomopen2_mainlist);
        _etRoomName = (EditText) findViewById(R.id.chatroomopen2_roomname);
        // Each handler returns a future, but the click listener ignores it, so the tap does not
        // wait for the room check.
        findViewById(R.id.chatroomopen2_chatagency1).setOnClickListener(this::onClickChatAgency1Async);
        findViewById(R.id.chatroomopen2_chatagencyall).setOnClickListener(this::onClickChatAgencyAllAsync);
    }

    /**
     * The uid is read from listUid at row index i, not from the sUid argument. The method returns
     * early for my own row and for the placeholder row, whose uid is "".
     */
    private CompletableFuture<Void> _CallItemClickedAsync(final AdapterView a,
                                                          final int i,
                                                          final String sName,
                                                          final String sUid,
                                                          final String sSelected) {
        return CompletableFuture.runAsync(() -> {
            String sUid1 = "";
            String sUid2 = "";

            // no one-to-one room with myself
            if (!listUid.get(i).toString().equals(ChatToolsClass.GetMyUid()) && !listUid.get(i).toString().equals("")) {
                sUid2 = listUid.get(i).toString();
            } else {
                // Tapping my own row or the placeholder row opens nothing.
                return;
            }

            // get my uid
            sUid1 = ChatToolsClass.GetMyUid();

            // make names
            String sNickName = "";

            // make room key
            String sRoomKey = "*";

            // set uid1 / uid2 ( asc order )
            if (sUid1.compareTo(sUid2) >= 0) {
                // Keeps the key the same whichever side opens the room. For example, sUid1 "b7"
                // and sUid2 "a3" give compareTo >= 0, so the key is "*a3b7"; with the uids swapped
                // the key is still "*a3b7".
                sRoomKey += sUid2 + sUid1;
            } else {
                sRoomKey += sUid1 + sUid2;
            }

            // make room nick name async
            try {
                // get() blocks this task until the nickname is ready. An exception here or from
                // the room check lands in the empty catch, so the returned future still completes
                // normally.
                sNickName = ChatToolsClass.ChatMakeRoomNickNameAsync(sRoomKey).get();

                // make member list xml
                String sXml = "";
                // The member XML always lists my uid as uid1, unlike the sorted order used for the
                // key.
                sXml = "<uid1>" + sUid1 + "</uid1><uid2>" + sUid2 + "</uid2>";

                // check open chat room async
                _CheckOpenChatRoomAsync(sRoomKey, sNickName, sXml).get();
            } catch (Exception ex) {

            }

        }, new MyExecutor());
    }


    /**
     * Each call starts a new MyExecutor task, and the activity fields change only when its
     * UI-thread Runnable runs.
     */
    private CompletableFuture<Void> _RefreshListAsync() {

        Context oThis = this;

        // start
        return CompletableFuture.runAsync(() -> {
            // get xml from  server async
            String sXml = "";

            try {
                // If the fetch fails, sXml stays "", no uid1 is found, and the list falls back to
                // the placeholder row.
                sXml = ChatToolsClass.ChatMakeMemberListToOpenXmlAsync().get();
            } catch (Exception ex) {
                //
            }

            // New lists are built here and swapped in on the UI thread, and the adapter created
            // below is bound to these new instances.
            ArrayList<String> listName = new ArrayList<String>();
            ArrayList<String> listUid = new ArrayList<String>();
            ArrayList<String> listSelected = new ArrayList<String>();

            int i = 1;
            String sName = "", sUid = "";

            // Parsing stops at the first missing uidN, so numbering must be contiguous. With uid1
            // and uid2 present and uid3 missing, the list gets two rows even if uid4 exists.
            for (i = 1; ; i++) {
                sName = ToolsClass.XmlGetValue(sXml, "name" + String.valueOf(i));
                sUid = ToolsClass.XmlGetValue(sXml, "uid" + String.valueOf(i));

                if (sUid.equals("")) {
                    break;
                } else {
                    listName.add(sName);
                    listUid.add(sUid);

                    // My own row starts selected.
                    if( sUid.equals(  ChatToolsClass.GetMyUid() ) ) {
                        listSelected.add("1");
                    } else {
                        listSelected.add("");
                    }
                }
            }

            // if list==0, add null
            if (listName.size() <= 0) {
                listUid.add("");
                listSelected.add("");
                listName.add("현재 대화 참여 가능한 사람이 없습니다");
            }

            // param
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatRoomOpen2Activity.this.listName = listName;
                    ChatRoomOpen2Activity.this.listUid = listUid;
                    ChatRoomOpen2Activity.this.listSelected = listSelected;
                    _adapter = new MyAdapter(oThis, listName);
                    try {
                        // The first visible position is saved before setAdapter and restored after
                        // it, so replacing the adapter keeps the scroll place.
                        int firstVisiblePositionv = myList.getFirstVisiblePosition();

                        myList.setAdapter(_adapter);

                        myList.setSelection(firstVisiblePositionv);
                    } catch (Exception ex) {

                    }

                    _adapter.notifyDataSetChanged();

                    // Inside this Runnable, listName and the others are the lambda's local lists.
                    // The listener therefore indexes the lists built by this refresh, which stay
                    // the fields' current lists until the next refresh swaps them.
                    myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView a, final View v, int i, long l) {
                            // The tapped row view stays disabled until the future completes
                            // normally; only then does thenAccept re-enable it on the UI thread.
                            v.setEnabled(false);

                            // start
                            _CallItemClickedAsync(a, i, listName.get(i), listUid.get(i), listSelected.get(i)).thenAccept( r -> {
                                runOnUiThread( ()-> {
                                    v.setEnabled(true);
                                });
                            } );
                        }
                    });
                }
            });

        }, new MyExecutor());
    }

    /**
     * Reads the amount before going off the UI thread. The checks run in order: network, then a
     * nonzero amount, then a selected store. Each failure shows an auto-closing message and
     * returns that text as the result.
     */
    private void _OnClickChargeButton() {
        EditText e1 = (EditText) findViewById(R.id.chargestore_text_money);
        String str = e1.getText().toString();

        // async
        CompletableFuture.supplyAsync(() -> {

            // check network
            if (!GlobalClass.GetCheckVibrateNetworkStatus(this)) {
                GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 취소됩니다.");
                return "네트웍 연결이 되지 않았습니다. 취소됩니다.";
            }

            // check string
            if (ToolsClass.ToLong(str) == 0) {
                GlobalClass.MessageBoxAutoClose("충전 할 금액을 입력해 주십시오");
                return "충전 할 금액을 입력해 주십시오";
            }

            // set store name
            String sStoreName = GlobalClass.sSelectedStoreName;

            // if null
            if (sStoreName.equals("")) {
                GlobalClass.MessageBoxAutoClose("먼저 충전 할 상점을 선택 해 주십시오");
                return "먼저 충전 할 상점을 선택 해 주십시오";
            }

            // if ":" exists
            int nSel = sStoreName.indexOf(":");

            // get store name
            if (nSel >= 0) {
                // Keeps only the text before the first ":" and turns "/" into "|", since "/"
                // separates command fields. For example, "North/2: open" becomes "North|2".
                sStoreName = sStoreName.substring(0, nSel).replace("/", "|").trim();
            }

            String sLog;

            sLog = "상점충전S(기사:" + GlobalClass.sUserName2 + ")";

            // send store charged
            String sRecv = "", sCmd = "";
            // The command fields are slash-separated, so the free-text log and the user id have
            // "/" replaced by "|".
            sCmd = "[AGC]STORECHARGE/" + GlobalClass.sUserGroup + "/" + sStoreName + "/" + str + "/" + sLog.replace("/", "|") + "/" + GlobalClass.sUserId.replace("/", "|");

            // send to server
            try {
                // A failed send leaves sRecv at "", which then fails the "[OK]" check.
                sRecv = GlobalClass.TcpSendRecvCallManAsync(sCmd, "").get();
            } catch (Exception ex) {

            }

            // If the store charge is not confirmed, the worker command is never sent.
            if (sRecv.indexOf("[OK]") < 0) {
                GlobalClass.MessageBoxAutoClose("충전이 제대로 되지 않았습니다. 확인 해 주십시오.");
                return "충전이 제대로 되지 않았습니다. 확인 해 주십시오.";
            }

            // The worker is charged the negated amount, so "5000" credits the store 5000 and sends
            // -5000 for the worker.
            long nCurLog = ToolsClass.ToLong(str);
            nCurLog = nCurLog * -1;

            sLog = "상점충전차감(상점:" + sStoreName + ")";

            // send agent charged
            sCmd = "[AGC]WORKERCHARGE/" + GlobalClass.sUserGroup + "/" + GlobalClass.sUserName2 + "/" + String.valueOf(nCurLog) + "/" + sLog.replace("/", "|") + "/" + GlobalClass.sUserId.replace("/", "|");

            // send to server
            sRecv = "";
            try {
                sRecv = GlobalClass.TcpSendRecvCallManAsync(sCmd, "").get();
            } catch (Exception ex) {

            }

            if (sRecv.indexOf("[OK]") < 0) {
                GlobalClass.MessageBoxAutoClose("충전이 제대로 되지 않았습니다. 확인 해 주십시오.");
                return "충전이 제대로 되지 않았습니다. 확인 해 주십시오.";
            }

            // return with message
            GlobalClass.MessageBoxAutoClose("충전 완료");
            return "";

        }, new MyExecutor()).thenAccept(result -> {
            runOnUiThread(() -> {
                e1.setText("");
                _RefreshListAsync();
            });

        });
    }

    /**
     * Adds payorref to the field's integer; text that fails to parse counts as 0. For example, ""
     * plus 1000 gives "1000", and "12a" plus 500 gives "500".
     */
    private void _OnClickChargeMoneyAddButton(int payorref) {
        EditText e1 = (EditText) findViewById(R.id.chargestore_text_money);
        String str = e1.getText().toString();
        int num = 0;

        try {
            num = Integer.parseInt(str);
        } catch (Exception e) {
            //
        }

        str = String.valueOf((int) (num + payorref));

        e1.setText(str);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is fetched again on every resume.
        _RefreshListAsync();
        _Init();
        ToolsClass.KeypadHide(this, _etRoomName);
    }


    private void _Init() {
        // button
        _ButtonInit();
    }

    /**
     * Selected uids are renumbered from 1 with no gaps. Flags ["1","","1"] with uids [u1,u2,u3]
     * give <uid1>u1</uid1><uid2>u3</uid2>.
     */
    private String _ChatRoomMakeMemberListXml() {
        String sXml = "";

        int i, j = 1;

        for (i = 1; i <= listSelected.size(); i++) {

            // get selected?
            if (listSelected.get(i - 1).equals("1")) {
                try {
                    sXml += "<uid" + String.valueOf(j) + ">" + listUid.get(i - 1) + "</uid" + String.valueOf(j) + ">";
                } catch (Exception ex) {
                    break;
                }

                j++;
            }
        }

        return sXml;

    }

    /**
     * The room name is read on the calling thread before the task starts, and an empty name
     * becomes ChatToolsClass.GetDefaultRoomName().
     */
    private CompletableFuture<Void> _ChatRoomOpenAsync() {

        String sName = _etRoomName.getText().toString();

        // check room name
        if (sName.equals("")) {
            sName = ChatToolsClass.GetDefaultRoomName();
        }

        final String sRoomName = sName;

        // start
        return CompletableFuture.runAsync(() -> {

            // make member xml
            String sXml = _ChatRoomMakeMemberListXml();

            // make chat room async
            try {
                ChatToolsClass.ChatMakeRoomAsync(sRoomName, sXml).get();
            } catch (Exception ex) {
                // Wrapping the failure makes the returned future complete exceptionally, so
                // onClickOpenChatRoom's get() throws and the button is re-enabled.
                throw new RuntimeException(ex);
            }
        }, new MyExecutor());
    }

    /**
     * Marks every current row selected, the placeholder included. It does not redraw the list by
     * itself.
     */
    private void _SelectAllMember() {
        // select all
        for (int i = 1; i <= listSelected.size(); i++) {
            listSelected.set(i - 1, "1");
        }
    }

    /**
     * The adapter is notified on the UI thread so rows repaint blue.
     */
    public void onClickSelectAllMember(View v) {
        _SelectAllMember();

        // refresh list
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The worker task blocks on room creation. Success switches to ChatRoomActivity; any exception
     * only re-enables the button.
     */
    public void onClickOpenChatRoom(final View v) {
        v.setEnabled(false);

        // start
        CompletableFuture.runAsync(()->{
            try {
                _ChatRoomOpenAsync().get();

                runOnUiThread( ()-> {
                    Intent intent = new Intent(this, ChatRoomActivity.class);
                    ToolsClass.StartActivityAndFinish(this, intent);

                    v.setEnabled(true);
                });
            } catch (Exception ex) {
                runOnUiThread(() -> v.setEnabled(true));
            }
        }, new MyExecutor());


    }

    /**
     * Builds the key "*A[group]W[user]" from GlobalClass values and sends a two-member XML in the
     * same A[...]/W[...] form.
     */
    public CompletableFuture<Void> onClickChatAgency1Async(final View v) {
        return CompletableFuture.runAsync(() -> {
            try {
                // make room key
                String sRoomKey = "*A["+ GlobalClass.sUserGroupId2  +"]W["+ GlobalClass.sUserId +"]";

                // make room nick name async
                String sNickName = ChatToolsClass.ChatMakeRoomNickNameAsync(sRoomKey).get();

                // make member list xml
                String sXml = "";
                sXml = "<uid1>A["+ GlobalClass.sUserGroupId2 +"]</uid1><uid2>W["+ GlobalClass.sUserId +"]</uid2>";

                // check open chat room async
                _CheckOpenChatRoomAsync(sRoomKey, sNickName, sXml).get();
            } catch (Exception ex) {

            }

        }, new MyExecutor());
    }

    /**
     * Selects every listed member first, so the member XML contains every uid currently in
     * listUid.
     */
    public CompletableFuture<Void> onClickChatAgencyAllAsync(final View v) {
        return CompletableFuture.runAsync(() -> {

            try {
                // make room key
                String sRoomKey = "*A[" +  GlobalClass.sUserGroupId2 + "]";

                // make room nick name async
                String sRoomName = ChatToolsClass.ChatMakeRoomNickNameAsync(sRoomKey).get();

                // select all member
                _SelectAllMember();

                // make member list xml
                String sXml = _ChatRoomMakeMemberListXml();

                // check open chat room async
                _CheckOpenChatRoomAsync(sRoomKey, sRoomName, sXml).get();
            } catch (Exception ex) {
                //
            }

        }, new MyExecutor());
    }

    /**
     * Passes this activity along with the key, name and member XML to
     * ChatToolsClass.CheckOpenChatRoomAsync.
     */
    public CompletableFuture<Void> _CheckOpenChatRoomAsync(final String sRoomKey, final String sRoomName, final String sXml ) {
        return ChatToolsClass.CheckOpenChatRoomAsync(this, sRoomKey, sRoomName, sXml );
    }

    private void _ButtonInit() {
    }

    /**
     * Row backgrounds come from listSelected at the same position: black when "" and blue
     * otherwise. The adapter's list and listSelected must therefore have the same length.
     */
    private class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, List<String> strings) {
            super(context, android.R.layout.simple_list_item_1, strings);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);

            if (listSelected.get(position).equals("")) {
                v.setBackgroundColor(Color.BLACK);
            } else {
                v.setBackgroundColor(Color.BLUE);
            }
            return v;
        }
    }
}
