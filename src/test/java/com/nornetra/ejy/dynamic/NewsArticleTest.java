/*
 * Covers the news article screen: reaching it from a home banner, and loading its title, author,
 * time, view count, page and comments. It also covers posting a comment with its length checks,
 * collecting, liking and sharing. open() launches the screen for a content id and waits until the
 * title is filled, which marks the article as loaded. hasComment() scans the comment list's
 * adapter for an exact text. Where possible, writes are checked both on screen and in the stub
 * server's store. The like count is read again from a second launch to show that the server kept
 * it.
 */
package com.nornetra.ejy.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.scenery.BannerItemFragment;
import com.nornetra.ejy.model.Comment;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class NewsArticleTest extends AppTestSupport {

	private static String text(InformationDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Position 0 and the content id are the extras the screen is started with.
	 */
	private static InformationDetailsActivity open(String contentId) {
		Intent intent = new Intent(app(), InformationDetailsActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra("contentId", contentId);
		InformationDetailsActivity news = launch(InformationDetailsActivity.class, intent);
		waitFor("the article", () -> !text(news, R.id.tv_news_title).isEmpty());
		return news;
	}

	/**
	 * Compares each adapter item's text with equals, so a partial match does not count; an empty
	 * list gives false.
	 */
	private static boolean hasComment(InformationDetailsActivity news, String text) {
		ListView list = (ListView) news.findViewById(R.id.listview_comment);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(((Comment) list.getAdapter().getItem(i)).text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aNewsBannerOpensTheArticleWithItsComments() {
		MainActivity main = startApp();
		logIn();
		// The banner pages are child fragments of the fragment tagged tag3, so they are searched
		// in its child fragment manager.
		Fragment scenery = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag3));
		ViewPager banners = (ViewPager) main.findViewById(R.id.viewpager_banner);
		waitFor("the banners", () -> banners.getAdapter() != null);
		// Moving to page 1 and idling lets the pager create that page's fragment before the search
		// below.
		banners.setCurrentItem(1);
		idle(100);
		for (Fragment f : scenery.getChildFragmentManager().getFragments()) {
			// Only the banner fragment whose position argument is 1 is clicked; the pager can also
			// hold neighbouring pages.
			if (f instanceof BannerItemFragment && f.getArguments().getInt("position") == 1) {
				f.getView().performClick();
			}
		}
		InformationDetailsActivity news = follow(InformationDetailsActivity.class);
		waitFor("the article", () -> "五一自驾出行指南".equals(text(news, R.id.tv_news_title)));
		assertEquals("e驾游", text(news, R.id.tv_author));
		assertEquals("2024-04-28 08:00:00", text(news, R.id.tv_time));
		// The view count varies, so the test only checks that it is all digits.
		assertTrue(text(news, R.id.btn_browse).matches("\\d+"));
		idle(100);
		// After a short idle, the web view has been given the article's page address.
		assertEquals("http://files.example:8099/forum_html/news1.html",
				shadowOf((WebView) news.findViewById(R.id.webview)).getLastLoadedUrl());
		waitFor("its comments", () -> hasComment(news, "很实用，谢谢！"));
		// Result code 1018 is already set while the article is open.
		assertEquals(1018, shadowOf(news).getResultCode());
	}

	@Test
	public void aCommentIsCheckedThenStoredAndListed() {
		logIn();
		InformationDetailsActivity news = open("2");
		// Tapping the comment field opens a dialog; its input and submit button are reached
		// through the latest dialog.
		click(news, R.id.edt_comment);
		EditText edit = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_comment);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		// 256 copies is one character over the 255 limit named in the toast.
		edit.setText(String.join("", Collections.nCopies(256, "长")));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		assertEquals("评论内容超过255个字数，请去除部分内容", ShadowToast.getTextOfLatestToast());
		edit.setText("准备出发了");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		waitFor("the new comment", () -> hasComment(news, "准备出发了"));
		// A successful post closes the comment dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Store st = BackendServer.start().store;
		synchronized (st) {
			assertFalse(st.where("newsComments", c -> "准备出发了".equals(J.s(c, "text")) && "2".equals(J.s(c, "contentid"))).isEmpty());
		}
	}

	/**
	 * Returns the resource id that the star's drawable was created from, which tells star_on from
	 * star_off.
	 */
	private static int star(InformationDetailsActivity news) {
		return shadowOf(((ImageView) news.findViewById(R.id.btn_collect)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void collectingTogglesAndLikingCountsOnce() {
		logIn();
		InformationDetailsActivity news = open("2");
		click(news, R.id.btn_collect);
		// A toggle counts as done only once its toast and the star image both match.
		waitFor("collected", () -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()) && star(news) == R.drawable.star_on);
		click(news, R.id.btn_collect);
		waitFor("uncollected", () -> "已取消收藏！".equals(ShadowToast.getTextOfLatestToast()) && star(news) == R.drawable.star_off);
		int likes = Integer.parseInt(text(news, R.id.btn_praise));
		click(news, R.id.btn_praise);
		// The disabled praise button marks the like as answered and blocks a second like.
		waitFor("the like", () -> !news.findViewById(R.id.btn_praise).isEnabled());
		assertEquals(String.valueOf(likes + 1), text(news, R.id.btn_praise));
		// A fresh launch of the same article shows that the server kept the new count and still
		// disables liking for this user.
		InformationDetailsActivity again = open("2");
		assertEquals(String.valueOf(likes + 1), text(again, R.id.btn_praise));
		assertFalse(again.findViewById(R.id.btn_praise).isEnabled());
	}

	@Test
	public void anArticleIsSharedWithItsTitleAndPage() {
		logIn();
		InformationDetailsActivity news = open("1");
		click(news, R.id.btn_share);
		// The share menu is the latest popup window shown by the application.
		PopupWindow share = shadowOf(app()).getLatestPopupWindow();
		share.getContentView().findViewById(R.id.weixinhaoyou).performClick();
		waitFor("the share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The last recorded share must carry the chosen platform, the article title and its page
		// address.
		assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLast().getPlatform());
		assertEquals("五一自驾出行指南", ShareAction.getLast().getTitle());
		assertEquals("http://files.example:8099/forum_html/news1.html", ShareAction.getLast().getTargetUrl());
	}
}
