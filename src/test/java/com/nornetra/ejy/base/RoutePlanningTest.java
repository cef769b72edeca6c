/*
 * Checks route planning towards a POI. Three driving strategies are listed, each with its distance
 * and time, and the picked row's index travels to NaviActivity as its mode. An intent with a
 * meetingNo instead of a poiId sends navigation to LocationNaviActivity. Without a current
 * position, nothing is planned and the navigate button starts no screen.
 */
package com.nornetra.ejy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.LocationNaviActivity;
import com.nornetra.ejy.utils.LocationUtils;

import org.junit.Test;

public class RoutePlanningTest extends AppTestSupport {

	/** The intent a POI card builds for its 导航 button (here 世界之窗, some 9 km away). */
	private static Intent toWindowOfTheWorld() {
		Intent intent = new Intent(app(), RoutePlanningActivity.class);
		intent.putExtra("poiId", "1");
		intent.putExtra("latitude", 22.5361);
		intent.putExtra("longitude", 113.9735);
		return intent;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void threeDrivingRoutesArePlannedAndThePickedOneIsNavigated() {
		startApp();
		RoutePlanningActivity route = launch(RoutePlanningActivity.class, toWindowOfTheWorld());
		GridView grid = (GridView) route.findViewById(R.id.gridView);
		waitFor("the routes", () -> grid.getChildCount() == 3);
		// Rows are expected in this fixed order: default, shortest time, shortest distance.
		String[] names = {"默认规划", "时间最短", "距离最短"};
		for (int i = 0; i < 3; i++) {
			View row = grid.getChildAt(i);
			assertEquals(names[i], text(row, R.id.tvName));
			// The distance has exactly two decimals, such as "9.12公里", and the time is whole
			// minutes.
			assertTrue(text(row, R.id.tvDistance), text(row, R.id.tvDistance).matches("\\d+\\.\\d\\d公里"));
			assertTrue(text(row, R.id.tvTime), text(row, R.id.tvTime).matches("\\d+分钟"));
		}
		// Picking row 1 (shortest time) must show up in the started intent as mode 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		idle(100);
		click(route, R.id.btnNavi);
		Intent navi = nextStarted();
		assertEquals(NaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("1", navi.getStringExtra("poiId"));
		assertEquals(1, navi.getIntExtra("mode", -1));
		assertEquals(22.5361, navi.getDoubleExtra("latitude", 0), 1e-9);
	}

	@Test
	public void aGroupMeetingNavigatesWithTheGroupsNavigation() {
		startApp();
		Intent intent = toWindowOfTheWorld();
		// Removing poiId and adding a meetingNo switches the button to group-meeting navigation.
		intent.removeExtra("poiId");
		intent.putExtra("meetingNo", "80001");
		RoutePlanningActivity route = launch(RoutePlanningActivity.class, intent);
		GridView grid = (GridView) route.findViewById(R.id.gridView);
		waitFor("the routes", () -> grid.getChildCount() == 3);
		click(route, R.id.btnNavi);
		Intent navi = nextStarted();
		assertEquals(LocationNaviActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals("80001", navi.getStringExtra("meetingNo"));
	}

	@Test
	public void withoutAPositionNoRouteIsPlannedAndNavigationWaits() {
		// LocationUtils.myLocation is a static shared by every test. It is nulled here to simulate
		// no position and restored in finally, so later tests keep their location even if an
		// assertion fails.
		AMapLocation here = LocationUtils.myLocation;
		LocationUtils.myLocation = null;
		try {
			RoutePlanningActivity route = launch(RoutePlanningActivity.class, toWindowOfTheWorld());
			idle(500);
			assertEquals(0, ((GridView) route.findViewById(R.id.gridView)).getCount());
			click(route, R.id.btnNavi);
			// Tapping navigate with no planned route must start no activity.
			assertNull(shadowOf(app()).getNextStartedActivity());
		} finally {
			LocationUtils.myLocation = here;
		}
	}
}
