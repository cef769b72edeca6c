/*
 * Seeds two collected routes for a new user in the BackendServer store and opens them from the
 * Mine page. It opens one route with its id, then deletes both rows by swiping and checks the
 * store holds no collections for the user. The wrapped helper unwraps the list's adapter to the
 * app's FormatListAdapter. The swipeAndTap helper imitates a finger swipe and taps the revealed
 * menu button; both helpers are static so other tests can use them.
 */
package com.nornetra.ejy.usercenter;

import static com.nornetra.ejy.usercenter.ProfileTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.line.TourItineraryActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class CollectionTest extends AppTestSupport {

	@Test
	public void openACollectedLineThenSwipeToDeleteIt() {
		String phone = newUser();
		String id = J.s(user(phone), "userId");
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Collections are seeded with route ids 1 and 2 under the new user's id.
			st.insert("interests", J.obj("formatId", "1", "userId", id));
			st.insert("interests", J.obj("formatId", "2", "userId", id));
		}
		logIn(phone, "123456");
		MainActivity main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_collection_mine);
		CollectionActivity collection = follow(CollectionActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.listView);
		FormatListAdapter lines = (FormatListAdapter) wrapped(list);
		waitFor("my lines", () -> lines.getCount() == 2);
		assertEquals("广州-阳朔3日游", lines.getItem(0).formatName);

		shadowOf(list).performItemClick(0);
		TourItineraryActivity line = follow(TourItineraryActivity.class);
		assertEquals("2", line.getIntent().getStringExtra("formatid"));
		// Opening from the collection passes type 1 together with the route id.
		assertEquals(1, line.getIntent().getIntExtra("type", 0));
		back(line, collection);

		swipeAndTap(list, 0, "删除");
		waitFor("the deletion", () -> "删除收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the list", () -> lines.getCount() == 1);
		assertEquals("深圳-桂林山水5日自驾", lines.getItem(0).formatName);
		swipeAndTap(list, 0, "删除");
		// Deleting the last collection gives this toast and leaves the adapter empty.
		waitFor("the empty list", () -> "无任何线路收藏！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lines.getCount());
		synchronized (st) {
			assertTrue(st.where("interests", "userId", id).isEmpty());
		}
	}

	static ListAdapter wrapped(ListView list) {
		ListAdapter a = list.getAdapter();
		// The loop peels off every wrapper, such as the header adapter, until it reaches the app's
		// own adapter.
		while (a instanceof WrapperListAdapter) {
			a = ((WrapperListAdapter) a).getWrappedAdapter();
		}
		return a;
	}

	/** Swipes a row to the left, as a finger would, and taps the menu button with this title. */
	static void swipeAndTap(ListView list, int position, String action) {
		idle(100);
		// The child index is position plus headers minus the first visible position. For example,
		// position 0 with one header and nothing scrolled gives child 1.
		View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		// The swipe starts 10 px from the right edge at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, right = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		// Five moves of 60 px, 20 ms apart, are followed by an up 300 px left at 120 ms, so the
		// list sees a gradual horizontal drag.
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, right - 60 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, right - 300, y, 0));
		// The idle gives the row's menu time to open before buttons are searched.
		idle(300);
		ArrayList<View> found = new ArrayList<>();
		row.findViewsWithText(found, action, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view in the row must carry the title, and the title is used as the failure
		// message.
		assertEquals(action, 1, found.size());
		found.get(0).performClick();
	}
}
