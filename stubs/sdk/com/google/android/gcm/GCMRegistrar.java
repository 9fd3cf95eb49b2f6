/*
 * Stand-in for the GCM client library (com.google.android.gcm, not served by any registry here):
 * only the members the app calls. There is no GCM service: register() makes a registration id on the
 * device and hands it to the app's GCMIntentService as a registration result, as the service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar
{
	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar()
	{
	}

	public static void register(Context context, String... senderIds)
	{
		String id = UUID.randomUUID().toString();
		_Prefs(context).edit().putString("regId", id).apply();
		_Deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", id));
	}

	public static void unregister(Context context)
	{
		String id = _Prefs(context).getString("regId", "");
		_Prefs(context).edit().remove("regId").apply();
		_Deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", id));
	}

	public static void setRegisteredOnServer(Context context, boolean flag)
	{
		_Prefs(context).edit().putBoolean("onServer", flag).apply();
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		return _Prefs(context).getBoolean("onServer", false);
	}

	private static void _Deliver(Context context, Intent intent)
	{
		context.startService(intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService"));
	}

	private static android.content.SharedPreferences _Prefs(Context context)
	{
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
