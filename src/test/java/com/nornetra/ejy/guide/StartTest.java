/*
 * Follows the app's start-up through four cases. They are the first-run guide into the main
 * screen, the dictionary sync from the splash screen, the splash without a network, and the
 * welcome screen when its cover cannot load. The tab test walks the five tabs of the main screen
 * and checks the fragment class found under each current tab tag, skipping the centre one. The
 * other tests set the first-open flag to false so the splash goes past the guide. The cover test
 * swaps the cover address in the stub server's data and restores it in a finally block so later
 * tests see the original.
 */
package com.nornetra.ejy.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.base.SlidingmenuFragment;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.scenery.SceneryFragemnt;
import com.nornetra.ejy.home.service.ServiceFragment;
import com.nornetra.ejy.line.TourismLineFragment;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.FragmentTabHost;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class StartTest extends AppTestSupport {

	@Test
	public void firstStartShowsTheGuideThenMainWithItsTabs() {
		// Robolectric must have created the app's own application class.
		assertTrue(app() instanceof BaseApplication);
		launch(SplashActivity.class);
		ViewGroupActivity guide = follow(ViewGroupActivity.class);
		click(guide, R.id.btn_guide_start);
		MainActivity main = follow(MainActivity.class);
		// Leaving the guide clears the first-open flag.
		assertFalse(SharedPreferencesUtil.getFristOpenApp(main));

		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
		Class<?>[] expected = { SceneryFragemnt.class, ServiceFragment.class, null, TourismLineFragment.class,
				SlidingmenuFragment.class };
		for (int i = 0; i < expected.length; i++) {
			if (expected[i] == null) {
				continue; // the centre button: the group map once logged in
			}
			// Idling after switching tabs lets the tab host add the fragment before it is looked
			// up by tag.
			tabs.setCurrentTab(i);
			idle(200);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
			assertNotNull(shown);
			assertEquals(expected[i], shown.getClass());
		}
	}

	@Test
	public void dictionarySyncFillsTheTypeTablesAndTheCache() {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		launch(SplashActivity.class);
		// The sync counts as finished once time7 is neither empty nor "0"; only then are the type
		// tables and the cache checked.
		waitFor("type7 to be stored", () -> !"".equals(SharedPreferencesUtil.getTime7(app()))
				&& !"0".equals(SharedPreferencesUtil.getTime7(app())));
		SQLiteDatabase db = new AppSQLite(app()).getReadableDatabase();
		Cursor c = db.rawQuery("select count(*) from type1", null);
		c.moveToFirst();
		// The row count only has to be above zero; the rows themselves come from the stub server.
		assertTrue(c.getInt(0) > 0);
		c.close();
		assertNotNull(ACache.get(app()).getAsObject("type1"));
		assertNotNull(ACache.get(app()).getAsObject("provinces"));
		MainActivity main = follow(MainActivity.class);
		waitFor("the banners", () -> ((ViewPager) main.findViewById(R.id.viewpager_banner)).getAdapter() != null);
	}

	@Test
	public void withoutNetworkTheSplashGoesStraightOn() {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the splash starts the next screen and
		// finishes during launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = launch(SplashActivity.class);
		assertNotNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void theWelcomeScreenGoesOnWhenItsCoverFailsToLoad() {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
		Store st = BackendServer.start().store;
		String cover = st.data.get("cover").getAsString();
		st.data.addProperty("cover", "http://images.example:8099/cover/missing.bmp"); // not on the file host
		try {
			launch(WelcomeActivity.class);
			// Declining the update offer lets start-up go on to the main screen despite the failed
			// cover.
			shownDialog("发现新版本，是否选择更新？").findViewById(R.id.dialog_cancel).performClick();
			follow(MainActivity.class);
		} finally {
			st.data.addProperty("cover", cover);
		}
	}
}
