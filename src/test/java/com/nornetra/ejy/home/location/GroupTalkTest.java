/*
 * Checks push-to-talk with main.btnMenu on the group map. Holding the button takes the mic for at
 * most 25 seconds, then a countdown dialog runs for about five more. Another member's turn shows
 * their name, and the button asks for login, or does nothing without a group. Time is driven with
 * ShadowLooper.idleMainLooper and idle(...). meetingEvent broadcasts the voice SDK's intercom
 * messages as the app would receive them.
 */
package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;

import com.nornetra.ejy.R;
import com.nornetra.ejy.dialog.CountDownDialog;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.uploading.LoadingDialog;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job: push-to-talk with the centre button on the group map. */
public class GroupTalkTest extends GroupTestSupport {

	@Test
	public void holdingTheCentreButtonTalksForAtMost25SecondsThenCountsDown() {
		openNewGroup();
		touch(main.btnMenu, MotionEvent.ACTION_DOWN);
		idle(200);
		assertEquals("我正在说话", text(map, R.id.tvMsg));
		assertTrue(main.isSpeak);

		// After 25 s held the countdown shows 5. Two seconds later it has moved on and the user
		// still talks, and at 30 s in all the dialog closes and talking stops.
		ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
		Dialog countDown = ShadowDialog.getLatestDialog();
		assertEquals("5", text(countDown.getWindow().getDecorView(), R.id.tvMessage));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNotEquals("5", text(countDown.getWindow().getDecorView(), R.id.tvMessage));
		assertTrue(main.isSpeak);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(countDown.isShowing());
		assertFalse(main.isSpeak);
		touch(main.btnMenu, MotionEvent.ACTION_UP);
	}

	@Test
	public void anotherMembersTurnShowsTheirName() {
		openNewGroup();
		String rlId = memberJoinsAt("22.5433", "114.0581");
		waitFor("the count", () -> text(map, R.id.tvMsg).equals("当前共有2人共享"));

		// CONTROL_MIC for the member's rlId shows that member speaking, and RELEASE_MIC brings the
		// count back.
		meetingEvent(ECInterPhoneMeetingMsgType.CONTROL_MIC, rlId);
		assertEquals("小雅正在说话", text(map, R.id.tvMsg));
		meetingEvent(ECInterPhoneMeetingMsgType.RELEASE_MIC, rlId);
		waitFor("the count again", () -> text(map, R.id.tvMsg).equals("当前共有2人共享"));
	}

	/** An event of the group's intercom meeting, as the voice SDK reports another member's action. */
	private void meetingEvent(ECInterPhoneMeetingMsgType type, String who) {
		// Needs main.mMeetingNo, so only call it once a group is open. idle(100) lets the
		// broadcast receiver run.
		app().sendBroadcast(new Intent(MeetingManager.ACTION_MEETING_MSG)
				.putExtra("msg", ECInterPhoneMeetingMsg.create(type, main.mMeetingNo, who)));
		idle(100);
	}

	@Test
	public void theCentreButtonAsksToLogInFirst() {
		// With the first-open flag cleared and no login, a press on the button must lead to
		// LoginActivity and no talking.
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		MainActivity main = launch(MainActivity.class);
		touch(main.btnMenu, MotionEvent.ACTION_DOWN);
		touch(main.btnMenu, MotionEvent.ACTION_UP);
		follow(LoginActivity.class);
		assertFalse(main.isSpeak);
	}

	@Test
	public void withoutAGroupHoldingDoesNotTalk() {
		logIn(newUser(), "123456");
		main = launch(MainActivity.class);
		touch(main.btnMenu, MotionEvent.ACTION_DOWN);
		touch(main.btnMenu, MotionEvent.ACTION_UP);
		// With no group, the first press starts a load. Pressing again only after that
		// LoadingDialog is gone shows that a later press still does not talk.
		waitFor("the loading to end though I have no group", () -> !(ShadowDialog.getLatestDialog() instanceof LoadingDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
		touch(main.btnMenu, MotionEvent.ACTION_DOWN);
		idle(200);
		assertFalse(main.isSpeak);
		assertNull(main.groupId);
	}

	@Test
	public void aQuickTapReleasesTheMicOnceItIsTaken() {
		openNewGroup();
		touch(main.btnMenu, MotionEvent.ACTION_DOWN);
		// ACTION_UP comes straight after ACTION_DOWN, and 200 ms later the mic must be released
		// rather than held.
		touch(main.btnMenu, MotionEvent.ACTION_UP);
		idle(200);
		assertFalse(main.isSpeak);
	}

	@Test
	public void releasingInTimeCancelsTheCountdown() {
		openNewGroup();
		touch(main.btnMenu, MotionEvent.ACTION_DOWN);
		idle(200);
		// 20 s is under the 25 s limit. After the release and 10 more seconds, no CountDownDialog
		// may have appeared.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		touch(main.btnMenu, MotionEvent.ACTION_UP);
		idle(200);
		assertFalse(main.isSpeak);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertFalse(ShadowDialog.getLatestDialog() instanceof CountDownDialog);
	}
}
