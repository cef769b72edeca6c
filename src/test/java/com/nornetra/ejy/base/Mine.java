package com.nornetra.ejy.base;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.widget.FragmentTabHost;

import org.robolectric.shadows.ShadowLooper;

/** The personal centre: MainActivity's fifth tab, as the tests of its jobs open it. */
public final class Mine {

	private Mine() {
	}

	/** Picks the fifth tab ("个人中心") and returns the personal centre's view. */
	public static View open(MainActivity main) {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(4).performClick();
		ShadowLooper.idleMainLooper();
		SlidingmenuFragment f = (SlidingmenuFragment) main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		assertNotNull(f);
		return f.getView();
	}

	/** Taps a row of the personal centre. */
	public static void tap(View mine, int id) {
		mine.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static String text(View mine, int id) {
		return ((TextView) mine.findViewById(id)).getText().toString();
	}
}
