/*
 * Robolectric tests cover creating an account and resetting a forgotten password. Each result is
 * checked against its toasts and against what the login screen and shared preferences hold
 * afterwards. Registration gets its code from a delivered SMS, while the reset test types the code
 * that smsCode gives for the phone. Field access goes through LoginTest's static type and text
 * helpers.
 */
package com.nornetra.ejy.login;

import static com.nornetra.ejy.login.LoginTest.text;
import static com.nornetra.ejy.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestSupport {

	@Test
	public void registerWithPhoneCodeAndPassword() {
		String phone = "13516000016";
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_register);
		UserRegisterActivity register = follow(UserRegisterActivity.class);
		type(register, R.id.edt_phone_number, phone);
		click(register, R.id.btn_code);
		waitFor("the countdown", () -> text(register, R.id.btn_code).endsWith("秒后可重新发送"));
		// This message is worded differently from the login SMS, and the register screen must
		// still pick the code out of it.
		receiveSms("1069000016", "您的注册验证码：" + smsCode(phone));
		assertEquals(smsCode(phone), text(register, R.id.edt_sms_code));
		// A password with an underscore is accepted here, while the checks test expects a hyphen
		// to be refused.
		type(register, R.id.edt_user_psw, "road_16");
		((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
		click(register, R.id.btn_submit);
		// The success dialog is closed through its own button before going back to the login
		// screen.
		shownDialog("注册成功").findViewById(R.id.que).performClick();
		back(register, login);
		// The login screen comes back filled with the new account's phone and password, so a
		// single login click signs in.
		assertEquals(phone, text(login, R.id.username));
		assertEquals("road_16", text(login, R.id.userpsw));
		click(login, R.id.btn_login);
		waitFor("the login", login::isFinishing);
		// Only a non-empty id is required, because a newly registered user's id is not known in
		// advance.
		assertFalse("".equals(SharedPreferencesUtil.getUserId(app())));
	}

	@Test
	public void resetAForgottenPassword() {
		String phone = newUser();
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_retrieve_password);
		RetrievePswActivity reset = follow(RetrievePswActivity.class);
		type(reset, R.id.edt_phone, phone);
		click(reset, R.id.btn_get_code);
		waitFor("the code to be sent", () -> "验证码已发送，请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.edt_sms_code, smsCode(phone));
		type(reset, R.id.edt_new_psw, "new_16");
		click(reset, R.id.btn_submit);
		waitFor("the reset", reset::isFinishing);
		// After a reset, the saved name is kept but the saved password is cleared, and the new
		// password then works for logIn.
		assertEquals("修改密码成功,请重新登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(phone, SharedPreferencesUtil.getName(app()));
		assertEquals("", SharedPreferencesUtil.getPassword(app()));
		logIn(phone, "new_16");
	}

	@Test
	public void registerChecksTermsPhonePasswordAndThatThePhoneIsFree() {
		UserRegisterActivity register = launch(UserRegisterActivity.class);
		// A code is typed once, so every row fails on the terms, the phone or the password rather
		// than on an empty code.
		type(register, R.id.edt_sms_code, "123456");
		// Rows hold a phone, a password, an agree flag (non-empty means ticked) and the toast. In
		// the first row both phone and password are valid, so the unticked box alone fails it.
		String[][] cases = { {"13516000017", "road_16", "", "请同意条款！"}, {"1351600001", "road_16", "y", "手机号码错误！"},
				{"13516000017", "road", "y", "密码格式错误！"}, {"13516000017", "road-16", "y", "密码格式错误！"} };
		for (String[] c : cases) {
			type(register, R.id.edt_phone_number, c[0]);
			type(register, R.id.edt_user_psw, c[1]);
			((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(!c[2].isEmpty());
			click(register, R.id.btn_submit);
			// The toast is read right after the click with no wait, so these checks must answer
			// within the click itself.
			assertEquals(c[0] + "/" + c[1], c[3], ShadowToast.getTextOfLatestToast());
		}
		type(register, R.id.edt_phone_number, "13800000001");
		// Whether a phone is already taken is checked when a code is requested. After that answer,
		// the button keeps its normal label and shows no countdown.
		click(register, R.id.btn_code);
		waitFor("the answer", () -> "该手机号码已被注册请再次确认！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("获取验证码", text(register, R.id.btn_code));
	}

	@Test
	public void resetChecksThePhoneAndTheCode() {
		RetrievePswActivity reset = launch(RetrievePswActivity.class);
		// This phone is expected to be unknown to the server.
		type(reset, R.id.edt_phone, "13516000018");
		click(reset, R.id.btn_get_code);
		waitFor("the answer", () -> "该手机号未注册，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		type(reset, R.id.edt_phone, "13800000002");
		// The phone now belongs to a registered user, but the code is wrong. A one-letter password
		// fails locally first, and a valid one then gets the server's wrong-code answer.
		type(reset, R.id.edt_sms_code, "000000");
		type(reset, R.id.edt_new_psw, "x");
		click(reset, R.id.btn_submit);
		assertEquals("密码格式错误！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edt_new_psw, "new_16");
		click(reset, R.id.btn_submit);
		waitFor("the answer", () -> "验证码错误，请重新输入！".equals(ShadowToast.getTextOfLatestToast()));
		// A failed reset leaves the screen open for another try.
		assertFalse(reset.isFinishing());
	}
}
