/*
 * Tests the map screen that lists POIs of one category near the user. The first test reaches it
 * from the service tab's all-services popup. It waits for the two stations and their two map
 * markers, then taps one marker and expects the list to narrow to that POI. The second test starts
 * the screen directly with a park category, a service flag and the city Beijing, and expects the
 * empty-answer toast. shownNames collects only POIInfo items, so any other adapter entries are
 * ignored.
 */
package com.nornetra.ejy.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.home.model.POIInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MapNearbyTest extends AppTestSupport {

	private static List<String> shownNames(MapNearbyActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		List<String> names = new ArrayList<>();
		// The adapter check sits in the loop condition, so the list reads as empty until an
		// adapter is set.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof POIInfo) {
				names.add(((POIInfo) o).formatname);
			}
		}
		return names;
	}

	@Test
	public void allServicesOpensTheStationsNearbyOnAMap() {
		MainActivity main = startApp();
		main.mTabWidget.getChildTabViewAt(1).performClick();
		waitFor("the service tab", () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag2));
			return f != null && f.isResumed();
		});
		// the popup lists what the service menus held when it was first opened
		waitFor("the service menus", () -> findText(main.getWindow().getDecorView(), "加油站") != null);
		click(main, R.id.btnAll);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		clickText(popup.getContentView(), "加油站");
		// Choosing an entry closes the popup before the map screen starts.
		assertTrue(!popup.isShowing());
		MapNearbyActivity nearby = follow(MapNearbyActivity.class);
		assertEquals("加油站", ((TextView) nearby.findViewById(R.id.tv_title)).getText().toString());
		// Only the two stations within 5 km are listed, in this order.
		waitFor("the stations within 5 km", () -> shownNames(nearby).equals(
				Arrays.asList("中石化加油站(福中路)", "中石油加油站(深南大道)")));
		TextureMapView mapView = (TextureMapView) nearby.findViewById(R.id.mapView);
		AMap map = mapView.getMap();
		waitFor("their markers", () -> map.getMapScreenMarkers().size() == 2);
		// The marker's object is its POIInfo, so after the tap the list should hold only that
		// marker's name.
		Marker m = map.getMapScreenMarkers().get(1);
		tapMarker(mapView, map, m);
		waitFor("the station's card", () -> shownNames(nearby).equals(Arrays.asList(((POIInfo) m.getObject()).formatname)));
	}

	@Test
	public void nothingWithinReachSaysSo() {
		// Builds a park category by hand with its query URL, so the screen can be launched without
		// passing through the home tabs.
		POIAllItemData park = new POIAllItemData("1012", "公园", "", "#3F9BFF", (short) 1,
				"http://api.example/CarFormat_Server/search/getPoiInfoList?type=&poi_labels=景点,公园&searchKeyWord=&hash=", "", "1",
				"景点玩乐", "#3F9BFF", (short) 1);
		Intent intent = new Intent(app(), MapNearbyActivity.class);
		intent.putExtra("poi", park);
		intent.putExtra("isService", true);
		intent.putExtra("city", "北京");
		MapNearbyActivity nearby = launch(MapNearbyActivity.class, intent);
		waitFor("the empty answer", () -> "暂无数据，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shownNames(nearby).isEmpty());
	}
}
