/*
 * Tests TourismLineFragment, the line tab: the city-filtered route list, banners, menu tabs,
 * paging and pull-to-refresh. pickCity taps the city label, chooses a row in SelectCityActivity
 * and feeds its result back to the fragment's activity, and the list then reloads for that city.
 * When a city has no routes, routes of all cities are listed with a toast.
 */
package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.poi.SelectCityActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;

public class TourismLineFragmentTest extends LineTestSupport {

	private static View frame(TourismLineFragment f) {
		return f.getView().findViewById(R.id.rotate_header_list_view_frame);
	}

	private static ListView list(TourismLineFragment f) {
		return (ListView) f.getView().findViewById(R.id.listview);
	}

	private static void pickCity(TourismLineFragment f, String city) {
		f.getView().findViewById(R.id.tvCity).performClick();
		SelectCityActivity picker = follow(SelectCityActivity.class);
		clickRow((ListView) picker.findViewById(R.id.listview), city);
		returnResult(f.getActivity(), picker);
	}

	@Test
	public void routesInMyCityWithBannersMenusAndTheCityPicker() {
		TourismLineFragment f = openLineTab();
		View v = f.getView();
		ListView list = list(f);
		// The adapter holds one extra row ahead of the routes (see the 1 + 10 count below), so a
		// match is expected past position 0.
		waitFor("the routes of 深圳", () -> rowWith(list, "深圳-桂林山水5日自驾") > 0);
		assertEquals(-1, rowWith(list, "广州-阳朔3日游"));
		assertEquals("深圳", ((TextView) v.findViewById(R.id.tvCity)).getText().toString());
		ViewPager banners = (ViewPager) v.findViewById(R.id.viewpager_banner);
		waitFor("the banners", () -> banners.getAdapter() != null);
		assertEquals(2, banners.getAdapter().getCount());
		RecyclerView menus = (RecyclerView) v.findViewById(R.id.slidingTabs);
		waitFor("the menu tabs", () -> menus.getAdapter().getItemCount() == 4);

		pickCity(f, "广州");
		waitFor("the routes of 广州", () -> rowWith(list, "广州-阳朔3日游") > 0);
		assertEquals(-1, rowWith(list, "深圳-桂林山水5日自驾"));
		assertEquals("广州", ((TextView) v.findViewById(R.id.tvCity)).getText().toString());
	}

	@Test
	public void aCityWithoutRoutesShowsThoseOfAllCities() {
		TourismLineFragment f = openLineTab();
		waitFor("the routes of 深圳", () -> rowWith(list(f), "深圳-桂林山水5日自驾") > 0);
		addRoute("杭州-千岛湖2日游", "杭州", 6);
		pickCity(f, "北京");
		waitFor("the routes of all cities", () -> rowWith(list(f), "杭州-千岛湖2日游") > 0);
		assertEquals("当前城市暂无线路", toast());
		assertEquals("北京", ((TextView) f.getView().findViewById(R.id.tvCity)).getText().toString());
	}

	@Test
	public void swipingUpAtTheBottomLoadsTheNextPageUntilNoneIsLeft() {
		// Eleven 珠海 routes against pages of ten: the first load gives 1 + 10 adapter rows, the
		// second page adds the eleventh, and one more swipe finds nothing left.
		for (int i = 1; i <= 11; i++) {
			addRoute("珠海海岛游" + i, "珠海", 10);
		}
		TourismLineFragment f = openLineTab();
		pickCity(f, "珠海");
		ListView list = list(f);
		waitFor("the first page", () -> rowWith(list, "珠海海岛游") > 0);
		assertEquals(1 + 10, list.getAdapter().getCount());
		// Selecting the last row before the drag from y 330 to 40 puts the list at its end, which
		// is where an upward swipe loads more.
		list.setSelection(10);
		idle(100);
		drag(frame(f), 330, 40);
		waitFrames("the second page", () -> list.getAdapter().getCount() == 1 + 11);
		list.setSelection(11);
		idle(100);
		drag(frame(f), 330, 40);
		waitFrames("no more routes", () -> "没有更多线路！".equals(toast()));
	}

	@Test
	public void theFirstPageIsKeptUntilPulledDownAgain() {
		ListView first = list(openLineTab());
		waitFor("the routes of 深圳", () -> rowWith(first, "深圳-桂林山水5日自驾") > 0);
		addRoute("深圳-西涌露营", "深圳", 4);
		// After the screens are closed and the tab is reopened, the first page shows at once and a
		// route added in between stays hidden for a second, so the list is kept rather than
		// fetched again.
		closeScreens();
		TourismLineFragment f = openLineTab();
		ListView again = list(f);
		assertTrue(rowWith(again, "深圳-桂林山水5日自驾") > 0);
		idle(1000);
		assertEquals(-1, rowWith(again, "深圳-西涌露营"));
		PtrFrameLayout frame = (PtrFrameLayout) frame(f);
		drag(frame, 50, 450);
		waitFrames("the route added meanwhile", () -> rowWith(again, "深圳-西涌露营") > 0);
		// The refresh must also end: the header goes back above the frame and isRefreshing turns
		// false.
		waitFrames("the header to close", () -> frame.getHeaderView().getBottom() <= 0 && !frame.isRefreshing());
	}
}
