/*
 * Walks from the mine page into my lines and opens one line's LocationActivity, then checks what
 * the line screen shows and that push-to-talk works on it. GroupTestSupport supplies the steps:
 * logging in, starting the app, following each started activity, polling with waitFor and calling
 * the backend with server(...). The first test lets the app start the line screen itself. The
 * second builds that screen from the last started intent, so it can recreate the activity and then
 * tear it down in order.
 */
package com.nornetra.ejy.home.line;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.location.GroupTestSupport;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.FormatPlan;
import com.nornetra.ejy.usercenter.MyFormationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job: tracking a tour line (its route plan, its members and their intercom), opened from my lines. */
public class LineTrackTest extends GroupTestSupport {

	@Test
	public void myLineShowsItsPlanItsMembersAndTalks() {
		logIn();
		View mine = Mine.open(startApp());
		Mine.tap(mine, R.id.layout_history_line);
		MyFormationsActivity lines = follow(MyFormationsActivity.class);
		clickText(lines.getWindow().getDecorView(), "周末深圳湾骑行露营");
		LocationActivity line = follow(LocationActivity.class);
		View map = line.getWindow().getDecorView();
		assertEquals("4", line.releaseId);
		// Waits until the talk button exists and the status line shows a count, so the intercom
		// has joined before the backend adds anyone.
		waitFor("the intercom", () -> line.findViewById(R.id.btnSpeak) != null && text(map, R.id.tvMsg).startsWith("当前共有"));

		// Adding a type b entity for group 4 on the backend makes a second sharer, and both the
		// marker and the count have to wait for the screen to pick it up.
		server("addEntity", "type=b&entity_name=100&groupId=4&other_info=5&location=22.5433,114.0581");
		waitFor("the leader on the map", () -> markers(map, Entity.class).size() == 1);
		waitFor("the count", () -> text(map, R.id.tvMsg).equals("当前共有2人共享"));
		assertEquals("测试用户", markers(map, Entity.class).get(0).getTitle());

		// The plan marker is read only after seven zoom-out clicks, so a change to the zoom step
		// or to the plan's place may need a different count here.
		for (int i = 0; i < 7; i++) {
			line.findViewById(R.id.btn_zoom_out).performClick();
		}
		assertEquals("深圳湾公园", markers(map, FormatPlan.class).get(0).getTitle());

		// Pressing down takes the mic, and 200 ms of looper time lets the status switch to the
		// speaking text. The matching ACTION_UP releases the mic again.
		touch(line.findViewById(R.id.btnSpeak), MotionEvent.ACTION_DOWN);
		idle(200);
		assertEquals("我正在说话", text(map, R.id.tvMsg));
		touch(line.findViewById(R.id.btnSpeak), MotionEvent.ACTION_UP);
	}

	@Test
	public void aRecreatedLineScreenShowsOneMap() {
		logIn();
		Mine.tap(Mine.open(startApp()), R.id.layout_history_line);
		clickText(follow(MyFormationsActivity.class).getWindow().getDecorView(), "周末深圳湾骑行露营");
		// Built through a controller rather than follow(...), because recreate() and the pause,
		// stop, destroy sequence are only reachable through the ActivityController.
		ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class, nextStarted()).setup();
		idle(300);
		// After recreation content_frame must hold exactly one child, so a map added a second time
		// would fail the count check.
		c.recreate();
		View map = c.get().getWindow().getDecorView();
		waitFor("the intercom", () -> text(map, R.id.tvMsg).startsWith("当前共有"));
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content_frame)).getChildCount());
		touch(c.get().findViewById(R.id.btnSpeak), MotionEvent.ACTION_DOWN);
		idle(200);
		assertEquals("我正在说话", text(map, R.id.tvMsg));
		touch(c.get().findViewById(R.id.btnSpeak), MotionEvent.ACTION_UP);
		c.pause().stop().destroy();
	}
}
