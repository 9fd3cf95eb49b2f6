package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 암호, 기사명, 대리점명, 대리점코드) values ('park', 'pw3', '박기사', '동부대리점', 'B02')").get();
	}

	@After
	public void stop() throws Exception {
		GlobalClass.bEndAsyncDe_Sync = true;
		db.close();
	}

	static LoginActivity tryLogin(String id, String pw, boolean helmet) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserId)).setText(id);
		((EditText) login.findViewById(R.id.txtUserPw)).setText(pw);
		((CheckBox) login.findViewById(R.id.chkHelmet)).setChecked(helmet);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	static void assertNoMainScreen(Activity a) {
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			assertNotEquals(JobMainActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
	}

	@Test
	public void loginWithIdAndPasswordLeadsThroughTheDailyCheckToTheMainScreen() {
		GlobalClass.SharedPreferenceSet("SafetyMovieDone", "1");
		LoginActivity login = tryLogin("park", "pw3", false);
		waitFor(() -> login.findViewById(R.id.btnLogin).isEnabled());
		assertEquals("안전모 착용 여부 확인 체크를 해주십시오.", ShadowToast.getTextOfLatestToast());
		assertNoMainScreen(login);

		LoginActivity wrong = tryLogin("park", "bad", true);
		waitFor(() -> "아이디 혹은 암호가 틀렸습니다".equals(ShadowToast.getTextOfLatestToast()));
		assertNoMainScreen(wrong);

		LoginActivity ok = tryLogin("park", "pw3", true);
		AlertDialog[] check = new AlertDialog[1];
		waitFor(() -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d instanceof AlertDialog && d.isShowing() && "안전점검".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) check[0] = (AlertDialog) d;
			return check[0] != null;
		});
		assertNoMainScreen(ok); // 오늘 안전점검을 먼저 한다
		check[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStart(ok, JobMainActivity.class);
		assertEquals("박기사", GlobalClass.sUserName2);
		assertEquals("동부대리점", GlobalClass.sUserGroup);
	}

	@Test
	public void aPhoneCheckedDriverOnAnUnknownPhoneIsRefused() throws Exception {
		DBAsyncClass.ExecuteAsync("update 기사 set 전화인증 = 1, 전화번호 = '01055556666' where 기사아이디 = 'park'").get();
		LoginActivity login = tryLogin("park", "pw3", true);
		waitFor(() -> "해당 기기로 접속이 허용되어 있지 않습니다".equals(ShadowToast.getTextOfLatestToast()));
		assertNoMainScreen(login);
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
		waitForStart(main, PayViewDoActivity.class); // 상점에 카드 VAN 이 없으면 카드 서버 결제 화면
		assertEquals(GlobalClass.sPayViewCallId, DataClass.alCallItemOrder.get(0).getCallIdNo());
		main.findViewById(R.id.jobmain_pay).performClick(); // 곧바로 또 누르면 지연 화면
		assertEquals(PreventAbuseAlertActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		de.destroy();
	}

	@Test
	public void aCallTheAgencyTakesBackIsAlertedAndReleased() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 배정담당, 대리점명) values (getdate(), 1, '박기사', '동부대리점')").get();
		GlobalClass.sUserName2 = "박기사";
		GlobalClass.sUserGroup = "동부대리점";
		DataClass.PartRefreshDataIngAsync().get(); // DEService 의 배정 단계
		Intent toAlert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlertCanceledActivity.class.getName(), toAlert.getComponent().getClassName());
		AlertCanceledActivity alert = Robolectric.buildActivity(AlertCanceledActivity.class, toAlert).setup().get();
		alert.onClickAlertCanceled(null);
		waitFor(() -> !DataClass.bShowJobCanceledCheckFlag);
		assertEquals("", DBAsyncClass.GetOneValueAsync("select 배정담당 from 콜테이블").get());
	}
}
