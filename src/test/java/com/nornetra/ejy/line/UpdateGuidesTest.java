/*
 * Tests UpdateGuidesActivity, the guide editor opened from the tip entry of the manage screen. The
 * editor shows text and image blocks followed by a footer row for adding more. openGuide seeds a
 * formation's guide with the given text blocks and waits until the first one is shown. emptyBlock
 * and footer scroll the list because only visible rows have views. Saved guides are read back from
 * the stored strategy array.
 */
package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.nornetra.ejy.R;
import com.nornetra.ejy.gallery.CropImageUIActy;

import java.io.IOException;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class UpdateGuidesTest extends LineTestSupport {

	private static UpdateGuidesActivity openGuide(String name, String... blocks) {
		logIn();
		String[] f = addFormation(name, "1", 8, 12);
		setGuide(f[0], blocks);
		ManageMemberActivity manage = ManageMemberTest.openManage(f[0], f[1]);
		click(manage, R.id.linear_tip);
		UpdateGuidesActivity a = follow(UpdateGuidesActivity.class);
		// blocks[0] is read here, so openGuide needs at least one block.
		waitFor("the guide", () -> scrollTo(list(a), blocks[0]) != null);
		return a;
	}

	private static ListView list(UpdateGuidesActivity a) {
		return (ListView) a.findViewById(R.id.lv_travel_guides);
	}

	private static EditText emptyBlock(UpdateGuidesActivity a) {
		// Stops before the last position, which is the footer, and returns the first block editor
		// with no text, or null if there is none.
		for (int i = 0; i < list(a).getCount() - 1; i++) {
			list(a).setSelection(i);
			idle(50);
			EditText e = (EditText) list(a).getChildAt(i - list(a).getFirstVisiblePosition()).findViewById(R.id.edt_desc);
			if (e.getText().length() == 0) {
				return e;
			}
		}
		return null;
	}

	private static void footer(UpdateGuidesActivity a, String button) {
		list(a).setSelection(list(a).getCount() - 1);
		idle(50);
		clickText(list(a), button);
	}

	private static JsonArray storedGuide(String name) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			return st.find("formats", "formatName", name).getAsJsonArray("strategy").deepCopy();
		}
	}

	@Test
	public void textAndImageBlocksAreEditedAndSaved() throws IOException {
		UpdateGuidesActivity a = openGuide("攻略修改", "沿途加油站少", "要删的一段");
		scrollTo(list(a), "要删的一段").findViewById(R.id.btn_menu).performClick();
		idle(100);
		scrollTo(list(a), "要删的一段").findViewById(R.id.btn_delete).performClick();
		idle(100);
		// Opening the menu and then pressing delete removes the block from the list.
		assertEquals(null, scrollTo(list(a), "要删的一段"));
		footer(a, "添加文字");
		emptyBlock(a).setText("山顶风大，带外套");
		footer(a, "添加图片");
		Intent album = nextStarted();
		// The album intent is answered with a picture URI from CreateLineTest, which leads into
		// the crop screen; the crop's result brings the uploaded image into the list.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(CreateLineTest.albumPicture("guide15.png")));
		CropImageUIActy crop = follow(CropImageUIActy.class);
		clickText(crop.getWindow().getDecorView(), "保存");
		waitFor("the crop", crop::isFinishing);
		returnResult(a, crop);
		// 3 + 1 means the kept text block, the new text and the new image, plus the footer row.
		waitFor("the uploaded image", () -> list(a).getAdapter().getCount() == 3 + 1);
		click(a, R.id.btn_submit);
		waitFor("the guide to be saved", () -> "修改成功！".equals(toast()));
		assertTrue(a.isFinishing());
		JsonArray g = storedGuide("攻略修改");
		assertEquals(3, g.size());
		assertEquals("山顶风大，带外套", g.get(1).getAsJsonObject().get("text").getAsString());
		// The image block stores the URL returned by the upload.
		assertTrue(g.get(2).getAsJsonObject().get("img").getAsString().startsWith("http://files.example:8099/guide_img/"));
	}

	@Test
	public void emptyBlocksAreDroppedAndTextGoesAboveTheRowItWasAddedFrom() {
		UpdateGuidesActivity a = openGuide("空段落", "第二段");
		scrollTo(list(a), "第二段").findViewById(R.id.btn_menu).performClick();
		idle(100);
		// btn_add_txt on 第二段 inserts an empty block above it, which is filled with 第一段; the footer
		// adds another empty block.
		scrollTo(list(a), "第二段").findViewById(R.id.btn_add_txt).performClick();
		emptyBlock(a).setText("第一段");
		footer(a, "添加文字");
		click(a, R.id.btn_submit);
		waitFor("the guide to be saved", () -> "修改成功！".equals(toast()));
		JsonArray g = storedGuide("空段落");
		// The empty block from the footer is dropped on save, leaving two blocks with 第一段 first.
		assertEquals(2, g.size());
		assertEquals("第一段", g.get(0).getAsJsonObject().get("text").getAsString());
	}
}
