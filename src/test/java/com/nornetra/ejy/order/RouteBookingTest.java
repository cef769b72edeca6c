/*
 * Robolectric tests that walk the route booking flow on screen and then read the stub backend's
 * store to check what was saved. A user is logged in first, then the store is seeded directly
 * through the static helpers, which add coupons and cancel unpaid orders. Each screen is reached
 * by clicking and following the started activity, and results are handed back through
 * returnResult. freeRelease must run before a booking on a release, because the backend refuses a
 * second unpaid order there and the third test leaves one behind. The intent builders open a later
 * screen directly with the extras that the earlier screen would pass.
 */
package com.nornetra.ejy.order;

import static com.nornetra.ejy.order.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.model.OtherService;
import com.nornetra.ejy.model.Ticket;
import com.nornetra.ejy.widget.WheelView;

import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

public class RouteBookingTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void bookAPaidRouteWithExtrasAndACoupon() {
		String user = logIn();
		// Release 1 may still hold an unpaid order from an earlier run, which would make the final
		// confirm be refused.
		freeRelease(user, "1");
		// Two coupons worth 50 (limit 500) and 100 (limit 3000), both with limits below the later
		// total, so the test picks the larger one by id instead of relying on the app's own
		// choice.
		String small = addCoupon(user, "50.00", "500.00"), big = addCoupon(user, "100.00", "3000.00");
		TourItineraryActivity tour = launch(TourItineraryActivity.class,
				new Intent(app(), TourItineraryActivity.class).putExtra("formatid", "1"));
		// The date field fills only once the release has loaded, so the booking button is not
		// pressed before that.
		waitFor("the release", () -> !text(tour, R.id.date).isEmpty());
		click(tour, R.id.takein);
		PayInfoActivity info = follow(PayInfoActivity.class);
		// The extras entry shows only after the booking screen has loaded, so the counts are
		// changed after that.
		waitFor("the extras entry", () -> info.findViewById(R.id.add_service).getVisibility() == View.VISIBLE);
		click(info, R.id.add2);
		click(info, R.id.add1);
		// One more adult and one child: 2 x 1980 + 990 = 4950.
		assertEquals("¥4950.00", text(info, R.id.totalPrice));

		click(info, R.id.add_service);
		OtherServiceActivity extras = follow(OtherServiceActivity.class);
		ListView list = (ListView) extras.findViewById(R.id.listview);
		// Both extras must be laid out as rows before the first one is tapped and its buttons are
		// used.
		waitFor("the extras", () -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		View row = list.getChildAt(0);
		row.findViewById(R.id.add).performClick();
		row.findViewById(R.id.choose).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		WheelView days = (WheelView) wheel.findViewById(R.id.wheel);
		// The scroll is made only after the wheel has a height, that is once the dialog is laid
		// out.
		waitFor("the days wheel", () -> days.getHeight() > 0);
		days.scrollTo(0, (int) (2 * 40 * days.getResources().getDisplayMetrics().density)); // the finger moves two 40dp rows: 3 days
		wheel.findViewById(R.id.confirm).performClick();
		click(extras, R.id.btn_right);
		// Hands the extras screen's result back to the booking screen, which recomputes its total
		// from it.
		returnResult(info, extras);
		assertEquals("¥5070.00", text(info, R.id.totalPrice)); // 2 x 1980 + 990 + 20 x 2 x 3 days

		((EditText) info.findViewById(R.id.userName)).setText("阿明");
		click(info, R.id.pay);
		ConfirmOrderActivity confirm = follow(ConfirmOrderActivity.class);
		// The confirmation applies a coupon by itself after loading them; the coupon row turns
		// visible once that is done.
		waitFor("a coupon to be applied", () -> confirm.findViewById(R.id.linear_ticket).getVisibility() == View.VISIBLE);
		assertEquals(4, ((LinearLayout) confirm.findViewById(R.id.item)).getChildCount()); // adult, child, extra, coupon

		click(confirm, R.id.linear_ticket);
		UseTicketActivity tickets = follow(UseTicketActivity.class);
		ListView tl = (ListView) tickets.findViewById(R.id.listview);
		waitFor("the coupons", () -> tl.getChildCount() > 0);
		int pos = 0;
		// The coupon order comes from the app, so the row is found by matching coupon_id.
		while (!big.equals(((Ticket) tl.getItemAtPosition(pos)).coupon_id)) {
			pos++;
		}
		tl.performItemClick(ShopCartTest.shown(tl, pos), pos, pos);
		click(tickets, R.id.confirm);
		returnResult(confirm, tickets);
		// The 100 coupon replaces whichever one was applied: 5070 - 100 = 4970.
		assertEquals("4970.00", text(confirm, R.id.totalPrice));

		click(confirm, R.id.confirm);
		PaymentActivity pay = follow(PaymentActivity.class);
		String no = pay.getIntent().getStringExtra("orderNO");
		// Placing the order also sets result code 18 on the confirmation screen.
		assertEquals(18, shadowOf(confirm).getResultCode());
		Store st = BackendServer.start().store;
		// Reads under the store's lock, as each helper here does when it touches the store.
		synchronized (st) {
			JsonObject o = st.find("orders", "orderNo", no);
			assertEquals("4970.00", o.get("totalPrice").getAsString());
			// State 0 is the unpaid state that freeRelease looks for; no payment is made in this
			// test.
			assertEquals("0", o.get("state").getAsString());
			// The three days chosen on the wheel reach the first order item.
			assertEquals("3", o.getAsJsonArray("items").get(0).getAsJsonObject().get("days").getAsString());
			// Only the chosen coupon leaves state 0; the 50 coupon is untouched.
			assertEquals("1", st.find("coupons", "coupon_id", big).get("state").getAsString());
			assertEquals("0", st.find("coupons", "coupon_id", small).get("state").getAsString());
		}
	}

	@Test
	public void theTravellersAndTheContactAreChecked() {
		logIn();
		// Opened directly, as the route screen would open it, with 2 places left so the traveller
		// cap can be hit.
		PayInfoActivity info = launch(PayInfoActivity.class, payInfo("2"));
		click(info, R.id.minus2);
		assertEquals("1", text(info, R.id.adult_num));
		click(info, R.id.add1);
		// One adult plus one child already fill leftNum 2, so a further adult is refused with a
		// toast and the count stays 1.
		click(info, R.id.add2);
		assertEquals("人数达到上限！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", text(info, R.id.adult_num));
		// The second minus leaves the children at 0 instead of going below.
		click(info, R.id.minus1);
		click(info, R.id.minus1);
		assertEquals("0", text(info, R.id.child_num));
		// One adult at the 1980 given in adultPrice.
		assertEquals("¥1980.00", text(info, R.id.totalPrice));

		((EditText) info.findViewById(R.id.userName)).setText("");
		// Each failed check shows a toast and starts nothing, so the fields are fixed one at a
		// time, in the order the screen checks them.
		click(info, R.id.pay);
		assertEquals(info.getString(R.string.input_real_name), ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.userName)).setText("阿明");
		((EditText) info.findViewById(R.id.userTel)).setText("12800000001");
		click(info, R.id.pay);
		// This 11-digit number is still refused as a phone number; the next one passes.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.userTel)).setText("17000000001");
		((EditText) info.findViewById(R.id.userIdcard)).setText("44030019900101123");
		click(info, R.id.pay);
		// The ID has 17 characters, one short of 18, so it is refused.
		assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
		((EditText) info.findViewById(R.id.userIdcard)).setText("44030019900101123X");
		// With the final X the ID has 18 characters and passes.
		click(info, R.id.pay);
		// The started intent is inspected rather than the new screen, since only what is passed on
		// is checked.
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("adult"));
		assertEquals("44030019900101123X", next.getStringExtra("userIdcard"));
	}

	@Test
	public void withoutACouponTheFullPriceIsChargedAndAnUnpaidOrderBlocksTheNext() {
		String user = logIn();
		// This test leaves an unpaid order on release 2, so older ones are cancelled first or the
		// first confirm would already be refused.
		freeRelease(user, "2");
		// A 30 coupon with a limit of 0, so the confirmation has one it can apply.
		addCoupon(user, "30.00", "0");
		// A limit of 99999 sits far above the 2180 total, so this coupon cannot be picked.
		String tooHigh = addCoupon(user, "500.00", "99999.00");
		ConfirmOrderActivity confirm = launch(ConfirmOrderActivity.class, confirmIntent(user));
		waitFor("a coupon to be applied", () -> confirm.findViewById(R.id.linear_ticket).getVisibility() == View.VISIBLE);
		click(confirm, R.id.linear_ticket);
		UseTicketActivity tickets = follow(UseTicketActivity.class);
		ListView tl = (ListView) tickets.findViewById(R.id.listview);
		waitFor("the coupons", () -> tl.getChildCount() > 0);
		// Every row is checked; the tap on the too-high coupon must leave its selection mark
		// hidden.
		for (int i = 0; i < tl.getCount(); i++) {
			if (tooHigh.equals(((Ticket) tl.getItemAtPosition(i)).coupon_id)) {
				tl.performItemClick(ShopCartTest.shown(tl, i), i, i);
				assertEquals(View.GONE, ShopCartTest.shown(tl, i).findViewById(R.id.selected).getVisibility());
			}
		}
		// Turning coupons off before confirming returns no coupon, so the full price stands.
		click(tickets, R.id.unuse);
		click(tickets, R.id.confirm);
		returnResult(confirm, tickets);
		assertEquals("2180.00", text(confirm, R.id.totalPrice));
		assertEquals(1, ((LinearLayout) confirm.findViewById(R.id.item)).getChildCount()); // the adults' line only

		click(confirm, R.id.confirm);
		String no = follow(PaymentActivity.class).getIntent().getStringExtra("orderNO");
		assertEquals("2180.00", OrderJobsTest.stored(no, "totalPrice"));
		// The empty coupon_id shows that no coupon was attached to the saved order.
		assertEquals("", OrderJobsTest.stored(no, "coupon_id"));

		// Same user and release while the previous order is still unpaid.
		ConfirmOrderActivity again = launch(ConfirmOrderActivity.class, confirmIntent(user));
		waitFor("a coupon to be applied", () -> again.findViewById(R.id.linear_ticket).getVisibility() == View.VISIBLE);
		click(again, R.id.confirm);
		waitFor("the refusal", () -> "您已下单，请先付款~".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal keeps the confirmation open.
		assertTrue(!again.isFinishing());
	}

	/** The booking screen as the route screen opens it for release 2 (1 adult 2180, child 1090). */
	static Intent payInfo(String release) {
		// leftNum 2 caps adults plus children; date and imgSrc stay empty.
		return new Intent(app(), PayInfoActivity.class).putExtra("formatId", "1").putExtra("formatName", "深圳-桂林山水5日自驾")
				.putExtra("releaseId", release).putExtra("clubId", "1").putExtra("leaderId", "2").putExtra("adultPrice", "1980.00/成人")
				.putExtra("childPrice", "990.00/儿童").putExtra("date", "").putExtra("leftNum", 2).putExtra("imgSrc", "");
	}

	/** The confirmation as the booking screen opens it: 1 adult on release 2, no extras. */
	static Intent confirmIntent(String user) {
		// The confirmation reads string extras plus an extras list under mlist, here empty.
		Bundle b = new Bundle();
		b.putParcelableArrayList("mlist", new ArrayList<OtherService>());
		String[] kv = {"releaseId", "2", "formatId", "1", "formatName", "深圳-桂林山水5日自驾", "clubId", "1", "userId", user, "leaderId", "2",
				"adultPrice", "2180.00", "childPrice", "1090.00", "adult", "1", "child", "0", "tPrice", "2180.00", "userName", "阿明",
				"userTel", "13800000001", "userIdcard", "", "userDesc", "", "services", ""};
		// kv alternates key and value, so pairs are taken two at a time.
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return new Intent(app(), ConfirmOrderActivity.class).putExtras(b);
	}

	/** Cancels the user's unpaid orders of a release (the server takes one unpaid order a release). */
	static void freeRelease(String user, String release) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Orders without a releaseId are skipped before getAsString is called on that field.
			for (JsonObject o : st.where("orders", o -> user.equals(o.get("userId").getAsString()) && o.has("releaseId")
					&& release.equals(o.get("releaseId").getAsString()) && "0".equals(o.get("state").getAsString()))) {
				// State 4 takes the order out of state 0 so it no longer counts as unpaid.
				o.addProperty("state", "4");
			}
		}
	}

	/**
	 * Inserts a coupon for the user and returns its new id; money is the amount taken off the
	 * total and limit is stored as using_limit.
	 */
	static String addCoupon(String user, String money, String limit) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			String id = st.nextId();
			JsonObject c = new JsonObject();
			// Validity runs from yesterday to 30 days ahead, so today always falls inside it.
			String[] kv = {"coupon_id", id, "userId", user, "coupon_name", "券" + id, "money", money, "using_limit", limit,
					"describe_one", "", "validity_began", LocalDate.now().minusDays(1).toString(),
					"validity_end", LocalDate.now().plusDays(30).toString(), "state", "0", "shown", "1"};
			for (int i = 0; i < kv.length; i += 2) {
				c.addProperty(kv[i], kv[i + 1]);
			}
			st.insert("coupons", c);
			return id;
		}
	}
}
