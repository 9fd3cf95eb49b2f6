package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;

import java.util.function.UnaryOperator;

/** Stand-in for the Naver map SDK (not served here): a change to the camera; fitting a box centres it and zooms out until it fits. */
public class CameraUpdate
{
	final UnaryOperator<CameraPosition> oChange;

	private CameraUpdate(UnaryOperator<CameraPosition> change)
	{
		oChange = change;
	}

	public static CameraUpdate scrollTo(LatLng target)
	{
		return new CameraUpdate(c -> new CameraPosition(target, c.zoom));
	}

	public static CameraUpdate zoomBy(double delta)
	{
		return new CameraUpdate(c -> new CameraPosition(c.target, c.zoom + delta));
	}

	public static CameraUpdate fitBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate(c -> {
			double span = Math.max(Math.abs(bounds.northEast.latitude - bounds.southWest.latitude), Math.abs(bounds.northEast.longitude - bounds.southWest.longitude));
			double zoom = 21;
			while (zoom > 1 && span > 360.0 / Math.pow(2, zoom)) zoom--;
			return new CameraPosition(new LatLng((bounds.northEast.latitude + bounds.southWest.latitude) / 2, (bounds.northEast.longitude + bounds.southWest.longitude) / 2), zoom);
		});
	}
}
