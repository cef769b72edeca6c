/*
 * Robolectric tests for the place list of a search category, reached from the home screen's search
 * field. openCategory goes home, opens the search, taps a category name and waits for places,
 * while names reads what the adapter holds. The tests then pull down to refresh, pull up for more
 * pages, change city and edit the keyword, with settle waiting between pulls so each drag starts
 * from rest.
 */
package com.nornetra.ejy.poi;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.scenery.ScenicTestSupport;
import com.nornetra.ejy.model.SearchPOI;
import com.nornetra.ejy.search.GlobalSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class POISearchListTest extends ScenicTestSupport {

	/** Opens the search's 吃住行 page from the services tab and taps the category. */
	private static POISearchListActivity openCategory(String name) {
		GlobalSearchActivity search = launchSearch();
		clickText(search.findViewById(R.id.viewpager), name);
		POISearchListActivity list = follow(POISearchListActivity.class);
		// The places arrive after the screen opens, so the method returns once at least one is in
		// the adapter.
		waitFor("the places", () -> names(list).size() > 0);
		return list;
	}

	private static GlobalSearchActivity launchSearch() {
		tab(openHome(), 1).getView().findViewById(R.id.edtSearch).performClick();
		GlobalSearchActivity search = follow(GlobalSearchActivity.class);
		// Lets the search pages settle before a category is tapped.
		idle(300);
		return search;
	}

	private static List<String> names(POISearchListActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		List<String> out = new ArrayList<>();
		// The adapter is read rather than the row views, so places scrolled out of sight still
		// count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((SearchPOI) list.getAdapter().getItem(i)).formatname);
		}
		return out;
	}

	/** Waits until the pulled header or footer has slid back and the list can be pulled again. */
	private static void settle(View pull) {
		// Child 1 of the pull view is the header text and child 2 the footer text.
		TextView head = (TextView) ((ViewGroup) pull).getChildAt(1), foot = (TextView) ((ViewGroup) pull).getChildAt(2);
		waitFor("the pull to settle", () -> !head.isShown() && !foot.isShown() && "下拉刷新".equals(head.getText().toString())
				&& "上拉加载更多".equals(foot.getText().toString()));
	}

	@Test
	public void aCategoryListsItsPlacesPullsToRefreshOrForMoreAndSwitchesCity() {
		POISearchListActivity places = openCategory("景点");
		assertEquals(10, names(places).size());
		assertEquals("世界之窗", names(places).get(0));
		View pull = places.findViewById(R.id.refresh_view);
		// Drags 350 px down from near the top: a pull to refresh.
		drag(pull, 100, 50, 100, 400);
		waitFor("the refresh", () -> findText(pull, "刷新成功") != null);
		// A refresh reloads the first page, so the count stays 10.
		assertEquals(10, names(places).size());
		settle(pull);

		ListView list = (ListView) places.findViewById(R.id.listview);
		// Scrolls to the last of the 10 rows so an upward drag reaches the footer.
		list.setSelection(9);
		idle(200);
		drag(pull, 100, 400, 100, 50);
		// The second page brings one more place.
		waitFor("the next page", () -> names(places).size() == 11);
		settle(pull);
		list.setSelection(10);
		idle(200);
		drag(pull, 100, 400, 100, 50);
		// A third pull finds nothing more and says so.
		waitFor("the end", () -> "无更多搜索结果！".equals(toast()));

		click(places, R.id.btn_right);
		SelectCityActivity picker = follow(SelectCityActivity.class);
		waitFor("the cities", () -> findText(picker.getWindow().getDecorView(), "北京") != null);
		tap(picker, "北京");
		// The chosen city comes back as a result and the list is loaded again for it.
		returnTo(places, picker);
		waitFor("the places of Beijing", () -> names(places).equals(List.of("故宫博物院", "颐和园")));
	}

	@Test
	public void eachEditOfTheKeywordSearchesAgain() {
		POISearchListActivity places = openCategory("景点");
		EditText key = (EditText) places.findViewById(R.id.edt_search);
		key.setText("公园");
		waitFor("the parks", () -> names(places).equals(List.of("莲花山公园", "深圳湾公园", "大梅沙海滨公园", "荔枝公园")));
		// A keyword with no match empties the list and shows a toast.
		key.setText("公园X");
		waitFor("no match", () -> "无搜索结果！".equals(toast()));
		assertEquals(0, names(places).size());
	}
}
