// Stand-in for Umeng social's Config: the app hands its loading dialog here; the SDK closes it when a share or sign-in ends.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

	public static Dialog dialog;

	static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
