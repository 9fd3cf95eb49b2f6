package com.kakao.vectormap;

/** Stand-in for the Kakao vector map SDK (not served here): a point of interest under a tap (none here). */
public class Poi
{
}
