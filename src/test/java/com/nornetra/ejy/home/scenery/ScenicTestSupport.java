package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.guide.SplashActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

/** Helpers for the scenic-spot, POI, search and image jobs: the home map, taps by text, gestures, results. */
public abstract class ScenicTestSupport extends AppTestSupport {

	/** Starts the app (not the first run) and waits until the home map lists the first category. */
	protected static MainActivity openHome() {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		launch(SplashActivity.class);
		MainActivity main = follow(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.listview);
		waitFor("the home map's list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return main;
	}

	/** The fragment shown on the main screen's tab. */
	protected static Fragment tab(MainActivity main, int index) {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		idle(200);
		return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
	}

	protected static Store store() {
		return BackendServer.start().store;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts of the shown text views under root, in layout order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Taps the shown text under root as a finger would: its clickable view, or its row in a list or grid. */
	protected static void tap(View root, String text) {
		View v = find(root, text);
		assertNotNull("nothing shows \"" + text + "\"", v);
		for (View c = v; c != null; ) {
			ViewParent p = c.getParent();
			if (c.hasOnClickListeners()) {
				c.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
			if (p instanceof AdapterView) {
				AdapterView<?> a = (AdapterView<?>) p;
				int pos = a.getPositionForView(c);
				a.performItemClick(c, pos, a.getItemIdAtPosition(pos));
				ShadowLooper.idleMainLooper();
				return;
			}
			c = p instanceof View ? (View) p : null;
		}
		fail("\"" + text + "\" cannot be tapped");
	}

	protected static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/** A one-finger drag on the view from (x, y1) to (x, y2), in steps. */
	protected static void drag(View v, float x, float y1, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y1, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y2, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A tap at (x, y) of the view. */
	protected static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Hands the finished screen's result back to the screen that started it, as Android does. */
	protected static void returnTo(Activity caller, Activity finished) {
		waitFor("the screen to finish", finished::isFinishing);
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		ShadowLooper.idleMainLooper();
	}
}
