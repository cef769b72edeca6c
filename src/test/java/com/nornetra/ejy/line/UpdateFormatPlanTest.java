/*
 * Tests UpdateFormatPlanActivity, the leader's itinerary editor opened from the itinerary entry of
 * ManageMemberActivity. openPlan starts the app, logs in and creates a formation whose one-day
 * plan has a visit stop and a lodging stop. It keeps the manage screen in the field manage so a
 * test can return the editor's result to it. Each test edits stops or days through swipe menus,
 * dialogs and AddScheduleActivity, saves with btn_right, and checks a copy of the plan read back
 * from the store.
 */
package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornetra.ejy.R;
import com.nornetra.ejy.data.FormatPlan;
import com.nornetra.ejy.usercenter.AddScheduleActivity;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class UpdateFormatPlanTest extends LineTestSupport {

	/**
	 * Set by openPlan and used after a save, so the editor's result can be delivered to the manage
	 * screen.
	 */
	private ManageMemberActivity manage;

	/** The leader's own line with a one-day plan, opened from its manage screen's itinerary entry. */
	private UpdateFormatPlanActivity openPlan(String name) {
		startApp();
		logIn();
		String[] f = addFormation(name, "1", 8, 12);
		// The third element of each stop array is the day number, so both seeded stops are on day
		// 1.
		setPlan(f[0], new String[] {"0", "【行程1】深圳湾公园", "1", "09:00"}, new String[] {"2", "【住宿】海边民宿", "1", "20:00"});
		manage = ManageMemberTest.openManage(f[0], f[1]);
		click(manage, R.id.linear_trip);
		UpdateFormatPlanActivity a = follow(UpdateFormatPlanActivity.class);
		waitFor("the plan", () -> shownRow(list(a), "【住宿】海边民宿") != null);
		return a;
	}

	private static ListView list(UpdateFormatPlanActivity a) {
		return (ListView) a.findViewById(R.id.listview_format_plan);
	}

	private static JsonArray storedPlan(String name) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// deepCopy lets the caller inspect the plan after the lock is released, without the
			// copy changing along with the store.
			return st.find("formats", "formatName", name).getAsJsonArray("plan").deepCopy();
		}
	}

	private static void save(UpdateFormatPlanActivity a) {
		click(a, R.id.btn_right);
		waitFor("the plan to be saved", () -> "修改成功！".equals(toast()));
	}

	@Test
	public void aStopIsAddedFromTheSwipeMenuItsTimeSetAndThePlanSaved() {
		UpdateFormatPlanActivity a = openPlan("七娘山一日");
		// Adding from the stop's swipe menu inserts the chosen place right after it, numbered
		// 【行程2】.
		rowMenu(list(a), "【行程1】深圳湾公园", "添加");
		AddScheduleActivity place = follow(AddScheduleActivity.class);
		clickRow((ListView) place.findViewById(R.id.listview), "福田商务酒店");
		returnResult(a, place);
		waitFor("the new stop", () -> shownRow(list(a), "【行程2】福田商务酒店") != null);

		// Tapping the arrive time opens a picker fragment tagged timepicker; setting 7:45 and
		// pressing done puts 07:45 in the row.
		shownRow(list(a), "【行程1】深圳湾公园").findViewById(R.id.tv_format_arriveTime).performClick();
		idle(100);
		DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("timepicker");
		((RadialPickerLayout) picker.getDialog().findViewById(R.id.time_picker)).setTime(7, 45);
		picker.getDialog().findViewById(R.id.done_button).performClick();
		idle(100);
		assertTrue(texts(shownRow(list(a), "【行程1】深圳湾公园")).contains("07:45"));

		save(a);
		// A one-day plan reports dayCount 1 in the result intent.
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("dayCount", 0));
		returnResult(manage, a);
		// Once the result reaches the manage screen, a com.ejy.ACTION_TRAVEL_MODIFY broadcast must
		// have been sent.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.ejy.ACTION_TRAVEL_MODIFY".equals(i.getAction())));
		JsonArray plan = storedPlan("七娘山一日");
		// Three stored stops: the two seeded ones plus the added hotel at index 1, with the first
		// stop now at 07:45.
		assertEquals(3, plan.size());
		assertEquals("07:45", plan.get(0).getAsJsonObject().get("arriveTime").getAsString());
		assertEquals("【行程2】福田商务酒店", plan.get(1).getAsJsonObject().get("placeName").getAsString());
	}

	/**
	 * Rows with planType "-1" mark the start of a day; this scrolls to the day-th of them, taps
	 * its add image and presses the given dialog button.
	 */
	private static void dayMenu(UpdateFormatPlanActivity a, int day, int button) {
		ListView l = list(a);
		int p = 0;
		// Worked example: if row 0 is the only "-1" row and day is 1, the loop counts it at p 0,
		// stops with p 1, and row p - 1 = 0 is used.
		for (int seen = 0; seen < day; p++) {
			seen += "-1".equals(((FormatPlan) l.getItemAtPosition(p)).planType) ? 1 : 0;
		}
		l.setSelection(p - 1);
		idle(100);
		// Child indexes count only the visible rows, hence the subtraction of the first visible
		// position.
		l.getChildAt(p - 1 - l.getFirstVisiblePosition()).findViewById(R.id.img_format_add).performClick();
		dialogWith(button).findViewById(button).performClick();
		idle(100);
	}

	@Test
	public void daysAreAddedCopiedAndDeleted() {
		UpdateFormatPlanActivity a = openPlan("三日海岸线");
		// These four day operations on the one-day plan end with three days. The day inserted
		// before day 1 holds only the placeholder 【住宿】点我设置, and the original stop appears on days
		// 2 and 3.
		dayMenu(a, 1, R.id.btn_add_after);
		dayMenu(a, 1, R.id.btn_copy_travel);
		dayMenu(a, 3, R.id.btn_travel_delete);
		dayMenu(a, 1, R.id.btn_add_before);
		save(a);
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("dayCount", 0));
		List<String> rows = new ArrayList<>();
		for (JsonElement e : storedPlan("三日海岸线")) {
			JsonObject r = e.getAsJsonObject();
			rows.add(r.get("daysNo").getAsString() + r.get("placeName").getAsString());
		}
		assertTrue(rows.toString(), rows.contains("2【行程1】深圳湾公园") && rows.contains("3【行程1】深圳湾公园"));
		assertTrue(rows.toString(), rows.contains("1【住宿】点我设置") && !rows.contains("1【行程1】深圳湾公园"));
		Store st = BackendServer.start().store;
		synchronized (st) {
			JsonObject rel = st.find("releases", "formatId", st.find("formats", "formatName", "三日海岸线").get("formatId").getAsString());
			// With three days, the release's end date becomes 14 days from today.
			assertEquals(LocalDate.now().plusDays(14).toString(), rel.get("endDate").getAsString());
		}
	}

	@Test
	public void aSetStopIsRenamedWithinAHundredCharacters() {
		UpdateFormatPlanActivity a = openPlan("改名测试");
		clickRow(list(a), "【住宿】海边民宿");
		Dialog d = dialogWith(R.id.text_message);
		EditText name = (EditText) d.findViewById(R.id.text_message);
		// 101 copies of 住 are one over the 100-character limit, so OK only toasts.
		name.setText(new String(new char[101]).replace('\0', '住'));
		d.findViewById(R.id.btn_my_ok).performClick();
		assertEquals("您输入的内容应在100字以内！", toast());
		name.setText("【住宿】山顶营地");
		d.findViewById(R.id.btn_my_ok).performClick();
		assertTrue(!d.isShowing());
		idle(100);
		assertEquals("【住宿】山顶营地", ((TextView) shownRow(list(a), "山顶营地").findViewById(R.id.tv_format_placeName)).getText().toString());
	}

	@Test
	public void aStopIsChangedToAPlaceFoundOnTheMap() {
		UpdateFormatPlanActivity a = openPlan("地图选点");
		rowMenu(list(a), "【行程1】深圳湾公园", "修改");
		AddScheduleActivity place = follow(AddScheduleActivity.class);
		click(place, R.id.btn_poi_map);
		// The map search needs idle time before and after typing so that suggestions fill the
		// popup's lvGroup list.
		idle(500);
		((EditText) place.findViewById(R.id.address)).setText("莲花山");
		idle(500);
		clickRow((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup), "莲花山公园");
		Dialog name = dialogWith(R.id.dialog_ok);
		// Picking 莲花山公园 fills the name dialog and keeps the stop's 【行程1】 prefix.
		assertEquals("【行程1】莲花山公园", ((EditText) name.findViewById(R.id.dialog_message)).getText().toString());
		name.findViewById(R.id.dialog_ok).performClick();
		returnResult(a, place);
		idle(100);
		assertTrue(shownRow(list(a), "【行程1】莲花山公园") != null);
		save(a);
		JsonObject stop = storedPlan("地图选点").get(0).getAsJsonObject();
		assertEquals("【行程1】莲花山公园", stop.get("placeName").getAsString());
		// The stored longitude comes from the chosen map place.
		assertEquals(114.056, stop.get("gXaxis").getAsDouble(), 1e-6);
	}
}
