/*
 * Entry screen for the map. On first creation in a process it fills the shared NaverMapOption
 * singleton with four fixed coordinates, their markers and a coordinate list. On the first resume
 * it launches NaverMapFragmentActivity. The static optionSet flag keeps the fill from repeating
 * when the activity is created again. mapStarted keeps the map from being launched again on a
 * later resume or after recreation.
 */
package com.prisarel.callmanandroid2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.map.overlay.OverlayImage;

public class NaverMapMainActivity extends AppCompatActivity {

    /**
     * Static, so it outlives each instance: setOption runs once per process, matching the lifetime
     * of the singleton it fills.
     */
    private static boolean optionSet;
    private boolean mapStarted;

    // 화면 만들기
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navermap_activity_main);

        // 옵션 멤버변수에 담기
        if (!optionSet) {
            setOption(getMapOptionInstance());
            optionSet = true;
        }
        // A non-null saved state means the activity is being recreated, so onResume does not
        // launch the map a second time.
        mapStarted = savedInstanceState != null;
    }

    // 화면이 처음 보일 때 네이버맵 프래그먼트 액티비티 호출
    @Override
    protected void onResume() {
        super.onResume();
        // Starts the map on the first resume only, so coming back here does not open it again.
        if (mapStarted) return;
        mapStarted = true;
        startActivity(new Intent(getApplicationContext(), NaverMapFragmentActivity.class));
    }

    // 싱글톤 NaverMapOption 객체 반환
    public static NaverMapOption getMapOptionInstance(){
        // Holder idiom: the JVM creates INSTANCE on first access to NaverMapOptionHolder, lazily
        // and once, without explicit locking.
        return NaverMapOptionHolder.INSTANCE;
    }

    // Holder
    private static class NaverMapOptionHolder{
        public static final NaverMapOption INSTANCE = new NaverMapOption();
    }

    // 옵션값 작성
    public void setOption(NaverMapOption option){
        // 위도경도 옵션설정
        option.setLatLngHashMap("BUSAN", 35.1798159, 129.0750222);
        option.setLatLngHashMap("BUSAN_JAENAN", 35.180502692299996, 129.07562299918527);
        option.setLatLngHashMap("BUSAN_GYEONGCHAL", 35.179124163029485, 129.07454646282042);
        option.setLatLngHashMap("EMART", 35.176003160135124, 129.0813352058696);

        // 마커 설정
        try {
            // Only the BUSAN marker uses an image resource and a 150x150 size. The try prints any
            // failure here, and the remaining markers are still set.
            option.setMarkerHashMap("BUSAN", "여기는 부산", OverlayImage.fromResource(R.drawable.map_store60));
            option.setMarkerWidthHeight("BUSAN", 150, 150);
            option.setMarkerCaption("BUSAN", "명칭표시0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The other three markers are tinted by color instead of an image; parseColor below turns
        // a hex string into the same int form as Color.RED.
        option.setMarkerHashMap("BUSAN_JAENAN", "여기는 재난대책본부", Color.RED);
        option.setMarkerCaption("BUSAN_JAENAN", "명칭표시1");

        option.setMarkerHashMap("BUSAN_GYEONGCHAL", "여기는 경찰", Color.BLUE);
        option.setMarkerCaption("BUSAN_GYEONGCHAL", "명칭표시2");

        option.setMarkerHashMap("EMART", "여기는 이마트", Color.parseColor("#FF00FF"));
        option.setMarkerCaption("EMART", "명칭표시3");

        // 좌표 목록에 추가
        option.addCoord( (LatLng) option.getLatLngHashMap().get("BUSAN") );
        // Coordinates are added in the order they were defined. Each cast relies on the map
        // holding a LatLng under the same key stored above.
        option.addCoord( (LatLng) option.getLatLngHashMap().get("BUSAN_JAENAN") );
        option.addCoord( (LatLng) option.getLatLngHashMap().get("BUSAN_GYEONGCHAL") );
        option.addCoord( (LatLng) option.getLatLngHashMap().get("EMART") );
    }

}
