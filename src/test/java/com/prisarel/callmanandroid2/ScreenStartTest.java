/*
 * Robolectric tests of two screens that need no database. The announcement screen registers itself
 * in a static field, opens a web page when its image is tapped, and finishes on OK. The number
 * input dialog is driven twice through the same listener, and the list of values that listener
 * receives is checked at the end.
 */
package com.prisarel.callmanandroid2;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenStartTest {
	@Test
	public void announceShowsTicketOpensItsPageAndCloses() {
		AnnounceActivity a = Robolectric.buildActivity(AnnounceActivity.class).setup().get();
		// onCreate keeps this instance in a static field on GlobalClass.
		assertSame(a, GlobalClass.oThisAnnouceActivity);
		ImageView iv = a.findViewById(R.id.ivSmallTicket);
		assertNotNull(iv.getDrawable());
		iv.performClick();
		// The tap starts a VIEW intent carrying the page address.
		Intent i = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://mobility.smallticket.com", i.getDataString());
		a.findViewById(R.id.btnOk).performClick();
		assertTrue(a.isFinishing());
	}

	// README 의 MyInputDialog 예: 입력 단추는 늘 OK, 숫자만 넘긴다
	@Test
	public void theReadmeNumberDialogShowsOkAndPassesOnlyDigits() {
		// A bare Activity is enough to host the dialog.
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		List<String> got = new ArrayList<>();
		MyInputDialog.InputDialogListener l = new MyInputDialog.InputDialogListener() {
			public void onInputConfirmed(String v) { got.add(v); }
			public void onInputCanceled() { got.add("cancel"); }
		};
		// "12a" contains a letter, while "007" is all digits. The final list holding only "007"
		// shows that the first input called neither listener method, and that leading zeros are
		// kept.
		for (String in : new String[]{"12a", "007"}) {
			MyInputDialog.showNumberInputDialog(a, "도착 시간", "몇 분 뒤에 도착합니까?", "", "", l);
			// Each round reads the dialog shown in that round.
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("OK", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			firstEdit((ViewGroup) d.getWindow().getDecorView()).setText(in);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs the main-looper callbacks posted by the click before the next round.
			ShadowLooper.idleMainLooper();
		}
		assertEquals(List.of("007"), got);
	}

	/**
	 * Depth-first search in child order that returns the first EditText found, or null if the tree
	 * has none.
	 */
	private static EditText firstEdit(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			if (g.getChildAt(i) instanceof EditText) return (EditText) g.getChildAt(i);
			if (g.getChildAt(i) instanceof ViewGroup) {
				EditText e = firstEdit((ViewGroup) g.getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}
}
