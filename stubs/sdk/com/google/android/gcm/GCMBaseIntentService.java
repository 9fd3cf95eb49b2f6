/*
 * Stand-in for the GCM client library's base service (not served by any registry here): hands a
 * registration result or a received message to the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total)
	{
	}

	protected boolean onRecoverableError(Context context, String errorId)
	{
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		if (intent == null) return;
		Context c = getApplicationContext();
		if (ACTION_MESSAGE.equals(intent.getAction()))
		{
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) onDeletedMessages(c, intent.getIntExtra("total_deleted", 0));
			else onMessage(c, intent);
		}
		else if (ACTION_REGISTRATION.equals(intent.getAction()))
		{
			if (intent.getStringExtra("error") != null)
			{
				// Here every error goes to onRecoverableError and reaches onError only if that
				// returns true; the GCM library asks onRecoverableError only for
				// SERVICE_NOT_AVAILABLE, to decide on a retry.
				if (onRecoverableError(c, intent.getStringExtra("error"))) onError(c, intent.getStringExtra("error"));
			}
			else if (intent.getStringExtra("unregistered") != null) onUnregistered(c, intent.getStringExtra("unregistered"));
			else onRegistered(c, intent.getStringExtra("registration_id"));
		}
	}
}
