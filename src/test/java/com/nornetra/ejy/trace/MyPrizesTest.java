/*
 * Lists prizes the user found in a hunt, claims one through the exchange screen, and checks that
 * expired or declined prizes stay unclaimed. The found helper writes a prize and a record for user
 * 1 straight into the BackendServer store, with get_type "0" and the given deadline as get_date.
 * The state helper reads get_type back so a test can see what the store holds after a claim. The
 * claimedInList helper treats a row as claimed when its get_type is "1". The openPrize helper
 * opens a row by its name.
 */
package com.nornetra.ejy.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.model.GiftInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class MyPrizesTest extends AppTestSupport {

	/** A prize found by user 1 in the hunt, claimable until deadline; returns its during_prize_id. */
	private static String found(String name, String deadline) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// The one id is used as prize_id, recordId and during_prize_id alike, so state can
			// find the record by the value found returns.
			String id = "t" + st.nextId();
			st.insert("prizes", J.obj("prize_id", id, "prize_name", name, "prize_img", "http://images.example:8099/prize/" + id + ".png",
					"prize_bigImg", "http://images.example:8099/prize/" + id + "_big.png", "prize_info", name + "一份"));
			// get_date is the claim deadline, and get_code is the pickup code the exchange page
			// shows.
			st.insert("prizeRecords", J.obj("recordId", id, "userId", "1", "during_id", "1", "prize_id", id, "during_prize_id", id,
					"get_code", "246810", "get_type", "0", "get_date", deadline, "createDate", Store.now()));
			return id;
		}
	}

	private static String state(String duringPrizeId) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			return J.s(st.find("prizeRecords", "during_prize_id", duringPrizeId), "get_type");
		}
	}

	private static boolean claimedInList(MyGiftActivity gifts, String name) {
		ListView list = (ListView) gifts.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			GiftInfo g = (GiftInfo) list.getAdapter().getItem(i);
			if (name.equals(g.prize_name) && "1".equals(g.get_type)) {
				return true;
			}
		}
		return false;
	}

	private static ExchangeActivity openPrize(MyGiftActivity gifts, String name) {
		clickText(gifts.findViewById(R.id.listview), name);
		return follow(ExchangeActivity.class);
	}

	@Test
	public void aFoundPrizeIsListedAndClaimed() {
		// A far-future deadline keeps the prize claimable.
		String prize = found("车载冰箱", "2030-12-31 23:59:59");
		MainActivity main = startApp();
		logIn();
		main.mTabWidget.getChildTabViewAt(4).performClick();
		idle(200);
		click(main, R.id.layout_goods_mine);
		MyGiftActivity gifts = follow(MyGiftActivity.class);
		ExchangeActivity exchange = openPrize(gifts, "车载冰箱");
		idle(100);
		// The exchange page loads a web page whose URL ends with the record's pickup code.
		assertTrue(shadowOf((WebView) exchange.findViewById(R.id.mywebView)).getLastLoadedUrl().endsWith("&get_code=246810"));
		click(exchange, R.id.btn);
		// The button only asks for confirmation; the claim is sent when OK is tapped.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.dialog_ok).performClick();
		waitFor("the claim", exchange::isFinishing);
		assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
		// A claim sets get_type to "1" in the store.
		assertEquals("1", state(prize));
		// Handing the result back to the gift list makes it reload.
		returnResult(gifts, exchange);
		waitFor("the list to reload", () -> claimedInList(gifts, "车载冰箱"));
		ExchangeActivity again = openPrize(gifts, "车载冰箱");
		// Reopened after the claim, the button reads "已兑换".
		assertEquals("已兑换", ((Button) again.findViewById(R.id.btn)).getText().toString());
	}

	@Test
	public void anExpiredPrizeCannotBeClaimedAndDecliningClaimsNothing() {
		// A past deadline makes the button read "已过期".
		found("行李箱", "2020-01-01 00:00:00");
		String kept = found("保温杯", "2030-12-31 23:59:59");
		logIn();
		MyGiftActivity gifts = launch(MyGiftActivity.class);
		ExchangeActivity expired = openPrize(gifts, "行李箱");
		assertEquals("已过期", ((Button) expired.findViewById(R.id.btn)).getText().toString());
		Dialog before = ShadowDialog.getLatestDialog();
		click(expired, R.id.btn);
		// Tapping the expired button opens no new dialog, so the latest dialog is still the one
		// seen before.
		assertTrue(ShadowDialog.getLatestDialog() == before);

		ExchangeActivity exchange = openPrize(gifts, "保温杯");
		click(exchange, R.id.btn);
		Dialog ask = ShadowDialog.getLatestDialog();
		// A different dialog object shows that this tap opened a fresh confirmation.
		assertNotSame(before, ask);
		ask.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(exchange.isFinishing());
		// Cancel closes the dialog, keeps the screen open and leaves get_type at "0".
		assertEquals("0", state(kept));
	}
}
