/*
 * Robolectric smoke tests that screens open without throwing. One test walks every settings menu
 * entry, and another presses each call button on the main screen. Both collect failures in a list
 * instead of stopping at the first one, so a single run names every broken entry. A third test
 * checks that an arrival-time change reaches the selected call even after the list above it
 * shrinks.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class ReachTest {
	/**
	 * A new server is started for each test and closed in stop.
	 */
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		loggedIn("oh", "오기사", "광진대리점");
	}

	@After
	public void stop() throws Exception {
		db.close();
	}

	@Test
	public void everySettingsEntryOpensItsScreen() throws Exception {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		// The settings screen's whole content view is this menu list.
		ListView menu = (ListView) shadowOf(setup).getContentView();
		List<String> failed = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Each click leaves one started intent, and getNextStartedActivity takes it off the
			// queue, so the intent read next belongs to this entry. An entry that starts nothing
			// yields null, and the resulting exception is recorded under that entry's label.
			menu.performItemClick(null, i, i);
			Intent toScreen = shadowOf(setup).getNextStartedActivity();
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(toScreen.getComponent().getClassName());
				// setup runs create, start and resume; pause then takes the screen out of the
				// foreground again.
				Activity a = Robolectric.buildActivity(c, toScreen).setup().pause().get();
				// A content view with at least one child shows the screen set its own layout.
				assertTrue(((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildCount() > 0); // 제 화면을 그렸다
			} catch (Throwable t) {
				failed.add(menu.getAdapter().getItem(i) + ": " + t);
			}
		}
		// Comparing with an empty list puts every collected failure into the assertion message.
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void everyCallButtonOfTheMainScreenOpensItsScreen() throws Exception {
		// One call in the driver's agency, with shop coordinates and phone so the map and phone
		// buttons have data. PartRefreshDataOrderAsync loads it into DataClass, and mode 1 makes
		// the main screen list it.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 대리점명, 상점위도, 상점경도, 상점전화) values (getdate(), 1, '빵집', '자양동 3/10분', 3500, '광진대리점', '37.53', '127.08', '0233334444')").get();
		DataClass.PartRefreshDataOrderAsync().get();
		GlobalClass.iCurJobMode_Sync = 1;
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		ListView lv = main.findViewById(R.id.jobmain_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Selects the call that the buttons below act on.
		lv.performItemClick(null, 0, 0);
		List<String> failed = new ArrayList<>();
		for (int id : new int[]{R.id.jobmain_arrivetime, R.id.jobmain_fee, R.id.jobmain_destination, R.id.jobmain_tel, R.id.jobmain_map}) { // 결제는 결제 시험들이 간다
			ToolsClass.Sleep(800); // 연달아 누르면 지연 화면이다
			main.findViewById(id).performClick();
			Intent[] started = new Intent[1];
			// A one-element array holds the intent, because the lambda cannot assign a local
			// variable.
			waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
			Intent toScreen = started[0];
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(toScreen.getComponent().getClassName());
				Robolectric.buildActivity(c, toScreen).setup().pause();
			} catch (Throwable t) {
				// Failures are labelled with the button's resource entry name.
				failed.add(main.getResources().getResourceEntryName(id) + ": " + t);
			}
		}
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void anArrivalTimeChangeGoesToTheSelectedCallAfterAnEarlierCallLeavesTheList() throws Exception {
		// Three calls assigned to the driver, each with a destination ending in "/10분".
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 대리점명, 배정담당) values (getdate(), 2, '가', '자양동 1/10분', 3000, '광진대리점', '오기사'), "
				+ "(getdate(), 2, '나', '자양동 2/10분', 3000, '광진대리점', '오기사'), (getdate(), 2, '다', '자양동 3/10분', 3000, '광진대리점', '오기사')").get();
		DataClass.PartRefreshDataIngAsync().get();
		GlobalClass.iCurJobMode_Sync = 2;
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		ListView lv = main.findViewById(R.id.jobmain_list);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// Row 1 is the middle call.
		lv.performItemClick(null, 1, 1); // 나

		// 앞 콜이 끝나 목록이 한 칸 당겨진다 (DEService 의 진행 단계)
		DBAsyncClass.ExecuteAsync("update 콜테이블 set 결과 = 4 where 콜업체명 = '가'").get();
		DataClass.PartRefreshDataIngAsync().get();
		// The flag makes the screen reload its list on its next main-looper pass, which idleFor
		// runs. The list drops from 3 rows to 2, so row 1 now holds the last call instead of the
		// selected one.
		DataClass.bNeedScreenRefreshFlag = true;
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(2, lv.getAdapter().getCount());

		main.findViewById(R.id.jobmain_arrivetime).performClick();
		// waitForStart polls until the click has started the arrival-time screen and returns that
		// intent.
		ChangeArriveTimeActivity change = Robolectric.buildActivity(ChangeArriveTimeActivity.class, waitForStart(main, ChangeArriveTimeActivity.class)).setup().get();
		android.widget.TextView before = change.findViewById(R.id.changearrivetime_timebefore);
		// The current arrival time is filled in asynchronously, so the buttons are pressed only
		// after it appears.
		waitFor(() -> before.getText().length() > 0);
		button(change, "+5분").performClick();
		button(change, "확인").performClick();
		// Adding 5 to 10 minutes must rewrite the selected call's destination to "/15분".
		waitForValue("select 목적지 from 콜테이블 where 콜업체명 = '나'", "자양동 2/15분");
		// The call now at the old position stays at 10 minutes, which proves the change followed
		// the selected call and not its row index.
		assertEquals("자양동 3/10분", one("select 목적지 from 콜테이블 where 콜업체명 = '다'"));
	}
}
