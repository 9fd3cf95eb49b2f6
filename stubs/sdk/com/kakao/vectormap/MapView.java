package com.kakao.vectormap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the Kakao vector map SDK (not served here): the map view. start() makes the map and hands it to the ready callbacks; a tap on the view
 * is a map click at the camera's centre. */
public class MapView extends FrameLayout
{
	private KakaoMap _oMap;
	private MapLifeCycleCallback _oLifeCycle;

	public MapView(Context context)
	{
		super(context);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void start(MapLifeCycleCallback lifeCycle, MapReadyCallback... ready)
	{
		_oLifeCycle = lifeCycle;
		_oMap = new KakaoMap(this);
		setOnClickListener(v -> _oMap.tap());
		post(() -> {
			for (MapReadyCallback r : ready) r.onMapReady(_oMap);
			lifeCycle.onMapResumed();
		});
	}

	public void resume()
	{
		if (_oLifeCycle != null) _oLifeCycle.onMapResumed();
	}

	public void pause()
	{
		if (_oLifeCycle != null) _oLifeCycle.onMapPaused();
	}

	public void finish()
	{
		if (_oLifeCycle != null) _oLifeCycle.onMapDestroy();
	}
}
