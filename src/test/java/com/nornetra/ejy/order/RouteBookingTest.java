package com.nornetra.ejy.order;

import static com.nornetra.ejy.order.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.widget.WheelView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;
import stubserver.Store;

public class RouteBookingTest extends AppTestSupport {

	@Test
	public void bookAPaidRouteWithExtrasAndACoupon() {
		String user = logIn();
		freeRelease(user, "1");
		String small = addCoupon(user, "50.00", "500.00"), big = addCoupon(user, "100.00", "3000.00");
		TourItineraryActivity tour = launch(TourItineraryActivity.class,
				new Intent(app(), TourItineraryActivity.class).putExtra("formatid", "1"));
		waitFor("the release", () -> !text(tour, R.id.date).isEmpty());
		click(tour, R.id.takein);
		PayInfoActivity info = follow(PayInfoActivity.class);
		waitFor("the extras entry", () -> info.findViewById(R.id.add_service).getVisibility() == View.VISIBLE);
		click(info, R.id.add2);
		click(info, R.id.add1);
		assertEquals("¥4950.00", text(info, R.id.totalPrice));

		click(info, R.id.add_service);
		OtherServiceActivity extras = follow(OtherServiceActivity.class);
		ListView list = (ListView) extras.findViewById(R.id.listview);
		waitFor("the extras", () -> list.getChildCount() == 2);
		list.performItemClick(list.getChildAt(0), 0, 0);
		View row = list.getChildAt(0);
		row.findViewById(R.id.add).performClick();
		row.findViewById(R.id.choose).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		idle(100);
		WheelView days = (WheelView) wheel.findViewById(R.id.wheel);
		days.scrollTo(0, (int) (2 * 40 * days.getResources().getDisplayMetrics().density)); // the finger moves two 40dp rows: 3 days
		wheel.findViewById(R.id.confirm).performClick();
		click(extras, R.id.btn_right);
		returnResult(extras, info);
		assertEquals("¥5070.00", text(info, R.id.totalPrice)); // 2 x 1980 + 990 + 20 x 2 x 3 days

		((EditText) info.findViewById(R.id.userName)).setText("阿明");
		click(info, R.id.pay);
		ConfirmOrderActivity confirm = follow(ConfirmOrderActivity.class);
		waitFor("the best coupon", () -> "5020.00".equals(text(confirm, R.id.totalPrice)));
		assertEquals(4, ((LinearLayout) confirm.findViewById(R.id.item)).getChildCount()); // adult, child, extra, coupon

		click(confirm, R.id.linear_ticket);
		UseTicketActivity tickets = follow(UseTicketActivity.class);
		ListView tl = (ListView) tickets.findViewById(R.id.listview);
		waitFor("the coupons", () -> tl.getChildCount() > 0);
		int pos = 0;
		while (!big.equals(((com.nornetra.ejy.model.Ticket) tl.getItemAtPosition(pos)).coupon_id)) {
			pos++;
		}
		tl.performItemClick(tl.getChildAt(pos), pos, pos);
		click(tickets, R.id.confirm);
		returnResult(tickets, confirm);
		assertEquals("4970.00", text(confirm, R.id.totalPrice));

		click(confirm, R.id.confirm);
		PaymentActivity pay = follow(PaymentActivity.class);
		String no = pay.getIntent().getStringExtra("orderNO");
		assertEquals(18, shadowOf(confirm).getResultCode());
		Store st = BackendServer.start().store;
		synchronized (st) {
			JsonObject o = st.find("orders", "orderNo", no);
			assertEquals("4970.00", o.get("totalPrice").getAsString());
			assertEquals("0", o.get("state").getAsString());
			assertEquals("3", o.getAsJsonArray("items").get(0).getAsJsonObject().get("days").getAsString());
			assertEquals("1", st.find("coupons", "coupon_id", big).get("state").getAsString());
			assertEquals("0", st.find("coupons", "coupon_id", small).get("state").getAsString());
		}
	}

	/** Hands a finished screen's result to the screen that started it. */
	static void returnResult(Activity done, Activity caller) {
		assertTrue(done.isFinishing());
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Cancels the user's unpaid orders of a release (the server takes one unpaid order a release). */
	static void freeRelease(String user, String release) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			for (JsonObject o : st.where("orders", o -> user.equals(o.get("userId").getAsString()) && o.has("releaseId")
					&& release.equals(o.get("releaseId").getAsString()) && "0".equals(o.get("state").getAsString()))) {
				o.addProperty("state", "4");
			}
		}
	}

	static String addCoupon(String user, String money, String limit) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			String id = st.nextId();
			JsonObject c = new JsonObject();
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
