/*
 * Shows a map of store and customer markers, connecting lines and user-placed route flags, and
 * keeps it in step with the worker's current position. onResume checks the login, then runs
 * _InitMap once: setOption builds markers and lines from global call data, _AsyncShowAddr fills
 * the address bar, and the map fragment hands the NaverMap to onMapReady, which attaches overlays
 * and listeners. A polling thread started in each onResume watches the global worker-coordinate
 * strings and dispatches changes to _onCurrentLocationUpdate on the UI thread, which throttles,
 * then recenters or fits bounds and redraws direct lines. The camera target is saved to shared
 * preferences on each idle and used as the starting camera next time.
 */
package com.prisarel.callmanandroid2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;
import com.naver.maps.map.CameraPosition;
import com.naver.maps.map.CameraUpdate;
import com.naver.maps.map.LocationTrackingMode;
import com.naver.maps.map.MapFragment;
import com.naver.maps.map.NaverMap;
import com.naver.maps.map.NaverMapOptions;
import com.naver.maps.map.OnMapReadyCallback;
import com.naver.maps.map.UiSettings;
import com.naver.maps.map.overlay.InfoWindow;
import com.naver.maps.map.overlay.Marker;
import com.naver.maps.map.overlay.Overlay;
import com.naver.maps.map.overlay.OverlayImage;
import com.naver.maps.map.util.FusedLocationSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Implementing OnMapReadyCallback lets getMapAsync in _InitMap deliver the NaverMap to onMapReady.
 * Several fields below are written by the polling thread or the address thread and read on the UI
 * thread.
 */
public class NaverMapFragmentActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Kept so the info window adapter created in _InitMap can inflate its layout.
     */
    private final Context context = this;

    /**
     * Created in _InitMap and attached to every marker that exists at that point; mode 5 attaches
     * it again after its delayed redraw.
     */
    private MarkerClickListener markerClickListener;
    private UrlSchemeClickListener urlSchemeClickListener;
    private InfoWindow infoWindow;

    /**
     * Holds the coordinate map, marker map, coordinate list, path overlays and the NaverMap
     * reference. Created once per activity; setOption clears it before refilling.
     */
    private NaverMapOption naverMapOption = new NaverMapOption();

    /**
     * Passed to FusedLocationSource; onRequestPermissionsResult forwards results to that source so
     * it can match this code.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1000;
    private FusedLocationSource locationSource;


    /**
     * Preference file and keys for the last camera target, stored as strings so Double.parseDouble
     * can read them back.
     */
    private static final String MAP_LAST_POSITION_PREF = "MapLastPosition";
    private static final String MAP_LAST_LAT = "latitude";
    private static final String MAP_LAST_LNG = "longitude";


    /**
     * Set in onPause and cleared in onResume. The polling thread leaves its loop when this is
     * true, and then skips onBackPressed unless a confirm request or alert message is pending.
     */
    private boolean _bAlertChkStopFlag = false;


    /**
     * Guards _InitMap so markers, listeners and the fragment are built once per instance even
     * though onResume runs many times.
     */
    private boolean _bInitedFlag = false;
    /**
     * Updated marks a position that has not yet been drawn; it is set by the polling thread and
     * setOption and cleared only when an update passes the throttle. Updating is the re-entry
     * guard inside _onCurrentLocationUpdate.
     */
    private boolean _bCurrentLocationUpdatedFlag = false;
    private boolean _bCurrentLocationUpdatingFlag = false;

    /**
     * 0.0 means no position is known; line drawing, bounds and dispatch all test for zero before
     * using these.
     */
    private double currentLocationLat = 0.0;
    private double currentLocationLng = 0.0;
    private float accuracyInMetersStore = 0.0f;
    /**
     * Once true, automatic bounds fitting stops. It is set by a long press, by placing or deleting
     * a flag, or by _fitBoundsAll when it sees a manual zoom or the None tracking mode, and it is
     * reset in onResume.
     */
    private boolean _bScaleAdjustStopFlag = false;

    /**
     * When the latitude is nonzero, each location update scrolls the camera to this point instead
     * of fitting bounds.
     */
    private double _mapCenterPointFixLat = 0.0;
    private double _mapCenterPointFixLng = 0.0;


    /**
     * The tick is the throttle base for _onCurrentLocationUpdate. _done is a once-gate: the first
     * call sets it to 1 and later calls return right after storing the coordinates. Only the
     * polling thread resets it to 0 before each dispatch, so direct location callbacks mostly just
     * publish coordinates for the polling thread to act on.
     */
    private long _l_onCurrentLocationUpdateLastTick = 0;
    private int _i_onCurrentLocationUpdate_done = 0;

    /**
     * Throttle tick, lock and busy flag for _DrawDirectRouteLine; the busy flag makes concurrent
     * calls return at once instead of waiting on the lock.
     */
    private long _lDrawDirectRouteLineLastTick = 0;
    private Object _obj_DrawDirectRouteLine_lock = new Object();
    private boolean _DrawLineIngFlag = false;
    /**
     * Zoom left by the last automatic fit; 0 means no fit has happened yet, so the manual-zoom
     * check in _fitBoundsAll is skipped.
     */
    private double _dLastZoomLevel = 0;
    /**
     * Destination coordinates set by setOption and _SetDrawAllPoiItems_ItemsOnly; _AsyncShowAddr
     * needs a latitude above 1 before it looks up an address.
     */
    private double _dDestLat = 0;
    private double _dDestLng = 0;
    private TextView _tvNew = null;
    private TextView _tvOld = null;


    /**
     * Mutable holders written by the address thread and the lookup calls, then read on the UI
     * thread by _ShowAddrTop.
     */
    NewAddrTrans.refString refsNewAddr  = new NewAddrTrans.refString();
    NewAddrTrans.refString refsOldAddr  = new NewAddrTrans.refString();

    /**
     * Snapshot taken on the UI thread in _AsyncShowAddr so the background lookup works on fixed
     * values.
     */
    String sDestStore = "";
    String sSiDoStore = "";
    double dLatStore = 0;
    double dLngStore = 0;



    // S: LastMapPosition 관련 : Save, Load 처리
    private boolean _LoadLastMapPosition(double[] outParams) {
        // Returns true and fills outParams[0] and outParams[1] only when both strings are present,
        // parse, lie within latitude −90..90 and longitude −180..180, and are nonzero. For
        // example, "37.5" and "127.0" load as {37.5, 127.0}, while "95" and "127" return false.
        // outParams needs a length of at least 2.
        try {
            SharedPreferences pref = getSharedPreferences(MAP_LAST_POSITION_PREF, MODE_PRIVATE);
            String sLat = pref.getString(MAP_LAST_LAT, "");
            String sLng = pref.getString(MAP_LAST_LNG, "");

            // 값이 비어있거나 유효하지 않은 경우 false 반환
            if (sLat.equals("") || sLng.equals("")) {
                return false;
            }

            double lat = Double.parseDouble(sLat);
            double lng = Double.parseDouble(sLng);

            // 위도 범위 체크 (-90 ~ 90)
            if (lat < -90 || lat > 90) {
                return false;
            }

            // 경도 범위 체크 (-180 ~ 180)
            if (lng < -180 || lng > 180) {
                return false;
            }

            // 위도 또는 경도가 0 인 경우도 제외
            if (lat == 0.0 || lng == 0.0) {
                return false;
            }

            outParams[0] = lat;
            outParams[1] = lng;
            return true;
        } catch (Exception e) {
            // A parse failure lands here, so a corrupt stored value makes _InitMap fall back to
            // the default coordinate instead of crashing.
            return false;
        }
    }


    /**
     * Applies the same range and zero checks as the loader, so the loader only ever sees values
     * that passed them. It is called on every camera idle, so any valid position the user leaves
     * the map at becomes the next start position.
     */
    private void _SaveLastMapPosition(double lat, double lng) {
        // 주의! 이 위치로 저장하게 되면 이후부터 이 위치에서 바로 시작함...
        // 위도 범위 체크 (-90 ~ 90)
        if (lat < -90 || lat > 90) {
            return;
        }

        // 경도 범위 체크 (-180 ~ 180)
        if (lng < -180 || lng > 180) {
            return;
        }

        // 위도 또는 경도가 0 인 경우도 제외
        if (lat == 0.0 || lng == 0.0) {
            return;
        }

        try {
            SharedPreferences pref = getSharedPreferences(MAP_LAST_POSITION_PREF, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(MAP_LAST_LAT, String.valueOf(lat));
            editor.putString(MAP_LAST_LNG, String.valueOf(lng));
            // apply() writes in the background, so the camera-idle callback does not block on
            // disk.
            editor.apply();
        } catch (Exception e) {
            // 저장 실패 시 무시
        }
    }

    // E: LastMapPosition 관련 : Save, Load 처리



    // S: 활성시작...
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance globally; the address thread uses the reference to show an error
        // message. All map setup waits for onResume, because it must run only after the login
        // check.
        GlobalClass.oThisNaverMapFragmentActivity = this;
        setContentView(R.layout.navermap_activity_map_fragment);


        int i = 0;
        i = GlobalClass.iMapDrawSafeDelayValue;



    }


    /**
     * Static last-seen copies of the global worker coordinate strings; the polling thread compares
     * against them to detect a change, and setOption treats a non-empty value as a position that
     * still needs drawing.
     */
    private static String _sWorkerLastLatitudeStore = "";
    private static String _sWorkerLastLongitudeStore = "";


    /**
     * Order matters: setOption must run before _AsyncShowAddr because it sets _dDestLat, which the
     * address step reads, and before the listener loop because it creates the markers. The
     * fragment is built only if the layout slot is empty, and getMapAsync then leads to
     * onMapReady.
     */
    private void _InitMap() {
        if (_bInitedFlag) { return; }
        _bInitedFlag = true;


        setOption(naverMapOption);              // 1. 옵션 설정

        _AsyncShowAddr();


        markerClickListener = new MarkerClickListener();                            // 3. 마커 클릭 리스너 설정
        urlSchemeClickListener = new UrlSchemeClickListener();                      // 4. UrlScheme 클릭 리스너 설정
        // Only markers present now get the listener; markers added later by route flags are not
        // covered here.
        for (String key : naverMapOption.getMarkerHashMap().keySet()) {
            ((Marker) naverMapOption.getMarkerHashMap().get(key)).setOnClickListener(markerClickListener);
        }

        // Created before the map is ready because onMapReady passes it to setLocationSource.
        locationSource = new FusedLocationSource(this, LOCATION_PERMISSION_REQUEST_CODE);       // 7. 현재 위치 설정


        infoWindow = new InfoWindow();                                                          // 8. 정보창 설정
        infoWindow.setAdapter(new InfoWindowAdapter(context));


        FragmentManager fm = getSupportFragmentManager();
        MapFragment mapFragment = (MapFragment)fm.findFragmentById(R.id.map_fragment);
        if (mapFragment == null) {
            // Guarantees at least one entry so the toArray()[0] fallback below always has a value.
            if (naverMapOption.getLatLngHashMap().size() < 1) {
                naverMapOption.setLatLngHashMap("기본위치", 37.5666102, 126.9783881);    // 서울 시청
            }

            LatLng firstLatLng = null;

            // Last Map Position을 우선 받기.
            double[] outCoords = new double[2];
            // A saved valid camera target wins over the marker coordinates; otherwise the first
            // value in the coordinate map becomes the start point.
            if (_LoadLastMapPosition(outCoords)) {
                // 유효한 위치 정보가 있으면 사용
                firstLatLng = new LatLng(outCoords[0], outCoords[1]);
            } else {
                // 없으면 기본값 사용
                firstLatLng = (LatLng) naverMapOption.getLatLngHashMap().values().toArray()[0];
            }

            // The start camera uses zoom 15 at the chosen point.
            NaverMapOptions options = new NaverMapOptions()
                    .camera(new CameraPosition(firstLatLng, 15));
            // naverMapOption.getLatLngHashMap().values().toArray() 값을 CameraPosition 파라미터로 넣어줄 시, 최초 위치를 조정할 수 있다.

            mapFragment = MapFragment.newInstance(options);
            fm.beginTransaction().add(R.id.map_fragment, mapFragment).commit();
        }
        mapFragment.getMapAsync(this);                                                    // 9. 비동기로 NaverMap 객체 얻기

    }

    @Override
    protected void onPause() {
        // Stopping the poll loop here makes its final UI step return without calling
        // onBackPressed, unless a confirm request or alert was already pending.
        _bAlertChkStopFlag = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 1. 마커 및 속성 초기화
        GlobalClass.LoginStatusLoad(this);
        // With no user ID the screen hands over to login, sets the end-service preference and
        // skips all map setup.
        if ( GlobalClass.sUserId.equals("")) {  // 로그인중 아니면..
            Intent it = new Intent(this, LoginActivity.class);
            ToolsClass.StartActivityAndFinish(this, it);
            GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
            return;
        }


        _InitMap();



        // Must be cleared before _InitAlertChkAsync, because the new loop exits at once when this
        // flag is set.
        GlobalClass.bRequestToConfirm = false;  // 강제적 조작 플래그 클리어.

        _bScaleAdjustStopFlag = false;
        _bAlertChkStopFlag = false;
        // A new polling thread starts on each resume, after both stop flags are cleared.
        _InitAlertChkAsync();


        _ShowDestinationChangeButtonIfValid();

    }


    /**
     * Loops until the stop flag, a confirm request or an alert message is seen. On each pass it
     * copies changed global coordinates and, when an update is pending and none is running, posts
     * _onCurrentLocationUpdate to the UI thread. After the loop it posts onBackPressed, which
     * closes the map except when the stop flag is set and nothing is pending.
     */
    private void _InitAlertChkAsync() {
        if (_bAlertChkStopFlag) { return; }


        new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    for (; ; ) {

                        if (_bAlertChkStopFlag) { break; }

                        if (GlobalClass.bRequestToConfirm) { break; }
                        if (DataClass.bAlertMsgExistsFlag) { break; }



                        try {
                            // String comparison against the static copies detects a change; for
                            // example, a global "37.51" against a stored "" copies and parses the
                            // new pair and marks it pending.
                            if ( ( ! _sWorkerLastLatitudeStore.equals(GlobalClass.sWorkerLastLatitude)  )    ||
                                    ( ! _sWorkerLastLongitudeStore.equals(GlobalClass.sWorkerLastLongitude) )    ) {

                                // 1. get latitude and longitude
                                _sWorkerLastLatitudeStore = GlobalClass.sWorkerLastLatitude;
                                _sWorkerLastLongitudeStore = GlobalClass.sWorkerLastLongitude;
                                currentLocationLat = ToolsClass.ToDouble(_sWorkerLastLatitudeStore);
                                currentLocationLng = ToolsClass.ToDouble(_sWorkerLastLongitudeStore);
                                _bCurrentLocationUpdatedFlag = true;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                        // 2. Update Current Position
                        if (_bCurrentLocationUpdatedFlag && !_bCurrentLocationUpdatingFlag) {
                            // A zero latitude means no fix yet, so nothing is dispatched.
                            if (currentLocationLat != 0.0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The flags are checked again on the UI thread because
                                        // they can change between posting and running; resetting
                                        // _done lets the call pass its once-gate.
                                        if (_bCurrentLocationUpdatedFlag && !_bCurrentLocationUpdatingFlag) {

                                            _i_onCurrentLocationUpdate_done = 0;
                                            _onCurrentLocationUpdate(naverMapOption.getNaverMap(), currentLocationLat, currentLocationLng);

                                        }
                                    }
                                });
                                ToolsClass.Sleep(0);
                            }
                        }
                        ToolsClass.Sleep(100);
                    }

                } catch (Exception ex) {}

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches can call onBackPressed; the only case that keeps the
                        // screen open is a set stop flag with no pending confirm request or alert.
                        if ( GlobalClass.bRequestToConfirm || DataClass.bAlertMsgExistsFlag ) {
                            onBackPressed();
                        } else {
                            if (_bAlertChkStopFlag) { return ; }
                            onBackPressed();
                        }
                    }
                });

            }
        }).start();

    }


    /**
     * By default, change is hidden and exit is shown. Only mode 2 with a result code of "2" or "3"
     * swaps them; a missing call item throws and keeps the defaults.
     */
    private void _ShowDestinationChangeButtonIfValid() {

        ((Button)findViewById(R.id.map_change)).setVisibility(View.GONE);  // 도착지 재선택 버튼
        ((Button)findViewById(R.id.map_exit)).setVisibility(View.VISIBLE);  // 나가기


        if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 != 2) {
            return;
        }

        String sResultCode;
        try {
            sResultCode = GlobalClass.oMapShowCallItemStore.getResultCode();
        } catch (Exception ex) { return; }
        if ( (!sResultCode.equals("2")) && (!sResultCode.equals("3"))  ) {
            ((Button)findViewById(R.id.map_change)).setVisibility(View.GONE);  // 도착지 재선택 버튼
            ((Button)findViewById(R.id.map_exit)).setVisibility(View.VISIBLE);  // 나가기
            return;
        }


        if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 != 2) {
            ((Button)findViewById(R.id.map_change)).setVisibility(View.GONE);  // 도착지 재선택 버튼
            ((Button)findViewById(R.id.map_exit)).setVisibility(View.VISIBLE);  // 나가기
            return;
        }

        ((Button)findViewById(R.id.map_exit)).setVisibility(View.GONE);  // 나가기
        ((Button)findViewById(R.id.map_change)).setVisibility(View.VISIBLE);  // 도착지 재선택 버튼

    }


    /**
     * The button is disabled for the duration of onBackPressed, so a second tap during closing is
     * ignored.
     */
    public void onClickCloseButton(View view) {
        view.setEnabled(false);
        onBackPressed();
        view.setEnabled(true);
    }


    /**
     * The map closes first, then the destination change starts on the globally held main job
     * activity with the stored call item.
     */
    public void onClickChangeButton(View view) {
        onBackPressed();
        GlobalClass.ChangeDestinationJobStartAsync(GlobalClass.oThisJobMainActivity, GlobalClass.oMapShowCallItemStore);
    }


    /**
     * Same close-then-start pattern, for the map view type setup.
     */
    public void onClickMapSetup(View view) {
        onBackPressed();
        GlobalClass.ChangeMapViewTypeSetupJobStart(GlobalClass.oThisJobMainActivity);
    }



    /**
     * Clears the stored flags, then redraws, which removes every LAST_GPS_ marker and draws any
     * that remain; auto fit stops so the camera stays where the user left it.
     */
    public void onClickDeleteRouteFlag(View view) {

        DataClass.GpsRouteFlagClear(GlobalClass.sUserGroup, GlobalClass.sUserName2);
        _DrawLastGpsRoute3Markers();
        _bScaleAdjustStopFlag = true;

    }



    @Override
    public void onMapReady(@NonNull final NaverMap naverMap) {
        // Stored first because _DrawMarkerOne and _onCurrentLocationUpdate read the map from
        // naverMapOption; markers built before this point were left detached and are attached
        // below.
        naverMapOption.setNaverMap(naverMap);

        UiSettings uiSettings = naverMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setLocationButtonEnabled(true);


        // The tracking mode is set here and again at the end, after the location source and
        // listeners are in place.
        naverMap.setLocationTrackingMode(LocationTrackingMode.NoFollow);        // 위치추적 모드 설정
        naverMap.setMapType(NaverMap.MapType.Basic);                            // 지도 종류 설정
        naverMap.setBuildingHeight(0.5f);                                       // 건물 높이 설정


        naverMap.setLocationSource(locationSource);                                     // 현재위치 설정


        // Attaches the markers that setOption created while the map was not yet available.
        for (String key : naverMapOption.getMarkerHashMap().keySet()) {                 // 마커 이미지, 정렬 설정
            ((Marker) naverMapOption.getMarkerHashMap().get(key)).setMap(naverMap);
        }


        if (naverMapOption.getPath1() != null) {                                        // 선 위치 설정
            naverMapOption.getPath1().setMap(naverMap);
        }

        if (naverMapOption.getPath2() != null) {                                        // 선 위치 설정
            naverMapOption.getPath2().setMap(naverMap);
        }

        // Mode 3 redraws every stored path on the now-available map.
        if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 3) {
            naverMapOption.PathDrawRedrawAll();
        }

        // Drawn after setNaverMap so the flag markers attach immediately.
        _DrawLastGpsRoute3Markers();


        // Each time the camera settles, its target is saved; _SaveLastMapPosition drops zero or
        // out-of-range values.
        naverMap.addOnCameraIdleListener(() -> {
            try {
                final CameraPosition cameraPosition = naverMap.getCameraPosition();

                // Last Map Position 저장 우선 진행
                _SaveLastMapPosition(cameraPosition.target.latitude, cameraPosition.target.longitude);
            } catch (Exception e) {
            }
        });



        // A tap opens the arrival-time chooser for a route flag at the tapped point.
        naverMap.setOnMapClickListener((point, latLng) -> {
            _ShowRouteFlagTimeDialog(latLng.latitude, latLng.longitude);
        });



        // A long press shows the coordinates and turns off automatic fitting so the view stays
        // put.
        naverMap.setOnMapLongClickListener((point, latLng) -> {
            _bScaleAdjustStopFlag = true;
            GlobalClass.MessageBoxAutoClose( latLng.latitude + ", " + latLng.longitude );
        });




        // Because of the _done gate, this call usually just publishes the coordinates to the
        // globals; the polling thread then sees the changed strings and performs the full update.
        naverMap.addOnLocationChangeListener(location -> {

            _onCurrentLocationUpdate(naverMap, location.getLatitude(), location.getLongitude());

        });
        naverMap.setLocationTrackingMode(LocationTrackingMode.NoFollow);        // 위치추적 모드 설정



    }



    /**
     * Synchronized so the polling dispatch and the map's location callback never run the body
     * together. The global strings and fields are updated before any gate, so even an early return
     * passes the position on. The gates in order are: once-gate, re-entry, zero latitude, then the
     * throttle.
     */
    private synchronized void _onCurrentLocationUpdate(final NaverMap naverMap, double dLat, double dLng) {

        GlobalClass.sWorkerLastLatitude = String.valueOf(dLat);
        GlobalClass.sWorkerLastLongitude = String.valueOf(dLng);


        this.currentLocationLat = dLat;
        this.currentLocationLng = dLng;


        if (_i_onCurrentLocationUpdate_done > 0) { return; }
        _i_onCurrentLocationUpdate_done = 1;

        // 위치 정보가 변경될 때 호출되는 메소드
        if (_bCurrentLocationUpdatingFlag) { return; }
        _bCurrentLocationUpdatingFlag = true;


        // 1. get latitude and longitude
        if (dLat == 0) {
            _bCurrentLocationUpdatingFlag = false;
            return;
        }


        // 2. Update Current Position
        long lNow = ToolsClass.GetDateLongNow();
        // Throttle in GetDateLongNow units: with a last tick of 10000, now 10300 and a delay value
        // of 500, the difference 300 ≤ 500 returns early, leaving the update pending.
        if (lNow - _l_onCurrentLocationUpdateLastTick <= GlobalClass.iMapDrawSafeDelayValue) {
            _bCurrentLocationUpdatingFlag = false;
            return;
        }
        _l_onCurrentLocationUpdateLastTick = lNow;


        // Cleared only after the throttle passes, so a throttled position stays pending and the
        // polling thread dispatches it again on a later pass.
        _bCurrentLocationUpdatedFlag = false;

        // A fixed center overrides the current position for camera placement.
        if (_mapCenterPointFixLat != 0) {
            CameraUpdate cameraUpdate = CameraUpdate.scrollTo(new LatLng(_mapCenterPointFixLat, _mapCenterPointFixLng));
            naverMap.moveCamera(cameraUpdate);
        }


        // Fitting runs only with no fixed center, auto fit not stopped, a ready map and a tracking
        // mode other than None.
        if (_mapCenterPointFixLat == 0) {
            if (! _bScaleAdjustStopFlag) {
                if (naverMap != null) {
                    if (naverMap.getLocationTrackingMode() != LocationTrackingMode.None) {
                        _fitBoundsAll(naverMap);                    // 5. 마커 조정
                    }
                }
            }
        }
        _DrawDirectRouteLine();
        // The tick is refreshed after drawing, so the next throttle window counts from the end of
        // this update.
        _l_onCurrentLocationUpdateLastTick = ToolsClass.GetDateLongNow();
        _bCurrentLocationUpdatingFlag = false;

    }


    /**
     * Modes 3, 4 and 5 take their lines from the XML instead, so they are redrawn from there and
     * the method returns. Other modes redraw at most once per 2000 ticks: clear the paths, choose
     * colors from the call's result code, draw current→store and current→customer lines, and
     * caption the customer marker with the distance.
     */
    private void _DrawDirectRouteLine() {
        if (_DrawLineIngFlag) { return; }
        _DrawLineIngFlag = true;
        synchronized (_obj_DrawDirectRouteLine_lock) {


            // 전체 표시일 경우는 상점-도착지 연결선 사용요나다.
            if ( (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 3) ||
                (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 4)  ||
                ( GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 5)    ) {
                // 선 지우기
                _SetDrawAllPoiItems_LinesOnly(true, -1);
                _DrawLineIngFlag = false;
                return;
            }


            long lNow = ToolsClass.GetDateLongNow();
            if (lNow - _lDrawDirectRouteLineLastTick <= 2000) {
                _DrawLineIngFlag = false;
                return;
            }
            _lDrawDirectRouteLineLastTick = lNow;


            try {
                try {
                    naverMapOption.getCoordsList().clear();
                    naverMapOption.PathClearAll();
                } catch (Exception ex) { }

            } catch (Exception ex) { }

            // Both lines start with the first color; a result code comparing ≥ "3" switches the
            // store line to the second color, and one ≥ "4" switches the customer line too. The
            // comparison is on strings, not numbers.
            int iColorStore = 0x77FF0000;
            int iColorCust  = 0x77FF0000;

            try {
                if (GlobalClass.oMapShowCallItemStore != null) {
                    String sState = GlobalClass.oMapShowCallItemStore.getResultCode();
                    iColorStore = (sState.compareTo("3") >= 0) ? 0x44000000 : 0x77FF0000;
                    iColorCust = (sState.compareTo("4") >= 0) ? 0x44000000 : 0x77FF0000;
                }
            } catch (Exception ex) { }


            try {


                // 현재위치-상점 처리
                if ( (currentLocationLat != 0) && (currentLocationLng != 0) ) {
                    // The exact key "상점위치" is only created by setOption mode 1 and "고객위치" only by
                    // mode 2, so each of those modes draws just one of these two lines.
                    LatLng coordStore = (LatLng)naverMapOption.getLatLngHashMap().get("상점위치");
                    if (coordStore != null) {
                        double startLat = currentLocationLat;
                        double startLng = currentLocationLng;
                        double endLat = coordStore.latitude;
                        double endLng = coordStore.longitude;
                        naverMapOption.PathDraw(startLat, startLng, endLat, endLng, 10, iColorStore);
                    }
                }



            } catch (Exception ex) { }




            try {


                // 현재위치-고객 처리
                String sDist = "";
                if ( (currentLocationLat != 0) && (currentLocationLng != 0) ) {
                    LatLng coordCust = (LatLng)naverMapOption.getLatLngHashMap().get("고객위치");
                    if (coordCust != null) {
                        double startLat = currentLocationLat;
                        double startLng = currentLocationLng;
                        double endLat = coordCust.latitude;
                        double endLng = coordCust.longitude;
                        naverMapOption.PathDraw(startLat, startLng, endLat, endLng, 10, iColorCust);

                        // The customer marker caption is replaced with the computed distance
                        // followed by "m".
                        double dDist = ToolsClass.MapGetDistance(startLat, startLng, endLat, endLng);
                        long lDist = ToolsClass.ToLong(String.valueOf(dDist));
                        sDist = String.valueOf(lDist) + "m";
                        naverMapOption.setMarkerCaption("고객위치", sDist);

                    }
                }


            } catch (Exception ex) { }


            _lDrawDirectRouteLineLastTick = ToolsClass.GetDateLongNow();
        } // end synchronized

        _DrawLineIngFlag = false;
    }



    // 마커 전체 표시
    private LatLngBounds _GetCurrentObjectBounds() {

        // The sentinels lie outside any valid coordinate, so the first real point replaces them;
        // if they survive, no point exists and null is returned.
        double _minLat = 1000;
        double _minLng = 1000;
        double _maxLat = -1000;
        double _maxLng = -1000;


        for (String key : naverMapOption.getMarkerHashMap().keySet()) {
            double _Lat = ((Marker) naverMapOption.getMarkerHashMap().get(key)).getPosition().latitude;
            double _Lng = ((Marker) naverMapOption.getMarkerHashMap().get(key)).getPosition().longitude;
            if (_Lat < _minLat) {_minLat = _Lat;}
            if (_Lat > _maxLat) {_maxLat = _Lat;}
            if (_Lng < _minLng) {_minLng = _Lng;}
            if (_Lng > _maxLng) {_maxLng = _Lng;}
        }

        // 현재 위치도 포함.


        if (currentLocationLat != 0) {
            double _Lat = currentLocationLat;
            double _Lng = currentLocationLng;
            if (_Lat < _minLat) {_minLat = _Lat;}
            if (_Lat > _maxLat) {_maxLat = _Lat;}
            if (_Lng < _minLng) {_minLng = _Lng;}
            if (_Lng > _maxLng) {_maxLng = _Lng;}
        }


        // A single point yields zero-size bounds where min equals max.
        if ( (_minLat != 1000) && (_maxLat != -1000) && ( _minLng != 1000) && (_maxLng != -1000) ) {


            LatLng latLngMin = new LatLng(_minLat, _minLng);
            LatLng latLngMax = new LatLng(_maxLat, _maxLng);
            LatLngBounds bound = new LatLngBounds(latLngMin, latLngMax);

            return bound;
        } else {
            return null;
        }

    }


    /**
     * A None tracking mode stops fitting. If a fit has happened and the zoom now differs from the
     * one it left, the user zoomed by hand, so fitting stops until the next resume; for example, a
     * fit that left 14.5 followed by a pinch to 16 sets the stop flag. Follow and Face modes leave
     * the camera alone. Otherwise it fits the bounds with padding 10, zooms out 0.5 for margin,
     * records the zoom and restores the mode read at entry.
     */
    private void _fitBoundsAll(NaverMap naverMap) {

        if (naverMap==null) { return; }


        LocationTrackingMode mode = naverMap.getLocationTrackingMode();


        if (mode == LocationTrackingMode.None) { _bScaleAdjustStopFlag = true; return; }
        if (_GetCurrentZoomLevel(naverMap) != _dLastZoomLevel) {
            if (_dLastZoomLevel != 0) { _bScaleAdjustStopFlag = true; return; }
        }


        LatLngBounds bound = _GetCurrentObjectBounds();
        if (bound == null) { return; }


        boolean bCanMove = true;
        if( mode == LocationTrackingMode.Follow || mode == LocationTrackingMode.Face) {
            bCanMove = false;
        }

        if (bCanMove) {
            naverMap.moveCamera(CameraUpdate.fitBounds(bound, 10));
            naverMap.moveCamera(CameraUpdate.zoomBy(-0.5));

            _dLastZoomLevel = _GetCurrentZoomLevel(naverMap);

            naverMap.setLocationTrackingMode(mode);
        }

    }


    private double _GetCurrentZoomLevel(NaverMap naverMap) {
        return naverMap.getCameraPosition().zoom;
    }


    // SDK 퍼미션 처리관련
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The location source consumes its own permission results; anything else goes to the
        // default handling.
        if (locationSource.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Returning true marks the marker tap as handled, so it is not passed on to the map click
     * listener that opens the flag dialog.
     */
    private class MarkerClickListener implements Overlay.OnClickListener {
        @Override
        public boolean onClick(@NonNull Overlay overlay) {
            return true;
        }
    }



    /**
     * Behaves like MarkerClickListener, consuming the tap.
     */
    private class UrlSchemeClickListener implements Overlay.OnClickListener {
        @Override
        public boolean onClick(@NonNull Overlay overlay) {
            return true;
        }
    }





    /**
     * Builds the info window view: the title shows the marker tag as a string (the text "null"
     * when no tag is set), and the details show fixed text.
     */
    private static class InfoWindowAdapter extends InfoWindow.DefaultViewAdapter {
        private Context iContext;

        private InfoWindowAdapter(Context context) {
            super(context);
            this.iContext = context;
        }

        /**
         * 정보창 내용을 설정하는 메소드
         */
        @NonNull
        @Override
        protected View getContentView(@NonNull InfoWindow infoWindow) {
            Marker marker = infoWindow.getMarker();
            View view = View.inflate(iContext, R.layout.navermap_view_info_window, null);
            Object tagObject = marker.getTag();
            ((TextView) view.findViewById(R.id.title)).setText(tagObject + "");
            ((TextView) view.findViewById(R.id.details)).setText("커스텀 정보창 내용 입력 예시");
            return view;
        }
    }






    /**
     * Rebuilds all overlays from global state according to the mode value. Mode 1 and any unknown
     * value draw the store marker; mode 2 draws the customer marker and destination; mode 3 draws
     * items from the existing global XML; modes 4 and 5 build a one-item XML from the call item,
     * and mode 5 also fetches extra route XML and redraws later. Lines are drawn for every mode at
     * the end.
     */
    public void setOption(NaverMapOption naverMapOption) {
        setOptionClearAll_(naverMapOption);


        double dLat = 0.0;
        double dLng = 0.0;

        _dDestLat = 0;
        _dDestLng = 0;


        switch (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4) {
            case 1 :
            default :
                // Coordinates come from the global strings; _DrawMarkerOne skips the marker if
                // either value is below 10.
                dLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Store));
                dLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Store));
                try {
                    String sName = GlobalClass.oMapShowCallItemStore.getDisplayStoreName();
                    _DrawMarkerOne(dLat, dLng, sName, "상점위치", "상점", 60, 60, R.drawable.map_store60);

                } catch (Exception ex) { }

                break;

            case 2 :
                dLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Dest));
                dLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Dest));
                _dDestLat = dLat;
                _dDestLng = dLng;
                try {
                    String sDist = GlobalClass.oMapShowCallItemStore.getDestDistance();
                    // A non-empty distance becomes the marker caption with "m" appended.
                    if (! sDist.equals("")) { sDist += "m"; }
                    _DrawMarkerOne(dLat, dLng, sDist, "고객위치", "고객", 60, 60, R.drawable.map_customer60);

                } catch (Exception ex) { }

                break;

            case 3 :

                _dDestLat = 0;
                _dDestLng = 0;
                _SetDrawAllPoiItems_ItemsOnly(true, -1);

                break;


            case 4 :
            case 5 :

                // One-element array used as an accumulator for the XML items; sBaseXml below
                // captures a copy for the delayed thread.
                final String[] pp = {""};

                try {

                    _dDestLat = 0;
                    _dDestLng = 0;
                    GlobalClass.sMapStoreXml = "";
                    // Items use index 1 so the item and line loops, which start at 1, read them.
                    pp[0] += ToolsClass.XmlMakeItem("storelat1", GlobalClass.oMapShowCallItemStore.getStoreLat() );
                    pp[0] += ToolsClass.XmlMakeItem("storelng1", GlobalClass.oMapShowCallItemStore.getStoreLng() );
                    pp[0] += ToolsClass.XmlMakeItem("destlat1", GlobalClass.oMapShowCallItemStore.getDestLat() );
                    pp[0] += ToolsClass.XmlMakeItem("destlng1", GlobalClass.oMapShowCallItemStore.getDestLng() );
                    pp[0] += ToolsClass.XmlMakeItem("callstate1", GlobalClass.oMapShowCallItemStore.getResultCode() );

                    pp[0] += ToolsClass.XmlMakeItem("storename1", GlobalClass.oMapShowCallItemStore.getDisplayStoreName() );

                    dLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Store));
                    dLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Store));
                    try {
                        String sName = GlobalClass.oMapShowCallItemStore.getDisplayStoreName();
                    } catch (Exception ex) { }

                    // The destination coordinates replace the store values in dLat and dLng and
                    // become _dDestLat and _dDestLng for the address lookup.
                    dLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Dest));
                    dLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Dest));
                    _dDestLat = dLat;
                    _dDestLng = dLng;

                    String sDestName = GlobalClass.oMapShowCallItemStore.getDestination();
                    try {
                        String sDist = GlobalClass.oMapShowCallItemStore.getDestDistance();
                        // The distance is appended to the destination name shown as the customer
                        // caption.
                        if (! sDist.equals("")) { sDestName += sDist + "m"; }
                    } catch (Exception ex) { }   // 2. DistanceName
                    pp[0] += ToolsClass.XmlMakeItem("destname1", sDestName);


                    if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 5) {

                        // 전체 경로 XML 을 받아서 덧붙임
                        int iWaitSec = 1;
                        // This waits on a worker thread for at most 30 seconds, then redraws on the UI thread.
                        final Future<String> futureMapMakeViewAllXml = GlobalClass.MapMakeViewAllRouteXmlAsync(iWaitSec);
                        final String sBaseXml = pp[0];
                        new Thread(() -> {
                            try {
                                String sRet = futureMapMakeViewAllXml.get(30, TimeUnit.SECONDS);
                                runOnUiThread(() -> {
                                    // The base item and the fetched route XML are combined. Items
                                    // are drawn without clearing, which adds the new markers, and
                                    // the lines are fully redrawn. The listener is attached again
                                    // because those markers did not exist when _InitMap attached
                                    // it.
                                    GlobalClass.sMapStoreXml = sBaseXml + sRet;
                                    _SetDrawAllPoiItems_ItemsOnly(false, -1);
                                    _SetDrawAllPoiItems_LinesOnly(true, -1);
                                    for (String key : naverMapOption.getMarkerHashMap().keySet()) {
                                        ((Marker) naverMapOption.getMarkerHashMap().get(key)).setOnClickListener(markerClickListener);
                                    }
                                });
                            } catch (Exception ex) { }
                        }).start();

                    }



                } catch (Exception ex) { }

                // Set right away so item 1 shows at once; the mode 5 thread replaces it once its
                // result arrives.
                GlobalClass.sMapStoreXml = pp[0];
                _SetDrawAllPoiItems_ItemsOnly(true, -1);


                break;

        }

        // Runs for every mode; in modes 1 and 2 it draws from whatever the global XML already
        // holds, because only modes 4 and 5 set it here.
        _SetDrawAllPoiItems_LinesOnly(true, -1);


        // A coordinate already seen by a polling thread marks an update as pending, so the new
        // overlays get their direct lines on the next pass.
        if (! _sWorkerLastLatitudeStore.equals("")) {
            _bCurrentLocationUpdatedFlag = true;
        }

    } // end setOption()





    /**
     * Mode 3 returns before the views are touched. Otherwise both address views are hidden, and
     * the method needs a destination latitude above 1 and a call item. The thread first uses the
     * call item's stored road and lot addresses when both exist. Failing that, it runs the lookup
     * with a 30-second wait, strips region words and fills blanks from each other or from the
     * destination text. The result is shown on the UI thread.
     */
    private void _AsyncShowAddr() {

        // 1. 전체표시인경우는 이 기능이 필요없다.
        if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 3) { return ; }


        _tvNew = (TextView)findViewById(R.id.map_addr_new);
        _tvOld = (TextView)findViewById(R.id.map_addr_old);

        _tvNew.setVisibility(View.GONE);
        _tvOld.setVisibility(View.GONE);


        // 2. 도착지 값이 안나오면 못하요....
        if (_dDestLat <=1) { return; }
        if (GlobalClass.oMapShowCallItemStore == null) { return; }



        // 3. async 에서는 필요함.
        dLatStore = _dDestLat;
        dLngStore = _dDestLng;
        sDestStore = GlobalClass.MapCleanDest(GlobalClass.oMapShowCallItemStore.getDestination());


        // 4. 본격 시작....
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 5. Show
                    try {


                        refsOldAddr.sValue = GlobalClass.oMapShowCallItemStore.getJibunAddressStore();
                        refsNewAddr.sValue = GlobalClass.oMapShowCallItemStore.getRoadAddressStore();
                        // When both stored addresses exist, they are simplified and shown with no
                        // lookup at all.
                        if ( (! refsOldAddr.sValue.equals("")) && (! refsNewAddr.sValue.equals("")) ) {
                            refsOldAddr.sValue = GlobalClass.MapAddrSimple(refsOldAddr.sValue);
                            refsNewAddr.sValue = GlobalClass.MapAddrSimple(refsNewAddr.sValue);
                            _ShowAddrTop();
                            return ;
                        }

                        if (dLatStore < 1) {
                            _ShowAddrTop();
                            return ;
                        }

                    } catch (Exception ex) { }





                    try {
                        // Waits at most 30 seconds; a timeout or failure shows the exception
                        // message and continues with whatever the holders contain.
                        Future<Void> futureGetNewOldAddr = _GetNewOldAddrAsync();
                        futureGetNewOldAddr.get(30, TimeUnit.SECONDS);

                        _RemoveDoSi();
                    } catch (Exception ex) {
                        String sEx = ex.getMessage();
                        ToolsClass.MessageBoxAutoCloseShort(GlobalClass.oThisNaverMapFragmentActivity, ex.getMessage());
                    }





                    try {
                        String sNewAddr = refsNewAddr.sValue;
                        String sOldAddr = refsOldAddr.sValue;
                        // Each empty address takes the other's value; if both are empty, the lot
                        // address falls back to the cleaned destination text.
                        if (sNewAddr.equals("")) { sNewAddr = sOldAddr; }
                        if (sOldAddr.equals("")) { sOldAddr = sNewAddr; }
                        if (sNewAddr.equals("") && sOldAddr.equals("") ) {
                            refsOldAddr.sValue = sDestStore;
                            sOldAddr = sDestStore;
                        }
                    } catch (Exception ex) { }

                    _ShowAddrTop();

                } catch (Exception ex) { }
            }

            // Display rules in order: no coordinate or no address shows the destination text
            // alone; equal addresses show one line; otherwise each non-empty address gets its own
            // line.
            private void _ShowAddrTop() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if ((dLatStore < 1) || (   (refsNewAddr.sValue.equals("")) && (refsOldAddr.sValue.equals("")) ) ) {
                                _tvNew.setText(sDestStore);
                                _tvNew.setVisibility(View.VISIBLE);
                                _tvOld.setVisibility(View.GONE);
                                return ;
                            }


                            if (refsNewAddr.sValue.equals(refsOldAddr.sValue)) {
                                _tvNew.setText(refsNewAddr.sValue);
                                _tvNew.setVisibility(View.VISIBLE);
                                _tvOld.setVisibility(View.GONE);
                                return ;
                            }




                            if (! refsNewAddr.sValue.equals("")) {
                                _tvNew.setText(refsNewAddr.sValue);
                                _tvNew.setVisibility(View.VISIBLE);
                            } else {
                                _tvNew.setVisibility(View.GONE);
                            }
                            if (! refsOldAddr.sValue.equals("")) {
                                _tvOld.setText(refsOldAddr.sValue);
                                _tvOld.setVisibility(View.VISIBLE);
                            } else {
                                _tvOld.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) { }
                    }
                });
            }

        }).start();


    }



    /**
     * Runs on MyExecutor. A reverse lookup by the snapshot coordinates comes first, and its
     * "newshortaddr" value, when present, becomes the road address with the destination text as
     * the lot address. Otherwise the refined destination text is translated, filling both holders,
     * with a 30-second wait. Any exception clears both holders.
     */
    private CompletableFuture<Void> _GetNewOldAddrAsync() {

        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> {

            try {

                String sAddr = "";

                Future<String> future_AddrFromCoord = NewAddrTrans.GetAddressFromCoordAsync( String.valueOf(dLatStore), String.valueOf(dLngStore) );
                String sIResp = future_AddrFromCoord.get(30, TimeUnit.SECONDS);

                sAddr = ToolsClass.XmlGetValue(sIResp, "newshortaddr", "");


                if (! sAddr.equals("") ) {
                    refsNewAddr.sValue = sAddr;
                    refsOldAddr.sValue = sDestStore;


                } else {
                    NewAddrTrans.AddressTransAsync(GlobalClass.MapRefineDestAddr(sDestStore, sSiDoStore) , NewAddrTrans.ADDRTRANPORTAL.BOTHNAVERFIRST ,
                            refsNewAddr, refsOldAddr).get(30, TimeUnit.SECONDS);
                }




            } catch (Exception ex) {
                refsNewAddr.sValue = "";
                refsOldAddr.sValue = "";
            }
        }, new MyExecutor());

        return future;
    }



    /**
     * Applies _RemoveDoSiOne to both holders in place.
     */
    private void _RemoveDoSi() {
        try {

            String sNewAddr = refsNewAddr.sValue;
            refsNewAddr.sValue = _RemoveDoSiOne(sNewAddr);

            String sOldAddr = refsOldAddr.sValue;
            refsOldAddr.sValue = _RemoveDoSiOne(sOldAddr);

        } catch (Exception ex) { }
    }


    /**
     * Splits sSiDoStore on spaces and removes its first two tokens from anywhere in the address.
     * For example, with "A B" and the address "A B C 12" the result is "C 12". A null or empty
     * input returns "", and fewer than two tokens return the input trimmed.
     */
    private String _RemoveDoSiOne(String sAddrInput) {
        String sRet = "";
        try {
            String sSiNnDo = sSiDoStore;
            String[] ar = sSiNnDo.split(" ");


            String sText = sAddrInput;
            if ( (sText==null) || (sText.equals("")) ) { return sRet; }

            sRet = sText.trim();
            if (ar.length < 2) {return sRet;}
            for (int i = 0; i < 2; i++) {
                sRet = sRet.replace(ar[i], "").trim();
            }
        } catch (Exception ex) { }

        return sRet;
    }



    /**
     * Reads the stored flags XML and removes the old flag markers, then draws lat1/lng1, lat2/lng2
     * and so on up to index 99. It stops at the first missing latitude or at a parse failure. Each
     * caption is the arrival time, or "경유" when there is none.
     */
    private void _DrawLastGpsRoute3Markers() {

        String sXml = DataClass.GpsRouteGetLast3(GlobalClass.sUserGroup, GlobalClass.sUserName2);

        _ClearLastGpsMarkers();             // 1. Clear
        for (int i = 1; i < 100; ) {        // 2. Process

            try {

                String sLat = ToolsClass.XmlGetValue(sXml, "lat" + i, "");
                String sLng = ToolsClass.XmlGetValue(sXml, "lng" + i, "");


                if (sLat.equals("")) { break; }

                double dLat = Double.parseDouble(sLat);
                double dLng = Double.parseDouble(sLng);
                String sArrivalTime = _GetGpsRouteArrivalTime(sXml, i);
                String sCaption = "경유";
                if (! sArrivalTime.equals("")) {
                    sCaption = sArrivalTime;
                }
                // The key gets the current time in milliseconds added, so it is unique, and its
                // LAST_GPS_ prefix lets _ClearLastGpsMarkers find it.
                _DrawMarkerOne(dLat, dLng, sCaption, "LAST_GPS_" + String.valueOf(i) + "_" + System.currentTimeMillis(), "경유", 60, 60, R.drawable.redflag60);

            } catch (Exception ex) {
                break;
            }


            i++;

        }


    }


    /**
     * Tries three tag spellings for the indexed arrival value. A value of 16 or more characters
     * containing a space or 'T' yields the five characters after that separator; for a separator
     * at index 10, that is characters 11 to 15. Otherwise the four listed patterns are tried and
     * the time is formatted as HH:mm. Anything else gives "".
     */
    private String _GetGpsRouteArrivalTime(String sXml, int iIndex) {
        try {
            String sArrival = ToolsClass.XmlGetValue(sXml, "arrivaltime" + iIndex, "");
            if (sArrival.equals("")) {
                sArrival = ToolsClass.XmlGetValue(sXml, "arrivalTime" + iIndex, "");
            }
            if (sArrival.equals("")) {
                sArrival = ToolsClass.XmlGetValue(sXml, "arrival" + iIndex, "");
            }
            if ((sArrival == null) || (sArrival.trim().equals(""))) { return ""; }

            sArrival = sArrival.trim();
            if (sArrival.length() >= 16) {
                int iSpace = sArrival.indexOf(' ');
                if (iSpace < 0) { iSpace = sArrival.indexOf('T'); }
                if ((iSpace >= 0) && (sArrival.length() >= iSpace + 6)) {
                    return sArrival.substring(iSpace + 1, iSpace + 6);
                }
            }

            String[] arFormats = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
                    "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm" };
            for (String sFormat : arFormats) {
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new SimpleDateFormat(sFormat, Locale.getDefault()).parse(sArrival));
                    return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.getTime());
                } catch (Exception ignore) { }
            }
            return "";
        } catch (Exception ex) {
            return "";
        }
    }


    /**
     * Offers offsets of 0 to 30 minutes in steps of 5, each labelled with the resulting clock
     * time; at 14:50 the 10-minute item reads 15:00. Choosing one stores a flag at the point with
     * that offset, redraws the flags, shows the coordinates and stops auto fit.
     */
    private void _ShowRouteFlagTimeDialog(double dLat, double dLng) {
        final int[] arMins = new int[] { 0, 5, 10, 15, 20, 25, 30 };
        String[] arItems = new String[arMins.length];
        Calendar now = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (int i = 0; i < arMins.length; i++) {
            Calendar cal = (Calendar) now.clone();
            cal.add(Calendar.MINUTE, arMins[i]);
            arItems[i] = String.valueOf(arMins[i]) + "분   (" + sdf.format(cal.getTime()) + ")";
        }

        new AlertDialog.Builder(this)
                .setTitle("도착 예정시간 선택")
                .setItems(arItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int iMin = arMins[which];
                        DataClass.GpsRouteFlagAdd(
                                GlobalClass.sUserGroup,
                                GlobalClass.sUserName2,
                                String.valueOf(dLat),
                                String.valueOf(dLng),
                                iMin
                        );
                        _DrawLastGpsRoute3Markers();
                        GlobalClass.MessageBoxAutoClose( dLat + ", " + dLng );
                        _bScaleAdjustStopFlag = true;
                    }
                })
                .setNegativeButton("취소", null)
                .show();
    }


    private void _ClearLastGpsMarkers() {
        try {
            // Keys are collected first and removed in a second loop, because removing from the map
            // while iterating its key set would throw ConcurrentModificationException.
            List<String> removeKeys = new java.util.ArrayList<String>();
            for (String key : naverMapOption.getMarkerHashMap().keySet()) {
                if (key.startsWith("LAST_GPS_")) {
                    removeKeys.add(key);
                }
            }
            for (String key : removeKeys) {
                Marker marker = (Marker) naverMapOption.getMarkerHashMap().get(key);
                // setMap(null) takes the marker off the map; removing the map entry alone would
                // leave it drawn.
                if (marker != null) { marker.setMap(null); }
                naverMapOption.getMarkerHashMap().remove(key);
            }
        } catch (Exception ex) { }
    }



    private void setOptionClearAll_(NaverMapOption naverMapOption) {

        // Empties the option's coordinates, markers, coordinate list and paths; the markers are
        // dropped from the map without being detached from the NaverMap here.
        naverMapOption.getLatLngHashMap().clear();
        naverMapOption.getMarkerHashMap().clear();
        naverMapOption.getCoordsList().clear();
        naverMapOption.PathClearAll();

    }



    // bClear (선 지우기) 처리 안함.
    private void _SetDrawAllPoiItems_ItemsOnly(boolean bClear, int iHowMuchDraw) {

        if (bClear) {    // 마커 지우기;
            try {
                naverMapOption.getLatLngHashMap().clear();
                naverMapOption.getMarkerHashMap().clear();
                naverMapOption.getCoordsList().clear();
            }
            catch (Exception ex) { }
        }





        // Walks items 1 to 99 of the global XML until callstate is missing. Each item draws a
        // store marker keyed "상점위치" plus the index and a customer marker keyed "고객위치" plus the
        // index, when its coordinates exist.
        for (int i=1; i < 100; ) {
            String sIndex = String.valueOf(i);

            // 1. 콜상태값 처리...
            String sState = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "callstate" + sIndex);
            if (sState.equals("")) { break; }   // 상태가 없는 경우는 배열 변수가 없는 경우임... 종료


            // 1. 좌표값 처리
            String sStoreLat = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelat"+sIndex);
            String sStoreLng = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelng"+sIndex);
            String sDestLat  = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlat"+sIndex);
            String sDestLng  = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlng"+sIndex);


            String sStoreName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storename"+sIndex);
            String sDestName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destname"+sIndex);


            if ((!sStoreLat.equals("")) && (!sStoreLng.equals(""))) {

                try {
                    _DrawMarkerOne(
                            ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLat)),
                            ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLng)),
                            sStoreName,
                            "상점위치" + String.valueOf(i),
                            "상점",
                            60,
                            60,
                            R.drawable.map_store60);
                } catch (Exception ex2) { }


            }


            if ((!sDestLat.equals("")) && (!sDestLng.equals(""))) {

                double dLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLat));
                double dLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLng));
                // The destination fields end up holding the last item's destination, which
                // _AsyncShowAddr then uses.
                _dDestLat = dLat;
                _dDestLng = dLng;



                _DrawMarkerOne(
                        dLat,
                        dLng,
                        sDestName,
                        "고객위치" + String.valueOf(i),
                        "고객",
                        60,
                        60,
                        R.drawable.map_customer60);


            } else {
                // An item without a destination resets these, so a last item with no destination
                // leaves the address lookup with nothing to do.
                _dDestLat = 0;
                _dDestLng = 0;
            }



            ++i;

        } // end for
    }




    /**
     * Clears the paths when asked, then walks the XML items like the marker loop. Items with any
     * non-positive coordinate are skipped. State "3" and state "1" each get their own color, and
     * state "1" gets a thickness of 12 instead of 8. Without a worker position only
     * store→destination is drawn; with one, a state comparing ≤ "2" draws
     * worker→store→destination, "3" draws worker→destination, and other states draw nothing.
     */
    private void _SetDrawAllPoiItems_LinesOnly(boolean bClear, int iHowMuchDraw) {

        if (bClear) {    // 선 지우기;
            try { naverMapOption.PathClearAll(); } catch (Exception ex) { }
        }



        String sStoreName = "";
        String sDestName = "";
        for (int i=1; i < 100; i++) {

            String sIndex = String.valueOf(i);

            // 1. 콜상태값 처리...
            String sState = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "callstate" + sIndex);
            if (sState.equals("")) { break; }   // 상태가 없는 경우는 배열 변수가 없는 경우임... 종료


            // 1. 좌표값 처리 & 라인 그리기
            String sStoreLat = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelat"+sIndex);
            String sStoreLng = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelng"+sIndex);
            String sDestLat  = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlat"+sIndex);
            String sDestLng  = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlng"+sIndex);


            sStoreName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storename"+sIndex);
            sDestName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destname"+sIndex);


            double dStoreLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLat));
            double dStoreLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLng));
            double dDestLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLat));
            double dDestLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLng));


            // Zero also stands for a missing or unparsed value, so such items get no line.
            if (! ( (0 < dStoreLat) && (0 < dStoreLng) && (0 < dDestLat) && (0 < dDestLng) ) ) { continue; }

            int iColor = 0x77000000;
            if (sState.equals("3")) { iColor = 0xFFFF0000; }
            else if (sState.equals("1")) { iColor = 0xFF00FF00; }


            int iLineThick = (sState.equals("1")) ? 12 : 8;
            if ( (GlobalClass.sWorkerLastLatitude.equals("")) || (GlobalClass.sWorkerLastLongitude.equals("")) ) {
                // 현재 위치가 없으면 상점-도착지 라인만 그리기
                naverMapOption.PathDraw(dStoreLat, dStoreLng, dDestLat, dDestLng, iLineThick, iColor);

            } else {
                // 2. 상태값에 따른 콜라인 그리기 처리
                if (sState.compareTo("2") <=0 ) {
                    double workerLat = ToolsClass.ToDouble(GlobalClass.sWorkerLastLatitude);
                    double workerLng = ToolsClass.ToDouble(GlobalClass.sWorkerLastLongitude);
                    naverMapOption.PathDraw(workerLat, workerLng, dStoreLat, dStoreLng, iLineThick, iColor);
                    naverMapOption.PathDraw(dStoreLat, dStoreLng, dDestLat, dDestLng, iLineThick, iColor);

                } else if (sState.equals("3")) {
                    double workerLat = ToolsClass.ToDouble(GlobalClass.sWorkerLastLatitude);
                    double workerLng = ToolsClass.ToDouble(GlobalClass.sWorkerLastLongitude);
                    naverMapOption.PathDraw(workerLat, workerLng, dDestLat, dDestLng, iLineThick, iColor);
                }
            }

        }

    }



    /**
     * Values below 10 cover zero and unparsed input and skip the marker. Coordinates, image, size
     * and caption are registered under the key sCaller in naverMapOption, then the marker is
     * styled. It is attached only if the map is ready; otherwise onMapReady attaches it later.
     */
    private void _DrawMarkerOne(double dLat, double dLng, String sCaption, String sCaller, String other, int iWidth, int iHeight, int iMarkerResourceID) {

        if ( (dLat < 10) || (dLng < 10) ) { return ; }
        try {

            naverMapOption.setLatLngHashMap(sCaller, dLat, dLng);
            naverMapOption.setMarkerHashMap(sCaller, other, OverlayImage.fromResource(iMarkerResourceID) );
            naverMapOption.setMarkerWidthHeight(sCaller, iWidth, iHeight);
            naverMapOption.setMarkerCaption(sCaller, sCaption);

            Marker m = (Marker)naverMapOption.getMarkerHashMap().get(sCaller);
            if (m == null) { return ; }

            m.setCaptionTextSize(15);
            m.setCaptionColor(0xFF000000);
            m.setCaptionHaloColor(0xFFFFFF00);


            if (naverMapOption.getNaverMap() == null) { return; }
            m.setMap(naverMapOption.getNaverMap());


        } catch (Exception ex) { }


    }


}  // end Class
