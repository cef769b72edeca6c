/*
 * Covers LocationDetailsActivity, which is opened with the group map's more button: the member
 * list and leader badge, renaming through UpdateDialog, the QR code screen, dissolving the group,
 * and trip rows that follow the plans. openNewGroup in GroupTestSupport sets main and map, which
 * the tests read. server(...) and answer(...) query the backend directly, to confirm that what the
 * screen sent was stored.
 */
package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.share.ShareQRcodeActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job: the group's details (members, rename, QR code, dissolve). */
public class GroupDetailsTest extends GroupTestSupport {

	@Test
	public void detailsShowMembersRenameShowTheQrCodeAndDissolve() throws Exception {
		openNewGroup();
		memberJoinsAt("22.5433", "114.0581");
		map.findViewById(R.id.btn_more).performClick();
		LocationDetailsActivity details = follow(LocationDetailsActivity.class);
		View screen = details.getWindow().getDecorView();
		// The count reads 2 only once the joined member has been fetched, so the member lookups
		// wait for it.
		waitFor("the members", () -> text(screen, R.id.tvNumber).equals("2人"));
		// The leader's row is found as the parent of the leader's name text, and only in that row
		// is the leader badge checked.
		View leader = (View) findText(screen, "阿明").getParent();
		assertEquals(View.VISIBLE, leader.findViewById(R.id.leader).getVisibility());
		assertNotNull(findText(screen, "小雅"));
		// The command on the details screen must match the one main holds for the open group.
		assertEquals(main.command, text(screen, R.id.tvCommand));

		details.findViewById(R.id.tvGroupName).performClick();
		UpdateDialog rename = (UpdateDialog) ShadowDialog.getLatestDialog();
		rename.tvMessage.setText("周末自驾");
		rename.findViewById(R.id.dialog_ok).performClick();
		waitFor("the new name", () -> text(screen, R.id.tvGroupName).equals("周末自驾"));
		assertEquals("周末自驾", server("getGroupInfo", "groupId=" + main.groupId).getJSONObject("groupInfo").getString("groupName"));

		ShadowBitmapFactory.setAllowInvalidImageData(false); // no QR code is cached yet
		details.findViewById(R.id.btnQRCode).performClick();
		ShareQRcodeActivity qr = follow(ShareQRcodeActivity.class);
		ImageView code = (ImageView) qr.findViewById(R.id.img_ejy_qr_code);
		waitFor("the QR code", () -> code.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() == 800);
		back(qr, details);

		ListView list = (ListView) details.findViewById(R.id.listview);
		// Scrolls to the last row so the delete button is laid out before it is clicked.
		list.setSelection(list.getCount() - 1);
		idle(100);
		// The id is kept beforehand because main.groupId may change once the group is dissolved,
		// and the backend check afterwards needs the old id.
		String groupId = main.groupId;
		details.findViewById(R.id.btnDelete).performClick();
		assertTrue(details.isFinishing());
		back(details, main);
		waitFor("the group to be dissolved", () -> ShadowToast.showedToast("解散群组成功"));
		// The dissolved group must come back from the backend as error code 1022 instead of group
		// info.
		assertEquals("1022", answer("getGroupInfo", "groupId=" + groupId).getString("errCode"));
	}

	@Test
	public void aRefreshWithNoPlansLeftClearsTheTrips() throws Exception {
		openNewGroup(newUser());
		String me = SharedPreferencesUtil.getUserId(app());
		String plan = "{\"group_place\":\"市民广场\",\"xaxis\":114.0583,\"yaxis\":22.5435,\"startDate\":\"2030-05-01 08:00\"}";
		// Two plans give two head rows, one leg and a foot, so four rows in all; with no plans,
		// three rows are left.
		server("updateGroupPlan", "userId=" + me + "&groupId=" + main.groupId + "&plans=[" + plan + "," + plan + "]");
		map.findViewById(R.id.btn_more).performClick();
		LocationDetailsActivity details = follow(LocationDetailsActivity.class);
		ListView list = (ListView) details.findViewById(R.id.listview);
		waitFor("the trip", () -> list.getAdapter().getCount() == 4); // two heads, the leg between the plans, the foot
		list.setSelection(3);
		waitFor("the trip's row", () -> findText(list, "行程1") != null);
		server("updateGroupPlan", "userId=" + me + "&groupId=" + main.groupId + "&plans=[]");
		// The broadcast imitates a push of type 1 with flag 2 for this group, and the screen is
		// expected to reload the now empty plans in response.
		app().sendBroadcast(new Intent("com.ejy.ACTION_PUSH_MSG").putExtra("push_type", 1)
				.putExtra("push_msg", "{\"flag\":\"2\",\"groupId\":\"" + main.groupId + "\"}"));
		waitFor("no trip", () -> list.getAdapter().getCount() == 3);
		// Idles so the list redraws before the old trip row is looked for.
		idle(100);
		assertNull(findText(list, "行程1"));
	}
}
