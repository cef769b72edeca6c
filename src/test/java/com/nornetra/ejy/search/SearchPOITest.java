/*
 * Searches places from the home tab's search box. It checks that the results on the pager's second
 * page are grouped under type titles and that tapping a row opens its detail with the place id.
 * The rows helper renders each adapter row to read whether its title is visible, so the expected
 * list mixes bracketed type titles with place names in display order.
 */
package com.nornetra.ejy.search;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.scenery.ScenicTestSupport;
import com.nornetra.ejy.model.SearchPOI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchPOITest extends ScenicTestSupport {

	/** The rows as the list shows them: a type's title above its first row, then the names. */
	private static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++) {
			// Passing a null convertView inflates a fresh row, so the title's visibility depends
			// only on what the adapter decides for that position.
			View row = a.getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.tv_title);
			// Only the first row of each type shows its title. For example, "[景点]" comes before
			// 莲花山公园 but not before 荔枝公园.
			if (title.getVisibility() == View.VISIBLE) {
				out.add("[" + title.getText() + "]");
			}
			out.add(((SearchPOI) a.getItem(i)).formatname);
		}
		return out;
	}

	@Test
	public void placesFoundInTheCityAreGroupedByTypeAndOpenTheirDetails() {
		GlobalSearchActivity search = SearchLineTest.openSearch(1, R.id.edtSearch);
		assertEquals(1, ((ViewPager) search.findViewById(R.id.viewpager)).getCurrentItem());
		SearchLineTest.search(search, "福田");
		// The fragment is found by the tag that the support library's FragmentPagerAdapter gives
		// to page 1 of this pager.
		ListView list = (ListView) search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1")
				.getView().findViewById(R.id.listview);
		// Waits for more rows than headers, since the list starts out holding only its headers.
		waitFor("the places", () -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		assertEquals(List.of("[景点]", "莲花山公园", "荔枝公园", "[加油站]", "中石化加油站(福中路)", "中石油加油站(深南大道)",
				"[维养联网]", "车公庙汽车维修中心", "福田精洗车行", "[美食]", "潮汕牛肉火锅(华强北店)", "[酒店]", "福田商务酒店",
				"[交通站点]", "市民中心停车场", "[房车营地]", "梅林房车营地"), rows(list));
		idle(100);
		clickText(list, "莲花山公园");
		// Opening a place passes its id in the sceneryId extra, here "3".
		assertEquals("3", nextStarted().getStringExtra("sceneryId"));
	}
}
