/*
 * Drives the scenic-spot booking form from start to finish against the stub backend. book() logs
 * in, opens a spot's details and clicks the buy button on one ticket row, then hands back the
 * order screen. Each test fills the form and submits, or watches validation refuse it. It then
 * checks the payment screen's extras together with the newest row lastOrder reads from the store's
 * poiOrders table. day() derives the expected dates from the real clock, so the asserted strings
 * match whatever day the test runs.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.R;
import com.nornetra.ejy.order.PaymentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class SceneryOrderTest extends ScenicTestSupport {

	/**
	 * Shifts the current time by fromToday days and formats it with pattern. Calendar.add rolls
	 * into the next month, so on the 30th of a 31-day month, day(3, "d") gives "2" and day(3,
	 * "MM") differs from day(0, "MM").
	 */
	private static String day(int fromToday, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** Logs in, opens the spot and taps "预订" on its ticket row. */
	private static SceneryOrderActivity book(String poiId, int row) {
		logIn();
		SceneryDetailsActivity details = SceneryDetailsTest.openDetails(poiId);
		ListView tickets = (ListView) details.findViewById(R.id.listView);
		// getChildAt counts the rows currently laid out, so row is a position among the visible
		// ticket rows.
		tickets.getChildAt(row).findViewById(R.id.btnBuy).performClick();
		return follow(SceneryOrderActivity.class);
	}

	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	private static JsonObject lastOrder() {
		// Takes the last row whose userId is "1" as the order just placed; with no such row,
		// get(-1) throws and the test fails at this point.
		List<JsonObject> orders = store().where("poiOrders", o -> "1".equals(o.get("userId").getAsString()));
		return orders.get(orders.size() - 1);
	}

	@Test
	public void aTicketBookedForAChosenDateAndTwoVisitorsBecomesAnOrderToPay() {
		SceneryOrderActivity order = book("1", 0);
		TextView total = (TextView) order.findViewById(R.id.tvTotal);
		// The total reaching ¥200.00 marks that the ticket's prices have loaded; acting earlier
		// would change the form before it has its data.
		waitFor("the ticket's prices", () -> "¥200.00".equals(total.getText().toString()));

		click(order, R.id.btnDate);
		DateChoiceActivity dates = follow(DateChoiceActivity.class);
		// When three days ahead falls in the next month, the calendar must page forward before
		// that day's cell exists to be tapped.
		if (!day(3, "MM").equals(day(0, "MM"))) {
			click(dates, R.id.calendarRight);
		}
		// Each calendar cell reads as the day number and the price on two lines, so the tapped
		// text is built as day + "\n¥200".
		tap(dates, Integer.parseInt(day(3, "d")) + "\n¥200");
		tap(dates, "确定");
		returnTo(order, dates);
		assertEquals("选择\n" + day(3, "MM-dd"), ((TextView) order.findViewById(R.id.btnDate)).getText().toString());

		// A second visitor doubles the total, 2 × 200 = 400, and adds a second row of name and ID
		// fields.
		click(order, R.id.btnAdd);
		assertEquals("¥400.00", total.getText().toString());
		ListView visitors = (ListView) order.findViewById(R.id.listView);
		// Lets the list lay out its new row so that getChildCount sees both visitors.
		idle(100);
		assertEquals(2, visitors.getChildCount());
		for (int i = 0; i < 2; i++) {
			type(visitors.getChildAt(i), R.id.editName, "游客" + i);
			type(visitors.getChildAt(i), R.id.editIdCard, "44030119900101123" + i);
		}
		// The contact's own name and ID are looked up from the window root rather than from a
		// visitor row.
		type(order.getWindow().getDecorView(), R.id.editName, "阿明");
		type(order.getWindow().getDecorView(), R.id.editIdCard, "440301199001011234");
		click(order, R.id.btnSubmit);

		PaymentActivity pay = follow(PaymentActivity.class);
		JsonObject stored = lastOrder();
		// The payment screen receives the stored order's id as orderNO and the total without the
		// currency sign.
		assertEquals(stored.get("orderId").getAsString(), pay.getIntent().getStringExtra("orderNO"));
		assertEquals("400.00", pay.getIntent().getStringExtra("tPrice"));
		assertEquals(day(3, "yyyy-MM-dd"), stored.get("beginDate").getAsString());
		assertEquals("2", stored.get("countNo").getAsString());
		assertTrue(stored.get("touristList").getAsString().contains("游客1"));
		// A successful submit also closes the order form.
		assertTrue(order.isFinishing());
	}

	@Test
	public void aTicketSoldOnTheSpotTakesTomorrowOrADateFromTheCalendarWithinHalfAYear() {
		// Spot "5" shows a tomorrow button and a pop-up calendar instead of the separate date
		// screen.
		SceneryOrderActivity order = book("5", 0);
		click(order, R.id.btnTomorrow);
		click(order, R.id.btnAdd);
		assertEquals("¥50.00", ((TextView) order.findViewById(R.id.tvTotal)).getText().toString());

		click(order, R.id.btnDate);
		// This date button shows a popup window, read back through the app's shadow, rather than
		// starting an activity.
		View calendar = shadowOf(app()).getLatestPopupWindow().getContentView();
		// A day in the previous month is refused as past, and a day eight months ahead is refused
		// as beyond half a year; neither refusal replaces the tomorrow choice, as the btnTomorrow
		// check after them confirms.
		clickText(calendar, "上月");
		clickText(calendar, "15");
		assertEquals("请选择未来的日期！", toast());
		for (int i = 0; i < 8; i++) {
			clickText(calendar, "下月");
		}
		clickText(calendar, "15");
		assertEquals("选择日期不能超过半年", toast());
		assertEquals("明天\n" + day(1, "MM-dd"), ((TextView) order.findViewById(R.id.btnTomorrow)).getText().toString());

		// Only a name is typed here, yet the order is still placed and reaches payment.
		type(order.getWindow().getDecorView(), R.id.editName, "阿明");
		click(order, R.id.btnSubmit);
		follow(PaymentActivity.class);
		JsonObject stored = lastOrder();
		assertEquals(day(1, "yyyy-MM-dd"), stored.get("beginDate").getAsString());
		assertEquals("50.00", stored.get("totalPrice").getAsString());
		assertEquals("沙滩椅租用", stored.get("itemDesc").getAsString());
	}

	@Test
	public void theFormChecksThePhoneTheIdAndEveryVisitorBeforeOrdering() {
		SceneryOrderActivity order = book("1", 1);
		View form = order.getWindow().getDecorView();
		waitFor("the ticket's prices", () -> "¥100.00".equals(((TextView) order.findViewById(R.id.tvTotal)).getText().toString()));
		// The order count taken before any submit lets the last assertion prove that no refused
		// submit wrote a row.
		int before = store().table("poiOrders").size();
		type(form, R.id.editName, "阿明");
		// The checks run in a fixed order (phone, ID present, ID format, visitors), so each field
		// is fixed in turn to reach the next toast.
		type(form, R.id.editPhone, "12800000001");
		click(order, R.id.btnSubmit);
		assertEquals("手机号错误", toast());
		type(form, R.id.editPhone, "13800000001");
		click(order, R.id.btnSubmit);
		assertEquals("请填写身份证号码", toast());
		type(form, R.id.editIdCard, "4403011990");
		click(order, R.id.btnSubmit);
		assertEquals("身份证号错误", toast());
		// An 18-character ID ending in X passes the ID check, which leaves only the empty visitor
		// rows to refuse.
		type(form, R.id.editIdCard, "44030119900101123X");
		click(order, R.id.btnSubmit);
		assertEquals("请完善游客信息", toast());
		// Gives any request that was started time to land before the table size is compared.
		idle(500);
		assertEquals(before, store().table("poiOrders").size());
	}

	@Test
	public void aMobileNumberStartingWith19PassesThePhoneCheck() {
		SceneryOrderActivity order = book("1", 1);
		View form = order.getWindow().getDecorView();
		waitFor("the ticket's prices", () -> "¥100.00".equals(((TextView) order.findViewById(R.id.tvTotal)).getText().toString()));
		type(form, R.id.editName, "阿明");
		type(form, R.id.editPhone, "19900000001");
		click(order, R.id.btnSubmit);
		// The next toast being about the ID shows that the 199 number passed the phone check.
		assertEquals("请填写身份证号码", toast());
	}
}
