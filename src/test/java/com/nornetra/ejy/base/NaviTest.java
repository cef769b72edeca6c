/*
 * Drives the navigation screen against the stub backend, checking both what the screen shows and
 * what the server's store ends up holding. A planned route leads into guidance. Pressing start
 * opens the share choices and the group talk, and puts the user in one temporary group tied to the
 * POI; a later visit rejoins that group instead of making a second one. A group code from a link
 * joins that group. The talk button changes its drawable while held. Nearby services put markers
 * on the map. Leaving asks for confirmation, and a user who is not logged in gets no start button.
 */
package com.nornetra.ejy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNaviView;
import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class NaviTest extends AppTestSupport {

	private static String text(NaviActivity navi, int id) {
		return ((TextView) navi.findViewById(id)).getText().toString();
	}

	/** The temporary groups of a POI that the user is in. */
	private static List<JsonObject> groupsAt(String poiId, String userId) {
		// Queries under the store's own lock, the same lock the test inserting a group takes, so
		// reads and writes on the store never interleave. A group counts only if its interim field
		// is "1", its poiId matches, and at least one groupUsers row links that groupId to the
		// user.
		Store st = BackendServer.start().store;
		synchronized (st) {
			return st.where("groups", g -> "1".equals(J.s(g, "interim")) && poiId.equals(J.s(g, "poiId"))
					&& !st.where("groupUsers", m -> J.s(m, "groupId").equals(J.s(g, "groupId")) && userId.equals(J.s(m, "userId"))).isEmpty());
		}
	}

	@Test
	public void aPlannedRouteIsNavigatedAndATemporaryGroupStartedForThePlace() {
		startApp();
		String userId = logIn();
		Intent toPlace = new Intent(app(), RoutePlanningActivity.class);
		toPlace.putExtra("poiId", "3");
		toPlace.putExtra("latitude", 22.5530);
		toPlace.putExtra("longitude", 114.0560);
		RoutePlanningActivity route = launch(RoutePlanningActivity.class, toPlace);
		GridView grid = (GridView) route.findViewById(R.id.gridView);
		// The route grid is complete once all three planned routes have rows.
		waitFor("the routes", () -> grid.getChildCount() == 3);
		click(route, R.id.btnNavi);
		NaviActivity navi = follow(NaviActivity.class);
		// Guidance counts as running once the next-road label reads "目的地".
		waitFor("the guidance", () -> "目的地".equals(text(navi, R.id.tvRoad_next)));
		assertEquals("无名道路", text(navi, R.id.tvRoad));
		// The distance is either kilometres with one decimal, such as "3.1公里", or whole metres,
		// such as "850米"; the time is either minutes or seconds.
		assertTrue(text(navi, R.id.tvDistance), text(navi, R.id.tvDistance).matches("\\d+\\.\\d公里|\\d+米"));
		assertTrue(text(navi, R.id.tvTime), text(navi, R.id.tvTime).matches("\\d+分钟|\\d+秒"));
		assertEquals(View.VISIBLE, navi.findViewById(R.id.btnStart).getVisibility());
		click(navi, R.id.btnStart);
		// The share popup is the first visible result of pressing start.
		waitFor("the share choices", () -> shadowOf(app()).getLatestPopupWindow() != null
				&& shadowOf(app()).getLatestPopupWindow().isShowing());
		// Starting guidance leaves exactly one temporary group at POI "3" with this user as a
		// member.
		assertEquals(1, groupsAt("3", userId).size());
		waitFor("the group talk", () -> navi.findViewById(R.id.btnSpeak).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, navi.findViewById(R.id.cbOpen).getVisibility());
	}

	/** The intent the route planning's 导航 button builds for a POI (here one about 3 km away). */
	private static Intent naviTo(String poiId, String groupCode) {
		Intent intent = new Intent(app(), NaviActivity.class);
		intent.putExtra("poiId", poiId);
		intent.putExtra("latitude", 22.5361);
		intent.putExtra("longitude", 113.9735);
		intent.putExtra("groupCode", groupCode);
		intent.putExtra("mode", 0);
		return intent;
	}

	private static boolean talking(NaviActivity navi) {
		return navi.findViewById(R.id.btnSpeak).getVisibility() == View.VISIBLE;
	}

	@Test
	public void thePlacesGroupIsSharedByMessageAndRejoinedOnReturn() {
		String userId = logIn();
		// A null group code means no link was followed, so the screen must find or make the POI's
		// group itself.
		NaviActivity navi = launch(NaviActivity.class, naviTo("4", null));
		click(navi, R.id.btnStart);
		waitFor("the share choices", () -> shadowOf(app()).getLatestPopupWindow() != null);
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.bt_duanxin).performClick();
		Intent sms = nextStarted();
		// The group's command field is the code that the SMS link carries.
		String group = J.s(groupsAt("4", userId).get(0), "command");
		// The message body must hold a link with the group's command, the POI id and the user's
		// URL-encoded nickname.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("http://share.example/navi.html?group=" + group + "&poi=4&nickname=%E9%98%BF%E6%98%8E")); // 阿明
		waitFor("the group talk", () -> talking(navi));
		closeScreens();

		// A second visit after the screens close must rejoin the same group, so the count stays at
		// one both after launch and after pressing start again.
		logIn();
		NaviActivity again = launch(NaviActivity.class, naviTo("4", null));
		waitFor("the group talk again", () -> talking(again));
		assertEquals(1, groupsAt("4", userId).size());
		click(again, R.id.btnStart);
		assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
		assertEquals(1, groupsAt("4", userId).size());
	}

	@Test
	public void aGroupCodeFromALinkJoinsThatGroupAndAnUnknownOneNone() {
		Store st = BackendServer.start().store;
		String code;
		synchronized (st) {
			// Builds a group owned by user "2" whose command is 20000 plus its id; id "7" gives
			// "20007". User "2" is its only member before the test user joins.
			String id = st.nextId();
			code = String.valueOf(20000 + Integer.parseInt(id));
			st.insert("groups", J.obj("groupId", id, "command", code, "creatorId", "2", "rl_id", "8" + id, "interim", "1", "poiId", "5"));
			st.insert("groupUsers", J.obj("groupId", id, "userId", "2", "flag", "0", "state", "0"));
		}
		String userId = logIn();
		NaviActivity navi = launch(NaviActivity.class, naviTo("5", code));
		waitFor("the group talk", () -> talking(navi));
		// Following the code adds the logged-in user, so one interim group at POI "5" now includes
		// them.
		assertEquals(1, groupsAt("5", userId).size());
		closeScreens();

		logIn();
		// Code "99" matches no inserted group. After three seconds of idling, the group talk must
		// still be hidden.
		NaviActivity unknown = launch(NaviActivity.class, naviTo("5", "99"));
		idle(3000);
		assertFalse(talking(unknown));
	}

	@Test
	public void holdingTheTalkButtonTakesTheMicUntilReleased() {
		// Gives every sound a 300 ms duration and no preparation delay, so any audio the talk
		// button plays can complete in the test.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(300, 0));
		logIn();
		NaviActivity navi = launch(NaviActivity.class, naviTo("13", null));
		click(navi, R.id.btnStart);
		waitFor("the group talk", () -> talking(navi));
		ImageView talk = (ImageView) navi.findViewById(R.id.btnSpeak);
		long t = SystemClock.uptimeMillis();
		// Pressing at (5,5) should swap in the talking animation. Releasing 1000 ms later should
		// restore the button's selector drawable.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		waitFor("the mic", () -> shadowOf(talk.getDrawable()).getCreatedFromResId() == R.drawable.anim_talking_button);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor("the mic released", () -> shadowOf(talk.getDrawable()).getCreatedFromResId() == R.drawable.selector_drawable_of_btn_talk);
	}

	@Test
	public void nearbyServicesPutThatServicesPlacesOnTheMap() {
		logIn();
		NaviActivity navi = launch(NaviActivity.class, naviTo("1", null));
		click(navi, R.id.btnNearby);
		PopupWindow services = shadowOf(app()).getLatestPopupWindow();
		assertTrue(services.isShowing());
		// The services list has loaded once its "生活服务" heading appears.
		waitFor("the services", () -> findText(services.getContentView(), "生活服务") != null);
		clickText(services.getContentView(), "加油站");
		AMap map = ((AMapNaviView) navi.findViewById(R.id.navi_view)).getMap();
		// Both filling stations near the position must appear among the map's POI markers.
		waitFor("the stations", () -> stations(map).contains("中石化加油站(福中路)") && stations(map).contains("中石油加油站(深南大道)"));
	}

	/**
	 * Collects the names of markers that carry a POIInfo object and skips any other marker on the
	 * map.
	 */
	private static List<String> stations(AMap map) {
		List<String> names = new ArrayList<>();
		for (Marker m : map.getMapScreenMarkers()) {
			if (m.getObject() instanceof GetPoiInfoList.POIInfo) {
				names.add(((GetPoiInfoList.POIInfo) m.getObject()).poiName);
			}
		}
		return names;
	}

	@Test
	public void leavingAsksFirstAndAUserNotLoggedInGetsNoGroup() {
		// The screen is launched without logging in, so after 500 ms the start button must still
		// be gone.
		NaviActivity navi = launch(NaviActivity.class, naviTo("1", null));
		idle(500);
		assertEquals(View.GONE, navi.findViewById(R.id.btnStart).getVisibility());
		click(navi, R.id.btnExit);
		// The first answer is cancel, which must keep the screen open. The second tap of exit is
		// answered with OK, which finishes the screen.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否退出导航?", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		ask.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(navi.isFinishing());
		click(navi, R.id.btnExit);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		assertTrue(navi.isFinishing());
	}
}
