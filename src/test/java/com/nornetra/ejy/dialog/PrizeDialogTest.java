/*
 * Drives the prize dialog on a started main screen under Robolectric, and records each sound the
 * dialog loads so the tests can count them. Both tests switch real view animations on before
 * showing the dialog and off again in a finally block, because that switch is static and would
 * otherwise carry into later tests. The first test checks the message, the background colour and a
 * single sound, waits for the delayed slides, then dismisses with OK. The second shows the same
 * dialog twice and expects a second sound.
 */
package com.nornetra.ejy.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

public class PrizeDialogTest extends AppTestSupport {

	/**
	 * Installs a media-info provider that adds every data source the shadow media player is given
	 * to the returned list. It reports each one as an 800 ms clip with no preparation delay, so
	 * the list's size equals the number of sounds loaded.
	 */
	private static List<Object> recordSounds() {
		List<Object> sounds = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(sound -> {
			sounds.add(sound);
			return new ShadowMediaPlayer.MediaInfo(800, 0);
		});
		return sounds;
	}

	@Test
	public void aFoundPrizeIsAnnouncedWithASoundUntilOk() {
		List<Object> sounds = recordSounds();
		// Host set-up: the dialog's animations restart themselves when they end, which only the
		// framework's own view animation (not Robolectric's stepping) runs as a device does.
		ShadowView.setUseRealViewAnimations(true);
		try {
			MainActivity main = startApp();
			int colour = main.getResources().getColor(R.color.default_color);
			PrizeDialog found = new PrizeDialog(main, R.style.PrizeDialog, "加油卡50元", "http://images.example:8099/prize/card.png", colour);
			found.setCanceledOnTouchOutside(false);
			found.show();
			// The message is the prize name followed by two spaces and a fixed suffix.
			assertEquals("加油卡50元  已被您找到", ((TextView) found.findViewById(R.id.tv_messege)).getText().toString());
			// The background is a GradientDrawable whose solid colour comes from the colour
			// argument.
			assertEquals(colour, ((GradientDrawable) found.findViewById(R.id.img_anim_bg).getBackground()).getColor().getDefaultColor());
			assertEquals(1, sounds.size());
			// the dialog's own thread starts its last slides three seconds after showing
			waitFor("the last slides", () -> found.findViewById(R.id.imageView13).getAnimation() != null);
			assertTrue(found.isShowing());
			// OK is the only way out here, since touches outside the dialog were turned off above.
			found.findViewById(R.id.btn_ok).performClick();
			assertFalse(found.isShowing());
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	@Test
	public void aPrizeDialogShownAgainSoundsAgain() {
		List<Object> sounds = recordSounds();
		ShadowView.setUseRealViewAnimations(true);
		try {
			MainActivity main = startApp();
			PrizeDialog found = new PrizeDialog(main, R.style.PrizeDialog, "加油卡50元", "http://images.example:8099/prize/card.png",
					main.getResources().getColor(R.color.default_color));
			found.show();
			found.findViewById(R.id.btn_ok).performClick();
			// Showing the dialog again after OK counts a new sound, so the sound starts on each
			// show and not once per dialog.
			found.show();
			assertEquals(2, sounds.size());
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}
}
