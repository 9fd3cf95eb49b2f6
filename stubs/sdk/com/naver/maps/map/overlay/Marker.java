package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

/** Stand-in for the Naver map SDK (not served here): a marker: where it stands, its icon and its caption. */
public class Marker extends Overlay
{
	private LatLng _oPosition;
	OverlayImage oIcon;
	int iTint, iWidth, iHeight, iCaptionColor, iCaptionHaloColor;
	float fCaptionSize;
	String sCaption = "";

	public void setPosition(LatLng position)
	{
		_oPosition = position;
	}

	public LatLng getPosition()
	{
		return _oPosition;
	}

	public void setIcon(OverlayImage icon)
	{
		oIcon = icon;
	}

	public void setIconTintColor(int color)
	{
		iTint = color;
	}

	public void setWidth(int width)
	{
		iWidth = width;
	}

	public void setHeight(int height)
	{
		iHeight = height;
	}

	public void setCaptionText(String text)
	{
		sCaption = text;
	}

	public void setCaptionTextSize(float size)
	{
		fCaptionSize = size;
	}

	public void setCaptionColor(int color)
	{
		iCaptionColor = color;
	}

	public void setCaptionHaloColor(int color)
	{
		iCaptionHaloColor = color;
	}
}
