/*
 * Invites people to the user's newest group from the home screen's share button. It checks the
 * request handed to the SDK: the timeline scene, the invite link carrying the command and the
 * URL-encoded nickname, and a title that quotes the command. The entry activity closes the round
 * with a cancel toast.
 */
package com.nornetra.ejy.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WeChatInviteTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void inviteToTheGroupOverWeChat() {
		String[] group = ShareTest.addGroup(logIn()); // the user's most recent group
		MainActivity main = launch(MainActivity.class);
		// A down and an up event share one down time and are 50 ms apart, so together they form a
		// tap on btnMenu.
		long t = SystemClock.uptimeMillis();
		main.btnMenu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		main.btnMenu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// main.command is set once the group map has loaded, and the group added last is the one
		// opened.
		waitFor("the group map", () -> group[1].equals(main.command));
		click(main, R.id.btnShare);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_wxpyq).performClick();
		follow(WXEntryActivity.class);
		// The entry activity reports the share as cancelled.
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		// getLastReq returns the request most recently sent, cast here to a message-send request.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://share.example/wx/html/plan/index.html?command=" + group[1] + "&nickname=%E9%98%BF%E6%98%8E",
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("hi！我是【阿明】，正在使用位置共享，口令“" + group[1] + "”，快来加入吧！", req.message.title);
	}
}
