package com.naver.maps.map.overlay;

/** Stand-in for the Naver map SDK (not served here): an overlay's image. */
public class OverlayImage
{
	final int iResId;

	private OverlayImage(int resId)
	{
		iResId = resId;
	}

	public static OverlayImage fromResource(int resId)
	{
		return new OverlayImage(resId);
	}
}
