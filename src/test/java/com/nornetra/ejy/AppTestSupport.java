package com.nornetra.ejy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.guide.SplashActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/**
 * Runs the app as Android would, under Robolectric, against the backend stand-in (started once per
 * test JVM). The main looper is run with its clock advancing while the app's network threads work.
 * The JDK's own TLS is used: with Robolectric's Conscrypt the https hosts' handshakes never finish.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestSupport {

	private static final List<ActivityController<?>> launched = new ArrayList<>();

	@BeforeClass
	public static void startBackend() {
		BackendServer.start();
	}

	/** Closes the screens a test opened, newest first, as Android would when the task ends. */
	@After
	public void closeScreens() {
		Collections.reverse(launched);
		for (ActivityController<?> c : launched) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		launched.clear();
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
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		((EditText) login.findViewById(R.id.userpsw)).setText("123456");
		click(login, R.id.btn_login);
		waitFor("the login to finish", login::isFinishing);
		return SharedPreferencesUtil.getUserId(app());
	}

	protected static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Starts the app from its launcher as a returning user (no guide) and returns its main screen. */
	protected static MainActivity startApp() {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		launch(SplashActivity.class);
		return follow(MainActivity.class);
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
}
