package com.kakao.vectormap.mapwidget;

/** Stand-in for the Kakao vector map SDK (not served here): an info window (the app declares one and never opens it). */
public class InfoWindow
{
}
