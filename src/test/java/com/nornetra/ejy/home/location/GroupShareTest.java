package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.Entity;

import java.util.List;

import android.view.View;

import com.nornetra.ejy.widget.SwipeMenuListView;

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

		String rlId = memberJoinsAt("22.5433", "114.0581");
		waitFor("小雅's marker", () -> markers(map, Entity.class).size() == 1);
		waitFor("the count", () -> text(map, R.id.tvMsg).equals("当前共有2人共享"));
		assertEquals(2, heads(map));
		Marker member = markers(map, Entity.class).get(0);
		assertEquals("小雅", member.getTitle());
		assertEquals(new LatLng(22.5433, 114.0581), member.getPosition());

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
		idle(300);
		popup().findViewById(R.id.btn_add).performClick();
		typeDigits(ShadowDialog.getLatestDialog().findViewById(R.id.nk), other.getString("command"));
		waitFor("the joined group", () -> other.optString("groupId").equals(main.groupId) && main.mMeetingNo != null);
		idle(300);
		assertEquals("口令：" + other.getString("command"), text(map, R.id.tvTig));
		assertEquals("查看行程", text(map, R.id.btnTrip));

		map.findViewById(R.id.btnGroup).performClick();
		SwipeMenuListView list = (SwipeMenuListView) popup().findViewById(R.id.listview);
		waitFor("my groups", () -> withText(list, "群口令：" + other.optString("command")) != null
				&& withText(list, "群口令：" + main.command) != null);
		View row = (View) withText(list, "群口令：" + server("getGroupInfo", "groupId=" + mine)
				.getJSONObject("groupInfo").getString("command")).getParent().getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		waitFor("the switch back", () -> mine.equals(main.groupId) && main.mMeetingNo != null);
		idle(300);
		assertEquals("行程安排", text(map, R.id.btnTrip));

		map.findViewById(R.id.btnGroup).performClick();
		waitFor("my groups", () -> withText(list, "群口令：" + other.optString("command")) != null);
		int position = list.getPositionForView(withText(list, "群口令：" + other.getString("command")));
		list.smoothOpenMenu(position);
		withText(list.getChildAt(position - list.getFirstVisiblePosition()), "退出").performClick();
		waitFor("leaving", () -> "退出群组成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server("getGroupInfo", "groupId=" + other.getString("groupId")).getJSONArray("list").length());
		assertEquals(mine, main.groupId);
	}
}
