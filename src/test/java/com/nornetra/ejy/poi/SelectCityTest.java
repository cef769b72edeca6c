/*
 * Drives the city picker opened from the home screen's city label. It checks four things: picking
 * a city reloads the home list, a city with no spots leaves the list empty with a message, the
 * search filter and the side-bar letter index narrow and scroll the list, and the city in the
 * header is sent back as the activity result. Each test starts with openPicker, which waits until
 * the list is filled. The cities method then changes the filter and reads the adapter again, so
 * each assertion sees the rows for that filter alone.
 */
package com.nornetra.ejy.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.home.scenery.ScenicTestSupport;
import com.nornetra.ejy.widget.SideBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SelectCityTest extends ScenicTestSupport {

	private static SelectCityActivity openPicker(MainActivity main) {
		click(main, R.id.tvCity);
		SelectCityActivity picker = follow(SelectCityActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		// The adapter count includes header rows, and the unfiltered list holds ten cities. A
		// count above ten therefore means both the header and the cities are in place.
		waitFor("the cities", () -> list.getAdapter().getCount() > 10);
		return picker;
	}

	private static List<String> cities(SelectCityActivity picker, String filter) {
		((EditText) picker.findViewById(R.id.edt_search)).setText(filter);
		// Gives the text watcher's filtering time to post its result before the adapter is read
		// again.
		idle(100);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		List<String> out = new ArrayList<>();
		// Adapter positions include the headers, so counting starts after them. Reading a header
		// row would make the cast to City fail.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(((City) list.getAdapter().getItem(i)).cityName);
		}
		return out;
	}

	@Test
	public void aCityPickedByItsPinyinReloadsTheHomeMapThere() {
		MainActivity main = openHome();
		SelectCityActivity picker = openPicker(main);
		// The pinyin prefix "guang" must match exactly one city.
		assertEquals(List.of("广州"), cities(picker, "guang"));
		tap(picker, "广州");
		returnTo(main, picker);

		assertEquals("广州", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The home list reloads asynchronously, so the wait ends only when it holds the two spots
		// of the new city, with 广州塔 first.
		waitFor("the spots of Guangzhou", () -> list.getAdapter().getCount() == 2
				&& "广州塔".equals(((POIInfo) list.getAdapter().getItem(0)).formatname));
	}

	@Test
	public void aHotCityWithoutSpotsLeavesTheMapEmptyAndSaysSo() {
		MainActivity main = openHome();
		SelectCityActivity picker = openPicker(main);
		tap(picker, "上海");
		returnTo(main, picker);
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The empty reply only shows as this toast. The list stays empty, distance stays the
		// checked sort, and the sort button is disabled.
		waitFor("the empty answer", () -> "暂无数据，请稍后再试".equals(toast()));
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(((RadioButton) main.findViewById(R.id.rbDistance)).isChecked());
		assertFalse(main.findViewById(R.id.rbSort).isEnabled());
	}

	@Test
	public void theFilterTakesNamePinyinOrInitialAndTheSideBarJumpsToALetter() {
		SelectCityActivity picker = openPicker(openHome());
		assertEquals(List.of("杭州"), cities(picker, "杭"));
		assertEquals(List.of("宁波"), cities(picker, "NingBo"));
		// A single initial matches every city whose pinyin starts with it, here two.
		assertEquals(List.of("上海", "深圳"), cities(picker, "s"));
		assertTrue(cities(picker, "x").isEmpty());
		assertEquals(10, cities(picker, "").size());

		SideBar bar = (SideBar) picker.findViewById(R.id.sidebar);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		// The bar is split into 27 equal cells. A point 14.5 cells down is the middle of the cell
		// with index 14. For example, on a 540 px bar each cell is 20 px and the touch lands at y
		// = 290.
		float cell = bar.getHeight() / 27f;
		touch(bar, 5, cell * 14.5f); // "N"
		idle(100);
		// After the jump, the first visible row must be the first city under that letter.
		assertEquals("宁波", ((City) list.getAdapter().getItem(list.getFirstVisiblePosition())).cityName);
	}

	@Test
	public void theLocatedCityIsPickedFromTheHeader() {
		SelectCityActivity picker = openPicker(openHome());
		// Child 0 is the header row, which holds the located city.
		clickText(((ListView) picker.findViewById(R.id.listview)).getChildAt(0), "深圳");
		waitFor("the pick", picker::isFinishing);
		// Picking from the header finishes the picker with result code 1018 and the city name in
		// the "city" extra.
		assertEquals(1018, shadowOf(picker).getResultCode());
		assertEquals("深圳", shadowOf(picker).getResultIntent().getStringExtra("city"));
	}
}
