/*
 * Checks a line that has a treasure hunt: a guide shown once, a beep from the sound service near a
 * prize, a prize won when the position gets close, and a refusal when someone else took it first.
 * openHunt starts a LocationService and registers its MusicBinder with the shadow application
 * before the app runs, so the app's bindService gets the same binder the tests poll with
 * isPlaying(). The position comes from the amap.location system property. The @After clears that
 * property and switches off real view animations, so every test starts from the default position.
 */
package com.nornetra.ejy.home.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.LocationService;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.dialog.PrizeDialog;
import com.nornetra.ejy.home.location.GroupTestSupport;
import com.nornetra.ejy.trace.GuideActivity;
import com.nornetra.ejy.usercenter.MyFormationsActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** Job: the treasure hunt of a line (areas, proximity sounds, a prize claimed near it, the guide once). */
public class TreasureHuntTest extends GroupTestSupport {

	/**
	 * Set by openHunt and shared with the app through the bind registration; it stays null in
	 * tests that never call openHunt.
	 */
	private LocationService.MusicBinder sounds;

	/** The prize dialog's animations restart themselves when they end; they run as Android draws them. */
	@Before
	public void animationsAsDrawn() {
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void backHome() {
		System.clearProperty("amap.location");
		// Restores Robolectric's own animations so later tests do not run real ones.
		ShadowView.setUseRealViewAnimations(false);
	}

	/** My lines → the line whose release has a hunt; Android binds the game's sound service. */
	private LocationActivity openHunt() {
		// Registration must come before the line is opened, or the app's bindService would not
		// reach this binder.
		LocationService service = Robolectric.setupService(LocationService.class);
		sounds = (LocationService.MusicBinder) service.onBind(new Intent());
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), LocationService.class), sounds);
		logIn();
		View mine = Mine.open(startApp());
		Mine.tap(mine, R.id.layout_history_line);
		MyFormationsActivity lines = follow(MyFormationsActivity.class);
		clickText(lines.getWindow().getDecorView(), "北京-承德避暑自驾");
		return follow(LocationActivity.class);
	}

	@Test
	public void nearAPrizeItBeepsAndOnItTheUserWinsIt() throws Exception {
		LocationActivity hunt = openHunt();
		GuideActivity guide = follow(GuideActivity.class);
		// The four guide pages are tapped in order. After the last one the guide must be finishing
		// and the gift-guide flag must read false.
		for (int id : new int[] { R.id.gift_guide_1, R.id.gift_guide_2, R.id.gift_guide_3, R.id.gift_guide_4 }) {
			click(guide, id);
		}
		assertTrue(guide.isFinishing());
		assertFalse(SharedPreferencesUtil.getGiftGuide(app()));
		View map = hunt.getWindow().getDecorView();
		assertEquals(1, heads(map));
		waitFor("the hunters", () -> text(map, R.id.tvMsg).startsWith("有"));

		// The beep has to start at the default position before the move to 22.5434,114.0581, and
		// the move has to bring up the PrizeDialog.
		waitFor("the beeping of a prize 39 m away", () -> sounds.isPlaying());
		System.setProperty("amap.location", "22.5434,114.0581");
		waitFor("the prize", () -> ShadowDialog.getLatestDialog() instanceof PrizeDialog);
		Dialog won = ShadowDialog.getLatestDialog();
		assertEquals("加油卡50元  已被您找到", text(won.getWindow().getDecorView(), R.id.tv_messege));
		// Winning stops the beep. The backend's prize list for user 1 must then hold the won prize
		// as its first entry.
		assertFalse(sounds.isPlaying());
		JSONObject gift = server("prizeRecord/getMyPrizeList", "userId=1&pages=1").getJSONArray("list").getJSONObject(0);
		assertEquals("3", gift.getString("during_prize_id"));
		// the dialog's own thread starts its last slides three seconds after showing: they start before the
		// animations are Robolectric's again, and the prize is put away
		waitFor("the last slides", () -> won.findViewById(R.id.imageView13).getAnimation() != null);
		won.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void leavingBeforeTheHuntLoadsIsNoCrash() {
		// With the guide flag already false no GuideActivity is started, so nothing needs
		// following before the line screen.
		SharedPreferencesUtil.setGiftGuide(app(), false);
		logIn();
		Mine.tap(Mine.open(startApp()), R.id.layout_history_line);
		clickText(follow(MyFormationsActivity.class).getWindow().getDecorView(), "北京-承德避暑自驾");
		// Built by hand so the activity can be paused, saved and stopped straight after resume,
		// before the hunt's areas arrive.
		ActivityController<LocationActivity> c = Robolectric.buildActivity(LocationActivity.class, nextStarted()).create().start().resume();
		c.pause().saveInstanceState(new Bundle()).stop();
		// The areas still arrive after the stop. Waiting for mList and idling lets that late
		// result land on a stopped activity, where it must not throw.
		waitFor("the hunt's areas", () -> c.get().mList != null);
		idle(200);
	}

	@Test
	public void aPrizeTakenMeanwhileIsRefusedAndFarAwayIsSilent() {
		SharedPreferencesUtil.setGiftGuide(app(), false);
		System.setProperty("amap.location", "22.5448,114.0597");
		openHunt();
		waitFor("the beeping of the last 行车记录仪 39 m away", () -> sounds.isPlaying());
		// Another user, 2, claims during_prize_id 4 on the backend before this device reaches it,
		// so the app's own claim after the move has to be refused.
		answer("prizeRecord/addMyPrize", "during_id=2&prize_id=2&during_prize_id=4&userId=2");
		// After this move the app meets the taken prize: it must show the refusal toast, stop the
		// beep and never open a PrizeDialog.
		System.setProperty("amap.location", "22.5445,114.0595");
		waitFor("the refusal", () -> ShadowToast.showedToast("奖品被领完了 "));
		waitFor("the silence far from any prize", () -> !sounds.isPlaying());
		assertFalse(ShadowDialog.getLatestDialog() instanceof PrizeDialog);
		// The guide flag was set false, so the next started activity must not be GuideActivity.
		assertFalse(shadowOf(app()).getNextStartedActivity() != null
				&& GuideActivity.class.getName().equals(shadowOf(app()).getNextStartedActivity().getComponent().getClassName()));
	}
}
