/*
 * A Robolectric test that walks the app from the splash screen through the guide to the main
 * screen, visits tabs 0, 1, 3 and 4, taps the menu button, logs in on the login screen that opens
 * and then taps the button again. After each step, show runs the main looper, prints the visible
 * text of the whole window and draws it into a numbered PNG. Launching, following started
 * activities and waiting come from AppTestSupport.
 */
package com.nornetra.ejy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.nornetra.ejy.guide.SplashActivity;
import com.nornetra.ejy.guide.ViewGroupActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part only. With the backend stand-in running, it starts the
 * app as Android would, from its launcher, and follows it to the main screen and its five tabs; for
 * each screen it prints the text of its visible views and writes a PNG to target/screens/.
 * Run: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestSupport {

	/**
	 * The system property app.screens overrides the output folder.
	 */
	private static final File DIR = new File(System.getProperty("app.screens", "target/screens"));
	/**
	 * Counter for the file number prefix; each show call increments it first.
	 */
	private int shown;

	@Test
	public void start() throws IOException {
		show(launch(SplashActivity.class));
		ViewGroupActivity guide = follow(ViewGroupActivity.class);
		show(guide);
		click(guide, R.id.btn_guide_start);
		MainActivity main = follow(MainActivity.class);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab index 2 is not visited here.
		for (int i : new int[] { 0, 1, 3, 4 }) {
			tabs.getTabWidget().getChildTabViewAt(i).performClick();
			show(main);
		}
		View talk = main.findViewById(R.id.btnMenu);
		// A real down-and-up pair rather than performClick, so the view's own touch handling runs.
		press(talk);
		LoginActivity login = follow(LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText("13800000001");
		((EditText) login.findViewById(R.id.userpsw)).setText("123456");
		show(login);
		click(login, R.id.btn_login);
		// The login screen finishing marks success; the same button on the main screen is then
		// pressed again.
		waitFor("the login", login::isFinishing);
		press(talk);
		show(main);
	}

	private static void press(View v) {
		long t = SystemClock.uptimeMillis();
		// Both events land at (1,1) inside the view, 50 ms apart in event time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private void show(Activity activity) throws IOException {
		// 1500 ms of looper clock, about 150 ms of real time through idle, lets pending answers
		// and animations land before the capture.
		idle(1500);
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		// Names run 01-SplashActivity, 02-ViewGroupActivity and so on, in the order of the calls.
		String name = String.format("%02d-%s", ++shown, activity.getClass().getSimpleName());
		System.out.println("== screen " + name + "\n" + text);
		DIR.mkdirs();
		// The decor view must already be laid out, since its size sets the image size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(DIR, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			// Empty text falls back to the hint, so empty fields still show their prompt.
			if (s.length() == 0) {
				s = ((TextView) v).getHint();
			}
			if (s != null && s.toString().trim().length() > 0) {
				// Newlines are flattened so each view prints on one line.
				out.append("  ").append(s.toString().trim().replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
