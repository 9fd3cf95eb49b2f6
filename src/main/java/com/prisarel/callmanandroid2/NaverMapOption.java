package com.prisarel.callmanandroid2;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.overlay.PathOverlay;
import com.naver.maps.map.util.MarkerIcons;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the map, path overlays, markers and their coordinates. naverMap stays null until
 * setNaverMap, so overlays built earlier are not shown.
 */
public class NaverMapOption {


   private NaverMap naverMap;
   private PathOverlay path1;
   private PathOverlay path2;
   private HashMap<String, LatLng> latLngHashMap = new HashMap<>();
   private HashMap<String, Marker> markerHashMap = new HashMap<>();
   private List<LatLng> coordsList = new ArrayList<>();
   private HashMap<String, Marker> tempMarkerHashMap = new HashMap<>();

		/**
		 * Returns the live map itself, so changes made by callers affect this object.
		 */
		public HashMap<String, Marker> getMarkerHashMap() {
			return markerHashMap;
		}
		public void setMarkerHashMap(HashMap<String, Marker> markerHashMap) {
			this.markerHashMap = markerHashMap;
		}
		/*
		 * func : HashMap<String, Marker> 초기 셋업
		 * param : String 기본마커 태그
		 * */
		public void setMarkerHashMap(String key ,String tag) {
			Marker marker = new Marker();
			// The key's coordinate must be stored with setLatLngHashMap first. The marker is only
			// stored here and is not attached to the map.
			marker.setPosition(latLngHashMap.get(key));
			marker.setTag(tag);
			markerHashMap.put(key, marker);
		}
		/*
		 * func : HashMap<String, Marker> 초기 셋업
		 * param : String 기본마커 태그, 디폴트마커이미지 등
		 * */
		public void setMarkerHashMap(String key, String tag, OverlayImage icon ) {
			Marker marker = new Marker();
			marker.setPosition(latLngHashMap.get(key));
			marker.setTag(tag);
			marker.setIcon( icon );
			markerHashMap.put(key, marker);
		}
	/*
	 * func : HashMap<String, Marker> put 마커인스턴스 전체저장
	 * param : String 초기 태그, 디폴트마커이미지 등이 설정된 marker 마커인스턴스
	 * */
	public void setMarkerHashMap(String key ,Marker marker) {
		markerHashMap.put(key, marker);
		// Attaches to the current map, which is null if setNaverMap has not run yet.
		markerHashMap.get(key).setMap(getNaverMap());
	}



	public void setMarkerHashMap(String key, String tag, int color ) {
		Marker marker = new Marker();
		marker.setPosition(latLngHashMap.get(key));
		marker.setTag(tag);
		// BLACK is the base icon that the tint color below is applied to.
		marker.setIcon(MarkerIcons.BLACK);
		marker.setIconTintColor(color);
		markerHashMap.put(key, marker);
	}
	/*
	 * func : Marker 이미지 크기 조정
	 * */
	public void setMarkerWidthHeight(String key, int width, int height) {
		// The key must already exist, or this throws NullPointerException.
		Marker marker =  getMarkerHashMap().get(key);
		marker.setWidth(width);
		marker.setHeight(height);
	}
	public void setMarkerCaption(String key,String caption) {
		getMarkerHashMap().get(key).setCaptionText(caption);
	}
	/*
	 * func : Marker제거 및 변수 해쉬맵에서도 제거
	 * */
	public void removeMarkerHashMap(String key) {
		// Detach from the map before dropping the reference, or the marker stays on screen. A
		// missing key throws NullPointerException.
		markerHashMap.get(key).setMap(null);
		markerHashMap.remove(key);
	}
	public HashMap<String, LatLng> getLatLngHashMap() {
		return latLngHashMap;
	}
	public void setLatLngHashMap(HashMap<String, LatLng> latLngHashMap) {
		this.latLngHashMap = latLngHashMap;
	}
	public void setLatLngHashMap(String key, double latitude, double longitude) {
		latLngHashMap.put(key, new LatLng(latitude, longitude));
	}
	public void removeLatLngHashMap(String key) {
		latLngHashMap.remove(key);
	}
	public PathOverlay getPath1() {
		return path1;
	}


	public void setPath1_deprecated(PathOverlay path_deprecated) {
		this.path1 = path_deprecated;
	}
	/**
	 * func:   insert PathOverlay function
	 * public void PathDraw( double x1 , double y1 , double x2 , double y2,
	 * 				int PathOverLayWidth , int PathOverLayColor );
	 * parameters 
	 * 		x1 -> double:위도-경도 시작지점 x1:위도 값 전달		
	 * 		y1 -> double:위도-경도 시작지점 y1:경도 값 전달
	 * 		x2 -> double:위도-경도 종료지점 x2:위도 값 전달
	 * 		y2 -> double:위도-경도 종료지점 y2:경도 값 전달
	 * 		PathOverLayWidth -> int:화면 라인 두께 
	 * 		PathOverLayColor -> int:화면 라인 색
	 * */
	ArrayList<PathOverlay> oaPath = new ArrayList<PathOverlay>();
	/**
	 * x is latitude and y is longitude. Each path is kept in oaPath even when there is no map yet,
	 * so PathDrawRedrawAll can attach it later.
	 */
	public void PathDraw( double x1 , double y1 , double x2 , double y2,
					   int PathOverLayWidth , int PathOverLayColor ) {
		PathOverlay PathOverLay = new PathOverlay();
		List<LatLng> coords = new ArrayList<>();
		coords.add(new LatLng(x1,y1));
		coords.add(new LatLng(x2,y2));
		PathOverLay.setCoords( coords );
		PathOverLay.setWidth( PathOverLayWidth );
		PathOverLay.setColor( PathOverLayColor );
		PathOverLay.setOutlineWidth(0);
		if(naverMap != null) {
			PathOverLay.setMap( this.naverMap );
		}
		oaPath.add( PathOverLay );
	}
	/**
	 * Reattaches every stored path, for use after setNaverMap. Exceptions are ignored.
	 */
	public void PathDrawRedrawAll() {
		if(naverMap != null) {
			try {
				for( int jj = 0 ; jj < oaPath.size() ; jj ++ ) {
					oaPath.get(jj).setMap(naverMap);
				}
			}catch( Exception e ) { }
		}
	}
	/**
	 * Detach every overlay before clearing the list, since the list is the only handle on them
	 * here.
	 */
	public void PathClearAll() {
		try {
			for( int jj = 0 ; jj < oaPath.size() ; jj ++ ) {
				oaPath.get(jj).setMap( null );
			}
		}catch( Exception e ) { }
		try {
			oaPath.clear();
		}catch( Exception e ) { }
	}


	/*
	 * func : PathOverlay path1 화면 설정
	 * */
	public void setPath1_deprecated(List<LatLng> coords, int PathOverLayWidth, int PathOverLayColor) {
		// A second call detaches the earlier overlay from the map before replacing path1.
		removePath1_deprecated();
		path1 = new PathOverlay();
		path1.setCoords(coords);
		path1.setWidth( PathOverLayWidth );
		path1.setOutlineWidth(0);
		path1.setColor( PathOverLayColor );
		path1.setMap(naverMap);
	}

	/*
	 * func : PathOverlay path1 화면에서 지우고, 변수에도 널 세팅
	 * */
	public void removePath1_deprecated() {
		if(path1 == null) {//이미 null인 상태면 그냥 종료해버린다.
			return;
		}
		path1.setMap(null);
		path1 = null;
	}
	public PathOverlay getPath2() {
		return path2;
	}

	/**
	 * deprecated
	 */
	public void setPath2_deprecated(PathOverlay path) {
		this.path2 = path;
	}

	/**
	 * deprecated
	 */
	public void setPath2_deprecated(List<LatLng> coords, int PathOverLayWidth, int PathOverLayColor) {
		// A second call detaches the earlier overlay from the map before replacing path2.
		removePath2();
		path2 = new PathOverlay();
		path2.setCoords(coords);
		path2.setWidth( PathOverLayWidth );
		path2.setOutlineWidth(0);
		path2.setColor( PathOverLayColor );
		path2.setMap(naverMap);
	}
	public void removePath2() {
		if(path2 == null) {//이미 null인 상태면 그냥 종료해버린다.
			return;
		}
		path2.setMap(null);
		path2 = null;
	}
	public List<LatLng> getCoordsList() {
		return coordsList;
	}

	public void setCoordsList(List<LatLng> coordsList) {
		this.coordsList = coordsList;
	}
	public void addCoord(LatLng coord) {
		// Appends the one coordinate to the live coordsList.
		Collections.addAll(coordsList, new LatLng[]{coord});
	}
	public HashMap<String, Marker> getTempMarkerHashMap() {
		return tempMarkerHashMap;
	}
	public void setTempMarkerHashMap(HashMap<String, Marker> tempMarkerHashMap) {
		this.tempMarkerHashMap = tempMarkerHashMap;
	}
	public void clearTempMarkerHashMap() {
		this.tempMarkerHashMap.clear();
	}
	public void putTempMarker(String name, Marker marker) {
		tempMarkerHashMap.put(name, marker);
	}
	public NaverMap getNaverMap() {
		return naverMap;
	}
	public void setNaverMap(NaverMap naverMap) {
		this.naverMap = naverMap;
	}
}
