/*
 * Shows delivery points on a Kakao vector map. Which points depends on
 * GlobalClass.iMapStoreShowStore1Dest2All3CallAll4: a single store or destination label, call
 * entries read from GlobalClass.sMapStoreXml, and up to three stored route flags. onCreate starts
 * the map view, and onMapReady stores kakaoMap and runs _InitMap under the static
 * _iMapViewInitializedFlag (0, then 1, then 2). onResume starts a polling thread that copies the
 * worker's coordinates from GlobalClass and, on the UI thread, feeds _onCurrentLocationUpdate,
 * which redraws the worker label and route lines through _DrawDirectRouteLine. Every label that
 * should be framed goes into alLabels, which _MapFitViewAll fits the camera to while
 * _FitViewAllEnabledFlag is true. When a confirm request or an alert becomes pending, the polling
 * thread closes the map through onBackPressed.
 */
package com.prisarel.callmanandroid2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kakao.vectormap.Compass;
import com.kakao.vectormap.GestureType;
import com.kakao.vectormap.KakaoMap;
import com.kakao.vectormap.KakaoMapReadyCallback;
import com.kakao.vectormap.KakaoMapSdk;
import com.kakao.vectormap.LatLng;
import com.kakao.vectormap.MapLifeCycleCallback;
import com.kakao.vectormap.MapView;
import com.kakao.vectormap.MapViewInfo;
import com.kakao.vectormap.Poi;
import com.kakao.vectormap.ScaleBar;
import com.kakao.vectormap.camera.CameraPosition;
import com.kakao.vectormap.camera.CameraUpdateFactory;
import com.kakao.vectormap.label.Label;
import com.kakao.vectormap.label.LabelOptions;
import com.kakao.vectormap.label.LabelStyle;
import com.kakao.vectormap.label.LabelTextBuilder;
import com.kakao.vectormap.label.LabelTextStyle;
import com.kakao.vectormap.mapwidget.InfoWindow;
import com.kakao.vectormap.route.RouteLineLayer;
import com.kakao.vectormap.route.RouteLineOptions;
import com.kakao.vectormap.route.RouteLineSegment;
import com.kakao.vectormap.route.RouteLineStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Map screen that shows stores, destinations, the worker's position and route flags on a Kakao
 * vector map. The init flag is static, so it outlives a single instance of this
 * activity.
 */
public class MapActivity extends Activity {

	
	/**
	 * Preference file and keys for the camera center the user last moved to. Values are stored
	 * with String.valueOf and read back with Double.parseDouble, so both keys hold decimal text.
	 */
	private static final String MAP_LAST_POSITION_PREF = "MapLastPosition";
	private static final String MAP_LAST_LAT = "latitude";
	private static final String MAP_LAST_LNG = "longitude";
	private MapView _mapView;
	/**
	 * Being static, this keeps its value across instances of the activity. onMapReady calls
	 * _InitMap only while it is below 2, onResume turns a 2 back into 1 to force a redraw, and
	 * _onCurrentLocationUpdate ignores positions until it reaches 2.
	 */
	private static int _iMapViewInitializedFlag = 0; //0: not initialized, 1: MapSelected, 2:MapPoiItemsLoaded(contained CurPostionItem) 

    /**
     * Last worker coordinates seen by the polling thread, compared with
     * GlobalClass.sWorkerLastLatitude/Longitude to detect a move. onResume empties the latitude,
     * so on the next poll any nonempty worker latitude counts as a change and the worker icon is
     * drawn again.
     */
    private static String _sWorkerLastLatitudeStore = "";
    private static String _sWorkerLastLongitudeStore = "";
    private Compass compass;
    private InfoWindow infoWindow;
    private ScaleBar scaleBar;
    /**
     * Destination coordinates for the address strip; only cases 4 and 5 of _InitMap set them to
     * nonzero values, and _AsyncShowAddr does nothing further while the latitude is 1 or less.
     */
    private double _dDestLat=0, _dDestLng=0;
    /**
     * Last position drawn by _onCurrentLocationUpdate; an update with exactly the same latitude
     * and longitude returns at once. _RedrawConfirm sets it to null so that the next update draws
     * even when the worker has not moved.
     */
    private LatLng _LastCurrentLocationBackup=null;
	
	
	
	/**
	 * Writes the saved center into index 0 of each one-element array, which act as out parameters.
	 * Returns false, leaving the arrays untouched, when a key is missing, the text does not parse
	 * (the exception is swallowed), a value is out of range, or either coordinate is exactly zero.
	 * Example: "37.5" and "127.0" give true with 37.5 and 127.0 written; "0" and "127.0" give
	 * false.
	 */
	private boolean _loadLastMapPosition(double[] indexLatitude, double[] indexLongitude) {
		try {
			SharedPreferences oSP = getSharedPreferences(MAP_LAST_POSITION_PREF, MODE_PRIVATE);
			String sLat = oSP.getString(MAP_LAST_LAT, "");
			String sLng = oSP.getString(MAP_LAST_LNG, "");
			if (sLat.equals("") || sLng.equals("")) {
				return false;
			}
			
			double dLat = Double.parseDouble(sLat);
			double dLng = Double.parseDouble(sLng);
			if (dLat < -90 || dLat > 90 || dLng < -180 || dLng > 180) {
				return false;
			}
			
			// Zero in either coordinate counts as "no position", the same rule
			// _saveLastMapPosition applies before writing.
			if (dLat == 0 || dLng == 0) {
				return false;
			}
			
			indexLatitude[0] = dLat;
			indexLongitude[0] = dLng;
			return true;

		} catch (Exception ex) {
		}
		return false;
	}
	




	/**
	 * Applies the same range and zero checks as _loadLastMapPosition, so anything written can be
	 * read back. apply() stores asynchronously, and any exception is dropped without a message.
	 */
	private void _saveLastMapPosition(double dLat, double dLng) {
		if (dLat < -90 || dLat > 90 || dLng < -180 || dLng > 180) {
			return;
		}
		
		if (dLat == 0 || dLng == 0) {
			return;
		}
		try {
			SharedPreferences oSP = getSharedPreferences(MAP_LAST_POSITION_PREF, MODE_PRIVATE);
			SharedPreferences.Editor editor = oSP.edit();
			editor.putString(MAP_LAST_LAT, String.valueOf(dLat));
			editor.putString(MAP_LAST_LNG, String.valueOf(dLng));
			editor.apply();
		} catch (Exception ex) {
		}
	}




    /**
     * Turns automatic fit-all back on and forgets the last drawn worker position, so that the next
     * location update is not skipped as a duplicate. Called from back, pause, the end of resume,
     * and a compass click.
     */
    private void _RedrawConfirm() {
        _FitViewAllEnabledFlag = true;
        _LastCurrentLocationBackup=null;
    }


    /**
     * This does not finish the activity. It only brings JobMainActivity to the front, so this
     * instance and its map view stay alive. The stop flag ends the polling thread's loop,
     * and that thread calls back here only when a confirm request or an alert is pending.
     */
    @Override
    public void onBackPressed() {
        _RedrawConfirm();
        // With this flag set, the polling loop exits. Its follow-up runnable then reaches
        // onBackPressed again only while a confirm request or an alert is pending.
        _bAlertChkStopFlag = true;
        try {
            if (_mapView != null) {
                kakaoMap.getTrackingManager().stopTracking();
            }
        } catch (Exception ex) {
        }
        try {
            final Intent oIt = new Intent(MapActivity.this, JobMainActivity.class);
            // REORDER_TO_FRONT moves an existing JobMainActivity task entry to the top instead of
            // stacking a new copy, and this activity is not finished.
            oIt.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            MapActivity.this.startActivity(oIt);
        } catch (Exception ex) {
        }
    }	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Published globally so that other code, such as the address thread's message box, can
		// reach the current map screen.
		GlobalClass.oThisMapActivity = this;
		
		setContentView(R.layout.map);

   		GlobalClass.GpsCheckAndStartIfNeeded(this, true);
   		_CreateMap();
    	
        // Loads GlobalClass.iMapDrawSafeDelayValue, the minimum gap _onCurrentLocationUpdate keeps
        // between two worker redraws.
        GlobalClass.MapDrawSafeDelayLoad();
		int x =  GlobalClass.iMapDrawSafeDelayValue;
	}

	


	/**
	 * Deletes the stored flags for the current group and user, then redraws. The redraw first
	 * removes the old flag labels and then finds nothing to add.
	 */
	public void onClickDeleteRouteFlag(View v) {
		DataClass.GpsRouteFlagClear(GlobalClass.sUserGroup, GlobalClass.sUserName2);
		_DrawLastGpsRoute3Markers();
	}

	


    /**
     * Both rotate and tilt gestures are enabled only when GlobalClass._iMapViewTypeRotate is 1;
     * any other value disables both. Before the map is ready this does nothing, so onMapReady and
     * _InitMap call it again.
     */
    private void _CameraRotateSet() {
        if (kakaoMap == null) return;

        if (GlobalClass._iMapViewTypeRotate == 1)
        {
            kakaoMap.setGestureEnable(GestureType.Rotate, true);
            kakaoMap.setGestureEnable(GestureType.Tilt, true);
        }
        else {
            kakaoMap.setGestureEnable(GestureType.Rotate, false);
            kakaoMap.setGestureEnable(GestureType.Tilt, false);
        }
    }

	/**
	 * Initializes the SDK with the native key and starts the view with both callbacks; labels are
	 * drawn only later in onMapReady. If anything throws before findViewById, _mapView stays null
	 * and onResume tries again.
	 */
	private void _CreateMap() {
		try {

            KakaoMapSdk.init(this, GlobalClass.KakaoMapApiKey_NATIVE());
            _mapView = findViewById(R.id.map_view);
            _mapView.start(lifeCycleCallback, readyCallback);

		} catch (Exception ex) {
		}
	}
	

    /**
     * Null until onMapReady; methods that draw either check it or rely on an enclosing catch.
     */
    private KakaoMap kakaoMap = null;
    /**
     * The order here matters: restore the saved camera, draw the map if the flag allows, draw
     * flags, register listeners, then show the scale bar and compass and apply the rotate setting.
     */
    private KakaoMapReadyCallback readyCallback = new KakaoMapReadyCallback() {
        @Override
        public void onMapReady(KakaoMap kakaoMap) {
            MapActivity.this.kakaoMap = kakaoMap;

            // 1. 저장된 위/경도 불러오기
            // 2. 위/경도가 유효하면 그 위치로 이동
            double[] indexLatitude = new double[1];
            double[] indexLongitude = new double[1];
            // The saved center is applied before _InitMap, and _MapFitViewAll inside _InitMap may
            // move the camera again when labels exist and fit-all is on.
            if (_loadLastMapPosition(indexLatitude, indexLongitude)) {
                try
                {
                    LatLng center = LatLng.from(indexLatitude[0], indexLongitude[0]);
                    MapActivity.this.kakaoMap.moveCamera( CameraUpdateFactory.newCenterPosition(center));
                }
                catch (Exception ex)
                {
                }
            }


            // onResume turns a 2 back into 1 and calls _InitMap, but if the map was not ready yet,
            // _InitMap returns on the null kakaoMap with the flag still 1, so this branch performs
            // the first drawing once the map exists.
            if (_iMapViewInitializedFlag < 2) {
                _iMapViewInitializedFlag = 1;
                _InitMap();
            }


            // 최근 경로 플래그(도착 시간 라벨) 표시
            _DrawLastGpsRoute3Markers();


            // 지도 클릭 시 도착 예정시간 선택 후 경로 플래그 추가
            MapActivity.this.kakaoMap.setOnMapClickListener(new KakaoMap.OnMapClickListener() {
                @Override
                public void onMapClicked(KakaoMap kakaoMap, LatLng point, PointF pos, Poi poi) {

                    double lat = point.latitude;
                    double lng = point.longitude;


                    // Only opens the time dialog; a flag is stored only if the user picks an
                    // entry, not on cancel.
                    _ShowRouteFlagTimeDialog(lat, lng);

                    // Stops fit-all so the camera stays where the user tapped while later location
                    // updates arrive.
                    _FitViewAllEnabledFlag=false;
                }
            });



            // 1) 이동 시작: 사용자가 손댔을 때만 FitAll 중지
            MapActivity.this.kakaoMap.setOnCameraMoveStartListener(new KakaoMap.OnCameraMoveStartListener() {
                @Override
                public void onCameraMoveStart(KakaoMap kakaoMap, GestureType gestureType) {
                    if (gestureType == GestureType.Unknown) return; // 프로그램 이동(앱이 자동 이동)이면 무시

                    _FitViewAllEnabledFlag = false;
                }
            });

            // 2) 이동 종료: 사용자가 손댄 경우에만 위치 저장
            MapActivity.this.kakaoMap.setOnCameraMoveEndListener(new KakaoMap.OnCameraMoveEndListener() {
                @Override
                public void onCameraMoveEnd(KakaoMap kakaoMap, CameraPosition cameraPosition, GestureType gestureType) {
                    Rect vp = kakaoMap.getViewport();

                    int x = vp.width() / 2;
                    int y = vp.height() / 2;

                    LatLng center = kakaoMap.fromScreenPoint(x, y);

                    if (gestureType == GestureType.Unknown) return; // 프로그램 이동이면 무시

                    try {
                        // The position reported with the move is what onMapReady restores next
                        // time through _loadLastMapPosition.
                        _saveLastMapPosition(
                                cameraPosition.getPosition().latitude,
                                cameraPosition.getPosition().longitude
                        );
                    } catch (Exception ex) {
                    }

                    // Any user gesture disables fit-all until _RedrawConfirm turns it back on.
                    _FitViewAllEnabledFlag = false;
                }
            });


            kakaoMap.setOnMapViewInfoChangeListener(new KakaoMap.OnMapViewInfoChangeListener() {
                @Override
                public void onMapViewInfoChanged(MapViewInfo mapViewInfo) {
                }

                @Override
                public void onMapViewInfoChangeFailed() {
                }
            });

            kakaoMap.setOnViewportChangeListener(new KakaoMap.OnViewportChangeListener() {
                @Override
                public void onViewportChanged(KakaoMap kakaoMap, Rect rect) {
                }
            });

            MapActivity.this.kakaoMap.setOnPaddingChangeListener(new KakaoMap.OnPaddingChangeListener() {
                @Override
                public void onViewportPaddingChanged(KakaoMap kakaoMap) {
                }
            });


            // ====== COMPASS CLICK: 틸트를 0으로 즉시 복구 ======
            MapActivity.this.kakaoMap.setOnCompassClickListener(new KakaoMap.OnCompassClickListener() {
                @Override
                public void onCompassClicked(KakaoMap kakaoMap, Compass compass) {

                    // 1) 틸트(2D/3D) 즉시 0으로
                    kakaoMap.moveCamera(CameraUpdateFactory.tiltTo(Math.toRadians(0.0)));

                    // 2) 회전도 0으로 복구
                    // 나침반 클릭 = 기억 초기화 + FitAll 재가동
                    kakaoMap.moveCamera(CameraUpdateFactory.rotateTo(Math.toRadians(0.0)));

                    // Fit-all must be re-enabled first; otherwise _MapFitViewAll would return at
                    // once, because earlier gestures cleared the flag.
                    MapActivity.this._RedrawConfirm();

                    // 즉시 전체가 보이도록 카메라 재설정
                    MapActivity.this._MapFitViewAll();
                }
            });

            MapActivity.this.scaleBar = MapActivity.this.kakaoMap.getScaleBar();
            MapActivity.this.scaleBar.show();

            MapActivity.this.compass = MapActivity.this.kakaoMap.getCompass();
            MapActivity.this.compass.setPosition(5, 10.0f, 10.0f);
            MapActivity.this.compass.show();
            MapActivity.this.compass.setBackToNorthOnClick(true);


            // 지도가 생성된 직후 회전/틸트 설정 적용
            MapActivity.this._CameraRotateSet();


        }
    };

    private MapLifeCycleCallback lifeCycleCallback = new MapLifeCycleCallback() {
        @Override
        public void onMapDestroy() {
            // 지도 API 가 정상적으로 종료될 때 호출 됨
        }

        // Only informs the user; nothing here retries starting the map.
        @Override
        public void onMapError(Exception error) {
            // 인증 실패 및 지도 사용 중 에러가 발생할 때 호출 됨
            Toast.makeText(getApplicationContext(), "카카오서버재연결필요.지도가 안나오면 다시 실행해주십시오", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onMapResumed() {
            super.onMapResumed();
            // 지도의 라이프 사이클이 시작된 직후 호출될 메서드
        }

        @Override
        public void onMapPaused() {
            super.onMapPaused();
            // 지도의 라이프 사이클이 종료된 직후 호출 된다.
        }
    };
	
	// 초기 시작 시작에 호출 됨. 전화하거나 리턴 되었을때도 이곳으로 재진입함
	@Override
	public void onResume() {
		try {
		// If the superclass call throws, the rest of resume is skipped, so neither the poller nor
		// a redraw starts.
		super.onResume();
		} catch (Exception ex) {
				return;
		}

		
		// The view is created only when it is null; otherwise the existing one is
		// resumed.
		if (_mapView == null) {
			_CreateMap();
		}
		
		if (_mapView != null) {
            _mapView.resume();
		}
		
		// With no user id after loading the login state, the screen is replaced by LoginActivity
		// and EndServiceFlag is set to "1". The return also skips starting the poller.
		GlobalClass.LoginStatusLoad(this);	  
		if (GlobalClass.sUserId.equals("")) {
			ToolsClass.StartActivityAndFinish(this, new Intent(this, LoginActivity.class));
			GlobalClass.SharedPreferenceSet("EndServiceFlag", "1");
			return;
		}

        if (GlobalClass.CheckAndEndSystemTerminatedMe(this)) return;

        // Must be cleared before the poller starts. With it still true, the loop condition fails
        // at once and the after-loop runnable would immediately call onBackPressed.
        GlobalClass.bRequestToConfirm=false;


        // onBackPressed()에서 여기로 복귀하는 시나리오에서도 스케일링을 다시 타게 하기 위해서는
        // 여기서 스케일링 관련 플래그는 초기화해줘야함

        _bScaleAdjustedFlag = false;
        // With no fixed center point, location updates fit all labels once instead of recentering
        // on a zoom target.
        _mapCeterPointFix=null;

        // 백그라운드에서 도착등록 될때 감지할 스레드 시작
        _bAlertChkStopFlag = false;
        // The stop flag has to be false before this call, because _InitAlertChkAsync returns
        // without starting a thread while it is set.
        _InitAlertChkAsync();


        _sWorkerLastLatitudeStore = ""; // 이 변수는 초기화해야. 안그러면 onResume 진입 후 안그려짐

		_ShowDestinationChangeButtonIfValid();

        // A flag of 2 means the map was drawn earlier. Resetting it to 1 lets _InitMap draw again.
        // Since onResume already runs on the UI thread, runOnUiThread runs the body immediately.
        if (_iMapViewInitializedFlag == 2) {


            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _iMapViewInitializedFlag=1;
                    _InitMap();
                }
            });
        }

        // Runs last, so the redraw triggered above is followed by a fit-all and a fresh worker
        // draw.
        _RedrawConfirm();
		
	}


	/**
	 * By default the change button is hidden and the exit button shown. Only when the show type is
	 * 2 and the call's result code is "2" or "3" are they swapped. A missing call item throws, is
	 * caught, and keeps the default. Example: type 2 with code "4" shows exit only.
	 */
	private void _ShowDestinationChangeButtonIfValid() {
		((Button)findViewById(R.id.map_change)).setVisibility(View.GONE);
		((Button)findViewById(R.id.map_exit)).setVisibility(View.VISIBLE);
		
		//지도 표시 유형 : ////1store, 2dest, 3allcall, 4callman(하나의 상점과 배달지 표시, 다른 콜맨가지 표시) //5: all route
		//콜 상태: 1대기중, 2중도배정, 3픽업중, 4배달중, 5배달완료
	
		if (!(GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 2)) return;

		String sResultCode;
		try {
			sResultCode = GlobalClass.oMapShowCallItemStore.getResultCode();
		} catch (Exception ex) {
			return;
		}

		// //1store, 2dest, 3allcall,
		if (!( sResultCode.equals("2") || sResultCode.equals("3") ) ) {
                // 콜 상태가 2중도배정, 3픽업중일때만
			((Button)findViewById(R.id.map_change)).setVisibility(View.GONE);
			((Button)findViewById(R.id.map_exit)).setVisibility(View.VISIBLE);
			return;
		}

		if (!(GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 2)) { //목적지 보기일 때만 변경 버튼, 그외는 지도만 종료
            ((Button)findViewById(R.id.map_change)).setVisibility(View.GONE);
            ((Button)findViewById(R.id.map_exit)).setVisibility(View.VISIBLE);
			return;
		}

		((Button)findViewById(R.id.map_exit)).setVisibility(View.GONE);
		((Button)findViewById(R.id.map_change)).setVisibility(View.VISIBLE);
	}
	
	public void onClickCloseButton(View view) {
		// Disabled only for the duration of onBackPressed, which returns right after starting
		// JobMainActivity, so the button is usable again at once.
		view.setEnabled(false);
		onBackPressed();
		view.setEnabled(true);
	}
	
	
	public void onClickChangeButton(View view) {
		// JobMainActivity is brought forward first, then the destination change is started on that
		// activity with the call item this map was showing.
		onBackPressed();
		GlobalClass.ChangeDestinationJobStartAsync(GlobalClass.oThisJobMainActivity, GlobalClass.oMapShowCallItemStore);
	}	
	
	
	/**
	 * Builds a route link from store to destination by car and opens it. If ToolsClass reports a
	 * version code of 0 or less for the map app's package, the user is told to install it and is
	 * sent to its store page instead. Any conversion or launch error shows a message saying store
	 * and destination must be set.
	 */
	public void onClickSearch(View view) {
		try {
			double dStoreLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Store));
			double dStoreLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Store));
			double dDestLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Dest));
			double dDestLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Dest));

			if (ToolsClass.InfoGetVersionCode(MapActivity.this, "net.daum.android.map") <= 0) {
				GlobalClass.MessageBoxAutoClose("카카오지도앱을 설치 해 주십시오");
				ToolsClass.IntentViewWebLink(this, "market://details?id=net.daum.android.map");
				return;
			}
						
			ToolsClass.IntentViewWebLink(this,"daummaps://route?sp="+String.valueOf(dStoreLat)+","+String.valueOf(dStoreLng)+"&ep="+String.valueOf(dDestLat)+","+String.valueOf(dDestLng)+"&by=CAR" );
			
			return;
		} catch (Exception ex) {
			GlobalClass.MessageBoxAutoClose("상점과 목적지가 정해져있어야합니다\n카카오지도앱을 설치해두십시오");
			return;
		}
	
	}
	
	
    /**
     * Exceptions, including a kakaoMap that is still null, are dropped, so a tap before the map is
     * ready has no effect.
     */
    private void _ZoomOutSub() {
		try { kakaoMap.moveCamera(CameraUpdateFactory.zoomOut()); } catch (Exception ex) {	}  ;
	}

	public void _ZoomInSub() {

		try { kakaoMap.moveCamera(CameraUpdateFactory.zoomIn()); } catch (Exception ex) {	}  ;
	}

    //전체 보기 자동 맞춤 여부(false 가 되는 타이밍: 지도 클릭, 사용자 카메라 이동)
    private boolean _FitViewAllEnabledFlag = true;

    /**
     * Does nothing with an empty label list or while fit-all is off. Otherwise the camera is
     * fitted to the positions of every label in alLabels: stores, destinations, flags and the
     * worker, with padding 200. Example: with only the worker label, the camera centers on that
     * single point.
     */
    private void _MapFitViewAll() {
        if (alLabels == null) return;
        if (!(alLabels.size() >= 1)) return;

        if (_FitViewAllEnabledFlag == false) return;

        LatLng[] mapPoints = new LatLng[alLabels.size()];

        for (int i = 0; i < alLabels.size(); i++) {
            mapPoints[i] = alLabels.get(i).getPosition();
        }

        kakaoMap.moveCamera(
                CameraUpdateFactory.fitMapPoints(mapPoints, 200)
        );
    }

	/**
	 * Has no null check of its own; callers either wrap it in try or run only after the map is
	 * ready.
	 */
	private void _MapCenterMove(LatLng position) {
		kakaoMap.moveCamera(CameraUpdateFactory.newCenterPosition(position));
	}	
	

 	public void onClickZoomOut(View view) {
		_ZoomOutSub();
 		// After zooming, recenters on the main target and pins it, so later location updates keep
 		// returning the camera there instead of fitting all labels.
 		_ShowTargetAtCenter();

	}

	public void onClickZoomIn(View view) {
		_ZoomInSub();
        _ShowTargetAtCenter();

	}	

	/**
	 * In show types 3, 4 and 5 poiItem2 is never set, because _InitMap leaves it null and
	 * _DrawDirectRouteLine returns before assigning it, so the zoom buttons there only zoom.
	 */
	private void _ShowTargetAtCenter() {
        if (poiItem2 == null) return;

		try {
            _MapCenterMove(poiItem2.getPosition());
			_mapCeterPointFix = poiItem2.getPosition();
		} catch (Exception ex) {}
	}
	
	@Override
	public void onPause() {

        // Fit-all is re-armed and the last drawn position forgotten, so returning to this screen
        // redraws fully.
        _RedrawConfirm();

        // Ends the polling loop. Its follow-up still calls onBackPressed if a confirm request or
        // an alert is pending at that moment.
        _bAlertChkStopFlag = true;

		super.onPause();
		if (_mapView != null) {
            _mapView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		if (_mapView != null) {
			// Clearing _mapView also stops the poller from posting more location updates, since it
			// checks _mapView before posting.
			_mapView.finish();
			_mapView = null;
		}
		super.onDestroy();
	}
	
	
	/**
	 * Every label that should count for fit-all. Full clears replace the list instead of emptying
	 * it, so single removals must be done both here and on the label layer, as
	 * _DrawWorkerIconCurrentPosition and _ClearLastGpsMarkers do.
	 */
	private List<Label> alLabels = new ArrayList<Label>();

    // 최근 GPS 경로 플래그 라벨을 지도에 표시하기 위한 전용 리스트
    private final List<Label> lastGpsRouteLabels = new ArrayList<>();

    /**
     * Wipes labels, shapes and route lines, resets both label lists and forgets the tracked
     * labels; _InitMap calls it before drawing anything.
     */
    private void _ClearAllPoiItems() {
		try {
            kakaoMap.getLabelManager().getLayer().removeAll();
            kakaoMap.getShapeManager().getLayer().removeAll();
            kakaoMap.getRouteLineManager().getLayer().removeAll();
            alLabels = new ArrayList<Label>();
            lastGpsRouteLabels.clear(); // _DrawLastGpsRoute3Markers() 에서 쓰는 리스트

			poiItem2 = null;
			poiItem3 = null;
			_poiItemMyPosition = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * The single store or destination label for show types 1, 2 and the default case.
	 * _DrawDirectRouteLine replaces it with a label carrying the distance to the worker.
	 */
	private Label poiItem2 = null;
	private Label poiItem3 = null;
	
	/**
	 * Address views, looked up in _AsyncShowAddr each time it runs.
	 */
	private TextView _tvNew=null;
	private TextView _tvOld=null;

    /**
     * At most one worker label exists at a time; each draw removes the previous one from both the
     * layer and alLabels.
     */
    private Label _poiItemMyPosition = null;
    private void _DrawWorkerIconCurrentPosition(LatLng location) {  //Gps/Net 업데이트된 시점에서 실시간 갱신해야 하는 현재 위치 아이콘을 찍는다.

        try {
            // 기존 포인트가 있다면 맵에서 삭제
            if (_poiItemMyPosition != null) {
                kakaoMap.getLabelManager().getLayer().remove(_poiItemMyPosition);
                alLabels.remove(_poiItemMyPosition);
                _poiItemMyPosition = null;
            }
        } catch (Exception ex) {
        }

        // Red dot label with three empty texts; because it is added to alLabels, fit-all always
        // includes the worker once drawn.
        LabelStyle layerStyle = LabelStyle.from(R.drawable.reddot32).setTextStyles( LabelTextStyle.from(28, Color.BLACK,  1, Color.YELLOW), LabelTextStyle.from(24, Color.BLACK,  2, Color.RED));
        LabelTextBuilder builder = new LabelTextBuilder().setTexts("","","");
        LabelOptions opts = LabelOptions.from(location).setStyles(layerStyle).setTexts(builder);
        Label newLabel = kakaoMap.getLabelManager().getLayer().addLabel(opts);

        alLabels.add(newLabel);

        _poiItemMyPosition = newLabel;

    }

    /**
     * Reads entries numbered 1 to 99 from GlobalClass.sMapStoreXml (callstateN, storelatN,
     * storelngN, destlatN, destlngN, storenameN, destnameN). It stops at the first number whose
     * callstate is empty. When bIncludingReDraw is set, labels and shapes are cleared first, but
     * route lines are not. Example: an xml with callstate1 and callstate2 but no callstate3 draws
     * entries 1 and 2.
     */
    private void _SetDrawAllPoiItems_ItemsOnly(boolean bIncludingReDraw, int iMapShowType_10to20)  { //alLabels 업데이트, poiitems2,3 초기화
        String s="";  //임시로 쓰는 형식변환용 스트링
        if (bIncludingReDraw ) {
            try {
                kakaoMap.getLabelManager().getLayer().removeAll();
                kakaoMap.getShapeManager().getLayer().removeAll();
                alLabels = new ArrayList<Label>();
                poiItem2 = null;
                poiItem3 = null;
                _poiItemMyPosition=null;
            }  catch (Exception ex) {
            }
        }

        String sCallState, sStoreLat, sStoreLng,sDestLat, sDestLng, sDisplayStoreName, sDestinationName;

        for (int ii=1;ii<100 ; ii++) { //99개 콜까지 확인
            s = String.valueOf(ii);
            sCallState = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "callstate"+s);
            // An empty call state ends the whole method, so entries after a gap are never read.
            if (sCallState.equals("")) return; //loop exit

            sStoreLat = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelat" + s);
            sStoreLng = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelng" + s);

            sDestLat = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlat" + s);
            sDestLng = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlng" + s);

            sDisplayStoreName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storename" + s);
            sDestinationName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destname" + s);

            if (!(sStoreLat.equals("") || sStoreLng.equals(""))) {
                // 상점 라벨 삽입
                LabelStyle layerStyle = LabelStyle.from(R.drawable.map_store60).setTextStyles( LabelTextStyle.from(28, Color.BLACK,  1, Color.YELLOW), LabelTextStyle.from(24, Color.BLACK,  2, Color.RED));
                LatLng loc = LatLng.from(ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLat)),ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLng)));
                LabelTextBuilder builder = new LabelTextBuilder().setTexts(sDisplayStoreName,"","");
                LabelOptions opts = LabelOptions.from(loc).setStyles(layerStyle).setTexts(builder);
                Label newLabel = kakaoMap.getLabelManager().getLayer().addLabel(opts);
                alLabels.add(newLabel);

            }
            // Same rule for the destination, labelled with destnameN, which cases 4 and 5 of
            // _InitMap fill with the address and distance.
            if (!(sDestLat.equals("") || sDestLng.equals(""))) {
                // 목적지 라벨 삽입
                LabelStyle layerStyle = LabelStyle.from(R.drawable.map_customer60).setTextStyles( LabelTextStyle.from(28, Color.BLACK,  1, Color.YELLOW), LabelTextStyle.from(24, Color.BLACK,  2, Color.RED));
                LatLng loc = LatLng.from(ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLat)),ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLng)));
                LabelTextBuilder builder = new LabelTextBuilder().setTexts(sDestinationName,"","");
                LabelOptions opts = LabelOptions.from(loc).setStyles(layerStyle).setTexts(builder);
                Label newLabel = kakaoMap.getLabelManager().getLayer().addLabel(opts);
                alLabels.add(newLabel);

            }
        } //for ii
    } // _SetDrawAllPoiItems

    /**
     * Walks the same numbered entries as _SetDrawAllPoiItems_ItemsOnly but draws only route lines,
     * clearing just the route line layer when bIncludingReDraw is set. Line colour and width come
     * from the call state, and the segments drawn depend on whether the worker's coordinates are
     * known.
     */
    private void _SetDrawAllPoiItems_LinesOnly(boolean bIncludingReDraw, int iMapShowType_10to20)  { //경로 라인 업데이트
        String s = "";  //임시로 쓰는 형식변환용 스트링
        if (bIncludingReDraw) {
            try {
                kakaoMap.getRouteLineManager().getLayer().removeAll();
            } catch (Exception ex) {
            }
        }
        String sCallState, sStoreLat, sStoreLng, sDestLat, sDestLng, sDisplayStoreName, sDestinationName;

        for (int ii = 1; ii < 100; ii++) { //99개 콜까지 확인

            s = String.valueOf(ii);
            sCallState = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "callstate" + s);
            if (sCallState.equals("")) return; //loop exit

            sStoreLat = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelat" + s);
            sStoreLng = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storelng" + s);

            sDestLat = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlat" + s);
            sDestLng = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destlng" + s);

            sDisplayStoreName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storename" + s);
            sDestinationName = ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "destname" + s);

            double dStoreLat, dStoreLng, dDestLat, dDestLng;

            dStoreLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLat));
            dStoreLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sStoreLng));
            dDestLat = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLat));
            dDestLng = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(sDestLng));

            double dWorkerLat = ToolsClass.ToDouble(GlobalClass.sWorkerLastLatitude);
            double dWorkerLng = ToolsClass.ToDouble(GlobalClass.sWorkerLastLongitude);

            // Entries with any coordinate of 0 or less are skipped, for example a call whose
            // destination is not yet known.
            if (!(0 < dStoreLat && 0 < dStoreLng && 0 < dDestLat && 0 < dDestLng)) continue;

            // Only reached when the worker strings are nonempty but parse to 0 or less. The
            // worker-to-store segment then starts and ends at the store.
            if (dWorkerLat <= 0) dWorkerLat = dStoreLat;
            if (dWorkerLng <= 0) dWorkerLng = dStoreLng;


            int storeStateColor;

            int storeStateWidth=7;
            RouteLineLayer layer = kakaoMap.getRouteLineManager().getLayer();

            // State "3" is drawn red, "1" green, anything else black; state "1" is also widened
            // from 7 to 10.
            if (sCallState.equals("3")) {//픽업중
                storeStateColor = Color.RED;
            } else if (sCallState.equals("1")) {
                storeStateColor = Color.GREEN;
            } else {
                storeStateColor = Color.BLACK;
            }

            if (sCallState.equals("1")) { // 배정 대기중

                storeStateWidth = 10;
            }


            // With no worker position, a single store-to-destination segment is drawn for every
            // state.
            if (GlobalClass.sWorkerLastLatitude.equals("") || GlobalClass.sWorkerLastLongitude.equals("")) {
                // 콜맨 위치가 없으면 상점-목적지 라인만
                RouteLineStyle style = RouteLineStyle.from(storeStateWidth, storeStateColor);
                layer.addRouteLine(
                        RouteLineOptions.from(
                                RouteLineSegment.from(Arrays.asList(LatLng.from(dStoreLat, dStoreLng), LatLng.from(dDestLat, dDestLng))).setStyles(style)
                        )
                );
            } else {
                // States "1" and "2" get worker-to-store and store-to-destination segments, state
                // "3" gets worker-to-destination, and other states get no line while the worker is
                // known.
                if (sCallState.equals("1") || sCallState.equals("2")) { // 대기중 / 배정 중일때

                    RouteLineStyle style = RouteLineStyle.from(storeStateWidth, storeStateColor);
                    layer.addRouteLine(
                            RouteLineOptions.from(
                                    RouteLineSegment.from(Arrays.asList(LatLng.from(dWorkerLat, dWorkerLng), LatLng.from(dStoreLat, dStoreLng))).setStyles(style)
                            )
                    );

                    layer.addRouteLine(
                            RouteLineOptions.from(
                                    RouteLineSegment.from(Arrays.asList(LatLng.from(dStoreLat, dStoreLng), LatLng.from(dDestLat, dDestLng))).setStyles(style)
                            )
                    );
                } else if (sCallState.equals("3")) { // 픽업 중
                    RouteLineStyle style = RouteLineStyle.from(storeStateWidth, storeStateColor);
                    // Uses the raw global worker coordinates, not the fallback values computed
                    // above.
                    layer.addRouteLine(
                            RouteLineOptions.from(
                                    RouteLineSegment.from(Arrays.asList(LatLng.from(ToolsClass.ToDouble(GlobalClass.sWorkerLastLatitude), ToolsClass.ToDouble(GlobalClass.sWorkerLastLongitude)), LatLng.from(dDestLat, dDestLng))).setStyles(style))
                    );
                }
                // Redrawn once per drawable entry. Each call replaces the previous worker label,
                // so only one remains at the worker position.
                this._DrawWorkerIconCurrentPosition(LatLng.from(ToolsClass.ToDouble(GlobalClass.sWorkerLastLatitude), ToolsClass.ToDouble(GlobalClass.sWorkerLastLongitude)));
            }
        }  // for ii
    }  // _SetDrawAllPoiItems_LinesOnly

    /**
     * Runs only with a ready map and a flag of exactly 1. It sets the flag to 2 before drawing so
     * a repeated call does nothing. It then clears the map, draws the labels for the show type,
     * the route flags and the worker, fits the camera, and starts the address lookup. Any
     * exception shows a message with its text.
     */
    private void _InitMap() {
        if (kakaoMap == null) return;

        _CameraRotateSet();
        if (!(_iMapViewInitializedFlag == 1)) return;

        _iMapViewInitializedFlag = 2;

        try {

            _ClearAllPoiItems();

            //1store, 2dest, 3allcall, 4callman, 5, all routesALL
            double[] dIndexLatitude = new double[1];
            double[] dIndexLongitude = new double[1];
            String sxml = "";
            String s = "";
            poiItem2 = null;
            poiItem3 = null;
            _dDestLat = 0;
            _dDestLng = 0;

            switch (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4) {
                case 1:  //상점만
                    dIndexLatitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Store));
                    dIndexLongitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Store));
                    // Converted values below 10 count as missing, and the break leaves the map
                    // without a main label.
                    if (dIndexLatitude[0] < 10 || dIndexLongitude[0] < 10) break;

                    LabelStyle layerStyle = LabelStyle.from(R.drawable.map_store60).setTextStyles( LabelTextStyle.from(28, Color.BLACK,  1, Color.YELLOW), LabelTextStyle.from(24, Color.BLACK,  2, Color.RED));
                    LatLng loc = LatLng.from(dIndexLatitude[0], dIndexLongitude[0]);
                    LabelTextBuilder builder = new LabelTextBuilder().setTexts("","","");
                    LabelOptions opts = LabelOptions.from(loc).setStyles(layerStyle).setTexts(builder);
                    Label newLabel = kakaoMap.getLabelManager().getLayer().addLabel(opts);

                    alLabels.add(newLabel);
                    poiItem2=newLabel;

                    break;
                // Destination-only view; poiItem2 becomes the destination label, so
                // _DrawDirectRouteLine later measures worker to destination.
                case 2:  //목적지만
                    dIndexLatitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Dest));
                    dIndexLongitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Dest));
                    if (dIndexLatitude[0] < 10 || dIndexLongitude[0] < 10) break;

                    LabelStyle layerStyle1 = LabelStyle.from(R.drawable.map_customer60).setTextStyles( LabelTextStyle.from(28, Color.BLACK,  1, Color.YELLOW), LabelTextStyle.from(24, Color.BLACK,  2, Color.RED));
                    LatLng loc1 = LatLng.from(dIndexLatitude[0], dIndexLongitude[0]);
                    LabelTextBuilder builder1 = new LabelTextBuilder().setTexts("","","");
                    LabelOptions opts1 = LabelOptions.from(loc1).setStyles(layerStyle1).setTexts(builder1);
                    Label newLabel1 = kakaoMap.getLabelManager().getLayer().addLabel(opts1);

                    alLabels.add(newLabel1);
                    poiItem2=newLabel1;

                    break;
                case 3:  	//다른콜매니저와
                    _dDestLat = 0;  //_dDestLat, _dDestLng 는 주소 표시용 공용변수 (값이 남으면 다른 렌더링에 간섭함)
                    _dDestLng=0;
                    _SetDrawAllPoiItems_ItemsOnly(true, -1);
                    break;
                case 4:  //콜매니저와 직접관련된 상점, 목적지만
                case 5:  //콜맨 상태인데 관련 콜 포함 + 모든 콜 + 콜맨 위치표시
                    // Builds a one-entry xml from GlobalClass.oMapShowCallItemStore. If the item
                    // is null, the first getter throws, sxml stays empty, and the redraw below
                    // finds no callstate1 and draws nothing.
                    sxml = "";
                    try {
                        _dDestLat = 0;
                        _dDestLng=0;
                        GlobalClass.sMapStoreXml = "";
                        sxml += ToolsClass.XmlMakeItem("storelat1", GlobalClass.oMapShowCallItemStore.getStoreLat());
                        sxml += ToolsClass.XmlMakeItem("storelng1", GlobalClass.oMapShowCallItemStore.getStoreLng());
                        sxml += ToolsClass.XmlMakeItem("destlat1", GlobalClass.oMapShowCallItemStore.getDestLat());
                        sxml += ToolsClass.XmlMakeItem("destlng1", GlobalClass.oMapShowCallItemStore.getDestLng());
                        sxml += ToolsClass.XmlMakeItem("callstate1", GlobalClass.oMapShowCallItemStore.getResultCode());
                        sxml += ToolsClass.XmlMakeItem("storename1", GlobalClass.oMapShowCallItemStore.getDisplayStoreName());


                        dIndexLatitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Store));
                        dIndexLongitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Store));
                        try {
                            s = GlobalClass.oMapShowCallItemStore.getDisplayStoreName(); // s 는 상점명
                        } catch (Exception ex) {
                        }


                        dIndexLatitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Dest));
                        dIndexLongitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Dest));
                        // These coordinates are what _AsyncShowAddr looks up; the store
                        // coordinates read just above are replaced before use.
                        _dDestLat = dIndexLatitude[0]; //_dDestLat, _dDestLng 는 주소 표시용 공용변수
                        _dDestLng = dIndexLongitude[0];

                        s = GlobalClass.oMapShowCallItemStore.getDestination(); // s 는 목적지 주소
                        try {
                            String sDistance = GlobalClass.oMapShowCallItemStore.getDestDistance();
                            if (!sDistance.equals("")) {
                                // The distance is appended straight after the address with an "m"
                                // suffix. Example: address text "X" and distance "350" give the
                                // destination label "X350m".
                                s += sDistance.toString() + "m";
                            }
                        } catch (Exception ex) {}
                        sxml += ToolsClass.XmlMakeItem("destname1", s);
                        if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 5) {  // 전체 경로
                            // Type 5 appends the other routes (entries 2 on) once they arrive. The
                            // wait of up to 30 seconds runs on its own thread. On the UI thread the
                            // new entries are added without clearing: entry 1 is already drawn, so
                            // it stands in with no coordinates. On timeout only entry 1 is drawn.
                            CompletableFuture<String> futureStoreList = GlobalClass.MapMakeViewAllRouteXmlAsync(1);
                            // Captures entry 1 so that the combined xml restored on the UI thread
                            // is entry 1 followed by the received entries.
                            final String sBaseXml = sxml;
                            new Thread(() -> {
                                try {
                                    String sRet = futureStoreList.get(30, TimeUnit.SECONDS);
                                    runOnUiThread(() -> {
                                        GlobalClass.sMapStoreXml = ToolsClass.XmlMakeItem("callstate1", "1") + sRet;
                                        _SetDrawAllPoiItems_ItemsOnly(false, -1);
                                        GlobalClass.sMapStoreXml = sBaseXml + sRet;
                                    });
                                } catch (Exception ex) { }
                            }).start();
                        }

                    } catch (Exception ex) {
                    }
                    // Assigned after the try, so it runs even if building failed partway, and the
                    // full redraw then shows whatever entries sxml holds.
                    GlobalClass.sMapStoreXml = sxml;
                    _SetDrawAllPoiItems_ItemsOnly(true, -1);
                    break;
                default:

                    dIndexLatitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLatitude520Store));
                    dIndexLongitude[0] = ToolsClass.ToDouble(ToolsClass.Coord520ToCoord(GlobalClass.sMapStoreLongitude520Store));
                    if (dIndexLatitude[0] < 10 || dIndexLongitude[0] < 10) break;

                    LabelStyle layerStyle2 = LabelStyle.from(R.drawable.map_store60).setTextStyles( LabelTextStyle.from(28, Color.BLACK,  1, Color.YELLOW), LabelTextStyle.from(24, Color.BLACK,  2, Color.RED));
                    LatLng loc2 = LatLng.from(dIndexLatitude[0], dIndexLongitude[0]);
                    LabelTextBuilder builder2 = new LabelTextBuilder().setTexts("","","");
                    LabelOptions opts2 = LabelOptions.from(loc2).setStyles(layerStyle2).setTexts(builder2);
                    Label newLabel2 = kakaoMap.getLabelManager().getLayer().addLabel(opts2);

                    alLabels.add(newLabel2);
                    poiItem2=newLabel2;
                    break;
            }
            // Flags are drawn after the show-type labels so they join alLabels before the fit
            // below.
            _DrawLastGpsRoute3Markers();
            // A stored worker position draws the worker at once instead of waiting for the poller.
            // onResume empties the store first, so this only happens on the onMapReady path.
            if (!_sWorkerLastLatitudeStore.equals("") ) {
                _bCurrentLocationUpdatedFlag = true;
                _onCurrentLocationUpdate(_mapView, currentLocationStore, accuracyInMetersStore);
            }

            _MapFitViewAll(); // 최초 카메라 모든 항목 표시(카메라 이동), 콜맨 아이콘 초기 이동전까지만 사용,
            _RemapCurPosition();
            _AsyncShowAddr();
        } catch (Exception ex) {
            GlobalClass.MessageBoxAutoClose("지도초기화문제: " + ex.getMessage());
        }
    }

    private void _RemapCurPosition() {
    }

    /**
     * Shared by the address thread, the executor task in _GetNewOldAddrAsync and the UI runnable
     * that displays them; every lookup result is written here.
     */
    NewAddrTrans.refString refsNewAddr = new NewAddrTrans.refString();
    NewAddrTrans.refString refsOldAddr = new NewAddrTrans.refString();
    /**
     * Inputs for the address lookup, copied from the call item before the thread starts.
     */
    String sDestStore="", sSiDoStore="";
    double dLatStore=0, dLngStore=0;

    /**
     * Applies _RemoveDoSiOne to both looked-up addresses; a failure leaves them as they were.
     */
    private void _RemoveDoSi() {
        try {
            String as = refsNewAddr.sValue;
            this.refsNewAddr.sValue = _RemoveDoSiOne(as);
            as = refsOldAddr.sValue;
            this.refsOldAddr.sValue = _RemoveDoSiOne(as);
        } catch (Exception ex) {
        }
    }

    /**
     * Splits sSiDoStore on spaces and removes every occurrence of its first two words from the
     * address, then trims. Example: sSiDoStore "A B C" and address "A B road 1" give "road 1".
     * Null or empty input gives "", and fewer than two words, as with an empty sSiDoStore, only
     * trims.
     */
    private String _RemoveDoSiOne(String as) {
        String sResult = "";
        try {
            String ao[] = sSiDoStore.split(" ");
            if (as == null) return sResult;
            if (as.equals("")) return sResult;
            sResult = as.trim();
            if (ao.length < 2) return sResult;
            for (int i = 0; i < 2; i++) {
                sResult = sResult.replace(ao[i], "").trim();
            }
        } catch (Exception ex) {}
        return sResult;
    }

    /**
     * Runs on MyExecutor. First it asks for the address at dLatStore/dLngStore. If that returns a
     * newshortaddr, it becomes the new address and the cleaned destination text the old one.
     * Otherwise the refined destination text is translated into both addresses. Each wait is up to
     * 30 seconds, and failures leave the refs unchanged. The caller waits only 25 seconds, so this
     * task can still write the refs after the caller has gone on.
     */
    private CompletableFuture<Void> _GetNewOldAddrAsync() {
        // 좌표로 도로명/지번 주소를 알아냄
        return CompletableFuture.runAsync(() -> {
            try {
                CompletableFuture<String> futureStoreList = NewAddrTrans.GetAddressFromCoordAsync(String.valueOf(dLatStore),String.valueOf(dLngStore) );
                String Name1 = futureStoreList.get(30, TimeUnit.SECONDS); // 지역 정보 -> Name1
                String newShortAddr = ToolsClass.XmlGetValue(Name1, "newshortaddr","" );

                if (!newShortAddr.equals("")) {
                    refsNewAddr.sValue = newShortAddr;
                    refsOldAddr.sValue = sDestStore;
                } else {
                    NewAddrTrans.AddressTransAsync(GlobalClass.MapRefineDestAddr(sDestStore, sSiDoStore), NewAddrTrans.ADDRTRANPORTAL.BOTHNAVERFIRST, refsNewAddr, refsOldAddr).get(30, TimeUnit.SECONDS);

                }
            } catch (Exception ex) {
            }
        }, new MyExecutor());
    }

    /**
     * Skipped for show type 3. Both address views are hidden first and stay hidden unless a
     * destination latitude above 1 and a call item exist, which only cases 4 and 5 of _InitMap
     * provide. The work then continues on a new thread and ends by showing the result on the UI
     * thread.
     */
    private void _AsyncShowAddr() {
        // store, dest, allcall, calldest, allroute
        if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 3) return;
        _tvNew = (TextView)findViewById(R.id.map_addr_new);
        _tvOld = (TextView)findViewById(R.id.map_addr_old);
        _tvNew.setVisibility(View.GONE);
        _tvOld.setVisibility(View.GONE);

        if (_dDestLat <=1) return;

        if (GlobalClass.oMapShowCallItemStore == null) return;

        dLatStore = _dDestLat;
        dLngStore = _dDestLng;
        sDestStore = GlobalClass.MapCleanDest(GlobalClass.oMapShowCallItemStore.getDestination());

        new Thread( new Runnable() {
            public void run() {
                try {
                    // Addresses already stored on the call item are used when both are nonempty,
                    // so no lookup or server save happens in that case.
                    refsOldAddr.sValue = GlobalClass.oMapShowCallItemStore.getJibunAddressStore();
                    refsNewAddr.sValue = GlobalClass.oMapShowCallItemStore.getRoadAddressStore();
                    if (!(refsOldAddr.sValue.equals("") || refsNewAddr.sValue.equals(""))) {
                        refsOldAddr.sValue = GlobalClass.MapAddrSimple(refsOldAddr.sValue);
                        refsNewAddr.sValue = GlobalClass.MapAddrSimple(refsNewAddr.sValue);
                        _ShowAddrTop();
                        return;
                    }
                    if (dLatStore < 1) {
                        _ShowAddrTop();
                        return;
                    }
                } catch (Exception ex) {
                }




                try {
                    // Waits up to 25 seconds; a timeout or failure shows its message and the code
                    // below continues with whatever the refs hold.
                    CompletableFuture<Void> futureStoreList = _GetNewOldAddrAsync();
                    futureStoreList.get(25, TimeUnit.SECONDS);
                    _RemoveDoSi();
                } catch (Exception ex) {
                    ex.getMessage();
                    ToolsClass.MessageBoxAutoCloseShort(GlobalClass.oThisMapActivity, ex.getMessage());

                }

                try {
                    String sNew = refsNewAddr.sValue;
                    String sOld = refsOldAddr.sValue;
                    // Blanks are filled from each other. Example: new "" and old "X" become both
                    // "X". When both are empty, only refsOldAddr receives the destination text, so
                    // the display shows it on the old-address line.
                    if (sNew.equals("")) sNew = sOld; // sNew가 빈값이면 sNew를 sOld값으로 대체
                    if (sOld.equals("")) sOld = sNew; // sOld 빈값이면 sNew값을 넣어줌
                    if (sNew.equals("") && sOld.equals("")) { //둘다 빈값이면 sDest 값을 넣어준다
                        refsOldAddr.sValue = sDestStore;
                        sNew = sDestStore;
                        sOld = sDestStore;
                    }
                    // The chosen addresses are saved for this call id, waiting up to 20 seconds,
                    // before a server push is requested for the same call.
                    DataClass.CallStoreNewOldAddrPartAsync(GlobalClass.oMapShowCallItemStore.getCallIdNo(), sNew, sOld).get(20, TimeUnit.SECONDS);
                    GlobalClass.RequestServerPush(GlobalClass.sUserGroup, "001", GlobalClass.oMapShowCallItemStore.getCallIdNo());
                } catch (Exception ex) {}

                _ShowAddrTop();
            }
            // Display rules: no destination latitude or no address shows the raw destination text;
            // two equal addresses show one line; otherwise each nonempty address gets its own
            // line.
            private void _ShowAddrTop() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (dLatStore < 1 || ( refsNewAddr.sValue.equals("")&&refsOldAddr.sValue.equals("") )) { //아직 할당이 안된 변수에 대한, 또는 변수오류에 대한 대책포함
                                _tvNew.setText(sDestStore);
                                _tvNew.setVisibility(View.VISIBLE);
                                _tvOld.setVisibility(View.GONE);
                                return;
                            }
                            if (refsNewAddr.sValue.equals(refsOldAddr.sValue)) {
                                _tvNew.setText(refsNewAddr.sValue);
                                _tvNew.setVisibility(View.VISIBLE);
                                _tvOld.setVisibility(View.GONE);
                                return;
                            }
                            if (!refsNewAddr.sValue.equals("")) { //동일하지 않은 경우
                                _tvNew.setText(refsNewAddr.sValue);
                                _tvNew.setVisibility(View.VISIBLE);
                            } else {
                                _tvNew.setVisibility(View.GONE);
                            }
                            if (!refsOldAddr.sValue.equals("")) {
                                _tvOld.setText(refsOldAddr.sValue);
                                _tvOld.setVisibility(View.VISIBLE);
                            } else {
                                _tvOld.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }


        } ).start();
    }


    /**
     * Set by onBackPressed and onPause, cleared by onResume; the polling loop and its follow-up
     * both read it.
     */
    private boolean _bAlertChkStopFlag=false; //지도 액티비티 종료시 관련 스레드 종료하기 위함
    /**
     * Each start takes a new number. An older thread sees the mismatch, leaves its loop, and its
     * follow-up returns at once, so only the newest poller can close the map. Example: two resumes
     * give threads 1 and 2; thread 1 exits silently.
     */
    private volatile int _iAlertChkGen = 0;
	// 알림 발생 시 onBackPressed()를 호출해 지도를 닫고, 그 사이 콜맨 위치 변경을 지도에 반영함
	private void _InitAlertChkAsync() {
        if (_bAlertChkStopFlag) return;

        final int iAlertChkGen = ++_iAlertChkGen;
        new Thread(new Runnable(){
            public void run(){
                try  {
                    // The loop runs until the map is stopped, a newer poller starts, a confirm
                    // request appears, or an alert message exists.
                    while(!_bAlertChkStopFlag && iAlertChkGen == _iAlertChkGen && !GlobalClass.bRequestToConfirm && !DataClass.bAlertMsgExistsFlag){
                        try {
                            // A change in either coordinate records both and builds the new
                            // location, then marks an update as pending.
                            if (!_sWorkerLastLatitudeStore.equals(GlobalClass.sWorkerLastLatitude) || !_sWorkerLastLongitudeStore.equals(GlobalClass.sWorkerLastLongitude)) {
                                _sWorkerLastLatitudeStore = GlobalClass.sWorkerLastLatitude;
                                _sWorkerLastLongitudeStore = GlobalClass.sWorkerLastLongitude;
                                currentLocationStore = LatLng.from(ToolsClass.ToDouble(_sWorkerLastLatitudeStore), ToolsClass.ToDouble(_sWorkerLastLongitudeStore));
                                _bCurrentLocationUpdatedFlag = true;
                            }
                        } catch(Exception ex){
                            ex.printStackTrace();
                        }
                        // A redraw is posted only while one is pending and none is running. The
                        // same test is repeated on the UI thread because the state can change
                        // between posting and running.
                        if (_bCurrentLocationUpdatedFlag && !_bCurrentLocationUpdatingFlag) {
                            if ((!(currentLocationStore==null)) && !(_mapView == null)) {
                                runOnUiThread(new Runnable(){
                                    public void run(){
                                        if (_bCurrentLocationUpdatedFlag && !_bCurrentLocationUpdatingFlag) {
                                            MapActivity.this._onCurrentLocationUpdate(_mapView, currentLocationStore, accuracyInMetersStore);
                                        }
                                    }
                                });
                                ToolsClass.Sleep(0);
                            }  
                        }

                        // The pause between polls bounds how often positions are compared and
                        // redraws posted.
                        ToolsClass.Sleep(100);

                    } //while
                } catch(Exception ex){

                }
                // A stale poller does nothing. A pending confirm request or alert closes the map.
                // With neither, the loop ended through the stop flag and nothing happens, unless
                // an exception broke the loop while the flag was still clear, in which case the
                // map is also closed.
                runOnUiThread(new Runnable(){
                    public void run(){
                        if (iAlertChkGen != _iAlertChkGen) return;
                        if (GlobalClass.bRequestToConfirm || DataClass.bAlertMsgExistsFlag) {
                            // 처리할 알림이 있는 경우
                            onBackPressed();
                        } else {
                            if (!_bAlertChkStopFlag) {
                                onBackPressed();
                            }
                        }
                    }
                });
            }
        }).start();
	}

    // 최초 항목 그린 후, 콜맨 위치 라벨과 직선 경로를 그린다
    private boolean _bScaleAdjustedFlag=false;  // 이 변수가 onResume에서 초기화되지 않으면, 리턴 시 스케일링 조정이 안됨
    /**
     * Time of the last finished worker redraw, compared with GlobalClass.iMapDrawSafeDelayValue to
     * throttle redraws.
     */
    private long _l_onCurrentLocationUpdateLastTick=0;
    /**
     * Latest worker location from the poller, handed to _onCurrentLocationUpdate together with the
     * accuracy value.
     */
    private LatLng currentLocationStore=null; private float accuracyInMetersStore=0;
    /**
     * Updated marks a position still waiting to be drawn; Updating blocks a second draw while one
     * is in progress.
     */
    private boolean _bCurrentLocationUpdatedFlag=false, _bCurrentLocationUpdatingFlag=false;
    /**
     * Synchronized on the activity and on the map view. It skips a position identical to the last
     * one drawn, then checks the map type, readiness, the init flag and the throttle. It then
     * draws the worker, fits or recenters the camera, redraws the route lines, and records the
     * time and position.
     */
    private synchronized void _onCurrentLocationUpdate(MapView mapView, LatLng currentLocation, float accuracyInMeters) {

        LatLng cur = _LastCurrentLocationBackup;

        if (cur != null) {
            if (cur.longitude == currentLocation.longitude &&
                    cur.latitude == currentLocation.latitude) return;
        }


        synchronized (mapView) {
            // When GlobalClass._iMapTypeNaver0Daum1 is 0, nothing is drawn.
            if (GlobalClass._iMapTypeNaver0Daum1 == 0) {
                _bCurrentLocationUpdatingFlag = false;
                return;
            }

            if (kakaoMap == null) return;
            if (_mapView == null) return;

            // Before initialization completes, the pending flag stays set, so the poller keeps
            // retrying until drawing is possible.
            if (_iMapViewInitializedFlag < 2) return;

            if (_bCurrentLocationUpdatingFlag) return; else _bCurrentLocationUpdatingFlag = true;

            if (currentLocation == null) {
                _bCurrentLocationUpdatingFlag = false;
                return;
            }
            if (mapView == null) {
                _bCurrentLocationUpdatingFlag = false;
                return;
            }

            long l = ToolsClass.GetDateLongNow();
            // Example: a delay value of 500, a last tick of 1000 and a now of 1400 give 400, which
            // is not above 500, so the update is skipped and retried; at 1600 it draws.
            if (l-_l_onCurrentLocationUpdateLastTick <= GlobalClass.iMapDrawSafeDelayValue) {
                _bCurrentLocationUpdatingFlag = false;
                return;
            }  else
                _l_onCurrentLocationUpdateLastTick = l;


            // Cleared only after the throttle passes, so skipped positions are still drawn later.
            _bCurrentLocationUpdatedFlag=false;


            // After a zoom button pinned a target, every update brings the camera back to it.
            if (!(_mapCeterPointFix == null)) {
                _MapCenterMove(_mapCeterPointFix );
            }

            _DrawWorkerIconCurrentPosition(currentLocation);

            // Fit-all runs only on the first draw after resume, and only without a pinned target;
            // later updates leave the camera alone.
            if (!(_mapCeterPointFix != null) && !_bScaleAdjustedFlag) {
                _MapFitViewAll();
                _bScaleAdjustedFlag = true;
            }

            _DrawDirectRouteLine();

            // Measured after drawing, so the throttle gap starts when the work ends.
            _l_onCurrentLocationUpdateLastTick = ToolsClass.GetDateLongNow(); // 모든 과정이 끝난 뒤 갱신

            // A copy is stored, so the duplicate check compares values rather than the caller's
            // object.
            _LastCurrentLocationBackup = LatLng.from(currentLocation.latitude, currentLocation.longitude);

            _bCurrentLocationUpdatingFlag = false;
        }  //synchronized (mapView) {

    }






    public void onClickMyPosition(View view) {

    }

    public void onClickStorePosition(View view) {
    }


    public void onClickMapSetup(View view) {
        // The new setting takes effect through _CameraRotateSet, which runs on map ready and in
        // _InitMap.
        GlobalClass.ChangeMapViewTypeSetupJobStart(this);
    }



    /**
     * Reentry guard checked before the lock, so a call made during a draw returns instead of
     * waiting.
     */
    private boolean _DrawLineIngFlag = false;


    private LatLng _mapCeterPointFix = null; // 확대/축소 후 화면 중심으로 고정할 지점


    private long _lDrawDirectRouteLineLastTick = 0;
    private Object _obj_DrawDirectRouteLine_lock = new Object();

    /**
     * For show types 3, 4 and 5 this redraws all entry lines and returns. Otherwise it clears the
     * route lines, draws a translucent line from the worker to poiItem2, and replaces poiItem2
     * with a label showing the distance with an "m" suffix. The colour depends on the call's
     * result code.
     */
    private void _DrawDirectRouteLine() {
        int _iMapShowType = GlobalClass.iMapStoreShowStore1Dest2All3CallAll4;

        if (_DrawLineIngFlag) return;
        _DrawLineIngFlag = true;
        synchronized (_obj_DrawDirectRouteLine_lock) {
            // These show types draw lines per call entry from sMapStoreXml instead of a single
            // worker-to-target line.
            if (_iMapShowType == 3  || _iMapShowType == 4 || _iMapShowType == 5) { //콜맨과 다른 콜에 대한 연결 라인 표시
                this._SetDrawAllPoiItems_LinesOnly(true, -1);
                _DrawLineIngFlag = false;
                return;
            }
            _lDrawDirectRouteLineLastTick = ToolsClass.GetDateLongNow();
            try {
                // route 삭제
                kakaoMap.getRouteLineManager().getLayer().removeAll();
                ToolsClass.Sleep(10);

            } catch (Exception ex) {
            }
            // 콜 상태 3 이상이면 poiItem2 라인, 4 이상이면 poiItem3 라인을 반투명 검정으로
            int colorResId = Color.argb(68, 255, 0, 0);
            int colorResId2 = Color.argb(68, 255, 0, 0);
            try {
                if (!(GlobalClass.oMapShowCallItemStore == null)) {
                    String sCallResult = GlobalClass.oMapShowCallItemStore.getResultCode();
                    // Result codes are compared as text, which orders single digits numerically.
                    // Example: "5" is at least "3", so the line turns translucent black; "2" keeps
                    // translucent red (alpha 68 of 255).
                    if (sCallResult.compareTo("3") >= 0) colorResId = Color.argb(68, 0, 0, 0);
                    if (sCallResult.compareTo("4") >= 0) colorResId2 = Color.argb(68, 0, 0, 0);
                }
            } catch (Exception ex) {
            }
            try {
                // Needs both the worker label and a main label whose latitude is above 10, the
                // same threshold _InitMap uses for a valid point.
                if (!(_poiItemMyPosition == null) && !(poiItem2 == null) && (poiItem2.getPosition().latitude > 10)) {

                    RouteLineLayer layer = kakaoMap.getRouteLineManager().getLayer();
                    RouteLineStyle style = RouteLineStyle.from(8, colorResId);
                    layer.addRouteLine(
                            RouteLineOptions.from(
                                    RouteLineSegment.from(Arrays.asList(_poiItemMyPosition.getPosition(), poiItem2.getPosition())).setStyles(style)
                            )
                    );



                    double kmeter = 0;


                    LatLng pos1Loc = poiItem2.getPosition();
                    kmeter =  ToolsClass.MapGetDistance(_poiItemMyPosition.getPosition().latitude, _poiItemMyPosition.getPosition().longitude, poiItem2.getPosition().latitude, poiItem2.getPosition().longitude);


                    // 기존 라벨을 삭제하고 거리 라벨로 다시 추가
                    kakaoMap.getLabelManager().getLayer().remove(poiItem2);
                    poiItem2 = null;

                    LabelStyle layerStyle;

                    // Type 2 keeps the customer icon and the other types the store icon, matching
                    // what _InitMap drew.
                    if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 2) {
                        layerStyle = LabelStyle.from(R.drawable.map_customer60).setTextStyles( LabelTextStyle.from(32, Color.parseColor("#DB5461")), LabelTextStyle.from(30, Color.parseColor("#DB5461")));
                    } else {
                        layerStyle = LabelStyle.from(R.drawable.map_store60).setTextStyles( LabelTextStyle.from(32, Color.parseColor("#DB5461")), LabelTextStyle.from(30, Color.parseColor("#DB5461")));
                    }

                    LabelTextBuilder builder = new LabelTextBuilder().setTexts(ToolsClass.ToLong(String.valueOf(kmeter)) + "m", "","");
                    LabelOptions opts = LabelOptions.from(pos1Loc).setStyles(layerStyle).setTexts(builder);
                    Label newLabel = kakaoMap.getLabelManager().getLayer().addLabel(opts);

                    alLabels.add(newLabel);
                    poiItem2=newLabel;


                }
            } catch (Exception ex) {
                ex.getMessage();
            }



            if (GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 4 || GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 == 5) {  //callman-dest 라인 연결
                try {
                    if (!(_poiItemMyPosition == null) && !(poiItem3 == null) && (poiItem3.getPosition().latitude > 10)) {

                        RouteLineLayer layer = kakaoMap.getRouteLineManager().getLayer();
                        RouteLineStyle style = RouteLineStyle.from(8, colorResId2);
                        layer.addRouteLine(
                                RouteLineOptions.from(
                                        RouteLineSegment.from(Arrays.asList(_poiItemMyPosition.getPosition(), poiItem3.getPosition())).setStyles(style)
                                )
                        );

                        double kmeter = 0;
                        LatLng pos1Loc = poiItem3.getPosition();
                        kmeter =  ToolsClass.MapGetDistance(_poiItemMyPosition.getPosition().latitude, _poiItemMyPosition.getPosition().longitude, poiItem3.getPosition().latitude, poiItem3.getPosition().longitude);

                        // 기존 라벨을 삭제하고 거리 라벨로 다시 추가
                        kakaoMap.getLabelManager().getLayer().remove(poiItem3);
                        poiItem3 = null;

                        LabelStyle layerStyle = LabelStyle.from(R.drawable.map_customer60).setTextStyles( LabelTextStyle.from(32, Color.parseColor("#DB5461")), LabelTextStyle.from(30, Color.parseColor("#DB5461")));

                        LabelTextBuilder builder = new LabelTextBuilder().setTexts(ToolsClass.ToLong(String.valueOf(kmeter)) + "m", "","");
                        LabelOptions opts = LabelOptions.from(pos1Loc).setStyles(layerStyle).setTexts(builder);
                        Label newLabel = kakaoMap.getLabelManager().getLayer().addLabel(opts);

                        alLabels.add(newLabel);
                        poiItem3=newLabel;
                    }
                } catch (Exception ex) {}
            }



            _lDrawDirectRouteLineLastTick = ToolsClass.GetDateLongNow();
        } // SYNC
        _DrawLineIngFlag = false;
    }



    /**
     * Cycles the style: 0 goes to 1, 1 to 2 and 2 back to 1, so 0 is never reached again after the
     * first tap.
     */
    public void onClickCurPosition(View view) {
        if (_iCurPositionStyle == NOPOSITION_NOROTATE) {
            _iCurPositionStyle = POSITION_ROTATE;
        } else if (_iCurPositionStyle == POSITION_ROTATE) {
            _iCurPositionStyle = POSITION_NOROTATE;
        } else if (_iCurPositionStyle == POSITION_NOROTATE) {
            _iCurPositionStyle = POSITION_ROTATE;
        } else {
            _iCurPositionStyle = POSITION_ROTATE;
        }
        _RemapCurPosition();
    }

    private final int NOPOSITION_NOROTATE = 0;  //최초 + 토글 1
    private final int POSITION_ROTATE = 1;  // 따라 감 + 로테이션 기능 기능 온
    private final int POSITION_NOROTATE  = 2; // 따라 감 + 로테이션 기능 기능 오프
    /**
     * Starts at 2, so the first tap selects 1.
     */
    private int _iCurPositionStyle = POSITION_NOROTATE;


    private CountDownTimer _timer=null;

    // 최근 GPS 경로 플래그 3개를 지도 위에 도착 시간 라벨과 함께 표시한다.
    private void _DrawLastGpsRoute3Markers() {
        // Previous flag labels are removed first, so repeated calls never stack flags, and an
        // empty result leaves no flags at all.
        _ClearLastGpsMarkers();

        // The result carries lat1..lat3, lng1..lng3 and arrival times for up to three of the
        // user's most recent flags.
        String sxml = DataClass.GpsRouteGetLast3(
                GlobalClass.sUserGroup,
                GlobalClass.sUserName2
        );

        if (sxml == null || sxml.isEmpty()) {
            return;
        }

        // Stops at the first missing coordinate pair. A parse error prints its trace and ends the
        // method, keeping the flags already drawn.
        for (int ii = 1; ii <= 3; ii++) {
            try {
                String sLat = ToolsClass.XmlGetValue(sxml, "lat" + ii, "");
                String sLng = ToolsClass.XmlGetValue(sxml, "lng" + ii, "");

                if (sLat.isEmpty() || sLng.isEmpty()) break;

                double dLat = Double.parseDouble(sLat);
                double dLng = Double.parseDouble(sLng);

                String sArrivalTimePart = _GetGpsRouteArrivalTime(sxml, ii);




                LabelStyle layerStyle = LabelStyle.from(R.drawable.redflag60).setTextStyles( LabelTextStyle.from(28, Color.BLACK,  1, Color.YELLOW), LabelTextStyle.from(24, Color.BLACK,  2, Color.YELLOW));
                LatLng loc = LatLng.from(dLat, dLng);

                LabelTextBuilder builder;
                // A flag without a readable arrival time gets a fixed fallback text instead of a
                // clock time.
                if (sArrivalTimePart.equals("")) {
                    builder = new LabelTextBuilder().setTexts("경유","","");
                } else {
                    builder = new LabelTextBuilder().setTexts(sArrivalTimePart,"","");
                }

                LabelOptions opts = LabelOptions.from(loc).setStyles(layerStyle).setTexts(builder);
                Label newLabel = kakaoMap.getLabelManager().getLayer().addLabel(opts);

                // Flags join alLabels so fit-all frames them, and lastGpsRouteLabels so the next
                // redraw can remove exactly these labels.
                alLabels.add(newLabel);
                lastGpsRouteLabels.add(newLabel);

            } catch(Exception exx) {
                exx.printStackTrace();
                return;
            }

        }
    }



    /**
     * Tries the keys arrivaltimeN, arrivalTimeN and arrivalN in that order. A value of at least 16
     * characters returns the five characters after its first space or 'T', which for yyyy-MM-dd
     * HH:mm:ss is HH:mm. Other values are parsed with four date patterns and reformatted as HH:mm.
     * Anything else gives "".
     */
    private String _GetGpsRouteArrivalTime(String sxml, int idx) {
        try {
            String sTs = ToolsClass.XmlGetValue(sxml, "arrivaltime"+idx, "");
            if (sTs.equals("")) sTs = ToolsClass.XmlGetValue(sxml, "arrivalTime"+idx, "");
            if (sTs.equals("")) sTs = ToolsClass.XmlGetValue(sxml, "arrival"+idx, "");
            if (sTs == null || sTs.trim().equals("")) return "";

            sTs = sTs.trim();

            if (sTs.length() >= 16) {
                int p = sTs.indexOf(' ');
                if (p < 0) p = sTs.indexOf('T');
                // Also guards against a separator too near the end; shorter values fall through to
                // pattern parsing.
                if (p >= 0 && sTs.length() >= p + 6) {
                    return sTs.substring(p + 1, p + 6);
                }
            }

            String[] fms = new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm" };
            for (String fm : fms) {
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new SimpleDateFormat(fm, Locale.getDefault()).parse(sTs));
                    return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(cal.getTime());
                } catch (Exception ignore) {}
            }

            return "";
        } catch (Exception ignore) {
            return "";
        }
    }





    /**
     * Offers arrival offsets of 0 to 30 minutes in steps of 5. Each item shows the offset and the
     * clock time it would give. Example: at 10:00 the 15 entry reads "15분   (10:15)". Picking one
     * stores the offset in minutes, not the clock time, redraws the flags and shows the tapped
     * coordinates. Cancel stores nothing.
     */
    private void _ShowRouteFlagTimeDialog(final double dLat, final double dLng) {

        final int[] minutes = new int[] { 0, 5, 10, 15, 20, 25, 30 };

        String[] items = new String[minutes.length];

        Calendar base = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

        for (int i = 0; i < minutes.length; i++) {
            // Each item clones the same base time, so all entries count from one instant instead
            // of accumulating offsets.
            Calendar c = (Calendar) base.clone();
            c.add(Calendar.MINUTE, minutes[i]);

            items[i] = minutes[i] + "분   (" + sdf.format(c.getTime()) + ")";
        }

        new AlertDialog.Builder(this)
                .setTitle("도착 예정시간 선택")
                .setItems(items, (dialog, which) -> {

                    int min = minutes[which];

                    DataClass.GpsRouteFlagAdd(
                            GlobalClass.sUserGroup,
                            GlobalClass.sUserName2,
                            String.valueOf(dLat),
                            String.valueOf(dLng),
                            min
                    );

                    _DrawLastGpsRoute3Markers();

                    GlobalClass.MessageBoxAutoClose(dLat + ", " + dLng);
                })
                .setNegativeButton("취소", null)
                .show();
    }




    /**
     * Removes each flag label from both the layer and alLabels, so fit-all forgets them too. If
     * removal throws partway, the trace is printed and the list is not cleared.
     */
    private void _ClearLastGpsMarkers() {
        try {
            for (Label l : lastGpsRouteLabels) {
                if (l != null) {
                    kakaoMap.getLabelManager().getLayer().remove(l);
                    alLabels.remove(l);
                }
            }
            lastGpsRouteLabels.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    final class JavascriptCallbackClass {
        public void AndroidCallback(String str) {

        }
    }

    private void showInfoWindow(LatLng position, Poi poi) {
    }

}
