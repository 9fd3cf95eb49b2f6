package com.naver.maps.map.overlay;

import android.content.Context;
import android.view.View;

/** Stand-in for the Naver map SDK (not served here): an info window over a marker, drawn by its adapter. */
public class InfoWindow extends Overlay
{
	public abstract static class Adapter
	{
	}

	public abstract static class DefaultViewAdapter extends Adapter
	{
		protected final Context oContext;

		public DefaultViewAdapter(Context context)
		{
			oContext = context;
		}

		protected abstract View getContentView(InfoWindow infoWindow);
	}

	private Adapter _oAdapter;
	private Marker _oMarker;

	public void setAdapter(Adapter adapter)
	{
		_oAdapter = adapter;
	}

	public Marker getMarker()
	{
		return _oMarker;
	}
}
