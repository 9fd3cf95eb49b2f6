package com.naver.maps.map.overlay;

import com.naver.maps.map.NaverMap;

/** Stand-in for the Naver map SDK (not served here): something drawn on a map, with a tag and a click listener. */
public abstract class Overlay
{
	public interface OnClickListener
	{
		boolean onClick(Overlay overlay);
	}

	private NaverMap _oMap;
	private Object _oTag;
	private OnClickListener _oClick;

	public void setMap(NaverMap map)
	{
		_oMap = map;
	}

	public NaverMap getMap()
	{
		return _oMap;
	}

	public void setTag(Object tag)
	{
		_oTag = tag;
	}

	public Object getTag()
	{
		return _oTag;
	}

	public void setOnClickListener(OnClickListener l)
	{
		_oClick = l;
	}

	public boolean performClick()
	{
		return _oClick != null && _oClick.onClick(this);
	}
}
