package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;

import stubserver.BackendServer;
import stubserver.Store;

public class InvitedFormatTest extends LineTestSupport {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static InvitedFormatActivity openInvitees(ManageMemberActivity manage) {
		// The invite entry is shown only once the management screen has loaded, so it is waited
		// for before the tap.
		waitFor("the invite entry", () -> manage.findViewById(R.id.linear_invite).getVisibility() == View.VISIBLE);
		click(manage, R.id.linear_invite);
		InvitedFormatActivity a = follow(InvitedFormatActivity.class);
		// The invitees count as loaded once the list's adapter holds more than two rows.
		waitFor("the invitees", () -> ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount() > 2);
		return a;
	}

	@Test
	public void theInviteesAreListedOneIsRemovedAndThePassphraseShared() {
		logIn();
		String[] f = addFormation("邀请好友队", "1", 8, 12);
		addMember(f[1], "100", "1");
		addMember(f[1], "101", "1");
		ManageMemberActivity manage = ManageMemberTest.openManage(f[0], f[1]);
		InvitedFormatActivity a = openInvitees(manage);
		ListView list = (ListView) a.findViewById(R.id.listview);
		String token = text(a, R.id.tv_invitation_code);
		assertTrue(token.length() > 0);
		assertEquals("2", text(a, R.id.tv_count));
		// With a limit of 8 the total reads "/7", and with a limit of 2 it reads "/1": one less
		// than the formation's limit.
		assertEquals("/7", text(a, R.id.tv_all));
		idle(100);
		rowMenu(list, "李四", "删除");
		Dialog confirm = dialogWith(R.id.dialog_ok);
		assertEquals("确定删除该好友？", text(confirm.getWindow().getDecorView(), R.id.dialog_message));
		confirm.findViewById(R.id.dialog_ok).performClick();
		waitFor("the removal", () -> "删除成员成功！".equals(toast()));
		waitFor("the list without 李四", () -> "1".equals(text(a, R.id.tv_count)));
		assertEquals(-1, rowWith(list, "李四"));
		Store st = BackendServer.start().store;
		synchronized (st) {
			// addFormation stores the leader as a member and two more were added, so 3 becomes 2
			// after the removal.
			assertEquals(2, st.where("members", "releaseId", f[1]).size());
		}

		click(a, R.id.btn_right);
		// The share button opens a pop-up of targets. The "朋友圈" choice must reach the WeChat
		// moments platform with the passphrase in the text.
		clickText(shadowOf(app()).getLatestPopupWindow().getContentView(), "朋友圈");
		waitFor("the share", () -> "分享成功啦".equals(toast()));
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getLast().getPlatform());
		assertEquals("我的编队口令是" + token + "，快来加入吧！", ShareAction.getLast().getText());

		// Returning to the management screen must reload its members, so the grid shows two
		// entries after the removal.
		returnResult(manage, a);
		GridView members = (GridView) manage.findViewById(R.id.gridview);
		waitFor("the members again", () -> members.getAdapter().getCount() == 2);
	}

	@Test
	public void aFullLineSaysSo() {
		logIn();
		String[] f = addFormation("两人小队", "1", 2, 12);
		addMember(f[1], "100", "1");
		InvitedFormatActivity a = openInvitees(ManageMemberTest.openManage(f[0], f[1]));
		assertEquals("/1", text(a, R.id.tv_all));
		// With one member added to a formation limited to 2, the screen shows its full-state
		// notice.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_invite_state).getVisibility());
	}
}
