/*
 * Runs the card-payment screens end to end under Robolectric against a DispatchDbServer. Each flow
 * goes from the main screen's pay button to the store's pay list, then the amount screen, then the
 * result screen. The result screen hands the request to an external payment app, found by package
 * name, URI scheme or intent action. Each test then feeds that app's reply back as an activity
 * result, a view intent or a broadcast, and checks the history row and the call's payment columns.
 * It then reopens the list and cancels the row the same way. The store's 기본VAN value in each test
 * matches the list screen that test expects to open.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;

/**
 * Robolectric simulates the activities, the package manager and the started-intent queues in the
 * JVM, so no device or payment app is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
	/**
	 * A fresh server is started before each test and closed after it, and the slowDatabase blocks
	 * below wrap this instance.
	 */
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		// The agency name passed here matches the 대리점명 in the rows each test inserts, so the
		// inserted call belongs to this driver.
		loggedIn("nam", "남기사", "마포대리점");
		// KSNET 결제앱이 깔려 있다
		PackageInfo app = new PackageInfo();
		app.packageName = "com.mtouch.ksr03";
		app.setLongVersionCode(300);
		// Registering the package with the shadow package manager makes the app's lookups for the
		// payment app succeed. The intents aimed at it are only queued, never run.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	@After
	public void stop() throws Exception {
		// Closing the server here keeps one test's rows from being seen by the next test's new
		// instance.
		db.close();
	}

	// 주 화면에서 배정된 콜을 골라 결제를 누르면 상점의 VAN 결제 목록이 열린다
	private static <T extends Activity> T payListFromMainScreen(Class<T> listScreen) throws Exception {
		// Pressing pay with the assigned call selected lets the main screen choose the list
		// screen, and waitForStart fails unless it is the expected class.
		JobMainActivity main = mainScreenWithTheAssignedCallSelected();
		main.findViewById(R.id.jobmain_pay).performClick();
		// Building from the intent the main screen started, not a bare one, gives the list screen
		// whatever extras the main screen attached.
		return Robolectric.buildActivity(listScreen, waitForStart(main, listScreen)).setup().get();
	}

	@Test
	public void aCallsCardPaymentGoesToTheKsnetAppIsSavedListedAndCancelled() throws Exception {
		// 카드단말기 'DPT0001' is the value the approval reply later echoes as Dpt_Id.
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, 기본VAN) values ('국밥집', '마포대리점', '1234567890', 'DPT0001', 'ksnetvan')").get();
		// 카드결제요청금액 is stored as the text '15000'; it is what the amount screen pre-fills, as
		// checked below.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 카드결제요청금액, 대리점명, 배정담당) values (getdate(), 3, '국밥집', '망원동 1', 4000, '15000', '마포대리점', '남기사')").get();
		// max(전표번호) is the number of the row just inserted, and it ties the history row back to
		// this call.
		String callId = one("select max(전표번호) from 콜테이블");
		KsnetVanPgPayListActivity list = payListFromMainScreen(KsnetVanPgPayListActivity.class);

		button(list, "카드 결제").performClick();
		KsnetVanPgCashGetInputActivity amount = Robolectric.buildActivity(KsnetVanPgCashGetInputActivity.class, waitForStart(list, KsnetVanPgCashGetInputActivity.class)).setup().get();
		// Commas are removed before comparing, so a pre-filled "15,000" and a plain "15000" both
		// pass.
		assertEquals("15000", ((EditText) amount.findViewById(R.id.cashgetinput_moneyinput)).getText().toString().replace(",", ""));
		button(amount, "확인").performClick();
		KsnetVanPgResultActivity result = Robolectric.buildActivity(KsnetVanPgResultActivity.class, waitForStart(amount, KsnetVanPgResultActivity.class)).setup().get();

		// 결제앱이 받아 승인하고 돌려준다
		Intent[] started = new Intent[1];
		// The loop drains the application-wide started-intent queue until it reaches the one aimed
		// at the payment package, skipping any other screens started on the way. The one-element
		// array lets the lambda hand the intent out.
		waitFor(() -> { started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); return started[0] != null && started[0].getComponent() != null && started[0].getComponent().getPackageName().equals("com.mtouch.ksr03"); });
		Intent toApp = started[0];
		assertEquals("com.mtouch.ksr03", toApp.getComponent().getPackageName());
		assertEquals("vanPayment", toApp.getStringExtra("action"));
		// A second request is read from the result screen's own queue, which holds only what this
		// screen started.
		button(result, "VAN 결제").performClick(); // 화면의 VAN 결제 단추도 같은 요청을 보낸다
		Intent fromButton = shadowOf(result).getNextStartedActivity();
		assertEquals("vanPayment", fromButton.getStringExtra("action"));
		// The amount travels as bytes padded to 12 digits: 15000 becomes "000000015000".
		assertEquals("000000015000", new String(((HashMap<String, byte[]>) fromButton.getSerializableExtra("AdminInfo_Hash")).get("TotalAmount")));
		// The reply map mimics the payment app's result. authCd is the approval number that the
		// history row is looked up by later.
		HashMap<String, String> approved = new HashMap<>();
		approved.put("TelegramType", "0210");
		approved.put("authCd", "77001122");
		approved.put("TotalAmount", "000000015000");
		approved.put("regDate", "261217130000");
		approved.put("CardName", "한빛카드");
		approved.put("number", "123456******");
		approved.put("Dpt_Id", "DPT0001");
		// Try-with-resources lifts the slowdown before the waits below, so the saves can then
		// complete.
		try (AutoCloseable slow = slowDatabase(db)) { // 느린 망에서도 결과 화면은 저장을 기다리지 않는다
			// receiveResult passes the original request intent back, as a real activity result
			// would, so the screen can pair the reply with its request.
			quickly(() -> shadowOf(result).receiveResult(toApp, Activity.RESULT_OK, new Intent().putExtra("isSuccess", true).putExtra("action", "vanPayment").putExtra("resultData", approved)));
		}
		// The history row must carry both the approval number and this call's number, which proves
		// the save linked it to the call.
		waitForValue("select count(*) from KsnetVanPgCardHistory where sAuthNo = '77001122' and sCallIdNoLink = '" + callId + "'", "1");
		waitForValue("select 결제결과 from 콜테이블 where 전표번호 = " + callId, "1");

		// A new list instance built without extras must find the saved payment by reading history
		// on its own.
		KsnetVanPgPayListActivity again = Robolectric.buildActivity(KsnetVanPgPayListActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.cardpaylist_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// getView with a null convertView inflates a standalone row, so its cancel button can be
		// clicked outside layout.
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(((TextView) row.findViewById(R.id.mcpaylist_line_authno)).getText().toString().contains("77001122"));

		// 목록에서 취소: 결제앱이 취소를 받아 돌려준다
		try (AutoCloseable slow = slowDatabase(db)) { // 느린 망에서도 취소 단추는 화면을 잡지 않는다
			quickly(() -> row.findViewById(R.id.mcpaylist_line_buttoncancel).performClick());
		}
		// The test builds the result screen from the intent the list started, then takes the
		// instance held in GlobalClass.oThisKsnetVanPgResultActivity, the one the app code itself
		// refers to.
		Robolectric.buildActivity(KsnetVanPgResultActivity.class, waitForStart(again, KsnetVanPgResultActivity.class)).setup();
		KsnetVanPgResultActivity cancel = (KsnetVanPgResultActivity) GlobalClass.oThisKsnetVanPgResultActivity;
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && started[0].getComponent().getPackageName().equals("com.mtouch.ksr03"));
		// The cancel reply starts from a copy of the approval, so it keeps authCd 77001122 and the
		// amount; only TelegramType changes.
		HashMap<String, String> cancelled = new HashMap<>(approved);
		cancelled.put("TelegramType", "0430");
		shadowOf(cancel).receiveResult(started[0], Activity.RESULT_OK, new Intent().putExtra("isSuccess", true).putExtra("action", "vanPayment").putExtra("resultData", cancelled));
		// After the cancel, the history row's nJobStatus must read "2" and the call's 결제금액 must be
		// reset to "0".
		waitForValue("select nJobStatus from KsnetVanPgCardHistory where sAuthNo = '77001122'", "2");
		waitForValue("select 결제금액 from 콜테이블 where 전표번호 = " + callId, "0");
	}

	// 카드결제요청금액이 없는 콜 (결제금액도 ''): 기사가 금액을 넣고, 승인된 금액이 콜에 남는다
	@Test
	public void aKsnetPgPaymentOnACallWithNoRequestedAmountIsRecordedOnTheCall() throws Exception {
		// This store selects 'ksnetpg' and fills the PG columns (카드단말기암호, PG가맹점), which takes the
		// same screens down the PG path.
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, 카드단말기암호, PG가맹점, 기본VAN) values ('만두집', '마포대리점', '5556667777', 'PGT0001', 'SER0001', 'MCHT01', 'ksnetpg')").get();
		// With no 카드결제요청금액 the amount field has nothing to pre-fill, so the driver's typed 12000
		// is the only amount source.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 대리점명, 배정담당) values (getdate(), 3, '만두집', '성산동 5', 3000, '마포대리점', '남기사')").get();
		String callId = one("select max(전표번호) from 콜테이블");
		KsnetVanPgPayListActivity list = payListFromMainScreen(KsnetVanPgPayListActivity.class);
		button(list, "카드 결제").performClick();
		KsnetVanPgCashGetInputActivity amount = Robolectric.buildActivity(KsnetVanPgCashGetInputActivity.class, waitForStart(list, KsnetVanPgCashGetInputActivity.class)).setup().get();
		((EditText) amount.findViewById(R.id.cashgetinput_moneyinput)).setText("12000");
		button(amount, "확인").performClick();
		KsnetVanPgResultActivity result = Robolectric.buildActivity(KsnetVanPgResultActivity.class, waitForStart(amount, KsnetVanPgResultActivity.class)).setup().get();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && started[0].getComponent() != null && started[0].getComponent().getPackageName().equals("com.mtouch.ksr03"));
		// The PG path sends action "paymentRequest", where the VAN path in the first test sends
		// "vanPayment".
		assertEquals("paymentRequest", started[0].getStringExtra("action")); // PG
		HashMap<String, String> approved = new HashMap<>();
		approved.put("TelegramType", "0210");
		approved.put("authCd", "66001122");
		approved.put("TotalAmount", "000000012000");
		approved.put("regDate", "261217133000");
		approved.put("CardName", "한빛카드");
		approved.put("trxId", "TRX01");
		shadowOf(result).receiveResult(started[0], Activity.RESULT_OK, new Intent().putExtra("isSuccess", true).putExtra("action", "paymentRequest").putExtra("resultData", approved));
		// Joining the two columns in SQL checks both in one query: 결제결과 1 and the approved 12000
		// give "1/12000".
		waitForValue("select 결제결과 + '/' + 결제금액 from 콜테이블 where 전표번호 = " + callId, "1/12000");
	}

	@Test
	public void aCallsKiccPaymentGoesToTheKiccAppIsSavedListedAndCancelled() throws Exception {
		// This test installs a second package, so the KICC screens find their own app while the
		// package from start() is also present.
		PackageInfo kicc = new PackageInfo();
		kicc.packageName = "kr.co.kicc.ecm";
		kicc.setLongVersionCode(100);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kicc);
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, 기본VAN) values ('횟집', '마포대리점', '2223334444', 'TID0002', 'kicc')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 카드결제요청금액, 대리점명, 배정담당) values (getdate(), 3, '횟집', '합정동 2', 3500, '22000', '마포대리점', '남기사')").get();
		String callId = one("select max(전표번호) from 콜테이블");
		KiccPayListActivity list = payListFromMainScreen(KiccPayListActivity.class);
		button(list, "카드 결제").performClick();
		KICCCashGetInputActivity amount = Robolectric.buildActivity(KICCCashGetInputActivity.class, waitForStart(list, KICCCashGetInputActivity.class)).setup().get();
		button(amount, "확인").performClick();
		// The confirm button is checked right after the click, before any reply, to show it is
		// disabled while the app is being called.
		assertFalse(button(amount, "확인").isEnabled()); // 결제앱을 부르는 동안 두 번 눌리지 않는다
		Robolectric.buildActivity(KiccResultActivity.class, waitForStart(amount, KiccResultActivity.class)).setup();
		// As with the other result screen, the instance that receives the reply is the one the
		// screen registered in GlobalClass.
		KiccResultActivity result = (KiccResultActivity) GlobalClass.oThisKICCResultActivity;

		// KICC 앱이 받아 승인하고 돌려준다
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && started[0].getComponent().getPackageName().equals("kr.co.kicc.ecm"));
		Intent toApp = started[0];
		// TOTAL_AMOUNT comes from the call's 카드결제요청금액 '22000', since the confirm button was
		// pressed without editing the amount.
		assertEquals("22000", toApp.getStringExtra("TOTAL_AMOUNT"));
		// APPCALL_TRAN_NO is copied from the request so the reply carries the same transaction
		// number the screen sent out.
		Intent approved = new Intent().putExtra("APPCALL_TRAN_NO", toApp.getStringExtra("APPCALL_TRAN_NO")).putExtra("TRAN_TYPE", "credit")
				.putExtra("RESULT_CODE", "0000").putExtra("APPROVAL_NUM", "55443322").putExtra("APPROVAL_DATE", "261217140000").putExtra("TOTAL_AMOUNT", "22000")
				.putExtra("CARD_NAME", "한빛카드").putExtra("CARD_NUM", "4321********").putExtra("SHOP_BIZ_NUM", "2223334444").putExtra("SHOP_NAME", "횟집");
		try (AutoCloseable slow = slowDatabase(db)) { // 느린 망에서도 결과 화면은 저장을 기다리지 않는다
			quickly(() -> shadowOf(result).receiveResult(toApp, Activity.RESULT_OK, approved));
		}
		waitForValue("select count(*) from KiccCardHistory where sAuthNo = '55443322' and sCallIdNoLink = '" + callId + "'", "1");
		waitForValue("select 결제결과 from 콜테이블 where 전표번호 = " + callId, "1");
		KiccPayListActivity again = Robolectric.buildActivity(KiccPayListActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.cardpaylist_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

		// 목록에서 취소: KICC 앱이 취소를 받아 돌려준다
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.mcpaylist_line_buttoncancel).performClick();
		Robolectric.buildActivity(KiccResultActivity.class, waitForStart(again, KiccResultActivity.class)).setup();
		KiccResultActivity cancel = (KiccResultActivity) GlobalClass.oThisKICCResultActivity;
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && started[0].getComponent().getPackageName().equals("kr.co.kicc.ecm"));
		// A cancel from the list is sent with TRAN_TYPE "credit_cancel" rather than "credit".
		assertEquals("credit_cancel", started[0].getStringExtra("TRAN_TYPE"));
		// new Intent(approved) copies every approval extra; the test then swaps in the cancel
		// request's transaction number, sets the cancel type and adds ORG_APPROVAL_NUM pointing at
		// 55443322.
		shadowOf(cancel).receiveResult(started[0], Activity.RESULT_OK, new Intent(approved).putExtra("APPCALL_TRAN_NO", started[0].getStringExtra("APPCALL_TRAN_NO"))
				.putExtra("TRAN_TYPE", "credit_cancel").putExtra("ORG_APPROVAL_NUM", "55443322"));
		waitForValue("select nJobStatus from KiccCardHistory where sAuthNo = '55443322'", "2");
	}

	@Test
	public void aCallsJtnetPaymentGoesByDeepLinkComesBackSavedListedAndCancelled() throws Exception {
		// 주소, 대표자 and 전화 are filled here because the receipt check below expects them to appear in
		// the receipt link.
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, 기본VAN, 주소, 대표자, 전화) values ('떡집', '마포대리점', '3334445555', 'JT00003', 'jtnet', '서울 마포구 서교동 3', '백사장', '0233334444')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 대리점명, 배정담당) values (getdate(), 3, '떡집', '서교동 3', 3000, '마포대리점', '남기사')").get();
		String callId = one("select max(전표번호) from 콜테이블");
		JTNetPayListActivity list = payListFromMainScreen(JTNetPayListActivity.class);
		button(list, "카드 결제").performClick();
		JTNetCashGetInputActivity amount = Robolectric.buildActivity(JTNetCashGetInputActivity.class, waitForStart(list, JTNetCashGetInputActivity.class)).setup().get();
		((EditText) amount.findViewById(R.id.cashgetinput_moneyinput)).setText("11000"); // 카드결제요청금액이 없는 콜
		button(amount, "확인").performClick();

		// JTNet 앱이 받아 승인하고 jtcblcw://default 로 돌려준다
		Intent[] started = new Intent[1];
		// This app is reached by a deep link, so the request is matched by the URI scheme instead
		// of a package name.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && "fpispjtnet".equals(started[0].getScheme()));
		android.net.Uri request = started[0].getData();
		// splpc carries the supply value, not the total: 11000 / 1.1 = 10000, which leaves 1000 as
		// tax.
		assertEquals("10000", request.getQueryParameter("splpc"));
		assertEquals("JT00003", request.getQueryParameter("trmnlNo")); // 상점의 단말기
		// The reply is built as the app's return URI. aditInfo is echoed from the request so the
		// result screen can tie the reply to it.
		android.net.Uri reply = android.net.Uri.parse("jtcblcw://default").buildUpon().appendQueryParameter("cardCashSe", "CARD").appendQueryParameter("delngSe", "1")
				.appendQueryParameter("setleSuccesAt", "O").appendQueryParameter("confmNo", "88776655").appendQueryParameter("confmDe", "261217")
				.appendQueryParameter("confmTime", "150000").appendQueryParameter("cardNo", "5555********").appendQueryParameter("instlmtMonth", "0")
				.appendQueryParameter("issuCmpnyNm", "한빛카드").appendQueryParameter("puchasCmpnyNm", "한빛카드").appendQueryParameter("aditInfo", request.getQueryParameter("aditInfo")).build();
		// Building JTNetPayResultActivity with ACTION_VIEW on that URI stands in for the app
		// reopening the result screen through its link.
		Robolectric.buildActivity(JTNetPayResultActivity.class, new Intent(Intent.ACTION_VIEW, reply)).setup();
		waitForValue("select count(*) from JTNetCardHistory where sAuthNo = '88776655' and sCallIdNoLink = '" + callId + "'", "1");
		waitForValue("select 결제결과 + '/' + 결제금액 from 콜테이블 where 전표번호 = " + callId, "1/11000");
		// 승인 영수증에는 상점의 주소, 대표자, 전화가 있다
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && "receipt".equals(started[0].getData().getHost()));
		// The three merchant fields are joined with "|" so one assertion shows all three.
		assertEquals("서울 마포구 서교동 3|백사장|0233334444", started[0].getData().getQueryParameter("mrhstAdres") + "|"
				+ started[0].getData().getQueryParameter("mrhstRprsntv") + "|" + started[0].getData().getQueryParameter("mrhstTelno"));
		JTNetPayListActivity again = Robolectric.buildActivity(JTNetPayListActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.cardpaylist_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

		// 목록에서 취소: JTNet 앱이 취소 결과를 돌려준다
		TextView cancelWord = rows.getAdapter().getView(0, null, rows).findViewById(R.id.mcpaylist_line_buttoncancel);
		assertEquals("취소", cancelWord.getText().toString());
		cancelWord.performClick();
		// The host is checked because a receipt link uses the same scheme and could otherwise be
		// taken for the cancel request.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && "fpispjtnet".equals(started[0].getScheme())
				&& "default".equals(started[0].getData().getHost())); // 영수증 화면 (receipt) 이 아닌 결제 요청
		// delngSe is "0" on the cancel request, against "1" on the approval reply above.
		assertEquals("0", started[0].getData().getQueryParameter("delngSe"));
		// clearQuery drops the approval's parameters before the cancel's are added, so no approval
		// value leaks into the cancel reply; aditInfo comes from the cancel request.
		android.net.Uri cancelled = reply.buildUpon().clearQuery().appendQueryParameter("cardCashSe", "CARD").appendQueryParameter("delngSe", "0")
				.appendQueryParameter("setleSuccesAt", "O").appendQueryParameter("confmNo", "88776655").appendQueryParameter("confmDe", "261217")
				.appendQueryParameter("confmTime", "151000").appendQueryParameter("cardNo", "5555********").appendQueryParameter("instlmtMonth", "0")
				.appendQueryParameter("issuCmpnyNm", "한빛카드").appendQueryParameter("puchasCmpnyNm", "한빛카드").appendQueryParameter("aditInfo", started[0].getData().getQueryParameter("aditInfo")).build();
		Robolectric.buildActivity(JTNetPayResultActivity.class, new Intent(Intent.ACTION_VIEW, cancelled)).setup();
		waitForValue("select nJobStatus from JTNetCardHistory where sAuthNo = '88776655'", "2");
	}

	@Test
	public void aJtnetReceiptFromThePaymentListSplitsTheTotalIntoSupplyValueAndTax() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, 기본VAN) values ('떡집', '마포대리점', '3334445555', 'JT00003', 'jtnet')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 대리점명, 배정담당) values (getdate(), 3, '떡집', '서교동 3', 3000, '마포대리점', '남기사')").get();
		// The history row is inserted directly with a total of 33000, so this test covers only the
		// list's receipt button and not a payment.
		DBAsyncClass.ExecuteParamAsync("insert into JTNetCardHistory (sUserWorkerId, sCallIdNoLink, nJobStatus, sResultCode, nTotalMoney, sAuthDate, sAuthNo, sStoreBusinessNo, sCardName, sCardNo, sStoreNameReturned, sStoreCatId) "
				+ "values ('nam', ?, 1, '1', 33000, '20261217150000', '88776655', '3334445555', '한빛카드', '5555********', '떡집', 'JT00003')", one("select max(전표번호) from 콜테이블")).get();
		JobMainActivity main = mainScreenWithTheAssignedCallSelected();
		main.findViewById(R.id.jobmain_pay).performClick();
		// The controller is built outside the slow block, but setup() runs inside it, so only the
		// screen's creation is timed.
		org.robolectric.android.controller.ActivityController<JTNetPayListActivity> opening = Robolectric.buildActivity(JTNetPayListActivity.class, waitForStart(main, JTNetPayListActivity.class));
		try (AutoCloseable slow = slowDatabase(db)) { // 느린 망에서도 목록 화면은 곧 뜨고, 목록은 답이 오면 찬다
			quickly(opening::setup);
		}
		JTNetPayListActivity list = opening.get();
		ListView rows = list.findViewById(R.id.cardpaylist_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.mcpaylist_line_buttonreceipt).performClick();
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && started[0].getData() != null && "receipt".equals(started[0].getData().getHost()));
		// Worked: 33000 / 1.1 gives 30000 as supply value and 3000 as tax. Truncating the double
		// instead would give 29999 and 3001, which this expected value rules out.
		assertEquals("30000/3000", started[0].getData().getQueryParameter("splpc") + "/" + started[0].getData().getQueryParameter("vat")); // 33000 / 1.1 은 double 로 29999.99…
	}

	@Test
	public void aCallsKisPaymentComesBackByBroadcastSavedListedAndCancelled() throws Exception {
		// The KIS app is found by intent action; installing its package still lets the screens
		// detect the app.
		PackageInfo kis = new PackageInfo();
		kis.packageName = "com.kismobile";
		kis.setLongVersionCode(60);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kis);
		DBAsyncClass.ExecuteAsync("insert into 상점 (상점명, 대리점명, 사업자번호, 카드단말기, KIS가맹번호, 기본VAN) values ('초밥집', '마포대리점', '4445556666', 'CAT00041234', 'V001', 'kis')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 카드결제요청금액, 대리점명, 배정담당) values (getdate(), 3, '초밥집', '연남동 4', 4500, '33000', '마포대리점', '남기사')").get();
		String callId = one("select max(전표번호) from 콜테이블");
		KisPayListActivity list = payListFromMainScreen(KisPayListActivity.class);
		button(list, "카드 결제").performClick();
		KISCashGetInputActivity amount = Robolectric.buildActivity(KISCashGetInputActivity.class, waitForStart(list, KISCashGetInputActivity.class)).setup().get();
		button(amount, "확인").performClick();
		KisResultActivity result = Robolectric.buildActivity(KisResultActivity.class, waitForStart(amount, KisResultActivity.class)).setup().get();

		// KIS 앱이 받아 승인하고 방송으로 알린다
		Intent[] started = new Intent[1];
		// The request is matched by its action "com.kismobile.pay" rather than by package.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && "com.kismobile.pay".equals(started[0].getAction()));
		assertEquals(33000, started[0].getIntExtra("amount", 0));
		// serialNo is the first seven characters of the store's terminal: "CAT00041234" becomes
		// "CAT0004".
		assertEquals("CAT0004", started[0].getStringExtra("serialNo")); // 상점 단말기 CAT00041234
		HashMap<String, String> approved = new HashMap<>();
		// The uuid is echoed from the request's extras, read as an object and turned to text, so
		// the broadcast reply can be paired with it.
		approved.put("uuid", String.valueOf(started[0].getExtras().get("uuid")));
		approved.put("outReplyCode", "0000");
		approved.put("outAuthNo", "99001122");
		approved.put("outAuthDate", "261217160000");
		approved.put("inTranAmt", "33000");
		approved.put("outIssuerName", "한빛카드");
		approved.put("outTradeType", "D1");
		try (AutoCloseable slow = slowDatabase(db)) { // 느린 망에서도 방송을 받는 UI 스레드는 저장을 기다리지 않는다
			quickly(() -> {
				// The reply arrives as a broadcast with action android.intent.action.MAIN and a
				// "result" extra. Idling the main looper inside quickly() delivers it there, so
				// the time taken to handle it is measured.
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MAIN").putExtra("result", approved));
				shadowOf(android.os.Looper.getMainLooper()).idle();
			});
		}
		waitForValue("select count(*) from KisCardHistory where sAuthNo = '99001122' and sCallIdNoLink = '" + callId + "'", "1");
		// The result screen must start the main screen once the reply is handled.
		waitForStart(result, JobMainActivity.class); // 처리를 마친 결과 화면은 주 화면으로 돌아간다
		KisPayListActivity again = Robolectric.buildActivity(KisPayListActivity.class).setup().get();
		ListView rows = again.findViewById(R.id.cardpaylist_listview);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

		// 목록에서 취소: KIS 앱이 취소하고 방송으로 알린다
		again._ListViewCancelJobStart(0);
		Robolectric.buildActivity(KisResultActivity.class, waitForStart(again, KisResultActivity.class)).setup();
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && "com.kismobile.pay".equals(started[0].getAction()));
		assertEquals("cancel", started[0].getStringExtra("mode"));
		// The cancel reply keeps the approval number but takes the new request's uuid, trade type
		// "D4" and a negative amount, -33000.
		HashMap<String, String> cancelled = new HashMap<>(approved);
		cancelled.put("uuid", String.valueOf(started[0].getExtras().get("uuid")));
		cancelled.put("outTradeType", "D4");
		cancelled.put("inTranAmt", "-33000");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.MAIN").putExtra("result", cancelled));
		waitForValue("select nJobStatus from KisCardHistory where sAuthNo = '99001122'", "2");
	}

	// README 의 McPaymentAPI 예: 결제 모듈 앱에 요청을 보내고, 그 앱이 다시 연 화면에서 답을 읽는다
	@Test
	public void theReadmeMcPaymentExampleSendsARequestAndReadsTheReply() {
		PackageInfo module = new PackageInfo();
		module.packageName = "com.dranerio.icpayon";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(module);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// This test calls McPaymentAPI directly, outside the app's screens, with a module package
		// installed so the request has a target.
		com.dranerio.call.api.McPaymentAPI api = com.dranerio.call.api.McPaymentAPI.getInstance();
		com.dranerio.call.bean.PaymentInfoBean request = new com.dranerio.call.bean.PaymentInfoBean();
		request.setPaymentCode("L01");
		request.setPaymentBussNo("3334445555");
		// The package and class name given in the request are the activity's own; the module app
		// reopens that screen with its reply.
		request.setPackageName(activity.getPackageName());
		request.setClassName(activity.getClass().getName());
		request.setPaymentTradeNo("1001");
		request.setPaymentTotalPrice(15000);
		// startRequestPayment returns 0 and starts an intent addressed to the module package.
		assertEquals(0, api.startRequestPayment(activity, request));
		assertEquals("com.dranerio.icpayon", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Each pair is a raw reply and the result code expected from parsing it. The well-formed
		// reply yields "0000", and "??", which cannot be parsed, yields "MC40" instead of
		// throwing.
		for (String[] answer : new String[][]{{"RD01  P01    0000", "0000"}, {"??", "MC40"}}) {
			// The reply reaches the reopened screen as the bytes of a "param" extra;
			// getPaymentReturnData reads them out and parseReturnPayment splits them into fields.
			Activity reopened = Robolectric.buildActivity(Activity.class, new Intent().putExtra("param", answer[0].getBytes())).setup().get();
			assertEquals(answer[1], api.parseReturnPayment(api.getPaymentReturnData(reopened)).getTradeResultCode());
		}
	}
}
