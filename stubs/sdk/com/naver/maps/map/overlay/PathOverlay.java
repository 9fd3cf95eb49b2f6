package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

import java.util.List;

/** Stand-in for the Naver map SDK (not served here): a line through points. */
public class PathOverlay extends Overlay
{
	List<LatLng> alCoords;
	int iWidth, iColor, iOutlineWidth;

	public void setCoords(List<LatLng> coords)
	{
		alCoords = coords;
	}

	public void setWidth(int width)
	{
		iWidth = width;
	}

	public void setColor(int color)
	{
		iColor = color;
	}

	public void setOutlineWidth(int width)
	{
		iOutlineWidth = width;
	}
}
