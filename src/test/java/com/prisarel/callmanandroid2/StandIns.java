package com.prisarel.callmanandroid2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.DispatchDbServer;

/** The tests' common ground: the app on a fresh database stand-in, a logged-in driver, and waits for the app's asynchronous work. */
final class StandIns {
	// 앱을 새 데이터베이스 대역에 붙인다
	static DispatchDbServer startDatabase() throws Exception {
		DispatchDbServer db = new DispatchDbServer(0);
		GlobalClass.oApplicationContextStore = RuntimeEnvironment.getApplication();
		GlobalClass.SharedPreferenceSet("CallServerPort", String.valueOf(db.getPort()));
		DBAsyncClass.ConnectionPoolStartSync("127.0.0.1:" + db.getPort(), "callman", "gisa", "");
		return db;
	}

	// 로그인한 기사: 앱이 저장해 둔 로그인 상태
	static void loggedIn(String id, String name, String agency) {
		GlobalClass.SharedPreferenceSet("sUserId", id);
		GlobalClass.SharedPreferenceSet("sUserName2", name);
		GlobalClass.SharedPreferenceSet("sUserGroup", agency);
		GlobalClass.LoginStatusLoad(null);
	}

	static String one(String sql) throws Exception {
		return DBAsyncClass.GetOneValueAsync(sql).get(10, TimeUnit.SECONDS);
	}

	static void waitFor(BooleanSupplier done) {
		boolean ok = false;
		for (int i = 0; i < 300 && !(ok = done.getAsBoolean()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ToolsClass.Sleep(50);
		}
		assertTrue(ok);
	}

	// 데이터베이스의 값이 기대한 값이 될 때까지
	static void waitForValue(String sql, String expected) {
		waitFor(() -> {
			try {
				return one(sql).equals(expected);
			} catch (Exception e) {
				return false;
			}
		});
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
}
