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
import com.nornetra.ejy.gallery.CropImageUIActy;
import com.nornetra.ejy.usercenter.AddScheduleActivity;
import com.nornetra.ejy.usercenter.CreateFormatPlanActivity;
import com.nornetra.ejy.usercenter.CreateGuidesActivity;
import com.nornetra.ejy.usercenter.FormationLabelsActivity;
import com.nornetra.ejy.widget.KCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDate;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class CreateLineTest extends LineTestSupport {

	/** A picture in the phone's album (a file the album hands over by its file URI). */
	static Uri albumPicture(String name) throws IOException {
		Bitmap photo = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		File f = new File(app().getExternalFilesDir(null), name);
		try (FileOutputStream o = new FileOutputStream(f)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return Uri.fromFile(f);
	}

	/** Picks the cover from the album, crops and uploads it. */
	static void coverFromAlbum(CreateLineActivity a) throws IOException {
		click(a, R.id.img_edit);
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "从相册选择");
		Intent album = nextStarted();
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(albumPicture("cover15.png")));
		CropImageUIActy crop = follow(CropImageUIActy.class);
		clickText(crop.getWindow().getDecorView(), "保存");
		waitFor("the crop", crop::isFinishing);
		returnResult(a, crop);
		waitFor("the cover's upload", () -> a.imgSmall != null && !a.imgSmall.isEmpty());
	}

	/** Picks a day in the calendar pop-up, turning its months as needed. */
	static void pickDay(Activity a, LocalDate day) {
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		KCalendar cal = (KCalendar) pop.findViewById(R.id.popupwindow_calendar);
		while (cal.getCalendarYear() * 12 + cal.getCalendarMonth() < day.getYear() * 12 + day.getMonthValue()) {
			pop.findViewById(R.id.popupwindow_calendar_next_month).performClick();
		}
		for (int r = 1; r < cal.getChildCount(); r++) {
			ViewGroup week = (ViewGroup) cal.getChildAt(r);
			for (int c = 0; c < week.getChildCount(); c++) {
				TextView cell = (TextView) week.getChildAt(c);
				if (cell.getText().toString().equals(String.valueOf(day.getDayOfMonth())) && cell.getCurrentTextColor() == Color.parseColor("#333333")) {
					cell.performClick();
					return;
				}
			}
		}
	}

	static void pickCity(Activity a, int field, String city) {
		click(a, field);
		clickRow((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.subListView), city);
	}

	/** Logged in, from the routes tab's team menu to its create button. */
	static CreateLineActivity openCreate() {
		logIn();
		clickText(openLineTab().getView().findViewById(R.id.slidingTabs), "结伴出游");
		TourismLineActivity teams = follow(TourismLineActivity.class);
		click(teams, R.id.btn_right);
		return follow(CreateLineActivity.class);
	}

	static JsonObject stored(String name) {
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
		click(a, R.id.tv_start_time);
		pickDay(a, start);
		assertEquals(start.toString(), ((TextView) a.findViewById(R.id.tv_start_time)).getText().toString());
		pickCity(a, R.id.tv_formation_departure, "深圳");
		pickCity(a, R.id.tv_formation_destination, "广州");
		click(a, R.id.tv_formation_label);
		FormationLabelsActivity labels = follow(FormationLabelsActivity.class);
		clickText(labels.findViewById(R.id.tagview2), "露营");
		clickText(labels.findViewById(R.id.tagview2), "摄影");
		click(labels, R.id.btn_right);
		returnResult(a, labels);
		assertEquals("露营、摄影", ((TextView) a.findViewById(R.id.tv_formation_label)).getText().toString());
		((EditText) a.findViewById(R.id.edt_formation_remarks)).setText("沿海公路，看日出。");

		click(a, R.id.btn_submit);
		CreateGuidesActivity guides = follow(CreateGuidesActivity.class);
		clickText(guides.findViewById(R.id.lv_travel_guides), "添加文字");
		clickText(guides.findViewById(R.id.lv_travel_guides), "添加文字");
		ListView blocks = (ListView) guides.findViewById(R.id.lv_travel_guides);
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
		waitFor("the line to be published", () -> "创建成功！".equals(toast()));
		returnResult(guides, plan);
		assertEquals(1018, shadowOf(guides).getResultCode());
		returnResult(a, guides);
		assertEquals("", ((EditText) a.findViewById(R.id.edt_formation_name)).getText().toString());

		JsonObject f = stored("环大鹏湾两日游");
		assertEquals("6,5", f.get("labelKey").getAsString());
		assertEquals("6", f.get("upperLimit").getAsString());
		assertTrue(f.get("imgSmall").getAsString().contains("/format_img/"));
		assertEquals(1, f.getAsJsonArray("strategy").size());
		assertTrue(f.getAsJsonArray("plan").toString().contains("【早餐】福田商务酒店"));
	}
}
