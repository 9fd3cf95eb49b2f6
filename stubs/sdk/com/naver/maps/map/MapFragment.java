package com.naver.maps.map;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Naver map SDK (not served here): the map fragment. Its map is handed to each getMapAsync callback once the view exists; a tap
 * on the view is a map click at the camera's centre, a long tap a long click. */
public class MapFragment extends Fragment
{
	private NaverMapOptions _oOptions = new NaverMapOptions();
	private NaverMap _oMap;
	private final List<OnMapReadyCallback> _alWaiting = new ArrayList<>();

	public static MapFragment newInstance(NaverMapOptions options)
	{
		MapFragment f = new MapFragment();
		f._oOptions = options;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout v = new FrameLayout(inflater.getContext());
		_oMap = new NaverMap(_oOptions.oCamera);
		v.setOnClickListener(x -> _oMap.tap(new PointF(x.getWidth() / 2f, x.getHeight() / 2f), false));
		v.setOnLongClickListener(x -> {
			_oMap.tap(new PointF(x.getWidth() / 2f, x.getHeight() / 2f), true);
			return true;
		});
		v.post(this::_HandOn);
		return v;
	}

	public void getMapAsync(OnMapReadyCallback callback)
	{
		_alWaiting.add(callback);
		if (_oMap != null && getView() != null) getView().post(this::_HandOn);
	}

	private void _HandOn()
	{
		List<OnMapReadyCallback> l = new ArrayList<>(_alWaiting);
		_alWaiting.clear();
		for (OnMapReadyCallback c : l) c.onMapReady(_oMap);
	}
}
