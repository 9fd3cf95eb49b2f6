/*
 * Tests the statistics screens against rows inserted for the logged-in driver. The first test
 * checks the day sums, then changes the date range through the date picker screen, then checks the
 * detail list. The month-table tests share today, which inserts one finished call, point movements
 * and a withdrawal request. They then read the row or views for today's day of the month from
 * either the current month table or the old screen.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		loggedIn("choi", "최기사", "남부대리점");
	}

	@After
	public void stop() throws Exception {
		db.close();
	}

	/**
	 * Reads a view's text by id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void daySumsFollowTheFinishedCallsAndThePickedDate() throws Exception {
		// 화면이 처음 보여주는 날 (7시 전이면 어제) 과 그 전날에 끝낸 콜
		String day = ToolsClass.GetDateTimeStringNow().substring(0, 10);
		// Working out the day by the same 7 o'clock rule as the screen keeps the test valid early
		// in the morning.
		if (ToolsClass.GetDateHour() < 7) day = ToolsClass.DateAddDays(day, -1);
		String before = ToolsClass.DateAddDays(day, -1);
		// Rows: results 4, 4 and 2 on the shown day, worth 5000, 4000 and 3000, plus one result-4
		// call worth 7000 the day before.
		for (String[] c : new String[][]{{day, "4", "5000"}, {day, "4", "4000"}, {day, "2", "3000"}, {before, "4", "7000"}})
			DBAsyncClass.ExecuteParamAsync("insert into 콜테이블 (발생일시, 완료일시, 결과, 요금, 배정담당, 대리점명, 콜업체명) values (?, ?, ?, ?, '최기사', '남부대리점', '김밥집')",
					c[0] + " 12:00:00", c[0] + " 12:30:00", Integer.parseInt(c[1]), Integer.parseInt(c[2])).get();

		StatisticsActivity st = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		// The total of 3 counts all three calls of the day. The sum of 9000 is 5000 plus 4000, so
		// only the two result-4 calls are added.
		waitFor(() -> text(st, R.id.statistics_sum1_totalcount).equals("3"));
		assertEquals("남부대리점", text(st, R.id.statistics_sum1_agentname));
		assertEquals("2", text(st, R.id.statistics_sum1_normalcount));
		assertEquals("9000", text(st, R.id.statistics_sum1_sum));

		// 첫 날짜를 고르면 그 하루, 둘째 날짜를 고르면 그날까지: 달력 화면에서 고르고 돌려준다
		pick(st, R.id.statistics_datepicker, before);
		// Picking the first date also resets the second date to the same day.
		assertEquals(before, text(st, R.id.statistics_datepicker2));
		// The earlier day alone holds one call worth 7000.
		waitFor(() -> text(st, R.id.statistics_sum1_totalcount).equals("1"));
		assertEquals("7000", text(st, R.id.statistics_sum1_sum));
		pick(st, R.id.statistics_datepicker2, day);
		// Across both days there are 4 rows, and the sum is 7000 + 5000 + 4000 = 16000, still
		// without the result-2 call.
		waitFor(() -> text(st, R.id.statistics_sum1_totalcount).equals("4"));
		assertEquals("16000", text(st, R.id.statistics_sum1_sum));

		// 상세: 끝낸 콜마다 완료 시각 (분까지)
		st.findViewById(R.id.statistics_detailview).performClick();
		android.widget.ListView detail = st.findViewById(R.id.statistics_detaillistview241004);
		// The three result-4 calls of the range, listed with the earlier day's call first.
		waitFor(() -> detail.getAdapter() != null && detail.getAdapter().getCount() == 3);
		assertTrue(detail.getAdapter().getItem(0).toString().startsWith(before + " 12:30  김밥집"));
	}

	// 오늘 끝낸 콜, 상점 충전 (기사→상점), 대리점이 준 포인트와 가져간 포인트, 출금 요청
	private static int today() throws Exception {
		// One finished 4000 call with a 400 fee. Then three point rows: -20000 charged to a shop,
		// +5000 given by the agency, and -3000 taken back by the agency. Then a 30000 withdrawal
		// request. The method returns today's day of the month from characters 8–9 of the
		// date-time string.
		DBAsyncClass.ExecuteParamAsync("insert into 콜테이블 (발생일시, 완료일시, 결과, 요금, 수수료, 배정담당, 대리점명) values (getdate(), getdate(), 4, 4000, 400, '최기사', '남부대리점')").get();
		DBAsyncClass.ExecuteParamAsync("insert into 기사포인트내역 (대리점명, 기사명, 금액, 내용) values ('남부대리점', '최기사', -20000, '상점충전차감(상점:꽃집)'), "
				+ "('남부대리점', '최기사', 5000, '대리점충전'), ('남부대리점', '최기사', -3000, '대리점회수')").get();
		DBAsyncClass.ExecuteParamAsync("insert into 가상계좌 (대리점명, 기사명, 출금요청액, 최종출금요청일시) values ('남부대리점', '최기사', 30000, getdate())").get();
		return ToolsClass.ToInt(ToolsClass.GetDateTimeStringNow().substring(8, 10));
	}

	@Test
	public void monthTableShowsEachDaysCallsPointsAndWithdrawals() throws Exception {
		int d = today();
		StatisticsActivity st = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		st.findViewById(R.id.statistics_monthview).performClick();
		// The table row for day d is child 32 - d; for d = 5 that is child 27.
		android.widget.TableRow row = (android.widget.TableRow) ((android.widget.TableLayout) st.findViewById(R.id.statistics_monthtablelayout)).getChildAt(32 - d);
		// Each amount cell holds the sum followed by the count in brackets.
		waitFor(() -> ((TextView) row.getChildAt(1)).getText().toString().equals("4,000(1)"));
		String[] cells = new String[11];
		for (int i = 0; i < 11; i++) cells[i] = ((TextView) row.getChildAt(i)).getText().toString();
		// 수수료, 고용보험, 산재보험, 원천징수, 기사→상점, 상점→기사, 대리점→기사, 기사→대리점, 차감 (출금)
		assertEquals("400|0|0|0|20,000|0|5,000|3,000|30,000", String.join("|", java.util.Arrays.copyOfRange(cells, 2, 11)));
	}

	@Test
	public void oldMonthTableShowsEachDaysFinishedCallsAndPointsInAndOut() throws Exception {
		int d = today();
		StatisticsActivity20220228old st = Robolectric.buildActivity(StatisticsActivity20220228old.class).setup().get();
		// The old screen has separate views for each day, looked up by a built name; for d = 5
		// this is "statistics_month5count".
		int count = st.getResources().getIdentifier("statistics_month" + d + "count", "id", st.getPackageName());
		int money = st.getResources().getIdentifier("statistics_month" + d + "money", "id", st.getPackageName());
		int in = st.getResources().getIdentifier("statistics_month" + d + "etcin", "id", st.getPackageName());
		int out = st.getResources().getIdentifier("statistics_month" + d + "etcout", "id", st.getPackageName());
		waitFor(() -> text(st, count).equals("1"));
		assertEquals("4,000", text(st, money));
		assertEquals("5,000(1)", text(st, in));
		// "Out" is 20000 + 3000 from two rows; the 30000 withdrawal request is not part of it.
		assertEquals("23,000(2)", text(st, out));
	}

	/**
	 * Opens the date picker from a date button and sets the date there. It then hands the picker's
	 * result back by hand, because receiveResult is how Robolectric delivers a result to the
	 * calling screen.
	 */
	private static void pick(StatisticsActivity st, int button, String date) {
		String shown = text(st, button);
		st.findViewById(button).performClick();
		Intent toPicker = shadowOf(st).getNextStartedActivity();
		// The shown date is yyyy-MM-dd, so characters 5–6 are the month the button passes to the
		// picker.
		assertEquals(shown.substring(5, 7), toPicker.getStringExtra("month"));
		DatePickerActivity picker = Robolectric.buildActivity(DatePickerActivity.class, toPicker).setup().get();
		((DatePicker) picker.findViewById(R.id.datepicker_picker)).updateDate(ToolsClass.ToInt(date.substring(0, 4)), ToolsClass.ToInt(date.substring(5, 7)) - 1, ToolsClass.ToInt(date.substring(8)));
		// DatePicker months start at 0, which is why the month is reduced by 1 before onClickOk
		// reads the picker.
		picker.onClickOk(null);
		shadowOf(st).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(date, text(st, button));
	}
}
