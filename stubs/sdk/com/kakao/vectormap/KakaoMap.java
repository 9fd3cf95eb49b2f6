package com.kakao.vectormap;

import android.graphics.PointF;
import android.graphics.Rect;

import com.kakao.vectormap.camera.CameraPosition;
import com.kakao.vectormap.camera.CameraUpdate;
import com.kakao.vectormap.label.LabelManager;
import com.kakao.vectormap.label.TrackingManager;
import com.kakao.vectormap.route.RouteLineManager;
import com.kakao.vectormap.shape.ShapeManager;

/** Stand-in for the Kakao vector map SDK (not served here): the map: its camera, the app's listeners and the label, shape and route layers.
 * A camera move tells the move listeners; a tap tells the click listener. */
public class KakaoMap
{
	public interface OnMapClickListener
	{
		void onMapClicked(KakaoMap kakaoMap, LatLng position, PointF screenPoint, Poi poi);
	}

	public interface OnCameraMoveStartListener
	{
		void onCameraMoveStart(KakaoMap kakaoMap, GestureType gestureType);
	}

	public interface OnCameraMoveEndListener
	{
		void onCameraMoveEnd(KakaoMap kakaoMap, CameraPosition cameraPosition, GestureType gestureType);
	}

	public interface OnMapViewInfoChangeListener
	{
		void onMapViewInfoChanged(MapViewInfo mapViewInfo);

		void onMapViewInfoChangeFailed();
	}

	public interface OnViewportChangeListener
	{
		void onViewportChanged(KakaoMap kakaoMap, Rect viewport);
	}

	public interface OnPaddingChangeListener
	{
		void onViewportPaddingChanged(KakaoMap kakaoMap);
	}

	public interface OnCompassClickListener
	{
		void onCompassClicked(KakaoMap kakaoMap, Compass compass);
	}

	private final MapView _oView;
	private CameraPosition _oCamera = new CameraPosition(LatLng.from(37.5665, 126.978), 15, 0, 0);
	private OnMapClickListener _oClick;
	private OnCameraMoveStartListener _oMoveStart;
	private OnCameraMoveEndListener _oMoveEnd;
	private final ScaleBar _oScaleBar = new ScaleBar();
	private final Compass _oCompass = new Compass();
	private final TrackingManager _oTracking = new TrackingManager();
	private final LabelManager _oLabels = new LabelManager();
	private final ShapeManager _oShapes = new ShapeManager();
	private final RouteLineManager _oRoutes = new RouteLineManager();
	private final java.util.EnumMap<GestureType, Boolean> _hmGestures = new java.util.EnumMap<>(GestureType.class);

	KakaoMap(MapView view)
	{
		_oView = view;
	}

	public void moveCamera(CameraUpdate update)
	{
		if (_oMoveStart != null) _oMoveStart.onCameraMoveStart(this, GestureType.Unknown);
		_oCamera = update.apply(_oCamera);
		if (_oMoveEnd != null) _oMoveEnd.onCameraMoveEnd(this, _oCamera, GestureType.Unknown);
	}

	void tap()
	{
		if (_oClick != null) _oClick.onMapClicked(this, _oCamera.getPosition(), new PointF(_oView.getWidth() / 2f, _oView.getHeight() / 2f), null);
	}

	public void setOnMapClickListener(OnMapClickListener l)
	{
		_oClick = l;
	}

	public void setOnCameraMoveStartListener(OnCameraMoveStartListener l)
	{
		_oMoveStart = l;
	}

	public void setOnCameraMoveEndListener(OnCameraMoveEndListener l)
	{
		_oMoveEnd = l;
	}

	/**
	 * This stub drops the listener, so it is never called, whereas the SDK reports view-info
	 * changes to it; the viewport, padding and compass listeners below are dropped the same way.
	 */
	public void setOnMapViewInfoChangeListener(OnMapViewInfoChangeListener l)
	{
	}

	public void setOnViewportChangeListener(OnViewportChangeListener l)
	{
	}

	public void setOnPaddingChangeListener(OnPaddingChangeListener l)
	{
	}

	public void setOnCompassClickListener(OnCompassClickListener l)
	{
	}

	public ScaleBar getScaleBar()
	{
		return _oScaleBar;
	}

	public Compass getCompass()
	{
		return _oCompass;
	}

	public void setGestureEnable(GestureType type, boolean enable)
	{
		_hmGestures.put(type, enable);
	}

	public Rect getViewport()
	{
		return new Rect(0, 0, _oView.getWidth(), _oView.getHeight());
	}

	// 화면 중앙이 카메라 위치, 한 픽셀은 줌에 따라
	public LatLng fromScreenPoint(int x, int y)
	{
		// A flat scale with no Mercator stretch, tilt or rotation, unlike the SDK's projection: at
		// zoom 15 one pixel is 360/(256*32768), about 0.000043 degrees.
		double perPixel = 360.0 / (256 * Math.pow(2, _oCamera.getZoomLevel()));
		LatLng c = _oCamera.getPosition();
		return LatLng.from(c.latitude - (y - _oView.getHeight() / 2.0) * perPixel, c.longitude + (x - _oView.getWidth() / 2.0) * perPixel);
	}

	public TrackingManager getTrackingManager()
	{
		return _oTracking;
	}

	public LabelManager getLabelManager()
	{
		return _oLabels;
	}

	public ShapeManager getShapeManager()
	{
		return _oShapes;
	}

	public RouteLineManager getRouteLineManager()
	{
		return _oRoutes;
	}
}
