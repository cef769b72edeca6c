/*
 * Robolectric tests cover the shop: the service tab's popup, the two product lists, the product
 * page with its tabs and images, and the option popup that adds items to the cart. Tests clear the
 * user's cart rows in the stub server's store, act through the UI, and then read cart rows back
 * from that store by user and SKU. The static helpers open the shop, find a page's product list,
 * list product names, and empty or count the cart. They hold the store's monitor while doing so,
 * as every store access in these tests does.
 */
package com.nornetra.ejy.market;

import static com.nornetra.ejy.order.OrderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nornetra.ejy.AppTestSupport;
import com.nornetra.ejy.R;
import com.nornetra.ejy.data.AreaAttributeItem;
import com.nornetra.ejy.gallery.SpaceImageDetailActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.order.Product;
import com.nornetra.ejy.shop.ShopActivity;
import com.nornetra.ejy.widget.FragmentTabHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;
import stubserver.Store;

public class MarketTest extends AppTestSupport {

	/** The app keeps the signed-in user in memory too; later tests start signed out. */
	@Test
	public void browseTheShopsAProductAndAddItToTheCart() {
		// logIn returns the user id, which keys the cart rows that emptyCart and cartCount work
		// on.
		String user = logIn();
		emptyCart(user);
		ShopActivity shop = openFromTheServiceTab();
		// The tab strip is the first child of the sliding-tabs view, and each tab view holds its
		// title in android.R.id.text1.
		ViewGroup strip = (ViewGroup) ((ViewGroup) shop.findViewById(R.id.sliding_tabs)).getChildAt(0);
		waitFor("the shop tabs", () -> strip.getChildCount() == 2);
		assertEquals("车品专营", ((TextView) strip.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		// Each page's list is looked up by its position argument; see products for what happens
		// when a page is not built yet.
		ListView first = products(shop, 0), second = products(shop, 1);
		waitFor("both shops' products", () -> first.getCount() == 2 && second.getCount() == 2);
		assertEquals(List.of("车载应急启动电源", "四季通用汽车座垫"), names(first)); // cheapest first
		assertEquals(List.of("自驾露营折叠桌椅", "户外车载冰箱"), names(second));
		// Clicking the second tab moves the pager to item 1.
		strip.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) shop.findViewById(R.id.viewpager_area)).getCurrentItem());
		// The adapter builds a fresh row for position 1, the second and dearer product,
		// independent of what the list has laid out.
		View row = first.getAdapter().getView(1, null, first);
		assertEquals("￥268.00", text(row, R.id.price1));
		assertEquals("36人付款", text(row, R.id.buy_number));

		// Clicking that row opens the detail page of the same product.
		first.performItemClick(row, 1, 1);
		CommodityDetailsActivity detail = follow(CommodityDetailsActivity.class);
		ListView attributes = (ListView) detail.findViewById(R.id.listview_attribute);
		ListView comments = (ListView) detail.findViewById(R.id.listview_comment);
		ViewGroup images = (ViewGroup) detail.findViewById(R.id.listview_details);
		// The page counts as loaded only once the name, two attributes, two comments and two
		// detail images are all in place.
		waitFor("the product", () -> "四季通用汽车座垫".equals(text(detail, R.id.tv_product_name))
				&& attributes.getCount() == 2 && comments.getCount() == 2 && images.getChildCount() == 2);
		assertEquals("VIP价：￥268.00", text(detail, R.id.tv_price_vip));
		assertEquals("冰丝面料，透气防滑，五座通用。", text(detail, R.id.tv_detail_context));
		click(detail, R.id.rBtn_2);
		assertEquals(View.VISIBLE, attributes.getVisibility());
		assertEquals("材质:", text(attributes.getAdapter().getView(0, null, attributes), R.id.tv_attribute_name));
		click(detail, R.id.rBtn_3);
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals("做工不错，尺寸合适。", text(comments.getAdapter().getView(0, null, comments), R.id.comment_content));

		// The second detail image opens the full-screen viewer and passes its address in the
		// imgPath extra.
		images.getChildAt(1).findViewById(R.id.imgview).performClick();
		SpaceImageDetailActivity image = follow(SpaceImageDetailActivity.class);
		assertEquals("http://images.example:8099/shop/p1d.png", image.getIntent().getStringExtra("imgPath"));

		// The option popup starts on the first colour and the first style. Choosing the second
		// style changes the stock shown and the options echoed on the page.
		click(detail, R.id.btn_add_car);
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("（库存20）", text(pop, R.id.tv_stock)); // 黑色, 标准 chosen first
		AdapterView<?> styles = (AdapterView<?>) pop.findViewById(R.id.gridview2);
		styles.performItemClick(null, 1, 1); // 加厚
		assertEquals("（库存5）", text(pop, R.id.tv_stock));
		assertEquals("黑色,加厚", text(detail, R.id.tv_product_details));
		// Starting from quantity 1, two taps on plus give 3.
		pop.findViewById(R.id.btn_num_add).performClick();
		pop.findViewById(R.id.btn_num_add).performClick();
		assertEquals("x3", text(detail, R.id.tv_product_num));
		pop.findViewById(R.id.btn_add).performClick();
		waitFor("the cart", () -> "加入购物车成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Three units must be stored under SKU 102, the row for the options chosen above.
		assertEquals("3", cartCount(user, "102"));
	}

	@Test
	public void optionsFollowTheirRelationsTheStockAndAnExpiredTokenIsRenewed() {
		String user = logIn();
		emptyCart(user);
		// The activity is launched directly with an empty token extra and product id 1, skipping
		// the shop screens.
		CommodityDetailsActivity detail = launch(CommodityDetailsActivity.class,
				new Intent(app(), CommodityDetailsActivity.class).putExtra("token", "").putExtra("productId", "1"));
		waitFor("the product", () -> "四季通用汽车座垫".equals(text(detail, R.id.tv_product_name)));
		click(detail, R.id.btn_add_car);
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		AdapterView<?> colours = (AdapterView<?>) pop.findViewById(R.id.gridview1), styles = (AdapterView<?>) pop.findViewById(R.id.gridview2);
		// With the second colour chosen, the second style is marked type -1. Clicking it anyway
		// leaves the standard style selected, with that combination's stock.
		colours.performItemClick(null, 1, 1); // 米色 comes only 标准
		assertEquals(-1, ((AreaAttributeItem) styles.getItemAtPosition(1)).getType());
		styles.performItemClick(null, 1, 1);
		assertEquals("米色,标准", text(detail, R.id.tv_product_details));
		assertEquals("（库存8）", text(pop, R.id.tv_stock));
		((EditText) pop.findViewById(R.id.edt_number)).setText("8");
		pop.findViewById(R.id.btn_num_add).performClick();
		assertEquals("购买数量达到库存上限", ShadowToast.getTextOfLatestToast());
		assertEquals("x8", text(detail, R.id.tv_product_num));

		// Clearing every shop token in the store makes the add request meet an expired token. The
		// test still expects 8 units of SKU 103 in the cart afterwards.
		Store st = BackendServer.start().store;
		synchronized (st) {
			st.object("shopTokens").entrySet().clear(); // every token has expired
		}
		pop.findViewById(R.id.btn_add).performClick();
		waitFor("the cart", () -> "加入购物车成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("8", cartCount(user, "103"));
	}

	@Test
	public void aQuantityOfZeroIsTakenAsOne() {
		logIn();
		CommodityDetailsActivity detail = launch(CommodityDetailsActivity.class,
				new Intent(app(), CommodityDetailsActivity.class).putExtra("token", "").putExtra("productId", "1"));
		waitFor("the product", () -> "四季通用汽车座垫".equals(text(detail, R.id.tv_product_name)));
		click(detail, R.id.btn_add_car);
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.edt_number)).setText("0");
		assertEquals("1", text(pop, R.id.edt_number));
		assertEquals("x1", text(detail, R.id.tv_product_num));
	}

	/** The service tab's "all services" popup holds the market (menu type 4). */
	static ShopActivity openFromTheServiceTab() {
		MainActivity main = launch(MainActivity.class);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Tab 1 is the service tab. Its fragment can be looked up by the current tab's tag only
		// after it has been created, hence the wait.
		tabs.setCurrentTab(1);
		waitFor("the service tab", () -> main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()) != null);
		Fragment services = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		RecyclerView kinds = (RecyclerView) services.getView().findViewById(R.id.slidingTabs);
		// The all-services button is pressed only after the service kinds have loaded.
		waitFor("the services to be read", () -> kinds.getAdapter().getItemCount() > 0);
		services.getView().findViewById(R.id.btnAll).performClick();
		ListView groups = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		waitFor("the service groups", () -> groups.getChildCount() > 0);
		AdapterView<?> grid = (AdapterView<?>) groups.getChildAt(0).findViewById(R.id.gridview);
		// Every grid entry of the first group with menu type 4 is clicked, and the shop screen is
		// then expected to start.
		for (int i = 0; i < grid.getCount(); i++) {
			if (((POIAllItemData) grid.getItemAtPosition(i)).menu_type == 4) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		return follow(ShopActivity.class);
	}

	public static ListView products(ShopActivity shop, int position) {
		// Pages are matched by their position argument. A page without a view is skipped, since
		// its list does not exist yet.
		for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("position") == position && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.listview_shop);
			}
		}
		// When no page matches, a condition that never holds makes waitFor give up with a message
		// naming the page. The null return only satisfies the compiler.
		waitFor("shop page " + position, () -> false);
		return null;
	}

	static List<String> names(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// The list's Product items are taken in display order, so comparing the result also
			// checks the sort.
			l.add(((Product) list.getItemAtPosition(i)).getProductName());
		}
		return l;
	}

	public static void emptyCart(String user) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Removes every cart row of the user, whatever its SKU.
			st.remove("carts", c -> user.equals(c.get("userId").getAsString()));
		}
	}

	public static String cartCount(String user, String sku) {
		Store st = BackendServer.start().store;
		synchronized (st) {
			// Only rows for both this user and this SKU count. The first one's productCount is
			// returned, and an empty string means there is no such row.
			List<JsonObject> l = st.where("carts", c -> user.equals(c.get("userId").getAsString()) && sku.equals(c.get("productSkuId").getAsString()));
			assertNotNull(l);
			return l.isEmpty() ? "" : l.get(0).get("productCount").getAsString();
		}
	}
}
