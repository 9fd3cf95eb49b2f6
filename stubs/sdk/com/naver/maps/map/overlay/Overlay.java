package com.naver.maps.map.overlay;

import com.naver.maps.map.NaverMap;

/** Stand-in for the Naver map SDK (not served here): something drawn on a map, with the map it is on, a tag and a click listener. */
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
}
