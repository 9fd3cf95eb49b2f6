package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): the gestures a camera move can come from. */
public enum GestureType
{
	Unknown, Pan, Zoom, Rotate, Tilt
}
