package com.kakao.vectormap.route;

/** Stand-in for the Kakao vector map SDK (not served here): one route line. */
public class RouteLine
{
	final RouteLineOptions oOptions;

	RouteLine(RouteLineOptions options)
	{
		oOptions = options;
	}
}
