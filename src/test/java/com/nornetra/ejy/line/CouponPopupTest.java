package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.order.MyTicketActivity;
import com.nornetra.ejy.widget.FragmentTabHost;

import org.junit.Test;

public class CouponPopupTest extends LineTestSupport {

	@Test
	public void aNewCouponPopsUpAfterTheStartAndLeadsToMyCoupons() {
		String me = logIn();
		// The coupon is added before the tab opens, so the pop-up can only come from the check
		// made when the tab starts.
		addCoupon(me, "端午出游券", "40.00");
		openLineTab();
		waitFor("the coupon pop-up", () -> dialogWith(R.id.showTicket) != null);
		Dialog d = dialogWith(R.id.showTicket);
		assertEquals("40.00元", ((TextView) d.findViewById(R.id.money)).getText().toString());
		assertEquals("优惠券", ((TextView) d.findViewById(R.id.name)).getText().toString());
		d.findViewById(R.id.showTicket).performClick();
		// Tapping the pop-up's button must dismiss the dialog before the coupons screen opens.
		assertFalse(d.isShowing());
		MyTicketActivity tickets = follow(MyTicketActivity.class);
		ListView list = (ListView) tickets.findViewById(R.id.listview);
		waitFor("the coupon in my coupons", () -> rowWith(list, "端午出游券") >= 0);
	}

	@Test
	public void afterLoggingInTheCouponsPopUpOnceAsTheirCount() {
		TourismLineFragment f = openLineTab();
		idle(1000);
		assertNull(dialogWith(R.id.showTicket));
		String me = logIn();
		addCoupon(me, "中秋券", "20.00");
		addCoupon(me, "国庆券", "30.00");
		FragmentTabHost tabs = (FragmentTabHost) f.getActivity().findViewById(android.R.id.tabhost);
		// Switching to tab 4 and back to tab 3 shows the routes tab again, which brings up the
		// pop-up for coupons added after logging in.
		tabs.setCurrentTab(4);
		idle(200);
		tabs.setCurrentTab(3);
		waitFor("the coupon pop-up", () -> dialogWith(R.id.showTicket) != null);
		assertEquals("2张", ((TextView) dialogWith(R.id.showTicket).findViewById(R.id.money)).getText().toString());
		dialogWith(R.id.showTicket).findViewById(R.id.img_del).performClick();

		closeScreens();
		openLineTab();
		idle(1000);
		assertNull(dialogWith(R.id.showTicket));
	}
}
