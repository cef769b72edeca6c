/*
 * Follows the way from the group map to navigation: tapping a member marker, route planning, then
 * LocationNaviActivity. There the group's markers and push-to-talk must work too. It also checks
 * that trip points and nearby places start route planning with the group's meetingNo while the
 * user is in a group. After leaving, only the place's own poiId is passed. navigateFrom holds the
 * shared tap-and-navigate step and checks that RoutePlanningActivity is what gets started.
 */
package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNaviView;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.location.model.GroupPlan;

import org.json.JSONObject;
import org.junit.Test;

/** Job: navigating to a member from the group map, then driving with the group's intercom and markers. */
public class GroupNaviTest extends GroupTestSupport {

	@Test
	public void navigateToAMemberWithTheIntercom() {
		openNewGroup();
		memberJoinsAt("22.5433", "114.0581");
		waitFor("小雅's marker", () -> markers(map, Entity.class).size() == 1);
		// Tapping the marker opens its info window, and the iv_map button in that window starts
		// route planning.
		tapMarker(map.findViewById(R.id.mapView), mapOf(map), markers(map, Entity.class).get(0));
		map.findViewById(R.id.iv_map).performClick();

		RoutePlanningActivity plan = follow(RoutePlanningActivity.class);
		// The planning screen must get the meeting number, so that navigation can keep the group's
		// intercom.
		assertEquals(main.mMeetingNo, plan.getIntent().getStringExtra("meetingNo"));
		waitFor("the routes", () -> findText(plan.findViewById(R.id.gridView), "距离最短") != null);
		// Navigation is started only after the routes are listed, since btnNavi is clicked once
		// the route options appear.
		click(plan, R.id.btnNavi);

		LocationNaviActivity navi = follow(LocationNaviActivity.class);
		waitFor("the way to go", () -> text(navi.getWindow().getDecorView(), R.id.tvDistance).endsWith("米"));
		AMap naviMap = ((AMapNaviView) navi.findViewById(R.id.navi_view)).getMap();
		// Scans every marker on the navigation map for an Entity titled with the member's name.
		waitFor("小雅 on the navigation map", () -> {
			for (Marker m : naviMap.getMapScreenMarkers()) {
				if (m.getObject() instanceof Entity && "小雅".equals(m.getTitle())) {
					return true;
				}
			}
			return false;
		});

		View speak = navi.findViewById(R.id.btnSpeak);
		touch(speak, MotionEvent.ACTION_DOWN);
		idle(200);
		// msg_bg is visible while the user holds the talk button and must be GONE 200 ms after the
		// release.
		assertEquals(View.VISIBLE, navi.findViewById(R.id.msg_bg).getVisibility());
		assertEquals("“阿明”正在说话", text(navi.getWindow().getDecorView(), R.id.tvMsg));
		touch(speak, MotionEvent.ACTION_UP);
		idle(200);
		assertEquals(View.GONE, navi.findViewById(R.id.msg_bg).getVisibility());
	}

	@Test
	public void tripPointsAndPlacesArePlannedWithTheGroupOrAlone() throws Exception {
		// openGroupMap(newUser()) returns the new user's id. That user then creates a group whose
		// single plan sits at 22.5435,114.0583.
		String me = openGroupMap(newUser());
		JSONObject group = server("insertGroup", "creatorId=" + me);
		server("updateGroupPlan", "userId=" + me + "&groupId=" + group.getString("groupId")
				+ "&plans=[{\"group_sort\":0,\"group_place\":\"市民广场\",\"xaxis\":114.0583,\"yaxis\":22.5435,\"startDate\":\"2030-05-01 08:00\"}]");
		map.findViewById(R.id.btnGroup).performClick();
		// Joins the new group by clicking its command in the group popup, which loads its plan
		// onto the map.
		clickText(popup().findViewById(R.id.listview), "群口令：" + group.getString("command"));
		waitFor("the trip on the map", () -> markers(map, GroupPlan.class).size() == 1);
		Intent plan = navigateFrom(markers(map, GroupPlan.class).get(0));
		assertEquals(main.mMeetingNo, plan.getStringExtra("meetingNo"));
		// The latitude extra must equal the plan's yaxis, 22.5435.
		assertEquals(22.5435, plan.getDoubleExtra("latitude", 0), 1e-9);

		map.findViewById(R.id.btnService).performClick();
		clickText(popup(), "停车场");
		waitFor("the car park", () -> markers(map, GetPoiInfoList.POIInfo.class).size() == 1);
		assertEquals(main.mMeetingNo, navigateFrom(markers(map, GetPoiInfoList.POIInfo.class).get(0)).getStringExtra("meetingNo"));

		map.findViewById(R.id.btn_close).performClick();
		waitFor("leaving", () -> main.groupId == null);
		// After leaving the group the same car park still starts planning, but with no meetingNo
		// and its poiId 12.
		Intent alone = navigateFrom(markers(map, GetPoiInfoList.POIInfo.class).get(0));
		assertNull(alone.getStringExtra("meetingNo"));
		assertEquals("12", alone.getStringExtra("poiId"));
	}

	/** Taps the marker and the navigation button of its window; returns the route planning the app asks for. */
	private Intent navigateFrom(Marker m) {
		tapMarker(map.findViewById(R.id.mapView), mapOf(map), m);
		map.findViewById(R.id.btnTripNav).performClick();
		Intent to = nextStarted();
		assertEquals(RoutePlanningActivity.class.getName(), to.getComponent().getClassName());
		return to;
	}
}
