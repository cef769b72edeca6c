/*
 * Covers invite codes. It tests binding the code of whoever invited the user, local and server
 * checks on a typed code, and the user's own code with its QR image and paged invitee list. It
 * also covers sharing the code, and applying for a code and then being refused when binding it to
 * oneself. Users are seeded in the BackendServer store or read back through ProfileTest.user. The
 * openInviteCode helper logs in again and walks from home to the invite-code screen each time. A
 * test can call it again partway through to see what the server now returns. The @Before hook
 * applies to every test.
 */
package com.nornetra.ejy.usercenter;

import static com.nornetra.ejy.usercenter.ProfileTest.text;
import static com.nornetra.ejy.usercenter.ProfileTest.type;
import static com.nornetra.ejy.usercenter.ProfileTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import java.io.File;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.utils.FileUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class InviteTest extends AppTestSupport {

	@Before
	public void missingPicturesDecodeToNothing() {
		// With invalid image data disallowed, ShadowBitmapFactory yields no bitmap for data it
		// cannot decode, so a QR file that is not there yet reads as nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	private InviteCodeActivity openInviteCode(String phone) {
		logIn(phone, "123456");
		MainActivity main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_personal_center);
		click(follow(PersonalCenterActivity.class), R.id.layout_invite_code);
		InviteCodeActivity invite = follow(InviteCodeActivity.class);
		// The wait ends once either the bound or the unbound layout is hidden, which is when the
		// screen has picked which one to show.
		waitFor("my inviter", () -> invite.findViewById(R.id.layout_bg_unbound).getVisibility() == View.GONE
				|| invite.findViewById(R.id.layout_bg_bound).getVisibility() == View.GONE);
		return invite;
	}

	@Test
	public void bindTheCodeOfWhoInvitedMe() {
		String phone = newUser();
		InviteCodeActivity invite = openInviteCode(phone);
		// A new user has no inviter, so the bound layout is hidden.
		assertEquals(View.GONE, invite.findViewById(R.id.layout_bg_bound).getVisibility());
		type(invite, R.id.edt_invite_code, "ejy102");
		click(invite, R.id.btn_submit);
		View confirm = confirmation();
		// The confirmation shows the phone number of the inviter found for the code.
		assertEquals("13800000004", ((TextView) confirm.findViewById(R.id.tv_superior)).getText().toString());
		confirm.findViewById(R.id.btn_ok).performClick();
		waitFor("the binding", () -> "绑定成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, invite.findViewById(R.id.layout_bg_bound).getVisibility());
		assertEquals("13800000004", text(invite, R.id.tv_superior));
		// The code is shown upper-cased even though it was typed in lower case.
		assertEquals("EJY102", text(invite, R.id.tv_invite_code));
		// The store now holds 102 as this user's upperId.
		assertEquals("102", J.s(user(phone), "upperId"));

		// Reopening reads the binding from the server, so the unbound layout stays hidden.
		InviteCodeActivity again = openInviteCode(phone);
		waitFor("my inviter's code", () -> "EJY102".equals(text(again, R.id.tv_invite_code)));
		assertEquals(View.GONE, again.findViewById(R.id.layout_bg_unbound).getVisibility());
	}

	@Test
	public void inviteCodesAreCheckedLocallyAndByTheServer() {
		InviteCodeActivity invite = openInviteCode(newUser());
		// The three cases are an empty code, the five-character "EJY10" that falls short of six,
		// and an unknown code that only the server can reject.
		for (String[] c : new String[][] { {"", "请输入邀请码！"}, {"EJY10", "邀请码不能低于6位！"}, {"NOSUCH16", "您输入的邀请码不存在！"} }) {
			type(invite, R.id.edt_invite_code, c[0]);
			// Resetting before each click means the wait sees only the toast from this click.
			ShadowToast.reset();
			click(invite, R.id.btn_submit);
			waitFor("a message", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void myInviteCodeItsQrAndMyInviteesPageByPage() {
		String phone = newUser();
		String id = J.s(user(phone), "userId");
		Store st = BackendServer.start().store;
		synchronized (st) {
			// The user is given a code of "EJY" plus the user id, with inviteFlag "1".
			st.find("users", "userId", id).addProperty("invite_code", "EJY" + id);
			st.find("users", "userId", id).addProperty("inviteFlag", "1");
			// Six invitees name this user as upperId, one more than the five rows of the first
			// page.
			for (int i = 1; i <= 6; i++) {
				st.insert("users", J.obj("userId", st.nextId(), "phone", "", "nickName", "好友" + i, "upperId", id, "registerDate", "2024-05-0" + i));
			}
		}
		logIn(phone, "123456");
		MainActivity main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.btn_qr_code);
		InvitedFriendsActivity friends = follow(InvitedFriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.listview);
		InvitedFriendsAdapter rows = (InvitedFriendsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The user's own code is shown in the list's header view.
		assertEquals("EJY" + id, ((TextView) list.findViewById(R.id.tv_invitation_code)).getText().toString());
		waitFor("the first page", () -> rows.getCount() == 5);
		assertEquals("好友1", rows.getItem(0).name);
		ImageView qr = (ImageView) list.findViewById(R.id.img_ejy_qr_code);
		// The wait ends when the QR image is an 800 px wide bitmap, and the app has also saved it
		// as "qr_" plus the code with a .jpg extension.
		waitFor("the QR image", () -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == 800);
		assertTrue(new File(FileUtil.getFileRoot(app()), "qr_EJY" + id + ".jpg").isFile());

		// The first pull loads the sixth invitee, and the next pull only brings the no-more toast.
		pullUp(list);
		waitFor("the second page", () -> rows.getCount() == 6);
		ShadowToast.reset();
		pullUp(list);
		waitFor("the end", () -> "没有更多好友！".equals(ShadowToast.getTextOfLatestToast()));

		click(friends, R.id.btn_right);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.weixinhaoyou).performClick();
		waitFor("the share", () -> "分享成功啦!".equals(ShadowToast.getTextOfLatestToast()));
		ShareAction shared = ShareAction.getLast();
		assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
		// The shared link carries the user's code as its code parameter.
		assertEquals("http://invite.example/html/sms.html?code=EJY" + id, shared.getTargetUrl());
		assertTrue(shared.getText().contains("EJY" + id));
	}

	@Test
	public void applyForAnInviteCodeThenItCannotBeBoundByMyself() {
		String phone = newUser();
		logIn(phone, "123456");
		MainActivity main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_invited_friends);
		InvitedFriendsActivity friends = follow(InvitedFriendsActivity.class);
		TextView code = (TextView) friends.findViewById(R.id.listview).findViewById(R.id.tv_invitation_code);
		// The button reads "分享" once the server has answered. A user without a code then sees the
		// apply label in place of a code.
		waitFor("the answer", () -> "分享".equals(text(friends, R.id.btn_invite)));
		assertEquals(friends.getString(R.string.apply), code.getText().toString());
		click(friends, R.id.btn_invite);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.qqhaoyou).performClick();
		waitFor("the share", () -> ShareAction.getLast() != null && SHARE_MEDIA.QQ == ShareAction.getLast().getPlatform());
		// Sharing without a code of one's own sends the app's download page.
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy", ShareAction.getLast().getTargetUrl());

		// Tapping the apply label submits an application. The label turns to the applying text and
		// a dialog confirms the submission.
		code.performClick();
		waitFor("the application", () -> friends.getString(R.string.applying).equals(code.getText().toString()));
		shownDialog("邀请码申请已提交，请等待审核").findViewById(R.id.btn_ok).performClick();
		String mine = J.s(user(phone), "invite_code");
		// The code granted to the user is "EJY" followed by the user id.
		assertEquals("EJY" + J.s(user(phone), "userId"), mine);

		InviteCodeActivity invite = openInviteCode(phone);
		type(invite, R.id.edt_invite_code, mine);
		click(invite, R.id.btn_submit);
		confirmation().findViewById(R.id.btn_ok).performClick();
		// The server refuses a binding to the user's own code, and the bound layout stays hidden.
		waitFor("the answer", () -> "绑定的用户不能是自己！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, invite.findViewById(R.id.layout_bg_bound).getVisibility());
	}

	/** The dialog that asks whether to bind the inviter found by the code. */
	private static View confirmation() {
		// The dialog is found by its message, and its decor view gives access to its fields and
		// buttons.
		return shownDialog("确认绑定该邀请人？").getWindow().getDecorView();
	}

	/** Scrolls to the bottom of the list and drags it up by 300 px. */
	private static void pullUp(ListView list) {
		// Selecting the last row and waiting until it is visible puts the list at its bottom. The
		// drag then moves from y 500 to y 200 within 100 ms.
		list.setSelection(list.getCount() - 1);
		waitFor("the bottom of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
	}
}
