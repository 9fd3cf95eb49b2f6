/*
 * Robolectric tests for the driver insurance screens. Each test runs against a fresh dispatch
 * database that is started before the test and closed after it. The first test turns the insurance
 * flag on for the driver and agency set in start and signs up through the newer screen. It waits
 * for the stored status to become 접수, then cancels through a confirm dialog until the status reads
 * 해지. The second test sets the status field directly and checks that the older screen shows its
 * cancel button only after the status changes to 승인 and the screen resumes.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		// The name and agency are global statics, so they are set before any screen is built and
		// every test starts with the same signed-in driver.
		GlobalClass.sUserName2 = "임기사";
		GlobalClass.sUserGroup = "강북대리점";
	}

	@After
	public void stop() throws Exception {
		db.close();
	}

	@Test
	public void aFimapsSignUpShowsItsCancelButtonAndTheCancelIsSent() throws Exception {
		GlobalClass.SetInsuranceUseFlagAsync("강북대리점", "임기사").get(10, TimeUnit.SECONDS); // DEService 가 읽어 둔다
		ActivityController<InsuranceActivity> c = Robolectric.buildActivity(InsuranceActivity.class).setup();
		InsuranceActivity a = c.get();
		View cancel = a.findViewById(R.id.insurance_fimaps_cancel);
		assertEquals(View.GONE, cancel.getVisibility());

		button(a, "피마프 가입").performClick();
		waitForValue("select 상태Fimaps from 기사보험", "접수");
		c.pause().resume(); // 알림을 닫고 돌아온 화면
		waitFor(() -> ((TextView) a.findViewById(R.id.insurance_status)).getText().toString().equals("접수"));
		assertEquals(View.VISIBLE, cancel.getVisibility());

		cancel.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the dialog should both hide the button again and leave 해지 stored for the
		// driver.
		waitFor(() -> cancel.getVisibility() == View.GONE);
		assertEquals("해지", one("select 상태Fimaps from 기사보험"));
	}

	// 예전 보험 화면: 해지 신청은 승인 (또는 승인후중지) 된 보험에만
	@Test
	public void theOldScreenOffersCancellationOnlyForAnApprovedInsurance() throws Exception {
		DataClass.sInsuranceStatus_ = "접수";
		ActivityController<InsuranceOldActivity> c = Robolectric.buildActivity(InsuranceOldActivity.class).setup();
		assertFalse(button(c.get(), "해지 신청").isShown());
		DataClass.sInsuranceStatus_ = "승인";
		c.pause().resume();
		assertTrue(button(c.get(), "해지 신청").isShown());
	}
}
