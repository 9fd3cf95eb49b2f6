package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): the scale bar, shown or not. */
public class ScaleBar
{
	boolean bShown;

	public void show()
	{
		bShown = true;
	}
}
