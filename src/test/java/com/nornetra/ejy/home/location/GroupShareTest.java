/*
 * Covers live location sharing in a group and the group itself: the member markers and count,
 * joining by code, switching and leaving through the group list, and sharing the code by SMS or
 * WeChat. openNewGroup sets main and map. memberJoinsAt and movesTo change a member on the backend
 * and return or use that member's rlId. Most checks poll with waitFor until the map or main
 * catches up.
 */
package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.Entity;

import java.util.List;

import android.content.Intent;
import android.view.View;

import com.nornetra.ejy.widget.SwipeMenuListView;
import com.nornetra.ejy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs: sharing live locations in a group, and the group itself (create, join, list, switch, leave). */
public class GroupShareTest extends GroupTestSupport {

	@Test
	public void membersAppearAndMoveOnTheGroupMap() {
		openNewGroup();
		assertEquals("口令：" + main.command, text(map, R.id.tvTig));
		assertEquals("行程安排", text(map, R.id.btnTrip));

		// The returned rlId identifies the member for the later move.
		String rlId = memberJoinsAt("22.5433", "114.0581");
		waitFor("小雅's marker", () -> markers(map, Entity.class).size() == 1);
		waitFor("the count", () -> text(map, R.id.tvMsg).equals("当前共有2人共享"));
		assertEquals(2, heads(map));
		Marker member = markers(map, Entity.class).get(0);
		assertEquals("小雅", member.getTitle());
		assertEquals(new LatLng(22.5433, 114.0581), member.getPosition());

		// After the move the list must still hold one marker, equal to the first, so the marker is
		// moved rather than drawn a second time.
		movesTo(rlId, "22.5435", "114.0583");
		waitFor("小雅's marker to move", () -> member.getPosition().equals(new LatLng(22.5435, 114.0583)));
		List<Marker> now = markers(map, Entity.class);
		assertEquals(1, now.size());
		assertEquals(member, now.get(0));
	}

	@Test
	public void joinByCodeThenSwitchAndLeaveThroughTheGroupList() throws Exception {
		openNewGroup();
		String mine = main.groupId;
		JSONObject other = server("insertGroup", "creatorId=2");

		map.findViewById(R.id.btnGroup).performClick();
		// Idles so the group popup is shown before its add button is used.
		idle(300);
		popup().findViewById(R.id.btn_add).performClick();
		typeDigits(ShadowDialog.getLatestDialog().findViewById(R.id.nk), other.getString("command"));
		// Joining switches main to the other group once its id and meeting number are both set.
		waitFor("the joined group", () -> other.optString("groupId").equals(main.groupId) && main.mMeetingNo != null);
		idle(300);
		assertEquals("口令：" + other.getString("command"), text(map, R.id.tvTig));
		// The trip button text differs for a group the user did not create.
		assertEquals("查看行程", text(map, R.id.btnTrip));

		map.findViewById(R.id.btnGroup).performClick();
		SwipeMenuListView list = (SwipeMenuListView) popup().findViewById(R.id.listview);
		waitFor("my groups", () -> findText(list, "群口令：" + other.optString("command")) != null
				&& findText(list, "群口令：" + main.command) != null);
		// Climbs two parents from the command text to reach the list row, then clicks it as a list
		// item to switch back to the user's own group.
		View row = (View) findText(list, "群口令：" + server("getGroupInfo", "groupId=" + mine)
				.getJSONObject("groupInfo").getString("command")).getParent().getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		waitFor("the switch back", () -> mine.equals(main.groupId) && main.mMeetingNo != null);
		idle(300);
		assertEquals("行程安排", text(map, R.id.btnTrip));

		map.findViewById(R.id.btnGroup).performClick();
		waitFor("my groups", () -> findText(list, "群口令：" + other.optString("command")) != null);
		int position = list.getPositionForView(findText(list, "群口令：" + other.getString("command")));
		list.smoothOpenMenu(position);
		// smoothOpenMenu opens the row's swipe menu, and the child index is the position minus the
		// first visible one.
		findText(list.getChildAt(position - list.getFirstVisiblePosition()), "退出").performClick();
		waitFor("leaving", () -> ShadowToast.showedToast("退出群组成功"));
		assertEquals(1, server("getGroupInfo", "groupId=" + other.getString("groupId")).getJSONArray("list").length());
		// Leaving a group that is not the current one must keep the current group, and the backend
		// must then hold one member.
		assertEquals(mine, main.groupId);
	}

	@Test
	public void theGroupCodeIsSharedBySmsOrWeChat() {
		openNewGroup();
		map.findViewById(R.id.btnShare).performClick();
		popup().findViewById(R.id.bt_duanxin).performClick();
		// The SMS is a VIEW intent whose sms_body quotes the group command.
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("口令“" + main.command + "”"));

		map.findViewById(R.id.btnShare).performClick();
		popup().findViewById(R.id.bt_weixin).performClick();
		follow(WXEntryActivity.class);
		// The WXEntryActivity answer is expected to come back as a cancel toast. getLastReq
		// returns the request sent to WeChat.
		waitFor("WeChat's answer", () -> ShadowToast.showedToast("分享取消"));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("command=" + main.command));
	}
}
