package com.nornetra.ejy.share;

import static org.junit.Assert.assertEquals;

import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.GroupTestSupport;
import com.nornetra.ejy.wxapi.WXEntryActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WeChatInviteTest extends GroupTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@After
	public void logOut() {
		SharedPreferencesUtil.setUserId(app(), "");
	}

	@Test
	public void inviteToTheGroupOverWeChat() {
		openNewGroup();
		map.findViewById(R.id.btnShare).performClick();
		popup().findViewById(R.id.bt_wxpyq).performClick();
		follow(WXEntryActivity.class);
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://share.example/wx/html/plan/index.html?command=" + main.command + "&nickname=%E9%98%BF%E6%98%8E",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("hi！我是【阿明】，正在使用位置共享，口令“" + main.command + "”，快来加入吧！", req.message.title);
	}
}
