/*
 * Covers paying at the store for a spot. A logged-in user opens the spot's details, taps pay and
 * enters an amount. A first submit fetches the discounted order, and a second submit goes on to
 * payment. One test checks the 9折 discount on 100 and the order stored on the server. The other
 * checks the amount field's input rules, a spot without a discount, and the bound-phone check.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.R;
import com.nornetra.ejy.order.PaymentActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.util.List;

import org.junit.Test;

public class PayShopTest extends ScenicTestSupport {

	private static PayShopActivity openPayShop(String poiId) {
		logIn();
		SceneryDetailsActivity details = SceneryDetailsTest.openDetails(poiId);
		// The pay screen is reached from the details screen, as a user would reach it, rather than
		// launched directly.
		click(details, R.id.btnPay);
		return follow(PayShopActivity.class);
	}

	private static String text(PayShopActivity pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}

	@Test
	public void anAmountPaidAtTheStoreGetsItsDiscountThenGoesToPayment() {
		PayShopActivity pay = openPayShop("5");
		assertEquals("大梅沙海滨公园", text(pay, R.id.tvName));
		((EditText) pay.findViewById(R.id.editPrice)).setText("100");
		// This first submit only prices the order; layoutActual turns visible once the answer
		// arrives.
		click(pay, R.id.btnSubmit);
		waitFor("the discounted order", () -> pay.findViewById(R.id.layoutActual).getVisibility() == View.VISIBLE);
		assertEquals("¥100.00", text(pay, R.id.tvTotal));
		assertEquals("9折", text(pay, R.id.tvDiscount));
		// 9折 means paying 90 per cent: 100.00 less 10.00 gives the ¥90.00 shown below.
		assertEquals("-¥10.00", text(pay, R.id.cbDiscount));
		assertEquals("¥90.00", text(pay, R.id.tvPrice));

		click(pay, R.id.btnSubmit);
		PaymentActivity payment = follow(PaymentActivity.class);
		// The payment screen's orderNO extra is the orderId of the row in the server's poiOrders
		// table, which holds the discounted total.
		List<JsonObject> orders = store().where("poiOrders", "orderId", payment.getIntent().getStringExtra("orderNO"));
		assertEquals("3", orders.get(0).get("orderType").getAsString());
		assertEquals("90.00", orders.get(0).get("totalPrice").getAsString());
		assertEquals("大梅沙海滨公园（到店支付）", orders.get(0).get("itemDesc").getAsString());
		// tPrice carries the plain number form, 90.0, unlike the two-decimal totalPrice stored on
		// the server.
		assertEquals("90.0", payment.getIntent().getStringExtra("tPrice"));
	}

	@Test
	public void theAmountTakesMoneyOnlyAndNoDiscountOrNoPhoneShowsNoneOrAsks() {
		PayShopActivity pay = openPayShop("2");
		EditText amount = (EditText) pay.findViewById(R.id.editPrice);
		// The field refuses more than two decimals and a leading zero before a digit; both edits
		// leave it empty.
		amount.setText("12.345");
		assertEquals("", amount.getText().toString());
		amount.setText("08");
		assertEquals("", amount.getText().toString());
		click(pay, R.id.btnSubmit);
		idle(300);
		// An empty amount makes submit do nothing, without even a toast.
		assertNull(toast());

		amount.setText("88.5");
		// An empty bound phone stops the submit with 请绑定手机号; binding a number lets the same amount
		// through.
		SharedPreferencesUtil.setPhone(pay, "");
		click(pay, R.id.btnSubmit);
		assertEquals("请绑定手机号", toast());
		SharedPreferencesUtil.setPhone(pay, "13800000001");
		click(pay, R.id.btnSubmit);
		waitFor("the order", () -> pay.findViewById(R.id.layoutActual).getVisibility() == View.VISIBLE);
		// Spot 2 has no discount, so the discount row is INVISIBLE and the price is the amount
		// itself, 88.5 shown as ¥88.50.
		assertEquals(View.INVISIBLE, pay.findViewById(R.id.layoutDiscount).getVisibility());
		assertEquals("¥88.50", text(pay, R.id.tvPrice));
	}
}
