package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): the compass: its place, whether it shows and whether a tap turns the map north. */
public class Compass
{
	int iGravity;
	float fX, fY;
	boolean bShown, bBackToNorth;

	public void setPosition(int gravity, float x, float y)
	{
		iGravity = gravity;
		fX = x;
		fY = y;
	}

	public void show()
	{
		bShown = true;
	}

	public void setBackToNorthOnClick(boolean backToNorth)
	{
		bBackToNorth = backToNorth;
	}
}
