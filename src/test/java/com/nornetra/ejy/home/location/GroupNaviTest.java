package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNaviView;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.home.location.model.Entity;

import org.junit.Test;

/** Job: navigating to a member from the group map, then driving with the group's intercom and markers. */
public class GroupNaviTest extends GroupTestSupport {

	@Test
	public void navigateToAMemberWithTheIntercom() {
		openNewGroup();
		memberJoinsAt("22.5433", "114.0581");
		waitFor("小雅's marker", () -> markers(map, Entity.class).size() == 1);
		tapMarker(map.findViewById(R.id.mapView), mapOf(map), markers(map, Entity.class).get(0));
		map.findViewById(R.id.iv_map).performClick();

		RoutePlanningActivity plan = follow(RoutePlanningActivity.class);
		assertEquals(main.mMeetingNo, plan.getIntent().getStringExtra("meetingNo"));
		waitFor("the routes", () -> findText(plan.findViewById(R.id.gridView), "距离最短") != null);
		click(plan, R.id.btnNavi);

		LocationNaviActivity navi = follow(LocationNaviActivity.class);
		waitFor("the way to go", () -> text(navi.getWindow().getDecorView(), R.id.tvDistance).endsWith("米"));
		AMap naviMap = ((AMapNaviView) navi.findViewById(R.id.navi_view)).getMap();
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
		assertEquals(View.VISIBLE, navi.findViewById(R.id.msg_bg).getVisibility());
		assertEquals("“阿明”正在说话", text(navi.getWindow().getDecorView(), R.id.tvMsg));
		touch(speak, MotionEvent.ACTION_UP);
		idle(200);
		assertEquals(View.GONE, navi.findViewById(R.id.msg_bg).getVisibility());
	}
}
