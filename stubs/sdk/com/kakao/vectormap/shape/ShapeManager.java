package com.kakao.vectormap.shape;

/** Stand-in for the Kakao vector map SDK (not served here): the map's shape layer (the app only clears it). */
public class ShapeManager
{
	public static class ShapeLayer
	{
		public void removeAll()
		{
		}
	}

	private final ShapeLayer _oLayer = new ShapeLayer();

	public ShapeLayer getLayer()
	{
		return _oLayer;
	}
}
