/*
 * Checks the route map's "more services" dialog. Service types must be synced at app start before
 * the map opens. The more button then shows a dialog listing the types. Choosing a type closes the
 * dialog and puts nearby places of that type on the map as POI markers. Without a position, the
 * choice toasts and the dialog stays open, and cancel closes it.
 */
package com.nornetra.ejy.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.line.TourismLineMapActivity;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreServicesTest extends AppTestSupport {

	/** The route map as the itinerary opens it, with its "more services" dialog open (service types synced at start). */
	private static TourismLineMapActivity openMoreServices() {
		startApp();
		// The sync is treated as done once the stored service types hold more than one character.
		waitFor("the service types", () -> SharedPreferencesUtil.getTime7(app()).length() > 1);
		Intent intent = new Intent(app(), TourismLineMapActivity.class);
		intent.putExtra("formatId", "1");
		intent.putExtra("releaseId", "1");
		TourismLineMapActivity map = launch(TourismLineMapActivity.class, intent);
		waitFor("the map", () -> map.findViewById(R.id.bt_more).getVisibility() == View.VISIBLE);
		click(map, R.id.bt_more);
		MoreMenuDialog more = shown();
		assertTrue(more.isShowing());
		// The list is filled asynchronously, so the test waits for the "停车场" entry before anything
		// clicks it.
		waitFor("the types", () -> findText(more.getWindow().getDecorView(), "停车场") != null);
		return map;
	}

	/**
	 * Scans every shown dialog for the MoreMenuDialog and returns null when none is showing.
	 */
	private static MoreMenuDialog shown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof MoreMenuDialog) {
				return (MoreMenuDialog) d;
			}
		}
		return null;
	}

	/**
	 * Keeps only markers whose object is a POIInfo, so route or position markers are not counted.
	 */
	private static List<String> places(AMap map) {
		List<String> names = new ArrayList<>();
		for (Marker m : map.getMapScreenMarkers()) {
			if (m.getObject() instanceof GetPoiInfoList.POIInfo) {
				names.add(((GetPoiInfoList.POIInfo) m.getObject()).poiName);
			}
		}
		return names;
	}

	@Test
	public void aChosenServiceTypesPlacesNearbyGoOnTheRouteMap() {
		TourismLineMapActivity map = openMoreServices();
		MoreMenuDialog more = shown();
		View grid = more.getWindow().getDecorView();
		assertTrue(findText(grid, "景点") != null && findText(grid, "汽车维修") != null);
		clickText(grid, "加油站");
		// The dialog closes as soon as a type is chosen, before its places arrive.
		assertFalse(more.isShowing());
		AMap amap = ((MapView) map.findViewById(R.id.mapView)).getMap();
		waitFor("the stations", () -> places(amap).contains("中石化加油站(福中路)") && places(amap).contains("中石油加油站(深南大道)"));
	}

	@Test
	public void withoutAPositionTheChoiceWaitsAndCancelCloses() {
		openMoreServices();
		MoreMenuDialog more = shown();
		// The shared static position is saved, nulled for the click and restored in finally, so
		// later tests keep it even when an assertion fails.
		AMapLocation here = LocationUtils.myLocation;
		LocationUtils.myLocation = null;
		try {
			clickText(more.getWindow().getDecorView(), "加油站");
			assertEquals("暂时无法获取服务信息", ShadowToast.getTextOfLatestToast());
			// Without a position the dialog stays open so the user can choose again.
			assertTrue(more.isShowing());
		} finally {
			LocationUtils.myLocation = here;
		}
		more.findViewById(R.id.cancle).performClick();
		assertFalse(more.isShowing());
	}
}
