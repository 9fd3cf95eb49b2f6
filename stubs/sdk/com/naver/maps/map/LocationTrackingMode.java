package com.naver.maps.map;

/** Stand-in for the Naver map SDK (not served here): how the camera follows the device. */
public enum LocationTrackingMode
{
	None, NoFollow, Follow, Face
}
