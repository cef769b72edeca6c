/*
 * Covers the rules a group keeps. A full group or a wrong code is refused without changing the
 * current group. A command from a link joins only after login. Closing a group clears the map and
 * the user's position on the backend. A plain member may leave but not rename. A name must be
 * given and fit sixteen bytes. A service search with no results says so. The @After clears
 * amap.location, which one test moves far away.
 */
package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules of groups: who may join, leaving, renaming, places nearby. */
public class GroupRulesTest extends GroupTestSupport {

	@After
	public void backHome() {
		System.clearProperty("amap.location");
	}

	@Test
	public void aFullGroupOrAWrongCodeIsRefused() throws Exception {
		openNewGroup();
		String mine = main.groupId;
		JSONObject full = server("insertGroup", "creatorId=2");
		// Adds nine users t1 to t9 to a group that creator 2 already belongs to, which fills it to
		// the ten members the backend allows.
		for (int i = 1; i < 10; i++) { // the server takes ten members
			server("addUserToGroup", "userId=t" + i + "&command=" + full.getString("command"));
		}
		map.findViewById(R.id.btnGroup).performClick();
		popup().findViewById(R.id.btn_add).performClick();
		Dialog codes = ShadowDialog.getLatestDialog();
		// typeDigits enters the full group's command on the dialog's keypad, and the join must be
		// refused with the full-group toast.
		typeDigits(codes.findViewById(R.id.nk), full.getString("command"));
		waitFor("the refusal", () -> ShadowToast.showedToast("该群组人数已满，请选择新的群组"));

		// Four presses of delete are expected to clear the typed code before the wrong code is
		// typed.
		for (int i = 0; i < 4; i++) {
			codes.findViewById(R.id.btn_delete).performClick();
		}
		typeDigits(codes.findViewById(R.id.nk), "0000");
		waitFor("the refusal", () -> ShadowToast.showedToast("口令输入错误，请重新再试！"));
		assertTrue(codes.isShowing());
		// After both refusals the code dialog stays open and the user is still in the first group.
		assertEquals(mine, main.groupId);
	}

	@Test
	public void aLinksCommandJoinsItsGroupOnceLoggedIn() throws Exception {
		JSONObject group = server("insertGroup", "creatorId=2");
		Intent link = new Intent(app(), MainActivity.class).putExtra("command", group.getString("command"));
		SharedPreferencesUtil.setFristOpenApp(app(), false);
		// Without login the command is refused with a toast. closeScreens clears the way so the
		// same intent can be launched again after logging in.
		launch(MainActivity.class, link);
		waitFor("the refusal", () -> ShadowToast.showedToast("请先登录"));
		closeScreens();

		logIn();
		MainActivity main = launch(MainActivity.class, link);
		// Joined once main holds the link's group id and a meeting number; the creator is user 2
		// from the backend.
		waitFor("the group", () -> group.optString("groupId").equals(main.groupId) && main.mMeetingNo != null);
		assertEquals("2", main.creatorId);
	}

	@Test
	public void closingTheGroupClearsTheMapAndStopsSharing() throws Exception {
		openNewGroup(newUser());
		String groupId = main.groupId;
		memberJoinsAt("22.5433", "114.0581");
		waitFor("小雅's marker", () -> markers(map, Entity.class).size() == 1);
		map.findViewById(R.id.btn_close).performClick();
		waitFor("leaving", () -> main.groupId == null);
		assertEquals("", text(map, R.id.tvTig));
		assertTrue(markers(map, Entity.class).isEmpty());
		// The backend's entity list for the old group must drop to one entry, the remaining
		// member's, to show that the leaving user's position was removed.
		waitFor("my position to be taken back", () -> {
			JSONObject left = server("getEntityList", "type=a&groupId=" + groupId);
			return left.optInt("size") == 1 && left.toString().contains("小雅");
		});
	}

	@Test
	public void aMemberLeavesThroughTheDetailsAndCannotRename() throws Exception {
		JSONObject group = server("insertGroup", "creatorId=2");
		logIn();
		// Joined as a plain member through a link, so main and share are set here rather than by
		// openNewGroup.
		main = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("command", group.getString("command")));
		waitFor("the group", () -> main.mMeetingNo != null);
		share = (LocationShare) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tag));
		share.getView().findViewById(R.id.btn_more).performClick();
		LocationDetailsActivity details = follow(LocationDetailsActivity.class);
		// The group name has no click listener for a plain member, which is how renaming is
		// blocked.
		assertFalse(details.findViewById(R.id.tvGroupName).hasOnClickListeners());
		ListView list = (ListView) details.findViewById(R.id.listview);
		list.setSelection(list.getCount() - 1);
		idle(100);
		details.findViewById(R.id.btnDelete).performClick();
		back(details, main);
		waitFor("leaving", () -> ShadowToast.showedToast("退出群组成功") && main.groupId == null);
		// After the member leaves, the backend's member list must hold one entry.
		assertEquals(1, server("getGroupInfo", "groupId=" + group.getString("groupId")).getJSONArray("list").length());
	}

	@Test
	public void aNameMustBeGivenAndFitSixteenBytes() {
		openNewGroup();
		map.findViewById(R.id.btn_more).performClick();
		LocationDetailsActivity details = follow(LocationDetailsActivity.class);
		waitFor("the name", () -> text(details.getWindow().getDecorView(), R.id.tvGroupName).startsWith("编队"));
		details.findViewById(R.id.tvGroupName).performClick();
		UpdateDialog rename = (UpdateDialog) ShadowDialog.getLatestDialog();
		// Ten Chinese characters take more than sixteen bytes in multibyte encodings such as GBK
		// or UTF-8, so the too-long toast is expected.
		rename.tvMessage.setText("周末一起去看海吧朋友");
		rename.findViewById(R.id.dialog_ok).performClick();
		assertTrue(ShadowToast.showedToast("群组名称字数太长"));
		rename.tvMessage.setText("");
		rename.findViewById(R.id.dialog_ok).performClick();
		assertTrue(ShadowToast.showedToast("群组名称不能为空"));
		// Both refusals keep the rename dialog open.
		assertTrue(rename.isShowing());
	}

	@Test
	public void aServiceWithNothingNearbySaysSo() {
		// Moves the position to 30.2500,120.1500, where the search for repair places is expected
		// to find nothing.
		System.setProperty("amap.location", "30.2500,120.1500");
		openGroupMap();
		map.findViewById(R.id.btnService).performClick();
		clickText(popup(), "汽车维修");
		waitFor("the answer", () -> ShadowToast.showedToast("附近找不到这样的点"));
		assertTrue(markers(map, GetPoiInfoList.POIInfo.class).isEmpty());
	}
}
