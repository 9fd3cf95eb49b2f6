package com.naver.maps.map;

import android.graphics.PointF;
import android.location.Location;

import com.naver.maps.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Naver map SDK (not served here): the map: its camera, tracking mode, location source and the app's listeners. A camera move
 * ends in the idle listeners; a tap and a long tap land in the click listeners; the location source's
 * positions reach the location listeners while tracking is on. */
public class NaverMap
{
	public enum MapType
	{
		Basic, Navi, Satellite, Hybrid, Terrain
	}

	public interface OnCameraIdleListener
	{
		void onCameraIdle();
	}

	public interface OnMapClickListener
	{
		void onMapClick(PointF point, LatLng coord);
	}

	public interface OnMapLongClickListener
	{
		void onMapLongClick(PointF point, LatLng coord);
	}

	public interface OnLocationChangeListener
	{
		void onLocationChange(Location location);
	}

	private CameraPosition _oCamera;
	private LocationTrackingMode _eTracking = LocationTrackingMode.None;
	private MapType _eType = MapType.Basic;
	private float _fBuildingHeight = 1;
	private LocationSource _oSource;
	private final UiSettings _oUi = new UiSettings();
	private final List<OnCameraIdleListener> _alIdle = new ArrayList<>();
	private final List<OnLocationChangeListener> _alLocation = new ArrayList<>();
	private OnMapClickListener _oClick;
	private OnMapLongClickListener _oLongClick;

	NaverMap(CameraPosition camera)
	{
		_oCamera = camera;
	}

	public UiSettings getUiSettings()
	{
		return _oUi;
	}

	public void setLocationTrackingMode(LocationTrackingMode mode)
	{
		_eTracking = mode;
		if (_oSource == null) return;
		if (mode == LocationTrackingMode.None) _oSource.deactivate();
		else _oSource.activate(loc -> {
			for (OnLocationChangeListener l : new ArrayList<>(_alLocation)) l.onLocationChange(loc);
			// Face only scrolls the camera here; in the Naver SDK it also turns the camera to the
			// device's heading.
			if (_eTracking == LocationTrackingMode.Follow || _eTracking == LocationTrackingMode.Face)
				moveCamera(CameraUpdate.scrollTo(new LatLng(loc.getLatitude(), loc.getLongitude())));
		});
	}

	public LocationTrackingMode getLocationTrackingMode()
	{
		return _eTracking;
	}

	public void setMapType(MapType type)
	{
		_eType = type;
	}

	public void setBuildingHeight(float height)
	{
		_fBuildingHeight = height;
	}

	public void setLocationSource(LocationSource source)
	{
		_oSource = source;
	}

	public void addOnCameraIdleListener(OnCameraIdleListener l)
	{
		_alIdle.add(l);
	}

	public CameraPosition getCameraPosition()
	{
		return _oCamera;
	}

	public void setOnMapClickListener(OnMapClickListener l)
	{
		_oClick = l;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener l)
	{
		_oLongClick = l;
	}

	public void addOnLocationChangeListener(OnLocationChangeListener l)
	{
		_alLocation.add(l);
	}

	public void moveCamera(CameraUpdate update)
	{
		_oCamera = update.oChange.apply(_oCamera);
		for (OnCameraIdleListener l : new ArrayList<>(_alIdle)) l.onCameraIdle();
	}

	void tap(PointF point, boolean longTap)
	{
		// coord is always the camera target here, not the map position under point as the SDK
		// gives it.
		if (longTap && _oLongClick != null) _oLongClick.onMapLongClick(point, _oCamera.target);
		else if (!longTap && _oClick != null) _oClick.onMapClick(point, _oCamera.target);
	}
}
