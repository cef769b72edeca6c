/*
 * Robolectric tests cover the coupon list: four tabs that filter by state, the empty view for a
 * user without coupons, and the help pages reached from the list and from coupon choice on an
 * order. Coupons are created with RouteBookingTest.addCoupon and then changed in the store to be
 * used or expired before the screen reads them. The ids and states helpers read the Ticket items
 * the list holds.
 */
package com.nornetra.ejy.order;

import static com.nornetra.ejy.order.OrderJobsTest.openMine;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.model.Ticket;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class CouponJobsTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void myCouponsInFourTabsAndTheHelpPage() {
		String user = logIn();
		// All three coupons are created unused. One is then marked state 1, and another gets an
		// end date of yesterday.
		String unused = RouteBookingTest.addCoupon(user, "20.00", "0");
		String used = RouteBookingTest.addCoupon(user, "30.00", "0");
		String expired = RouteBookingTest.addCoupon(user, "40.00", "0");
		Store st = BackendServer.start().store;
		synchronized (st) {
			st.find("coupons", "coupon_id", used).addProperty("state", "1");
			st.find("coupons", "coupon_id", expired).addProperty("validity_end", LocalDate.now().minusDays(1).toString());
		}
		MyTicketActivity tickets = openMine(MyTicketActivity.class, R.id.layout_ticket);
		ListView list = (ListView) tickets.findViewById(R.id.listview);
		// The first view must show all three coupons before the filter tabs are tried.
		waitFor("all coupons", () -> ids(list).containsAll(List.of(unused, used, expired)));
		int[] tabs = {R.id.tab2, R.id.tab3, R.id.tab4};
		// Tab i+2 must show coupon mine[i] and only items whose state is states[i]. For example,
		// the third tab must hold the used coupon and nothing but state 1. The expired coupon is
		// expected with state 2, though only its end date was changed.
		String[] states = {"0", "1", "2"}, mine = {unused, used, expired};
		for (int i = 0; i < tabs.length; i++) {
			click(tickets, tabs[i]);
			// Copied into locals so the lambda can use them.
			String want = mine[i], state = states[i];
			waitFor("the coupons of tab " + (i + 2), () -> ids(list).contains(want) && states(list).equals(Set.of(state)));
		}
		// After the last tab, that tab's indicator line is visible and the first tab's line is
		// hidden.
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.line4).getVisibility());
		assertEquals(View.GONE, tickets.findViewById(R.id.line1).getVisibility());

		click(tickets, R.id.btn_right);
		WebActivity help = follow(WebActivity.class);
		assertEquals("帮助", help.getIntent().getStringExtra("title"));
		assertEquals("http://203.0.113.10:8099/coupon/coupon.html", help.getIntent().getStringExtra("webUrl"));
	}

	@Test
	public void withoutCouponsTheEmptyViewShows() {
		// No coupon is seeded for this user.
		logIn("13800000004", "123456"); // a user who has no coupon
		MyTicketActivity tickets = launch(MyTicketActivity.class, new Intent(app(), MyTicketActivity.class));
		waitFor("the empty view", () -> tickets.findViewById(R.id.empty_info).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) tickets.findViewById(R.id.listview)).getCount());
	}

	@Test
	public void theCouponHelpOpensFromTheOrderToo() {
		// The activity is opened directly with an order's release id, price and user, and no
		// coupon chosen yet.
		Intent intent = new Intent(app(), UseTicketActivity.class).putExtra("releaseId", "2").putExtra("tPrice", "100.00")
				.putExtra("userId", logIn()).putExtra("coupon", "");
		UseTicketActivity tickets = launch(UseTicketActivity.class, intent);
		click(tickets, R.id.tip);
		assertEquals("使用优惠券说明", follow(WebActivity.class).getIntent().getStringExtra("title"));
	}

	static Set<String> states(ListView list) {
		Set<String> s = new HashSet<>();
		// The set of distinct states among the list's items; it is empty for an empty list.
		for (int i = 0; i < list.getCount(); i++) {
			s.add(((Ticket) list.getItemAtPosition(i)).state);
		}
		return s;
	}

	static List<String> ids(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			l.add(((Ticket) list.getItemAtPosition(i)).coupon_id);
		}
		return l;
	}
}
