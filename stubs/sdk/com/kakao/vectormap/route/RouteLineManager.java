package com.kakao.vectormap.route;

/** Stand-in for the Kakao vector map SDK (not served here): the map's route line layer. */
public class RouteLineManager
{
	private final RouteLineLayer _oLayer = new RouteLineLayer();

	public RouteLineLayer getLayer()
	{
		return _oLayer;
	}
}
