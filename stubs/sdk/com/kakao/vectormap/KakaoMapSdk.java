package com.kakao.vectormap;

import android.content.Context;

/** Stand-in for the Kakao vector map SDK (not served here): keeps the app key the app starts it with. */
public class KakaoMapSdk
{
	static String sAppKey = "";

	public static void init(Context context, String appKey)
	{
		sAppKey = appKey;
	}
}
