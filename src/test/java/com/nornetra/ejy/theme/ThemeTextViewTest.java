/*
 * Checks that ThemeTextView colours its text from the stored "styles" number, follows the theme
 * broadcast when the number changes, and falls back to default_color when the key is removed. A
 * plain Application is used, so the app's own start-up code does not run.
 */
package com.nornetra.ejy.theme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import com.nornetra.ejy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeTextViewTest {

	@Test
	public void textColourFollowsTheStoredStyleAndTheThemeBroadcast() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The number is written before the view is built and attached, so the first colour comes
		// from it.
		activity.getSharedPreferences("styles", Context.MODE_PRIVATE).edit().putInt("styles", 3).commit();
		ThemeTextView view = new ThemeTextView(activity, null);
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		root.addView(view);
		assertEquals(activity.getResources().getColor(R.color.bg_style_3), view.getCurrentTextColor());

		activity.getSharedPreferences("styles", Context.MODE_PRIVATE).edit().putInt("styles", 7).commit();
		activity.sendBroadcast(new Intent("NORNETRA_THEME_SETTING_BROADCAST"));
		// Idling the main looper delivers the broadcast to the view's receiver before the colour
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getResources().getColor(R.color.bg_style_7), view.getCurrentTextColor());

		// Removing the key leaves no stored style, which selects default_color.
		activity.getSharedPreferences("styles", Context.MODE_PRIVATE).edit().remove("styles").commit();
		activity.sendBroadcast(new Intent("NORNETRA_THEME_SETTING_BROADCAST"));
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getResources().getColor(R.color.default_color), view.getCurrentTextColor());
	}
}
