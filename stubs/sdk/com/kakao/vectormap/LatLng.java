package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): a position in decimal degrees. */
public class LatLng
{
	public final double latitude;
	public final double longitude;

	private LatLng(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static LatLng from(double latitude, double longitude)
	{
		return new LatLng(latitude, longitude);
	}
}
