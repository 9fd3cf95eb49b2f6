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
		DBAsyncClass.ExecuteAsync("insert into 대리점설정 (대리점명, 설정명, 값) values ('서부대리점', '전체보기', '1')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 배정담당, 대리점명) values (getdate(), 2, '피자집', '서구 2번지', '오기사', '서부대리점'), "
				+ "(getdate(), 1, '대기상점', '서구 3번지', '', '서부대리점'), (getdate(), 2, '남의상점', '동구', '박기사', '동부대리점')").get();
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		GlobalClass.iCurJobMode_Sync = 2;
		main.findViewById(R.id.jobmain_viewall).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		while (i != null && !i.getComponent().getClassName().equals(JobMainViewAllActivity.class.getName())) i = shadowOf(main).getNextStartedActivity();
		JobMainViewAllActivity all = Robolectric.buildActivity(JobMainViewAllActivity.class, i).setup().get();
		ListView lv = all.findViewById(R.id.jobmainviewall_mainlist);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 && lv.getAdapter().getView(0, null, lv) != null
				&& ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.jobmainviewall_line_storename)).getText().toString().contains("피자집"));
		assertTrue(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.jobmainviewall_line_workername)).getText().toString().contains("오기사"));
	}

	@Test
	public void anAlertForTheDriverOpensAndIsConfirmedOnTheServer() throws Exception {
		DBAsyncClass.ExecuteParamAsync("insert into 기사알림 (대리점명, 기사명, 상점명, 상점대리점명, 내용) values ('서부대리점', '한기사', '피자집', '서부대리점', '포장 두개입니다')").get();
		GlobalClass.CheckSetAlertMain();
		assertTrue(DataClass.bAlertMsgExistsFlag);
		Intent toAlert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlertShowActivity.class.getName(), toAlert.getComponent().getClassName());
		AlertShowActivity alert = Robolectric.buildActivity(AlertShowActivity.class, toAlert).setup().get();
		assertTrue(((TextView) alert.findViewById(R.id.alertshow_alerttext1)).getText().toString().contains("포장 두개입니다"));
		alert.onClickAlertCanceled(alert.findViewById(R.id.alertshow_alerttext1));
		waitForValue("select 확인 from 기사알림", "1");
		waitFor(() -> GlobalClass.sAlertShowCompletedNo.equals(GlobalClass.sWorkerAlertNoStore));
	}

	@Test
	public void storeChargeMovesTheDriversPointsToTheStore() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 대리점설정 (대리점명, 설정명, 값) values ('서부대리점', '상점충전허용', '1')").get();
		DBAsyncClass.ExecuteAsync("update 기사 set 포인트 = 0").get();
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 기사명, 대리점명, 포인트) values ('han', '한기사', '서부대리점', 50000)").get();
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 충전금) values ('꽃집', '서부대리점', 1000)").get();
		ChargeStoreActivity a = Robolectric.buildActivity(ChargeStoreActivity.class).setup().get();
		ListView stores = a.findViewById(R.id.chargestore_list_mainlist);
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 1);
		stores.performItemClick(null, 0, 0);
		waitFor(() -> GlobalClass.sSelectedStoreName.startsWith("꽃집"));
		waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.chargestore_workerremainpoint)).getText().toString().equals("50,000")); // 충전할 수 있는 포인트
		((android.widget.EditText) a.findViewById(R.id.chargestore_text_money)).setText("20000");
		((android.widget.EditText) a.findViewById(R.id.chargestore_chargepassword)).setText("123");
		a.findViewById(R.id.chargestore_button_charge).performClick();
		waitForValue("select 충전금 from 상점", "21000");
		assertEquals("30000", one("select 포인트 from 기사 where 기사아이디 = 'han'"));
	}

	@Test
	public void payViewTakesCashAndTheCardServerReportsACardResult() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, 카드단말기암호) values ('빵가게', '서부대리점', '5556667777', '1234567890', 'pw')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 카드결제요청금액, 대리점명, 배정담당) values (getdate(), 3, '빵가게', '남가좌동 9', 9000, '9000', '서부대리점', '한기사')").get();
		String callId = one("select max(전표번호) from 콜테이블");
		DataClass.PartRefreshDataIngAsync().get();
		GlobalClass.iCurJobMode_Sync = 2;
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		ListView calls = main.findViewById(R.id.jobmain_list);
		waitFor(() -> calls.getAdapter().getCount() == 1);
		calls.performItemClick(null, 0, 0);
		main.findViewById(R.id.jobmain_pay).performClick();
		Intent toPayView = waitForStart(main, PayViewDoActivity.class); // 카드 VAN 이 없는 상점
		PayViewDoActivity pay = Robolectric.buildActivity(PayViewDoActivity.class, toPayView).setup().get();
		waitFor(() -> GlobalClass.sPayViewStartOrderMoney.equals("9000")); // 서버의 결제 정보

		// 카드 결제 내역: 카드 서버에 요청을 남기고 카드앱을 연다
		pay.onClickPayReview(null);
		waitForValue("select count(*) from 카드요청 where 전표번호 = '" + callId + "'", "1");
		// 카드앱이 승인을 카드 서버에 알리고 결과 화면을 연다
		DBAsyncClass.ExecuteAsync("update 카드요청 set 상태 = 'accept'").get();
		Robolectric.buildActivity(CardPayResult.class).setup();
		waitForValue("select 결제결과 from 콜테이블 where 전표번호 = " + callId, "1");

		// 현금 결제는 상점 승인 대기 (3)
		DBAsyncClass.ExecuteAsync("update 콜테이블 set 결제결과 = ''").get();
		Robolectric.buildActivity(PayViewDoActivity.class).setup().get().onClickCashGet(null);
		CashGetInputActivity cash = Robolectric.buildActivity(CashGetInputActivity.class, waitForStart(main, CashGetInputActivity.class)).setup().get();
		((android.widget.EditText) cash.findViewById(R.id.cashgetinput_moneyinput)).setText("9000");
		cash.onClickOk(cash.findViewById(R.id.cashgetinput_moneyinput));
		waitForValue("select 결제결과 + '/' + 결제금액 from 콜테이블 where 전표번호 = " + callId, "3/9000");
	}
}
