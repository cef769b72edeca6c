/*
 * Checks the home tab's category entries: the two horizontal strips and the all-categories popup
 * each start a screen, whose class and extras are compared. A strip is scrolled to the entry's
 * position before the tap so that its view exists. The popup is opened anew for each entry, and
 * the latest popup window is taken as it. The technicians' Q&A entry leads to login until the user
 * is logged in.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.home.service.MapNearbyActivity;
import com.nornetra.ejy.home.service.TechniciansActivity;
import com.nornetra.ejy.line.TourismLineActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.shop.ShopActivity;

import java.util.Map;

import org.junit.Test;

public class HomeCategoryTest extends ScenicTestSupport {

	private static Intent tapInStrip(MainActivity main, int strip, int position, String text) {
		RecyclerView tabs = (RecyclerView) main.findViewById(strip);
		// A RecyclerView binds only the rows near the visible range, so scrolling to the position
		// first gives clickText a view carrying the text.
		tabs.scrollToPosition(position);
		idle(100);
		clickText(tabs, text);
		return nextStarted();
	}

	private static Intent tapInPopup(MainActivity main, String text) {
		click(main, R.id.btnAll);
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		// The 全部分类 heading proves that the latest popup window is the categories one, not an
		// earlier window.
		assertTrue(texts(popup).contains("全部分类"));
		clickText(popup, text);
		return nextStarted();
	}

	/**
	 * The map extra comes back as a raw Serializable; the annotation only silences the unchecked
	 * cast below.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void theStripsAndTheAllCategoriesPopupOpenTheirTargets() {
		MainActivity main = openHome();
		Intent web = tapInStrip(main, R.id.slidingTabs, 3, "自驾攻略");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://files.example:8099/forum_html/news1.html", web.getStringExtra("webUrl"));

		Intent route = tapInStrip(main, R.id.littleTabs, 4, "景点线路");
		assertEquals(TourismLineActivity.class.getName(), route.getComponent().getClassName());
		// The route list receives the list URL plus the query map it will send, whose start place
		// is the city 深圳.
		assertEquals("http://server.example/CarFormat_Server/clubFormatInfo/v2/getList", route.getStringExtra("urlpath"));
		Map<String, String> query = (Map<String, String>) route.getSerializableExtra("map");
		assertEquals("深圳", query.get("startPlace"));
		assertEquals("1", query.get("formatType"));

		Intent nearby = tapInPopup(main, "主题乐园");
		assertEquals(MapNearbyActivity.class.getName(), nearby.getComponent().getClassName());
		// The popup passes the whole category item, so its menu_name is compared along with the
		// city.
		assertEquals("主题乐园", ((POIAllItemData) nearby.getSerializableExtra("poi")).menu_name);
		assertEquals("深圳", nearby.getStringExtra("city"));
		assertEquals(WebActivity.class.getName(), tapInPopup(main, "旅游资讯").getComponent().getClassName());
		// Logged out, 技师问答 leads to login; the next test covers the logged-in branch.
		assertEquals(LoginActivity.class.getName(), tapInPopup(main, "技师问答").getComponent().getClassName());
		assertEquals(ShopActivity.class.getName(), tapInPopup(main, "商城").getComponent().getClassName());
	}

	@Test
	public void theTechniciansEntryOpensTheForumOnceLoggedIn() {
		logIn();
		assertEquals(TechniciansActivity.class.getName(), tapInPopup(openHome(), "技师问答").getComponent().getClassName());
	}
}
