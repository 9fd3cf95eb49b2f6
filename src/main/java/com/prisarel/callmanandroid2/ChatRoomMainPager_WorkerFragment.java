/*
 * A fragment page that lists chat members and opens chat rooms from that list. onCreateView
 * inflates the layout, and each onResume runs _RefreshListAsync, which fetches member XML on a
 * background executor and builds four lists (names, uids, selection flags, phone numbers) that
 * stay aligned by row index. Those lists replace the fields on the UI thread, together with a new
 * adapter and item-click listener. A row click opens either the group room (_ChatAgencyAllAsync)
 * or a 1:1 room (_CallItemClicked), and both go through _CheckOpenChatRoomAsync. The button
 * handlers onClickOpenChatRoom and onClickChatAgencyAll disable their button while the room task
 * runs.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class ChatRoomMainPager_WorkerFragment extends Fragment {
    private int mPageNumber;
    private ListView myList;
    private ArrayList<String> listName = new ArrayList<>();
    private ArrayList<String> listUid = new ArrayList<>();
    private ArrayList<String> listSelected = new ArrayList<>();
    private ArrayList<String> listTelNo = new ArrayList<>();
    private MyAdapter _adapter = null;
    private EditText _etRoomName = null;
    private ViewGroup _rootView = null;

    // On the positive button, move the focus to the password field
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which != DialogInterface.BUTTON_POSITIVE) return;
            ((EditText) _rootView.findViewById(R.id.chargestore_chargepassword)).requestFocus();
        }
    };

    /**
     * Dials the number stored for a row; pos comes from the phone icon's tag set in
     * MyAdapter.getView.
     */
    private void _CallPhone(int pos) {
        String sTelNo = "";

        // Rejects positions outside listTelNo, e.g. pos 5 with three stored numbers returns
        // without dialing.
        if( listTelNo.size() <= pos || pos<0 ) return;
        try
        {
            sTelNo = listTelNo.get(pos);
        }
        catch( Exception e )
        {
            return;
        }
        ToolsClass.CallDialShowDialScreenOnly( getActivity(), sTelNo );
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Stores the page number in the arguments bundle so it is restored with the fragment; onCreate
     * reads it back under the same "page" key.
     */
    public static ChatRoomMainPager_WorkerFragment create(int pageNumber) {
        ChatRoomMainPager_WorkerFragment fragment = new ChatRoomMainPager_WorkerFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() holds "page" only when the fragment was built through create().
        mPageNumber = getArguments().getInt("page");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;

        // attachToRoot is false because the container attaches the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.chatroomopen2, container, false);
        // Kept so dialogClickListenerOk can look up the password field later.
        _rootView = rootView;

        myList = rootView.findViewById(R.id.chatroomopen2_mainlist);
        _etRoomName = rootView.findViewById(R.id.chatroomopen2_roomname);


        _Init();

        return rootView;
    }
    private void _Init()
    {
        _InitTouchHandler();
    }

    /**
     * Runs on MyExecutor and blocks that worker on each get(), so the calling UI thread is not
     * held. Clicking your own uid does nothing.
     */
    private CompletableFuture<Void> _CallItemClicked(AdapterView parent, int pos, String sName, String sUid, String sSelected) {
        return CompletableFuture.runAsync(() -> {
            if (!listUid.get(pos).toString().equals(ChatToolsClass.GetMyUid())) {

                {
                    String uid1 = listUid.get(pos).toString();
                    String uid2 = ChatToolsClass.GetMyUid();

                    // The 1:1 room id is built from both uids in sorted order
                    String roomId = "";
                    // With uid1 "b" and own uid "a", "a".compareTo("b") is negative, so the id is
                    // "*" + "a" + "b" = "*ab". Both users get the same id, with the smaller uid
                    // first.
                    if (uid2.compareTo(uid1) >= 0)
                        roomId = "*" + uid1 + uid2;
                    else
                        roomId = "*" + uid2 + uid1;
                    // An id containing "[]" shows the re-login message instead of opening a room.
                    if (roomId.indexOf("[]") >= 0) {
                        GlobalClass.MessageBoxAutoClose("로그인을 다시 해 주십시오");
                        return;
                    }
                    String nickname;
                    try {
                        // Any failure from the nickname or room-open future lands in the catch,
                        // shows the cannot-open message, and returns. The returned future
                        // therefore still completes normally.
                        nickname = ChatToolsClass.ChatMakeRoomNickNameAsync(roomId).get();
                        // The member XML always lists the own uid as uid1, whatever order the room
                        // id uses.
                        String memberXml =  "<uid1>" + uid2 + "</uid1><uid2>" + uid1 + "</uid2>";
                        CompletableFuture<Void> cfOpenChatRoom = _CheckOpenChatRoomAsync(roomId, nickname, memberXml);
                        cfOpenChatRoom.get();
                    } catch (Exception e) {
                        GlobalClass.MessageBoxAutoClose("대화방을 열 수 없습니다");
                        return;
                    }
                }
            }
        }, new MyExecutor());
    }

    private CompletableFuture<Void> _RefreshListAsync() {
        // Captured on the calling thread; the worker later uses this reference for runOnUiThread.
        Activity activity = getActivity();
        CompletableFuture<Void> cfCallItemClicked = CompletableFuture.runAsync(() -> {
            String sMemberList = "";
            try {
                CompletableFuture<String> cfMemberList = ChatToolsClass.ChatMakeMemberListToOpenXmlAsync();
                sMemberList = cfMemberList.get();
            } catch (Exception e) {
                // On failure the XML is empty, the loop stops at the first lookup, and only the
                // fixed first row remains.
                sMemberList = "";
            }

            int iCnt = 1;

            // The rows are built in new local lists and handed to the fields on the UI thread, so
            // the adapter and click handler see only complete lists.
            ArrayList<String> listName = new ArrayList<String>();
            ArrayList<String> listUid = new ArrayList<String>();
            ArrayList<String> listSelected = new ArrayList<String>();
            ArrayList<String> listTelNo = new ArrayList<String>();

            // The fixed first row carries the own uid and an empty phone number, so it shows no
            // phone icon. The click listener recognizes it by name and routes it to the group
            // room.
            listName.add("전체기사");
            listUid.add(ChatToolsClass.GetMyUid());
            listTelNo.add("");
            listSelected.add("");


            // Reads name1/uid1/tel1, then name2/uid2/tel2, and so on until a uid is empty. For XML
            // with uid1 and uid2 it adds two rows and breaks at uid3.
            for (iCnt = 1; ; iCnt++) {
                String sCnt = String.valueOf(iCnt);

                String sName = ToolsClass.XmlGetValue(sMemberList, "name" + sCnt);
                String sUid = ToolsClass.XmlGetValue(sMemberList, "uid" + sCnt);
                if (sUid.equals("")) break;
                String sTelNo = ToolsClass.XmlGetValue(sMemberList, "tel" + sCnt);

                // Entries carrying the own uid are left out of the list.
                if (!sUid.equals(ChatToolsClass.GetMyUid())) {
                    listName.add(sName);
                    listUid.add(sUid);
                    listTelNo.add(sTelNo);

                    if (sUid.equals(ChatToolsClass.GetMyUid()))
                        listSelected.add("1");
                    else
                        listSelected.add("");
                }
            }

            if (listName.size() <= 0) {
                listUid.add("");
                listSelected.add("");
                listName.add("현재 대화 참여 가능한 사람이 없습니다");
                listTelNo.add("");
            }

            // The fields, adapter and listener are replaced only here on the UI thread, which is
            // where getView and the click handler read them.
            activity.runOnUiThread(() -> {
                this.listName = listName;
                this.listUid = listUid;
                this.listSelected = listSelected;
                this.listTelNo = listTelNo;
                try {
                    _adapter = new MyAdapter(activity, listName);

                    try
                    {
                        // The first visible row is saved before setAdapter and restored after it,
                        // so a refresh keeps the scroll position.
                        int position = myList.getFirstVisiblePosition();
                        myList.setAdapter(_adapter);
                        myList.setSelection(position);
                    }
                    catch( Exception e2 )
                    {
                    }

                    myList.setDividerHeight(0);
                    _adapter.notifyDataSetChanged();

                    // The listener reads the local lists from this refresh, not the fields, so it
                    // matches the adapter it was installed with.
                    myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView parent, View v, int position, long id) {
                            // Rows named "대리점전체" or "전체기사" open the group room; every other row
                            // opens a 1:1 room with that row's uid.
                            if(listName.get(position).equals("대리점전체") || listName.get(position).equals("전체기사")) {
                                _ChatAgencyAllAsync();
                            }
                            else {
                                _CallItemClicked(parent, position, listName.get(position), listUid.get(position), listSelected.get(position));
                            }
                        }
                    });
                } catch (Exception e) {
                }
            });

        }, new MyExecutor());
        return cfCallItemClicked;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The list is reloaded on every resume; the future is not awaited, so the rows appear when
        // the worker finishes.
        CompletableFuture<Void> cf = _RefreshListAsync();
        ToolsClass.KeypadHide( getActivity(), _etRoomName );
    }

    /**
     * Numbers only the selected rows consecutively. For flags ["", "1", "1"] and uids a, b, c it
     * returns "<uid1>b</uid1><uid2>c</uid2>". No selected rows yields an empty string.
     */
    private String _ChatRoomMakeMemberListXml()
    {
        String sRetXml = "";
        int iPos = 1;
        for( int i=1; i<=listSelected.size(); i++ )
        {
            if( listSelected.get(i-1).equals("1") )
            {
                try
                {
                    String sI = String.valueOf(iPos);
                    sRetXml = sRetXml + "<uid" + sI + ">" + listUid.get(i-1) + "</uid" + sI + ">";
                    iPos++;
                }
                catch( Exception e )
                {
                    break;
                }
            }
        }

        return sRetXml;
    }

    /**
     * The room name is read from the EditText on the calling thread before the task starts; an
     * empty name falls back to GetDefaultRoomName().
     */
    private CompletableFuture<Void> _ChatRoomOpenAsync() {
        // A one-element array, so the lambda can store the member XML it builds.
        final String[] memberList = {""};
        String roomName = _etRoomName.getText().toString();
        if( roomName.equals("") )
            roomName = ChatToolsClass.GetDefaultRoomName();

        final String f_roomName = roomName;
        CompletableFuture<Void> cfChatRoomOpen = CompletableFuture.runAsync(() -> {
            memberList[0] = _ChatRoomMakeMemberListXml();

            try {
                CompletableFuture<Void> cfMakeRoom = ChatToolsClass.ChatMakeRoomAsync(f_roomName, memberList[0]);
                cfMakeRoom.get();
            } catch (Exception e2) {
                // Rethrown as CompletionException so the returned future fails, which is what
                // triggers the exceptionally branch in onClickOpenChatRoom.
                throw new CompletionException(e2);
            }
            return;
        }, new MyExecutor());
        return cfChatRoomOpen;
    }

    /**
     * Flags every row, including the fixed first row. It mutates listSelected in place and is
     * called both from the UI thread and from the _ChatAgencyAllAsync worker.
     */
    private void _SelectAllMember()
    {
        int i;

        for( i=1; i<=listSelected.size(); i++ )
        {
            listSelected.set(i-1, "1");
        }
    }

    public void onClickSelectAllMember(View v)
    {
        _SelectAllMember();

        getActivity().runOnUiThread(() -> {
            try {
                // The adapter is asked to redraw after the flags change; a missing adapter before
                // the first refresh is caught and ignored.
                _adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        });
    }

    public void onClickOpenChatRoom(View v)
    {
        // Stays disabled until the room task finishes. It is re-enabled after the activity
        // start returns without an exception, or when the room task fails.
        v.setEnabled(false);
        Activity activity = getActivity();

        CompletableFuture<Void> cfMakeRoom = _ChatRoomOpenAsync();
        // thenAccept runs only when the room task completes normally. It then starts
        // ChatRoomActivity through StartActivityAndFinish on the UI thread.
        cfMakeRoom.thenAccept(t -> {
            activity.runOnUiThread(() -> {
                try {
                    Intent intent = new Intent(activity, ChatRoomActivity.class);
                    ToolsClass.StartActivityAndFinish(activity, intent);
                    v.setEnabled(true);
                }
                catch( Exception e )
                {
                }
            });
        });
        cfMakeRoom.exceptionally(ex -> {
            activity.runOnUiThread(() -> v.setEnabled(true));
            return null;
        });
    }

    /**
     * The button is re-enabled only from thenAccept. _ChatAgencyAllAsync catches its own room-open
     * failures and returns, so those paths still complete the future normally.
     */
    public void onClickChatAgencyAll( View v )
    {
        v.setEnabled(false );
        CompletableFuture<Void> cfChatAgencyAll = _ChatAgencyAllAsync();
        cfChatAgencyAll.thenAccept(t-> {
            getActivity().runOnUiThread(() -> {
                try {
                    v.setEnabled( true );
                }
                catch( Exception e )
                {
                }
            });
        });
    }
    private CompletableFuture<Void> _ChatAgencyAllAsync()
    {
        CompletableFuture<Void> cfChatAgencyAll = CompletableFuture.runAsync( () -> {
            // The group room id wraps the group id, e.g. "*A[" + "7" + "]" = "*A[7]". An empty
            // group id gives "*A[]", which the next check catches.
            String uid1 = "*A[" + GlobalClass.sUserGroupId2 + "]";

            if( uid1.indexOf("[]") >= 0 )
            {
                GlobalClass.MessageBoxAutoClose( "로그인을 다시 해 주십시오" );
                return;
            }
            String nickname;
            try
            {
                nickname = ChatToolsClass.ChatMakeRoomNickNameAsync(uid1).get();
                // Every row is selected first, so the member XML lists every uid currently in the
                // list.
                _SelectAllMember();
                String memberXml = _ChatRoomMakeMemberListXml();
                CompletableFuture<Void> cfOpenChatRoom = _CheckOpenChatRoomAsync(uid1, nickname, memberXml);
                cfOpenChatRoom.get();
            }
            catch( Exception e )
            {
                return;
            }

            return;
        }, new MyExecutor() );

        return cfChatAgencyAll;
    }

    /**
     * Called from worker threads, so getActivity() is read there and passed to ChatToolsClass
     * along with the room id, nickname and member XML.
     */
    public CompletableFuture<Void> _CheckOpenChatRoomAsync( String roomId, String roomNickname, String memberXml )
    {
        CompletableFuture<Void> cfOpenChatRoom = ChatToolsClass.CheckOpenChatRoomNoFinishAsync(getActivity(), roomId, roomNickname, memberXml );
        return cfOpenChatRoom;
    }


    /**
     * Passes an empty message to AlertMsgStoreJob and then finishes the hosting activity.
     */
    private void _StoreAnnounceRegGo()
    {
        GlobalClass.AlertMsgStoreJob( getActivity(), "" );
        getActivity().finish();
    }


    public void onClickStoreAnnounce( View v )
    {
        _StoreAnnounceRegGo();
    }


    // 터치이벤트 관련
    private void _InitTouchHandler()
    {
    }

    public void onClickChatAgency1(View v) {
        return;
    }

    /**
     * Renders each row from the fragment's parallel list fields by position; the list passed to
     * super only sets the row count.
     */
    private class MyAdapter extends ArrayAdapter<String> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row view is inflated only when none is recycled. Its child views are cached in
            // a ViewHolder stored as the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.chatroomopen2_line, null);
                holder = new ViewHolder();

                holder.ivIconProfile = (ImageView) convertView.findViewById(R.id.chatroomopen2_line_iconprofile);
                holder.tvName = (TextView) convertView.findViewById(R.id.chatroomopen2_line_name);
                holder.ivIconPhone = convertView.findViewById(R.id.chatroomopen2_line_iconphone);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // Each list is size-checked before indexing, so a position past the shorter lists
                // leaves the row's views unchanged.
                if (listUid.size() > position) {
                    String sUid = listUid.get(position);
                    // The profile icon follows a marker in the uid: "A[" picks icon_chat_none,
                    // "S[" picks icon_chat_store, and anything else picks icon_chat_man.
                    if (sUid.indexOf("A[") >= 0)
                        ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomOpen2Activity, holder.ivIconProfile, R.drawable.icon_chat_none);
                    else if (sUid.indexOf("S[") >= 0)
                        ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomOpen2Activity, holder.ivIconProfile, R.drawable.icon_chat_store);
                    else
                        ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomOpen2Activity, holder.ivIconProfile, R.drawable.icon_chat_man);

                    if (listName.size() > position) {
                        String sName = listName.get(position);

                        holder.tvName.setText(sName);

                        if (listTelNo.size() > position) {
                            if (listTelNo.get(position).equals(""))
                                holder.ivIconPhone.setVisibility(View.INVISIBLE);
                            else
                                holder.ivIconPhone.setVisibility(View.VISIBLE);
                            // The row position is written into the icon's tag on every bind, so a
                            // recycled view dials the row it currently shows rather than the one
                            // it was created for.
                            holder.ivIconPhone.setTag(String.valueOf(position));
                            holder.ivIconPhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int iPos = ToolsClass.ToInt(v.getTag().toString());
                                    _CallPhone(iPos);
                                }
                            });
                        }
                    }
                }

            } catch (Exception e) {
            }

            return convertView;
        }

        public MyAdapter(Context context, List<String> objects) {
            super(context, R.layout.chatroomopen2_line, objects);
        }
    }

    /**
     * Holds one row's child views so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        public ImageView ivIconProfile;
        public TextView tvName;
        public ImageView ivIconPhone;
    }
}
