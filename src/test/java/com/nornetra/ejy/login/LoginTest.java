/*
 * Robolectric tests drive the login screen from start to finish. They reach it from the main
 * screen, sign in with a password or with a code read from an incoming SMS, and check the toast
 * that each rejected input produces. Each test launches activities, types into fields through the
 * shared type and text helpers, and clicks. It then waits on a visible result, such as the
 * activity finishing, before checking the stored user id or the latest toast. The two helpers at
 * the bottom are static so that the register tests can reuse them.
 */
package com.nornetra.ejy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.usercenter.MyFormationsActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

	@Test
	public void logInWithPhoneAndPasswordFromTheMineTab() {
		MainActivity main = launch(MainActivity.class);
		View mine = Mine.open(main);
		// While signed out, this entry leads to the login screen. After the login, the same tap
		// further down opens the formations screen instead.
		Mine.tap(mine, R.id.layout_history_line);
		LoginActivity login = follow(LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_password).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.btn_retrieve_password).getVisibility());
		type(login, R.id.username, "13800000001");
		type(login, R.id.userpsw, "123456");
		click(login, R.id.btn_login);
		// Waiting for the login screen to finish is what marks a completed login here.
		waitFor("the login", login::isFinishing);
		back(login, main);
		assertEquals("1", SharedPreferencesUtil.getUserId(app()));
		assertEquals("阿明", Mine.text(mine, R.id.tv_name));
		Mine.tap(mine, R.id.layout_history_line);
		follow(MyFormationsActivity.class);

		// Relaunching checks what the app remembers after a password login: the phone number is
		// kept, but the password field comes back empty.
		login = launch(LoginActivity.class);
		assertEquals("13800000001", text(login, R.id.username));
		assertEquals("", text(login, R.id.userpsw));
	}

	@Test
	public void logInWithTheCodeFromTheSms() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_register);
		back(follow(UserRegisterActivity.class), login);
		// Switching to code login swaps the password block for the code block and hides the
		// retrieve-password button.
		click(login, R.id.rb_code);
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_code).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.btn_retrieve_password).getVisibility());
		type(login, R.id.username, "13800000001");
		click(login, R.id.btn_code);
		// The SMS is delivered only once the send button shows its countdown, so the screen has
		// already asked for a code when the message arrives.
		waitFor("the countdown", () -> text(login, R.id.btn_code).endsWith("秒后可重新发送"));
		receiveSms("1069000016", "【e驾游】您的验证码是" + smsCode("13800000001") + "，10分钟内有效。");
		// The code field is filled from the received message, never typed by the test.
		assertEquals(smsCode("13800000001"), text(login, R.id.usercode));
		click(login, R.id.btn_login);
		waitFor("the login", login::isFinishing);
		assertEquals("1", SharedPreferencesUtil.getUserId(app()));
	}

	@Test
	public void quickLoginSaysNothingWasSignedIn() {
		LoginActivity login = launch(LoginActivity.class);
		// Both quick-login buttons must fail the same way: a failure toast, and no dialog left
		// showing.
		for (int button : new int[] {R.id.btn_qq, R.id.btn_wechat}) {
			click(login, button);
			idle(100);
			assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// After both failures the screen is still open and no user id has been stored.
		assertFalse(login.isFinishing());
		assertEquals("", SharedPreferencesUtil.getUserId(app()));
	}

	@Test
	public void passwordLoginChecksPhoneAndPassword() {
		LoginActivity login = launch(LoginActivity.class);
		// Each row holds a phone, a password and the expected toast. The first four fail on
		// format, and the last two pass those checks and differ only in the answer for a wrong
		// password or an unknown phone.
		String[][] cases = { {"", "123456", "用户名不能为空"}, {"12345678901", "123456", "手机格式不正确"},
				{"13800000001", "", "密码不能为空"}, {"13800000001", "12345", "密码格式不正确"},
				{"13800000001", "654321", "登录密码错误,请再次确认！"}, {"13900000016", "123456", "用户名不存在,请再次确认！"} };
		for (String[] c : cases) {
			type(login, R.id.username, c[0]);
			type(login, R.id.userpsw, c[1]);
			// Resetting the toast shadow lets the wait below see only this row's message, not the
			// previous row's.
			ShadowToast.reset();
			click(login, R.id.btn_login);
			waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
			// The assertion message names the row, for example 13800000001/12345, so a failure
			// shows which case broke.
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertFalse(login.isFinishing());
	}

	@Test
	public void codeLoginChecksPhoneAndCode() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.rb_code);
		// Rows hold a phone, a code and the expected toast: a nine-digit phone, a missing code,
		// and a wrong code.
		String[][] cases = { {"1380000000", "", "手机格式不正确"}, {"13800000001", "", "验证码不能为空"},
				{"13800000001", "000000", "验证码错误，请重新输入！"} };
		for (String[] c : cases) {
			type(login, R.id.username, c[0]);
			type(login, R.id.usercode, c[1]);
			ShadowToast.reset();
			// A phone-format row, which has an empty code, is tried through the send-code button;
			// every other row clicks login. For example, the first row has an empty code and a
			// message starting with the phone wording, so it clicks btn_code. The second row also
			// has an empty code, but its message starts differently, so it clicks btn_login.
			click(login, c[1].isEmpty() && c[2].startsWith("手机") ? R.id.btn_code : R.id.btn_login);
			waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No code was ever sent, so the send button still shows its normal label rather than a
		// countdown.
		assertTrue(text(login, R.id.btn_code).startsWith("获取"));
	}

	/**
	 * Replaces the whole text of the EditText with the given id; an empty string clears it.
	 */
	static void type(android.app.Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads the current text of a TextView, or of a subclass such as EditText, as a plain String.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
