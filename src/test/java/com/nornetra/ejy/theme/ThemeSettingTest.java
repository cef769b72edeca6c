/*
 * Checks the theme colour chosen on the styles screen. Picking a colour only previews it. OK
 * stores the style number under "styles" in the "styles" preferences and switches open screens to
 * the matching gradient. Cancel keeps the stored number, and screens opened later take their
 * colour from it. The stored helper returns -1 when nothing is saved. The drawnFrom helper gives
 * the drawable resource a view's background was inflated from.
 */
package com.nornetra.ejy.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.poi.PoiAddCommentActivity;
import com.nornetra.ejy.usercenter.SettingActivity;

import org.junit.Test;

public class ThemeSettingTest extends AppTestSupport {

	private static int stored() {
		return app().getSharedPreferences("styles", Context.MODE_PRIVATE).getInt("styles", -1);
	}

	private static int drawnFrom(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aChosenColourIsStoredAndTheOpenScreensFollowIt() {
		MainActivity main = startApp();
		logIn();
		// Child tab 4 opens the page that holds userImg and the settings entry.
		main.mTabWidget.getChildTabViewAt(4).performClick();
		idle(200);
		View menuBar = main.findViewById(R.id.userImg);
		// Climbs from userImg to the nearest ThemeLinearlayout ancestor, which is the themed menu
		// bar whose background is checked.
		while (!(menuBar instanceof ThemeLinearlayout)) {
			menuBar = (View) menuBar.getParent();
		}
		assertEquals(R.drawable.shape_of_gradient_color_theme_to_light, drawnFrom(menuBar));
		click(main, R.id.layout_setting);
		SettingActivity settings = follow(SettingActivity.class);
		click(settings, R.id.layout_optional_style);
		StylesSettingActivity styles = follow(StylesSettingActivity.class);
		click(styles, R.id.bg_style_set_5);
		int colour5 = app().getResources().getColor(R.color.bg_style_5);
		// Picking a colour repaints the preview straight away but saves nothing yet.
		assertEquals(colour5, ((ColorDrawable) styles.findViewById(R.id.themeRelativelayout1).getBackground()).getColor());
		assertEquals(-1, stored());
		click(styles, R.id.btn_style_ok);
		assertTrue(styles.isFinishing());
		// OK saves 5 and repaints screens that are already open, both the settings bar and the
		// menu bar behind it.
		assertEquals(5, stored());
		assertEquals(R.drawable.shape_of_gradient_color_style5_to_light, drawnFrom(settings.findViewById(R.id.actionBar)));
		assertEquals(R.drawable.shape_of_gradient_color_style5_to_light, drawnFrom(menuBar));
	}

	@Test
	public void cancellingKeepsTheColourAndLaterScreensTakeTheStoredOne() {
		// commit writes synchronously, so the number is saved before the styles screen reads it.
		app().getSharedPreferences("styles", Context.MODE_PRIVATE).edit().putInt("styles", 3).commit();
		StylesSettingActivity styles = launch(StylesSettingActivity.class);
		click(styles, R.id.bg_style_set_7);
		// Cancelling after picking 7 finishes the screen and keeps 3 stored.
		click(styles, R.id.btn_style_cancel);
		assertTrue(styles.isFinishing());
		assertEquals(3, stored());
		PoiAddCommentActivity comment = launch(PoiAddCommentActivity.class);
		GradientDrawable submit = (GradientDrawable) comment.findViewById(R.id.submit).getBackground();
		// A screen started later tints its submit button with the stored style's colour.
		assertEquals(app().getResources().getColor(R.color.bg_style_3), submit.getColor().getDefaultColor());
	}
}
