package com.kakao.vectormap.label;

import com.kakao.vectormap.LatLng;

/** Stand-in for the Kakao vector map SDK (not served here): a label on the map, where the app put it. */
public class Label
{
	private final LabelOptions _oOptions;

	Label(LabelOptions options)
	{
		_oOptions = options;
	}

	public LatLng getPosition()
	{
		return _oOptions.oPosition;
	}
}
