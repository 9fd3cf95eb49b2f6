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
		db.close();
	}

	private static KakaoMap map(MapActivity a) throws Exception {
		Field f = MapActivity.class.getDeclaredField("kakaoMap");
		f.setAccessible(true);
		return (KakaoMap) f.get(a);
	}

	@Test
	public void storeMapShowsTheStoreAndATapAddsARouteFlag() throws Exception {
		GlobalClass.sMapStoreLatitude520Store = "37.4979";
		GlobalClass.sMapStoreLongitude520Store = "127.0276";
		GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = 1;
		MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
		waitFor(() -> {
			try {
				return map(a) != null && map(a).getLabelManager().getLayer().getAllLabels().stream()
						.anyMatch(l -> Math.abs(l.getPosition().latitude - 37.4979) < 1e-6 && Math.abs(l.getPosition().longitude - 127.0276) < 1e-6);
			} catch (Exception e) {
				return false;
			}
		});
		int before = map(a).getLabelManager().getLayer().getAllLabels().size();

		a.findViewById(R.id.map_view).performClick(); // 지도를 누르면 도착 예정시간을 고른다
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 15분
		waitFor(() -> DataClass.GpsRouteGetLast3("서초대리점", "장기사").contains("<lat1>"));
		int minutes = ToolsClass.ToInt(DBAsyncClass.GetOneValueAsync("select datediff(second, getdate(), 도착예정) from GPS경로").get(10, TimeUnit.SECONDS));
		assertTrue(minutes > 14 * 60 && minutes <= 15 * 60);
		assertTrue(map(a).getLabelManager().getLayer().getAllLabels().size() > before);
	}

	@Test
	public void callMapLooksUpTheDestinationsAddressAndKeepsIt() throws Exception {
		try (standin.AddressServer addr = new standin.AddressServer(0, java.util.List.<String[]>of(
				new String[]{"서울특별시 강남구 테헤란로 152", "서울특별시 강남구 역삼동 737", "37.5000", "127.0364"}))) {
			GlobalClass.SharedPreferenceSet("AddrTransUrl", "http://127.0.0.1:" + addr.getPort());
			DBAsyncClass.ExecuteAsync("insert into 콜테이블 (발생일시, 결과, 콜업체명, 목적지, 대리점명, 배정담당, 상점위도, 상점경도, 목적지위도, 목적지경도) "
					+ "values (getdate(), 2, '빵집', '역삼동 737 2층/5분', '서초대리점', '장기사', '37.4979', '127.0276', '37.5001', '127.0365')").get();
			DataClass.PartRefreshDataIngAsync().get();
			CallItemClass call = DataClass.alCallItemIng.get(0);
			// 주 화면의 지도 단추가 하는 대로: 콜의 상점, 목적지와 기사
			GlobalClass.oMapShowCallItemStore = call;
			GlobalClass.sMapStoreLatitude520Store = call.getStoreLat();
			GlobalClass.sMapStoreLongitude520Store = call.getStoreLng();
			GlobalClass.sMapStoreLatitude520Dest = call.getDestLat();
			GlobalClass.sMapStoreLongitude520Dest = call.getDestLng();
			GlobalClass.iMapStoreShowStore1Dest2All3CallAll4 = 4;
			MapActivity a = Robolectric.buildActivity(MapActivity.class).setup().get();
			waitFor(() -> ((android.widget.TextView) a.findViewById(R.id.map_addr_new)).getText().toString().contains("테헤란로 152"));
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
		androidx.fragment.app.Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		waitFor(() -> f.getView() != null);
		shadowOf(android.os.Looper.getMainLooper()).idle(); // 지도가 준비된다
		f.getView().performClick(); // 지도를 누르면 도착 예정시간을 고른다
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
		android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		waitFor(() -> DataClass.GpsRouteGetLast3("서초대리점", "장기사").contains("<lat1>"));
	}

	@Test
	public void chosenMapViewTypeIsKeptAndReadBackAtStart() {
		org.robolectric.android.controller.ActivityController<MapViewTypeSetupActivity> c = Robolectric.buildActivity(MapViewTypeSetupActivity.class).setup();
		((android.widget.RadioButton) c.get().findViewById(R.id.mapviewtypesetup_s1_dest)).setChecked(true);
		((android.widget.RadioButton) c.get().findViewById(R.id.mapviewtypesetup_rotate_fix)).setChecked(true);
		c.pause().stop().destroy();
		GlobalClass._iMapViewTypeS1 = 0;
		GlobalClass._iMapViewTypeRotate = 0;
		GlobalClass.GlobalInit(Robolectric.buildActivity(SetupActivity.class).get());
		assertEquals(2, GlobalClass._iMapViewTypeS1);
		assertEquals(2, GlobalClass._iMapViewTypeRotate);
		assertTrue(((android.widget.RadioButton) Robolectric.buildActivity(MapViewTypeSetupActivity.class).setup().get().findViewById(R.id.mapviewtypesetup_s1_dest)).isChecked());
	}
}
