package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.line.LocationActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.order.PayInfoActivity;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class JoinRouteTest extends LineTestSupport {

	private static String flagOf(String releaseId, String userId) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Finds the member row for this release and user and returns its flag, or null when
			// the user never joined.
			return st.where("members", m -> m.get("releaseId").getAsString().equals(releaseId) && m.get("userId").getAsString().equals(userId))
					.stream().map(m -> m.get("flag").getAsString()).findFirst().orElse(null);
		}
	}

	@Test
	public void aPaidRouteGoesToBooking() {
		logIn();
		TourismLineFragment f = openLineTab();
		clickRow((ListView) f.getView().findViewById(R.id.listview), "深圳-桂林山水5日自驾");
		TourItineraryActivity a = follow(TourItineraryActivity.class);
		// The paid route's button is tapped only after its label reads "立即报名" and the button is
		// shown.
		waitFor("the route", () -> "立即报名".equals(TourItineraryActivityTest.text(a, R.id.txtbtn)) && a.findViewById(R.id.takein).isShown());
		click(a, R.id.takein);
		Intent booking = nextStarted();
		// The booking screen is not started by the app's own flow in the test. Its intent is
		// checked for the target class and the release id, then launched by hand.
		assertEquals(PayInfoActivity.class.getName(), booking.getComponent().getClassName());
		assertEquals("1", booking.getStringExtra("releaseId"));
		PayInfoActivity pay = launch(PayInfoActivity.class, booking);
		assertEquals("深圳-桂林山水5日自驾", ((TextView) pay.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void aFreeFormationIsJoinedAndItsLiveMapOpens() {
		String me = logIn();
		String[] f = addFormation("周末大鹏徒步", "100", 10, 6);
		TourItineraryActivity a = TourItineraryActivityTest.openDetail(f[0]);
		assertEquals("加入组队", TourItineraryActivityTest.text(a, R.id.txtbtn));
		click(a, R.id.takein);
		waitFor("the join", () -> "加入编队成功！".equals(toast()));
		// A joined member's flag is stored as "1", while the leader's row added by addFormation
		// has "0".
		assertEquals("1", flagOf(f[1], me));
		LocationActivity map = follow(LocationActivity.class);
		assertEquals(f[1], map.getIntent().getStringExtra("releaseId"));
		// The live map gets both the release id and the new member row's rl_id.
		assertNotNull(map.getIntent().getStringExtra("rl_id"));
	}

	@Test
	public void aMemberEntersTheLiveMapWithoutJoiningAgain() {
		logIn();
		TourItineraryActivity a = TourItineraryActivityTest.openDetail("3");
		assertEquals("进入组队", TourItineraryActivityTest.text(a, R.id.txtbtn));
		click(a, R.id.takein);
		LocationActivity map = follow(LocationActivity.class);
		// Entering as a member passes flag "1" to the map without any join call.
		assertEquals("1", map.getIntent().getStringExtra("flag"));
	}

	@Test
	public void aFullFormationOrAClosedSignUpRefuses() {
		logIn();
		// A limit of 1 is already reached by the leader that addFormation adds, so joining is
		// refused as full.
		click(TourItineraryActivityTest.openDetail(addFormation("满员小队", "100", 1, 6)[0]), R.id.takein);
		assertEquals("编队人数已满！", toast());
		// The route departs in -1 days, so its deadline is yesterday and sign-up is refused.
		click(TourItineraryActivityTest.openDetail(addRoute("成都-昨日截止", "成都", -1)), R.id.takein);
		assertEquals("报名时间已截止", toast());
	}

	@Test
	public void joiningAsksToLogInFirst() {
		// The test logs in nowhere, so the tap must open the login screen instead of joining.
		click(TourItineraryActivityTest.openDetail("2"), R.id.takein);
		follow(LoginActivity.class);
	}
}
