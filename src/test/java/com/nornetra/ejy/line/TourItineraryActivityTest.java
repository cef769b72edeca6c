/*
 * Tests TourItineraryActivity, the route detail screen, against data held in the BackendServer
 * store. It covers prices, seats, dates, the web tips and plan, the message board, likes, sharing,
 * the login redirect and the empty view. openDetail launches the screen directly with a format id;
 * other tests reach it from the line list or from the collection screen. members and format read
 * the store under its lock, so the expected seat and like counts come from the same data the
 * screen was served. Expected dates are computed from LocalDate.now().
 */
package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.R;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.usercenter.CollectionActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.time.LocalDate;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class TourItineraryActivityTest extends LineTestSupport {

	static TourItineraryActivity openDetail(String formatId) {
		Intent i = new Intent(app(), TourItineraryActivity.class);
		i.putExtra("formatid", formatId);
		TourItineraryActivity a = launch(TourItineraryActivity.class, i);
		// The info block becoming visible is what shows that the route's data has been applied.
		waitFor("the route", () -> a.findViewById(R.id.info).getVisibility() == View.VISIBLE);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A test computes remaining seats as 20 minus this count; the lock keeps the read from
	 * interleaving with other access to the store.
	 */
	private static int members(String releaseId) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			return st.where("members", "releaseId", releaseId).size();
		}
	}

	@Test
	public void aRoutesDetailWithItsDepartures() {
		TourismLineFragment f = openLineTab();
		clickRow((ListView) f.getView().findViewById(R.id.listview), "深圳-桂林山水5日自驾");
		TourItineraryActivity a = follow(TourItineraryActivity.class);
		waitFor("the route", () -> "深圳-桂林山水5日自驾".equals(text(a, R.id.formatName)));
		assertEquals("1980.00/成人", text(a, R.id.adultPrice));
		assertEquals("990.00/儿童", text(a, R.id.childPrice));
		// Worked example: with 3 member records for release 1 the label must read 剩余名额：17.
		assertEquals("剩余名额：" + (20 - members("1")), text(a, R.id.num));
		assertEquals("领队：小雅", text(a, R.id.leaderName));
		assertEquals(LocalDate.now().plusDays(20) + "至" + LocalDate.now().plusDays(24), text(a, R.id.date));
		assertEquals(LocalDate.now().plusDays(15).toString(), text(a, R.id.deadDate));
		// texts gathers the whole row's text, so only the label's prefix is checked.
		assertTrue(texts(a.findViewById(R.id.linear_deadtime)).startsWith("报名截止："));
		assertEquals("立即报名", text(a, R.id.txtbtn));
		String tips = shadowOf((WebView) a.findViewById(R.id.tipsurl)).getLastLoadedUrl();
		assertTrue(tips.endsWith("tips.html?formatId=1"));
		assertTrue(fetch(tips).contains("请携带驾驶证、身份证，出发前检查车况。"));
		waitFor("the message board", () -> texts(a.findViewById(R.id.linear_msg)).contains("可以带宠物吗？|"));
		assertTrue(texts(a.findViewById(R.id.linear_msg)).contains("小型宠物可以，需自备笼具。"));

		a.findViewById(R.id.linearMore).performClick();
		DateChoiceActivity choice = follow(DateChoiceActivity.class);
		LocalDate second = LocalDate.now().plusDays(40);
		// The calendar may open on an earlier month, so this pages right at most three times until
		// the cell showing the day 40 days out with ¥2180.00 is visible.
		for (int i = 0; i < 3 && !texts(choice.findViewById(R.id.calendar)).contains(second.getDayOfMonth() + "\n¥2180.00"); i++) {
			click(choice, R.id.calendarRight);
		}
		clickText(choice.findViewById(R.id.calendar), second.getDayOfMonth() + "\n¥2180.00");
		// Choosing the second departure switches the seat count to the members of release 2.
		assertEquals("剩余名额：" + (20 - members("2")), text(choice, R.id.leftnum));
		click(choice, R.id.btn_right);
		// Feeding the picker's result back makes the detail show the second departure's price,
		// dates and plan, which is release 2.
		returnResult(a, choice);
		assertEquals("2180.00/成人", text(a, R.id.adultPrice));
		assertEquals(second + "至" + LocalDate.now().plusDays(44), text(a, R.id.date));
		String plan = shadowOf((WebView) a.findViewById(R.id.planurl)).getLastLoadedUrl();
		assertTrue(plan.endsWith("plan.html?releaseId=2"));
		assertTrue(fetch(plan).contains("第1天 08:00 世界之窗"));
	}

	@Test
	public void likeItLeaveAMessageAndShareIt() {
		String me = logIn();
		String id = addRoute("成都-都江堰一日游", "成都", 9);
		TourItineraryActivity a = openDetail(id);
		assertEquals(View.GONE, a.findViewById(R.id.imgMore).getVisibility());
		// One like toasts a count of one and sets result code 1018; the stored interested_num is
		// polled because it is updated after the click returns.
		click(a, R.id.img_unlike);
		assertEquals("感兴趣1人", toast());
		assertEquals(1018, shadowOf(a).getResultCode());
		waitFor("the like to be stored", () -> "1".equals(format(id).get("interested_num").getAsString()));

		click(a, R.id.img_msg);
		Dialog d = dialogWith(R.id.et_comment);
		((EditText) d.findViewById(R.id.et_comment)).setText("需要自带午饭吗？");
		d.findViewById(R.id.btn_submit).performClick();
		waitFor("the message on the board", () -> texts(a.findViewById(R.id.linear_msg)).contains("需要自带午饭吗？"));
		assertEquals("留言成功！", toast());

		click(a, R.id.btn_right);
		// The share button opens a popup window, and the platform entry is clicked inside the
		// app's latest popup.
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "微信好友");
		waitFor("the share", () -> "分享成功".equals(toast()));
		// ShareAction.getLast gives the most recent share, so its platform, its title and a target
		// URL built from the format id can be checked.
		ShareAction s = ShareAction.getLast();
		assertEquals(SHARE_MEDIA.WEIXIN, s.getPlatform());
		assertEquals("成都-都江堰一日游", s.getTitle());
		assertEquals("http://share.example/html/line.html?formatId=" + id, s.getTargetUrl());
	}

	private static JsonObject format(String id) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			return st.find("formats", "formatId", id);
		}
	}

	@Test
	public void withoutLoggingInLikingOrLeavingAMessageAsksToLogIn() {
		// Each action taken without login must start LoginActivity and finish the detail, which is
		// why the second action needs a fresh detail screen.
		TourItineraryActivity a = openDetail("2");
		click(a, R.id.img_unlike);
		follow(LoginActivity.class);
		assertTrue(a.isFinishing());
		TourItineraryActivity b = openDetail("2");
		click(b, R.id.img_msg);
		follow(LoginActivity.class);
		assertTrue(b.isFinishing());
	}

	@Test
	public void anEmptyMessageIsRefused() {
		logIn();
		TourItineraryActivity a = openDetail("2");
		click(a, R.id.img_msg);
		Dialog d = dialogWith(R.id.et_comment);
		// Submitting with the box empty toasts a prompt and leaves the dialog showing.
		d.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入留言内容", toast());
		assertTrue(d.isShowing());
	}

	@Test
	public void theBoardShowsFiveMessagesAtATime() {
		String id = addRoute("成都-青城山", "成都", 9);
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Six messages with increasing timestamps are inserted straight into the store; the
			// first page shows five of them, down to 留言2.
			for (int i = 1; i <= 6; i++) {
				JsonObject m = new JsonObject();
				m.addProperty("formatId", id);
				m.addProperty("userId", "101");
				m.addProperty("message_board", "留言" + i);
				m.addProperty("message_board_date", "2024-05-0" + i + " 10:00:00");
				m.addProperty("message_board_state", "0");
				st.insert("messages", m);
			}
		}
		TourItineraryActivity a = openDetail(id);
		View board = a.findViewById(R.id.linear_msg);
		waitFor("the first page", () -> texts(board).contains("留言2|"));
		assertTrue(!texts(board).contains("留言1|"));
		click(a, R.id.btn_more);
		// 留言1 only appears after btn_more, and the more row then hides because no messages are
		// left.
		waitFor("the second page", () -> texts(board).contains("留言1|"));
		assertEquals(View.GONE, a.findViewById(R.id.linear_more).getVisibility());
	}

	@Test
	public void signUpClosingWithinADayCountsDown() {
		// With 0 as addRoute's last argument, sign-up closes within a day, so a countdown replaces
		// the plain deadline date. After 1.5 s the hour field holds digits and the day field reads
		// 00.
		TourItineraryActivity a = openDetail(addRoute("成都-今日出发", "成都", 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_dead).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.deadDate).getVisibility());
		idle(1500);
		assertTrue(text(a, R.id.hour).matches("\\d+"));
		assertEquals("00", text(a, R.id.day));
	}

	@Test
	public void anUnknownRouteShowsTheEmptyView() {
		Intent i = new Intent(app(), TourItineraryActivity.class);
		// 99999 matches no route, so the screen shows empty_info with some toast; the toast text
		// is not fixed here.
		i.putExtra("formatid", "99999");
		TourItineraryActivity a = launch(TourItineraryActivity.class, i);
		waitFor("the empty view", () -> a.findViewById(R.id.empty_info).getVisibility() == View.VISIBLE);
		assertNotNull(toast());
	}

	@Test
	public void aPaidRouteOpenedFromMyCollectionOffersNoSignUp() {
		logIn();
		String id = addRoute("成都-熊猫基地", "成都", 9);
		// Liking the route puts it in the user's collection, and opening it from there hides the
		// takein sign-up area.
		click(openDetail(id), R.id.img_unlike);
		CollectionActivity c = launch(CollectionActivity.class);
		clickRow((ListView) c.findViewById(R.id.listView), "成都-熊猫基地");
		TourItineraryActivity a = follow(TourItineraryActivity.class);
		waitFor("the route", () -> a.findViewById(R.id.info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.takein).getVisibility());
	}
}
