package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.uploading.LoadingDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The group map (MainActivity's centre tab) as a logged-in user opens it; other members act through the server. */
public abstract class GroupTestSupport extends AppTestSupport {

	protected MainActivity main;
	protected LocationShare share;
	protected View map;

	@Before
	public void soundsPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Logs in as the seeded user, starts the app's main screen and lifts the finger off its centre button. */
	protected void openGroupMap() {
		openGroupMap("13800000001");
	}

	/**
	 * The same as the user with this phone (a new user enters no group that an earlier test left, whose answers
	 * would move the map); returns the user id.
	 */
	protected String openGroupMap(String phone) {
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		String me = logIn(phone, "123456");
		main = launch(MainActivity.class);
		touch(main.btnMenu, MotionEvent.ACTION_DOWN);
		touch(main.btnMenu, MotionEvent.ACTION_UP);
		waitFor("the group map", () -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag)) != null);
		share = (LocationShare) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag));
		map = share.getView();
		waitFor("the recent group to be asked for", GroupTestSupport::loaded);
		return me;
	}

	/** True when no screen shows its loading dialog. */
	protected static boolean loaded() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/** Opens the group map and creates a new group from its group menu. */
	protected void openNewGroup() {
		openNewGroup("13800000001");
	}

	/** The same as the user with this phone. */
	protected void openNewGroup(String phone) {
		openGroupMap(phone);
		map.findViewById(R.id.btnGroup).performClick();
		idle(300);
		String before = main.groupId;
		popup().findViewById(R.id.btn_creat).performClick();
		waitFor("the new group's intercom", () -> main.mMeetingNo != null && !main.groupId.equals(before));
		waitFor("the new group's members", () -> text(map, R.id.tvMsg).equals("当前共有1人共享"));
		idle(300);
	}

	protected static void touch(View v, int action) {
		touch(v, action, 10, 10);
	}

	protected static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Taps the digits on the app's numeric keyboard (its keys sit at fixed points of the display). */
	protected static void typeDigits(View keyboard, String digits) {
		DisplayMetrics dm = keyboard.getResources().getDisplayMetrics();
		float step = dm.widthPixels / 4, top = (dm.heightPixels - dm.heightPixels / 3) / 4 + 40 - 8 * dm.density;
		for (char c : digits.toCharArray()) {
			int d = c - '0';
			float x = d == 0 ? 2 * step : step * ((d - 1) % 3 + 1), y = top + step * (d == 0 ? 3 : (d - 1) / 3);
			touch(keyboard, MotionEvent.ACTION_DOWN, x, y);
			touch(keyboard, MotionEvent.ACTION_UP, x, y);
		}
		ShadowLooper.idleMainLooper();
	}

	protected static View popup() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertNotNull(p);
		return p.getContentView();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static AMap mapOf(View root) {
		View v = root.findViewById(R.id.mapView);
		return v instanceof MapView ? ((MapView) v).getMap() : ((TextureMapView) v).getMap();
	}

	/** The map's markers that carry an object of this class. */
	protected static List<Marker> markers(View root, Class<?> of) {
		List<Marker> l = new ArrayList<>();
		for (Marker m : mapOf(root).getMapScreenMarkers()) {
			if (of.isInstance(m.getObject())) {
				l.add(m);
			}
		}
		return l;
	}

	/** The heads in the bar above the map. */
	protected static int heads(View root) {
		ViewGroup bar = (ViewGroup) root.findViewById(R.id.horizontalScrollView);
		return bar.getChildCount() == 0 ? 0 : ((ViewGroup) bar.getChildAt(0)).getChildCount();
	}

	/** Another user's request to the server (a path of locationSharing/ unless it names its own), as that user's phone sends it; returns resData. */
	protected static JSONObject server(String path, String form) {
		JSONObject answer = answer(path, form);
		if (!"0".equals(answer.optString("resCode"))) {
			throw new AssertionError(path + " refused: " + answer);
		}
		return answer.optJSONObject("resData");
	}

	/** The server's whole answer to a request of another user's phone. */
	protected static JSONObject answer(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/CarFormat_Server/"
					+ (path.contains("/") ? path : "locationSharing/" + path))
					.openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** User 2 (小雅) joins the group by its code and reports a position; returns 小雅's intercom id. */
	protected String memberJoinsAt(String lat, String lng) {
		String rlId = server("addUserToGroup", "userId=2&command=" + main.command).optString("rl_id");
		movesTo(rlId, lat, lng);
		return rlId;
	}

	protected void movesTo(String rlId, String lat, String lng) {
		server("addEntity", "type=a&entity_name=2&groupId=" + main.groupId + "&other_info=" + rlId + "&location=" + lat + "," + lng);
	}
}
