package com.naver.maps.map;

import android.location.Location;

/** Stand-in for the Naver map SDK (not served here): where the device's position comes from. */
public interface LocationSource
{
	interface OnLocationChangedListener
	{
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
