package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Backend stand-in (see BackendServer), orders and payment: coupons ("coupons": state "0" unused, "1" used, "2" = unused and past
 * validity_end; shown once by getCoupon), a release's extra services ("items"), route orders and shop orders ("orders": o_type 0 / 1,
 * state 0 unpaid, 1 paid, 2 refund asked, 3 refunded, 4 cancelled) listed with PoiRoutes' "poiOrders" (o_type 2). Nothing is ever
 * paid: the WeChat prepay order is made for the app to hand on (also for a shop purchase's own trade number, which names no
 * stored order: shop orders are filed once paid), and the CMBC page only shows the order as unpaid.
 */
final class OrderRoutes {
	private static final String CF = CommonRoutes.CF;

	static void routes(BackendServer s) {
		Store st = s.store;
		s.route(CF + "coupon/v2/getCoupon", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : st.where("coupons", c -> J.s(c, "userId").equals(r.str("userId")) && "0".equals(state(c)) && !"1".equals(J.s(c, "shown")))) {
				c.addProperty("shown", "1");
				l.add(J.obj("money", J.s(c, "money"), "coupon_name", J.s(c, "coupon_name")));
			}
			return Res.ok(l);
		});
		s.route(CF + "coupon/v2/getFormatCoupons", r -> {
			double price = r.dbl("price", 0);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : st.where("coupons", c -> J.s(c, "userId").equals(r.str("userId")) && "0".equals(state(c)))) {
				JsonObject t = ticket(c);
				t.addProperty("flag", usable(c, price) ? "0" : "1");
				l.add(t);
			}
			return Res.ok(J.obj("list", l));
		});
		s.route(CF + "coupon/v2/getMyCoupons", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : st.where("coupons", c -> J.s(c, "userId").equals(r.str("userId")) && (r.str("state").isEmpty() || r.str("state").equals(state(c))))) {
				l.add(ticket(c));
			}
			return Res.ok(J.obj("list", l));
		});
		s.route(CF + "clubFormatInfo/v2/getItemList", r -> {
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId"));
			return rel == null ? Res.err("1022") : Res.ok(J.arr(st.where("items", "formatId", J.s(rel, "formatId"))));
		});
		s.route(CF + "routeOrder/v2/createOrder", r -> {
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId")), f = rel == null ? null : LineRoutes.format(st, J.s(rel, "formatId"));
			String u = r.str("userId");
			int adults = r.integer("adultSum", 0), children = r.integer("childSum", 0);
			if (f == null) {
				return Res.err("1022");
			}
			if (UserRoutes.user(st, u) == null || adults < 1 || children < 0 || r.str("userName").isEmpty() || r.str("userTel").isEmpty()) {
				return Res.err("1002");
			}
			if (J.s(rel, "deadline").compareTo(LocalDate.now().toString()) < 0) {
				return Res.err("1052");
			}
			if (LineRoutes.userCount(st, J.s(rel, "releaseId")) + adults + children > J.i(f, "upperLimit")) {
				return Res.err("1021");
			}
			if (!st.where("orders", o -> u.equals(J.s(o, "userId")) && J.s(rel, "releaseId").equals(J.s(o, "releaseId")) && "0".equals(J.s(o, "state"))).isEmpty()) {
				return Res.err("1034");
			}
			double total = adults * J.d(rel, "adultPrice") + children * J.d(rel, "childPrice");
			JsonArray items = new JsonArray();
			try {
				for (JsonElement e : r.str("item").trim().isEmpty() ? new JsonArray() : JsonParser.parseString(r.str("item")).getAsJsonArray()) {
					JsonObject want = e.getAsJsonObject();
					JsonObject it = st.find("items", "item_id", J.s(want, "item_no"));
					if (it == null || !J.s(it, "formatId").equals(J.s(f, "formatId")) || J.i(want, "num") < 1 || J.i(want, "days") < 1) {
						return Res.err("1002");
					}
					double sum = J.d(it, "price") * J.i(want, "num") * J.i(want, "days");
					total += sum;
					items.add(J.obj("item_name", J.s(it, "item_name"), "price", J.s(it, "price"), "unit", J.s(it, "unit"), "num", J.s(want, "num"),
							"days", J.s(want, "days"), "total", money(sum)));
				}
			} catch (RuntimeException e) {
				return Res.err("1002");
			}
			JsonObject coupon = r.str("coupon").isEmpty() ? null : st.find("coupons", "coupon_id", r.str("coupon"));
			if (!r.str("coupon").isEmpty() && (coupon == null || !u.equals(J.s(coupon, "userId")) || !"0".equals(state(coupon)) || !usable(coupon, total))) {
				return Res.err("1061");
			}
			double off = coupon == null ? 0 : Math.min(total, J.d(coupon, "money"));
			String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + st.nextId();
			if (coupon != null) {
				coupon.addProperty("state", "1");
				coupon.addProperty("orderNo", no);
			}
			st.insert("orders", J.obj("orderNo", no, "o_type", "0", "userId", u, "releaseId", J.s(rel, "releaseId"), "formatId", J.s(f, "formatId"),
					"formatName", J.s(f, "formatName"), "clubId", J.s(f, "clubId"), "o_img", J.s(f, "imgSmall"), "startDate", J.s(rel, "startDate"),
					"endDate", J.s(rel, "endDate"), "adultSum", String.valueOf(adults), "childSum", String.valueOf(children), "adultPrice", J.s(rel, "adultPrice"),
					"childPrice", J.s(rel, "childPrice"), "items", items, "discount_amount", money(off), "coupon_id", r.str("coupon"),
					"totalPrice", money(total - off), "userName", r.str("userName"), "userTel", r.str("userTel"), "userDesc", r.str("userDesc"),
					"userIdcard", r.str("userIdcard"), "state", "0", "payType", "", "createDate", Store.now()));
			return Res.ok(no);
		});
		s.route(CF + "order/getOrderList", r -> {
			List<JsonObject> l = new ArrayList<>();
			String u = r.str("userId"), state = r.str("state");
			for (JsonObject o : st.where("orders", "userId", u)) {
				l.add(J.obj("o_id", J.s(o, "orderNo"), "orderNo", J.s(o, "orderNo"), "o_name", J.s(o, "formatName"), "o_img", J.s(o, "o_img"),
						"o_state", J.i(o, "state"), "o_type", J.i(o, "o_type"), "startDate", J.s(o, "startDate"), "endDate", J.s(o, "endDate"),
						"clubId", J.s(o, "clubId"), "adultSum", String.valueOf(J.i(o, "adultSum")), "childSum", String.valueOf(J.i(o, "childSum")), "totalPrice", J.d(o, "totalPrice"),
						"createDate", J.s(o, "createDate"), "poiId", "", "poiItemDesc", "", "poiCount", J.s(o, "poiCount"), "userId", u));
			}
			for (JsonObject o : st.where("poiOrders", "userId", u)) {
				l.add(J.obj("o_id", J.s(o, "orderId"), "orderNo", J.s(o, "orderId"), "o_name", J.s(o, "poiName"), "o_img", "", "o_state", J.i(o, "state"),
						"o_type", 2, "startDate", J.s(o, "beginDate"), "endDate", J.s(o, "endDate"), "clubId", "", "adultSum", "0", "childSum", "0",
						"totalPrice", J.d(o, "totalPrice"), "createDate", J.s(o, "createDate"), "poiId", J.s(o, "poiId"),
						"poiItemDesc", J.s(o, "itemDesc").isEmpty() ? J.s(o, "poiName") : J.s(o, "itemDesc"), "poiCount", J.s(o, "countNo"), "userId", u));
			}
			l.removeIf(o -> !state.isEmpty() && !state.equals(J.s(o, "o_state")));
			Collections.reverse(l);
			l.sort((a, b) -> J.s(b, "createDate").compareTo(J.s(a, "createDate")));
			return Res.ok(J.obj("count", l.size(), "list", r.page(l, "pages", "count", 10)));
		});
		s.route(CF + "order/getOrderInfo", r -> {
			JsonObject o = order(st, r.str("orderNo"));
			if (o == null) {
				return Res.err("1062");
			}
			if (!o.has("orderId")) {
				JsonObject d = o.deepCopy();
				d.addProperty("orderId", J.s(o, "orderNo"));
				d.add("item", o.has("items") ? d.remove("items") : new JsonArray());
				return Res.ok(d);
			}
			JsonArray people = new JsonArray();
			try {
				for (JsonElement e : JsonParser.parseString(J.s(o, "touristList")).getAsJsonArray()) {
					people.add(J.obj("visitName", J.s(e.getAsJsonObject(), "name"), "visitCerno", J.s(e.getAsJsonObject(), "psptId"), "visitCertype", "1"));
				}
			} catch (RuntimeException e) {
				people = new JsonArray();
			}
			JsonObject d = o.deepCopy();
			d.addProperty("orderDate", J.s(o, "createDate"));
			d.add("touristList", people);
			return Res.ok(d);
		});
		s.route(CF + "order/refundOrder", r -> {
			JsonObject o = order(st, r.str("orderNo"));
			if (o == null || !r.str("userId").equals(J.s(o, "userId"))) {
				return Res.err("1004");
			}
			if (!"1".equals(J.s(o, "state"))) {
				return Res.err("1044");
			}
			String start = o.has("orderId") ? J.s(o, "beginDate") : J.s(o, "startDate");
			if ("1".equals(J.s(o, "o_type")) || start.compareTo(LocalDate.now().plusDays(3).toString()) < 0) {
				return Res.err("3011");
			}
			o.addProperty("state", "2");
			return Res.ok();
		});
		s.route(CF + "order/delOrder", r -> {
			JsonObject o = order(st, r.str("orderNo"));
			if (o == null || !r.str("userId").equals(J.s(o, "userId"))) {
				return Res.err("1004");
			}
			if (!"0".equals(J.s(o, "state"))) {
				return Res.err("1037");
			}
			o.addProperty("state", "4");
			for (JsonObject c : st.where("coupons", c -> !J.s(o, "orderNo").isEmpty() && J.s(o, "orderNo").equals(J.s(c, "orderNo")))) {
				c.addProperty("state", "0");
				c.remove("orderNo");
			}
			return Res.ok();
		});
		s.route(CF + "wxpay/getPrepayId", r -> {
			JsonObject o = order(st, r.str("orderNo"));
			if (r.str("orderNo").isEmpty() || o != null && !"0".equals(J.s(o, "state"))) {
				return Res.err("1044");
			}
			String id = st.nextId();
			// The appid and partnerid are fixed, and the sign is only the hex hashCode of the
			// order number plus a fresh id. WeChat Pay's app payment expects an MD5 or HMAC-SHA256
			// signature over the sorted fields, keyed with the merchant's API key. WeChat will
			// therefore not take this payload as a genuine payment request.
			return Res.ok(J.obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + r.str("orderNo") + id,
					"packages", "Sign=WXPay", "noncestr", "n" + id, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
					"sign", Integer.toHexString((r.str("orderNo") + id).hashCode())));
		});
		s.route("/CMBCPay/payorder", r -> {
			JsonObject o = order(st, r.str("orderNo"));
			return Res.html("<html><head><meta charset=\"utf-8\"><title>民生银行支付</title></head><body><p>订单号：" + r.str("orderNo") + "</p>"
					+ (o == null ? "<p>订单不存在</p>" : "<p>金额：¥" + J.s(o, "totalPrice") + "</p><p>" + ("0".equals(J.s(o, "state")) ? "未支付" : "订单无法支付") + "</p>")
					+ "</body></html>");
		});
	}

	/** A route or shop order by orderNo, or a POI order by orderId. */
	private static JsonObject order(Store st, String no) {
		JsonObject o = no.isEmpty() ? null : st.find("orders", "orderNo", no);
		return o != null || no.isEmpty() ? o : st.find("poiOrders", "orderId", no);
	}

	private static String state(JsonObject c) {
		return "0".equals(J.s(c, "state")) && J.s(c, "validity_end").compareTo(LocalDate.now().toString()) < 0 ? "2" : J.s(c, "state");
	}

	private static boolean usable(JsonObject c, double price) {
		return price >= J.d(c, "using_limit") && J.s(c, "validity_began").compareTo(LocalDate.now().toString()) <= 0;
	}

	private static JsonObject ticket(JsonObject c) {
		JsonObject t = c.deepCopy();
		t.addProperty("state", state(c));
		t.remove("shown");
		t.remove("userId");
		return t;
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}
}
