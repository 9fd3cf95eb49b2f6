/*
 * Shows the messages of the room last opened through ChatToolsClass and sends new ones. Each
 * refresh loads the room's messages in message-number order, saves the newest number as this
 * worker's read position, and redraws the list. onResume starts a refresh. A send starts another
 * refresh once the insert finishes, whether or not it succeeded.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The room ChatToolsClass opened last: its messages, and a line to send. Showing them marks them read.
 */
public class ChatRoomActivity extends Activity
{
	private ArrayAdapter<String> _oAdapter;
	/**
	 * Read once when the activity object is built. A room opened elsewhere later does not change
	 * which room this screen reads and writes.
	 */
	private final String _sRoomUid = ChatToolsClass.sCurrentRoomUid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatroom);
		((TextView) findViewById(R.id.chatroom_title)).setText(ChatToolsClass.sCurrentRoomName);
		_oAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
		((ListView) findViewById(R.id.chatroom_list)).setAdapter(_oAdapter);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		_Refresh();
	}

	private void _Refresh()
	{
		DBAsyncClass.GetRowsParamAsync("select m.메시지번호, isnull(w.기사명, m.보낸uid), m.내용 from 대화메시지 m left join 기사 w on 'W[' + w.기사아이디 + ']' = m.보낸uid "
				+ "where m.방uid = ? order by m.메시지번호", _sRoomUid).thenAccept(rows -> {
			// Because of the order by, the last row has the highest message number. An empty room
			// skips the read-marker update.
			if (!rows.isEmpty())
				DBAsyncClass.ExecuteParamAsync("update 대화멤버 set 읽은메시지번호 = ? where 방uid = ? and 멤버uid = ?",
						ToolsClass.ToLong(rows.get(rows.size() - 1)[0]), _sRoomUid, ChatToolsClass.GetMyUid()).exceptionally(e -> {
					GlobalClass.MessageBoxAutoClose("읽음 표시를 저장하지 못했습니다");
					return null;
				});
			// The database callback does not run on the UI thread, so the adapter is cleared and
			// refilled on the UI thread.
			runOnUiThread(() -> {
				_oAdapter.clear();
				for (String[] r : rows) _oAdapter.add(r[1] + " : " + r[2]);
			});
		}).exceptionally(e -> {
			GlobalClass.MessageBoxAutoClose("메시지를 불러오지 못했습니다");
			return null;
		});
	}

	public void onClickSend(View v)
	{
		EditText et = findViewById(R.id.chatroom_input);
		String msg = et.getText().toString().trim();
		if (msg.equals("")) return;
		// The button stays disabled until the insert completes, which prevents a double send.
		// handle runs on both success and failure, so the button is re-enabled either way; the
		// text is cleared only on success.
		v.setEnabled(false);
		DBAsyncClass.ExecuteParamAsync("insert into 대화메시지 (방uid, 보낸uid, 내용) values (?, ?, ?)", _sRoomUid, ChatToolsClass.GetMyUid(), msg).handle((n, e) -> {
			runOnUiThread(() -> {
				v.setEnabled(true);
				if (e == null) et.setText("");
				else GlobalClass.MessageBoxAutoClose("메시지를 보내지 못했습니다");
			});
			_Refresh();
			return null;
		});
	}
}
