package com.nornetra.ejy.home.scenery;


import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

/** Helpers for the scenic-spot, POI, search and image jobs: the home map, texts shown, gestures, results. */
public abstract class ScenicTestSupport extends AppTestSupport {

	/** Starts the app (not the first run) and waits until the home map shows its banners and lists the first category. */
	protected static MainActivity openHome() {
		MainActivity main = startApp();
		ListView list = (ListView) main.findViewById(R.id.listview);
		ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_banner);
		waitFor("the home map", () -> banners.getAdapter() != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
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

	protected static void tap(Activity a, String text) {
		clickText(a.getWindow().getDecorView(), text);
	}

	/** A one-finger drag on the view from (x1, y1) to (x2, y2), in steps. */
	protected static void drag(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A tap at (x, y) of the view. */
	protected static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the screen to finish and hands its result to the screen that started it. */
	protected static void returnTo(Activity caller, Activity finished) {
		waitFor("the screen to finish", finished::isFinishing);
		returnResult(caller, finished);
	}
}
