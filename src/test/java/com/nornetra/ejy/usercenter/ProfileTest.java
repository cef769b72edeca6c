/*
 * Robolectric tests of the personal centre and the screens it opens: names, avatar, phone binding,
 * plate number, car model, password and membership card. Each test logs in as a fresh or seeded
 * user and opens the profile through openProfile. It then drives views and dialogs and checks both
 * the screen and the user record read from the shared stub store by user(). The system crop screen
 * and the media store are played by crop() and Media, which write real PNG files so uploads carry
 * real bytes. user, type and text are shared with the package's other tests.
 */
package com.nornetra.ejy.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.dynamic.SelectCarDetailsActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.mine.BindingPhoneActivity;
import com.nornetra.ejy.login.ChangePswActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class ProfileTest extends AppTestSupport {

	/**
	 * Main screen kept by openProfile, so a test can go back to it and read the Mine panel.
	 */
	private MainActivity main;

	@Before
	public void phoneHasItsStorage() {
		// Storage is reported mounted before each test because the avatar tests write picture
		// files to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Logs the user in, opens the personal centre's "个人信息" row and waits for the profile. */
	private PersonalCenterActivity openProfile(String phone) {
		// A null phone skips the login, for tests that put the user id into preferences
		// themselves.
		if (phone != null) {
			logIn(phone, "123456");
		}
		main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_personal_center);
		PersonalCenterActivity center = follow(PersonalCenterActivity.class);
		// The member level is empty until the profile has loaded, so non-empty text marks the load
		// as done.
		waitFor("the profile", () -> !text(center, R.id.tv_member_level).isEmpty());
		return center;
	}

	@Test
	public void myProfileShowsMeAndEditsMyNames() {
		String phone = newUser();
		PersonalCenterActivity center = openProfile(phone);
		assertEquals(phone, text(center, R.id.tv_phone_number));
		assertEquals("A", text(center, R.id.tv_member_level));
		// A new user starts at level A with a card number of thirteen zeros.
		assertEquals("0000000000000", text(center, R.id.tv_membership_card));
		// The bind-phone button is hidden for an account that has a phone;
		// bindAPhoneToAnAccountWithout sees it visible for an empty one.
		assertEquals(View.INVISIBLE, center.findViewById(R.id.btnPhone).getVisibility());

		editIn(center, R.id.layout_nick_name, "路客16");
		waitFor("the nickname", () -> "昵称修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		editIn(center, R.id.layout_user_name, "王小明");
		waitFor("the real name", () -> "真实姓名修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("路客16", text(center, R.id.tv_nick_name));
		assertEquals("王小明", text(center, R.id.tv_user_name));
		JsonObject u = user(phone);
		assertEquals("路客16", J.s(u, "nickName"));
		assertEquals("王小明", J.s(u, "name"));
		back(center, main);
		// The new nickname must also reach the Mine panel of the main screen.
		assertEquals("路客16", Mine.text(Mine.open(main), R.id.tv_name));
	}

	@Test
	public void namesAreCheckedBeforeTheyAreSent() {
		PersonalCenterActivity center = openProfile(newUser());
		// Empty, containing a space, and nine characters are refused, while eight characters are
		// accepted below, so the limit is eight.
		String[][] cases = { {"", "昵称不能为空！"}, {"路 客", "昵称不能含有特殊字符！"}, {"九个汉字的昵称太长了", "昵称字数太长！"} };
		for (String[] c : cases) {
			editIn(center, R.id.layout_nick_name, c[0]);
			// Checked without waiting, so these refusals happen before any request. The dialog
			// stays open and has to be dismissed by hand.
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			shownDialog("修改昵称").dismiss();
		}
		editIn(center, R.id.layout_nick_name, "八个汉字的昵称好");
		waitFor("the nickname", () -> "昵称修改成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changeTheAvatarToARecommendedOne() throws Exception {
		String phone = newUser();
		PersonalCenterActivity center = openProfile(phone);
		click(center, R.id.layout_user_head);
		HeadImageActivity head = follow(HeadImageActivity.class);
		ViewGroup stock = (ViewGroup) head.findViewById(R.id.layout_all_model);
		// The stub backend offers two recommended avatars; choosing the first must start the
		// system crop action.
		waitFor("the recommended avatars", () -> stock.getChildCount() == 2);
		stock.getChildAt(0).findViewById(R.id.img_select_info).performClick();
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The returned bytes are the exact PNG the upload should carry.
		byte[] cropped = crop(head, crop);
		waitFor("the upload", () -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		back(head, center);
		String url = J.s(user(phone), "headPortrait");
		// Stripping the stub file host from the stored address gives the key under which the store
		// kept the uploaded file.
		assertTrue(url, url.startsWith("http://files.example:8099/head_img/"));
		// The new address reaches the preferences asynchronously, so it is polled.
		waitFor("the new avatar", () -> url.equals(SharedPreferencesUtil.getUserImg(app())));
		assertArrayEquals(cropped, BackendServer.start().store.files.get(url.substring("http://files.example:8099".length())));
	}

	@Test
	public void cameraAndAlbumPicturesGoToTheCrop() throws Exception {
		PersonalCenterActivity center = openProfile(newUser());
		click(center, R.id.layout_user_head);
		HeadImageActivity head = follow(HeadImageActivity.class);
		click(head, R.id.slide_image);
		// Media is registered under the media store authority before the camera option is tapped.
		// The path the app passes to its call method is where the photo is expected.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(Media.scanned);
		// The test plays the camera: it writes a picture to that file and returns OK, and the app
		// must then start the crop on the file's URI.
		picture(photo);
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Uri.fromFile(photo), nextStarted().getData());

		click(head, R.id.slide_image);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.select_local_pic).performClick();
		Intent album = nextStarted();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album picture's file URI is returned as the pick result's data and must be passed to
		// the crop unchanged.
		File picked = new File(app().getExternalFilesDir(null), "album16.png");
		picture(picked);
		shadowOf(head).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = nextStarted();
		assertEquals(Uri.fromFile(picked), crop.getData());
		crop(head, crop);
		waitFor("the upload", () -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void bindAPhoneToAnAccountWithout() {
		Store st = BackendServer.start().store;
		String id;
		synchronized (st) {
			id = st.nextId();
			// An account from a third-party login, with an empty phone and password.
			st.insert("users", J.obj("userId", id, "phone", "", "password", "", "nickName", "QQ用户", "openId", "qq" + id, "openType", "2"));
		}
		// Setting the user id in preferences logs this account in without a password, which it
		// does not have.
		SharedPreferencesUtil.setUserId(app(), id);
		PersonalCenterActivity center = openProfile(null);
		assertEquals("", text(center, R.id.tv_phone_number));
		assertEquals(View.VISIBLE, center.findViewById(R.id.btnPhone).getVisibility());
		click(center, R.id.layout_phone_number);
		BindingPhoneActivity bind = follow(BindingPhoneActivity.class);
		// Built from the new id's last five characters; for example, id 100042 gives 13716000426,
		// eleven digits. An id shorter than five characters would make substring throw.
		String phone = "13716" + id.substring(id.length() - 5) + "6";
		type(bind, R.id.edt_phone_number, phone);
		click(bind, R.id.btn_code);
		// The countdown label confirms the code was requested before the SMS arrives.
		waitFor("the countdown", () -> text(bind, R.id.btn_code).endsWith("秒后可重新发送"));
		receiveSms("1069000016", "验证码" + smsCode(phone) + "，用于绑定手机。");
		// Submit is pressed without typing the code, so the screen must take it from the incoming
		// message.
		click(bind, R.id.btn_submit);
		waitFor("the binding", bind::isFinishing);
		back(bind, center);
		waitFor("the phone", () -> phone.equals(text(center, R.id.tv_phone_number)));
		// user(phone) looks the account up by its new phone, so this also proves the store row
		// changed.
		assertEquals(phone, J.s(user(phone), "phone"));
	}

	@Test
	public void setThePlateNumber() {
		String phone = newUser();
		PersonalCenterActivity center = openProfile(phone);
		click(center, R.id.layout_license_number);
		ChangePMActivity plate = follow(ChangePMActivity.class);
		assertEquals("添加车牌号", text(plate, R.id.txt_head));
		// A user with no plate gets the add title and the default province.
		assertEquals("苏", text(plate, R.id.card_new));
		click(plate, R.id.card_new);
		// Province and letter come from grid dialogs; items 2 and 1 turn out, as checked later, to
		// be the province and letter of the plate asserted below.
		pick(2);
		click(plate, R.id.card_a);
		pick(1);
		type(plate, R.id.new_carcard, "12345");
		click(plate, R.id.btn_submit);
		waitFor("the plate", plate::isFinishing);
		assertEquals("修改车牌号成功!", ShadowToast.getTextOfLatestToast());
		back(plate, center);
		// The plate shown and stored is province, letter and the five typed characters joined
		// together.
		waitFor("the plate", () -> "粤B12345".equals(text(center, R.id.tv_license_number)));
		assertEquals("粤B12345", J.s(user(phone), "plateNumber"));

		click(center, R.id.layout_license_number);
		plate = follow(ChangePMActivity.class);
		// Reopening splits the stored plate back into its three fields.
		assertEquals("粤", text(plate, R.id.card_new));
		assertEquals("B", text(plate, R.id.card_a));
		assertEquals("12345", text(plate, R.id.new_carcard));
		// Empty, four characters, and a hyphen are each refused with a toast, and the screen stays
		// open.
		for (String[] c : new String[][] { {"", "新车牌号不能为空!"}, {"1234", "请输入正确的车牌号!"}, {"12-45", "请输入正确的车牌号!"} }) {
			type(plate, R.id.new_carcard, c[0]);
			click(plate, R.id.btn_submit);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(plate.isFinishing());
	}

	@Test
	public void chooseTheCarModelByBrand() {
		String phone = newUser();
		PersonalCenterActivity center = openProfile(phone);
		click(center, R.id.layout_models);
		SelectCarModelsActivity brands = follow(SelectCarModelsActivity.class);
		ListView list = (ListView) brands.findViewById(R.id.lv_car_brand);
		// The stub offers three brands; the search applies as the text changes, and each of the
		// three queries leaves exactly one.
		waitFor("the brands", () -> list.getAdapter().getCount() == 3);
		type(brands, R.id.edt_search, "ft");
		assertEquals(1, list.getAdapter().getCount());
		type(brands, R.id.edt_search, "ben");
		assertEquals(1, list.getAdapter().getCount());
		type(brands, R.id.edt_search, "丰");
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		SelectCarDetailsActivity models = follow(SelectCarDetailsActivity.class);
		ListView modelList = (ListView) models.findViewById(R.id.lv_car_model);
		waitFor("the models", () -> modelList.getAdapter().getCount() == 2);
		shadowOf(modelList).performItemClick(0);
		// Tapping a model asks for confirmation in the update dialog, whose message joins brand
		// and model with an underscore.
		UpdateDialog d = (UpdateDialog) shownDialog("选择车型");
		assertEquals("丰田_卡罗拉", d.tvMessage.getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
		waitFor("the model", models::isFinishing);
		back(models, brands);
		// Confirming closes both the model and the brand screens, returning the user to the
		// profile.
		assertTrue(brands.isFinishing());
		back(brands, center);
		waitFor("the model", () -> "丰田_卡罗拉".equals(text(center, R.id.tv_models)));
		assertEquals("丰田_卡罗拉", J.s(user(phone), "carModel"));
	}

	@Test
	public void typeACarModelOfMyOwn() {
		String phone = newUser();
		PersonalCenterActivity center = openProfile(phone);
		click(center, R.id.layout_models);
		SelectCarModelsActivity brands = follow(SelectCarModelsActivity.class);
		click(brands, R.id.btn_other);
		UpdateDialog d = (UpdateDialog) shownDialog("选择车型");
		// Twenty-one characters are refused locally, and the dialog stays open for a second try,
		// which is saved and closes the brand screen.
		d.tvMessage.setText("一二三四五六七八九十一二三四五六七八九十一");
		d.findViewById(R.id.dialog_ok).performClick();
		assertEquals("您输入的内容应在20字以内！", ShadowToast.getTextOfLatestToast());
		d.tvMessage.setText("思域");
		d.findViewById(R.id.dialog_ok).performClick();
		waitFor("the model", brands::isFinishing);
		assertEquals("思域", J.s(user(phone), "carModel"));
	}

	@Test
	public void changeThePasswordThenLogInAgain() {
		String phone = newUser();
		PersonalCenterActivity center = openProfile(phone);
		click(center, R.id.layout_change_psw);
		ChangePswActivity psw = follow(ChangePswActivity.class);
		// The cases cover mismatched new passwords, fewer than six characters, and fourteen
		// characters against the twelve allowed. They also cover a hyphen, which is outside
		// letters, digits and underscore, and a wrong old password.
		String[][] cases = { {"123456", "abc_16", "abc_17", "密码输入不一致，请重新输入"}, {"123456", "abc", "abc", "您输入的密码少于6位哦"},
				{"123456", "abcdefghijk_16", "abcdefghijk_16", "您输入的密码超过了12位哦！"}, {"123456", "abc-16", "abc-16", "请输入数字、字母或下划线！"},
				{"654321", "abc_16", "abc_16", "登录密码错误,请再次确认！"} };
		for (String[] c : cases) {
			type(psw, R.id.edt_old_pwd, c[0]);
			type(psw, R.id.edt_new_pwd1, c[1]);
			type(psw, R.id.edt_new_pwd2, c[2]);
			// The toast log is cleared so the wait sees only this attempt's message.
			ShadowToast.reset();
			click(psw, R.id.btn_submit);
			waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		type(psw, R.id.edt_old_pwd, "123456");
		type(psw, R.id.edt_new_pwd1, "abc_16");
		type(psw, R.id.edt_new_pwd2, "abc_16");
		click(psw, R.id.btn_submit);
		waitFor("the change", psw::isFinishing);
		assertEquals("修改密码成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// A successful change logs out: the stored user id is cleared, login is started and the
		// profile closes. Logging in with the new password proves it was saved.
		assertEquals("", SharedPreferencesUtil.getUserId(app()));
		Intent again = nextStarted();
		assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
		back(psw, center);
		assertTrue(center.isFinishing());
		logIn(phone, "abc_16");
	}

	@Test
	public void bindAMembershipCard() {
		String phone = newUser();
		PersonalCenterActivity center = openProfile(phone);
		click(center, R.id.layout_membership_card);
		MembershipCardActivity card = follow(MembershipCardActivity.class);
		assertEquals("", text(card, R.id.edt_card_number));
		// Two letters, the phone without its first digit, then 6: an eleven-digit phone gives
		// thirteen characters.
		String number = "EJ" + phone.substring(1) + "6";
		// Each case leaves one field empty or wrong: card, name, a 17-digit ID, plate, and finally
		// a card already held by another user.
		String[][] cases = { {"", "王小明", "110101199001011234", "粤B12345", "请输入会员卡号！"},
				{"E1234567890", "王小明", "110101199001011234", "粤B12345", "会员卡号错误！"},
				{number, "", "110101199001011234", "粤B12345", "请输入真实姓名！"},
				{number, "王小明", "11010119900101123", "粤B12345", "身份证号错误！"},
				{number, "王小明", "110101199001011234", "", "请输入车牌号！"},
				{"EJY0000000001", "王小明", "110101199001011234", "粤B12345", "该会员卡号已被注册，请再次确认！"} };
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Inserted only when absent, so running again against the same store adds no second
			// holder.
			if (st.find("users", "memberShipCard", "EJY0000000001") == null) {
				st.insert("users", J.obj("userId", st.nextId(), "phone", "", "memberShipCard", "EJY0000000001"));
			}
		}
		for (String[] c : cases) {
			fillCard(card, c);
			ShadowToast.reset();
			click(card, R.id.btn_binding);
			waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Choosing woman and an ID ending in X must be accepted; sex is then stored as 1.
		click(card, R.id.rb_woman);
		fillCard(card, new String[] {number, "王小明", "11010119900101123X", "粤B12345"});
		click(card, R.id.btn_binding);
		waitFor("the binding", card::isFinishing);
		assertEquals("会员卡绑定成功！", ShadowToast.getTextOfLatestToast());
		back(card, center);
		waitFor("the card", () -> number.equals(text(center, R.id.tv_membership_card)));
		JsonObject u = user(phone);
		assertEquals("11010119900101123X", J.s(u, "idCard"));
		assertEquals("1", J.s(u, "sex"));
		assertEquals("王小明", J.s(u, "name"));
	}

	/** The phone's media store: a file handed to the camera is scanned into it and handed on as its content URI. */
	public static class Media extends ContentProvider {
		/**
		 * Path of the last file the app asked to scan; static so the test can read it with no
		 * reference to the provider instance.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/16"));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void fillCard(Activity card, String[] c) {
		// Only c[0] to c[3] are typed; a fifth element, the expected message, is ignored.
		type(card, R.id.edt_card_number, c[0]);
		type(card, R.id.edt_user_name, c[1]);
		type(card, R.id.edt_ID_card, c[2]);
		type(card, R.id.edt_license_number, c[3]);
	}

	/** Taps a profile row that opens the name dialog, types the text and confirms. */
	private static void editIn(Activity center, int row, String text) {
		click(center, row);
		// The nickname row shows one dialog title, and any other row shows the real-name title.
		UpdateDialog d = (UpdateDialog) shownDialog(row == R.id.layout_nick_name ? "修改昵称" : "请填写真实姓名");
		d.tvMessage.setText(text);
		d.findViewById(R.id.dialog_ok).performClick();
		// Idling the main looper runs posted work before the caller reads the toast.
		ShadowLooper.idleMainLooper();
	}

	/** Picks an item of the grid in the dialog last shown. */
	private static void pick(int position) {
		Dialog d = shownDialog("请选择");
		GridView grid = (GridView) d.findViewById(R.id.gridview);
		// performItemClick needs a view, so one is built from the adapter for that position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** The system crop screen: writes the 300×300 picture where asked and returns OK. */
	private static byte[] crop(Activity head, Intent crop) throws Exception {
		// Only the path of the output URI is used, so the app is expected to pass a file URI.
		Uri out = crop.getParcelableExtra("output");
		File f = new File(out.getPath());
		picture(f);
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);
		return Files.readAllBytes(f.toPath());
	}

	private static void picture(File f) throws Exception {
		f.getParentFile().mkdirs();
		// A 300×300 bitmap in one opaque colour, saved as PNG; the quality argument has no effect
		// on lossless PNG.
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static JsonObject user(String phone) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// deepCopy returns a snapshot, so callers read it outside the lock. An unknown phone
			// makes find return null, and this line then throws.
			return st.find("users", "phone", phone).deepCopy();
		}
	}

	/**
	 * setText fires text watchers, so search filters and counters update immediately.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
