/*
 * Robolectric tests of the screen that lists the user's formations. Each test seeds the shared
 * stub store under its lock, then logs in and opens the list from the Mine panel. It waits for the
 * list adapter to fill, then drives swipe actions, confirmation dialogs and the passphrase join
 * screen. Finally it checks toasts, started intents and the store. Seeding happens before the
 * activity opens, so the first load already sees the new rows.
 */
package com.nornetra.ejy.usercenter;

import static com.nornetra.ejy.usercenter.CollectionTest.swipeAndTap;
import static com.nornetra.ejy.usercenter.CollectionTest.wrapped;
import static com.nornetra.ejy.usercenter.ProfileTest.type;
import static com.nornetra.ejy.usercenter.ProfileTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.line.LocationActivity;
import com.nornetra.ejy.order.OrderDetailActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class MyFormationsTest extends AppTestSupport {

	/**
	 * Logs in with the password these tests use for every login and opens the Mine panel of the
	 * main screen. It then taps the history-lines row and returns the activity that tap started.
	 * Callers must still wait for the list to load.
	 */
	private MyFormationsActivity openMyLines(String phone) {
		logIn(phone, "123456");
		MainActivity main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_history_line);
		return follow(MyFormationsActivity.class);
	}

	@Test
	public void openMyLinesJoinOneByPassphraseLeaveItAndDisbandMine() {
		String phone = newUser();
		String me = J.s(user(phone), "userId");
		Store st = BackendServer.start().store;
		String release;
		// The formation, its release and my membership are inserted in one locked block, so any
		// reader that also locks the store never sees one without the others.
		synchronized (st) {
			String format = st.nextId();
			release = st.nextId();
			st.insert("formats", J.obj("formatId", format, "formatName", "我的惠州周末", "formatType", "0", "creatorType", "0", "creatorId", me,
					"upperLimit", "10", "imgSmall", "", "startPlace", "深圳", "endPlace", "惠州", "interested_num", "0", "plan", new JsonArray(),
					"strategy", new JsonArray()));
			// Dates are computed from today, so the release stays in the future whatever day the
			// test runs; leaderId makes me its leader.
			st.insert("releases", J.obj("releaseId", release, "formatId", format, "startDate", LocalDate.now().plusDays(3).toString(),
					"endDate", LocalDate.now().plusDays(4).toString(), "leaderId", me, "leaderName", "路客", "releaseState", "1"));
			// This membership row is what puts the release in my list, giving the single row
			// awaited below.
			st.insert("members", J.obj("rl_id", st.nextId(), "releaseId", release, "userId", me, "flag", "0", "joinDate", "2024-01-01 00:00:00"));
		}
		MyFormationsActivity lines = openMyLines(phone);
		ListView list = (ListView) lines.findViewById(R.id.listview_format);
		MyTravelFormatAdapter rows = (MyTravelFormatAdapter) wrapped(list);
		// The list loads asynchronously, so the count is polled instead of checked right after
		// opening.
		waitFor("my line", () -> rows.getCount() == 1);

		// The stub backend resolves this passphrase to its seeded cycling formation, which after
		// joining lists at position 0, ahead of my own line.
		click(lines, R.id.btn_psw);
		PswJoinActivity join = follow(PswJoinActivity.class);
		type(join, R.id.edt_psw, "135790");
		click(join, R.id.btn_submit);
		waitFor("the join", join::isFinishing);
		assertEquals("加入编队成功", ShadowToast.getTextOfLatestToast());
		back(join, lines);
		// The second row shows up only after going back, so the list refreshes on return rather
		// than on the toast.
		waitFor("both lines", () -> rows.getCount() == 2);
		assertEquals("周末深圳湾骑行露营", rows.getItem(0).formatName);

		// Position 1 is my own release: tapping it must start the team location screen with its
		// releaseId. The cancelled result is fed back so the list activity resumes in place.
		shadowOf(list).performItemClick(1);
		Intent team = nextStarted();
		assertEquals(LocationActivity.class.getName(), team.getComponent().getClassName());
		assertEquals(release, team.getStringExtra("releaseId"));
		shadowOf(lines).receiveResult(team, Activity.RESULT_CANCELED, null);

		// Row 0 is the joined formation. Leaving it asks for confirmation and removes it, so my
		// own row is left alone and is then disbanded through its own menu label.
		swipeAndTap(list, 0, "退出");
		confirm("确定要退出吗？");
		waitFor("leaving", () -> "退出编队成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("my line alone", () -> rows.getCount() == 1);
		swipeAndTap(list, 0, "解散");
		confirm("确定解散编队？");
		waitFor("the disbanding", () -> "解散编队成功！".equals(ShadowToast.getTextOfLatestToast()));
		// With no rows left, the activity shows its empty-state image.
		waitFor("no line", () -> lines.findViewById(R.id.img_my_no).getVisibility() == View.VISIBLE);
		// Both the leave and the disband must reach the store: the release is gone and no
		// membership row of mine remains.
		synchronized (st) {
			assertNull(st.find("releases", "releaseId", release));
			assertEquals(0, st.where("members", "userId", me).size());
		}
	}

	@Test
	public void leavingABoughtLineOpensItsOrderAnInvitedOneIsLeft() {
		String phone = newUser();
		String me = J.s(user(phone), "userId");
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Releases 3 and 1 are referred to by id only, so they must already exist in the stub
			// store. The test expects the bought one, with the later join date, at row 0.
			st.insert("members", J.obj("rl_id", st.nextId(), "releaseId", "3", "userId", me, "flag", "1", "orderNo", "ORDER16", "joinDate", "2024-01-02 00:00:00"));
			st.insert("members", J.obj("rl_id", st.nextId(), "releaseId", "1", "userId", me, "flag", "1", "invitedBy", "100", "joinDate", "2024-01-01 00:00:00"));
		}
		MyFormationsActivity lines = openMyLines(phone);
		ListView list = (ListView) lines.findViewById(R.id.listview_format);
		MyTravelFormatAdapter rows = (MyTravelFormatAdapter) wrapped(list);
		waitFor("my lines", () -> rows.getCount() == 2);
		assertEquals("广州-阳朔3日游", rows.getItem(0).formatName);
		// No confirmation appears here; the leave action on a bought line goes straight to its
		// order detail, carrying the membership's order number.
		swipeAndTap(list, 0, "退出");
		Intent order = nextStarted();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("ORDER16", order.getStringExtra("orderNo"));

		// Row 1 is the invited line; after it is left, the remaining row still carries the order
		// number.
		swipeAndTap(list, 1, "退出");
		confirm("确定要退出吗？");
		waitFor("leaving", () -> "退出编队成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the bought line alone", () -> rows.getCount() == 1);
		assertEquals("ORDER16", rows.getItem(0).orderNo);
	}

	@Test
	public void passphrasesThatDoNotLetMeIn() {
		// The join screen is launched directly with a userId extra and no login.
		PswJoinActivity join = launch(PswJoinActivity.class, new Intent(app(), PswJoinActivity.class).putExtra("userId", "1"));
		// A single space counts as no passphrase, 000016 finds no formation, and 135790 is refused
		// because user 1 has already joined it.
		for (String[] c : new String[][] { {" ", "请输入好友口令"}, {"000016", "该口令没有检索到编队，请重新再试！"},
				{"135790", "您已经加入过该编队,请重新选择！"} }) {
			type(join, R.id.edt_psw, c[0]);
			// Clearing the toast history makes the wait below see this attempt's message and not
			// the previous one.
			ShadowToast.reset();
			click(join, R.id.btn_submit);
			waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the refusals closes the screen.
		assertEquals(false, join.isFinishing());
	}

	private static void confirm(String question) {
		// Presses OK on the dialog showing the given question.
		shownDialog(question).findViewById(R.id.dialog_ok).performClick();
	}
}
