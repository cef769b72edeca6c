package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in (see BackendServer), the shop (ShopAreaUtils, /CarFormat_Server/shop/...): tokens (2 h; errCode 1003 when
 * unknown or expired), "shops", "products" (with productSkuList, optionRelation, attrs, comments), "carts", "addresses" (flag "1"
 * default; 1004 when there is none) and saveRecord, which files the paid order in "orders" (o_type 1) and empties those cart rows.
 */
final class ShopRoutes {
	private static final String SH = CommonRoutes.CF + "shop/";

	static void routes(BackendServer s) {
		Store st = s.store;
		s.route(SH + "getToken", r -> {
			String t = "T" + st.nextId() + Long.toHexString(System.nanoTime());
			st.object("shopTokens").addProperty(t, System.currentTimeMillis() + 7200000);
			return Res.ok(t);
		});
		shop(s, "getShopList", r -> {
			List<JsonObject> l = st.where("shops", x -> J.s(x, "shopName").contains(r.str("shopName")));
			return Res.ok(J.obj("count", String.valueOf(l.size()), "shopList", r.page(l, "page", "size", 10)));
		});
		shop(s, "getProductList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject p : st.where("products", p -> (r.str("shopId").isEmpty() || r.str("shopId").equals(J.s(p, "shopId")))
					&& J.s(p, "productName").contains(r.str("productName")))) {
				l.add(J.obj("productId", J.s(p, "productId"), "productName", J.s(p, "productName"), "vipPrice", J.s(p, "vipPrice"), "price", J.s(p, "price"),
						"volume", J.s(p, "volume"), "isFreight", J.s(p, "isFreight"), "smallImg", J.s(p, "smallImg")));
			}
			if (!r.str("priceSort").isEmpty()) {
				Comparator<JsonObject> c = Comparator.comparingDouble(p -> J.d(p, "vipPrice"));
				l.sort("2".equals(r.str("priceSort")) ? c.reversed() : c);
			}
			return Res.ok(J.obj("count", String.valueOf(l.size()), "productList", r.page(l, "page", "size", 10)));
		});
		shop(s, "getProduct", r -> {
			JsonObject p = st.find("products", "productId", r.str("productId"));
			if (p == null) {
				return Res.err("1002");
			}
			JsonObject o = J.obj("productId", J.s(p, "productId"));
			for (String k : new String[] {"listImg", "productName", "vipPrice", "price", "volume", "optionRelation", "productSkuList", "attributeOptionList"}) {
				o.add(k, p.get(k));
			}
			return Res.ok(o);
		});
		shop(s, "getShopInfo", r -> {
			JsonObject p = st.find("products", "productId", r.str("productId"));
			return p == null ? Res.err("1002") : Res.ok(p.get("attrs"));
		});
		shop(s, "getProductImg", r -> {
			JsonObject p = st.find("products", "productId", r.str("productId"));
			return p == null ? Res.err("1002") : Res.ok(J.obj("detailContext", J.s(p, "detailContext"), "detailListImg", J.s(p, "detailListImg")));
		});
		shop(s, "getComment", r -> {
			JsonObject p = st.find("products", "productId", r.str("productId"));
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : p == null ? new JsonArray() : p.getAsJsonArray("comments")) {
				l.add(e.getAsJsonObject());
			}
			return p == null ? Res.err("1002") : Res.ok(r.page(l, "page", "size", 50));
		});
		shop(s, "saveTrolley", r -> {
			JsonObject p = st.find("products", "productId", r.str("productId")), sku = sku(st, r.str("productSkuId"));
			int n = r.integer("count", 0);
			if (p == null || sku == null || !p.getAsJsonObject("productSkuList").entrySet().stream().anyMatch(e -> e.getValue() == sku)
					|| n < 1 || r.str("userId").isEmpty()) {
				return Res.err("1002");
			}
			JsonObject row = cart(st, r);
			int total = n + (row == null ? 0 : J.i(row, "productCount"));
			if (total > J.i(sku, "stock")) {
				return Res.err("1006");
			}
			if (row == null) {
				st.insert("carts", J.obj("userId", r.str("userId"), "productId", J.s(p, "productId"), "productSkuId", r.str("productSkuId"), "productCount", ""));
				row = cart(st, r);
			}
			row.addProperty("productCount", String.valueOf(total));
			return Res.ok();
		});
		shop(s, "getTrolleyList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : st.where("carts", "userId", r.str("userId"))) {
				JsonObject p = st.find("products", "productId", J.s(c, "productId")), sku = sku(st, J.s(c, "productSkuId"));
				if (p != null && sku != null) {
					l.add(J.obj("productId", J.s(p, "productId"), "productName", J.s(p, "productName"), "smallImg", J.s(p, "smallImg"),
							"vipPrice", J.s(sku, "vipPrice"), "price", J.s(sku, "price"), "productCount", J.s(c, "productCount"),
							"productSkuId", J.s(c, "productSkuId"), "attributeOptionsDesc", J.s(sku, "desc"), "integral", "0"));
				}
			}
			return Res.ok(J.obj("count", String.valueOf(l.size()), "shopTrolleyList", r.page(l, "page", "size", 5)));
		});
		shop(s, "deleteTrolley", r -> {
			JsonObject c = cart(st, r);
			if (c == null) {
				return Res.err("1002");
			}
			st.remove("carts", x -> x == c);
			return Res.ok();
		});
		shop(s, "getAddressList", r -> Res.ok(st.where("addresses", "userId", r.str("userId")).stream().map(ShopRoutes::whole).toList()));
		shop(s, "getDefaultAddress", r -> {
			List<JsonObject> l = st.where("addresses", a -> J.s(a, "userId").equals(r.str("userId")) && "1".equals(J.s(a, "flag")));
			return l.isEmpty() ? Res.err("1004") : Res.ok(whole(l.get(0)));
		});
		shop(s, "getAddressInfo", r -> {
			JsonObject a = address(st, r);
			return a == null ? Res.err("1002") : Res.ok(a);
		});
		shop(s, "addAddress", r -> {
			String bad = check(r);
			if (bad != null) {
				return Res.err(bad);
			}
			boolean first = st.where("addresses", "userId", r.str("userId")).isEmpty();
			JsonObject a = st.insert("addresses", J.obj("deliveryAddressId", st.nextId(), "userId", r.str("userId"), "flag", first ? "1" : "0"));
			fill(a, r);
			return Res.ok(J.s(a, "deliveryAddressId"));
		});
		shop(s, "updateAddress", r -> {
			JsonObject a = address(st, r);
			String bad = a == null ? "1002" : check(r);
			if (bad != null) {
				return Res.err(bad);
			}
			fill(a, r);
			return Res.ok();
		});
		shop(s, "deleteAddress", r -> {
			JsonObject a = address(st, r);
			if (a == null) {
				return Res.err("1002");
			}
			st.remove("addresses", x -> x == a);
			List<JsonObject> left = st.where("addresses", "userId", r.str("userId"));
			if ("1".equals(J.s(a, "flag")) && !left.isEmpty()) {
				left.get(0).addProperty("flag", "1");
			}
			return Res.ok();
		});
		shop(s, "updateDefaultAddress", r -> {
			JsonObject a = address(st, r);
			if (a == null) {
				return Res.err("1002");
			}
			for (JsonObject x : st.where("addresses", "userId", r.str("userId"))) {
				x.addProperty("flag", x == a ? "1" : "0");
			}
			return Res.ok();
		});
		shop(s, "saveRecord", r -> {
			JsonArray lines;
			try {
				lines = JsonParser.parseString(r.str("productList")).getAsJsonArray();
			} catch (RuntimeException e) {
				lines = new JsonArray();
			}
			if (UserRoutes.user(st, r.str("userId")) == null || lines.isEmpty() || r.str("name").isEmpty() || r.str("detailAddress").isEmpty()) {
				return Res.err("1002");
			}
			double total = 0;
			int count = 0;
			for (JsonElement e : lines) {
				JsonObject l = e.getAsJsonObject(), sku = sku(st, J.s(l, "productSkuId"));
				int n = J.i(l, "shopCount");
				if (sku == null || n < 1 || n > J.i(sku, "stock")) {
					return Res.err(sku == null || n < 1 ? "1002" : "1006");
				}
				total += n * J.d(sku, "vipPrice");
				count += n;
			}
			for (JsonElement e : lines) {
				JsonObject l = e.getAsJsonObject(), sku = sku(st, J.s(l, "productSkuId"));
				JsonObject p = st.find("products", "productId", J.s(l, "productId"));
				sku.addProperty("stock", String.valueOf(J.i(sku, "stock") - J.i(l, "shopCount")));
				if (p != null) {
					p.addProperty("volume", String.valueOf(J.i(p, "volume") + J.i(l, "shopCount")));
				}
				st.remove("carts", c -> J.s(c, "userId").equals(r.str("userId")) && J.s(c, "productSkuId").equals(J.s(l, "productSkuId")));
			}
			JsonObject first = lines.get(0).getAsJsonObject();
			String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.nextId();
			st.insert("orders", J.obj("orderNo", no, "o_type", "1", "userId", r.str("userId"), "o_img", J.s(first, "smallImg"),
					"formatName", J.s(first, "productName"), "lines", lines, "poiCount", String.valueOf(count), "totalPrice", OrderRoutes.money(total),
					"userName", r.str("name"), "userTel", r.str("phone"), "detailAddress", r.str("detailAddress"), "message", r.str("message"),
					"state", "1", "payType", r.str("payType"), "createDate", Store.now()));
			return Res.ok(no);
		});
	}

	/** A shop path: only with a live token (else errCode 1003, on which the app fetches a new one and retries). */
	private static void shop(BackendServer s, String name, BackendServer.Route h) {
		s.route(SH + name, r -> {
			JsonElement t = s.store.object("shopTokens").get(r.str("token"));
			return t != null && t.getAsLong() > System.currentTimeMillis() ? h.handle(r) : Res.err("1003");
		});
	}

	private static JsonObject sku(Store st, String id) {
		for (JsonObject p : st.where("products", null)) {
			for (Map.Entry<String, JsonElement> e : p.getAsJsonObject("productSkuList").entrySet()) {
				if (J.s(e.getValue().getAsJsonObject(), "productSkuId").equals(id)) {
					return e.getValue().getAsJsonObject();
				}
			}
		}
		return null;
	}

	private static JsonObject cart(Store st, Req r) {
		List<JsonObject> l = st.where("carts", c -> J.s(c, "userId").equals(r.str("userId")) && J.s(c, "productSkuId").equals(r.str("productSkuId")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static JsonObject address(Store st, Req r) {
		List<JsonObject> l = st.where("addresses", a -> J.s(a, "userId").equals(r.str("userId")) && J.s(a, "deliveryAddressId").equals(r.str("deliveryAddressId")));
		return l.isEmpty() ? null : l.get(0);
	}

	/** An address as the list and the default give it: detailAddress is kept as sent (the street), given after its region. */
	private static JsonObject whole(JsonObject a) {
		JsonObject o = a.deepCopy();
		o.addProperty("detailAddress", J.s(a, "province") + J.s(a, "city") + J.s(a, "county") + J.s(a, "street") + J.s(a, "detailAddress"));
		return o;
	}

	private static String check(Req r) {
		if (r.str("userId").isEmpty() || r.str("name").trim().isEmpty() || r.str("detailAddress").trim().isEmpty()) {
			return "1002";
		}
		return r.str("phone").matches("1\\d{10}") ? null : "1011";
	}

	private static void fill(JsonObject a, Req r) {
		for (String k : new String[] {"name", "phone", "province", "city", "county", "street", "zipCode", "detailAddress"}) {
			a.addProperty(k, r.str(k));
		}
	}
}
