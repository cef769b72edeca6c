package com.nornetra.ejy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.guide.SplashActivity;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.receiver.JPushReceiver;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class EntryByLinkTest extends AppTestSupport {

	/** Opens a link as the browser would hand it to the app. */
	private static MainActivity openLink(String link) {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		launch(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		MainActivity main = follow(MainActivity.class);
		ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_banner);
		waitFor("the first tab's banners", () -> banners.getAdapter() != null);
		return main;
	}

	/** A group of user 2 that others join by its code. */
	private static String groupOfUser2() {
		Store st = BackendServer.start().store;
		synchronized (st) {
			String id = st.nextId(), code = String.valueOf(10000 + Integer.parseInt(id));
			st.insert("groups", J.obj("groupId", id, "command", code, "creatorId", "2", "groupName", "编队" + code, "rl_id", "8" + id,
					"interim", "0", "poiId", "", "createDate", Store.now()));
			st.insert("groupUsers", J.obj("id", st.nextId(), "groupId", id, "userId", "2", "flag", "0", "state", "0", "lastTime", Store.now()));
			return code;
		}
	}

	private static boolean isMember(String code, String userId) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			JsonObject g = st.find("groups", "command", code);
			return !st.where("groupUsers", m -> J.s(m, "groupId").equals(J.s(g, "groupId")) && J.s(m, "userId").equals(userId)
					&& "0".equals(J.s(m, "state"))).isEmpty();
		}
	}

	@Test
	public void aLinkToAPlaceOpensTheRoutePlanningToIt() {
		logIn();
		openLink("ejiayou://ejiayou?poi=1&location=22.5361,113.9735&group=4321");
		Intent route = nextStarted();
		assertEquals(RoutePlanningActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("1", route.getStringExtra("poiId"));
		assertEquals(22.5361, route.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(113.9735, route.getDoubleExtra("longitude", 0), 1e-9);
		assertEquals("4321", route.getStringExtra("groupCode"));
	}

	@Test
	public void aLinkToARoutesItineraryOpensIt() {
		openLink("ejiayou://ejiayou?formatid=5");
		Intent itinerary = nextStarted();
		assertEquals(TourItineraryActivity.class.getName(), itinerary.getComponent().getClassName());
		assertEquals("5", itinerary.getStringExtra("formatid"));
	}

	@Test
	public void aLinkWithAGroupCodeJoinsTheGroup() {
		String code = groupOfUser2();
		String userId = logIn();
		openLink("ejiayou://ejiayou?command=" + code);
		waitFor("joining the group", () -> isMember(code, userId));
	}

	@Test
	public void anOpenedNotificationWithAGroupCodeJoinsTheGroupInTheRunningApp() {
		String code = groupOfUser2();
		MainActivity main = startApp();
		String userId = logIn();
		Intent opened = new Intent(JPushReceiver.ACTION_NOTIFICATION_OPENED).addCategory(app().getPackageName());
		opened.putExtra(JPushReceiver.EXTRA_EXTRA, "{\"command\":\"" + code + "\"}");
		app().sendBroadcast(opened);
		Intent toMain = nextStarted();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		deliver(main, toMain);
		waitFor("joining the group", () -> isMember(code, userId));
	}

	@Test
	public void linksThatNeedAUserAskToLogInFirst() {
		openLink("ejiayou://ejiayou?poi=1&location=22.5361,113.9735");
		assertTrue(ShadowToast.showedToast("请先登录"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		ShadowToast.reset();
		openLink("ejiayou://ejiayou?command=1234");
		waitFor("the login prompt", () -> ShadowToast.showedToast("请先登录"));
	}
}
