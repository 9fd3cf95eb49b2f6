/*
 * Robolectric tests that walk the driver app through login, the main call list, updates, push
 * registration, the phone and SMS screens, agency sharing and taken-back calls. Each test starts a
 * dispatch database and adds one driver account of its own agency. Tests drive real activities and
 * services, poll with waitFor until asynchronous database or UI work settles, and read started
 * intents from Robolectric shadows to check navigation. Much of the state lives in GlobalClass and
 * DataClass statics, so tests set those fields directly where a login or DEService run would
 * otherwise set them.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		// The id and password here are the ones tryLogin uses; the name and agency are what the
		// successful login must copy into GlobalClass.
		DBAsyncClass.ExecuteAsync("insert into 기사 (기사아이디, 암호, 기사명, 대리점명, 대리점코드) values ('park', 'pw3', '박기사', '동부대리점', 'B02')").get();
	}

	@After
	public void stop() throws Exception {
		GlobalClass.bEndAsyncDe_Sync = true;
		db.close();
	}

	/**
	 * Builds a fresh login screen, fills in the id, password and helmet box, and clicks login. The
	 * result arrives asynchronously, so callers wait on toasts, dialogs or started activities
	 * rather than on the returned screen.
	 */
	static LoginActivity tryLogin(String id, String pw, boolean helmet) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUserId)).setText(id);
		((EditText) login.findViewById(R.id.txtUserPw)).setText(pw);
		((CheckBox) login.findViewById(R.id.chkHelmet)).setChecked(helmet);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/**
	 * Drains every activity start the screen has recorded so far and fails if any start targets
	 * JobMainActivity. An intent with no component compares as an empty name and so never matches.
	 * Because the queue is consumed, a later check on the same screen sees only newer starts.
	 */
	static void assertNoMainScreen(Activity a) {
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
			assertNotEquals(JobMainActivity.class.getName(), i.getComponent() == null ? "" : i.getComponent().getClassName());
	}

	@Test
	public void loginWithIdAndPasswordLeadsThroughTheDailyCheckToTheMainScreen() {
		GlobalClass.SharedPreferenceSet("SafetyMovieDone", "1");
		LoginActivity login = tryLogin("park", "pw3", false);
		// The login button enabling again marks the end of the first attempt, which is refused
		// because the helmet box is unchecked.
		waitFor(() -> login.findViewById(R.id.btnLogin).isEnabled());
		assertEquals("안전모 착용 여부 확인 체크를 해주십시오.", ShadowToast.getTextOfLatestToast());
		assertNoMainScreen(login);

		LoginActivity wrong = tryLogin("park", "bad", true);
		waitFor(() -> "아이디 혹은 암호가 틀렸습니다".equals(ShadowToast.getTextOfLatestToast()));
		assertNoMainScreen(wrong);

		// Correct credentials with the helmet checked first raise the daily safety check dialog.
		// Only accepting that dialog starts JobMainActivity, after which the driver's name and
		// agency must be in the globals.
		LoginActivity ok = tryLogin("park", "pw3", true);
		android.app.AlertDialog check = waitForDialog("안전점검");
		assertNoMainScreen(ok); // 오늘 안전점검을 먼저 한다
		check.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStart(ok, JobMainActivity.class);
		assertEquals("박기사", GlobalClass.sUserName2);
		assertEquals("동부대리점", GlobalClass.sUserGroup);
	}

	@Test
	public void aPhoneCheckedDriverOnAnUnknownPhoneIsRefused() throws Exception {
		// Phone verification is turned on with a stored number the test device does not have, so
		// even correct credentials must end in the device-not-allowed toast.
		DBAsyncClass.ExecuteAsync("update 기사 set 전화인증 = 1, 전화번호 = '01055556666' where 기사아이디 = 'park'").get();
		LoginActivity login = tryLogin("park", "pw3", true);
		waitFor(() -> "해당 기기로 접속이 허용되어 있지 않습니다".equals(ShadowToast.getTextOfLatestToast()));
		assertNoMainScreen(login);
	}

	@Test
	public void anUpdateIsDownloadedAndHandedToTheInstallerAsAContentUri() throws Exception {
		// A local HTTP server on an ephemeral port serves a version file one higher than the build
		// and a two-byte apk body under /app. UpdateUrl points at this server, so the login screen
		// should offer an update.
		HttpServer update = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		for (String[] file : new String[][]{{"FlcGisa.ver", String.valueOf(BuildConfig.VERSION_CODE + 1)}, {"FlcGisa.apk", "PK"}})
			update.createContext("/app/" + file[0], ex -> {
				// The declared length is the string length, which matches the byte count only
				// because both bodies are ASCII.
				ex.sendResponseHeaders(200, file[1].length());
				ex.getResponseBody().write(file[1].getBytes());
				ex.close();
			});
		update.start();
		try {
			GlobalClass.SharedPreferenceSet("UpdateUrl", "http://127.0.0.1:" + update.getAddress().getPort() + "/app");
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			waitForDialog("프로그램 업데이트").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 다운로드 시작
			Intent[] install = new Intent[1];
			// The one-element array lets the lambda keep the intent it polled. Polling keeps
			// taking started activities until a VIEW intent appears.
			waitFor(() -> (install[0] = shadowOf(login).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The downloaded apk must reach the installer through a content URI, not a file URI.
			assertEquals("content", install[0].getData().getScheme());
		} finally {
			// Stopping with zero delay inside finally frees the port even when an assertion fails.
			update.stop(0);
		}
	}

	@Test
	public void mainScreenListsTheCallsDEServiceLoadsOneLineEachAndLightsTheCallButtonsForTheSelectedCall() throws Exception {
		// One waiting call belongs to the driver's agency and one to another agency. Only the
		// first should load, which the size-one wait checks.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 요금, 대리점명) values (getdate(), 1, '한솥', '중구 1번지', 4000, '동부대리점'), (getdate(), 1, '타대리점상점', '서구', 3000, '서부대리점')").get();
		loggedIn("park", "박기사", "동부대리점");
		GlobalClass.iCurJobMode_Sync = 1;
		GlobalClass._iLastJobRecoveryModeTrackingFlag_ = 1; // 로그인이 한 것처럼
		ServiceController<DEService> de = Robolectric.buildService(DEService.class).create().startCommand(0, 1);
		waitFor(() -> DataClass.alCallItemOrder.size() == 1);

		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		assertSame(main, GlobalClass.oThisJobMainActivity);
		de.startCommand(0, 2); // 주 화면이 청한 시작은 이미 도는 DEService 로 간다
		// The second start must reach the running service without making it stop itself.
		assertFalse(shadowOf(de.get()).isStoppedBySelf());
		ListView lv = main.findViewById(R.id.jobmain_list);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The row text joins the store, the destination and the fee with a thousands separator, so
		// 4000 shows as 4,000원.
		assertTrue(((String) lv.getAdapter().getItem(0)).startsWith("한솥 → 중구 1번지  4,000원"));
		assertTrue(lv.getAdapter().getView(0, null, lv) instanceof SingleLineTextView);

		JobMainYesButton fee = main.findViewById(R.id.jobmain_fee);
		assertEquals(Color.WHITE, fee.getCurrentTextColor()); // 고른 콜이 없으면 짙은 회색 단추
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals(Color.parseColor("#304945"), fee.getCurrentTextColor()); // 고르면 흰 단추
		fee.performClick();
		// The first click opens the fee change screen. A second click right after is routed to
		// PreventAbuseAlertActivity instead.
		waitForStart(main, ChangeFeeMoneyActivity.class);
		fee.performClick(); // 곧바로 또 누르면 지연 화면
		Intent toDelay = shadowOf(main).getNextStartedActivity();
		assertEquals(PreventAbuseAlertActivity.class.getName(), toDelay.getComponent().getClassName());
		// The delay screen is built from the captured intent so it receives the same extras.
		PreventAbuseAlertActivity delay = Robolectric.buildActivity(PreventAbuseAlertActivity.class, toDelay).setup().get();
		button(delay, "확인").performClick(); // 7초를 기다리지 않고 주 화면으로
		assertEquals(JobMainActivity.class.getName(), shadowOf(delay).getNextStartedActivity().getComponent().getClassName());
		assertTrue(delay.isFinishing());
		// Destroyed here rather than left running into teardown.
		de.destroy();
	}

	@Test
	public void quittingOnTheMainScreenOrTheLoginScreenClosesTheAppsScreens() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		loggedIn("park", "박기사", "동부대리점");
		// The main screen is built while a login screen still exists, so confirming exit must
		// finish both screens, not only the top one.
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get(); // 로그인 화면 위
		main.onBackPressed();
		waitForDialog("종료").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing() && login.isFinishing());

		// A login screen on its own asks through a dialog with a different title.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		again.onBackPressed();
		waitForDialog("종료확인").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(again::isFinishing);
	}

	@Test
	public void theMainScreenStartsItsServicesAndRegistersTheDeviceForPush() throws Exception {
		loggedIn("park", "박기사", "동부대리점");
		Robolectric.buildActivity(JobMainActivity.class).setup();
		List<String> started = new ArrayList<>();
		Intent registration = null;
		// Drains every service start the application recorded, collecting class names and keeping
		// the GCMIntentService intent so it can be replayed.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			started.add(i.getComponent().getClassName());
			if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) registration = i;
		}
		assertTrue(started.containsAll(List.of(DEService.class.getName(), PersistentService.class.getName())));
		assertNotNull(registration);
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1); // 시스템이 하듯 등록 결과를 넘긴다
		// Passes only once the driver's token column is non-empty and the registrar also marks the
		// device as registered on the server. Any exception while polling counts as not yet done.
		waitFor(() -> {
			try {
				return !one("select 푸시토큰 from 기사 where 기사아이디 = 'park'").equals("")
						&& com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()); // 서버가 받은 뒤에 표시한다
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void pushRegistrationIsKeptWithTheDriverOnlyWhenTheServerTakesIt() throws Exception {
		android.content.Context c = RuntimeEnvironment.getApplication();
		GlobalClass.sUserId = "nobody";
		// An unknown user id must make registration report false and leave the registrar's server
		// flag unset. A known id must store the token in that driver's row.
		assertFalse(GCMGlobalClass.RegisterToOurServer(c, "tok0").get());
		assertFalse(com.google.android.gcm.GCMRegistrar.isRegisteredOnServer(c));
		GlobalClass.sUserId = "park";
		assertTrue(GCMGlobalClass.RegisterToOurServer(c, "tok1").get());
		assertEquals("tok1", one("select 푸시토큰 from 기사 where 기사아이디 = 'park'"));
	}

	@Test
	public void thePhoneScreenCallsAndTextsTheCustomerNotTheStore() throws Exception {
		// The first call carries a customer phone. The second has none and puts a number after ☎
		// in its destination. The call button must reach the customer each time, never the store
		// phone.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 대리점명, 상점전화, 고객전화) values "
				+ "(getdate(), 1, '한솥', '중구 1번지', '동부대리점', '0211112222', '01033334444'), (getdate(), 1, '한솥', '중구 2번지 ☎01055556666', '동부대리점', '0211112222', '')").get();
		loggedIn("park", "박기사", "동부대리점");
		DataClass.PartRefreshDataOrderAsync().get();
		GlobalClass.iCurJobMode_Sync = 1;
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		ListView lv = main.findViewById(R.id.jobmain_list);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		String[] customer = {"01033334444", "01055556666"}; // 고객전화, 없으면 목적지의 ☎ 뒤
		for (int i = 0; i < 2; i++) {
			lv.performItemClick(null, i, i);
			ToolsClass.Sleep(800); // 연달아 누르면 지연 화면이다
			main.findViewById(R.id.jobmain_tel).performClick();
			// The intent the main screen started is used to build TelSmsSendActivity, so that
			// screen sees the selected call.
			TelSmsSendActivity tel = Robolectric.buildActivity(TelSmsSendActivity.class, waitForStart(main, TelSmsSendActivity.class)).setup().get();
			tel.onClickCall(tel.findViewById(R.id.telsmssend_telno));
			assertEquals("tel:" + customer[i], shadowOf(tel).getNextStartedActivity().getDataString());
		}
		// Built without an intent, the SMS screen is still expected to text the second call's
		// customer, the call selected last.
		TelSmsSendActivity sms = Robolectric.buildActivity(TelSmsSendActivity.class).setup().get();
		((EditText) sms.findViewById(R.id.telsmssend_smstext)).setText("5분 후 도착합니다");
		button(sms, "문자 보내기").performClick();
		Intent text = shadowOf(sms).getNextStartedActivity();
		assertEquals("smsto:01055556666", text.getDataString());
		assertEquals("5분 후 도착합니다", text.getStringExtra("sms_body"));
	}

	@Test
	public void sharingChosenAsAllListsTheWaitingCallsOfEverySharedAgency() throws Exception {
		// Two settings share two other agencies with the driver's agency. The fourth inserted call
		// belongs to an agency that is not shared.
		DBAsyncClass.ExecuteAsync("insert into 대리점설정 (대리점명, 설정명, 값) values ('동부대리점', '공유대리점', '북부대리점'), ('동부대리점', '공유대리점', '남부대리점')").get();
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 대리점명) values (getdate(), 1, '가', '동부대리점'), (getdate(), 1, '나', '북부대리점'), "
				+ "(getdate(), 1, '다', '남부대리점'), (getdate(), 1, '라', '서부대리점')").get();
		loggedIn("park", "박기사", "동부대리점");
		GlobalClass.SharedPreferenceSet("sharingviewsettingmychoices", GlobalClass.sShowSharingOtherAgencyNamesXml = "<totalcount>1</totalcount><agencyname1>북부대리점</agencyname1>"); // 전에 하나만 골랐다
		SharingViewSettingActivity sharing = Robolectric.buildActivity(SharingViewSettingActivity.class).setup().get();
		// Both shared agencies must be listed, even though the saved choice names only one.
		waitFor(() -> sharing.findViewById(R.id.list) != null && ((ListView) sharing.findViewById(R.id.list)).getCount() == 2);
		button(sharing, "전체 선택").performClick();
		button(sharing, "저장").performClick();
		DataClass.PartRefreshDataOrderAsync().get(); // DEService 의 대기 단계
		// Three calls are expected: the driver's own agency plus the two shared ones. The call of
		// the unshared agency stays out.
		assertEquals(3, DataClass.alCallItemOrder.size());
	}

	@Test
	public void aCallTheAgencyTakesBackIsAlertedAndReleased() throws Exception {
		// The call still names this driver in 배정담당 but has result 1, and the assignment refresh is
		// expected to respond by starting AlertCanceledActivity.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 배정담당, 대리점명) values (getdate(), 1, '박기사', '동부대리점')").get();
		GlobalClass.sUserName2 = "박기사";
		GlobalClass.sUserGroup = "동부대리점";
		DataClass.PartRefreshDataIngAsync().get(); // DEService 의 배정 단계
		Intent toAlert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlertCanceledActivity.class.getName(), toAlert.getComponent().getClassName());
		AlertCanceledActivity alert = Robolectric.buildActivity(AlertCanceledActivity.class, toAlert).setup().get();
		alert.onClickAlertCanceled(null);
		// Acknowledging the alert must clear the check flag and empty the assignment column.
		waitFor(() -> !DataClass.bShowJobCanceledCheckFlag);
		assertEquals("", DBAsyncClass.GetOneValueAsync("select 배정담당 from 콜테이블").get());
	}
}
