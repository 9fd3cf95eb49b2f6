/*
 * Position updates in this stub come only from the platform's GPS provider, once a second, unlike
 * the SDK's source, which uses the Google Play services fused location provider.
 */
package com.naver.maps.map.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;

import com.naver.maps.map.LocationSource;

/** Stand-in for the Naver map SDK (not served here): the device position from the platform's location manager, once location permission is
 * granted; the activity hands the permission answer on. */
public class FusedLocationSource implements LocationSource
{
	private final Activity _oActivity;
	private final int _iRequestCode;
	private LocationListener _oListener;
	private OnLocationChangedListener _oWaiting;

	public FusedLocationSource(Activity activity, int requestCode)
	{
		_oActivity = activity;
		_iRequestCode = requestCode;
	}

	@Override
	public void activate(OnLocationChangedListener listener)
	{
		if (_oActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			_oWaiting = listener;
			_oActivity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, _iRequestCode);
			return;
		}
		deactivate();
		_oListener = listener::onLocationChanged;
		try
		{
			((LocationManager) _oActivity.getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, _oListener);
		}
		catch (SecurityException ignored)
		{
		}
	}

	@Override
	public void deactivate()
	{
		if (_oListener != null) ((LocationManager) _oActivity.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(_oListener);
		_oListener = null;
	}

	// 이 소스가 물은 권한이면 처리하고 true
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode != _iRequestCode) return false;
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && _oWaiting != null) activate(_oWaiting);
		_oWaiting = null;
		return true;
	}
}
