package com.kakao.vectormap.camera;

import com.kakao.vectormap.LatLng;

/** Stand-in for the Kakao vector map SDK (not served here): the camera changes the app asks for; fitting points centres them and zooms out until they fit. */
public class CameraUpdateFactory
{
	public static CameraUpdate newCenterPosition(LatLng position)
	{
		return new CameraUpdate(c -> new CameraPosition(position, c.getZoomLevel(), c.getTilt(), c.getRotation()));
	}

	public static CameraUpdate tiltTo(double tilt)
	{
		return new CameraUpdate(c -> new CameraPosition(c.getPosition(), c.getZoomLevel(), tilt, c.getRotation()));
	}

	public static CameraUpdate rotateTo(double rotation)
	{
		return new CameraUpdate(c -> new CameraPosition(c.getPosition(), c.getZoomLevel(), c.getTilt(), rotation));
	}

	public static CameraUpdate zoomIn()
	{
		return new CameraUpdate(c -> new CameraPosition(c.getPosition(), Math.min(21, c.getZoomLevel() + 1), c.getTilt(), c.getRotation()));
	}

	public static CameraUpdate zoomOut()
	{
		return new CameraUpdate(c -> new CameraPosition(c.getPosition(), Math.max(1, c.getZoomLevel() - 1), c.getTilt(), c.getRotation()));
	}

	/**
	 * padding is ignored here, and the zoom is the highest of 1 to 21 whose 360/2^zoom degrees
	 * cover the larger span, not a fit to the view's size as in the SDK.
	 */
	public static CameraUpdate fitMapPoints(LatLng[] points, int padding)
	{
		return new CameraUpdate(c -> {
			if (points.length == 0) return c;
			double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
			for (LatLng p : points)
			{
				minLat = Math.min(minLat, p.latitude);
				maxLat = Math.max(maxLat, p.latitude);
				minLng = Math.min(minLng, p.longitude);
				maxLng = Math.max(maxLng, p.longitude);
			}
			double span = Math.max(maxLat - minLat, maxLng - minLng);
			int zoom = 21;
			while (zoom > 1 && span > 360.0 / Math.pow(2, zoom)) zoom--;
			return new CameraPosition(LatLng.from((minLat + maxLat) / 2, (minLng + maxLng) / 2), zoom, c.getTilt(), c.getRotation());
		});
	}
}
