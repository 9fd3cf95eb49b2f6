/*
 * Shows a list of chat partners built from a store-list XML and lets the user dial a partner, open
 * a one-to-one or group chat room, or send a store announcement that is typed or spoken into a
 * slide-in input panel. Each onResume starts _RefreshListAsync, which parses the XML on a
 * MyExecutor thread and then, on the UI thread, swaps in four index-aligned lists and a new
 * MyAdapter; getView, the row click and the phone icon all read those lists by position. Chat
 * rooms are set up off the UI thread through ChatToolsClass. An empty announcement starts speech
 * input, and its candidates return through onActivityResult to fill the input field.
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
import java.util.concurrent.CompletionException;

/**
 * A fragment page whose page number travels in its arguments bundle under PAGE_NUMBER.
 */
public class ChatRoomMainPager_StoreFragmentMsg extends Fragment {
	public static final String PAGE_NUMBER = "page";
	private int mPageNumber;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the given page number.
	 */
	public static ChatRoomMainPager_StoreFragmentMsg create(int pageNumber) {
		// Build instances through this method: onCreate reads the page number from getArguments(),
		// so a fragment made with the bare constructor and no arguments would fail there.
		ChatRoomMainPager_StoreFragmentMsg fragment = new ChatRoomMainPager_StoreFragmentMsg();
		Bundle args = new Bundle();
		args.putInt(PAGE_NUMBER, pageNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public ChatRoomMainPager_StoreFragmentMsg() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageNumber = getArguments().getInt(PAGE_NUMBER);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	/**
	 * Dials the number stored for a list row. An index outside listTelNo's range returns quietly,
	 * so a stale position from a recycled row does nothing.
	 */
	private void _CallPhone(int iItem){
		String sNo="";
		if (listTelNo.size() <= iItem){
			return;
		}
		if (iItem < 0){
			return;
		}
		try{
			sNo = listTelNo.get(iItem);
		}
		catch(Exception ex){
			return;
		}
		ToolsClass.CallDialShowDialScreenOnly(getActivity(), sNo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fields are assigned before _Init because every init step finds its views through
		// _rootView.
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.announcereg2store, container, false);
		_rootView = rootView;
		myList = (ListView)rootView.findViewById(R.id.announcereg2store_mainlist);
		_etRoomName = rootView.findViewById(R.id.announcereg2store_roomname);

		_Init();
		return rootView;
	}

	private void _InitViewId(){
		_btSend = (Button) _rootView.findViewById(R.id.btnOk);
		_etInput = (ListenerEditText) _rootView.findViewById(R.id.announcereg2store_input_content);
	}

	/**
	 * _InitViewId must run first, because the button and text-watcher setup dereference _btSend
	 * and _etInput.
	 */
	private void _Init(){
		_InitViewId();
		_InitButton();
		_InitEditBackPressed();

		_InitTouchHandler();
	}

	private void _InitEditBackPressed(){
		_etInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//입력란 문자 길이에 따라서 버튼 문구를 달리 한다.
				int i1 = _etInput.getText().length();
				if(i1 > 0){
					_btSend.setText("전송");
				}
				else{
					_btSend.setText("음성");
				}
			}
		});
		//백키눌렀을 때 이벤트를 잡자
		_etInput.setKeyImeChangeListener(_funcKeyImeChange);
	}

	/**
	 * Closes the input panel when the keyboard's back key reaches the ListenerEditText, so one
	 * back press both drops the keyboard and hides the panel.
	 */
	private ListenerEditText.KeyImeChange _funcKeyImeChange = new ListenerEditText.KeyImeChange () {
		@Override
		public void onKeyIme (int keyCode, KeyEvent event){
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				_CloseInputLayout();
			}
		}
	};

	private void _InitButton(){
		// An empty field starts as voice mode. This label matches the TextWatcher rule for a
		// length of zero.
		_btSend.setText("음성");
		_btSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_RegStoreSend();
			}
		});

		//입력창 닫기
		Button oBt = (Button) _rootView.findViewById(R.id.btnCancel);
		oBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_CloseInputLayout();
				// Besides hiding the panel, the cancel button also hides the soft keypad for the
				// input field.
				ToolsClass.KeypadHide(getActivity(), R.id.announcereg2store_input_content);
			}
		});
	}

	/**
	 * Opens a one-to-one room with the partner at position, on a MyExecutor thread. Errors from
	 * naming or opening the room are swallowed, so the returned future still completes normally.
	 */
	private CompletableFuture<Void> _CallItemClickedAsync(final AdapterView view, final int position, String sSelectedName, String sSelectedUid, String sSelected){
		return CompletableFuture.runAsync(() -> {
			//바로 그 사람과 열리도록 한다.
			if (listUid.get(position).toString().equals("") || listUid.get(position).toString().equals(ChatToolsClass.GetMyUid())){
				return;
			}

			String sUid1 = listUid.get(position).toString();
			String sUid2 = ChatToolsClass.GetMyUid();
			String sRoomName = "*";
			// The smaller uid always comes first, so both users compute the same room name. With
			// my uid "B" and the other uid "A", "B".compareTo("A") >= 0 gives "*AB". With my uid
			// "A" and the other "B", the else branch also gives "*AB".
			if (sUid2.compareTo(sUid1) >= 0){
				sRoomName = sRoomName + sUid1 + sUid2;
			}
			else{
				sRoomName = sRoomName + sUid2 + sUid1;
			}

			try {
				String sRoomTitle = ChatToolsClass.ChatMakeRoomNickNameAsync( sRoomName).get();
				String sMemberXml = "";
				// In the member XML the current user is uid1 and the partner is uid2.
				sMemberXml = sMemberXml + "<uid1>" + sUid2 + "</uid1>";
				sMemberXml = sMemberXml + "<uid2>" + sUid1 + "</uid2>";
				_CheckOpenChatRoomAsync(sRoomName, sRoomTitle, sMemberXml).get();
			} catch (Exception e) {
			}
		}, new MyExecutor());
	}


	private ListView myList;
	private ArrayList<String> listName_ = new ArrayList<String>();
	private ArrayList<String> listUid = new ArrayList<String>();
	private ArrayList<String> listSelected = new ArrayList<String>();
	private ArrayList<String> listTelNo = new ArrayList<String>();
	private MyAdapter _adapter = null;
	private EditText _etRoomName = null;
	private ViewGroup _rootView = null;
	/**
	 * The activity is captured on the calling thread before the background work starts, so the UI
	 * update later posts to the same activity.
	 */
	private CompletableFuture<Void> _RefreshListAsync(){
		final Activity oActivity= getActivity();
		return CompletableFuture.runAsync(() -> {
			String sXml="";
			try {
				sXml = ChatToolsClass.ChatMakeStoreListToOpenXmlAsync().get();
			} catch (Exception e) {
				// On a fetch failure the current lists and adapter stay as they are.
				GlobalClass.MessageBoxAutoClose("목록을 가져오지 못했습니다");
				return;
			}
			// The four lists run in parallel: index i is the same person in each. They are
			// built as new local instances and swapped in on the UI thread, not cleared, and the
			// adapter below is built on the new listName_.
			final ArrayList<String> listName_ = new ArrayList<String>();
			final ArrayList<String> listUid = new ArrayList<String>();
			final ArrayList<String> listSelected = new ArrayList<String>();
			final ArrayList<String> listTelNo = new ArrayList<String>();

			int iii1=1;
			// Reads name1/uid1/tel1, then name2/uid2/tel2, and so on, and stops at the first index
			// whose uid is empty. Missing numbers therefore end the list.
			while(true){
				String sName = ToolsClass.XmlGetValue(sXml, "name" + String.valueOf(iii1));
				String sUid = ToolsClass.XmlGetValue(sXml, "uid" + String.valueOf(iii1));
				if (sUid.equals("")){
					break;
				}
				String sTelNo = ToolsClass.XmlGetValue(sXml, "tel" + String.valueOf(iii1));

				// The user's own uid is left out of every list, which keeps all four lists the
				// same length.
				if (!sUid.equals(ChatToolsClass.GetMyUid())){
					listName_.add(sName);
					listUid.add(sUid);
					listTelNo.add(sTelNo);

					if (sUid.equals(ChatToolsClass.GetMyUid())){
						listSelected.add("1");
					}
					else{
						listSelected.add("");
					}
				}
				iii1++;
			}
			// When nobody else is listed, a single message row goes in with an empty uid and phone
			// number. The row click then ignores it, and getView hides its phone icon.
			if (listName_.size() <= 0){
				listUid.add("");
				listSelected.add("");
				listName_.add("현재 대화 참여 가능한 사람이 없습니다");
				listTelNo.add("");
			}
			oActivity.runOnUiThread(() -> {
				ChatRoomMainPager_StoreFragmentMsg.this.listName_ = listName_;
				ChatRoomMainPager_StoreFragmentMsg.this.listUid = listUid;
				ChatRoomMainPager_StoreFragmentMsg.this.listSelected = listSelected;
				ChatRoomMainPager_StoreFragmentMsg.this.listTelNo = listTelNo;
				try {
					_adapter = new MyAdapter(oActivity, listName_);
					try {
						// The first visible position is read before the adapter is replaced, and
						// restored after, so a refresh does not jump back to the top.
						int scrollpos = myList.getFirstVisiblePosition();
						myList.setAdapter(_adapter);
						myList.setSelection(scrollpos);
					} catch (Exception e) {
					}
					myList.setDividerHeight(0);
					_adapter.notifyDataSetChanged();
					myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// The click handler reads the local lists of this refresh, not the fields,
						// so a position always indexes the lists the adapter was built on.
						public void onItemClick(AdapterView l, View v, int position, long id) {
							String roomname = listName_.get(position);
							_CallItemClickedAsync( l, position, listName_.get(position), listUid.get(position), listSelected.get(position));
						}
					});

				} catch (Exception e) {
				}
			});
			return;
		}, new MyExecutor());
	}

	private class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context context, List<String> objects) {
			super(context, R.layout.announcereg2store_line, objects);
		}

		/**
		 * Uses the ViewHolder pattern: a new row is inflated and its child views cached in the
		 * tag, and a recycled row reuses them.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.announcereg2store_line, null);
				holder = new ViewHolder();
				holder.ivIconProfile = (ImageView) convertView.findViewById(R.id.announcereg2store_line_iconprofile);
				holder.tvName = (TextView) convertView.findViewById(R.id.announcereg2store_line_name);
				holder.ivIconPhone = (ImageView) convertView.findViewById(R.id.announcereg2store_line_iconphone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try{
				// The refresh replaces these lists, so each index is
				// checked against the list size before use.
				if(listUid.size() > position) {
					String sUid = listUid.get(position);
					// The icon is chosen by markers in the uid: "A[" is tested before "S[", and
					// any other uid gets the person icon.
					if (sUid.indexOf("A[") >= 0){
						ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, holder.ivIconProfile, R.drawable.icon_chat_none);
					}
					else if (sUid.indexOf("S[") >= 0){
						ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, holder.ivIconProfile, R.drawable.icon_chat_store);
					}
					else{
						ToolsClass.ImageViewShowBig(GlobalClass.oThisChatRoomMainPagerActivity, holder.ivIconProfile, R.drawable.icon_chat_man);
					}

					if (listName_.size() > position){
						String sMemberName= listName_.get(position);
						holder.tvName.setText(sMemberName);

						if (listTelNo.size() > position){
							if (listTelNo.get(position).equals("")){
								holder.ivIconPhone.setVisibility(View.INVISIBLE);
							}
							else{
								holder.ivIconPhone.setVisibility(View.VISIBLE);
							}
							// The row position is stored as a string tag on every bind, because
							// recycled rows carry an old tag. The click turns it back with
							// ToolsClass.ToInt, and _CallPhone bounds-checks it.
							holder.ivIconPhone.setTag(String.valueOf(position));
							holder.ivIconPhone.setOnClickListener(new View.OnClickListener() {
								public void onClick(View iv) {
									_CallPhone(ToolsClass.ToInt(iv.getTag().toString()));
								}
							});
						}
					}
				}
			}
			catch(Exception ex){
			}
			return convertView;
		}

	}

	private static class ViewHolder {
		public ImageView ivIconProfile;
		public TextView tvName;
		public ImageView ivIconPhone;
	}

	private Button _btSend = null;
	private ListenerEditText _etInput = null;
	/**
	 * Opens the announcement panel for one store, but only when
	 * DataClass.bWorkerMessageSendingAllowedFlag is set. The store name goes into
	 * GlobalClass.sSelectedStoreName, which _RegStoreSend later reads to address the announcement.
	 */
	private void _StartAnnounceRegInput(String sSelectedStoreName){
		if(DataClass.bWorkerMessageSendingAllowedFlag == false){
			GlobalClass.MessageBoxAutoClose("관리자에게 문의해 주십시오");
			return;
		}

		GlobalClass.sSelectedStoreName = sSelectedStoreName;

		LinearLayout llInputLayout = (LinearLayout) _rootView.findViewById(R.id.announcereg2store_input_layout);
		llInputLayout.setVisibility(View.VISIBLE);

		ToolsClass.TextViewSet(getActivity(), R.id.announcereg2store_input_storename, sSelectedStoreName);

		EditText etInput = (EditText) _rootView.findViewById(R.id.announcereg2store_input_content);
		// The field is cleared, then focused with the keypad shown, and the window is set to pan
		// so the panel stays visible above the keypad.
		etInput.setText("");
		ToolsClass.EditTextFocusAndShowInputPanel(etInput);

		ToolsClass.KeypadScrollTypeAdjustPan(getActivity());
	}

	private void _CloseInputLayout() {
		LinearLayout llInputLayout = (LinearLayout) _rootView.findViewById(R.id.announcereg2store_input_layout);

		llInputLayout.setVisibility(View.GONE);
	}

	public void onClickInputCancel(View v){
		_CloseInputLayout();
	}

	public void onClickInputSend(View v){
		_RegStoreSend();
	}

	/**
	 * Sends the typed text as a store announcement. With no network it cancels, and with an empty
	 * field it starts speech input instead of sending.
	 */
	private void _RegStoreSend(){
		String sss = "";

		if (GlobalClass.GetCheckVibrateNetworkStatus(getActivity()) == false) {
			GlobalClass.MessageBoxAutoClose("네트웍 연결이 되지 않았습니다. 취소됩니다.");
			return;
		}

		EditText etInput = (EditText) _rootView.findViewById(R.id.announcereg2store_input_content);
		sss = etInput.getText().toString();
		// Slashes in the content are stored as '|', and this happens before the trim, so a message
		// of only spaces still counts as empty.
		sss = sss.replace("/", "|");
		sss = sss.trim();
		if (sss.equals("")) {
			// STTInput returns true when the speech screen was shown. Its result comes back later
			// through onActivityResult.
			if (ToolsClass.STTInput(this, "내용을 말씀 해 주십시오")){
				return;
			}
			//음성 입력창을 제대로 보여줄 수 없었다면 막는다.
			GlobalClass.MessageBoxAutoClose("음성 입력 기능을 지원하지 않습니다");
			return;
		}

		String s1 = GlobalClass.sSelectedStoreName;
		// Only the part before the first ':' names the store. For example, "Shop A : 2F" becomes
		// "Shop A". A name without ':' is passed on unchanged, with no trim or slash replacement.
		int i2 = s1.indexOf(":");
		if (i2 >= 0) {
			s1 = s1.substring(0, i2);
			s1 = s1.replace("/", "|");
			s1 = s1.trim();
		}
		GlobalClass.AlertMsgSendStoreFromWorkerAsync(s1, GlobalClass.sUserGroup, sss).thenAccept(bResult -> {
			if (bResult == false) {
				GlobalClass.MessageBoxAutoClose("상점 공지 등록이 제대로 되지 않았습니다. 확인 해 주십시오.");
				return;
			}
			ToolsClass.MessageBoxOk(getActivity(), dialogClickListenerOk, "상점공지등록완료", "공지사항 등록이 되었습니다", "확인");
			// Closing the panel is posted to the UI thread because this callback runs wherever the
			// send future completes.
			getActivity().runOnUiThread(() -> _CloseInputLayout());
		});
	}

	/**
	 * On the positive button, focus moves to the chargestore_chargepassword field looked up in
	 * this fragment's root view. The negative button does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListenerOk = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					EditText etChargePassword = (EditText) _rootView.findViewById(R.id.chargestore_chargepassword);
					etChargePassword.requestFocus();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Handles speech-recognition results for request code 1000 and ignores a cancelled result
		// or a missing intent.
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK && intent != null){
				//결과 값을 리스트로 가겨와서 선택할 수 있도록 만들겠다.
				_arSTTResult = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// The candidate list is kept in the _arSTTResult field so that the dialog's click
				// handler can index it by the chosen position.
				String[] sArrSTTResult = new String[_arSTTResult.size()];
				_arSTTResult.toArray(sArrSTTResult);

				AlertDialog.Builder oDialog = new AlertDialog.Builder(getActivity());

				oDialog
						.setTitle("선택하세요.")
						.setSingleChoiceItems(sArrSTTResult, -1, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Putting the chosen text in the field also fires the TextWatcher,
								// which switches the button label to send.
								_arSTTUserSelectedResult = _arSTTResult.get(i);
								_etInput.setText(_arSTTUserSelectedResult);
								dialogInterface.dismiss();
							}
						})
						.create()
						.show();
			}
		}
	}

	private ArrayList<String> _arSTTResult;
	private String _arSTTUserSelectedResult;

	@Override
	public void onResume(){
		super.onResume();
		// The list is reloaded on every resume, so changes made elsewhere show up when the user
		// returns.
		_RefreshListAsync();

		if (!GlobalClass.sAlertMsgToStore.equals("")){
			String sSelectedStoreName = GlobalClass.sAlertMsgToStore;
			GlobalClass.sSelectedStoreName = sSelectedStoreName;
			// The pending request is cleared before the panel opens, so it is acted on only once
			// and a later resume does not reopen it.
			GlobalClass.sAlertMsgToStore = "";
			_StartAnnounceRegInput(sSelectedStoreName);
		}
	}

	/**
	 * Builds member XML from the rows flagged "1", numbering only those rows from 1. With flags
	 * ["", "1", "1"] and uids [a, b, c] the result is "<uid1>b</uid1><uid2>c</uid2>". If a uid
	 * lookup throws, the XML built so far is returned.
	 */
	private String _ChatRoomMakeMemberListXml(){
		String sMemberXml = "";
		int iii2 = 1;
		int iMax = listSelected.size();
		for(int iii1=1; iii1 <= iMax; iii1++){
			String sChecked = listSelected.get(iii1-1);
			if (sChecked.equals("1")){
				try {
					sMemberXml = sMemberXml + "<uid" + String.valueOf(iii2) + ">";
					sMemberXml = sMemberXml + listUid.get(iii1 - 1);
					sMemberXml = sMemberXml + "</uid" + String.valueOf(iii2) + ">";
					iii2++;
				} catch (Exception e) {
					return sMemberXml;
				}
			}
		}

		return sMemberXml;
	}

	private CompletableFuture<Void> _ChatRoomOpenAsync(){
		// The room name is read here, on the calling thread, before the background work starts. An
		// empty name falls back to ChatToolsClass.GetDefaultRoomName().
		String sRoomName = _etRoomName.getText().toString();

		if(sRoomName.equals("")){
			sRoomName = ChatToolsClass.GetDefaultRoomName();
		}
		final String sMakeRoomName = sRoomName;

		return CompletableFuture.runAsync(() -> {
			String sMemberXml = _ChatRoomMakeMemberListXml();
			try {
				ChatToolsClass.ChatMakeRoomAsync(sMakeRoomName, sMemberXml).get();
			} catch (Exception e) {
				// The failure is wrapped so that the returned future completes exceptionally and
				// onClickOpenChatRoom's exceptionally branch runs.
				throw new CompletionException(e);
			}
		},new MyExecutor());
	}

	/**
	 * Flags every row as selected, so that _ChatRoomMakeMemberListXml includes them all.
	 */
	private void _SelectAllMember(){
		int iMax = listSelected.size();
		for(int iii1=1; iii1 <= iMax; iii1++){
			listSelected.set(iii1-1, "1");
		}
	}

	public void onClickSelectAllMember(final View v){
		_SelectAllMember();
		// The adapter is refreshed on the UI thread after the flags change.
		getActivity().runOnUiThread(() -> {
			try {
				_adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		});
	}

	public void onClickOpenChatRoom(final View v){
		// The button stays disabled until the room-open work finishes. On success it is re-enabled
		// inside the try, after the activity switch is started; on failure it is re-enabled at once.
		v.setEnabled(false);
		Activity oActivity = getActivity();
		_ChatRoomOpenAsync().thenAccept(aVoid -> {
			oActivity.runOnUiThread(() -> {
				try {
					Intent oIntent = new Intent(oActivity, ChatRoomActivity.class);
					ToolsClass.StartActivityAndFinish(oActivity, oIntent);
					v.setEnabled(true);
				} catch (Exception e) {
				}
			});
		}).exceptionally(ex -> {
			oActivity.runOnUiThread(() -> v.setEnabled(true));
			GlobalClass.MessageBoxAutoClose("채팅방을 만들지 못했습니다");
			return null;
		});
	}

	public void onClickChatAgencyAll(final View v){
		// The button is re-enabled when the task ends. _ChatAgencyAllAsync catches its own
		// exceptions, so this also happens after a failure.
		v.setEnabled(false);
		_ChatAgencyAllAsync().thenAccept(aVoid -> {
			getActivity().runOnUiThread(() -> {
				try {
					v.setEnabled(true);
				} catch (Exception e) {
				}
			});
		});
	}

	private CompletableFuture<Void> _ChatAgencyAllAsync(){
		return CompletableFuture.runAsync(() -> {
			try {
				// The group room name is "*A[" followed by the user's group id and "]". For group
				// id 7 this gives "*A[7]".
				String sRoomName = "*A[" + GlobalClass.sUserGroupId2 + "]";
				final String sRoomTitle = ChatToolsClass.ChatMakeRoomNickNameAsync( sRoomName).get();

				// Every listed member is selected before the XML is built, so the group room
				// includes every listed member.
				_SelectAllMember();
				_CheckOpenChatRoomAsync(sRoomName, sRoomTitle, _ChatRoomMakeMemberListXml()).get();
			} catch (Exception e) {
				GlobalClass.MessageBoxAutoClose("단체 채팅방을 열지 못했습니다");
			}
		},new MyExecutor());
	}

	public CompletableFuture<Void> _CheckOpenChatRoomAsync(final String sRoomName, final String sRoomNickName, final String sMemberXml){
		// Passes the hosting activity along with the room details to the shared room-open routine.
		return ChatToolsClass.CheckOpenChatRoomAsync(getActivity(), sRoomName, sRoomNickName, sMemberXml);
	}

	public void onClickWorkerMessage(final View v){
		_WorkerMessageGo();
	}

	private void _WorkerMessageGo(){
		// Hands an intent for ChatRoomOpen2Activity to ToolsClass.StartActivityAndFinish, using
		// the hosting activity.
		ToolsClass.StartActivityAndFinish(getActivity(), new Intent(getActivity(), ChatRoomOpen2Activity.class));
	}

	public void onClickChatAgency1(View v){
	}

	private int _iTouchStoreXDown = 0;
	private int _iTouchStoreYDown = 0;
	private int _iTouchStoreXUp = 0;
	private int _iTouchStoreYUp = 0;
	private long _lTouchStoreTimeStart = 0;
	private long _lTouchStoreTimeEnd = 0;
	private boolean _bTouchIgnoreUpFlag = false;
	private void _InitTouchHandler(){
	}

}
