/*
 * Lets the user pick members from a server-supplied list and create a chat room with them.
 * _RefreshListAsync fetches member XML on a MyExecutor task, builds new index-aligned name, uid
 * and selected lists, and swaps them with a fresh MyAdapter in on the UI thread. Tapping a row
 * toggles its selected flag, and my own row stays selected. The open button sends the room name
 * and the selected uids, renumbered as XML, to ChatToolsClass.ChatMakeRoomAsync, and moves to
 * ChatRoomActivity only when that succeeds.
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
import java.util.concurrent.CompletionException;

public class ChatRoomOpenActivity extends Activity {

    /**
     * The three lists stay index-aligned; listSelected holds "1" for a selected row and ""
     * otherwise.
     */
    private ArrayList<String> listName = new ArrayList<String>();
    private ArrayList<String> listUid = new ArrayList<String>();
    private ArrayList<String> listSelected = new ArrayList<String>();
    private ListView myList;

    private MyAdapter _adapter = null;

    private EditText _etRoomName = null;

    /**
     * The positive button focuses the charge password field; the negative button does nothing.
     */
    DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            switch (which){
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
        // Back always goes to SetupActivity.
        Intent intent = new Intent( this, SetupActivity.class );
        ToolsClass.StartActivityAndFinish(this, intent );
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context init
        GlobalClass.oThisChatRoomOpenActivity = this;

        setContentView(R.layout.chatroomopen);
        myList = (ListView) findViewById(R.id.chatroomopen_mainlist);

        _etRoomName = (EditText) findViewById(R.id.chatroomopen_roomname);
        // Prefills the room name field with the default name.
        _etRoomName.setText(ChatToolsClass.GetDefaultRoomName());
    }

    /**
     * The new flag is computed from the sSelected passed in: "" becomes "1" and "1" becomes "". My
     * own uid forces "1", so that row can never be deselected. Because onItemClick runs on the UI
     * thread, runOnUiThread runs the refresh at once.
     */
    private void _CallItemClicked( final AdapterView a,
                                   final int i,
                                   final String sName,
                                   final String sUid,
                                   final String sSelected 	)
    {
        // toggle selection; my own entry always stays selected
        String sNewSelected = sSelected.equals("") ? "1" : "";

        if( listUid.get(i).toString().equals(ChatToolsClass.GetMyUid())) {
            sNewSelected = "1";
        }

        listSelected.set(i, sNewSelected);

        // refresh list
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                _adapter.notifyDataSetChanged();
            }
        });
    }

    private CompletableFuture<Void> _RefreshListAsync() {

        Context oThis = this;

        // start
        return CompletableFuture.runAsync( () -> {

            // get xml from  server async
            String sXml = "";

            try {
                // A failed fetch leaves sXml "", which yields only the placeholder row.
                sXml = ChatToolsClass.ChatMakeMemberListToOpenXmlAsync().get();
            } catch ( Exception ex ) {
                //
            }

            // New lists are filled off the UI thread, so the fields and adapter are only replaced
            // together inside the Runnable below.
            final ArrayList<String> newName = new ArrayList<String>();
            final ArrayList<String> newUid = new ArrayList<String>();
            final ArrayList<String> newSelected = new ArrayList<String>();

            int i = 1;
            String sName = "",  sUid = "";

            // Parsing stops at the first missing uidN. With uid1 and uid2 present but uid3 absent,
            // the list gets two rows.
            for( i = 1; ; i++ ) {
                sName = ToolsClass.XmlGetValue(sXml, "name" + String.valueOf(i));
                sUid = ToolsClass.XmlGetValue(sXml, "uid" + String.valueOf(i));

                if (sUid.equals("")) {
                    break;
                } else {
                    newName.add( sName );
                    newUid.add( sUid );

                    // My own row starts selected.
                    if( sUid.equals(  ChatToolsClass.GetMyUid() ) ) {
                        newSelected.add("1");
                    } else {
                        newSelected.add("");
                    }
                }
            }

            // if list==0, add null
            if( newName.size() <= 0 ) {
                newUid.add("");
                newSelected.add("");
                newName.add("현재 대화 참여 가능한 사람이 없습니다");
            }

            // param
            this.runOnUiThread( new Runnable() {
                @Override
                public void run()
                {
                    listName = newName;
                    listUid = newUid;
                    listSelected = newSelected;
                    _adapter = new MyAdapter( oThis, listName );
                    try {
                        // The first visible position is restored after setAdapter, so a refresh
                        // keeps the scroll place.
                        int firstVisiblePositionv = myList.getFirstVisiblePosition();

                        myList.setAdapter(_adapter);

                        myList.setSelection(firstVisiblePositionv);
                    } catch ( Exception ex ) {

                    }

                    _adapter.notifyDataSetChanged();

                    myList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView a, View v, int i, long l) {
                            // Here listName and the others are the activity fields, so the
                            // listener always reads whichever lists the latest refresh swapped in.
                            _CallItemClicked( a, i, listName.get(i), listUid.get(i), listSelected.get(i) );
                        }
                    } );
                }
            } );

        }, new MyExecutor() );
    }

    private void _OnClickChargeMoneyAddButton( int payorref ) {
        EditText e1 = (EditText)findViewById(R.id.chargestore_text_money);
        String str = e1.getText().toString();
        int num = 0;

        try {
            num = Integer.parseInt(str);
        } catch ( Exception e ) {
            //
        }

        // Adds payorref to the parsed amount, counting unparsable text as 0; for example, "" plus
        // 1000 gives "1000".
        str = String.valueOf( (int)(num + payorref ));

        e1.setText( str );
    }

    @Override
    public void onResume() {
        super.onResume();

        // The member list is fetched again on each resume.
        _RefreshListAsync();
        _Init();
        ToolsClass.KeypadHide(this, _etRoomName);
    }


    private void _Init() {

        // button
        _ButtonInit();
    }

    /**
     * Selected uids are numbered consecutively from 1. Flags ["1","","1"] with uids [u1,u2,u3]
     * give <uid1>u1</uid1><uid2>u3</uid2>.
     */
    private String _ChatRoomMakeMemberListXml()
    {
        String sXml = "";

        int i, j = 1;

        for( i = 1; i <= listSelected.size(); i++ )     {

            // get selected?
            if( listSelected.get(i - 1).equals( "1" ) )
            {
                try {
                    sXml += "<uid" +String.valueOf(j) + ">" + listUid.get(i - 1) + "</uid" + String.valueOf(j) + ">";
                } catch (  Exception ex )
                {
                    break;
                }

                j++;
            }
        }

        return sXml;

    }

    private CompletableFuture<Void>_ChatRoomOpenAsync()
    {

        // The name is read on the calling thread before the task starts; an empty field falls back
        // to the default room name.
        String sName = _etRoomName.getText().toString();

        // check room name
        if( sName.equals("") )
        {
            sName = ChatToolsClass.GetDefaultRoomName();
        }

        final String sRoomName = sName;

        // start
        return CompletableFuture.runAsync( () -> {

            // make member xml
            String sXml = _ChatRoomMakeMemberListXml();

            // make chat room async
            try {
                ChatToolsClass.ChatMakeRoomAsync( sRoomName, sXml ).get();
            } catch ( Exception ex )
            {
                // Rethrowing as CompletionException makes the returned future fail, which gives
                // whenComplete a non-null err.
                throw new CompletionException( ex );
            }
        }, new MyExecutor() );
    }

    /**
     * Marks every row selected, the placeholder included. The adapter may still be null before the
     * first refresh finishes, which the check below handles.
     */
    public void onClickSelectAllMember( View v )
    {
        // select all
        for( int i = 1; i <= listSelected.size(); i++ )
        {
            listSelected.set( i - 1, "1" );
        }

        // refresh list
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if( _adapter != null ) _adapter.notifyDataSetChanged();
            }
        });
    }

    public void onClickOpenChatRoom( View v )
    {
        // The button stays disabled until the room call finishes, and it is re-enabled on failure.
        v.setEnabled(false);

        // start
        _ChatRoomOpenAsync().whenComplete( ( r, err ) -> {
            // Room creation errors are passed on from _ChatRoomOpenAsync, so this moves to the
            // room screen only when the call succeeds; otherwise the button is enabled again.
            runOnUiThread( ()-> {
                if( err != null ) {
                    v.setEnabled(true);
                    return;
                }
                try {

                    Intent intent = new Intent(this, ChatRoomActivity.class);
                    ToolsClass.StartActivityAndFinish(this, intent);

                    v.setEnabled(true);
                } catch ( Exception ex ) {
                    //
                }
            } );
        } );
    }

    private void _ButtonInit() {
    }

    /**
     * Rows are coloured by listSelected at the same position: black for "" and blue otherwise.
     */
    private class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, List<String> strings) {
            super( context, android.R.layout.simple_list_item_1, strings );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {

            View v = super.getView( position, convertView, parent );

            if( listSelected.get(position).equals("") )
            {
                v.setBackgroundColor( Color.BLACK );
            }
            else
            {
                v.setBackgroundColor( Color.BLUE );
            }
            return v;
        }
    }
}
