package com.kakao.vectormap.route;

/** Stand-in for the Kakao vector map SDK (not served here): the segments of a route line. */
public class RouteLineOptions
{
	final RouteLineSegment[] aSegments;

	private RouteLineOptions(RouteLineSegment[] segments)
	{
		aSegments = segments;
	}

	public static RouteLineOptions from(RouteLineSegment... segments)
	{
		return new RouteLineOptions(segments);
	}
}
