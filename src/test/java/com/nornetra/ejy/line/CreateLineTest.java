package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.R;
import com.nornetra.ejy.data.FormatInfo;
import com.nornetra.ejy.data.FormatPlan;
import com.nornetra.ejy.data.TravelGuide;
import com.nornetra.ejy.gallery.CropImageUIActy;
import com.nornetra.ejy.model.Tag;
import com.nornetra.ejy.usercenter.AddScheduleActivity;
import com.nornetra.ejy.usercenter.CreateFormatPlanActivity;
import com.nornetra.ejy.usercenter.CreateGuidesActivity;
import com.nornetra.ejy.usercenter.FormationLabelsActivity;
import com.nornetra.ejy.widget.KCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class CreateLineTest extends LineTestSupport {

	/** A picture in the phone's album (a file the album hands over by its file URI). */
	static Uri albumPicture(String name) throws IOException {
		// The picture is 160 by 90 pixels filled with one colour: just enough for the crop screen
		// to load a real bitmap.
		Bitmap photo = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		// The file goes in the app's external files directory, so the file URI handed to the crop
		// screen points at something it can read.
		File f = new File(app().getExternalFilesDir(null), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return Uri.fromFile(f);
	}

	/** Picks the cover from the album, crops and uploads it. */
	static void coverFromAlbum(CreateLineActivity a) throws IOException {
		click(a, R.id.img_edit);
		// The cover button opens a pop-up window with the source choices, and the album option is
		// tapped by its text.
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "从相册选择");
		Intent album = nextStarted();
		// The album screen is never run: its result, carrying the picture's URI, is fed straight
		// back to the form as if the user had picked it.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(albumPicture("cover15.png")));
		CropImageUIActy crop = follow(CropImageUIActy.class);
		clickText(crop.getWindow().getDecorView(), "保存");
		// The crop screen finishes itself after saving, and its result is handed to the form only
		// after that.
		waitFor("the crop", crop::isFinishing);
		returnResult(a, crop);
		// The cover counts as uploaded once the form's imgSmall holds a non-empty value. The
		// submit check relies on this.
		waitFor("the cover's upload", () -> a.imgSmall != null && !a.imgSmall.isEmpty());
	}

	/** Picks a day in the calendar pop-up, turning its months as needed. */
	static void pickDay(Activity a, LocalDate day) {
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		KCalendar cal = (KCalendar) pop.findViewById(R.id.popupwindow_calendar);
		int months;
		// The month gap is worked out as year times 12 plus month, target minus shown, and
		// recomputed after each tap. Example: the calendar on month 11 of a year and a target in
		// month 1 of the next year give 12 + 1 - 11 = 2, so "next" is tapped twice and the gap
		// then reads 0.
		while ((months = day.getYear() * 12 + day.getMonthValue() - cal.getCalendarYear() * 12 - cal.getCalendarMonth()) != 0) {
			pop.findViewById(months > 0 ? R.id.popupwindow_calendar_next_month : R.id.popupwindow_calendar_last_month).performClick();
		}
		// Row 0 of the calendar is skipped; only the later rows are searched cell by cell.
		for (int r = 1; r < cal.getChildCount(); r++) {
			ViewGroup week = (ViewGroup) cal.getChildAt(r);
			for (int c = 0; c < week.getChildCount(); c++) {
				TextView cell = (TextView) week.getChildAt(c);
				// A cell counts only if its number matches and it is drawn in exactly #333333, so
				// a same-numbered cell in another colour is passed over. If no cell qualifies,
				// nothing is tapped.
				if (cell.getText().toString().equals(String.valueOf(day.getDayOfMonth())) && cell.getCurrentTextColor() == Color.parseColor("#333333")) {
					cell.performClick();
					return;
				}
			}
		}
	}

	static void pickCity(Activity a, int field, String city) {
		click(a, field);
		// The field's tap opens a pop-up whose subListView lists the cities, and the row with the
		// city's name is clicked.
		clickRow((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.subListView), city);
	}

	/** Logged in, from the routes tab's team menu to its create button. */
	static CreateLineActivity openCreate() {
		logIn();
		// The team screen is reached through the "结伴出游" entry of the routes tab's sliding tabs;
		// its right button opens the create form.
		clickText(openLineTab().getView().findViewById(R.id.slidingTabs), "结伴出游");
		TourismLineActivity teams = follow(TourismLineActivity.class);
		click(teams, R.id.btn_right);
		return follow(CreateLineActivity.class);
	}

	static JsonObject stored(String name) {
		// The store is locked while reading, as the helpers in LineTestSupport do when they change
		// it. find returns the first format with that name, or null, as the empty-plan test
		// expects.
		Store st = BackendServer.start().store;
		synchronized (st) {
			return st.find("formats", "formatName", name);
		}
	}

	@Test
	public void aNewLineWithItsCoverLabelsGuideAndDayPlanIsPublished() throws IOException {
		CreateLineActivity a = openCreate();
		coverFromAlbum(a);
		((EditText) a.findViewById(R.id.edt_formation_name)).setText("环大鹏湾两日游");
		((EditText) a.findViewById(R.id.edt_formation_number)).setText("6");
		LocalDate start = LocalDate.now().plusDays(10);
		// Tapping the start-time field opens the calendar pop-up that pickDay reads.
		click(a, R.id.tv_start_time);
		pickDay(a, start);
		// The chosen day is shown in ISO form, the same text LocalDate.toString gives.
		assertEquals(start.toString(), ((TextView) a.findViewById(R.id.tv_start_time)).getText().toString());
		pickCity(a, R.id.tv_formation_departure, "深圳");
		pickCity(a, R.id.tv_formation_destination, "广州");
		click(a, R.id.tv_formation_label);
		FormationLabelsActivity labels = follow(FormationLabelsActivity.class);
		clickText(labels.findViewById(R.id.tagview2), "露营");
		clickText(labels.findViewById(R.id.tagview2), "摄影");
		click(labels, R.id.btn_right);
		// The labels screen's result reaches the form only through returnResult. The label field
		// then shows the two names joined by "、" in the order tapped.
		returnResult(a, labels);
		assertEquals("露营、摄影", ((TextView) a.findViewById(R.id.tv_formation_label)).getText().toString());
		((EditText) a.findViewById(R.id.edt_formation_remarks)).setText("沿海公路，看日出。");

		click(a, R.id.btn_submit);
		CreateGuidesActivity guides = follow(CreateGuidesActivity.class);
		// Two text blocks are added, but only the first gets a text. The store check below expects
		// one strategy entry.
		clickText(guides.findViewById(R.id.lv_travel_guides), "添加文字");
		clickText(guides.findViewById(R.id.lv_travel_guides), "添加文字");
		ListView blocks = (ListView) guides.findViewById(R.id.lv_travel_guides);
		// The list is given time to lay out its new rows before the first row's edit field is
		// looked up by child index.
		idle(100);
		((EditText) blocks.getChildAt(0).findViewById(R.id.edt_desc)).setText("早上五点出发去看日出。");
		click(guides, R.id.btn_submit);
		CreateFormatPlanActivity plan = follow(CreateFormatPlanActivity.class);
		clickRow((ListView) plan.findViewById(R.id.listview_format_plan), "【早餐】点我设置");
		AddScheduleActivity place = follow(AddScheduleActivity.class);
		ListView hotels = (ListView) place.findViewById(R.id.listview);
		clickRow(hotels, "福田商务酒店");
		returnResult(plan, place);
		click(plan, R.id.btn_right);
		// Publishing is confirmed by the success toast, and the screens are then unwound: plan to
		// guides, then guides to the form.
		waitFor("the line to be published", () -> "创建成功！".equals(toast()));
		returnResult(guides, plan);
		// The guide screen must end with result code 1018 after the plan screen returns. The form
		// is cleared when it gets that result, as the next assertion checks.
		assertEquals(1018, shadowOf(guides).getResultCode());
		returnResult(a, guides);
		assertEquals("", ((EditText) a.findViewById(R.id.edt_formation_name)).getText().toString());

		JsonObject f = stored("环大鹏湾两日游");
		// The chosen labels are stored as their keys joined by a comma, in the order they were
		// tapped.
		assertEquals("6,5", f.get("labelKey").getAsString());
		assertEquals("6", f.get("upperLimit").getAsString());
		// The stored cover path is checked to contain "/format_img/", showing the upload's URL was
		// saved and not the local file.
		assertTrue(f.get("imgSmall").getAsString().contains("/format_img/"));
		assertEquals(1, f.getAsJsonArray("strategy").size());
		assertTrue(f.getAsJsonArray("plan").toString().contains("【早餐】福田商务酒店"));
	}

	private static void submitSays(CreateLineActivity a, String message) {
		// Each message is read from the latest toast right after the tap, so the check that failed
		// first is the one asserted.
		click(a, R.id.btn_submit);
		assertEquals(message, toast());
	}

	@Test
	public void theFormIsCheckedItemByItem() throws IOException {
		CreateLineActivity a = openCreate();
		// The form is checked in a fixed order, and each step fills in only the item just
		// complained about. Cover, name, headcount, date, departure, destination, labels, phone,
		// introduction length and notes length must each be the next to fail.
		submitSays(a, "请选择封面图片！");
		coverFromAlbum(a);
		submitSays(a, "请输入编队名称！");
		((EditText) a.findViewById(R.id.edt_formation_name)).setText("检查小队");
		((EditText) a.findViewById(R.id.edt_formation_number)).setText("");
		submitSays(a, "请输入开团人数！");
		((EditText) a.findViewById(R.id.edt_formation_number)).setText("1");
		// A headcount of 1 is refused, while 3 passes, so two is the least the form takes.
		submitSays(a, "开团人数不能少于两人！");
		((EditText) a.findViewById(R.id.edt_formation_number)).setText("3");
		submitSays(a, "请选择成团时间！");
		click(a, R.id.tv_start_time);
		// A past day is refused as soon as it is picked, while today is accepted in the next step.
		pickDay(a, LocalDate.now().minusDays(1));
		assertEquals("请选择未来的日期！", toast());
		pickDay(a, LocalDate.now());
		submitSays(a, "请选择出发地！");
		pickCity(a, R.id.tv_formation_departure, "深圳");
		submitSays(a, "请选择目的地！");
		pickCity(a, R.id.tv_formation_destination, "北京");
		submitSays(a, "请选择分类！");
		click(a, R.id.tv_formation_label);
		FormationLabelsActivity labels = follow(FormationLabelsActivity.class);
		clickText(labels.findViewById(R.id.tagview2), "周边游");
		click(labels, R.id.btn_right);
		returnResult(a, labels);
		((EditText) a.findViewById(R.id.edt_leader_phone)).setText("12800000000");
		// A number starting 128 is refused as a phone number, while the one starting 139 below
		// passes.
		submitSays(a, "手机号码错误！");
		((EditText) a.findViewById(R.id.edt_leader_phone)).setText("13900000000");
		((EditText) a.findViewById(R.id.edt_formation_remarks)).setText(new String(new char[201]).replace('\0', '海'));
		submitSays(a, "导言字数请控制在200字以内！");
		((EditText) a.findViewById(R.id.edt_formation_remarks)).setText("");
		((EditText) a.findViewById(R.id.edt_formation_attention)).setText(new String(new char[801]).replace('\0', '山'));
		submitSays(a, "注意事项字数请控制在800字以内！");
		((EditText) a.findViewById(R.id.edt_formation_attention)).setText("带好雨具");
		click(a, R.id.btn_submit);
		// With every item valid, submitting must open the guide screen.
		follow(CreateGuidesActivity.class);
	}

	@Test
	public void atMostThreeLabelsAndAChosenOneIsTakenOffByATap() {
		ArrayList<Tag> all = new ArrayList<>();
		String[] names = {"自驾游", "周边游", "亲子游", "户外徒步"};
		for (int i = 0; i < names.length; i++) {
			// Tags get ids 1 to 4 in the order of names, so the test controls which ids the screen
			// sees.
			all.add(new Tag(i + 1, names[i]));
		}
		Intent i = new Intent(app(), FormationLabelsActivity.class);
		// The screen starts with no tags chosen, and the whole pool comes from the same intent.
		i.putExtra("formatTypes", new ArrayList<Tag>());
		i.putExtra("allFormatTypes", all);
		FormationLabelsActivity labels = launch(FormationLabelsActivity.class, i);
		View pool = labels.findViewById(R.id.tagview2);
		for (String n : names) {
			clickText(pool, n);
		}
		// Tapping all four pool tags lets only three be chosen; the fourth is refused with the
		// toast.
		assertEquals("最多添加3个分类！", toast());
		// A chosen tag shows in tagview1 with " ×" after its name, and tapping it removes it. This
		// leaves 自驾游 and 亲子游 in that order.
		clickText(labels.findViewById(R.id.tagview1), "周边游 ×");
		click(labels, R.id.btn_right);
		ArrayList<?> chosen = (ArrayList<?>) shadowOf(labels).getResultIntent().getSerializableExtra("formatTypes");
		assertEquals(2, chosen.size());
		assertEquals("亲子游", ((Tag) chosen.get(1)).getTitle());
	}

	@Test
	public void aDayPlanNeedsAtLeastOnePlace() {
		Intent i = new Intent(app(), CreateFormatPlanActivity.class);
		// The plan screen is launched directly with form data and an empty guide, so no earlier
		// screens run.
		i.putExtra("basicInfo", new FormatInfo("", "空行程", "", "", "", "", "阿明", "1", "0", "深圳", "北京", "5", "", LocalDate.now().toString(),
				"c.png", "1", "13800000001", ""));
		i.putExtra("travelGuides", new ArrayList<TravelGuide>());
		CreateFormatPlanActivity plan = launch(CreateFormatPlanActivity.class, i);
		click(plan, R.id.btn_right);
		assertEquals("请至少编写一条行程！", toast());
		// No line may be stored when the plan is refused, so stored() finds none under this name.
		assertEquals(null, stored("空行程"));
	}

	private static CreateFormatPlanActivity openPlan(String name) {
		Intent i = new Intent(app(), CreateFormatPlanActivity.class);
		i.putExtra("basicInfo", new FormatInfo("", name, "", "", "", "", "阿明", "1", "0", "深圳", "北京", "5", "", LocalDate.now().toString(),
				"c.png", "1", "13800000001", ""));
		i.putExtra("travelGuides", new ArrayList<TravelGuide>());
		return launch(CreateFormatPlanActivity.class, i);
	}

	/** Taps the place on the given page of the place picker that the plan opened. */
	private static void pickPlace(CreateFormatPlanActivity plan, int page, String name) {
		AddScheduleActivity place = follow(AddScheduleActivity.class);
		// The place picker holds its pages in a pager, and each page has its own list. The page
		// index picks which list is searched for the place.
		ViewGroup pages = (ViewGroup) place.findViewById(R.id.news_tab_pager);
		clickRow((ListView) pages.getChildAt(page).findViewById(R.id.listview), name);
		returnResult(plan, place);
	}

	@Test
	public void theDayMenuIsTitledWithTheTappedDay() {
		CreateFormatPlanActivity plan = openPlan("两日行程");
		ListView list = (ListView) plan.findViewById(R.id.listview_format_plan);
		// The first row's add button opens a day menu dialog. "Add after" puts a second day in the
		// list, and the wait lets the list redraw before its first row is tapped again.
		list.getChildAt(0).findViewById(R.id.img_format_add).performClick();
		dialogWith(R.id.btn_add_after).findViewById(R.id.btn_add_after).performClick();
		idle(100);
		list.getChildAt(0).findViewById(R.id.img_format_add).performClick();
		// After a day is added after it, the first row's menu must still be titled with day 1.
		assertEquals("第1天", ((TextView) dialogWith(R.id.btn_add_after).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void aStopAddedFromTheMenuTakesTheIdOfThePlaceItIsChangedTo() {
		CreateFormatPlanActivity plan = openPlan("换地点");
		ListView list = (ListView) plan.findViewById(R.id.listview_format_plan);
		// The breakfast row's swipe menu adds a stop from page 0. The stop is then changed through
		// its own swipe menu to a place on page 1.
		rowMenu(list, "【早餐】点我设置", "添加");
		pickPlace(plan, 0, "福田商务酒店");
		rowMenu(list, "福田商务酒店", "修改");
		pickPlace(plan, 1, "世界之窗");
		// After the change, the row for the new place must carry placeId "1" on its FormatPlan
		// item.
		assertEquals("1", ((FormatPlan) list.getItemAtPosition(rowWith(list, "世界之窗"))).placeId);
	}
}
