package com.prisarel.callmanandroid2;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Watches the running app at a fixed interval and reports a threat: a debugger attached to a release
 * build, or a rooted device (an su binary on the system paths).
 */
public class SecurityCheck
{
	public interface ThreatCallback
	{
		void onThreatDetected(String threatType);
	}

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/sbin/su", "/su/bin/su"};

	private final long _lIntervalMs;
	private final Handler _oHandler = new Handler(Looper.getMainLooper());
	private Runnable _oCheck;

	public SecurityCheck(Context context, long intervalMs)
	{
		_lIntervalMs = intervalMs;
	}

	public void startSecurityMonitor(ThreatCallback callback)
	{
		stopSecurityMonitor();
		_oCheck = new Runnable()
		{
			@Override
			public void run()
			{
				String threat = CheckThreat();
				if (threat != null) callback.onThreatDetected(threat);
				else _oHandler.postDelayed(this, _lIntervalMs);
			}
		};
		_oHandler.postDelayed(_oCheck, _lIntervalMs);
	}

	public void stopSecurityMonitor()
	{
		if (_oCheck != null) _oHandler.removeCallbacks(_oCheck);
		_oCheck = null;
	}

	// 위협이 없으면 null
	String CheckThreat()
	{
		if (!BuildConfig.DEBUG && Debug.isDebuggerConnected()) return "debugger";
		for (String p : SU_PATHS)
			if (new File(p).exists()) return "root";
		return null;
	}
}
