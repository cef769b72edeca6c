/*
 * Exercises the scenic search screen reached from the home map's search button. openSearch waits
 * until the three labels have loaded. results reads the spot names from the list, skipping its
 * header views. search types a keyword and fires the keyboard's search action. The tests cover
 * filtering by label and by keyword, opening a result's details, clearing with back, and the
 * toasts for a blank keyword and for no match.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.model.POIInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ScenerySearchTest extends ScenicTestSupport {

	private static ScenerySearchActivity openSearch() {
		click(openHome(), R.id.btnSearch);
		ScenerySearchActivity search = follow(ScenerySearchActivity.class);
		GridView labels = (GridView) search.findViewById(R.id.gridView);
		waitFor("the labels", () -> labels.getAdapter().getCount() == 3);
		idle(100);
		return search;
	}

	private static List<String> results(ScenerySearchActivity search) {
		ListView list = (ListView) search.findViewById(R.id.listView);
		List<String> out = new ArrayList<>();
		// ListView positions include header views, so counting starts after them to reach the
		// first POIInfo item.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(((POIInfo) list.getAdapter().getItem(i)).formatname);
		}
		return out;
	}

	private static void search(ScenerySearchActivity search, String key) {
		EditText edit = (EditText) search.findViewById(R.id.editSearch);
		edit.setText(key);
		// onEditorAction with IME_ACTION_SEARCH runs the field's editor action listener the same
		// way the keyboard's search key does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void aLabelAndAKeywordFindSpotsNearbyThatOpenTheirDetails() {
		ScenerySearchActivity search = openSearch();
		tap(search, "公园");
		waitFor("the parks nearby", () -> results(search).equals(List.of("莲花山公园", "荔枝公园")));
		search(search, "荔枝");
		waitFor("the park named so", () -> results(search).equals(List.of("荔枝公园")));
		idle(100);
		tap(search, "荔枝公园");
		assertEquals("25", nextStarted().getStringExtra("sceneryId"));

		// Back empties the results but leaves the screen open, since a new search follows on the
		// same activity.
		click(search, R.id.btnBack);
		assertEquals(0, results(search).size());
		search(search, "莲花");
		waitFor("the spot named so", () -> results(search).equals(List.of("莲花山公园")));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndNoMatchIsToldSo() {
		ScenerySearchActivity search = openSearch();
		// A single space counts as an empty keyword, so the keyword is trimmed before being
		// checked.
		search(search, " ");
		assertEquals("请输入搜索关键字", toast());
		search(search, "故宫");
		waitFor("the empty answer", () -> "暂无数据，请稍后再试".equals(toast()));
		assertEquals(0, results(search).size());
	}
}
