package com.kakao.vectormap.label;

/** Stand-in for the Kakao vector map SDK (not served here): a label's icon and text styles. */
public class LabelStyle
{
	final int iIconResId;
	LabelTextStyle[] aTextStyles = new LabelTextStyle[0];

	private LabelStyle(int iconResId)
	{
		iIconResId = iconResId;
	}

	public static LabelStyle from(int iconResId)
	{
		return new LabelStyle(iconResId);
	}

	public LabelStyle setTextStyles(LabelTextStyle... styles)
	{
		aTextStyles = styles;
		return this;
	}
}
