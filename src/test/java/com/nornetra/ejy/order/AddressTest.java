/*
 * Robolectric tests cover delivery addresses: choosing one for a shop order and making it the
 * default, adding and editing one with the region wheels, deleting one, and the phone check on
 * saving. Addresses are seeded straight into the stub server's store by addAddress, and field
 * reads them back by id, so each test can check the server's copy as well as the screens. Screens
 * hand results back through returnResult, after which the list or order screen is expected to show
 * the change.
 */
package com.nornetra.ejy.order;

import static com.nornetra.ejy.order.OrderJobsTest.text;
import static com.nornetra.ejy.order.ShopCartTest.defaultAddress;
import static com.nornetra.ejy.order.ShopCartTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.config.AddressData;
import com.nornetra.ejy.model.Trolley;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendServer;
import stubserver.Store;

public class AddressTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void chooseAnAddressForTheOrderAndMakeItTheDefault() {
		String user = logIn();
		// defaultAddress, from ShopCartTest, gives the user's default address id, and a second,
		// non-default address is added beside it.
		String home = defaultAddress(user), office = addAddress(user, "李工", "建国路2号");
		HashMap<Integer, Trolley> items = new HashMap<>();
		// The order screen gets one cart line under key 0, with a total of 199.0 that matches its
		// price.
		items.put(0, new Trolley("3", "车载应急启动电源", "", "199.00", "239.00", "1", "301", "", "0"));
		ShopAddOrderActivity order = launch(ShopAddOrderActivity.class, new Intent(app(), ShopAddOrderActivity.class)
				.putExtra("token", "").putExtra("userId", user).putExtra("totalPrice", 199.0).putExtra("shopMap", items));
		waitFor("the default address", () -> "阿明".equals(text(order, R.id.tv_name)));
		click(order, R.id.layout_receipt_address);
		SureAddressActivity choose = follow(SureAddressActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.listview);
		waitFor("the addresses", () -> list.getCount() == 2);
		// The default address is listed first with its box ticked. Ticking the second unticks the
		// first, and the server's flags are then expected to swap.
		assertEquals(true, ((CheckBox) shown(list, 0).findViewById(R.id.checkbox)).isChecked());
		shown(list, 1).findViewById(R.id.checkbox).performClick();
		assertFalse(((CheckBox) shown(list, 0).findViewById(R.id.checkbox)).isChecked());
		waitFor("the new default", () -> "1".equals(field(office, "flag")));
		assertEquals("0", field(home, "flag"));
		click(choose, R.id.btn_manage);
		// The address chosen in the list is handed back to the order screen. The order screen then
		// shows it with province, city, county and street joined without separators.
		returnResult(order, choose);
		assertEquals("李工", text(order, R.id.tv_name));
		assertEquals("北京市北京市朝阳区建国路2号", text(order, R.id.tv_address));
	}

	@Test
	public void addAnAddressWithTheRegionWheels() {
		String user = logIn();
		defaultAddress(user);
		SureAddressActivity choose = launch(SureAddressActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.listview);
		waitFor("the addresses", () -> list.getCount() == 1);
		click(choose, R.id.btn_add);
		Add_AddressActivity add = follow(Add_AddressActivity.class);
		// Saving needs the token the add screen fetches, which is read here by reflection from its
		// token field.
		waitFor("the shop's token", () -> !"".equals(ReflectionHelpers.getField(add, "token")));
		((EditText) add.findViewById(R.id.text_name)).setText("王五");
		((EditText) add.findViewById(R.id.text_phone)).setText("13900000009");
		((EditText) add.findViewById(R.id.text_address)).setText("天河路3号");
		((EditText) add.findViewById(R.id.text_zipcode)).setText("510000");
		click(add, R.id.save_address);
		// Every other field is filled, so the missing region is the only reason to refuse.
		assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());
		click(add, R.id.business_name);
		View wheels = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.country)).setCurrentItem(18);
		((WheelView) wheels.findViewById(R.id.city)).setCurrentItem(1);
		wheels.findViewById(R.id.button_ok).performClick();
		String region = AddressData.PROVINCES[18] + "-" + AddressData.CITIES[18][1] + "-" + AddressData.COUNTIES[18][1][0];
		// The chosen region is shown joined with hyphens.
		assertEquals(region, text(add, R.id.business_name));
		click(add, R.id.save_address);
		waitFor("the save", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		returnResult(choose, add);
		waitFor("the new address", () -> list.getCount() == 2);
		// In the list, the region parts are joined without hyphens and followed by the street.
		assertEquals(region.replace("-", "") + "天河路3号", text(shown(list, 1), R.id.buy_address));
		Store st = BackendServer.start().store;
		synchronized (st) {
			JsonObject a = st.where("addresses", x -> "王五".equals(x.get("name").getAsString())).get(0);
			assertEquals(AddressData.CITIES[18][1], a.get("city").getAsString());
			// A newly added address does not become the default; its flag stays 0.
			assertEquals("0", a.get("flag").getAsString());
		}
	}

	@Test
	public void editAnAddressWithTheRegionWheelsThenDeleteIt() {
		String user = logIn();
		String home = defaultAddress(user), office = addAddress(user, "李工", "建国路2号");
		SureAddressActivity choose = launch(SureAddressActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.listview);
		waitFor("the addresses", () -> list.getCount() == 2);
		list.performItemClick(shown(list, 1), 1, 1);
		AddressDetailActivity edit = follow(AddressDetailActivity.class);
		waitFor("the address", () -> "李工".equals(((EditText) edit.findViewById(R.id.text_name)).getText().toString()));
		assertEquals("北京市-北京市-朝阳区", text(edit, R.id.business_name));
		((EditText) edit.findViewById(R.id.text_phone)).setText("1700000000");
		click(edit, R.id.save_address);
		assertEquals("请输入正确的手机号码", ((EditText) edit.findViewById(R.id.text_phone)).getError().toString());
		((EditText) edit.findViewById(R.id.text_phone)).setText("13900000002");
		((EditText) edit.findViewById(R.id.text_name)).setText("李经理");
		click(edit, R.id.business_name);
		View wheels = shadowOf(app()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.country)).setCurrentItem(18);
		wheels.findViewById(R.id.button_ok).performClick();
		int city = AddressData.CITIES[18].length / 2, county = AddressData.COUNTIES[18][city].length / 2;
		click(edit, R.id.save_address);
		waitFor("the update", edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李经理", field(office, "name"));
		assertEquals(AddressData.COUNTIES[18][city][county], field(office, "county"));
		returnResult(choose, edit);
		waitFor("the list to show the change", () -> list.getCount() == 2 && "李经理".equals(text(shown(list, 1), R.id.name)));

		// The first row, the default address, is opened and deleted.
		list.performItemClick(shown(list, 0), 0, 0);
		AddressDetailActivity delete = follow(AddressDetailActivity.class);
		waitFor("the address", () -> "阿明".equals(((EditText) delete.findViewById(R.id.text_name)).getText().toString()));
		click(delete, R.id.btn_right);
		waitFor("the delete", delete::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// field gives null once the row is gone, and the only remaining address must now carry
		// flag 1.
		assertNull(field(home, "flag"));
		assertEquals("1", field(office, "flag")); // the one left becomes the default
		returnResult(choose, delete);
		waitFor("the list without it", () -> list.getCount() == 1);
	}

	@Test
	public void aMobileNumberWithNineInSecondPlaceIsSaved() {
		// A mobile number starting 19 must pass the phone check and be stored exactly as typed.
		String office = addAddress(logIn(), "李工", "建国路2号");
		AddressDetailActivity edit = launch(AddressDetailActivity.class,
				new Intent(app(), AddressDetailActivity.class).putExtra("deliveryAddressId", office));
		waitFor("the address", () -> "李工".equals(((EditText) edit.findViewById(R.id.text_name)).getText().toString()));
		((EditText) edit.findViewById(R.id.text_phone)).setText("19900000002");
		click(edit, R.id.save_address);
		waitFor("the update", edit::isFinishing);
		assertEquals("19900000002", field(office, "phone"));
	}

	static String addAddress(String user, String name, String detail) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// The id comes from the store's nextId and is returned so tests can look the address
			// up later.
			String id = st.nextId();
			JsonObject a = new JsonObject();
			// Keys and values alternate: each even index is a key and the next index holds its
			// value. Every seeded address is in the same district with flag 0, so it is not the
			// default.
			String[] kv = {"deliveryAddressId", id, "userId", user, "name", name, "phone", "13900000001", "province", "北京市",
					"city", "北京市", "county", "朝阳区", "street", "", "zipCode", "100020", "detailAddress", detail, "flag", "0"};
			for (int i = 0; i < kv.length; i += 2) {
				a.addProperty(kv[i], kv[i + 1]);
			}
			st.insert("addresses", a);
			return id;
		}
	}

	/** A field of a stored address, null once it is deleted. */
	static String field(String id, String name) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			List<JsonObject> l = st.where("addresses", a -> id.equals(a.get("deliveryAddressId").getAsString()));
			// The named property of the first matching row, read as a string.
			return l.isEmpty() ? null : l.get(0).get(name).getAsString();
		}
	}
}
