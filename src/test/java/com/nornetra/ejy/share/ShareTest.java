/*
 * Shares a location-sharing group by QR code and through the share-app popup, then checks that a
 * push saying the group was dissolved closes the share screen. The addGroup helper writes a group
 * and its creator's membership straight into the BackendServer store; WeChatInviteTest reuses it.
 * The QR image is read back from the file the app writes under FileUtil.getFileRoot and decoded
 * with ZXing, so the test checks the encoded link and not only that some image appeared.
 */
package com.nornetra.ejy.share;

import static com.nornetra.ejy.order.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.LocationDetailsActivity;
import com.nornetra.ejy.utils.FileUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

public class ShareTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void shareAGroupByQrCodeAndTheShareApps() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // no QR file yet: none is read
		String user = logIn();
		String[] group = addGroup(user);
		LocationDetailsActivity details = launch(LocationDetailsActivity.class, new Intent(app(), LocationDetailsActivity.class)
				.putExtra("groupId", group[0]).putExtra("creatorId", user));
		// The details screen has loaded the group once it shows the group's command.
		waitFor("the group's command", () -> group[1].equals(text(details, R.id.tvCommand)));
		click(details, R.id.btnQRCode);
		ShareQRcodeActivity share = follow(ShareQRcodeActivity.class);
		ImageView code = (ImageView) share.findViewById(R.id.img_ejy_qr_code);
		Drawable placeholder = code.getDrawable();
		// The placeholder is captured first, so the wait ends only when the generated code
		// replaces it.
		waitFor("the QR code", () -> code.getDrawable() != placeholder);
		// The app names the file "a" followed by the group command.
		BufferedImage img = ImageIO.read(new File(FileUtil.getFileRoot(share), "a" + group[1] + ".jpg"));
		// getRGB fills the array row by row with a stride equal to the width, which is the layout
		// RGBLuminanceSource expects.
		int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		String link = "http://share.example/ejywx/html/plan/index.html?command=" + group[1] + "&nickname=%E9%98%BF%E6%98%8E"; // 阿明
		assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText());

		click(share, R.id.btn_right);
		View apps = shadowOf(app()).getLatestPopupWindow().getContentView();
		apps.findViewById(R.id.pengyouquan).performClick();
		waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// ShareAction.getLast returns the most recent share, so its platform and link can be
		// checked after the share finishes.
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getLast().getPlatform());
		assertEquals(link, ShareAction.getLast().getTargetUrl());
		assertTrue(ShareAction.getLast().getTitle().contains("口令“" + group[1] + "”"));

		// A flag "3" push for another group must leave the screen open. Idling the main looper
		// delivers the broadcast before the check.
		app().sendBroadcast(new Intent("com.ejy.ACTION_PUSH_MSG").putExtra("push_type", 1)
				.putExtra("push_msg", "{\"flag\":\"3\",\"groupId\":\"other\"}"));
		ShadowLooper.idleMainLooper();
		assertFalse(share.isFinishing());
		app().sendBroadcast(new Intent("com.ejy.ACTION_PUSH_MSG").putExtra("push_type", 1)
				.putExtra("push_msg", "{\"flag\":\"3\",\"groupId\":\"" + group[0] + "\"}"));
		ShadowLooper.idleMainLooper();
		assertTrue(share.isFinishing()); // the group was dissolved
	}

	/** A group the user created; returns its id and command. */
	static String[] addGroup(String user) {
		// The store stays locked for the whole build, so both id draws and both inserts happen as
		// one step.
		Store st = BackendServer.start().store;
		synchronized (st) {
			// The command is "6" followed by the id; for example, id "42" gives command "642" and
			// rl_id "842".
			String id = st.nextId(), command = "6" + id;
			JsonObject g = new JsonObject();
			String[] kv = {"groupId", id, "command", command, "creatorId", user, "groupName", "编队" + command, "rl_id", "8" + id,
					"interim", "0", "poiId", "", "createDate", Store.now()};
			// The array holds keys and values alternately, so it is walked two entries at a time.
			for (int i = 0; i < kv.length; i += 2) {
				g.addProperty(kv[i], kv[i + 1]);
			}
			st.insert("groups", g);
			JsonObject m = new JsonObject();
			// The creator's membership row gets its own id from a second nextId call and has
			// sequenceId "1".
			String[] mk = {"id", st.nextId(), "groupId", id, "userId", user, "flag", "0", "state", "0", "joinDate", Store.now(),
					"outDate", "", "sequenceId", "1", "lastTime", Store.now()};
			for (int i = 0; i < mk.length; i += 2) {
				m.addProperty(mk[i], mk[i + 1]);
			}
			st.insert("groupUsers", m);
			// Index 0 is the group id and index 1 is the command, as callers read them.
			return new String[] {id, command};
		}
	}
}
