/*
 * Exercises picking a car model from a brand list, confirming it in an update dialog, and how the
 * choice reaches local preferences and the stub server's store. The tests that save log in the
 * second seeded user first. The helpers open the model list for a given brand id and name, and
 * click a model to get the UpdateDialog that click showed. The cases are a successful save whose
 * result code 1018 is passed back through the brand screen, checks on empty and over-long text,
 * closing by the background, and a save refused without a login, which blanks the stored model.
 */
package com.nornetra.ejy.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.usercenter.SelectCarModelsActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class CarModelTest extends AppTestSupport {

	/** Logs in the second seeded user (so the first user's profile stays as seeded for other tests). */
	private static void logInSecondUser() {
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000002");
		((EditText) login.findViewById(R.id.userpsw)).setText("123456");
		click(login, R.id.btn_login);
		waitFor("the login to finish", login::isFinishing);
	}

	/**
	 * Launches the model list directly with the brand id and name extras, skipping the brand
	 * screen.
	 */
	private static SelectCarDetailsActivity modelsOf(String brandId, String brand) {
		Intent intent = new Intent(app(), SelectCarDetailsActivity.class);
		intent.putExtra("bid", brandId);
		intent.putExtra("brand", brand);
		return launch(SelectCarDetailsActivity.class, intent);
	}

	/**
	 * Clicks the row showing the model's text and returns the latest dialog; the cast fails if
	 * that dialog is of another type.
	 */
	private static UpdateDialog pick(SelectCarDetailsActivity details, String model) {
		clickText(details.findViewById(R.id.lv_car_model), model);
		return (UpdateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void aModelPickedFromItsBrandIsSavedToTheProfile() {
		logInSecondUser();
		SelectCarModelsActivity brands = launch(SelectCarModelsActivity.class);
		clickText(brands.findViewById(R.id.lv_car_brand), "大众");
		SelectCarDetailsActivity details = follow(SelectCarDetailsActivity.class);
		UpdateDialog dialog = pick(details, "途观");
		assertEquals("大众_途观", dialog.tvMessage.getText().toString());
		dialog.findViewById(R.id.dialog_ok).performClick();
		waitFor("the model to be saved", details::isFinishing);
		// 1018 is the result the brand screen acts on; the second test checks that it is not set
		// when nothing is saved.
		assertEquals(1018, shadowOf(details).getResultCode());
		assertEquals("大众_途观", SharedPreferencesUtil.getCarModel(app()));
		Store st = BackendServer.start().store;
		synchronized (st) {
			// The saved model must also reach user 2's record on the stub server.
			assertEquals("大众_途观", J.s(st.find("users", "userId", "2"), "carModel"));
		}
		// Handing the details result back to the brand screen makes that screen finish too.
		returnResult(brands, details);
		assertTrue(brands.isFinishing());
	}

	@Test
	public void theModelTextIsCheckedAndTheBackgroundCloses() {
		logInSecondUser();
		SelectCarDetailsActivity details = modelsOf("2", "丰田");
		UpdateDialog dialog = pick(details, "卡罗拉");
		// Clearing the text triggers the empty check. The next text is 22 characters, e.g. 丰田 2 +
		// _ 1 + 卡罗拉 3 + 16 more, which is over the 20-character limit.
		dialog.tvMessage.setText("");
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals("车型不能为空！", ShadowToast.getTextOfLatestToast());
		dialog.tvMessage.setText("丰田_卡罗拉双擎混动版豪华型二零二四款运动版");
		dialog.findViewById(R.id.dialog_ok).performClick();
		assertEquals("您输入的内容应在20字以内！", ShadowToast.getTextOfLatestToast());
		// Neither rejected input dismisses the dialog.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_cancel).performClick();
		// Tapping the background layout finishes the screen without the 1018 result.
		click(details, R.id.layout_bg);
		assertTrue(details.isFinishing());
		assertFalse(shadowOf(details).getResultCode() == 1018);
	}

	@Test
	public void aRefusedSaveClearsTheStoredModel() {
		// Seeding an old model shows that a refusal actively blanks it and does not leave it in
		// place.
		SharedPreferencesUtil.setCarModel(app(), "旧车型");
		SelectCarDetailsActivity details = modelsOf("3", "本田");
		// This test has no login, so the save request goes out with no signed-in user.
		pick(details, "雅阁").findViewById(R.id.dialog_ok).performClick();
		waitFor("the refusal", () -> "".equals(SharedPreferencesUtil.getCarModel(app())));
		// A refused save leaves the screen open.
		assertFalse(details.isFinishing());
	}
}
