/*
 * Robolectric tests for the map screens, run against a fresh database with a driver already logged
 * in. MapActivity takes what to show from GlobalClass statics: a call, store and destination
 * coordinates, and a view type. Tests fill these statics before opening the screen. showOnTheMap
 * copies them from a call, and storeMap opens a store-only view and waits for a label at the
 * store's position. Every screen opened through open is recorded so teardown can pause it before
 * the database closes. Private map state is read by reflection through field.
 */
package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.StandIns.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.kakao.vectormap.KakaoMap;
import com.kakao.vectormap.label.Label;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import standin.DispatchDbServer;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	DispatchDbServer db;

	@Before
	public void start() throws Exception {
		db = startDatabase();
		loggedIn("jang", "장기사", "서초대리점");
	}

	@After
	public void stop() throws Exception {
		for (org.robolectric.android.controller.ActivityController<?> c : opened) c.pause(); // 지도의 위치 감시를 멈춘다
		db.close();
	}

	/**
	 * Controllers of the screens opened by open, kept for the teardown pause.
	 */
	private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

	private <T extends android.app.Activity> T open(Class<T> screen) {
		org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(screen).setup();
		opened.add(c);
		return c.get();
	}

	// 주 화면의 지도 단추가 하는 대로: 콜의 상점, 목적지와 지도 유형
	private static void showOnTheMap(CallItemClass call, int viewType) {
		GlobalClass.oMapShowCallItemStore = call;
		GlobalClass.sMapStoreLatitude520Store = call.getStoreLat();
		GlobalClass.sMapStoreLongitude520Store = call.getStoreLng();
		GlobalClass.sMapStoreLatitude520Dest = call.getDestLat();
		GlobalClass.sMapStoreLongitude520Dest = call.getDestLng();
		// The field name lists view types 1 to 4; one test here also passes 5 for the all-routes
		// view.
		GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = viewType;
	}

	// 상점 지도 (유형 1): 상점이 그려질 때까지
	private MapActivity storeMap() {
		// Coordinates are stored as strings. The wait below compares the parsed label positions
		// within 1e-6 degrees.
		GlobalClass.sMapStoreLatitude520Store = "37.4979";
		GlobalClass.sMapStoreLongitude520Store = "127.0276";
		GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = 1;
		MapActivity a = open(MapActivity.class);
		waitFor(() -> {
			try {
				// Retried because kakaoMap is filled in later and reflection or the label layer
				// may throw before then. Any exception counts as not ready yet.
				return map(a) != null && map(a).getLabelManager().getLayer().getAllLabels().stream()
						.anyMatch(l -> Math.abs(l.getPosition().latitude - 37.4979) < 1e-6 && Math.abs(l.getPosition().longitude - 127.0276) < 1e-6);
			} catch (Exception e) {
				return false;
			}
		});
		return a;
	}

	/**
	 * Reads MapActivity's private kakaoMap field, which may still be null before the map is ready.
	 */
	private static KakaoMap map(MapActivity a) throws Exception {
		return field(a, "kakaoMap");
	}

	@Test
	public void storeMapShowsTheStoreAndATapAddsARouteFlag() throws Exception {
		MapActivity a = storeMap();
		// Label count before the tap, so the test can show that the route flag adds a label.
		int before = map(a).getLabelManager().getLayer().getAllLabels().size();

		a.findViewById(R.id.map_view).performClick(); // 지도를 누르면 도착 예정시간을 고른다
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 15분
		waitFor(() -> DataClass.GpsRouteGetLast3("서초대리점", "장기사").contains("<lat1>"));
		// The query yields seconds, so 15 minutes is 900. The value must be above 840 and at most
		// 900, since some seconds pass before the query runs.
		int minutes = ToolsClass.ToInt(DBAsyncClass.GetOneValueAsync("select datediff(second, getdate(), 도착예정) from GPS경로").get(10, TimeUnit.SECONDS));
		assertTrue(minutes > 14 * 60 && minutes <= 15 * 60);
		assertTrue(map(a).getLabelManager().getLayer().getAllLabels().size() > before);
	}

	@Test
	public void callMapLooksUpTheDestinationsAddressAndKeepsIt() throws Exception {
		// A local address server maps the destination to a road address, a lot address and
		// coordinates. AddrTransUrl points the map at it by port.
		try (standin.AddressServer addr = new standin.AddressServer(0, java.util.List.<String[]>of(
				new String[]{"서울특별시 강남구 테헤란로 152", "서울특별시 강남구 역삼동 737", "37.5000", "127.0364"}))) {
			GlobalClass.SharedPreferenceSet("AddrTransUrl", "http://127.0.0.1:" + addr.getPort());
			DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 대리점명, 배정담당, 상점위도, 상점경도, 목적지위도, 목적지경도) "
					+ "values (getdate(), 2, '빵집', '역삼동 737 2층/5분', '서초대리점', '장기사', '37.4979', '127.0276', '37.5001', '127.0365')").get();
			// Loads the assigned call (result 2) into DataClass.alCallItemIng so it can be handed
			// to the map.
			DataClass.PartRefreshDataIngAsync().get();
			CallItemClass call = DataClass.alCallItemIng.get(0);
			showOnTheMap(call, 4);
			MapActivity a = open(MapActivity.class);
			waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.map_addr_new)).getText().toString().contains("테헤란로 152"));
			// The looked-up road address must also be written back to the call's 전표_신주소 column,
			// not only shown on screen.
			waitFor(() -> {
				try {
					return DBAsyncClass.GetOneValueAsync("select 전표_신주소 from 콜테이블").get().contains("테헤란로 152");
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	@Test
	public void naverStoreMapTapAddsARouteFlag() throws Exception {
		GlobalClass.sMapStoreLatitude520Store = "37.4979";
		GlobalClass.sMapStoreLongitude520Store = "127.0276";
		GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = 1;
		NaverMapFragmentActivity a = Robolectric.buildActivity(NaverMapFragmentActivity.class).setup().get();
		// The Naver map lives in a fragment whose view exists only after the fragment is created.
		androidx.fragment.app.Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		waitFor(() -> f.getView() != null);
		shadowOf(android.os.Looper.getMainLooper()).idle(); // 지도가 준비된다
		f.getView().performClick(); // 지도를 누르면 도착 예정시간을 고른다
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
		android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		// Clicks the first entry in the arrival time list.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		waitFor(() -> DataClass.GpsRouteGetLast3("서초대리점", "장기사").contains("<lat1>"));
	}

	@Test
	public void chosenMapViewTypeIsKeptAndReadBackAtStart() {
		// Choosing destination-first and fixed rotation must survive the screen closing. The
		// globals are then zeroed, and GlobalInit must read 2 back for each.
		org.robolectric.android.controller.ActivityController<MapViewTypeSetupActivity> c = Robolectric.buildActivity(MapViewTypeSetupActivity.class).setup();
		((android.widget.RadioButton) c.get().findViewById(R.id.mapviewtypesetup_s1_dest)).setChecked(true);
		((android.widget.RadioButton) c.get().findViewById(R.id.mapviewtypesetup_rotate_fix)).setChecked(true);
		// Running pause, stop and destroy gives the screen its chance to save the choices.
		c.pause().stop().destroy();
		GlobalClass._iMapViewTypeS1 = 0;
		GlobalClass._iMapViewTypeRotate = 0;
		GlobalClass.GlobalInit(Robolectric.buildActivity(SetupActivity.class).get());
		assertEquals(2, GlobalClass._iMapViewTypeS1);
		assertEquals(2, GlobalClass._iMapViewTypeRotate);
		// A new setup screen must also show the saved choice as checked.
		assertTrue(((android.widget.RadioButton) Robolectric.buildActivity(MapViewTypeSetupActivity.class).setup().get().findViewById(R.id.mapviewtypesetup_s1_dest)).isChecked());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	// 지도를 연 채 GPS 위치가 오면 기사 표시, 거리 라벨, 기사에서 상점까지의 선이 그려진다
	@Test
	public void aGpsPositionShowsTheWorkerTheDistanceAndTheRouteLine() throws Exception {
		// Reset so values left by earlier tests do not carry into this one.
		GlobalClass.sWorkerLastLatitude = GlobalClass.sWorkerLastLongitude = "";
		DataClass.bAlertMsgExistsFlag = false;
		GlobalClass.bRequestToConfirm = false;
		MapActivity a = storeMap();
		android.location.Location gps = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		gps.setLatitude(37.5000);
		gps.setLongitude(127.0300);
		gps.setTime(System.currentTimeMillis());
		// Feeds a GPS fix through the shadowed LocationManager, so it reaches the open map's
		// location handling.
		shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(gps);
		// Waits for exactly two labels, the store and the worker at 37.5, plus one line in the
		// route layer's private _alLines list.
		waitFor(() -> {
			try {
				java.util.List<Label> labels = map(a).getLabelManager().getLayer().getAllLabels();
				return labels.size() == 2 && labels.stream().anyMatch(l -> Math.abs(l.getPosition().latitude - 37.5) < 1e-6)
						&& ((java.util.List<?>) field(map(a).getRouteLineManager().getLayer(), "_alLines")).size() == 1;
			} catch (Exception e) {
				return false;
			}
		});
		Label store = map(a).getLabelManager().getLayer().getAllLabels().stream().filter(l -> Math.abs(l.getPosition().latitude - 37.4979) < 1e-6).findFirst().get();
		// Follows private fields of the store label's options down to its text array. The first
		// text must be a whole number of metres, such as 245m.
		String[] texts = field(field(field(store, "_oOptions"), "oTexts"), "aTexts");
		assertTrue(texts[0].matches("\\d+m")); // 상점까지의 거리
	}

	// 전체 경로 (유형 5): 지도에 있는 콜과 기사의 다른 진행중 콜을 하나씩
	@Test
	public void allRoutesViewDrawsEachOfTheDriversCallsOnce() throws Exception {
		// Two in-progress calls for the driver, with results 2 and 3, each having store and
		// destination coordinates.
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 대리점명, 배정담당, 상점위도, 상점경도, 목적지위도, 목적지경도) values "
				+ "(getdate(), 2, '빵집', '역삼동 1', '서초대리점', '장기사', '37.4979', '127.0276', '37.5001', '127.0365'), "
				+ "(getdate(), 3, '떡집', '역삼동 2', '서초대리점', '장기사', '37.4900', '127.0200', '37.5100', '127.0400')").get();
		DataClass.PartRefreshDataIngAsync().get();
		CallItemClass call = DataClass.alCallItemIng.get(0);
		showOnTheMap(call, 5);
		// Cleared so the wait below sees only what this screen writes.
		GlobalClass.sMapStoreXml = "";
		MapActivity a = open(MapActivity.class);
		waitFor(() -> GlobalClass.sMapStoreXml.contains("<storename2>"));
		// Store names are keyed storename1, storename2 and so on. storename3 reads back empty, so
		// the joined text ends in a bar, which shows that exactly two calls were loaded.
		assertEquals("빵집|떡집|", ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storename1") + "|" + ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storename2")
				+ "|" + ToolsClass.XmlGetValue(GlobalClass.sMapStoreXml, "storename3"));
		java.util.List<Label> labels = map(a).getLabelManager().getLayer().getAllLabels();
		for (double lat : new double[]{37.4979, 37.5001, 37.4900, 37.5100}) // 상점과 목적지마다 라벨 하나
			assertEquals(1, labels.stream().filter(l -> Math.abs(l.getPosition().latitude - lat) < 1e-6).count());
	}

	// 배정된 콜의 목적지 지도에는 목적지 변경 단추, 그 밖에는 지도 닫기 단추
	@Test
	public void theMapsChangeAndExitButtonsDoTheirJobs() throws Exception {
		DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 대리점명, 배정담당, 목적지위도, 목적지경도) values (getdate(), 2, '빵집', '역삼동 1', '서초대리점', '장기사', '37.5001', '127.0365')").get();
		DataClass.PartRefreshDataIngAsync().get();
		// The main screen is opened first because the change button's navigation is checked
		// through the activities it starts.
		JobMainActivity main = open(JobMainActivity.class);
		GlobalClass.oMapShowCallItemStore = DataClass.alCallItemIng.get(0);
		GlobalClass.sMapStoreLatitude520Dest = "37.5001";
		GlobalClass.sMapStoreLongitude520Dest = "127.0365";
		// View type 2, the destination of an assigned call, hides the exit button and offers the
		// destination change button instead.
		GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = 2;
		MapActivity dest = open(MapActivity.class);
		assertEquals(android.view.View.GONE, dest.findViewById(R.id.map_exit).getVisibility());
		button(dest, "목적지 변경").performClick();
		waitForStart(main, ChangeDestinationActivity.class);

		// View type 1 hides the change button, and its exit button must lead back to
		// JobMainActivity.
		GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = 1;
		MapActivity store = open(MapActivity.class);
		assertEquals(android.view.View.GONE, store.findViewById(R.id.map_change).getVisibility());
		button(store, "지도 닫기").performClick();
		waitForStart(store, JobMainActivity.class);
	}
}
