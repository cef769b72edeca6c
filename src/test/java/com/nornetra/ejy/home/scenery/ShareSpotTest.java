/*
 * Checks sharing from a spot's details page. Without a login, the share button starts
 * LoginActivity. After logIn, it opens a popup whose "朋友圈" entry shares spot 1. The popup closes,
 * and the last share action built carries the WEIXIN_CIRCLE platform, the spot's title and its
 * page URL.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import com.nornetra.ejy.R;
import com.nornetra.ejy.login.LoginActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

public class ShareSpotTest extends ScenicTestSupport {

	@Test
	public void sharingASpotAsksForALoginThenSharesItsPage() {
		SceneryDetailsActivity details = SceneryDetailsTest.openDetails("1");
		click(details, R.id.btnShare);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		logIn();
		click(details, R.id.btnShare);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		clickText(popup.getContentView(), "朋友圈");
		waitFor("the share", () -> "分享成功".equals(toast()));
		assertFalse(popup.isShowing());
		// The last share action built is read back to see what was sent, since no real share
		// target receives it.
		ShareAction shared = ShareAction.getLast();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.getPlatform());
		assertEquals("世界之窗", shared.getTitle());
		assertEquals("http://share.example/poi.html?poiId=1", shared.getTargetUrl());
	}
}
