package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		GlobalClass.sUserName2 = "임기사";
		GlobalClass.sUserGroup = "강북대리점";
	}

	@After
	public void stop() throws Exception {
		db.close();
	}

	@Test
	public void insuranceStateShowsAndAFimapsCancelIsSent() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 기사보험 (대리점명, 기사명, 보험회사, 상태, 상태Fimaps, 차량번호, 시작일, 종료일) values ('강북대리점', '임기사', 'fimaps', '승인', '접수', '서울가1234', '2026-12-01', '2027-11-30')").get();
		GlobalClass.SetInsuranceUseFlagAsync("강북대리점", "임기사").get(10, TimeUnit.SECONDS); // DEService 가 읽어 둔다
		InsuranceActivity a = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.insurance_status)).getText().toString().equals("승인"));
		assertEquals("서울가1234", ((TextView) a.findViewById(R.id.insurance_cardno)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.insurance_fimaps_cancel).getVisibility());

		a.onClickCancelStartFimaps(a.findViewById(R.id.insurance_fimaps_cancel));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.findViewById(R.id.insurance_fimaps_cancel).getVisibility() == View.GONE);
		assertEquals("해지", one("select 상태Fimaps from 기사보험"));
	}
}
