// Stand-in for Umeng social's ShareAction (old form with withTitle/withTargetUrl): keeps the last share and reports it to the listener.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private static ShareAction last;

	private SHARE_MEDIA platform;
	private String title;
	private String text;
	private String targetUrl;
	private UMImage media;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	/** Shares to the platform: a platform without an app id (PlatformConfig) fails, else the share is kept as the last one. */
	public void share() {
		final boolean ok = !TextUtils.isEmpty(PlatformConfig.getAppId(platform));
		if (ok) {
			last = this;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Config.dismissDialog();
				if (callback == null) {
					return;
				}
				if (ok) {
					callback.onResult(platform);
				} else {
					callback.onError(platform, new IllegalStateException("no app id for " + platform));
				}
			}
		});
	}

	/** The last share made, or null. */
	public static ShareAction getLast() {
		return last;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getMedia() {
		return media;
	}
}
