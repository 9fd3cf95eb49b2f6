package com.kakao.vectormap.route;

/** Stand-in for the Kakao vector map SDK (not served here): a route line's width and colour. */
public class RouteLineStyle
{
	final float fWidth;
	final int iColor;

	private RouteLineStyle(float width, int color)
	{
		fWidth = width;
		iColor = color;
	}

	public static RouteLineStyle from(float width, int color)
	{
		return new RouteLineStyle(width, color);
	}
}
