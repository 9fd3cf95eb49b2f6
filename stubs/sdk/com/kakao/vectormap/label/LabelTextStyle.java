package com.kakao.vectormap.label;

/** Stand-in for the Kakao vector map SDK (not served here): a label text's size and colours. */
public class LabelTextStyle
{
	final int iSize, iColor, iStrokeSize, iStrokeColor;

	private LabelTextStyle(int size, int color, int strokeSize, int strokeColor)
	{
		iSize = size;
		iColor = color;
		iStrokeSize = strokeSize;
		iStrokeColor = strokeColor;
	}

	public static LabelTextStyle from(int size, int color, int strokeSize, int strokeColor)
	{
		return new LabelTextStyle(size, color, strokeSize, strokeColor);
	}

	public static LabelTextStyle from(int size, int color)
	{
		return new LabelTextStyle(size, color, 0, 0);
	}
}
