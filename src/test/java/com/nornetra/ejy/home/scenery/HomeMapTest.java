/*
 * Exercises the home tab's map and spot list together. The first page of spots and the map's
 * markers must agree. Tapping a marker narrows the list to that spot, whose row buttons start
 * navigation, a nearby search, the details and a phone call. Pulling up at the list's end fetches
 * the next page until the server has no more. Sub-tabs, the distance sort and the category strip
 * filter the list. names reads the adapter's items as POIInfo and markers reads the titles on
 * screen, so the two can be compared.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.model.POIInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeMapTest extends ScenicTestSupport {

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		// The adapter's items are read rather than the row views, so rows not yet laid out still
		// count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((POIInfo) list.getAdapter().getItem(i)).formatname);
		}
		return out;
	}

	private static List<String> markers(AMap map) {
		List<String> out = new ArrayList<>();
		for (Marker m : map.getMapScreenMarkers()) {
			out.add(m.getTitle());
		}
		return out;
	}

	/**
	 * Finds the marker among those on screen by its title and taps it through the shared helper. A
	 * missing title fails at once, instead of leaving a later wait to time out.
	 */
	private static void tapMarker(TextureMapView view, String title) {
		for (Marker m : view.getMap().getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				tapMarker(view, view.getMap(), m);
				return;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	@Test
	public void theFirstCategoryListsSpotsByHeatAndAMarkerOpensItsCard() {
		MainActivity main = openHome();
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The first page holds ten spots, ordered by heat, so 世界之窗 comes first.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("世界之窗", names(list).get(0));
		assertEquals("深圳", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());

		TextureMapView map = (TextureMapView) main.findViewById(R.id.mapView);
		// The markers are added after the list loads, so their count is waited for; then every
		// listed name must have a marker with that title.
		waitFor("the markers", () -> markers(map.getMap()).size() == 10);
		assertTrue(markers(map.getMap()).containsAll(names(list)));

		tapMarker(map, "东门老街");
		// A tapped marker replaces the list with that spot's single card.
		assertEquals(1, list.getAdapter().getCount());
		idle(100);
		// The idle lets the card's row views be laid out before their texts are read.
		assertTrue(texts(list).contains("东门老街"));
		clickText(list, "导航");
		Intent navi = nextStarted();
		assertEquals(RoutePlanningActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(22.547, navi.getDoubleExtra("latitude", 0), 1e-6);
		clickText(list, "周边");
		assertEquals("深圳", nextStarted().getStringExtra("city"));
		clickText(list, "东门老街");
		assertEquals("24", nextStarted().getStringExtra("sceneryId"));

		clickText(list, "电话");
		// The phone button asks first in a dialog; only pressing 拨打 starts the ACTION_CALL intent.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打");
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:40000-00000", call.getDataString());
	}

	/**
	 * Selecting the last row and dragging upward from y 100 to y 20 is seen as a pull at the end
	 * of the list; the idle lets the selection's scroll finish before the drag.
	 */
	private static void pullUpAtTheEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		idle(200);
		drag(list, 50, 100, 50, 20);
	}

	@Test
	public void pullingUpAtTheEndLoadsTheNextPageWhoseMarkersFollowTheList() {
		MainActivity main = openHome();
		ListView list = (ListView) main.findViewById(R.id.listview);
		AMap map = ((TextureMapView) main.findViewById(R.id.mapView)).getMap();
		pullUpAtTheEnd(list);
		// The second page adds a single spot, so the count goes from 10 to 11.
		waitFor("the second page", () -> list.getAdapter().getCount() == 11);
		assertEquals("荔枝公园", names(list).get(10));
		list.setSelection(10);
		// With row 10 selected, the map shows only that page's spot, so the markers follow the
		// visible page instead of piling up.
		waitFor("the second page's markers", () -> markers(map).equals(java.util.Collections.singletonList("荔枝公园")));

		pullUpAtTheEnd(list);
		// Another pull with nothing left shows 没有更多数据 and leaves the list at 11 rows.
		waitFor("the end of the list", () -> "没有更多数据".equals(toast()));
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void aSubTabNarrowsTheListTheDistanceSortKeepsTheNearOnesAndAnotherCategoryReplacesIt() {
		MainActivity main = openHome();
		ListView list = (ListView) main.findViewById(R.id.listview);
		clickText(main.findViewById(R.id.littleTabs), "公园");
		// The 公园 sub-tab narrows the list to four parks, in this order.
		waitFor("the parks", () -> names(list).equals(List.of("莲花山公园", "深圳湾公园", "仙湖植物园", "荔枝公园")));

		((RadioButton) main.findViewById(R.id.rbDistance)).setChecked(true);
		// The distance sort keeps the two parks within 5 km and drops the other two.
		waitFor("the parks within 5 km", () -> names(list).equals(List.of("莲花山公园", "荔枝公园")));

		// Another category in the main strip resets the sort to rbSort and hides the sub-tab
		// strip.
		clickText(main.findViewById(R.id.slidingTabs), "美食");
		waitFor("the restaurants", () -> names(list).equals(List.of("潮汕牛肉火锅(华强北店)")));
		assertTrue(((RadioButton) main.findViewById(R.id.rbSort)).isChecked());
		assertEquals(android.view.View.GONE, main.findViewById(R.id.littleTabs).getVisibility());
	}
}
