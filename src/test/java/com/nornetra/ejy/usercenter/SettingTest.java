/*
 * Robolectric tests of the settings screen opened from the Mine panel. They cover the profile
 * summary, cache size and clearing, log out and the update check. They also cover feedback, the
 * about and terms pages, and sharing. The logged-in tests use the seeded account 13800000002 or a
 * fresh user. Feedback is checked against the shared stub store, and the share is read back from
 * ShareAction.getLast.
 */
package com.nornetra.ejy.usercenter;

import static com.nornetra.ejy.usercenter.ProfileTest.text;
import static com.nornetra.ejy.usercenter.ProfileTest.type;
import static com.nornetra.ejy.usercenter.ProfileTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.login.UserRegisterActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class SettingTest extends AppTestSupport {

	/**
	 * Kept by open so the log-out test can return to the main screen.
	 */
	private MainActivity main;

	private SettingActivity open(String phone) {
		logIn(phone, "123456");
		main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_setting);
		return follow(SettingActivity.class);
	}

	@Test
	public void settingsShowMeClearTheCacheAndLogOut() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 3072-byte file in the external cache should show as 3.00KB, that is 3072 / 1024.
		// Clearing must delete it and show 0.0Byte.
		File junk = new File(app().getExternalCacheDir(), "img/old.jpg");
		junk.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[3072]);
		}
		SettingActivity setting = open("13800000002");
		assertEquals("小雅", text(setting, R.id.tv_nick_name));
		assertEquals("v1.0", text(setting, R.id.tv_version));
		assertEquals("3.00KB", text(setting, R.id.tv_cache));
		click(setting, R.id.layout_clean_cache);
		waitFor("the cache size", () -> "0.0Byte".equals(text(setting, R.id.tv_cache)));
		assertFalse(junk.exists());

		click(setting, R.id.btn_log_out);
		shownDialog("是否退出登录?").findViewById(R.id.dialog_ok).performClick();
		assertTrue(setting.isFinishing());
		// Logging out clears the user id and resets the level description to A.
		assertEquals("", SharedPreferencesUtil.getUserId(app()));
		assertEquals("A", SharedPreferencesUtil.getlevelDesc(app()));
		back(setting, main);
		View mine = Mine.open(main);
		assertEquals("点击头像登录", Mine.text(mine, R.id.tv_name));
		// Once logged out, the settings row leads to login instead.
		Mine.tap(mine, R.id.layout_setting);
		assertEquals(com.nornetra.ejy.login.LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void checkForAnUpdateEvenWhenDeclinedAtTodaysStart() {
		// Storing today's date as the update time keeps the automatic check silent on opening,
		// which asked() confirms after 500 ms. The manual check must still prompt.
		SharedPreferencesUtil.setUpdateTime(app(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		SettingActivity setting = open("13800000002");
		idle(500);
		assertFalse(asked());
		click(setting, R.id.layout_version_update);
		Dialog prompt = shownDialog("发现新版本，是否选择更新？");
		// Cancel just dismisses the prompt.
		prompt.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void sendFeedback() {
		String phone = newUser();
		SettingActivity setting = open(phone);
		click(setting, R.id.layout_feedback);
		FeedbackActivity feedback = follow(FeedbackActivity.class);
		click(feedback, R.id.btn_submit);
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.edt_feedback, "离线地图能否加上桂林？");
		// The counter shows typed length out of 200; the question has eleven characters.
		assertEquals("11/200", text(feedback, R.id.tv_feedback_count));
		click(feedback, R.id.btn_submit);
		waitFor("the thanks", feedback::isFinishing);
		assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Exactly one feedback row is stored under the user's id.
			List<JsonObject> mine = st.where("feedbacks", "user_id", J.s(user(phone), "userId"));
			assertEquals(1, mine.size());
			assertEquals("离线地图能否加上桂林？", J.s(mine.get(0), "feedback_content"));
		}
	}

	@Test
	public void theAboutAndTermsPagesAndSharingTheApp() {
		SettingActivity setting = open("13800000002");
		click(setting, R.id.layout_about_us);
		WebActivity about = follow(WebActivity.class);
		assertEquals("关于e驾游", text(about, R.id.tv_title));
		assertEquals("http://app-info.example:9529/store/info.html", about.getIntent().getStringExtra("webUrl"));

		// The terms page is reached from the registration screen, launched directly while the
		// settings screen stays open behind it.
		UserRegisterActivity register = launch(UserRegisterActivity.class);
		click(register, R.id.btn_service_provision);
		WebActivity terms = follow(WebActivity.class);
		assertEquals("服务条款", text(terms, R.id.tv_title));
		assertEquals("http://203.0.113.10:8099/protocol/protocol.html", terms.getIntent().getStringExtra("webUrl"));

		click(setting, R.id.layout_tell_friends);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pengyouquan).performClick();
		waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The first popup option must share to WEIXIN_CIRCLE, with the app's store page as the
		// target.
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getLast().getPlatform());
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy", ShareAction.getLast().getTargetUrl());
	}

	private static boolean asked() {
		// True only while a shown dialog is still showing and contains the update question; a null
		// from findText means the text is absent.
		return ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && findText(d.getWindow().getDecorView(), "发现新版本，是否选择更新？") != null);
	}
}
