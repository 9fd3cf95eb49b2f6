package com.naver.maps.map;

/** Stand-in for the Naver map SDK (not served here): which map controls show. */
public class UiSettings
{
	boolean bCompass = true, bLocationButton;

	public void setCompassEnabled(boolean enabled)
	{
		bCompass = enabled;
	}

	public void setLocationButtonEnabled(boolean enabled)
	{
		bLocationButton = enabled;
	}
}
