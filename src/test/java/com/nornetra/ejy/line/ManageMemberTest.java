/*
 * Drives ManageMemberActivity through the shared LineTestSupport helpers and Robolectric.
 * openManage starts the activity with a format id and a release id, then waits until the member
 * grid has cells. Each test then checks one of two forms of the screen: the editable one or the
 * view-only one. A call is tested by tapping a grid cell, checking the dialog text, pressing OK
 * and reading the next started intent. UpdateFormatPlanTest and UpdateGuidesTest reuse openManage
 * as their way into the editors.
 */
package com.nornetra.ejy.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.base.WebActivity;

import org.junit.Test;

public class ManageMemberTest extends LineTestSupport {

	/** As the live map's "more" button opens it. */
	public static ManageMemberActivity openManage(String formatId, String releaseId) {
		Intent i = new Intent(app(), ManageMemberActivity.class);
		i.putExtra("formatid", formatId);
		i.putExtra("releaseId", releaseId);
		ManageMemberActivity a = launch(ManageMemberActivity.class, i);
		// Returns only once the adapter holds at least one cell, so callers can read or click grid
		// cells straight away.
		waitFor("the members", () -> ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount() > 0);
		return a;
	}

	/**
	 * Both roles use this helper, and only the dialog text differs between them; a confirmed call
	 * must start an intent whose action is ACTION_CALL.
	 */
	private static void callFromGrid(ManageMemberActivity a, String name, String message) {
		clickRow((GridView) a.findViewById(R.id.gridview), name);
		Dialog d = dialogWith(R.id.dialog_message);
		assertEquals(message, ((TextView) d.findViewById(R.id.dialog_message)).getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
	}

	@Test
	public void theLeaderSeesTheMembersCallsOneAndEditsTheLine() {
		logIn();
		String[] f = addFormation("东西涌穿越", "1", 8, 12);
		addMember(f[1], "100", "1");
		ManageMemberActivity a = openManage(f[0], f[1]);
		assertEquals("管理编队行程", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// One addMember call gives two cells, and cell 0 is the one whose leader badge is visible.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.leader).getVisibility());
		callFromGrid(a, "测试用户", "呼叫测试用户?\n13800000000");

		((EditText) a.findViewById(R.id.formatName)).setText("东西涌穿越(改)");
		((EditText) a.findViewById(R.id.num)).setText("12");
		// A successful save must toast, set result code 1018, and store 12 as upperLimit under the
		// new name, which is read back through CreateLineTest.stored.
		click(a, R.id.confirm);
		waitFor("the update", () -> "修改成功！".equals(toast()));
		assertEquals(1018, org.robolectric.Shadows.shadowOf(a).getResultCode());
		assertEquals("12", CreateLineTest.stored("东西涌穿越(改)").get("upperLimit").getAsString());
	}

	@Test
	public void aMemberOnlyViewsTheLineAndCallsTheLeader() {
		logIn();
		// The ids given to addFormation and addMember are swapped from the test above, and this
		// gives the view-only form: a different title and no visible confirm button.
		String[] f = addFormation("跟队看看", "100", 8, 12);
		addMember(f[1], "1", "100");
		ManageMemberActivity a = openManage(f[0], f[1]);
		assertEquals("查看编队行程", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(a.findViewById(R.id.confirm).getVisibility() != View.VISIBLE);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(0, null, grid);
		// Cell 1 is built by reusing cell 0's view as convertView, so this check also shows the
		// badge is hidden again on a recycled view.
		assertEquals(View.GONE, grid.getAdapter().getView(1, cell, grid).findViewById(R.id.leader).getVisibility());
		clickRow(grid, "阿明");
		// Tapping 阿明 opens no dialog; only the other cell offers a call, and its wording is about
		// calling the leader.
		assertEquals(null, dialogWith(R.id.dialog_message));
		callFromGrid(a, "测试用户", "呼叫队长?\n13800000000");
		click(a, R.id.linear_trip);
		assertTrue(follow(WebActivity.class).getIntent().getStringExtra("webUrl").endsWith("plan.html?releaseId=" + f[1]));
	}

	@Test
	public void theEditsAreChecked() {
		logIn();
		String[] f = addFormation("检查编辑", "1", 8, 12);
		addMember(f[1], "100", "1");
		addMember(f[1], "101", "1");
		ManageMemberActivity a = openManage(f[0], f[1]);
		EditText name = (EditText) a.findViewById(R.id.formatName), num = (EditText) a.findViewById(R.id.num);
		// Each case is name, count and expected toast; the last one asks for 2 although two
		// addMember calls have already raised the headcount, so it fails the check against the
		// current number of members.
		String[][] cases = {{"", "8", "请编队名称！"}, {"检查编辑", "", "请输入开团人数！"}, {"检查编辑", "0", "开团人数至少为1！"},
				{"检查编辑", "2", "成团人数不能小于现有人数！"}};
		for (String[] c : cases) {
			name.setText(c[0]);
			num.setText(c[1]);
			click(a, R.id.confirm);
			assertEquals(c[2], toast());
		}
		// Every case fails validation, so the activity must still be open after the loop.
		assertTrue(!a.isFinishing());
	}
}
