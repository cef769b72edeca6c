package com.nornetra.ejy.line;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.FragmentTabHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** What the tests of the tour-line screens share: the app's start, results handed back, texts on screen. */
abstract class LineTestSupport extends AppTestSupport {

	/** Each test starts logged out (the app keeps the user id in a static field, which outlives a test). */
	@Before
	public void loggedOut() {
		SharedPreferencesUtil.setUserId(app(), "");
	}

	/** Starts the app from its launcher as a returning user and opens the fourth tab, the routes. */
	static TourismLineFragment openLineTab() {
		MainActivity main = startApp();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(3);
		idle(200);
		return (TourismLineFragment) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
	}

	/** All texts shown under a view, joined by "|". */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Rows made for reading; kept, as a list keeps its rows, while their images load. */
	private static final List<View> made = new ArrayList<>();

	@After
	public void dropRows() {
		made.clear();
	}

	/** The texts of each row an adapter view's adapter makes (headers included). */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			made.add(row);
			out.add(texts(row));
		}
		return out;
	}

	/** The index of the first row (after a list's header rows) whose texts contain text, or -1. */
	static int rowWith(AdapterView<?> list, String text) {
		List<String> r = rows(list);
		for (int i = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0; i < r.size(); i++) {
			if (r.get(i).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static void clickRow(AdapterView<?> list, String text) {
		waitFor("a row with " + text, () -> rowWith(list, text) >= 0);
		int i = rowWith(list, text);
		list.performItemClick(made.get(made.size() - list.getAdapter().getCount() + i), i, list.getAdapter().getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs the main looper frame by frame (16 ms of its clock each), as a screen draws, until the condition holds:
	 * a pull-to-refresh header's scroller posts itself again at once and would keep a plain idle busy.
	 */
	static void waitFrames(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			for (int i = 0; i < 100 && !main.isIdle(); i++) {
				main.runOneTask();
			}
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A finger moving over a view from y0 to y1 and lifting (the looper is not run). */
	static void drag(View v, float y0, float y1) {
		swipe(v, 100, y0, 100, y1);
	}

	static void swipe(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** The row on screen that shows this text, or null. */
	static View shownRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls the list to the row that shows this text and returns it on screen, or null. */
	static View scrollTo(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			idle(50);
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row != null && texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** Swipes a row on screen to the left, opening its menu, and taps the menu's button. */
	static void rowMenu(ListView list, String row, String button) {
		waitFor("the row " + row, () -> shownRow(list, row) != null);
		View r = shownRow(list, row);
		float y = r.getTop() + r.getHeight() / 2f;
		swipe(list, list.getWidth() - 20, y, 20, y);
		idle(400);
		assertTrue("the menu to open", ((ViewGroup) r).getChildAt(0).getTranslationX() < 0);
		clickText(r, button);
	}

	/** The newest showing dialog that holds a view with this id, or null. */
	static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Gives the user a new coupon, as the backend does outside the app (for an event, an invitation...). */
	static void addCoupon(String userId, String name, String money) {
		stubserver.Store st = BackendServer.start().store;
		synchronized (st) {
			JsonObject c = new JsonObject();
			for (String[] kv : new String[][] {{"coupon_id", st.nextId()}, {"userId", userId}, {"coupon_name", name}, {"money", money},
					{"using_limit", "0"}, {"describe_one", "无门槛"}, {"validity_began", java.time.LocalDate.now().toString()},
					{"validity_end", java.time.LocalDate.now().plusDays(30).toString()}, {"state", "0"}, {"shown", "0"}}) {
				c.addProperty(kv[0], kv[1]);
			}
			st.insert("coupons", c);
		}
	}

	/** Adds a user's formation with one departure in n days, its leader a member (how the app's create ends, see CreateLineTest). */
	static String[] addFormation(String name, String leaderId, int limit, int n) {
		stubserver.Store st = BackendServer.start().store;
		synchronized (st) {
			String id = addRoute(name, "成都", n);
			JsonObject f = st.find("formats", "formatId", id);
			f.addProperty("formatType", "0");
			f.addProperty("creatorType", "0");
			f.addProperty("upperLimit", String.valueOf(limit));
			JsonObject r = st.find("releases", "formatId", id);
			r.addProperty("adultPrice", "0.00");
			JsonObject m = new JsonObject();
			for (String[] kv : new String[][] {{"rl_id", st.nextId()}, {"releaseId", r.get("releaseId").getAsString()}, {"userId", leaderId},
					{"flag", "0"}, {"token", st.nextId()}, {"joinDate", stubserver.Store.now()}}) {
				m.addProperty(kv[0], kv[1]);
			}
			st.insert("members", m);
			return new String[] {id, r.get("releaseId").getAsString()};
		}
	}

	/** Gives the line a day plan: rows of {planType, placeName, daysNo, arriveTime}, at 深圳湾公园's position. */
	static void setPlan(String formatId, String[]... rows) {
		stubserver.Store st = BackendServer.start().store;
		synchronized (st) {
			com.google.gson.JsonArray plan = new com.google.gson.JsonArray();
			int sort = 1;
			for (String[] r : rows) {
				JsonObject p = new JsonObject();
				for (String[] kv : new String[][] {{"planType", r[0]}, {"placeName", r[1]}, {"placeId", ""}, {"placeType", ""},
						{"gXaxis", "113.956"}, {"gYaxis", "22.512"}, {"placeSort", String.valueOf(sort++)}, {"daysNo", r[2]},
						{"arriveTime", r[3]}, {"address", ""}, {"planDesc", ""}}) {
					p.addProperty(kv[0], kv[1]);
				}
				p.addProperty("planId", sort);
				plan.add(p);
			}
			st.find("formats", "formatId", formatId).add("plan", plan);
		}
	}

	/** Gives the line a guide: text blocks. */
	static void setGuide(String formatId, String... texts) {
		stubserver.Store st = BackendServer.start().store;
		synchronized (st) {
			com.google.gson.JsonArray guide = new com.google.gson.JsonArray();
			for (String t : texts) {
				JsonObject b = new JsonObject();
				b.addProperty("img", "");
				b.addProperty("text", t);
				guide.add(b);
			}
			st.find("formats", "formatId", formatId).add("strategy", guide);
		}
	}

	/** Another user joins the release (as they would on their own phone). */
	static void addMember(String releaseId, String userId, String invitedBy) {
		stubserver.Store st = BackendServer.start().store;
		synchronized (st) {
			JsonObject m = new JsonObject();
			for (String[] kv : new String[][] {{"rl_id", st.nextId()}, {"releaseId", releaseId}, {"userId", userId}, {"flag", "1"},
					{"invitedBy", invitedBy}, {"joinDate", stubserver.Store.now()}}) {
				m.addProperty(kv[0], kv[1]);
			}
			st.insert("members", m);
		}
	}

	/** Adds a club's route with one departure in n days to the backend stand-in (clubs publish routes outside the app). */
	static String addRoute(String name, String from, int n) {
		stubserver.Store st = BackendServer.start().store;
		synchronized (st) {
			String id = st.nextId(), day = java.time.LocalDate.now().plusDays(n).toString();
			JsonObject f = new JsonObject();
			for (String[] kv : new String[][] {{"formatId", id}, {"formatName", name}, {"formatType", "1"}, {"creatorType", "1"},
					{"startPlace", from}, {"endPlace", "桂林"}, {"labelKey", "1"}, {"upperLimit", "10"}, {"interested_num", "0"},
					{"imgSmall", ""}, {"createDate", stubserver.Store.now()}}) {
				f.addProperty(kv[0], kv[1]);
			}
			st.insert("formats", f);
			JsonObject r = new JsonObject();
			for (String[] kv : new String[][] {{"releaseId", st.nextId()}, {"formatId", id}, {"startDate", day}, {"endDate", day},
					{"deadline", day}, {"adultPrice", "100.00"}, {"childPrice", "0.00"}, {"leaderName", "小雅"}}) {
				r.addProperty(kv[0], kv[1]);
			}
			st.insert("releases", r);
			return id;
		}
	}
}
