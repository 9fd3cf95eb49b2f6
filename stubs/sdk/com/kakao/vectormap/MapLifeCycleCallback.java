package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): the map view's life cycle as the app sees it. */
public abstract class MapLifeCycleCallback
{
	public abstract void onMapDestroy();

	public abstract void onMapError(Exception error);

	public void onMapResumed()
	{
	}

	public void onMapPaused()
	{
	}
}
