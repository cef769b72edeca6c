/*
 * Tests a spot's details screen. openDetails launches it for a spot id and waits for the title,
 * and PayShopTest and SceneryCommentTest reuse it. The first test checks the shown details and
 * ticket prices and swipes the photo pager. It also checks the intents for calling, navigation,
 * the special and notice pages, and the ticket notice. The second test covers a free spot without
 * its own phone: its sales buttons are hidden, its call goes to the service line, and no call is
 * made when the SIM is absent.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.poi.ImagePagerActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SceneryDetailsTest extends ScenicTestSupport {

	/** The details screen as the home map's list opens it. */
	static SceneryDetailsActivity openDetails(String poiId) {
		SceneryDetailsActivity d = launch(SceneryDetailsActivity.class,
				new Intent(app(), SceneryDetailsActivity.class).putExtra("sceneryId", poiId));
		TextView title = (TextView) d.findViewById(R.id.tvTitle);
		// The title fills once the details arrive, so a non-empty title marks the screen as
		// loaded; the idle then lets the other views bind.
		waitFor("the details", () -> title.getText().length() > 0);
		idle(100);
		return d;
	}

	private static Intent tapFor(SceneryDetailsActivity d, int id) {
		click(d, id);
		return nextStarted();
	}

	private static Intent call(SceneryDetailsActivity d, String prompt) {
		click(d, R.id.btnTel);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(dialog).contains(prompt));
		clickText(dialog, "拨打");
		// Robolectric returns null here when nothing was started, which the no-SIM case relies on.
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void aSpotShowsItsDetailsPhotosTicketsAndLinks() {
		SceneryDetailsActivity d = openDetails("1");
		List<String> shown = texts(d.getWindow().getDecorView());
		assertTrue(shown.containsAll(List.of("世界之窗", "深圳市南山区深南大道9037号", "22:00停止售票", "3", "成人票", "¥200.00", "¥220.00",
				"儿童票", "¥100.00", "票种说明 >")));

		click(d, R.id.tvPicNum);
		ImagePagerActivity photos = follow(ImagePagerActivity.class);
		View root = photos.getWindow().getDecorView();
		assertTrue(texts(root).contains("1/3"));
		// The photo pager is taken as the first child of the content view's first child; the
		// instanceof check guards that layout assumption.
		View pager = ((ViewGroup) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertTrue(pager instanceof ViewPager);
		// Dragging right to left from x 250 to x 30 swipes to the next photo, moving the counter
		// from 1/3 to 2/3.
		drag(pager, 250, 200, 30, 200);
		waitFor("the second photo", () -> texts(root).contains("2/3"));

		assertEquals("tel:0755-26608000", call(d, "是否拨打客服电话  0755-26608000").getDataString());
		Intent navi = tapFor(d, R.id.btnNavi);
		assertEquals(RoutePlanningActivity.class.getName(), navi.getComponent().getClassName());
		assertEquals(113.9735, navi.getDoubleExtra("longitude", 0), 1e-6);
		// The special button passes the spot's HTML text in the webUrl extra, not a URL.
		assertEquals("<p>汇集世界著名景观的大型主题公园。</p>", tapFor(d, R.id.btnSpecial).getStringExtra("webUrl"));
		assertEquals("预订须知", tapFor(d, R.id.btnInfor).getStringExtra("title"));
		tap(d, "票种说明 >");
		Intent notice = nextStarted();
		// The ticket notice opens as type 2 with a URL built from the notice path and the ticket's
		// poiItemId, 11 here.
		assertEquals(2, notice.getIntExtra("type", 0));
		assertTrue(notice.getStringExtra("webUrl").startsWith("http://api.example/CarFormat_Server/poiInfo/getDyfooTicketNotice?"));
		assertTrue(notice.getStringExtra("webUrl").contains("poiItemId=11"));
	}

	@Test
	public void aFreeSpotWithoutPhoneHidesSalesAndCallsTheServiceLineUnlessThereIsNoSim() {
		SceneryDetailsActivity d = openDetails("4");
		// Spot 4 is free, so the time and pay-at-store buttons are hidden.
		assertEquals(View.GONE, d.findViewById(R.id.btnTime).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btnPayShop).getVisibility());
		assertEquals("tel:40000-00000", call(d, "是否拨打客服电话  40000-00000").getDataString());

		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM absent, the call is refused with a toast, the dialog is dismissed and no
		// intent is started.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertNull(call(d, "是否拨打客服电话  40000-00000"));
		assertEquals("请确认sim卡是否插入或者sim卡暂时不可用！", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
