package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): the map's view settings. */
public class MapViewInfo
{
}
