package com.naver.maps.map;

/** Stand-in for the Naver map SDK (not served here): the map's first camera. */
public class NaverMapOptions
{
	CameraPosition oCamera = new CameraPosition(new com.naver.maps.geometry.LatLng(37.5665, 126.978), 15);

	public NaverMapOptions camera(CameraPosition camera)
	{
		oCamera = camera;
		return this;
	}
}
