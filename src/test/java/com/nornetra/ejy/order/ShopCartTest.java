/*
 * Robolectric tests for the shop cart: selecting rows and reading totals, deleting a row, checking
 * out to the order and payment screens, and the empty-cart and no-address cases. Each test logs
 * in, seeds the stub backend's carts and addresses through fillCart and defaultAddress, then
 * drives the screens and checks both the views and the store. The cart is reached from the shop,
 * which first fetches a token, or launched directly with an empty token that it replaces. shown is
 * also used by other tests to get a row's view once it is scrolled into sight.
 */
package com.nornetra.ejy.order;

import static com.nornetra.ejy.order.OrderJobsTest.confirm;
import static com.nornetra.ejy.order.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.market.MarketTest;
import com.nornetra.ejy.model.Trolley;
import com.nornetra.ejy.shop.ShopActivity;
import com.nornetra.ejy.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

public class ShopCartTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void selectTotalDeleteAndCheckOutTheCart() {
		String user = logIn();
		fillCart(user);
		defaultAddress(user);
		ShopActivity shop = launch(ShopActivity.class);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// The tab strip gets its two tabs only once the shop has its token, so the cart button is
		// pressed after that.
		waitFor("the shop token", () -> tabs.getChildCount() == 2);
		click(shop, R.id.btn_right);
		ShopCartActivity cart = follow(ShopCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.listview);
		waitFor("the cart", () -> list.getCount() == 3);
		assertEquals("购物车(3)", text(cart, R.id.tv_title));
		shown(list, 0).findViewById(R.id.cb_select).performClick();
		shown(list, 2).findViewById(R.id.cb_select).performClick();
		assertEquals("总价：￥666.00", text(cart, R.id.tv_total_price)); // 268 + 2 x 199
		assertEquals("结算(2)", text(cart, R.id.btn_submit));
		// Select all adds the 399 row: 268 + 399 + 2 x 199 = 1065.
		click(cart, R.id.cb_select_all);
		assertEquals("总价：￥1065.00", text(cart, R.id.tv_total_price));
		// A second tap clears every row, so nothing is left to submit.
		click(cart, R.id.cb_select_all);
		assertEquals("结算(0)", text(cart, R.id.btn_submit));

		// A long press on row 1, the 399 item with sku 201, asks to delete it, and dialog_ok
		// confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, shown(list, 1), 1, 1);
		confirm(R.id.dialog_ok);
		waitFor("the row to go", () -> list.getCount() == 2);
		assertEquals("购物车(2)", text(cart, R.id.tv_title));
		// An empty count means sku 201 is no longer in the backend cart.
		assertEquals("", MarketTest.cartCount(user, "201"));

		// After the delete, row 1 is the sku 301 line with 2 items at 199.
		shown(list, 1).findViewById(R.id.cb_select).performClick();
		click(cart, R.id.btn_submit);
		ShopAddOrderActivity order = follow(ShopAddOrderActivity.class);
		waitFor("the default address", () -> "阿明".equals(text(order, R.id.tv_name)));
		assertEquals("2件", text(order, R.id.tv_shop_count));
		// 2 x 199 = 398.
		assertEquals("¥398.00", text(order, R.id.tv_total_price));
		((EditText) order.findViewById(R.id.edt_shop_message)).setText("工作日送货");
		click(order, R.id.btn_submit);
		PayDemoActivity pay = follow(PayDemoActivity.class);
		assertEquals("¥398.00", text(pay, R.id.tv_pay_price));
		click(pay, R.id.btn_pay);
		// Paying hands over to WXEntryActivity, which reports a cancel here.
		follow(WXEntryActivity.class);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		// A cancelled payment leaves the payment screen open and the cart untouched, still 2 of
		// sku 301.
		assertFalse(pay.isFinishing());
		assertEquals("2", MarketTest.cartCount(user, "301"));
	}

	@Test
	public void aPaidShopOrderIsRecordedAndLeavesTheCart() {
		String user = logIn();
		fillCart(user);
		defaultAddress(user);
		ShopCartActivity cart = launch(ShopCartActivity.class, new Intent(app(), ShopCartActivity.class)
				.putExtra("token", "").putExtra("userId", user)); // an old token: the cart fetches a new one
		ListView list = (ListView) cart.findViewById(R.id.listview);
		waitFor("the cart", () -> list.getCount() == 3);
		// Row 2 is sku 301, 2 x 199.
		shown(list, 2).findViewById(R.id.cb_select).performClick();
		click(cart, R.id.btn_submit);
		ShopAddOrderActivity order = follow(ShopAddOrderActivity.class);
		waitFor("the default address", () -> "阿明".equals(text(order, R.id.tv_name)));
		((EditText) order.findViewById(R.id.edt_shop_message)).setText("工作日送货");
		click(order, R.id.btn_submit);
		// Gives the order screen the payment screen's paid result directly, without going through
		// payment.
		shadowOf(order).receiveResult(new Intent(order, PayDemoActivity.class), PayDemoActivity.RESULT_PAID, null);
		// The order is recorded after the paid result, and only then does the screen finish.
		waitFor("the record", order::isFinishing);
		assertEquals("提交订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1018, shadowOf(order).getResultCode());
		assertEquals(MyOrderActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", MarketTest.cartCount(user, "301"));
		Store st = BackendServer.start().store;
		synchronized (st) {
			// The order is found by the message typed above; orders without a message compare as
			// empty.
			JsonObject o = st.where("orders", x -> user.equals(x.get("userId").getAsString()) && "工作日送货".equals(
					x.has("message") ? x.get("message").getAsString() : "")).get(0);
			assertEquals("398.00", o.get("totalPrice").getAsString());
			// Saved in state 1 after the paid result.
			assertEquals("1", o.get("state").getAsString());
		}
		// Passing 1018 to the cart makes it fetch its rows again, now without sku 301.
		shadowOf(cart).receiveResult(new Intent(cart, ShopAddOrderActivity.class), 1018, null);
		waitFor("the cart to reload", () -> list.getCount() == 2);
		assertTrue(text(cart, R.id.tv_title).equals("购物车(2)"));
	}

	@Test
	public void anEmptyCartAndAnOrderWithoutAddressSaySo() {
		String user = logIn();
		MarketTest.emptyCart(user);
		ShopCartActivity cart = launch(ShopCartActivity.class, new Intent(app(), ShopCartActivity.class).putExtra("token", "")
				.putExtra("userId", user));
		waitFor("the empty cart", () -> "购物车还是空的！".equals(ShadowToast.getTextOfLatestToast()));
		// With no rows, submit has nothing selected.
		click(cart, R.id.btn_submit);
		assertEquals("您还未选择商品", ShadowToast.getTextOfLatestToast());

		Store st = BackendServer.start().store;
		synchronized (st) {
			// Removes every address of the user so the order screen finds none.
			st.remove("addresses", a -> user.equals(a.get("userId").getAsString()));
		}
		HashMap<Integer, Trolley> items = new HashMap<>();
		// One item at 199, keyed at position 0 in the map the cart would pass.
		items.put(0, new Trolley("3", "车载应急启动电源", "", "199.00", "239.00", "1", "301", "", "0"));
		ShopAddOrderActivity order = launch(ShopAddOrderActivity.class, new Intent(app(), ShopAddOrderActivity.class)
				.putExtra("token", "").putExtra("userId", user).putExtra("totalPrice", 199.0).putExtra("shopMap", items));
		waitFor("the missing address", () -> "请编辑收货地址！".equals(ShadowToast.getTextOfLatestToast()));
		click(order, R.id.btn_submit);
		assertEquals("您还未选择收货地址！", ShadowToast.getTextOfLatestToast());
		// Nothing is started while the address is missing.
		assertTrue(shadowOf(app()).peekNextStartedActivity() == null);
	}

	/** The row view at a position, the list scrolled to show it. */
	public static View shown(ListView list, int position) {
		// setSelection alone does not lay the rows out, so the looper is run and then the list is
		// polled until the row falls in the visible range.
		list.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame: rows rebound after a change
		waitFor("row " + position + " to show", () -> list.getChildCount() > 0 && position >= list.getFirstVisiblePosition()
				&& position <= list.getLastVisiblePosition());
		// Children are indexed from the first visible row: position 10 with row 8 first visible is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The user's cart: 座垫 黑色,标准 x1 (268), 冰箱 16L x1 (399), 电源 x2 (199). */
	static void fillCart(String user) {
		// Emptying first means the cart holds exactly these three rows.
		MarketTest.emptyCart(user);
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Each row is product id, sku id and count.
			String[][] rows = {{"1", "101", "1"}, {"2", "201", "1"}, {"3", "301", "2"}};
			for (String[] r : rows) {
				JsonObject c = new JsonObject();
				c.addProperty("userId", user);
				c.addProperty("productId", r[0]);
				c.addProperty("productSkuId", r[1]);
				c.addProperty("productCount", r[2]);
				st.insert("carts", c);
			}
		}
	}

	/** Gives the user one address, the default. */
	static String defaultAddress(String user) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Old addresses go first, so this one, flagged 1, is the user's only address.
			st.remove("addresses", a -> user.equals(a.get("userId").getAsString()));
			String id = st.nextId();
			JsonObject a = new JsonObject();
			String[] kv = {"deliveryAddressId", id, "userId", user, "name", "阿明", "phone", "13800000001", "province", "广东省",
					"city", "深圳市", "county", "福田区", "street", "", "zipCode", "518000", "detailAddress", "中心路1号", "flag", "1"};
			for (int i = 0; i < kv.length; i += 2) {
				a.addProperty(kv[i], kv[i + 1]);
			}
			st.insert("addresses", a);
			return id;
		}
	}
}
