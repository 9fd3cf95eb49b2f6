package com.kakao.vectormap.camera;

import java.util.function.UnaryOperator;

/** Stand-in for the Kakao vector map SDK (not served here): a change to the camera. */
public class CameraUpdate
{
	private final UnaryOperator<CameraPosition> _oChange;

	CameraUpdate(UnaryOperator<CameraPosition> change)
	{
		_oChange = change;
	}

	public CameraPosition apply(CameraPosition from)
	{
		return _oChange.apply(from);
	}
}
