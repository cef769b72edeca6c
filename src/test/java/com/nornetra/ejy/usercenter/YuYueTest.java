/*
 * Exercises the appointment screen, reached after logging in by tapping the appointment entry in
 * the Mine area of MainActivity. One test picks a type from the popup list and submits content. It
 * then checks both the cleared form and the reservation row in the stub backend's store. The other
 * test checks the validation toasts and the over-length state.
 */
package com.nornetra.ejy.usercenter;

import static com.nornetra.ejy.usercenter.ProfileTest.text;
import static com.nornetra.ejy.usercenter.ProfileTest.type;
import static com.nornetra.ejy.usercenter.ProfileTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.base.Mine;
import com.nornetra.ejy.home.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.J;
import stubserver.Store;

public class YuYueTest extends AppTestSupport {

	private YuYueActivity open(String phone) {
		logIn(phone, "123456");
		MainActivity main = launch(MainActivity.class);
		Mine.tap(Mine.open(main), R.id.layout_user_appointment);
		return follow(YuYueActivity.class);
	}

	@Test
	public void bookAnAppointment() {
		String phone = newUser();
		YuYueActivity yuyue = open(phone);
		idle(500);
		click(yuyue, R.id.button);
		// The type list lives in a popup window, so it is reached through the app's latest popup
		// rather than the activity.
		ListView types = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		assertEquals(3, types.getAdapter().getCount());
		shadowOf(types).performItemClick(1);
		assertEquals("维修预约", text(yuyue, R.id.leixing));
		type(yuyue, R.id.leixing2, "左前轮异响，周六上午来店。");
		// Each of these 13 characters counts as two, giving 26 of 200.
		assertEquals("（26/200）", text(yuyue, R.id.tv_textlength));
		click(yuyue, R.id.bottom);
		waitFor("the booking", () -> "提交预约成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(yuyue, R.id.leixing));
		assertEquals("", text(yuyue, R.id.leixing2));
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Matching on this new user's id makes the count exact; list position 1 is stored as
			// type "2".
			List<JsonObject> mine = st.where("reservations", "user_id", J.s(user(phone), "userId"));
			assertEquals(1, mine.size());
			assertEquals("2", J.s(mine.get(0), "reservation_type"));
			assertEquals("左前轮异响，周六上午来店。", J.s(mine.get(0), "reservation_content"));
		}
	}

	@Test
	public void aBookingNeedsATypeAndAtMost200Bytes() {
		YuYueActivity yuyue = open("13800000002");
		// With content present but no type chosen, the type check fires first.
		type(yuyue, R.id.leixing2, "保养");
		click(yuyue, R.id.bottom);
		assertEquals("请选择预约类型！", ShadowToast.getTextOfLatestToast());
		idle(500);
		click(yuyue, R.id.button);
		shadowOf((ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listview)).performItemClick(0);
		type(yuyue, R.id.leixing2, "  ");
		click(yuyue, R.id.bottom);
		assertEquals("预约内容不能为空！", ShadowToast.getTextOfLatestToast());
		// 101 characters count as 202, over the limit, so the field shows an error and submit
		// stops being clickable.
		type(yuyue, R.id.leixing2, "很长的内容".repeat(20) + "一");
		assertEquals("（202/200）", text(yuyue, R.id.tv_textlength));
		assertEquals("反馈内容太长", ((EditText) yuyue.findViewById(R.id.leixing2)).getError().toString());
		assertFalse(yuyue.findViewById(R.id.bottom).isClickable());
	}
}
