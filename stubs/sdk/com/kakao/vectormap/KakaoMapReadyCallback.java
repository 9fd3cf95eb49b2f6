package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): the ready callback the app subclasses. */
public abstract class KakaoMapReadyCallback extends MapReadyCallback
{
}
