package com.nornetra.ejy.line;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.guide.SplashActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** What the tests of the tour-line screens share: the app's start, results handed back, texts on screen. */
abstract class LineTestSupport extends AppTestSupport {

	/** Starts the app from its launcher as a returning user and opens the fourth tab, the routes. */
	static TourismLineFragment openLineTab() {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		launch(SplashActivity.class);
		MainActivity main = follow(MainActivity.class);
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

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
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
