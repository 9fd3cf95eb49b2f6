/*
 * Tests the chat screens and the short-text slots of store notices under Robolectric against a
 * DispatchDbServer. Setup inserts two drivers of one agency and a store, then sets the GlobalClass
 * user fields directly, which is where the screens read the current user. One test opens a named
 * room, sends a message and then switches sUserId to the other driver to count that driver's
 * unread messages. Another opens the one-to-one and agency rooms twice to check that reopening
 * adds no rooms; the last saves, uses and deletes a short-text slot.
 */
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
		// Both drivers share agency code C3, so each appears in the other's member lists.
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

	@Test
	public void roomOfChosenWorkersOpensFromThePagerAndItsMessagesReachThem() throws Exception {
		ChatRoomMainPagerActivity pager = Robolectric.buildActivity(ChatRoomMainPagerActivity.class).setup().get();
		ListView stores = pager.findViewById(R.id.announcereg2store_mainlist);
		// The store list holds two entries: the agency itself and its one store.
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2); // 대리점과 국수집

		// 기사 탭: 모두 골라 이름을 붙인 방을 연다
		((androidx.viewpager.widget.ViewPager) pager.findViewById(R.id.chatroommainpager_pager)).setCurrentItem(2);
		waitFor(() -> pager.findViewById(R.id.chatroomopen2_roomname) != null);
		ListView workers = pager.findViewById(R.id.chatroomopen2_mainlist);
		// The two rows are the all-drivers entry and the other driver; the logged-in driver is not
		// listed.
		waitFor(() -> workers.getAdapter() != null && workers.getAdapter().getCount() == 2); // 전체기사와 강기사
		// Buttons are searched within the page that holds the list, because other pages of the
		// pager could have buttons with the same label.
		View page = (View) workers.getParent();
		button(page, "전체 선택").performClick();
		((EditText) pager.findViewById(R.id.chatroomopen2_roomname)).setText("교대 의논");
		button(page, "대화방 열기").performClick();
		Intent toRoom = waitForStart(pager, ChatRoomActivity.class);

		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, toRoom).setup().get();
		((EditText) room.findViewById(R.id.chatroom_input)).setText("점심 교대합시다");
		button(room.findViewById(android.R.id.content), "보내기").performClick();
		ListView lv = room.findViewById(R.id.chatroom_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Each message row reads as sender name, " : ", then the text.
		assertEquals("윤기사 : 점심 교대합시다", lv.getAdapter().getItem(0));

		// Switching only sUserId is enough for ChatCheckMyUnreadMessageCountAsync to count as the
		// other driver; the one message sent above is unread for that driver.
		GlobalClass.sUserId = "kang"; // 같은 대리점의 다른 기사
		// sCurrentRoomName is a static, so it keeps the name of the room the first driver opened.
		assertEquals("교대 의논", ChatToolsClass.sCurrentRoomName);
		assertEquals(1, (int) ChatToolsClass.ChatCheckMyUnreadMessageCountAsync("").get(10, TimeUnit.SECONDS));
	}

	// 1:1, 대리점과의 대화, 대리점 전체 대화: 두 번째에도 열리고 제목은 방의 별명이다
	@Test
	public void oneToOneAgencyAndGroupRoomsOpenAgainUnderTheirNicknames() throws Exception {
		// Two rounds open the same three rooms twice; the room count at the end shows that the
		// second round reused them.
		for (int round = 0; round < 2; round++) {
			ChatRoomOpen2Activity open = Robolectric.buildActivity(ChatRoomOpen2Activity.class).setup().get();
			ListView members = open.findViewById(R.id.chatroomopen2_mainlist);
			waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2); // 강기사, 윤기사
			// Clicking row 0 (the other driver) opens a one-to-one room, and the test expects that
			// driver's name as the title.
			members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
			assertEquals("강기사", titleOfTheRoomOpenedFrom(open));
			for (String button : new String[]{"대리점 대화", "대리점 전체 대화"}) {
				ChatRoomOpen2Activity again = Robolectric.buildActivity(ChatRoomOpen2Activity.class).setup().get();
				button(again, button).performClick();
				assertEquals("중부대리점", titleOfTheRoomOpenedFrom(again));
			}
		}
		// Three rooms in total after two rounds: one-to-one, agency chat and agency group chat,
		// each created once.
		assertEquals("3", one("select count(*) from 대화방"));
	}

	private static String titleOfTheRoomOpenedFrom(android.app.Activity a) {
		ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, waitForStart(a, ChatRoomActivity.class)).setup().get();
		return ((android.widget.TextView) room.findViewById(R.id.chatroom_title)).getText().toString();
	}

	// 상점 공지의 단축 문장: 입력을 자리에 저장하고, 눌러 쓰고, 지운다
	@Test
	public void aStoreNoticeShortTextIsSavedUsedAndDeleted() throws Exception {
		// sXmlArgTemp carries the screen's arguments as XML fragments: the job, the store and the
		// store's agency.
		GlobalClass.sXmlArgTemp = "<job>storenoticeone</job><storename>국수집</storename><storeagencyname>중부대리점</storeagencyname>";
		StoreNoticeOneActivity a = Robolectric.buildActivity(StoreNoticeOneActivity.class).setup().get();
		EditText input = a.findViewById(R.id.storenoticeone_input_content);
		input.setText("문 앞에 두었습니다");
		button(a, "단축 문장으로 저장").performClick();
		// clickOnItem takes a zero-based index, so item 1 picks slot 2.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 2번 자리
		android.widget.TextView slot2 = a.findViewById(R.id.storenoticeone_common_text_02);
		waitFor(() -> slot2.getText().toString().equals("문 앞에 두었습니다"));
		input.setText("");
		slot2.performClick();
		assertEquals("문 앞에 두었습니다", input.getText().toString());
		((View) slot2.getParent()).findViewWithTag("2").performClick(); // 삭제
		waitFor(() -> slot2.getText().toString().equals(""));
	}
}
