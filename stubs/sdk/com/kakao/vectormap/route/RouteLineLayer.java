package com.kakao.vectormap.route;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Kakao vector map SDK (not served here): the route lines on the map. */
public class RouteLineLayer
{
	private final List<RouteLine> _alLines = new ArrayList<>();

	public RouteLine addRouteLine(RouteLineOptions options)
	{
		RouteLine l = new RouteLine(options);
		_alLines.add(l);
		return l;
	}

	public void removeAll()
	{
		_alLines.clear();
	}
}
