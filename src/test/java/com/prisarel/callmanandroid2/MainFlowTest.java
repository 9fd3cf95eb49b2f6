package com.prisarel.callmanandroid2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = new DispatchDbServer(0);
		GlobalClass.oApplicationContextStore = RuntimeEnvironment.getApplication();
		GlobalClass.SharedPreferenceSet("CallServerPort", String.valueOf(db.getPort()));
		DBAsyncClass.ConnectionPoolStartSync("127.0.0.1:" + db.getPort(), "callman", "gisa", "");
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 암호, 기사명, 대리점명, 대리점코드) values ('park', 'pw3', '박기사', '동부대리점', 'B02')").get();
	}

	@After
	public void stop() throws Exception {
		GlobalClass.bEndAsyncDe_Sync = true;
		db.close();
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ToolsClass.Sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	static Intent waitForStart(Activity a, Class<?> target) {
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null && i.getComponent() != null && target.getName().equals(i.getComponent().getClassName())) started[0] = i;
			return started[0] != null;
		});
		return started[0];
	}

	@Test
	public void loginWithIdAndPasswordOpensTheMainScreen() {
		GlobalClass.SharedPreferenceSet("SafetyMovieDone", "1");
		GlobalClass.SharedPreferenceSet("DailySafetyCheckDate", ToolsClass.GetDateTimeStringNow().substring(0, 10));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserId)).setText("park");
		((EditText) login.findViewById(R.id.txtUserPw)).setText("pw3");
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> login.findViewById(R.id.btnLogin).isEnabled());
		for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) // 안전모 확인 없이는 들어가지 않는다
			assertNotEquals(JobMainActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());

		((CheckBox) login.findViewById(R.id.chkHelmet)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		waitForStart(login, JobMainActivity.class);
		assertEquals("박기사", GlobalClass.sUserName2);
		assertEquals("동부대리점", GlobalClass.sUserGroup);
	}

	@Test
	public void mainScreenListsTheCallsDEServiceLoadsAndOpensThePayView() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 대리점명) values (getdate(), 1, '한솥', '중구 1번지', 4000, '동부대리점'), (getdate(), 1, '타대리점상점', '서구', 3000, '서부대리점')").get();
		GlobalClass.SharedPreferenceSet("sUserId", "park");
		GlobalClass.SharedPreferenceSet("sUserName2", "박기사");
		GlobalClass.SharedPreferenceSet("sUserGroup", "동부대리점");
		GlobalClass.iCurJobMode_Sync = 1;
		GlobalClass._iLastJobRecoveryModeTrackingFlag_ = 1; // 로그인이 한 것처럼
		ServiceController<DEService> de = Robolectric.buildService(DEService.class).create().startCommand(0, 1);
		waitFor(() -> DataClass.alCallItemOrder.size() == 1);

		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		assertSame(main, GlobalClass.oThisJobMainActivity);
		ListView lv = main.findViewById(R.id.jobmain_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertTrue(((String) lv.getAdapter().getItem(0)).startsWith("한솥 → 중구 1번지  4,000원"));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		main.findViewById(R.id.jobmain_pay).performClick();
		assertEquals(PayViewDoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(GlobalClass.sPayViewCallId, DataClass.alCallItemOrder.get(0).getCallIdNo());
		de.destroy();
	}
}
