package com.naver.maps.map;

/** Stand-in for the Naver map SDK (not served here): told when the map is ready. */
public interface OnMapReadyCallback
{
	void onMapReady(NaverMap naverMap);
}
