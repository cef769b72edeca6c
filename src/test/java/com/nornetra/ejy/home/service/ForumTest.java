/*
 * Covers the technicians' forum. topicsOf goes from the brand list to one car model's topic
 * screen, expanding the brand when the model is not yet shown. send types into the input and
 * presses send. stored queries the backend's topics table for a matching row. The tests post a
 * topic and a reply, refuse over-long and blank text, record and upload a voice clip, delete a
 * clip whose upload failed, and search the topics. Every test first calls logIn.
 */
package com.nornetra.ejy.home.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.expert.SearchMessageActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.widget.RecordButton;

import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class ForumTest extends AppTestSupport {

	/** Opens a car model's topics from the technicians' brand list. */
	private static SpecialTopicDiscussionActivity topicsOf(TechniciansActivity technicians, String brand, String model) {
		// The first brand's models appear on their own, so "途观" showing means the list is ready;
		// another brand's models need that brand clicked to expand.
		View list = technicians.findViewById(R.id.listView);
		waitFor("the first brand's models", () -> findText(list, "途观") != null);
		if (findText(list, model) == null) {
			clickText(list, brand);
		}
		clickText(list, model);
		SpecialTopicDiscussionActivity topics = follow(SpecialTopicDiscussionActivity.class);
		waitFor("the topics", () -> ((TextView) topics.findViewById(R.id.tvTitle)).getText().length() > 0);
		return topics;
	}

	private static void send(SpecialTopicDiscussionActivity topics, String text) {
		((EditText) topics.findViewById(R.id.edtText)).setText(text);
		click(topics, R.id.btnSend);
	}

	/**
	 * True when at least one topics row matches brandid, pid, type and the content text. The read
	 * holds the store's monitor, as do the other tests that touch the store.
	 */
	private static boolean stored(String brandId, String pid, String type, String content) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			return !st.where("topics", t -> brandId.equals(J.s(t, "brandid")) && pid.equals(J.s(t, "pid"))
					&& type.equals(J.s(t, "type")) && J.s(t, "content").contains(content)).isEmpty();
		}
	}

	@Test
	public void aModelsTopicsAreReadAndANewOnePosted() {
		MainActivity main = startApp();
		logIn();
		// Tab index 1 is the service tab, whose fragment is found by the tag2 string and must be
		// resumed before its menus are used.
		main.mTabWidget.getChildTabViewAt(1).performClick();
		waitFor("the service tab", () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag2));
			return f != null && f.isResumed();
		});
		// the popup lists what the service menus held when it was first opened
		waitFor("the service menus", () -> findText(main.getWindow().getDecorView(), "加油站") != null);
		// The all-services button opens a popup, and its "技师问答" entry leads to the technicians'
		// screen.
		click(main, R.id.btnAll);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		clickText(popup.getContentView(), "技师问答");
		TechniciansActivity technicians = follow(TechniciansActivity.class);
		SpecialTopicDiscussionActivity topics = topicsOf(technicians, "大众", "朗逸");
		assertNotNull(findText(technicians.findViewById(R.id.listView), "丰田"));
		assertEquals("王技师话题", ((TextView) topics.findViewById(R.id.tvTitle)).getText().toString());
		View discussion = topics.findViewById(R.id.listview);
		waitFor("a topic and its answer", () -> findText(discussion, "朗逸冷启动有异响怎么办？") != null
				&& findText(discussion, "多半是皮带老化，建议检查一下。") != null);
		send(topics, "朗逸怠速抖动是什么原因？");
		waitFor("the new topic", () -> findText(discussion, "朗逸怠速抖动是什么原因？") != null);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// A new topic is stored with pid "0" and type "1", while the reply in the next test
		// carries the topic's own id as pid and voice posts use type "2".
		assertTrue(stored("11", "0", "1", "朗逸怠速抖动是什么原因？"));
	}

	@Test
	public void aReplyGoesUnderItsTopicAndLongOrBlankTextIsNotSent() {
		logIn();
		TechniciansActivity technicians = launch(TechniciansActivity.class);
		SpecialTopicDiscussionActivity topics = topicsOf(technicians, "丰田", "卡罗拉");
		ListView discussion = (ListView) topics.findViewById(R.id.listview);
		waitFor("the topic", () -> findText(discussion, "卡罗拉多久换一次机油？") != null);
		// 256 characters is one over the 255 limit; blank text gets the same toast, so both are
		// refused before sending.
		send(topics, String.join("", Collections.nCopies(256, "油")));
		assertEquals("内容字数不得超过255个字", ShadowToast.getTextOfLatestToast());
		send(topics, "   ");
		assertEquals("内容字数不得超过255个字", ShadowToast.getTextOfLatestToast());
		// Child 1 is a row in the discussion list; its more button turns the input into a reply to
		// that row's author, shown in the hint.
		discussion.getChildAt(1).findViewById(R.id.btnMore).performClick();
		assertEquals("回复  小雅", ((EditText) topics.findViewById(R.id.edtText)).getHint().toString());
		send(topics, "建议每五千公里换一次。");
		waitFor("the reply", () -> findText(discussion, "建议每五千公里换一次。") != null);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertTrue(stored("21", "1003", "1", "建议每五千公里换一次。"));
		// Once the reply is posted, the hint returns to the plain prompt, so the next send is a
		// new topic again.
		assertEquals("请输入", ((EditText) topics.findViewById(R.id.edtText)).getHint().toString());
	}

	/** Opens the voice dialog and holds its record button for 2.5 s; returns the dialog's view. */
	private static View recordVoice(SpecialTopicDiscussionActivity topics) {
		// The voice checkbox switches the input to voice, and the recording button then opens the
		// dialog that holds the RecordButton.
		click(topics, R.id.cbSendVoice);
		click(topics, R.id.btnSoundRecording);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		RecordButton record = (RecordButton) dialog.findViewById(R.id.rb_voice);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The idle between down and up holds the button for 2.5 s of simulated time; after release
		// the upload button must be visible.
		idle(2500);
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 2500, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_upload).getVisibility());
		return dialog;
	}

	@Test
	public void aVoicePostIsRecordedUploadedAndShownWithItsLength() throws Exception {
		logIn();
		TechniciansActivity technicians = launch(TechniciansActivity.class);
		SpecialTopicDiscussionActivity topics = topicsOf(technicians, "大众", "途观");
		View dialog = recordVoice(topics);
		RecordButton record = (RecordButton) dialog.findViewById(R.id.rb_voice);
		// Writes the AMR file header to the clip's path so there is a file to upload; without it
		// the upload fails, as the next test relies on.
		try (FileOutputStream mic = new FileOutputStream(record.getCurrentAudioPath())) {
			mic.write("#!AMR\n".getBytes("ISO-8859-1"));
		}
		dialog.findViewById(R.id.btn_upload).performClick();
		View discussion = topics.findViewById(R.id.listview);
		waitFor("the voice topic", () -> discussion.findViewById(R.id.btnPlay) != null
				&& discussion.findViewById(R.id.btnPlay).getVisibility() == View.VISIBLE);
		// The 2.5 s hold is shown as "2s" beside the play button.
		assertEquals("2s", ((TextView) discussion.findViewById(R.id.tvLength)).getText().toString());
		// The voice post is stored as type "2" with content containing ".amr", and the dialog has
		// closed.
		assertTrue(stored("12", "0", "2", ".amr"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aVoiceClipWhoseUploadFailedCanStillBeDeleted() {
		logIn();
		View dialog = recordVoice(topicsOf(launch(TechniciansActivity.class), "大众", "途观"));
		dialog.findViewById(R.id.btn_upload).performClick(); // the mic wrote no file, so the upload fails
		RecordButton record = (RecordButton) dialog.findViewById(R.id.rb_voice);
		// After the failed upload the button offers to delete the kept clip; a short tap then
		// removes it and hides the upload button.
		waitFor("the kept clip to be shown again", () -> record.getText().toString().startsWith("点击删除录音"));
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_upload).getVisibility());
	}

	@Test
	public void searchingTheTopicsFindsMatchesAndSaysWhenThereAreNone() {
		logIn();
		TechniciansActivity technicians = launch(TechniciansActivity.class);
		// An empty search box gives a toast and starts no search screen.
		click(technicians, R.id.btnSearch);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) technicians.findViewById(R.id.edtSearch)).setText("机油");
		click(technicians, R.id.btnSearch);
		SearchMessageActivity search = follow(SearchMessageActivity.class);
		waitFor("the match", () -> findText(search.findViewById(R.id.listview), "卡罗拉多久换一次机油？") != null);
		((EditText) technicians.findViewById(R.id.edtSearch)).setText("火星");
		click(technicians, R.id.btnSearch);
		// Each search starts a fresh SearchMessageActivity; a term with no match ends in the
		// "没有搜索结果！" toast.
		follow(SearchMessageActivity.class);
		waitFor("no match", () -> "没有搜索结果！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
