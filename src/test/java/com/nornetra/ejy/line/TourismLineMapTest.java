/*
 * Tests TourismLineMapActivity, the AMap view of a route. It shows one marker per plan stop, and a
 * stop's info window has a day label and leads to RoutePlanningActivity for navigation. It also
 * shows nearby sights from the more menu and has a locate button. openMap goes from the line tab
 * into the 深圳-桂林 route detail and taps imgMap. The last test instead launches the map directly
 * with a format id whose plan it sets itself. marker looks up a marker by title among those on
 * screen and returns null when none matches.
 */
package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonObject;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.home.location.model.FormatPlan;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;

import org.junit.Test;

import stubserver.BackendServer;

public class TourismLineMapTest extends LineTestSupport {

	private static Marker marker(AMap map, String title) {
		for (Marker m : map.getMapScreenMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	private static TourismLineMapActivity openMap() {
		clickRow((ListView) openLineTab().getView().findViewById(R.id.listview), "深圳-桂林山水5日自驾");
		TourItineraryActivity detail = follow(TourItineraryActivity.class);
		waitFor("the route", () -> detail.findViewById(R.id.info).getVisibility() == View.VISIBLE);
		click(detail, R.id.imgMap);
		return follow(TourismLineMapActivity.class);
	}

	@Test
	public void theRouteMapShowsThePlanAndNavigatesToAStop() {
		TourismLineMapActivity a = openMap();
		MapView view = (MapView) a.findViewById(R.id.mapView);
		AMap map = view.getMap();
		// The plan of the route opened here yields three markers.
		waitFor("the plan's stops", () -> map.getMapScreenMarkers().size() == 3);
		Marker stop = marker(map, "阳朔西街");
		// Each plan marker carries its FormatPlan as the marker object, so the day number can be
		// read without tapping.
		assertEquals("2", ((FormatPlan) stop.getObject()).daysNo);
		// Tapping opens the info window inside the MapView; day 2 is labelled 第二天 and the address
		// has a 1. prefix.
		tapMarker(view, map, stop);
		assertEquals("第二天", ((TextView) view.findViewById(R.id.tvDayNo)).getText().toString());
		assertEquals("1.阳朔西街", ((TextView) view.findViewById(R.id.tvAddr)).getText().toString());
		view.findViewById(R.id.daohang).performClick();
		Intent nav = nextStarted();
		assertEquals(RoutePlanningActivity.class.getName(), nav.getComponent().getClassName());
		// The navigation intent carries the stop's coordinates as double extras, compared within
		// 1e-6.
		assertEquals(24.7786, nav.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals(110.4967, nav.getDoubleExtra("longitude", 0), 1e-6);
	}

	@Test
	public void nearbySightsShowOnTheMapAndOpenTheirDetails() {
		TourismLineMapActivity a = openMap();
		MapView view = (MapView) a.findViewById(R.id.mapView);
		AMap map = view.getMap();
		waitFor("the more button", () -> a.findViewById(R.id.bt_more).getVisibility() == View.VISIBLE);
		click(a, R.id.bt_more);
		// Choosing 景点 in the more dialog's grid adds nearby markers, and their object is a POIInfo
		// rather than a FormatPlan.
		clickRow((GridView) dialogWith(R.id.gridview_more).findViewById(R.id.gridview_more), "景点");
		waitFor("the sights nearby", () -> marker(map, "深圳湾公园") != null);
		assertTrue(marker(map, "深圳湾公园").getObject() instanceof GetPoiInfoList.POIInfo);
		tapMarker(view, map, marker(map, "深圳湾公园"));
		// The name label starts with a space.
		assertEquals(" 深圳湾公园", ((TextView) view.findViewById(R.id.tv_loc_nam)).getText().toString());
		view.findViewById(R.id.detail).performClick();
		// The detail button opens SceneryDetailsActivity with sceneryId 4 for 深圳湾公园.
		assertEquals("4", follow(SceneryDetailsActivity.class).getIntent().getStringExtra("sceneryId"));
	}

	@Test
	public void theLocationButtonGoesToMeAndBack() {
		TourismLineMapActivity a = openMap();
		AMap map = ((MapView) a.findViewById(R.id.mapView)).getMap();
		waitFor("the plan's stops", () -> map.getMapScreenMarkers().size() == 3);
		// The first tap on the refresh button centres the map at latitude 22.5431 at maximum zoom.
		// The second tap restores the zoom saved here and keeps all three stop markers.
		float zoom = map.getCameraPosition().zoom;
		click(a, R.id.btn_refresh);
		assertEquals(22.5431, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 1e-6);
		click(a, R.id.btn_refresh);
		assertEquals(zoom, map.getCameraPosition().zoom, 1e-6);
		assertEquals(3, map.getMapScreenMarkers().size());
	}

	@Test
	public void aStopOnTheTwelfthDayIsLabelledInThePlainTensForm() {
		String id = addRoute("拉萨-林芝十二日环线", "拉萨", 5);
		// The plan's third array element is the day number, so the two stops fall on days 11 and
		// 12; the first stop then gets coordinates set directly on its stored plan object.
		setPlan(id, new String[] {"0", "大鹏所城", "11", "09:00"}, new String[] {"0", "深圳湾公园", "12", "09:00"});
		JsonObject first = BackendServer.start().store.find("formats", "formatId", id).getAsJsonArray("plan").get(0).getAsJsonObject();
		first.addProperty("gXaxis", "114.0");
		first.addProperty("gYaxis", "22.6");
		Intent i = new Intent(app(), TourismLineMapActivity.class);
		i.putExtra("formatId", id);
		TourismLineMapActivity a = launch(TourismLineMapActivity.class, i);
		MapView view = (MapView) a.findViewById(R.id.mapView);
		AMap map = view.getMap();
		waitFor("the stops", () -> map.getMapScreenMarkers().size() == 2);
		tapMarker(view, map, marker(map, "深圳湾公园"));
		// Day 12 is labelled 第十二天.
		assertEquals("第十二天", ((TextView) view.findViewById(R.id.tvDayNo)).getText().toString());
	}
}
