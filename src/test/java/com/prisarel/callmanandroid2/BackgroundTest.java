/*
 * Runs three Robolectric tests on background message and service paths. An FCM data message must
 * set the full-refresh flag and post its text as a notification. A GCM message with no user logged
 * in must set the chat-refresh flag and post a notification. Destroying PersistentService with no
 * end request must schedule an alarm whose intent, passed to RestartService, starts the service
 * again. Each test sets the global application context and resets the flag it checks, so its
 * assertions rest on what happens in that test alone.
 */
package com.prisarel.callmanandroid2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * Takes the text of the most recently posted notification; the emptiness assert comes first so
	 * an empty list fails clearly instead of at get().
	 */
	private static String lastNotificationText() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(nm).getAllNotifications();
		assertFalse(all.isEmpty());
		return String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void anFcmDataMessageNotifiesAndAsksForAFullRefresh() {
		GlobalClass.oApplicationContextStore = RuntimeEnvironment.getApplication();
		// Cleared first, so the assertTrue below can only pass if handling the message set it.
		DataClass.bNeedRefreshFlagAll = false;
		MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		// The builder argument is the message destination; only the "message" data entry is
		// checked afterward.
		fcm.onMessageReceived(new RemoteMessage.Builder("driver@fcm").addData("message", "새 배차가 있습니다").build());
		assertTrue(DataClass.bNeedRefreshFlagAll);
		assertEquals("새 배차가 있습니다", lastNotificationText());
	}

	@Test
	public void aGcmChatMessageNotifiesAndMarksChatForRefresh() {
		GlobalClass.oApplicationContextStore = RuntimeEnvironment.getApplication();
		DataClass.bNeedUpdateChatMessageFlag_ = false;
		GlobalClass.sUserId = ""; // GCM 알림은 로그인하지 않았을 때만
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
		gcm.onMessage(RuntimeEnvironment.getApplication(), new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "새 대화 메시지가 있습니다"));
		assertTrue(DataClass.bNeedUpdateChatMessageFlag_);
		assertEquals("새 대화 메시지가 있습니다", lastNotificationText());
	}

	@Test
	public void persistentServiceKilledWithoutAnEndRequestIsRestartedByItsAlarm() {
		GlobalClass.oApplicationContextStore = RuntimeEnvironment.getApplication();
		// An empty EndServiceFlag marks that no end request was made, which is the case that must
		// lead to a restart.
		GlobalClass.SharedPreferenceSet("EndServiceFlag", "");
		Robolectric.buildService(PersistentService.class).destroy(); // its loop needs a real clock, so it is not created here
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// The shadow records scheduled alarms; the PendingIntent's saved intent shows what the
		// alarm would deliver.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull(alarm);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("ACTION.RESTART.PersistentService", fired.getAction());
		// Robolectric does not fire alarms by itself, so the saved intent is handed to the
		// receiver directly to stand in for the alarm going off.
		new RestartService().onReceive(RuntimeEnvironment.getApplication(), fired);
		// The shadow application records started services, and the next one must be
		// PersistentService.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PersistentService.class.getName(), started.getComponent().getClassName());
	}
}
