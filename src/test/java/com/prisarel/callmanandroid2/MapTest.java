package com.prisarel.callmanandroid2;

import static com.prisarel.callmanandroid2.MainFlowTest.waitFor;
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
		db = new DispatchDbServer(0);
		GlobalClass.oApplicationContextStore = RuntimeEnvironment.getApplication();
		DBAsyncClass.ConnectionPoolStartSync("127.0.0.1:" + db.getPort(), "callman", "gisa", "");
		GlobalClass.SharedPreferenceSet("sUserId", "jang"); // 로그인한 기사
		GlobalClass.SharedPreferenceSet("sUserName2", "장기사");
		GlobalClass.SharedPreferenceSet("sUserGroup", "서초대리점");
		GlobalClass.LoginStatusLoad(null);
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
}
