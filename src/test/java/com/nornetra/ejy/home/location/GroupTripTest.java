/*
 * Drives the group trip screen against the server in three scenarios. First, a creator adds two
 * places, one from the screen's own list and one found through the search screen. The creator then
 * sets a day next month and a time, saves, submits and reads the stored plan back from the server.
 * Second, a user entering a group that user 2 created through its command sees the trip read-only.
 * Third, a past day and a submit with unsaved edits are refused with toasts. Each test builds its
 * own group, so plans left by other tests do not mix in.
 */
package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.location.model.GroupPlan;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job: setting the group's trip (places from the map or by search, date and time, submit). */
public class GroupTripTest extends GroupTestSupport {

	@Test
	public void theCreatorSetsTheTripFromTheMapAndBySearch() throws Exception {
		// openNewGroup leaves the map on a fresh group that the current user created, so btnTrip
		// opens the trip screen with editing allowed.
		openNewGroup();
		map.findViewById(R.id.btnTrip).performClick();
		SetTripRouteActivity trip = follow(SetTripRouteActivity.class);
		View screen = trip.getWindow().getDecorView();
		ListView places = (ListView) trip.findViewById(R.id.listview);
		// The trip screen fills this list itself; addPlace waits for the named row before pressing
		// its add button.
		addPlace(places, "深圳市民中心");

		trip.findViewById(R.id.btnSearch).performClick();
		SearchPOIActivity search = follow(SearchPOIActivity.class);
		((EditText) search.findViewById(R.id.edtSearch)).setText("世界之窗");
		click(search, R.id.btnSearch);
		clickText(search.findViewById(R.id.listView), "世界之窗");
		// The result chosen on the search screen is handed back to the trip screen, after which
		// the found place appears in the same list and is added like the first one.
		returnResult(trip, search);
		addPlace(places, "世界之窗");
		// Each added place is drawn with a GroupPlan marker, so two places must give exactly two
		// such markers after the overview.
		trip.findViewById(R.id.overview).performClick();
		assertEquals(2, markers(screen, GroupPlan.class).size());

		// Date and time can only be changed after btnEdit, and the change counts only once btnSave
		// is pressed; pastDaysAndUnsavedEditsAreRefused covers the unsaved case.
		trip.findViewById(R.id.btnEdit).performClick();
		trip.findViewById(R.id.btnDate).performClick();
		View calendar = popup();
		// Moving a month ahead first keeps day 15 in the future whatever today is, which the
		// calendar demands.
		calendar.findViewById(R.id.popupwindow_calendar_next_month).performClick();
		clickText(calendar.findViewById(R.id.popupwindow_calendar), "15");
		trip.findViewById(R.id.btnTime).performClick();
		// The idle lets the time picker's dialog fragment be added before it is looked up by its
		// tag.
		idle(100);
		DialogFragment picker = (DialogFragment) trip.getSupportFragmentManager().findFragmentByTag("timepicker");
		((RadialPickerLayout) picker.getView().findViewById(R.id.time_picker)).setTime(9, 30);
		picker.getView().findViewById(R.id.done_button).performClick();
		trip.findViewById(R.id.btnSave).performClick();

		trip.findViewById(R.id.btnSubmit).performClick();
		waitFor("the trip to be stored", () -> ShadowToast.showedToast("修改行程成功"));
		assertTrue(trip.isFinishing());
		// The expected start is rebuilt as this month plus one, day 15, 09:30. In December,
		// Calendar rolls the year over, so %tY gives the next year and %tm gives 01.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		String day = String.format("%tY-%<tm-15 09:30", next);
		// answer is used instead of server because resData here is an array, not an object.
		JSONArray stored = answer("getGroupPlanList", "groupId=" + main.groupId).getJSONArray("resData");
		assertEquals(2, stored.length());
		assertEquals(day, stored.getJSONObject(1).getString("startDate"));
	}

	/** Moves the map to the place's row and adds it to the trip. */
	private static void addPlace(ListView places, String name) {
		// findText yields the place's text view, and its grandparent is taken as the row holding
		// the add button. A change in how the row layout nests breaks this lookup.
		waitFor(name + " in the list", () -> findText(places, name) != null);
		View row = (View) findText(places, name).getParent().getParent();
		row.findViewById(R.id.btn_result_add).performClick();
		idle(100);
	}

	@Test
	public void aMemberOnlyViewsTheTrip() throws Exception {
		// The group and its one-place plan are made directly on the server as user 2, so the user
		// who opens the screen below is not the group's creator.
		JSONObject group = server("insertGroup", "creatorId=2");
		// plans travels as a JSON array string, here a single entry with sort order 0.
		server("updateGroupPlan", "userId=2&groupId=" + group.getString("groupId") + "&plans="
				+ "[{\"group_sort\":0,\"group_place\":\"深圳湾公园\",\"xaxis\":113.956,\"yaxis\":22.512,\"startDate\":\"2030-05-01 08:00\"}]");
		logIn();
		// The group's command in the launch intent makes the main screen enter that group; the
		// intercom number appearing marks that it has.
		main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("command", group.getString("command")));
		waitFor("the group", () -> main.mMeetingNo != null);
		View map = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag)).getView();
		// For a viewer the trip button reads 查看行程, which also shows that the group's plan state
		// has arrived.
		waitFor("the trip button", () -> text(map, R.id.btnTrip).equals("查看行程"));
		map.findViewById(R.id.btnTrip).performClick();
		SetTripRouteActivity trip = follow(SetTripRouteActivity.class);
		// Submit and search are hidden at once; btnEdit is checked only after the plan row with
		// tvAddress exists.
		assertEquals(View.GONE, trip.findViewById(R.id.btnSubmit).getVisibility());
		assertEquals(View.GONE, trip.findViewById(R.id.btnSearch).getVisibility());
		waitFor("the plan", () -> trip.findViewById(R.id.tvAddress) != null);
		assertEquals("深圳湾公园", text(trip.getWindow().getDecorView(), R.id.tvAddress));
		assertEquals(View.GONE, trip.findViewById(R.id.btnEdit).getVisibility());
	}

	@Test
	public void pastDaysAndUnsavedEditsAreRefused() {
		openNewGroup();
		map.findViewById(R.id.btnTrip).performClick();
		SetTripRouteActivity trip = follow(SetTripRouteActivity.class);
		addPlace((ListView) trip.findViewById(R.id.listview), "深圳市民中心");
		trip.findViewById(R.id.btnEdit).performClick();
		trip.findViewById(R.id.btnDate).performClick();
		View calendar = popup();
		// Going back a month puts day 15 in the past whatever today is, so the calendar refuses it
		// as soon as it is picked.
		calendar.findViewById(R.id.popupwindow_calendar_last_month).performClick();
		clickText(calendar.findViewById(R.id.popupwindow_calendar), "15");
		assertTrue(ShadowToast.showedToast("请选择未来的日期！"));

		// btnSave was never pressed after btnEdit, so submit refuses with 请先保存数据 and the screen
		// stays open.
		trip.findViewById(R.id.btnSubmit).performClick();
		assertTrue(ShadowToast.showedToast("请先保存数据"));
		assertFalse(trip.isFinishing());
	}
}
