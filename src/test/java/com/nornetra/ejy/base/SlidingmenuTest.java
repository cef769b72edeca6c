/*
 * Checks the personal centre tab, opened through Mine. Logged out, it shows the login prompt,
 * hides the member row and uses the default head image. After a login through LoginActivity it
 * shows the user's name, membership level and medal, and the avatar then replaces the default
 * image. Level changes are driven by writing SharedPreferences and sending the
 * "EJY_VIP_USER_SIGN_BROADCAST" broadcast.
 */
package com.nornetra.ejy.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.junit.Test;

public class SlidingmenuTest extends AppTestSupport {

	@Test
	public void personalCentreShowsTheUserOnceLoggedIn() {
		MainActivity main = launch(MainActivity.class);
		View mine = Mine.open(main);
		assertEquals("点击头像登录", Mine.text(mine, R.id.tv_name));
		assertEquals(View.GONE, mine.findViewById(R.id.layoutMember).getVisibility());
		ImageView head = (ImageView) mine.findViewById(R.id.userImg);
		assertEquals(R.drawable.icon_user_head_bg, shadowOf(head.getDrawable()).getCreatedFromResId());

		Mine.tap(mine, R.id.userImg);
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		((EditText) login.findViewById(R.id.userpsw)).setText("123456");
		click(login, R.id.btn_login);
		waitFor("the login", login::isFinishing);
		// Returning to the main screen must refresh the tab's views in place; the same mine view
		// is read again.
		back(login, main);
		assertEquals("阿明", Mine.text(mine, R.id.tv_name));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layoutMember).getVisibility());
		assertEquals("普通会员", Mine.text(mine, R.id.tvMember));
		assertEquals(R.drawable.icon_medal_1, medal(mine));
		// The avatar loads after the text does, so the test waits until the drawable no longer
		// comes from the default head.
		waitFor("the avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.icon_user_head_bg);
	}

	@Test
	public void memberLevelsShowTheirNameAndMedal() {
		MainActivity main = launch(MainActivity.class);
		View mine = Mine.open(main);
		// Each level code maps to a label and a medal. "A" gives 普通会员 with medal 1, "AAA" to
		// "AAAAA" give three to five stars with medals 3 to 5, and the unlisted "B" falls back to
		// 普通会员 with the plain medal.
		String[][] levels = { {"A", "普通会员"}, {"AAA", "三星会员"}, {"AAAA", "四星会员"}, {"AAAAA", "五星会员"}, {"B", "普通会员"} };
		int[] medals = {R.drawable.icon_medal_1, R.drawable.icon_medal_3, R.drawable.icon_medal_4, R.drawable.icon_medal_5, R.drawable.icon_medal};
		SharedPreferencesUtil.setUserId(app(), "1");
		// With an empty nickname, the user name is what the tab must display.
		SharedPreferencesUtil.setNickName(app(), "");
		SharedPreferencesUtil.setUserName(app(), "张明");
		for (int i = 0; i < levels.length; i++) {
			SharedPreferencesUtil.setlevelDesc(app(), levels[i][0]);
			app().sendBroadcast(new Intent("EJY_VIP_USER_SIGN_BROADCAST").putExtra("userId", "1"));
			idle(100);
			assertEquals("张明", Mine.text(mine, R.id.tv_name));
			assertEquals(levels[i][0], levels[i][1], Mine.text(mine, R.id.tvMember));
			assertEquals(levels[i][0], medals[i], medal(mine));
		}
		// Clearing the user id and broadcasting an empty userId must return the tab to its
		// logged-out prompt and hide the member row.
		SharedPreferencesUtil.setUserId(app(), "");
		app().sendBroadcast(new Intent("EJY_VIP_USER_SIGN_BROADCAST").putExtra("userId", ""));
		idle(100);
		assertEquals("点击头像登录", Mine.text(mine, R.id.tv_name));
		assertNotEquals(View.VISIBLE, mine.findViewById(R.id.layoutMember).getVisibility());
	}

	/**
	 * Identifies the medal by the drawable resource the ImageView was loaded from.
	 */
	private static int medal(View mine) {
		return shadowOf(((ImageView) mine.findViewById(R.id.imgMember)).getDrawable()).getCreatedFromResId();
	}
}
