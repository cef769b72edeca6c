/*
 * Checks where the banners of the home tab and the tours tab lead. Each check picks a page of the
 * banner pager, taps that page's fragment and compares the started screen and one key extra. The
 * home banners repeat in a cycle of five from page 200. A news banner leads to login until the
 * user is logged in.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.dynamic.InformationDetailsActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.market.CommodityDetailsActivity;

import org.junit.Test;

public class HomeBannerTest extends ScenicTestSupport {

	/** Shows the banner at the pager's position and taps it; returns the screen it starts. */
	private static Intent tapBanner(Fragment host, int position) {
		ViewPager pager = (ViewPager) host.getView().findViewById(R.id.viewpager_banner);
		waitFor("the banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		// Jumping without a smooth scroll and then idling makes the pager create the fragment for
		// that page.
		pager.setCurrentItem(position, false);
		idle(100);
		FragmentManager fm = host.getChildFragmentManager();
		// FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
		// so the tapped page is found by position without reaching into the adapter.
		fm.findFragmentByTag("android:switcher:" + R.id.viewpager_banner + ":" + position).getView().performClick();
		return nextStarted();
	}

	private static void assertOpens(Class<?> screen, String extra, String value, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// A null extra checks the screen alone, as for the login screen, which gets no extra to
		// compare.
		if (extra != null) {
			assertEquals(value, started.getStringExtra(extra));
		}
	}

	@Test
	public void eachHomeBannerOpensWhatItsTypeNames() {
		MainActivity main = openHome();
		Fragment home = tab(main, 0);
		// five banners loop from page 200: a spot, a news item, a web page, a route, a product
		assertOpens(SceneryDetailsActivity.class, "sceneryId", "1", tapBanner(home, 200));
		assertOpens(LoginActivity.class, null, null, tapBanner(home, 201));
		assertOpens(WebActivity.class, "webUrl", "http://files.example:8099/forum_html/news2.html", tapBanner(home, 202));
		assertOpens(TourItineraryActivity.class, "formatid", "1", tapBanner(home, 203));
		assertOpens(CommodityDetailsActivity.class, "productId", "1", tapBanner(home, 204));
		// Page 205 is five after 200 and shows the spot again, proving the cycle of five.
		assertOpens(SceneryDetailsActivity.class, "sceneryId", "1", tapBanner(home, 205));
	}

	@Test
	public void theToursTabBannerOpensItsRoute() {
		// The tours tab's pager starts at page 0, unlike the home tab's.
		Fragment tours = tab(openHome(), 3);
		assertOpens(TourItineraryActivity.class, "formatid", "1", tapBanner(tours, 0));
	}

	@Test
	public void aNewsBannerOpensTheNewsOnceLoggedIn() {
		// Once logged in, the same page 201 opens the news details instead of login.
		logIn();
		Fragment home = tab(openHome(), 0);
		assertOpens(InformationDetailsActivity.class, "contentId", "1", tapBanner(home, 201));
	}
}
