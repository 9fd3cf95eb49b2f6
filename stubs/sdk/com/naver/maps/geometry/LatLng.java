package com.naver.maps.geometry;

/** Stand-in for the Naver map SDK (not served here): a position in decimal degrees. */
public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
