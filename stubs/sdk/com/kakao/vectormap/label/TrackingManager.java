package com.kakao.vectormap.label;

/** Stand-in for the Kakao vector map SDK (not served here): following a label with the camera (nothing follows here). */
public class TrackingManager
{
	boolean bTracking;

	public void stopTracking()
	{
		bTracking = false;
	}
}
