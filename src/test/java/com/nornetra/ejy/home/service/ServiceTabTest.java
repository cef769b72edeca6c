/*
 * Tests the main screen's service tab, which shows a category's POIs both on a map and in a list
 * below it. openServiceTab starts the app, selects tab index 1 and waits until that fragment is
 * resumed. shownNames reads the POIInfo names from the list. The tests tap a marker to get its
 * card and navigation, pick sub-categories, switch city and distance ordering, page the list by
 * pulling up at the end, and open the global search. Tests that change the city or the store
 * restore them in finally blocks.
 */
package com.nornetra.ejy.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.poi.SelectCityActivity;
import com.nornetra.ejy.search.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class ServiceTabTest extends AppTestSupport {

	private static MainActivity openServiceTab() {
		MainActivity main = startApp();
		main.mTabWidget.getChildTabViewAt(1).performClick();
		waitFor("the service tab", () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag2));
			return f != null && f.isResumed();
		});
		return main;
	}

	private static List<String> shownNames(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof POIInfo) {
				names.add(((POIInfo) o).formatname);
			}
		}
		return names;
	}

	@Test
	public void serviceTabShowsTheFirstCategorysPoisOnTheMapAndOpensACard() {
		MainActivity main = openServiceTab();
		// The first category holds two POIs, and both lists and markers are waited for before
		// anything is tapped.
		waitFor("the first category's POIs", () -> shownNames(main).size() == 2);
		assertTrue(shownNames(main).contains("中石化加油站(福中路)"));
		View tabs = main.findViewById(R.id.slidingTabs);
		for (String name : new String[] {"加油站", "维修保养", "停车场"}) {
			assertNotNull(name, findText(tabs, name));
		}
		TextureMapView mapView = (TextureMapView) main.findViewById(R.id.mapView);
		AMap map = mapView.getMap();
		waitFor("the POIs' markers", () -> map.getMapScreenMarkers().size() == 2);
		Marker m = map.getMapScreenMarkers().get(0);
		// Tapping a marker narrows the list to a single card for that POI, named by the marker's
		// object.
		tapMarker(mapView, map, m);
		ListView list = (ListView) main.findViewById(R.id.listview);
		String name = ((POIInfo) m.getObject()).formatname;
		waitFor("the POI's card", () -> findText(list, name) != null && list.getAdapter().getCount() == 1);
		assertNotNull(findText(list, "24:00停止售票")); // 中石化加油站(福中路), paid, open 0:00-24:00
		// The card's navigation button starts RoutePlanningActivity.
		click(main, R.id.btnNavi);
		assertEquals(RoutePlanningActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aCategoryWithSubCategoriesListsThePoisOfThePickedOne() {
		MainActivity main = openServiceTab();
		waitFor("the first category's POIs", () -> shownNames(main).size() == 2);
		clickText(main.findViewById(R.id.slidingTabs), "维修保养");
		View little = main.findViewById(R.id.littleTabs);
		// A category with sub-categories fills the small tabs and lists the first sub-category's
		// POIs until another is picked.
		waitFor("the first sub-category's POIs", () -> shownNames(main).equals(Arrays.asList("车公庙汽车维修中心")));
		clickText(little, "洗车");
		waitFor("the car wash", () -> shownNames(main).equals(Arrays.asList("福田精洗车行")));
	}

	@Test
	public void anotherCityListsItsPoisButNoneNearbyByDistance() {
		// BaseApplication.cityName is static and picking a city changes it, so it is saved here
		// and put back in finally for later tests.
		String city = BaseApplication.cityName;
		try {
			MainActivity main = openServiceTab();
			waitFor("the first category's POIs", () -> shownNames(main).size() == 2);
			click(main, R.id.tvCity);
			SelectCityActivity select = follow(SelectCityActivity.class);
			ListView cities = (ListView) select.findViewById(R.id.listview);
			waitFor("the cities", () -> cities.getAdapter().getCount() > 1);
			// The loop starts at index 1, so item 0 is never picked; performItemClick with a null
			// view still reaches the list's item listener.
			for (int i = 1; i < cities.getAdapter().getCount(); i++) {
				if ("北京".equals(((City) cities.getAdapter().getItem(i)).cityName)) {
					cities.performItemClick(null, i, i);
				}
			}
			assertTrue(select.isFinishing());
			returnResult(main, select);
			assertEquals("北京", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());
			waitFor("Beijing's station", () -> shownNames(main).equals(Arrays.asList("中石油加油站(长安街)")));
			// Switching to distance ordering for Beijing yields the empty-answer toast and an
			// empty list.
			click(main, R.id.rbDistance);
			waitFor("the empty answer", () -> "暂无数据，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(shownNames(main).isEmpty());
		} finally {
			BaseApplication.cityName = city;
		}
	}

	@Test
	public void pullingUpAtTheEndLoadsTheNextPageUntilThereIsNoMore() {
		// Twelve extra car parks are added, so the category holds 13 rows: a first page of 10,
		// then 3 more, then none, which gives the "没有更多数据" toast.
		Store st = BackendServer.start().store;
		synchronized (st) {
			for (int i = 0; i < 12; i++) {
				// Each longitude is offset by i / 1000, giving every car park a distinct position.
				st.insert("pois", J.obj("poiId", "p" + i, "poiName", "测试停车场" + i, "city", "深圳", "poiAddress", "福田",
						"labels", Arrays.asList("停车场"), "typeValue", "18", "gXaxis", 114.05 + i / 1000.0, "gYaxis", 22.54,
						"hot", 1, "items", new ArrayList<>()));
			}
		}
		try {
			MainActivity main = openServiceTab();
			waitFor("the first category's POIs", () -> shownNames(main).size() == 2);
			clickText(main.findViewById(R.id.slidingTabs), "停车场");
			waitFor("a page of car parks", () -> shownNames(main).size() == 10);
			pullUpAtTheEnd(main);
			waitFor("the second page", () -> shownNames(main).size() == 13);
			pullUpAtTheEnd(main);
			waitFor("the end of the list", () -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(13, shownNames(main).size());
		} finally {
			// Removes the rows added above, whose poiIds start with "p", so other tests see the
			// table as before.
			synchronized (st) {
				st.remove("pois", p -> J.s(p, "poiId").startsWith("p"));
			}
		}
	}

	private static void pullUpAtTheEnd(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		// Scrolls to the last row first, because the pull-up only loads more when the list is
		// already at its end.
		list.setSelection(list.getCount() - 1);
		idle(100);
		long t = SystemClock.uptimeMillis();
		// The drag moves 200 px upward within 40 ms, which is the pull-up gesture past the end of
		// the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void theSearchBoxOpensTheSearchForTheCity() {
		MainActivity main = openServiceTab();
		click(main, R.id.edtSearch);
		Intent search = nextStarted();
		assertEquals(GlobalSearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is started with the tab's current city as its "city" extra.
		assertEquals(BaseApplication.cityName, search.getStringExtra("city"));
	}
}
