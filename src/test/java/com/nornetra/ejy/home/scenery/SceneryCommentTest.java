/*
 * Tests the spot reviews screen and the review writer. A review written from a spot's details
 * appears first in the list and is stored with its stars. It also raises the review count on the
 * details screen. Reviews load ten at a time behind a 查看更多评价 footer. A spot without reviews
 * invites one and, in a test without logIn, sends the writer button to login. The writer limits
 * the text to 255 counted bytes and the rating to at least one star.
 */
package com.nornetra.ejy.home.scenery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.R;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.poi.PoiAddCommentActivity;

import java.util.List;

import org.junit.Test;

import stubserver.J;
import stubserver.Store;

public class SceneryCommentTest extends ScenicTestSupport {

	private static SceneryCommentActivity openComments(String poiId) {
		SceneryCommentActivity c = launch(SceneryCommentActivity.class,
				new Intent(app(), SceneryCommentActivity.class).putExtra("poiId", poiId));
		return c;
	}

	private static int rows(SceneryCommentActivity c) {
		ListView list = (ListView) c.findViewById(R.id.listview);
		// The adapter count includes footer views such as the load-more row, so they are
		// subtracted to count reviews only.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	@Test
	public void aReviewWrittenFromTheSpotShowsFirstAndCountsOnTheSpot() {
		logIn();
		SceneryDetailsActivity details = SceneryDetailsTest.openDetails("2");
		TextView count = (TextView) details.findViewById(R.id.tvNum);
		// The details screen shows the count as a number followed by 条; stripping the suffix gives
		// the number, e.g. 5条 gives 5.
		int before = Integer.parseInt(count.getText().toString().replace("条", ""));
		click(details, R.id.btnComment);
		SceneryCommentActivity comments = follow(SceneryCommentActivity.class);
		// Waiting for exactly that many rows ties the list to the count shown on the details
		// screen.
		waitFor("the reviews", () -> rows(comments) == before);
		assertTrue(texts(comments.getWindow().getDecorView()).contains("过山车很刺激。"));

		click(comments, R.id.btn_right);
		PoiAddCommentActivity write = follow(PoiAddCommentActivity.class);
		((RatingBar) write.findViewById(R.id.rb_add_starLevel)).setRating(4);
		((EditText) write.findViewById(R.id.edit)).setText("排队不久，值得一去。");
		click(write, R.id.submit);
		returnTo(comments, write);
		// Back on the reviews screen after the writer finishes, the list must gain exactly one
		// row.
		waitFor("the new review", () -> rows(comments) == before + 1);
		idle(100);
		List<String> shown = texts(comments.getWindow().getDecorView());
		// In the shown texts the author's name sits two places before the review's content, so
		// this checks that the new review is credited to 阿明.
		assertEquals("阿明", shown.get(shown.indexOf("排队不久，值得一去。") - 2));
		JsonObject stored = store().where("poiComments", "content", "排队不久，值得一去。").get(0);
		// The rating set with setRating(4) is stored on the server as the string 4.
		assertEquals("4", stored.get("starLevel").getAsString());

		comments.finish();
		returnTo(details, comments);
		// After returning to the details screen, its count must read one more, e.g. 5条 becomes 6条.
		waitFor("the new count", () -> ((before + 1) + "条").equals(count.getText().toString()));
	}

	@Test
	public void reviewsComeTenAtATimeAndASpotWithoutAnyInvitesOne() {
		Store st = store();
		// The rows are added while holding the store's monitor, so other code that synchronizes on
		// the store sees none or all of them.
		synchronized (st) {
			// Starting from the existing count tops spot 13 up to exactly 12 reviews, so no extras
			// are added when some already exist. Each review gets its own day of the month, 10
			// plus its index.
			for (int i = st.where("poiComments", "poiId", "13").size(); i < 12; i++) {
				st.insert("poiComments", J.obj("poiId", "13", "content", "营地评价" + i, "starLevel", "4", "createName", "小雅",
						"createDate", "2024-03-" + (10 + i) + " 10:00:00"));
			}
		}
		SceneryCommentActivity comments = openComments("13");
		// Twelve reviews give a full first page of ten and a second page of two, after which the
		// load-more footer is gone.
		waitFor("the first page", () -> rows(comments) == 10);
		tap(comments, "查看更多评价");
		waitFor("the second page", () -> rows(comments) == 12);
		assertFalse(texts(comments.getWindow().getDecorView()).contains("查看更多评价"));

		SceneryCommentActivity none = openComments("12");
		waitFor("the invitation", () -> "还没有人评价，赶快来评一个吧！".equals(toast()));
		click(none, R.id.btn_right);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aReviewNeedsTextOfAtMost255BytesAndOneStarAtLeast() {
		logIn();
		PoiAddCommentActivity write = launch(PoiAddCommentActivity.class,
				new Intent(app(), PoiAddCommentActivity.class).putExtra("poiId", "2"));
		click(write, R.id.submit);
		assertEquals("您还未填写评论内容哦！", toast());
		EditText edit = (EditText) write.findViewById(R.id.edit);
		// 128 copies of 好 are counted as two bytes each, giving 256, one over the 255 limit.
		edit.setText(new String(new char[128]).replace('\0', '好'));
		assertEquals("（256/255）", ((TextView) write.findViewById(R.id.tv_textlength)).getText().toString());
		assertEquals("评论内容太长！", edit.getError().toString());
		// Over-long text makes submit unclickable rather than refusing the click.
		assertFalse(write.findViewById(R.id.submit).isClickable());
		RatingBar stars = (RatingBar) write.findViewById(R.id.rb_add_starLevel);
		stars.setRating(3);
		assertEquals("3分", ((TextView) write.findViewById(R.id.tv_add_level)).getText().toString());
		// The bar does not go below one star: setting 0 reads back as 1.
		stars.setRating(0);
		assertEquals(1f, stars.getRating(), 0);
	}
}
