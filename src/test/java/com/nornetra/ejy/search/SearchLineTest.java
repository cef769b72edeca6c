/*
 * Exercises the global search opened from a tab's search button. It covers searching routes by
 * keyword or by hot label, opening a found route, and the search history stored in the app's
 * SQLite table. The openSearch and search helpers are shared with SearchPOITest. The history
 * helper reads the historicalsearch table directly in ascending _id order, so its assertions see
 * the order in which rows were stored.
 */
package com.nornetra.ejy.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.home.scenery.ScenicTestSupport;
import com.nornetra.ejy.line.TourItineraryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchLineTest extends ScenicTestSupport {

	/** The search as the tours tab's search button opens it (the routes page). */
	static GlobalSearchActivity openSearch(int tab, int button) {
		// The tab index and the button id choose which entry point, and so which pager page, the
		// search opens on. The idle lets the first page load.
		tab(openHome(), tab).getView().findViewById(button).performClick();
		GlobalSearchActivity search = follow(GlobalSearchActivity.class);
		idle(300);
		return search;
	}

	static void search(GlobalSearchActivity search, String key) {
		EditText edit = (EditText) search.findViewById(R.id.edt_search);
		edit.setText(key);
		// Setting the text alone starts no search; the editor action IME_ACTION_SEARCH is what
		// starts it.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static List<String> history() {
		SQLiteDatabase db = new AppSQLite(app()).getReadableDatabase();
		List<String> out = new ArrayList<>();
		// The try-with-resources block closes the cursor, and rows come back in ascending _id
		// order.
		try (Cursor c = db.rawQuery("select content from historicalsearch order by _id", null)) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	@Test
	public void aRouteFoundByKeywordOrHotLabelOpensAndTheKeyIsRemembered() {
		GlobalSearchActivity search = openSearch(3, R.id.btnSearch);
		View page = search.findViewById(R.id.viewpager);
		waitFor("the hot labels", () -> findText(page, "露营") != null);
		search(search, "桂林");
		waitFor("the route", () -> findText(page, "深圳-桂林山水5日自驾") != null);
		clickText(page, "深圳-桂林山水5日自驾");
		assertEquals(TourItineraryActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening a route after a keyword search leaves only that keyword in the history.
		assertEquals(List.of("桂林"), history());

		search(search, "");
		clickText(page, "露营");
		waitFor("the camping route", () -> findText(page, "周末深圳湾骑行露营") != null);
		// Tapping a hot label copies the label into the search box and searches for it.
		assertEquals("露营", ((EditText) search.findViewById(R.id.edt_search)).getText().toString());
		// The newer key comes first even though rows are read by ascending _id, so the history is
		// stored newest first.
		assertEquals(List.of("露营", "桂林"), history());
	}

	@Test
	public void theHistoryKeepsTheFiveNewestUntilClearedAndNoMatchIsToldSo() {
		GlobalSearchActivity search = openSearch(3, R.id.btnSearch);
		// Six searches run back to back and none of them matches a route.
		for (String key : new String[] {"一", "二", "三", "四", "五", "六"}) {
			search(search, key);
		}
		waitFor("no result", () -> "没有搜索结果！".equals(toast()));
		// Only five keys are kept. The oldest, "一", is dropped and the rest are stored newest
		// first.
		assertEquals(List.of("六", "五", "四", "三", "二"), history());

		// A fresh search page reads the stored history, so both the oldest and the newest kept
		// keys show.
		search = openSearch(3, R.id.btnSearch);
		View page = search.findViewById(R.id.viewpager);
		waitFor("the history", () -> findText(page, "二") != null);
		assertTrue(findText(page, "六") != null);
		clickText(page, "清除搜索历史");
		assertTrue(history().isEmpty());
		// After clearing, both the table and the history heading are gone.
		assertFalse(texts(page).contains("搜索历史"));
	}
}
