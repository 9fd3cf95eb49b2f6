/*
 * Stand-in for Firebase Crashlytics (not served by any registry here): only the members the app
 * calls. Custom keys are kept in memory; nothing is sent anywhere.
 */
package com.google.firebase.crashlytics;

import java.util.concurrent.ConcurrentHashMap;

public class FirebaseCrashlytics
{
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
	private final ConcurrentHashMap<String, String> _hmKeys = new ConcurrentHashMap<>();

	public static FirebaseCrashlytics getInstance()
	{
		return INSTANCE;
	}

	public void setCustomKey(String key, String value)
	{
		_hmKeys.put(key, value);
	}
}
