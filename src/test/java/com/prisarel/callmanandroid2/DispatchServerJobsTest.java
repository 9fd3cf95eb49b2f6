/*
 * Tests screens and services that talk to a DispatchServer over the network, backed by a
 * DispatchDbServer. Setup creates the server with port 0 and reads its real port back with
 * getPort(). That port goes into the "CallManServerPorts" preference, and ServerRandomPortSet is
 * called so the app's requests reach it. Teardown raises bEndAsyncJobViewAll_Sync before closing
 * the server and then the database. The tests cover the agency-wide call list, an alert opened by
 * a Firebase push, a destination change, store charging over a slow link, and the pay view for a
 * store with no card VAN.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;
import standin.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class DispatchServerJobsTest {
	DispatchDbServer db;
	DispatchServer server;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		server = new DispatchServer(0, db);
		// The port is only written to preferences; ServerRandomPortSet on the next line must run
		// for the app to pick it up.
		GlobalClass.SharedPreferenceSet("CallManServerPorts", String.valueOf(server.getPort()));
		GlobalClass.ServerRandomPortSet();
		loggedIn("han", "한기사", "서부대리점");
	}

	@After
	public void stop() throws Exception {
		GlobalClass.bEndAsyncJobViewAll_Sync = true;
		server.close();
		db.close();
	}

	@Test
	public void viewAllListsTheAgencysAssignedCallsFromTheServer() throws Exception {
		// The 전체보기 setting is turned on for the agency so that view-all lists its calls.
		DBAsyncClass.ExecuteAsync("insert into 대리점설정 (대리점명, 설정명, 값) values ('서부대리점', '전체보기', '1')").get();
		// Of three calls only the first should be listed: it has 결과 2, is assigned and belongs to
		// this agency. The others are unassigned with 결과 1, or in another agency.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 배정담당, 대리점명) values (getdate(), 2, '피자집', '서구 2번지/10분', '오기사', '서부대리점'), "
				+ "(getdate(), 1, '대기상점', '서구 3번지', '', '서부대리점'), (getdate(), 2, '남의상점', '동구', '박기사', '동부대리점')").get();
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		// The job mode is set before the click, because the view-all button is pressed with the
		// main screen in mode 2.
		GlobalClass.iCurJobMode_Sync = 2;
		main.findViewById(R.id.jobmain_viewall).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		while (i != null && !i.getComponent().getClassName().equals(JobMainViewAllActivity.class.getName())) i = shadowOf(main).getNextStartedActivity();
		JobMainViewAllActivity all = Robolectric.buildActivity(JobMainViewAllActivity.class, i).setup().get();
		ListView lv = all.findViewById(R.id.jobmainviewall_mainlist);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 && lv.getAdapter().getView(0, null, lv) != null
				&& ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.jobmainviewall_line_storename)).getText().toString().contains("피자집"));
		assertTrue(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.jobmainviewall_line_workername)).getText().toString().contains("오기사"));
		// The destination contains "/", and the row must show it whole rather than cut at the
		// slash.
		assertTrue(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.jobmainviewall_line_destname)).getText().toString().contains("서구 2번지/10분")); // "/" 가 든 목적지도 온전히
	}

	@Test
	public void anAlertAddedWhileTheAppRunsOpensAfterAPushAndIsConfirmedOnTheServer() throws Exception {
		// The flag is raised as at first launch, so the service runs its alert check once before
		// the alert exists.
		DataClass.bAlertMsgChkNeededFlag = true; // 앱이 처음 뜰 때처럼
		GlobalClass._iLastJobRecoveryModeTrackingFlag_ = 1;
		GlobalClass.oApplicationContextStore = RuntimeEnvironment.getApplication();
		ServiceController<DEService> de = Robolectric.buildService(DEService.class).create().startCommand(0, 1);
		// Waiting for the flag to clear shows the first check has finished, so the alert inserted
		// next can only be found after the push.
		waitFor(() -> !DataClass.bAlertMsgChkNeededFlag); // 처음 검사에는 알림이 없다
		DBAsyncClass.ExecuteParamAsync("insert into 기사알림 (대리점명, 기사명, 상점명, 상점대리점명, 내용) values ('서부대리점', '한기사', '피자집', '서부대리점', '포장 두개입니다')").get();
		// The push is handed straight to onMessageReceived with a RemoteMessage built in the test,
		// so no messaging connection is needed.
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("driver@fcm").addData("message", "새 알림이 있습니다").build());
		Intent[] toAlert = new Intent[1];
		waitFor(() -> (toAlert[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& toAlert[0].getComponent().getClassName().equals(AlertShowActivity.class.getName()));
		// The service is destroyed once the alert screen has been started, so it does nothing more
		// in the steps that follow.
		de.destroy();
		AlertShowActivity alert = Robolectric.buildActivity(AlertShowActivity.class, toAlert[0]).setup().get();
		assertTrue(((TextView) alert.findViewById(R.id.alertshow_alerttext1)).getText().toString().contains("포장 두개입니다"));
		button(alert, "확인").performClick();
		waitForValue("select 확인 from 기사알림", "1");
		// The screen records the confirmed alert number; it must match the stored alert number
		// once confirmation finishes.
		waitFor(() -> GlobalClass.sAlertShowCompletedNo.equals(GlobalClass.sWorkerAlertNoStore));
	}

	@Test
	public void aDestinationChangeIsAppliedByTheAgencyAndShownOnItsResultPush() throws Exception {
		// The destination holds a "(G)" prefix, a phone after ☎ and a "/10분" suffix around the
		// address.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 메모, 대리점명, 배정담당) values (getdate(), 2, '빵가게', '(G)연희동 1 문앞 ☎01012345678/10분', '문앞', '서부대리점', '한기사')").get();
		JobMainActivity main = mainScreenWithTheAssignedCallSelected();
		main.findViewById(R.id.jobmain_destination).performClick();
		ChangeDestinationActivity change = Robolectric.buildActivity(ChangeDestinationActivity.class, waitForStart(main, ChangeDestinationActivity.class)).setup().get();
		// Worked: from "(G)연희동 1 문앞 ☎01012345678/10분" the screen shows only "연희동 1", without
		// prefix, phone, the 문앞 memo or delay.
		waitFor(() -> ((TextView) change.findViewById(R.id.changedestination_from)).getText().toString().equals("현재: 연희동 1"));
		assertTrue(shadowOf((android.webkit.WebView) change.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://")); // 주소 검색 페이지는 암호화된 연결로

		// 주소 검색 페이지가 고른 주소를 돌려주고, 기사가 변경을 누른다
		change._ParseReturnXml("<addrtype>R</addrtype><roadaddress>서울 서대문구 연희로 10</roadaddress><jibunaddress>서울 서대문구 연희동 2</jibunaddress><sido>서울</sido><sigungu>서대문구</sigungu>");
		button(change, "목적지 변경").performClick();
		// The road address is used, and only the address part changes: "(G)" stays, and so do the
		// phone and "/10분".
		waitForValue("select 목적지 from 콜테이블", "(G)서울 서대문구 연희로 10 ☎01012345678/10분"); // 대리점이 주소만 바꾸고 전화와 지연분은 둔다
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("driver@fcm").addData("message", "039*D" + one("select 요청키 from 목적지변경요청") + "O").build());
		waitFor(() -> "정상 변경이 되었습니다".equals(ShadowToast.getTextOfLatestToast()));
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty()); // 결과는 변경 화면만 받는다
		GlobalClass._iLastJobRecoveryModeTrackingFlag_ = 1;
		// Starting DEService again performs the reload that updates the main screen's list.
		ServiceController<DEService> de = Robolectric.buildService(DEService.class).create().startCommand(0, 1); // 주 화면이 청한 새로 읽기
		ListView calls = main.findViewById(R.id.jobmain_list);
		waitFor(() -> {
			// Each poll advances the main looper by 500 ms, so the screen's timed redraws run
			// before the row is read.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // 주 화면은 0.5초마다 다시 그린다
			return ((String) calls.getAdapter().getItem(0)).contains("서울 서대문구 연희로 10 ☎01012345678/10분");
		});
		de.destroy();
	}

	@Test
	public void storeChargeMovesTheDriversPointsToTheStore() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 대리점설정 (대리점명, 설정명, 값) values ('서부대리점', '상점충전허용', '1')").get();
		// Every existing driver's points are zeroed and this driver is inserted with 50000, so
		// only the new row's balance matters.
		DBAsyncClass.ExecuteAsync("update 기사 set 포인트 = 0").get();
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 기사명, 대리점명, 포인트) values ('han', '한기사', '서부대리점', 50000)").get();
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 충전금) values ('꽃집', '서부대리점', 1000)").get();
		ChargeStoreActivity a = Robolectric.buildActivity(ChargeStoreActivity.class).setup().get();
		ListView stores = a.findViewById(R.id.chargestore_list_mainlist);
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 1);
		stores.performItemClick(null, 0, 0);
		waitFor(() -> GlobalClass.sSelectedStoreName.startsWith("꽃집"));
		// The remaining points shown are the driver's 50000 with a thousands separator.
		waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.chargestore_workerremainpoint)).getText().toString().equals("50,000")); // 충전할 수 있는 포인트
		android.widget.EditText money = a.findViewById(R.id.chargestore_text_money);
		// Worked: 1천 gives 1000, 1백 makes it 1100, 지우기 clears it to empty, and 1만 twice gives
		// 20000.
		for (String b : new String[]{"1천", "1백", "지우기", "1만", "1만"}) { // 단추마다 그 글씨대로: 1,000 과 100 을 더하고, 지우고, 10,000 씩 더한다
			button(a, b).performClick();
			if (b.equals("1백")) assertEquals("1100", money.getText().toString());
		}
		assertEquals("20000", money.getText().toString());
		((android.widget.EditText) a.findViewById(R.id.chargestore_chargepassword)).setText("123");
		android.view.View charge = a.findViewById(R.id.chargestore_button_charge);
		// SlowLink relays to the real server with a delay. The preference is pointed at the
		// relay's port and ServerRandomPortSet is called again so the charge request goes through
		// it.
		try (StandIns.SlowLink slow = new StandIns.SlowLink(server.getPort())) { // 서버의 답이 늦다
			GlobalClass.SharedPreferenceSet("CallManServerPorts", String.valueOf(slow.relay.getLocalPort()));
			GlobalClass.ServerRandomPortSet();
			charge.performClick();
			// held counts requests the relay is holding, so a value above 0 means the charge has
			// been sent and is waiting for its reply.
			waitFor(() -> slow.held.get() > 0); // 충전 요청이 서버로 가는 중
			ToolsClass.Sleep(300);
			// Sleeping and idling the main looper runs any pending UI work, so the disabled state
			// is checked after the screen has had its chance to re-enable the button.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertFalse(charge.isEnabled()); // 답이 오기까지 다시 눌러 두 번 충전할 수 없다
		}
		// Once the reply arrives after the slow link closes, the button is enabled again.
		waitFor(charge::isEnabled);
		// Worked: the store had 1000 and gains the 20000 charged, giving 21000; the driver keeps
		// 50000 - 20000 = 30000.
		waitForValue("select 충전금 from 상점", "21000");
		assertEquals("30000", one("select 포인트 from 기사 where 기사아이디 = 'han'"));
		// The points ledger records the charge as a negative amount, -20000, with the store's name
		// in 내용.
		assertEquals("-20000 상점충전차감(상점:꽃집)", one("select cast(금액 as varchar(20)) + ' ' + 내용 from 기사포인트내역 where 기사명 = '한기사'"));
	}

	@Test
	public void payViewTakesCashAndTheCardServerReportsACardResult() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, 카드단말기암호) values ('빵가게', '서부대리점', '5556667777', '1234567890', 'pw')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 카드결제요청금액, 대리점명, 배정담당) values (getdate(), 3, '빵가게', '남가좌동 9', 9000, '9000', '서부대리점', '한기사')").get();
		String callId = one("select max(전표번호) from 콜테이블");
		JobMainActivity main = mainScreenWithTheAssignedCallSelected();
		main.findViewById(R.id.jobmain_pay).performClick();
		// This store has no 기본VAN, so pay opens PayViewDoActivity rather than a VAN list.
		Intent toPayView = waitForStart(main, PayViewDoActivity.class); // 카드 VAN 이 없는 상점
		PayViewDoActivity pay = Robolectric.buildActivity(PayViewDoActivity.class, toPayView).setup().get();
		// sPayViewStartOrderMoney is filled from the server's payment info; its "9000" matches the
		// call's 카드결제요청금액.
		waitFor(() -> GlobalClass.sPayViewStartOrderMoney.equals("9000")); // 서버의 결제 정보

		// 카드 결제 내역: 카드 서버에 요청을 남기고 카드앱을 연다
		pay.onClickPayReview(null);
		waitForValue("select count(*) from 카드요청 where 전표번호 = '" + callId + "'", "1");
		// 카드앱이 승인을 카드 서버에 알리고 결과 화면을 연다
		DBAsyncClass.ExecuteAsync("update 카드요청 set 상태 = 'accept'").get();
		Robolectric.buildActivity(CardPayResult.class).setup();
		// CardPayResult reads the accepted request and sets the call's 결제결과 to 1.
		waitForValue("select 결제결과 from 콜테이블 where 전표번호 = " + callId, "1");

		// 현금 결제는 상점 승인 대기 (3)
		DBAsyncClass.ExecuteAsync("update 콜테이블 set 결제결과 = ''").get();
		Robolectric.buildActivity(PayViewDoActivity.class).setup().get().onClickCashGet(null);
		CashGetInputActivity cash = Robolectric.buildActivity(CashGetInputActivity.class, waitForStart(main, CashGetInputActivity.class)).setup().get();
		((android.widget.EditText) cash.findViewById(R.id.cashgetinput_moneyinput)).setText("9000");
		assertEquals(android.view.View.GONE, cash.findViewById(R.id.layoutSplitMonth).getVisibility()); // 할부는 카드 화면에만
		button(cash, "확인").performClick();
		// A cash payment leaves 결제결과 3 with the amount entered, giving "3/9000".
		waitForValue("select 결제결과 + '/' + 결제금액 from 콜테이블 where 전표번호 = " + callId, "3/9000");
	}
}
