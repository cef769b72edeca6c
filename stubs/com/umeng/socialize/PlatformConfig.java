// Stand-in for Umeng social's PlatformConfig: the platforms' app keys (kept; nothing is sent to the platforms).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {

	private static final Map<SHARE_MEDIA, String> appIds = new HashMap<SHARE_MEDIA, String>();

	public static void setWeixin(String appId, String appSecret) {
		appIds.put(SHARE_MEDIA.WEIXIN, appId);
		appIds.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
	}

	public static void setQQZone(String appId, String appKey) {
		appIds.put(SHARE_MEDIA.QQ, appId);
		appIds.put(SHARE_MEDIA.QZONE, appId);
	}

	static String getAppId(SHARE_MEDIA platform) {
		return appIds.get(platform);
	}
}
