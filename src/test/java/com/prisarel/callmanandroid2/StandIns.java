package com.prisarel.callmanandroid2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import android.widget.ListView;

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

	// 주 화면의 배정 탭에서 기사의 배정된 콜 하나를 고른다
	static JobMainActivity mainScreenWithTheAssignedCallSelected() throws Exception {
		DataClass.PartRefreshDataIngAsync().get();
		GlobalClass.iCurJobMode_Sync = 2;
		JobMainActivity main = Robolectric.buildActivity(JobMainActivity.class).setup().get();
		ListView calls = main.findViewById(R.id.jobmain_list);
		waitFor(() -> calls.getAdapter().getCount() == 1);
		calls.performItemClick(null, 0, 0);
		return main;
	}

	// 떠 있는 그 제목의 대화상자
	static android.app.AlertDialog waitForDialog(String title) {
		android.app.AlertDialog[] found = new android.app.AlertDialog[1];
		waitFor(() -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d instanceof android.app.AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getTitle()))) found[0] = (android.app.AlertDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	// 글씨로 찾는 단추
	static android.widget.Button button(android.view.View root, String text) {
		if (root instanceof android.widget.Button && text.equals(((android.widget.Button) root).getText().toString())) return (android.widget.Button) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				android.widget.Button b = button(((android.view.ViewGroup) root).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}

	static android.widget.Button button(Activity a, String text) {
		return button(a.getWindow().getDecorView(), text);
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

	// 느린 망: port 로 가는 연결을 받아 두었다가 close 때에야 이어 준다. 그 뒤의 연결은 바로 이어진다
	static final class SlowLink implements AutoCloseable {
		final java.net.ServerSocket relay = new java.net.ServerSocket(0);
		final java.util.concurrent.CountDownLatch released = new java.util.concurrent.CountDownLatch(1);
		final java.util.concurrent.atomic.AtomicInteger held = new java.util.concurrent.atomic.AtomicInteger();

		SlowLink(int port) throws java.io.IOException {
			new Thread(() -> {
				try {
					while (true) {
						java.net.Socket in = relay.accept();
						held.incrementAndGet();
						new Thread(() -> {
							try {
								released.await();
								java.net.Socket out = new java.net.Socket("127.0.0.1", port);
								pipe(in, out);
								pipe(out, in);
							} catch (Exception e) {
							}
						}).start();
					}
				} catch (java.io.IOException closed) {
				}
			}).start();
		}

		private static void pipe(java.net.Socket from, java.net.Socket to) {
			new Thread(() -> {
				try (from; to) {
					from.getInputStream().transferTo(to.getOutputStream());
				} catch (java.io.IOException e) {
				}
			}).start();
		}

		@Override
		public void close() {
			released.countDown();
		}
	}

	// 데이터베이스로 가는 느린 망: 앱이 새로 맺는 연결이 close 때까지 묶이고, 그 뒤 앱은 다시 db 에 바로 붙는다
	static AutoCloseable slowDatabase(DispatchDbServer db) throws Exception {
		SlowLink link = new SlowLink(db.getPort());
		new Thread(() -> DBAsyncClass.ConnectionPoolStartSync("127.0.0.1:" + link.relay.getLocalPort(), "callman", "gisa", "")).start();
		waitFor(() -> link.held.get() > 0);
		return () -> {
			link.close();
			DBAsyncClass.ConnectionPoolStartSync("127.0.0.1:" + db.getPort(), "callman", "gisa", "");
		};
	}

	// UI 스레드의 일이 망을 기다리지 않고 곧 끝난다 (앱의 망 기다림은 10초 이상)
	static void quickly(Runnable onUiThread) {
		long start = System.nanoTime();
		onUiThread.run();
		assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
	}
}
