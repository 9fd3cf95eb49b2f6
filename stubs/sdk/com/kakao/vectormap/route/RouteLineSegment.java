package com.kakao.vectormap.route;

import com.kakao.vectormap.LatLng;

import java.util.List;

/** Stand-in for the Kakao vector map SDK (not served here): points of a route line and their style. */
public class RouteLineSegment
{
	final List<LatLng> alPoints;
	RouteLineStyle[] aStyles = new RouteLineStyle[0];

	private RouteLineSegment(List<LatLng> points)
	{
		alPoints = points;
	}

	public static RouteLineSegment from(List<LatLng> points)
	{
		return new RouteLineSegment(points);
	}

	public RouteLineSegment setStyles(RouteLineStyle... styles)
	{
		aStyles = styles;
		return this;
	}
}
