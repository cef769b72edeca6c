// Stand-in for Umeng social's UMShareAPI sign-in: no platform account can be signed in here, so every request answers onError.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;

	public static UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		refuse(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		refuse(platform, ACTION_GET_PROFILE, listener);
	}

	/** No platform app is started, so no result comes back to hand on. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void refuse(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Config.dismissDialog();
				listener.onError(platform, action, new IllegalStateException("not signed in: " + platform));
			}
		});
	}
}
