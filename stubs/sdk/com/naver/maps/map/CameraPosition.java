package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

/** Stand-in for the Naver map SDK (not served here): where the camera looks. */
public class CameraPosition
{
	public final LatLng target;
	public final double zoom;

	public CameraPosition(LatLng target, double zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
