package com.naver.maps.map.util;

import com.naver.maps.map.overlay.OverlayImage;

/** Stand-in for the Naver map SDK (not served here): the built-in marker icons (drawn with the framework's plain marker). */
public class MarkerIcons
{
	public static final OverlayImage BLACK = OverlayImage.fromResource(android.R.drawable.ic_menu_mylocation);
}
