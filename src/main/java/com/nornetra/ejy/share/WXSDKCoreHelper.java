/*
 * Lets the app share a location-sharing invitation through the WeChat open SDK, either as plain
 * text or as a web-page link card with a downloaded thumbnail. register must run first, because it
 * creates the single static IWXAPI that the four send methods call without a null check, and
 * unregister releases that registration. Each send method checks that the WeChat client is
 * installed and uses the stored nickname, or the user name when the nickname is empty. It then
 * wraps a WXMediaMessage in a SendMessageToWX.Req with a timestamped transaction id. The link-card
 * variants do their work on a new thread because they fetch the thumbnail over HTTP.
 */
package com.nornetra.ejy.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.NotifiUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微信分享助手类
 */
public class WXSDKCoreHelper {

	/**
	 * Holds the API created by register and is used by every send method; until register runs it
	 * is null.
	 */
	private static IWXAPI api;

	/**
	 * Creates the API with signature checking on (the true argument), then registers the app id
	 * with WeChat, then hands the activity's launching intent to the SDK.
	 */
	public static void register(Activity act, String appId,
			IWXAPIEventHandler handler) {
		api = WXAPIFactory.createWXAPI(act, act.getString(R.string.WEIXIN_APP_ID), true);

		// 将该app注册到微信
		api.registerApp(act.getString(R.string.WEIXIN_APP_ID));

		// Passes the launching intent to the SDK, which calls back into handler when WeChat
		// returned a result to this activity.
		api.handleIntent(act.getIntent(), handler);
	}

	/**
	 * Does nothing when register never ran, since api is still null then.
	 */
	public static void unregister() {
		if (api != null) {
			api.unregisterApp();
		}
	}

	/**
	 * Sends the invite as plain text. isSendFriend true posts to the timeline, false sends to a
	 * one-to-one chat. Any exception is only printed, and the user sees nothing.
	 */
	public static void sendText(final Context context, String command,
			boolean isSendFriend) {
		try {
			if (!api.isWXAppInstalled()) {
				NotifiUtils.showToast(context, "您还未安装微信客户端", Toast.LENGTH_SHORT);
				return;
			}

			String nickName = SharedPreferencesUtil.getNickName(context);
			if (TextUtils.isEmpty(nickName)) {
				nickName = SharedPreferencesUtil.getUserName(context);
			}
			WXTextObject textObj = new WXTextObject();
			// The nickname is URL-encoded as UTF-8 so Chinese characters and spaces survive in the
			// query string. For example, a space becomes "+". The command is appended as it is.
			textObj.text = "hi！我是【" + nickName + "】，正在使用位置共享，口令“" + command
					+ "”，快来加入吧！" + "--e驾游"
					+ "http://share.example/wx/html/plan/index.html?command="
					+ command + "&nickname=" + URLEncoder.encode(nickName, "utf-8");

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = command;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Tags the request with the type plus the current millisecond time, so two sends made
			// in different milliseconds get different ids.
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Text variant for a group invite code with a caller-supplied link. The encoded nickname is
	 * appended directly after shareUrl, so shareUrl has to end where the nickname value starts,
	 * for example with "nickname=".
	 */
	public static void sendText(final Context context, String shareGroup,
			String shareUrl, boolean isSendFriend) {
		try {
			if (!api.isWXAppInstalled()) {
				NotifiUtils.showToast(context, "您还未安装微信客户端", Toast.LENGTH_SHORT);
				return;
			}

			String nickName = SharedPreferencesUtil.getNickName(context);
			if (TextUtils.isEmpty(nickName)) {
				nickName = SharedPreferencesUtil.getUserName(context);
			}
			WXTextObject textObj = new WXTextObject();
			 
			textObj.text = "hi！我是【" + nickName + "】，正在使用位置共享导航，邀请码“" + shareGroup
					+ "”，快来加入吧！" + "--e驾游" + shareUrl
							+ URLEncoder.encode(nickName, "utf-8");

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = shareGroup;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sendImage(final Context context, final String command,
			final boolean isSendFriend) {
		// The install check and its toast run on the caller's thread. The nickname lookup, the
		// message build and the thumbnail download happen on the new thread.
		if (!api.isWXAppInstalled()) {
			NotifiUtils.showToast(context, "您还未安装微信客户端", Toast.LENGTH_SHORT);
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nickName = SharedPreferencesUtil
							.getNickName(context);
					if (TextUtils.isEmpty(nickName)) {
						nickName = SharedPreferencesUtil.getUserName(context);
					}
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = "http://share.example/wx/html/plan/index.html?command="
							+ command
							+ "&nickname="
							+ URLEncoder.encode(nickName, "utf-8");
					
					WXMediaMessage msg = new WXMediaMessage(webpage);

					
					msg.title = "hi！我是【" + nickName
							+ "】，正在使用位置共享，口令“" + command
							+ "”，快来加入吧！";
					msg.description = "车行无忧，畅享生活，尽在e驾游";

					// Blocking network fetch, which is why this work runs on its own thread rather
					// than the main thread.
					Bitmap thumb = getBitmap("https://imgs.example/logo_80.png");
					msg.setThumbImage(thumb);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("image");
					req.message = msg;
					req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Link-card variant whose target is shareUrl followed by the encoded nickname. The title
	 * carries no invite code here.
	 */
	public static void sendImage(final Context context, final String shareGroup,
			final String shareUrl, final boolean isSendFriend) {
		if (!api.isWXAppInstalled()) {
			NotifiUtils.showToast(context, "您还未安装微信客户端", Toast.LENGTH_SHORT);
			return;
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String nickName = SharedPreferencesUtil
							.getNickName(context);
					if (TextUtils.isEmpty(nickName)) {
						nickName = SharedPreferencesUtil.getUserName(context);
					}
					
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareUrl
							+ URLEncoder.encode(nickName, "utf-8");
					
					WXMediaMessage msg = new WXMediaMessage(webpage);
		
					msg.title = "hi！我是【" + nickName
							+ "】，正在使用位置共享导航，快来加入吧！";
					msg.description = "车行无忧，畅享生活，尽在e驾游";
					
					Bitmap thumb = getBitmap("https://imgs.example/logo_80.png");
					msg.setThumbImage(thumb);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("image");
					req.message = msg;
					req.scene = isSendFriend?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	public static void sendVoice() {
	}
 
	public static void sendVideo() {
	}

	/**
	 * With a null type the id is just the millisecond time. Otherwise the type is prefixed, for
	 * example "text" followed by the millis.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Opens an HTTP connection, decodes the response body into a Bitmap and returns it. It returns
	 * null when the URL is malformed, the connection or read fails, or the bytes are not an image.
	 * It must be called off the main thread.
	 */
	private static Bitmap getBitmap(String url) {
		URL fileUrl;
		Bitmap bitmap = null;
		try {
			fileUrl = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			bitmap = BitmapFactory.decodeStream(is);

			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}
}
