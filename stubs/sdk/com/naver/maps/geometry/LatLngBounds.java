package com.naver.maps.geometry;

/** Stand-in for the Naver map SDK (not served here): the box between two corners. */
public class LatLngBounds
{
	public final LatLng southWest, northEast;

	public LatLngBounds(LatLng southWest, LatLng northEast)
	{
		this.southWest = southWest;
		this.northEast = northEast;
	}
}
