package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in (see BackendServer), POIs ("pois" table: poiId, poiName, city, labels[], typeValue, gXaxis=lng, gYaxis=lat, hot, items[] = tickets...):
 * hot list, searches, POIRequestUtils' list and map, details, tickets, comments, ticket and pay-at-store orders
 * (kept in "poiOrders": orderId, userId, poiId, itemDesc, totalPrice, countNo, state "0" unpaid, orderType 2 ticket / 3 store).
 */
final class PoiRoutes {
	private static final String CF = CommonRoutes.CF;

	static void routes(BackendServer s) {
		Store st = s.store;
		s.route(CF + "poiInfo/getHotPoiList", r -> {
			double lng = r.dbl("gXaxis", 0), lat = r.dbl("gYaxis", 0);
			List<JsonObject> l = filter(st, city(r.str("city")), "", labels(r.str("labels") + "," + r.str("sub_labels")), "", lng, lat, 0);
			l.sort(Comparator.comparingInt((JsonObject p) -> -J.i(p, "hot")));
			return Res.ok(J.obj("count", l.size(), "list", hot(r.page(l, "pages", "count", 10), lng, lat)));
		});
		s.route(CF + "search/getPoiInfoList", r -> {
			double lng = r.dbl("xAxis", 0), lat = r.dbl("yAxis", 0);
			List<JsonObject> l = byDistance(filter(st, city(r.str("city")), r.str("type"), labels(r.str("poi_labels")),
					r.str("searchKeyWord"), lng, lat, r.dbl("distance", 0)), lng, lat);
			return Res.ok(J.obj("count", l.size(), "list", hot(r.page(l, "pages", "count", 10), lng, lat)));
		});
		s.route(CF + "poiInfo/getPoiInfoList", r -> {
			double lng = r.dbl("xAxis", 0), lat = r.dbl("yAxis", 0);
			List<JsonObject> l = byDistance(filter(st, city(r.str("city")), r.str("typeValue"), new ArrayList<>(),
					r.str("searchKeyWord"), lng, lat, 0), lng, lat);
			return Res.ok(J.obj("count", l.size(), "list", plain(r.page(l, "pages", "count", 10), lng, lat, r.str("searchKeyWord"))));
		});
		s.route(CF + "poiInfo/getPoiInfoMap", r -> {
			double mx = r.dbl("mapXaxis", r.dbl("xAxis", 0)), my = r.dbl("mapYaxis", r.dbl("yAxis", 0));
			List<JsonObject> l = byDistance(filter(st, "", r.str("type"), new ArrayList<>(), r.str("searchKeyWord"), mx, my, 20000), mx, my);
			return Res.ok(plain(Req.page(l, 1, 20), r.dbl("xAxis", mx), r.dbl("yAxis", my), r.str("searchKeyWord")));
		});
		s.route(CF + "poiInfo/getPoiInfo", r -> {
			JsonObject p = st.find("pois", "poiId", r.str("poiId"));
			return p == null ? Res.err("1002") : Res.ok(details(st, p));
		});
		s.route(CF + "poiInfo/getDyfooTicketNotice", r -> {
			JsonObject item = item(st, r.str("poiItemId"));
			return item == null ? Res.err("1002") : Res.ok(J.s(item, "notice"));
		});
		s.route(CF + "poiInfo/getDyfooTicketById", r -> {
			JsonObject item = item(st, r.str("poiItemId"));
			return item == null ? Res.err("1002") : Res.ok(ticket(item));
		});
		s.route(CF + "poiComment/getPoiCommentList", r -> {
			List<JsonObject> l = st.where("poiComments", "poiId", r.str("poiId"));
			l.sort(Comparator.comparing((JsonObject c) -> J.s(c, "createDate")).reversed());
			return Res.ok(J.obj("count", String.valueOf(l.size()), "list", r.page(l, "pages", "count", 10)));
		});
		s.route(CF + "poiComment/addPoiComment", r -> {
			String content = r.str("content");
			if (st.find("pois", "poiId", r.str("poiId")) == null || content.trim().isEmpty()) {
				return Res.err("1002");
			}
			if (content.length() > 255) {
				return Res.err("1006");
			}
			st.insert("poiComments", J.obj("poiId", r.str("poiId"), "content", content, "starLevel", r.str("starLevel", "5"),
					"createName", r.str("createName"), "createDate", Store.now()));
			return Res.ok();
		});
		s.route(CF + "poiOrder/addPoiOrder", r -> {
			JsonObject p = st.find("pois", "poiId", r.str("poiId"));
			int n = r.integer("countNo", 0);
			if (p == null || r.str("userId").isEmpty() || n < 1) {
				return Res.err("1002");
			}
			JsonObject item = r.str("productId").isEmpty() ? null : item(st, r.str("productId"));
			if (item != null && (n < J.i(item, "limitNumLow") || n > J.i(item, "limitNumHigh"))) {
				return Res.err("1006");
			}
			return Res.ok(order(st, r, p, "2", r.str("totalPrice")));
		});
		s.route(CF + "poiOrder/storePayOrder", r -> {
			JsonObject p = st.find("pois", "poiId", r.str("poiId"));
			double price = r.dbl("price", -1);
			if (p == null || price <= 0 || r.str("userId").isEmpty()) {
				return Res.err("1002");
			}
			int discount = J.s(p, "poi_discount").isEmpty() ? 100 : J.i(p, "poi_discount");
			String total = String.format("%.2f", price * discount / 100);
			String orderId = order(st, r, p, "3", total);
			return Res.ok(J.obj("orderId", orderId, "totalPrice", total, "dis_price", String.format("%.2f", price - Double.parseDouble(total))));
		});
	}

	private static String order(Store st, Req r, JsonObject poi, String orderType, String total) {
		String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + st.nextId();
		JsonObject o = J.obj("orderId", orderId, "orderType", orderType, "state", "0", "createDate", Store.now(),
				"poiName", J.s(poi, "poiName"), "totalPrice", total, "countNo", r.str("countNo", "1"));
		for (String k : new String[] {"userId", "poiId", "productId", "itemDesc", "name", "phone", "price", "beginDate", "endDate",
				"touristList", "idNumber", "orderDesc"}) {
			o.addProperty(k, r.str(k));
		}
		st.insert("poiOrders", o);
		return orderId;
	}

	/** City as the data names it: "深圳市" and "深圳" are the same; "null" is none. */
	static String city(String c) {
		c = c == null || "null".equals(c) ? "" : c.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	static List<String> labels(String csv) {
		List<String> l = new ArrayList<>();
		for (String x : csv.split(",")) {
			if (!x.trim().isEmpty()) {
				l.add(x.trim());
			}
		}
		return l;
	}

	/** POIs in city (any when ""), of typeValue type, with all the labels, the keyword in name or address, within maxMetres of (lng, lat) when > 0. */
	static List<JsonObject> filter(Store st, String city, String type, List<String> labels, String key, double lng, double lat, double maxMetres) {
		return st.where("pois", p -> {
			List<String> have = new ArrayList<>();
			for (JsonElement e : p.getAsJsonArray("labels")) {
				have.add(e.getAsString());
			}
			return (city.isEmpty() || city.equals(J.s(p, "city"))) && (type.isEmpty() || type.equals(J.s(p, "typeValue")))
					&& have.containsAll(labels) && (J.s(p, "poiName").contains(key) || J.s(p, "poiAddress").contains(key))
					&& (maxMetres <= 0 || (lng == 0 && lat == 0) || metres(p, lng, lat) <= maxMetres);
		});
	}

	static List<JsonObject> byDistance(List<JsonObject> l, double lng, double lat) {
		l.sort(Comparator.comparingDouble(p -> metres(p, lng, lat)));
		return l;
	}

	static double metres(JsonObject p, double lng, double lat) {
		double la1 = Math.toRadians(J.d(p, "gYaxis")), la2 = Math.toRadians(lat);
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(lng - J.d(p, "gXaxis")) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static String thumb(JsonObject p) {
		return "http://images.example:8099/poi/" + J.s(p, "poiId") + "_0.png";
	}

	/** The home.model.POIInfo shape (hot list, search/getPoiInfoList); lbs in km. */
	private static JsonArray hot(List<JsonObject> l, double lng, double lat) {
		JsonArray a = new JsonArray();
		for (JsonObject p : l) {
			a.add(J.obj("formatid", J.s(p, "poiId"), "formatname", J.s(p, "poiName"), "modelid", J.s(p, "typeValue"),
					"imgsmall", thumb(p), "ispay", J.i(p, "isPay"), "isDetail", J.s(p, "isDetail"), "rate", J.d(p, "rate"),
					"lbs", Math.round(metres(p, lng, lat)) / 1000.0, "gXaxis", J.d(p, "gXaxis"), "gYaxis", J.d(p, "gYaxis"),
					"poi_attributes", J.s(p, "poi_attributes"), "poi_stopbuytime", closing(p), "telno", J.s(p, "telNo"),
					"startplace", J.s(p, "poiAddress")));
		}
		return a;
	}

	/** The GetPoiInfoList.POIInfo shape (POIRequestUtils); distance in metres. */
	private static JsonArray plain(List<JsonObject> l, double lng, double lat, String key) {
		JsonArray a = new JsonArray();
		for (JsonObject p : l) {
			a.add(J.obj("poiId", J.s(p, "poiId"), "poiName", J.s(p, "poiName"), "poiAddress", J.s(p, "poiAddress"),
					"poiPrice", lowestPrice(p), "salesVolume", J.s(p, "salesVolume"), "poi_label", String.join(",", labelList(p)),
					"telNo", J.s(p, "telNo"), "searchKeyWord", key, "distance", Math.round(metres(p, lng, lat)),
					"gYaxis", J.d(p, "gYaxis"), "gXaxis", J.d(p, "gXaxis"), "thumbnail", thumb(p), "phoneNo", "", "phoneName", "",
					"isPay", J.i(p, "isPay"), "rate", J.s(p, "rate"), "isDetail", J.s(p, "isDetail")));
		}
		return a;
	}

	private static List<String> labelList(JsonObject p) {
		List<String> l = new ArrayList<>();
		p.getAsJsonArray("labels").forEach(e -> l.add(e.getAsString()));
		return l;
	}

	private static String lowestPrice(JsonObject p) {
		double min = -1;
		for (JsonElement e : p.getAsJsonArray("items")) {
			double v = J.d(e.getAsJsonObject(), "vipPrice");
			min = min < 0 || v < min ? v : min;
		}
		return min < 0 ? "" : String.valueOf(min);
	}

	private static JsonObject item(Store st, String itemId) {
		for (JsonObject p : st.where("pois", null)) {
			for (JsonElement e : p.getAsJsonArray("items")) {
				if (itemId.equals(J.s(e.getAsJsonObject(), "id"))) {
					JsonObject item = J.copy(e.getAsJsonObject());
					item.addProperty("poiId", J.s(p, "poiId"));
					return item;
				}
			}
		}
		return null;
	}

	private static JsonObject details(Store st, JsonObject p) {
		JsonArray imgs = new JsonArray(), items = new JsonArray();
		for (int i = 0; i < Math.max(1, J.i(p, "imgs")); i++) {
			imgs.add(J.obj("imgId", J.s(p, "poiId") + "_" + i, "imgUrl", "http://images.example:8099/poi/" + J.s(p, "poiId") + "_" + i + ".png",
					"imgDesc", J.s(p, "poiName")));
		}
		boolean idCard = false;
		for (JsonElement e : p.getAsJsonArray("items")) {
			JsonObject it = e.getAsJsonObject();
			idCard |= J.i(it, "drawType") == 3;
			items.add(J.obj("id", J.s(it, "id"), "price", J.d(it, "price"), "vipPrice", J.d(it, "vipPrice"),
					"explain", J.s(it, "explain"), "itemDesc", J.s(it, "itemDesc")));
		}
		return J.obj("poiId", J.s(p, "poiId"), "poiName", J.s(p, "poiName"), "poiAddress", J.s(p, "poiAddress"),
				"poiIntroduce", J.s(p, "intro"), "gXaxis", J.d(p, "gXaxis"), "gYaxis", J.d(p, "gYaxis"), "type", J.s(p, "typeValue"),
				"url", "http://share.example/poi.html?poiId=" + J.s(p, "poiId"), "tnPoiid", "", "thumbnail", thumb(p),
				"salesVolume", J.s(p, "salesVolume"), "tips", J.s(p, "tips"), "phoneName", "",
				"commentCount", String.valueOf(st.where("poiComments", "poiId", J.s(p, "poiId")).size()),
				"poi_stopBuyTime", closing(p),
				"isPay", J.i(p, "isPay"), "isIdCard", idCard ? 1 : 0, "pay_flag", J.i(p, "isPay"), "phoneNo", "",
				"telNo", J.s(p, "telNo"), "ascription", J.s(p, "ascription"), "attributes", J.s(p, "poi_attributes"),
				"poi_discount", J.s(p, "poi_discount").isEmpty() ? 100 : J.i(p, "poi_discount"), "imgList", imgs, "itemList", items);
	}

	/** When ticket sales stop: the end of the stored opening hours ("8:00-22:00" gives "22:00"). */
	private static String closing(JsonObject p) {
		String hours = J.s(p, "poi_stopbuytime");
		return hours.substring(hours.indexOf('-') + 1);
	}

	/** The POITicket shape with a price calendar for the next 30 days. */
	private static JsonObject ticket(JsonObject item) {
		JsonArray cal = new JsonArray();
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < 30; i++) {
			cal.add(J.obj("price", J.d(item, "vipPrice"), "departDate", f.format(c.getTime())));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		JsonObject t = J.copy(item);
		t.addProperty("certificateType", "1");
		t.add("itemInfoList", new JsonArray());
		t.add("priceCalendar", cal);
		return t;
	}
}
