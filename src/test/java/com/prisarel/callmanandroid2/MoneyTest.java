/*
 * Robolectric tests of two money screens that are reached from the settings menu. Each test gets a
 * fresh database server and a logged-in driver from start, and stop closes that server. A test
 * first writes its rows straight into the database with DBAsyncClass. It then opens the screen
 * through openFromSetup, which clicks the matching menu entry and builds the activity from the
 * intent that click started. Results are checked by polling screen text with waitFor, or a
 * database value with waitForValue, because the screens load and save asynchronously.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	/**
	 * Server for the current test only: a new one is started in start and closed in stop.
	 */
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		// The rows inserted below use this same driver name and agency, which is how the screens
		// find them.
		loggedIn("song", "송기사", "강남대리점");
	}

	@After
	public void stop() throws Exception {
		db.close();
	}

	/**
	 * Clicks every menu entry whose text equals label. If none matches, nothing is started,
	 * toScreen is null and the test fails at the class check.
	 */
	private static <T extends android.app.Activity> T openFromSetup(String label, Class<T> screen) {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		ListView menu = (ListView) shadowOf(setup).getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).equals(label)) menu.performItemClick(null, i, i);
		Intent toScreen = shadowOf(setup).getNextStartedActivity();
		assertEquals(screen.getName(), toScreen.getComponent().getClassName());
		// Building from the started intent hands the new screen whatever extras the menu put in
		// it.
		return Robolectric.buildActivity(screen, toScreen).setup().get();
	}

	@Test
	public void virtualAccountShowsWhatCanBeWithdrawnAndTakesARequest() throws Exception {
		// Balance 80000 and withdrawable amount 50000 differ, so the assertion below proves the
		// screen shows the withdrawable amount.
		DBAsyncClass.ExecuteAsync("insert into 가상계좌 (대리점명, 기사명, 가상계좌잔액, 출금가능액, 통합가상계좌출금은행, 통합가상계좌출금계좌번호, 통합가상계좌출금예금주, 출금여부) "
				+ "values ('강남대리점', '송기사', 80000, 50000, '한빛은행', '110-222-333', '송기사', '2')").get();
		VirtualAccountMoneyOutActivity a = openFromSetup("가상계좌 출금", VirtualAccountMoneyOutActivity.class);
		// The status text appears only after the screen's background load. waitFor idles the main
		// looper and retries every 50 ms, up to 300 times.
		waitFor(() -> ((TextView) a.findViewById(R.id.vamo_status)).getText().toString().equals("출금요청 가능"));
		assertEquals("50000", ((TextView) a.findViewById(R.id.vamo_money_available_amount)).getText().toString());

		((EditText) a.findViewById(R.id.vamo_request_money_input)).setText("30000");
		a.findViewById(R.id.vamo_request_button).performClick();
		// Takes HH:mm out of the current date-time string; for 23:55 this gives "23:55".
		String hm = ToolsClass.GetDateTimeStringNow().substring(11, 16);
		// Plain string comparison works because HH:mm is zero-padded. The two tests are joined
		// with OR because the window crosses midnight: "00:15" passes only the second test.
		if (hm.compareTo("23:49") >= 0 || hm.compareTo("00:40") <= 0) { // 은행 점검 시간에는 요청하지 않는다
			ToolsClass.Sleep(1000);
			assertEquals("", one("select 진행상태 from 가상계좌"));
			return;
		}
		// An accepted request changes the progress status and stores the requested 30000 as the
		// request amount.
		waitForValue("select 진행상태 from 가상계좌", "요청접수");
		assertEquals("30000", one("select 출금요청액 from 가상계좌"));
	}

	@Test
	public void kisPaymentListShowsTheDriversRecentPayments() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 목적지, 콜업체명) values (getdate(), '역삼동 5', '분식집')").get();
		// The database is fresh, so max picks the call row just inserted.
		String callId = one("select max(전표번호) from 콜테이블");
		// Both payments are approved and point at the same call, but only one belongs to the
		// logged-in driver's id. The list should therefore hold exactly one row.
		DBAsyncClass.ExecuteParamAsync("insert into KisCardHistory (sUserWorkerId, sCallIdNoLink, sResultCode, sAuthNo, sAuthDate, sCardName, nTotalMoney, nJobStatus, sStoreNameReturned) values "
				+ "('song', ?, '0000', '30012345', '261217120000', '한빛카드', 12000, 1, '분식집'), ('kim', ?, '0000', '30099999', '261217120000', '남의카드', 9000, 1, '분식집')", callId, callId).get();
		KisPayListActivity a = openFromSetup("KIS 결제 내역", KisPayListActivity.class);
		ListView lv = a.findViewById(R.id.cardpaylist_listview);
		// The adapter stays null until the screen's load finishes, so it is checked before its
		// count.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		// getView builds the row so its approval-number text can be read.
		TextView authNo = lv.getAdapter().getView(0, null, lv).findViewById(R.id.mcpaylist_line_authno);
		assertTrue(authNo.getText().toString().contains("30012345"));
	}
}
