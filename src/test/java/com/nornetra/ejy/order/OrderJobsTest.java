/*
 * Robolectric tests cover route orders: the order list with its state filter, pull to refresh and
 * paging; cancelling, refunds and payment from the list and the detail page; and the
 * customer-service call. Orders are seeded straight into the stub server's store with addOrder,
 * and stored and setStored read or change them there. This lets a test alter an order after a
 * screen has loaded it and check the server's copy afterwards. The shared helpers also open
 * screens from the mine tab, press dialog buttons, drag a finger across a layout, and read text
 * from activities or views; other test classes import the text helpers.
 */
package com.nornetra.ejy.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.dialog.PromptInforDialog;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.model.GetShopOrders;
import com.nornetra.ejy.order.cmbcpay.activities.WebViewActivity;
import com.nornetra.ejy.wxapi.WXEntryActivity;
import com.nornetra.ejy.widget.FragmentTabHost;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

public class OrderJobsTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void myOrdersByStateWithRefreshAndLoadMore() {
		String user = logIn();
		// Eleven unpaid orders plus one paid order make 12, more than the first page of 10, so
		// there is a next page to load.
		for (int i = 0; i < 11; i++) {
			addOrder(user, "0", 30);
		}
		String paid = addOrder(user, "1", 30);
		MyOrderActivity orders = openMine(MyOrderActivity.class, R.id.layout_order_mine);
		ListView list = (ListView) orders.findViewById(R.id.listview);
		waitFor("the first page", () -> list.getCount() == 10);
		// The paid order, seeded last, is expected at the top of the list.
		assertEquals(paid, row(list, 0).orderNo);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("已支付", text(first, R.id.tvStatue));
		assertEquals("申请退款", text(first, R.id.btnOrder));

		// Pulling up at the bottom loads the next page, and pulling down from the top starts again
		// at page one.
		pull(orders, R.id.main_pull_refresh_view, -1);
		waitFor("the next page", () -> list.getCount() > 10);
		pull(orders, R.id.main_pull_refresh_view, 1);
		waitFor("the list to start again", () -> list.getCount() == 10);

		// This filter is expected to keep only orders in state 1.
		click(orders, R.id.radioComplete);
		waitFor("the paid orders", () -> list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals(1, row(list, i).o_state); // the filter empties the list before it asks
		}
	}

	@Test
	public void cancelAnUnpaidOrderFromTheList() {
		String no = addOrder(logIn(), "0", 30);
		MyOrderActivity orders = openMine(MyOrderActivity.class, R.id.layout_order_mine);
		ListView list = (ListView) orders.findViewById(R.id.listview);
		// The wait is on laid-out children, not just the adapter count, because the row's button
		// is clicked through the child view.
		waitFor("the new order", () -> list.getChildCount() > 0 && no.equals(row(list, 0).orderNo));
		assertEquals("待付款", text(list.getChildAt(0), R.id.tvStatue));
		list.getChildAt(0).findViewById(R.id.btnOrder).performClick();
		// Confirming the dialog cancels the order, which must become state 4 in both the list and
		// the store.
		confirm(R.id.dialog_ok);
		waitFor("the list to show it cancelled", () -> list.getChildCount() > 0 && row(list, 0).o_state == 4);
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		assertEquals("4", stored(no, "state"));
		// A cancelled order shows no pay button.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btnPay).getVisibility());
	}

	@Test
	public void orderDetailAsksForARefund() {
		String no = addOrder(logIn(), "1", 30);
		MyOrderActivity orders = openMine(MyOrderActivity.class, R.id.layout_order_mine);
		ListView list = (ListView) orders.findViewById(R.id.listview);
		waitFor("the new order", () -> list.getChildCount() > 0 && no.equals(row(list, 0).orderNo));
		list.performItemClick(list.getChildAt(0), 0, 0);
		OrderDetailActivity detail = follow(OrderDetailActivity.class);
		waitFor("the detail", () -> text(detail, R.id.tvOrderId).equals(no));
		assertEquals("测试线路" + no, text(detail, R.id.tvName));
		assertEquals("已支付", text(detail, R.id.tvStatue));
		assertEquals("微信", text(detail, R.id.tvPayType));
		ListView items = (ListView) detail.findViewById(R.id.listView);
		assertEquals(3, items.getCount()); // adult, coupon, dates
		assertEquals("x1", text(items.getAdapter().getView(0, null, items), R.id.tvNum));

		click(detail, R.id.btnOrder);
		confirm(R.id.dialog_ok);
		waitFor("the detail to close", detail::isFinishing);
		assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stored(no, "state"));
		// The list screen is handed the detail's result under request code 1017, and is then
		// expected to show the order in state 2.
		shadowOf(orders).receiveResult(new Intent(orders, OrderDetailActivity.class), 1017, null);
		waitFor("the list to show the refund asked", () -> list.getChildCount() > 0 && row(list, 0).o_state == 2);
		assertEquals("申请退款中", text(list.getChildAt(0), R.id.tvStatue));
	}

	@Test
	public void aRefundTooCloseToTheStartOffersTheCall() {
		// The order starts in 1 day, so the refund is refused. The order stays paid, and a prompt
		// dialog offers a call whose button starts the dial intent.
		String no = addOrder(logIn(), "1", 1);
		OrderDetailActivity detail = detail(no, (short) 0);
		click(detail, R.id.btnOrder);
		confirm(R.id.dialog_ok);
		waitFor("the refund-failed dialog", () -> ShadowDialog.getLatestDialog() instanceof PromptInforDialog);
		assertEquals("1", stored(no, "state"));
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拨打").performClick();
		assertCalled(detail);
	}

	@Test
	public void callCustomerService() {
		OrderDetailActivity detail = detail(addOrder(logIn(), "0", 30), (short) 0);
		click(detail, R.id.btn_right);
		// The call dialog shows the service number from resources, and confirming it dials that
		// number.
		assertEquals(detail.getString(R.string.service_tel),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
		confirm(R.id.dialog_ok);
		assertCalled(detail);
	}

	@Test
	public void aShopOrderDetailDoesNotKeepTheLoadingDialog() {
		// Type 1 is a shop order. detail does not wait on the order id for it, so this test waits
		// for the loading dialog to close instead.
		detail("202405041000004", (short) 1);
		waitFor("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anOrderThatCannotBeCancelledShowsTheServerError() {
		String no = addOrder(logIn(), "0", 30);
		OrderDetailActivity detail = detail(no, (short) 0);
		// The store is changed after the page has loaded, so the cancel request meets an order
		// already in state 4 and the page stays open showing the error.
		setStored(no, "state", "4"); // cancelled meanwhile elsewhere
		click(detail, R.id.btnOrder);
		confirm(R.id.dialog_ok);
		waitFor("the error", () -> "订单删除失败，请联系客服！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
	}

	@Test
	public void payAnOrderByWeChatOrCardAndItStaysUnpaid() {
		String no = addOrder(logIn(), "0", 30);
		MyOrderActivity orders = openMine(MyOrderActivity.class, R.id.layout_order_mine);
		ListView list = (ListView) orders.findViewById(R.id.listview);
		waitFor("the new order", () -> list.getChildCount() > 0 && no.equals(row(list, 0).orderNo));
		list.getChildAt(0).findViewById(R.id.btnPay).performClick();
		PaymentActivity pay = follow(PaymentActivity.class);
		assertEquals("订单号：" + no, text(pay, R.id.tv_pay_order));
		assertEquals("线路订单：测试线路" + no, text(pay, R.id.tv_pay_name));

		click(pay, R.id.btn_pay);
		// WeChat pay is tried first. Its entry screen ends with a cancelled-payment toast, and the
		// payment screen stays open.
		follow(WXEntryActivity.class);
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());

		// The card option opens a web page whose address carries the order number and a hash.
		// Nothing is paid, so the order stays in state 0.
		click(pay, R.id.rb_pay_cmbc);
		click(pay, R.id.btn_pay);
		WebViewActivity page = follow(WebViewActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.mywebView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://api.example/CMBCPay/payorder?orderNo=" + no + "&hash="));
		assertEquals("0", stored(no, "state"));
	}

	@Test
	public void theCardPageLoadsEachOrdersOwnAddress() {
		// An address typed and confirmed for order A1 is loaded again when A1's page reopens,
		// while order B2 still gets an address with its own number.
		WebViewActivity first = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("orderNO", "A1"));
		((EditText) first.findViewById(R.id.wangzhi)).setText("http://api.example/CMBCPay/payorder?orderNo=A1&debug=1");
		click(first, R.id.webok);
		WebViewActivity again = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("orderNO", "A1"));
		assertEquals("http://api.example/CMBCPay/payorder?orderNo=A1&debug=1",
				shadowOf((WebView) again.findViewById(R.id.mywebView)).getLastLoadedUrl());
		WebViewActivity other = launch(WebViewActivity.class, new Intent(app(), WebViewActivity.class).putExtra("orderNO", "B2"));
		assertTrue(shadowOf((WebView) other.findViewById(R.id.mywebView)).getLastLoadedUrl().contains("orderNo=B2&"));
	}

	@Test
	public void withoutOrdersTheListSaysSo() {
		String user = logIn("13800000004", "123456"); // a user who has ordered nothing
		launch(MyOrderActivity.class, new Intent(app(), MyOrderActivity.class).putExtra("userId", user));
		waitFor("the notice", () -> "暂无订单".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anOrderCancelledMeanwhileCannotBePaid() {
		String no = addOrder(logIn(), "0", 30);
		PaymentActivity pay = launch(PaymentActivity.class, new Intent(app(), PaymentActivity.class).putExtra("tPrice", "100.0")
				.putExtra("formatName", "测试线路").putExtra("orderNO", no).putExtra("type", (short) 0));
		// The order is cancelled after the screen opened, so paying is refused and no other screen
		// is started.
		setStored(no, "state", "4");
		click(pay, R.id.btn_pay);
		waitFor("the refusal", () -> "订单无法支付！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(app()).peekNextStartedActivity() == null);
	}

	static OrderDetailActivity detail(String no, short type) {
		Intent intent = new Intent(app(), OrderDetailActivity.class).putExtra("orderNo", no).putExtra("type", type);
		OrderDetailActivity detail = launch(OrderDetailActivity.class, intent);
		// Only non-shop types wait until the page shows the order number; callers handle type 1
		// themselves.
		if (type != 1) {
			waitFor("the detail", () -> text(detail, R.id.tvOrderId).equals(no));
		}
		return detail;
	}

	static void assertCalled(Activity a) {
		// Takes the next started activity off the application's queue. It must be a dial intent
		// for the service number from resources.
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + a.getString(R.string.service_tel), call.getDataString());
	}

	/** Clicks a button of the dialog shown last. */
	static void confirm(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Runs the main looper's queued tasks, so the click's effects are in place when this
		// returns.
		ShadowLooper.idleMainLooper();
	}

	static String stored(String no, String field) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// If the order lacks the field, Gson's get returns null and the getAsString call
			// throws.
			return st.find("orders", "orderNo", no).get(field).getAsString();
		}
	}

	static void setStored(String no, String field, String value) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			st.find("orders", "orderNo", no).addProperty(field, value);
		}
	}

	/**
	 * The adapter's item at position i, cast to the order model the list holds.
	 */
	static GetShopOrders.ShopOrder row(ListView list, int i) {
		return (GetShopOrders.ShopOrder) list.getAdapter().getItem(i);
	}

	public static String text(Activity a, int id) {
		// Searching the window's decor view also finds views outside the content view.
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Opens an entry of the "mine" tab of the main screen and returns the screen it starts. */
	static <T extends Activity> T openMine(Class<T> screen, int entry) {
		MainActivity main = launch(MainActivity.class);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Tab 4 is the mine tab, and its fragment can be looked up only once the tab switch has
		// been processed.
		tabs.setCurrentTab(4);
		waitFor("the mine tab", () -> main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) != null);
		Fragment mine = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		mine.getView().findViewById(entry).performClick();
		return follow(screen);
	}

	/** Drags a finger down (1) or up (-1) across a pull-to-refresh layout, its list first scrolled to that end (and a former pull's result shown). */
	static void pull(Activity a, int layout, int direction) {
		View v = a.findViewById(layout);
		ListView list = (ListView) ((ViewGroup) v).getChildAt(0);
		// The drag begins at the end of the list it acts on: the first row for a pull down, the
		// last row for a pull up. Then 1.5 s of main-looper time passes before the drag.
		list.setSelection(direction > 0 ? 0 : list.getCount() - 1);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// The drag starts mid-layout and moves 20 dp per step. At density 2.0 that is 40 px a step
		// and 400 px over the ten moves, downward for 1 and upward for -1.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f, step = 20 * a.getResources().getDisplayMetrics().density * direction;
		// Events are 10 ms apart, and the up event comes 20 ms after the last move, at the final
		// position.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
		idle(100);
	}

	/** Stores a route order of the user's (1 adult at 100) in the given state, starting in so many days; returns its orderNo. */
	static String addOrder(String user, String state, int startInDays) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Order numbers are T followed by the store's next id, for example T42 when nextId
			// gives 42.
			String no = "T" + st.nextId();
			String start = LocalDate.now().plusDays(startInDays).toString();
			JsonObject o = new JsonObject();
			// Keys and values alternate as in the address helper. An unpaid order (state 0) has no
			// pay type, and any other state gets pay type 1, which the detail test expects to show
			// as WeChat.
			String[] kv = {"orderNo", no, "o_type", "0", "userId", user, "releaseId", "", "formatId", "1", "formatName", "测试线路" + no,
					"clubId", "1", "startDate", start, "endDate", start, "adultSum", "1", "childSum", "0", "adultPrice", "100.00",
					"childPrice", "50.00", "discount_amount", "0.00", "coupon_id", "", "totalPrice", "100.00", "userName", "阿明",
					"userTel", "13800000001", "userDesc", "", "state", state, "payType", "0".equals(state) ? "" : "1", "createDate", Store.now()};
			for (int i = 0; i < kv.length; i += 2) {
				o.addProperty(kv[i], kv[i + 1]);
			}
			// The items entry is added as an empty JSON array, not as a string property.
			o.add("items", new JsonArray());
			st.insert("orders", o);
			return no;
		}
	}
}
