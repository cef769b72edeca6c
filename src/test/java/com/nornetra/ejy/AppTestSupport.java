package com.nornetra.ejy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.guide.SplashActivity;
import com.nornetra.ejy.home.MainActivity;
import com.android.volley.RequestQueue;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;

/**
 * Runs the app as Android would, under Robolectric, against the backend stand-in (started once per
 * test JVM). The main looper is run with its clock advancing while the app's network threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	private static final List<ActivityController<?>> launched = new ArrayList<>();

	@BeforeClass
	public static void startBackend() {
		BackendServer.start();
	}

	/**
	 * Closes the screens a test opened, newest first, as Android would when the task ends, and signs
	 * out and drops the network requests still under way: the app keeps the user id and its request
	 * queue in static fields, which a new process would not have.
	 */
	@After
	public void closeScreens() {
		Collections.reverse(launched);
		for (ActivityController<?> c : launched) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		launched.clear();
		SharedPreferencesUtil.setUserId(app(), "");
		RequestQueue queue = ReflectionHelpers.getStaticField(MyVolleyUtils.class, "queue");
		if (queue != null) {
			queue.cancelAll(request -> true);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, 50 ms of its clock at a time, until the condition holds (20 s real time at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for the given time of its clock, letting network answers arrive meanwhile. */
	protected static void idle(long millis) {
		long until = System.currentTimeMillis() + millis / 10;
		waitFor("time to pass", () -> System.currentTimeMillis() >= until);
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(app(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		launched.add(c);
		return c.setup().get();
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent nextStarted() {
		waitFor("an activity to start", () -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the next activity the app starts, and creates and resumes it as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent intent = nextStarted();
		assertNotNull(intent.getComponent());
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but " + intent.getComponent().getClassName() + " was started");
		}
		return launch(expected, intent);
	}

	/** Logs the seeded user in through the app's login screen, as a person would; returns the user id. */
	protected static String logIn() {
		return logIn("13800000001", "123456");
	}

	/** Logs a user in through the app's login screen with phone and password; returns the user id. */
	protected static String logIn(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.userpsw)).setText(password);
		click(login, R.id.btn_login);
		waitFor("the login to finish", login::isFinishing);
		return SharedPreferencesUtil.getUserId(app());
	}

	/** Registers a new user with the backend stand-in (SMS code, then the account, password 123456); returns the phone. */
	protected static String newUser() {
		for (int i = 0;; i++) {
			String phone = String.format("1370016%04d", i);
			if (backend("smsUser/getSMSCode?flag=0&phone=" + phone).contains("\"resCode\":\"0\"")) {
				backend("smsUser/addSMSUser?password=123456&phone=" + phone + "&sms_code=" + smsCode(phone));
				return phone;
			}
		}
	}

	/** The last SMS code the backend stand-in made for the phone (no SMS goes out). */
	protected static String smsCode(String phone) {
		String json = backend("/stub/lastSmsCode?phone=" + phone);
		return json.replaceAll(".*\"resData\":\"(\\d*)\".*", "$1");
	}

	/** Delivers an SMS as the radio would: SMS_RECEIVED with a 3GPP SMS-DELIVER PDU (UCS-2 text). */
	protected static void receiveSms(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		}
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0x23}); // time stamp
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.writeBytes(body);
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		sms.putExtra("pdus", new Object[] {pdu.toByteArray()});
		sms.putExtra("format", "3gpp");
		app().sendBroadcast(sms);
		ShadowLooper.idleMainLooper();
	}

	private static String backend(String path) {
		return fetch("http://api.example" + (path.startsWith("/") ? path : "/CarFormat_Server/" + path));
	}

	/** What a browser gets at url (a page the app hands to a web view, which loads nothing here); fails on an error answer. */
	protected static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Goes back from a screen as Android would: it finishes, the screen that started it gets its result
	 * (when it was started for one) and comes to the front again.
	 */
	protected static void back(Activity screen, Activity to) {
		ActivityController<?> from = controller(screen), under = controller(to);
		if (!screen.isFinishing()) {
			screen.finish();
		}
		from.pause();
		under.pause();
		ShadowInstrumentation si = Shadow.extract(InstrumentationRegistry.getInstrumentation());
		Object target = ReflectionHelpers.callInstanceMethod(si, "getTargetAndRequestCodeForIntent",
				ReflectionHelpers.ClassParameter.from(Intent.class, screen.getIntent()));
		if (ReflectionHelpers.<Integer>getField(target, "requestCode") >= 0) {
			shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		under.resume();
		from.stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	private static ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : launched) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new IllegalArgumentException(a + " was not launched by the test");
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Starts the app from its launcher as a returning user (no guide) and returns its main screen, once
	 * the first tab's banners have come (so no answer for it is left in flight when the test ends).
	 */
	protected static MainActivity startApp() {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		launch(SplashActivity.class);
		MainActivity main = follow(MainActivity.class);
		ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_banner);
		waitFor("the first tab's banners", () -> banners.getAdapter() != null);
		return main;
	}

	/** Hands the result a finished screen set to the screen that started it, as Android would. */
	protected static void returnResult(Activity caller, Activity finished) {
		ShadowActivity s = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), s.getResultCode(), s.getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** The shown view under root whose text is exactly text, or null. */
	protected static TextView findText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits for the newest dialog on show that holds a view with this text (its title, question or message). */
	protected static Dialog shownDialog(String text) {
		waitFor("a dialog with \"" + text + "\"", () -> dialogWith(text) != null);
		return dialogWith(text);
	}

	private static Dialog dialogWith(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && findText(shown.get(i).getWindow().getDecorView(), text) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Taps the shown view with this text under root, as a finger would: it reaches the nearest clickable view or list item. */
	protected static void clickText(View root, String text) {
		waitFor("\"" + text + "\" to show", () -> findText(root, text) != null);
		View v = findText(root, text);
		while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView && !v.isClickable()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		} else {
			v.performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Taps a marker on the map view, as a finger would, just above its anchor point. */
	protected static void tapMarker(View mapView, AMap map, Marker m) {
		Point p = map.getProjection().toScreenLocation(m.getPosition());
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 4, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Hands an intent to a running single-task screen, as Android does instead of starting it again. */
	protected static void deliver(Activity running, Intent intent) {
		for (ActivityController<?> c : launched) {
			if (c.get() == running) {
				c.newIntent(intent);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
