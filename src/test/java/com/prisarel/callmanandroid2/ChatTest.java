package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 기사명, 대리점명, 대리점코드) values ('yoon', '윤기사', '중부대리점', 'C3'), ('kang', '강기사', '중부대리점', 'C3')").get();
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 전화) values ('국수집', '중부대리점', '0212345678')").get();
		GlobalClass.sUserId = "yoon";
		GlobalClass.sUserName2 = "윤기사";
		GlobalClass.sUserGroup = "중부대리점";
		GlobalClass.sUserGroupId2 = "C3";
	}

	@After
	public void stop() throws Exception {
		db.close();
	}

	private static Button button(View root, String handler) {
		if (root instanceof Button && handler.equals(((Button) root).getText().toString())) return (Button) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), handler);
				if (b != null) return b;
			}
		return null;
	}

	@Test
	public void roomOfChosenWorkersOpensFromThePagerAndItsMessagesReachThem() throws Exception {
		ChatRoomMainPagerActivity pager = Robolectric.buildActivity(ChatRoomMainPagerActivity.class).setup().get();
		ListView stores = pager.findViewById(R.id.announcereg2store_mainlist);
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2); // 대리점과 국수집

		// 기사 탭: 모두 골라 이름을 붙인 방을 연다
		((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.chatroommainpager_pager)).setCurrentItem(2);
		waitFor(() -> pager.findViewById(R.id.chatroomopen2_roomname) != null);
		ListView workers = pager.findViewById(R.id.chatroomopen2_mainlist);
		waitFor(() -> workers.getAdapter() != null && workers.getAdapter().getCount() == 2); // 전체기사와 강기사
		View page = (View) workers.getParent();
		button(page, "SelectAllMember").performClick();
		((EditText) pager.findViewById(R.id.chatroomopen2_roomname)).setText("교대 의논");
		button(page, "OpenChatRoom").performClick();
		Intent toRoom = waitForStart(pager, ChatRoomActivity.class);

		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, toRoom).setup().get();
		((EditText) room.findViewById(R.id.chatroom_input)).setText("점심 교대합시다");
		button(room.findViewById(android.R.id.content), "보내기").performClick();
		ListView lv = room.findViewById(R.id.chatroom_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("윤기사 : 점심 교대합시다", lv.getAdapter().getItem(0));

		GlobalClass.sUserId = "kang"; // 같은 대리점의 다른 기사
		assertEquals("교대 의논", ChatToolsClass.sCurrentRoomName);
		assertEquals(1, (int) ChatToolsClass.ChatCheckMyUnreadMessageCountAsync("").get(10, TimeUnit.SECONDS));
	}
}
