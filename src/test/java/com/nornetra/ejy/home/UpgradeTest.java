/*
 * Checks the in-app update. At start the main screen offers a newer version in a prompt dialog.
 * Accepting downloads the package under a progress dialog and starts the package installer, and
 * declining is remembered for the day. The settings screen reports when the version is current.
 * shown() scans Robolectric's record of dialogs for a showing one of a given type, and offer()
 * waits for the prompt and checks its message. The version test sets the stub server's versionId
 * to 1.0 and restores 2.3.1 in a finally block so later tests see the offer again.
 */
package com.nornetra.ejy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.dialog.DownUpdateDialog;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.usercenter.SettingActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

public class UpgradeTest extends AppTestSupport {

	/** Where the download goes (the device's storage is new for each test). */
	private static File apk() {
		// The file name carries 2.3.1, the same version the stub server's entry is restored to
		// below.
		return new File(Environment.getExternalStorageDirectory(), "download/ejy-2.3.1.apk");
	}

	/**
	 * Returns the first recorded dialog of the type that is still showing, or null.
	 */
	private static <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(d) && d.isShowing()) {
				return type.cast(d);
			}
		}
		return null;
	}

	private static PromptDialog offer() {
		waitFor("the offer", () -> shown(PromptDialog.class) != null);
		PromptDialog offer = shown(PromptDialog.class);
		assertEquals("发现新版本，是否选择更新？", ((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
		return offer;
	}

	@Test
	public void aNewerVersionIsOfferedAtStartDownloadedAndHandedToTheInstaller() {
		startApp();
		offer().findViewById(R.id.dialog_ok).performClick();
		Dialog progress = shown(DownUpdateDialog.class);
		// By the time the installer is started, the download has reached 100 and its progress
		// dialog has closed.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is given a file URI to the downloaded package.
		assertEquals("file://" + apk().getAbsolutePath(), install.getDataString());
		assertFalse(progress.isShowing());
		assertEquals(100, ((ProgressBar) findProgress(progress)).getProgress());
		assertTrue(apk().length() > 0);
	}

	private static ProgressBar findProgress(Dialog d) {
		// Looks for the progress bar among the direct children of the first view in the dialog's
		// content frame, and returns null if there is none.
		android.view.ViewGroup root = (android.view.ViewGroup) d.getWindow().getDecorView().findViewById(android.R.id.content);
		android.view.ViewGroup box = (android.view.ViewGroup) root.getChildAt(0);
		for (int i = 0; i < box.getChildCount(); i++) {
			if (box.getChildAt(i) instanceof ProgressBar) {
				return (ProgressBar) box.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void declinedAtStartItIsNotOfferedAgainThatDay() {
		startApp();
		offer().findViewById(R.id.dialog_cancel).performClick();
		// Declining stores today's date as yyyy-MM-dd. A second start on the same day then shows
		// no prompt.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), SharedPreferencesUtil.getUpdateTime(app()));
		startApp();
		// The idle gives the offer time to appear, so its absence afterwards is meaningful.
		idle(1000);
		assertNull(shown(PromptDialog.class));
	}

	@Test
	public void theSettingsSayWhenThisIsTheNewestVersion() {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// With the server at 1.0, the installed version counts as the newest.
			st.object("version").addProperty("versionId", "1.0");
		}
		try {
			Intent intent = new Intent(app(), SettingActivity.class);
			intent.putExtra("userId", "1");
			SettingActivity settings = launch(SettingActivity.class, intent);
			click(settings, R.id.layout_version_update);
			waitFor("the answer", () -> "当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			synchronized (st) {
				st.object("version").addProperty("versionId", "2.3.1");
			}
		}
	}
}
