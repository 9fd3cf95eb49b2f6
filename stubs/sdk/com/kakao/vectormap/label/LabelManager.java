package com.kakao.vectormap.label;

/** Stand-in for the Kakao vector map SDK (not served here): the map's label layer. */
public class LabelManager
{
	private final LabelLayer _oLayer = new LabelLayer();

	public LabelLayer getLayer()
	{
		return _oLayer;
	}
}
