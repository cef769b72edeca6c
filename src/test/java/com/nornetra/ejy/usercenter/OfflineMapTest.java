/*
 * Drives the offline map screen from the Mine panel without logging in. It finds one city among
 * the 28 listed and downloads its map, pausing, resuming and finally deleting it. Each row's state
 * and progress are read through the adapter.
 */
package com.nornetra.ejy.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.MainActivity;

import org.junit.Test;

public class OfflineMapTest extends AppTestSupport {

	@Test
	public void downloadPauseResumeAndDeleteACityMapWithoutLoggingIn() {
		MainActivity main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_offline_map);
		MKOfflineMapActivity maps = follow(MKOfflineMapActivity.class);
		ListView list = (ListView) maps.findViewById(R.id.listview);
		// The test expects the city list to load exactly 28 rows; the search below scans that
		// many.
		waitFor("the cities", () -> list.getAdapter().getCount() == 28);
		int tianjin = -1;
		for (int i = 0; i < 28; i++) {
			if ("天津市".equals(row(list, i, R.id.tv_cityname))) {
				tianjin = i;
			}
		}
		// Copied into a local that is never reassigned so the wait lambdas can capture it.
		int at = tianjin;
		assertEquals("[未下载]", row(list, at, R.id.tv_state));

		shadowOf(list).performItemClick(at);
		waitFor("some progress", () -> "[正在下载]".equals(row(list, at, R.id.tv_state)) && !"0%".equals(row(list, at, R.id.tv_progress)));
		// A second tap on a downloading row pauses it; the progress read next must not move during
		// 1.5 seconds of idling.
		shadowOf(list).performItemClick(at);
		assertEquals("[继续下载]", row(list, at, R.id.tv_state));
		String paused = row(list, at, R.id.tv_progress);
		idle(1500);
		assertEquals("[继续下载]", row(list, at, R.id.tv_state));
		assertEquals(paused, row(list, at, R.id.tv_progress));

		shadowOf(list).performItemClick(at);
		waitFor("the map", () -> "[已下载]".equals(row(list, at, R.id.tv_state)));
		// The long-click listener is called directly; the row's child view index is its position
		// minus the first visible position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at - list.getFirstVisiblePosition()), at, at);
		shownDialog("确定删除该离线地图?").findViewById(R.id.dialog_ok).performClick();
		assertEquals("[未下载]", row(list, at, R.id.tv_state));
		assertEquals("", row(list, at, R.id.tv_progress));
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading the on-screen child, so rows
	 * that are off screen can be read too.
	 */
	private static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
