package com.kakao.vectormap.label;

import com.kakao.vectormap.LatLng;

/** Stand-in for the Kakao vector map SDK (not served here): what a label is made of. */
public class LabelOptions
{
	final LatLng oPosition;
	LabelStyle oStyle;
	LabelTextBuilder oTexts;

	private LabelOptions(LatLng position)
	{
		oPosition = position;
	}

	public static LabelOptions from(LatLng position)
	{
		return new LabelOptions(position);
	}

	public LabelOptions setStyles(LabelStyle style)
	{
		oStyle = style;
		return this;
	}

	public LabelOptions setTexts(LabelTextBuilder texts)
	{
		oTexts = texts;
		return this;
	}
}
