package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): told when the map is ready. */
public abstract class MapReadyCallback
{
	public abstract void onMapReady(KakaoMap kakaoMap);
}
