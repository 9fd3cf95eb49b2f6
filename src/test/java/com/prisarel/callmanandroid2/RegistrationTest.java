/*
 * Tests the driver ID registration screen against the database server and a name-check server. The
 * app finds the name-check server through a URL stored in shared preferences. fill opens the
 * screen, waits for it to load, types every field and presses save. The tests then check what was
 * stored in 기사신원 and whether the screen closed. The two tests differ only in the last digit of the
 * number, which the name-check server accepts in one case and refuses in the other.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;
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
import standin.NameCheckServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	DispatchDbServer db;
	NameCheckServer nice;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		// Port 0 lets the server take any free port; getPort reads it back for the URL.
		nice = new NameCheckServer(0);
		GlobalClass.SharedPreferenceSet("NiceApiUrl", "http://127.0.0.1:" + nice.getPort() + "/namecheck");
		// The name and group are set directly instead of through loggedIn. saved queries by this
		// same name.
		GlobalClass.sUserName2 = "정기사";
		GlobalClass.sUserGroup = "북부대리점";
	}

	@After
	public void stop() throws Exception {
		nice.close();
		db.close();
	}

	private static String saved(String column) throws Exception {
		// The column name is joined into the SQL text; only fixed column names are passed in.
		return one("select " + column + " from 기사신원 where 기사명 = '정기사'");
	}

	private static SnoRegActivity fill(String jumin) {
		SnoRegActivity a = Robolectric.buildActivity(SnoRegActivity.class).setup().get();
		// Typing starts only after the screen has shown the driver name, which means its own load
		// has finished.
		waitFor(() -> ((TextView) a.findViewById(R.id.snoreg_workername)).getText().toString().equals("정기사"));
		((EditText) a.findViewById(R.id.snoreg_workerrealname)).setText("정민수");
		((EditText) a.findViewById(R.id.snoreg_workerjuminno)).setText(jumin);
		((EditText) a.findViewById(R.id.snoreg_workerdriverlicenseno)).setText("11-22-333333-44");
		((CheckBox) a.findViewById(R.id.snoreg_workerannounce)).setChecked(true);
		a.findViewById(R.id.snoreg_save).performClick();
		return a;
	}

	@Test
	public void idNumberCheckedByTheServiceIsSavedAsConfirmed() throws Exception {
		SnoRegActivity a = fill("900101-1234568");
		// The screen finishes only after a confirmed save.
		waitFor(a::isFinishing);
		assertEquals("1", saved("실명확인여부"));
		// Hyphens are removed so the check holds whether the number is stored with or without one.
		assertEquals("9001011234568", saved("주민번호").replace("-", ""));
		assertEquals("11-22-333333-44", saved("이륜면허번호"));

		// 다시 열면 저장한 값이 보인다
		SnoRegActivity again = Robolectric.buildActivity(SnoRegActivity.class).setup().get();
		waitFor(() -> ((EditText) again.findViewById(R.id.snoreg_workerjuminno)).getText().length() > 0);
		assertEquals("정민수", ((EditText) again.findViewById(R.id.snoreg_workerrealname)).getText().toString());
	}

	@Test
	public void aNumberTheServiceRefusesIsSavedUnconfirmed() throws Exception {
		SnoRegActivity a = fill("900101-1234567");
		// A refused number is still stored, with confirmation 0, and the screen stays open.
		waitForValue("select 실명확인여부 from 기사신원 where 기사명 = '정기사'", "0");
		assertFalse(a.isFinishing());
	}
}
