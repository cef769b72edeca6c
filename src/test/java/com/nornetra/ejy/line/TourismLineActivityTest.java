/*
 * Tests TourismLineActivity, the route list reached either from a theme in TourismLineTypeActivity
 * (openTheme) or from the team tab of the line fragment. Routes are filtered by the current city,
 * 深圳. When that city has none, the list falls back to all cities and shows a toast. The team list
 * adds a create button that needs a login.
 */
package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.login.LoginActivity;

import org.junit.Test;

public class TourismLineActivityTest extends LineTestSupport {

	private static TourismLineActivity openTheme(String theme) {
		TourismLineFragment f = openLineTab();
		f.getView().findViewById(R.id.btnAll).performClick();
		TourismLineTypeActivity types = follow(TourismLineTypeActivity.class);
		clickRow((GridView) types.findViewById(R.id.gridView), theme);
		return follow(TourismLineActivity.class);
	}

	private static ListView list(TourismLineActivity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	@Test
	public void aThemeListsItsRoutesInMyCity() {
		TourismLineActivity a = openTheme("户外徒步");
		assertEquals("户外徒步", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		waitFor("the routes", () -> rowWith(list(a), "深圳-桂林山水5日自驾") >= 0);
		// The 广州 route must be missing, which shows the list is limited to the current city.
		assertEquals(-1, rowWith(list(a), "广州-阳朔3日游"));
		assertTrue(a.findViewById(R.id.btn_right).getVisibility() != View.VISIBLE);
	}

	@Test
	public void theTeamMenuListsFormationsAndOffersToCreateOne() {
		TourismLineFragment f = openLineTab();
		clickText(f.getView().findViewById(R.id.slidingTabs), "结伴出游");
		TourismLineActivity a = follow(TourismLineActivity.class);
		waitFor("the formations", () -> rowWith(list(a), "周末深圳湾骑行露营") >= 0);
		TextView create = (TextView) a.findViewById(R.id.btn_right);
		assertEquals("创建", create.getText().toString());
		// Without a login the create button leads to LoginActivity; after logIn the same button
		// opens CreateLineActivity.
		create.performClick();
		follow(LoginActivity.class);
		logIn();
		create.performClick();
		follow(CreateLineActivity.class);
	}

	@Test
	public void aThemeWithoutRoutesInMyCityShowsThoseOfAllCities() {
		TourismLineActivity a = openTheme("亲子游");
		waitFor("the routes of all cities", () -> rowWith(list(a), "广州-阳朔3日游") >= 0);
		assertEquals("当前城市暂无此类线路", toast());
	}

	@Test
	public void pullingDownReloadsAndPullingUpAtTheEndFindsNoMore() {
		TourismLineActivity a = openTheme("自驾游");
		waitFor("the routes", () -> rowWith(list(a), "深圳-桂林山水5日自驾") >= 0);
		// A route added after the first load only appears once the downward drag from y 60 to 400
		// reloads the list.
		addRoute("深圳-南澳骑行", "深圳", 8);
		View pull = a.findViewById(R.id.refresh_view);
		drag(pull, 60, 400);
		waitFor("the new route", () -> rowWith(list(a), "深圳-南澳骑行") >= 0);
		// After idling and jumping to the last row, an upward drag asks for another page; none
		// exists, so the no-more toast appears.
		idle(2000);
		list(a).setSelection(list(a).getCount() - 1);
		idle(100);
		drag(pull, 400, 60);
		waitFor("no more routes", () -> "无更多线路！".equals(toast()));
	}
}
