package com.kakao.vectormap.camera;

import com.kakao.vectormap.LatLng;

/** Stand-in for the Kakao vector map SDK (not served here): where the camera looks: centre, zoom level, tilt and rotation. */
public class CameraPosition
{
	private final LatLng _oPosition;
	private final int _iZoomLevel;
	private final double _dTilt, _dRotation;

	public CameraPosition(LatLng position, int zoomLevel, double tilt, double rotation)
	{
		_oPosition = position;
		_iZoomLevel = zoomLevel;
		_dTilt = tilt;
		_dRotation = rotation;
	}

	public LatLng getPosition()
	{
		return _oPosition;
	}

	public int getZoomLevel()
	{
		return _iZoomLevel;
	}

	public double getTilt()
	{
		return _dTilt;
	}

	public double getRotation()
	{
		return _dRotation;
	}
}
