/*
 * Starts PersistentService again when a broadcast with the action ACTION.RESTART.PersistentService
 * arrives, and ignores every other action.
 */
package com.prisarel.callmanandroid2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PersistentService's alarm lands here (ACTION.RESTART.PersistentService) and starts it again.
 */
public class RestartService extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The constant is on the left of equals, so a null action is simply ignored.
		if ("ACTION.RESTART.PersistentService".equals(intent.getAction()))
			context.startService(new Intent(context, PersistentService.class));
	}
}
