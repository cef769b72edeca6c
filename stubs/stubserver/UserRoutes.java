package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Backend stand-in (see BackendServer), users: SMS codes (no SMS goes out: GET /stub/lastSmsCode?phone= gives the last one),
 * register, logins, profile and its updates, avatar, phone and card binding, invite codes and the upper user, appointments,
 * feedback, collections, car brands. Also loads data-users-lines-orders-shop.json (users, lines, orders, shop) into the Store.
 */
final class UserRoutes {
	private static final String CF = CommonRoutes.CF;
	static final String FILES = "http://files.example:8099";
	private static final Random RND = new Random();

	static void routes(BackendServer s) {
		Store st = s.store;
		load(st);
		s.route(CF + "smsUser/getSMSCode", r -> {
			String p = r.str("phone"), flag = r.str("flag");
			if (!p.matches("1\\d{10}")) {
				return Res.err("1011");
			}
			JsonObject u = st.find("users", "phone", p);
			if ("0".equals(flag) && u != null) {
				return Res.err("1013");
			}
			if ("1".equals(flag) && u == null) {
				return Res.err("1042");
			}
			st.object("smsCodes").add(p, J.obj("code", String.valueOf(100000 + RND.nextInt(900000)), "time", System.currentTimeMillis()));
			return Res.ok();
		});
		s.route("/stub/lastSmsCode", r -> Res.ok(J.s(st.object("smsCodes").getAsJsonObject(r.str("phone")), "code")));
		s.route(CF + "smsUser/addSMSUser", r -> {
			String p = r.str("phone"), e = code(st, p, r.str("sms_code"));
			if (e != null || r.str("password").isEmpty()) {
				return Res.err(e == null ? "1002" : e);
			}
			if (st.find("users", "phone", p) != null) {
				return Res.err("1013");
			}
			String id = st.nextId();
			st.insert("users", J.obj("userId", id, "phone", p, "password", r.str("password"), "nickName", "", "headPortrait", "",
					"clubId", r.str("club_id"), "registerDate", Store.now()));
			st.insert("coupons", J.obj("coupon_id", st.nextId(), "userId", id, "coupon_name", "新人红包", "money", "20.00", "using_limit", "0",
					"describe_one", "无门槛", "validity_began", LocalDate.now().toString(), "validity_end", LocalDate.now().plusDays(30).toString(),
					"state", "0", "shown", "0"));
			return Res.ok();
		});
		s.route(CF + "vipUser/login", r -> {
			JsonObject u = st.find("users", "phone", r.str("userName"));
			return u == null ? Res.err("1008") : !J.s(u, "password").equals(r.str("password")) ? Res.err("1009") : Res.ok(profile(u));
		});
		s.route(CF + "vipUser/loginBySmsCode", r -> {
			String e = code(st, r.str("phone"), r.str("sms_code"));
			JsonObject u = st.find("users", "phone", r.str("phone"));
			return e != null ? Res.err(e) : u == null ? Res.err("1042") : Res.ok(profile(u));
		});
		s.route(CF + "quickLogin/login", r -> {
			String open = r.str("openId"), type = r.str("type");
			if (open.isEmpty()) {
				return Res.err("1002");
			}
			List<JsonObject> l = st.where("users", u -> open.equals(J.s(u, "openId")) && type.equals(J.s(u, "openType")));
			JsonObject u = l.isEmpty() ? st.insert("users", J.obj("userId", st.nextId(), "phone", "", "password", "", "nickName", r.str("nickName"),
					"headPortrait", r.str("headPortrait"), "sex", r.str("sex"), "area", r.str("area"), "city", r.str("city"), "openId", open,
					"openType", type, "registerDate", Store.now())) : l.get(0);
			return Res.ok(profile(u));
		});
		s.route(CF + "vipUser/getUserInfoById", r -> {
			JsonObject u = user(st, r.str("userId"));
			return u == null ? Res.err("1008") : Res.ok(profile(u));
		});
		s.route(CF + "vipUser/updateUserInfo", r -> {
			JsonObject u = user(st, r.str("userId"));
			if (u == null) {
				return Res.err("1008");
			}
			String plate = r.str("plateNumber");
			if (!r.str("newPassword").isEmpty() && !J.s(u, "password").equals(r.str("user_pass"))) {
				return Res.err("1009");
			}
			if (!plate.isEmpty() && !plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z_0-9]{5}")) {
				return Res.err("1035");
			}
			if (r.str("name").length() > 16 || r.str("nickname").length() > 16 || r.str("carModel").length() > 20) {
				return Res.err("1006");
			}
			set(u, "password", r.str("newPassword"));
			set(u, "plateNumber", plate);
			set(u, "name", r.str("name"));
			set(u, "nickName", r.str("nickname"));
			set(u, "carModel", r.str("carModel"));
			set(u, "engineNumber", r.str("engineNumber"));
			return Res.ok();
		});
		s.route(CF + "vipUser/updatePassword", r -> {
			String e = code(st, r.str("phone"), r.str("sms_code"));
			JsonObject u = st.find("users", "phone", r.str("phone"));
			if (e != null || u == null || r.str("password").isEmpty()) {
				return Res.err(e != null ? e : u == null ? "1042" : "1002");
			}
			u.addProperty("password", r.str("password"));
			return Res.ok();
		});
		s.route(CF + "vipUser/updateHeadPortrait", r -> {
			JsonObject u = user(st, r.str("userId"));
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(r.str("imgBase64"));
			} catch (IllegalArgumentException e) {
				return Res.err("1007");
			}
			if (u == null || img.length == 0) {
				return Res.err(u == null ? "1008" : "1002");
			}
			String path = "/head_img/" + st.nextId() + "." + r.str("imgFormat", "jpg");
			st.files.put(path, img);
			u.addProperty("headPortrait", FILES + path);
			return Res.ok();
		});
		s.route(CF + "vipUser/bindPhone", r -> {
			JsonObject u = user(st, r.str("userId"));
			String e = code(st, r.str("phone"), r.str("sms_code"));
			if (e != null || u == null) {
				return Res.err(e != null ? e : "1008");
			}
			if (st.find("users", "phone", r.str("phone")) != null) {
				return Res.err("1013");
			}
			u.addProperty("phone", r.str("phone"));
			return Res.ok();
		});
		s.route(CF + "vipUser/bindUserCard", r -> {
			JsonObject u = user(st, r.str("userId"));
			String card = r.str("card"), plate = r.str("plateNum");
			if (u == null) {
				return Res.err("1008");
			}
			if (!card.matches("\\w{13}") || "0000000000000".equals(card)) {
				return Res.err("1015");
			}
			if (!st.where("users", o -> card.equals(J.s(o, "memberShipCard")) && o != u).isEmpty()) {
				return Res.err("1014");
			}
			if (!r.str("idCard").matches("\\d{15}|\\d{17}[\\dXx]")) {
				return Res.err("1036");
			}
			if (!plate.isEmpty() && !plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z_0-9]{5}")) {
				return Res.err("1035");
			}
			u.addProperty("memberShipCard", card);
			u.addProperty("idCard", r.str("idCard"));
			set(u, "name", r.str("name"));
			set(u, "plateNumber", plate);
			set(u, "sex", r.str("sex"));
			return Res.ok();
		});
		s.route(CF + "vipUser/getLowerList", r -> {
			JsonObject u = user(st, r.str("userId"));
			if (u == null) {
				return Res.err("1008");
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : st.where("users", "upperId", J.s(u, "userId"))) {
				l.add(J.obj("userId", J.s(o, "userId"), "registerDate", J.s(o, "registerDate"), "name", nick(o), "headPortrait", J.s(o, "headPortrait")));
			}
			return Res.ok(J.obj("count", String.valueOf(l.size()), "code", J.s(u, "invite_code"), "flag", J.s(u, "inviteFlag").isEmpty() ? "0" : "1",
					"list", r.page(l, "pages", "count", 5)));
		});
		s.route(CF + "invitation/addInvitation", r -> {
			JsonObject u = user(st, r.str("userId"));
			if (u == null || !J.s(u, "inviteFlag").isEmpty()) {
				return Res.err(u == null ? "1008" : "1064");
			}
			u.addProperty("inviteFlag", "1");
			u.addProperty("invite_code", "EJY" + J.s(u, "userId"));
			return Res.ok();
		});
		s.route(CF + "invitation/getMyUpper", r -> {
			JsonObject u = user(st, r.str("userId")), up = u == null ? null : user(st, J.s(u, "upperId"));
			return u == null ? Res.err("1008") : Res.ok(up == null ? "" : upper(up));
		});
		s.route(CF + "invitation/getUpperByCode", r -> {
			JsonObject up = r.str("code").isEmpty() ? null : st.find("users", "invite_code", r.str("code").toUpperCase());
			return up == null ? Res.err("1031") : Res.ok(upper(up));
		});
		s.route(CF + "invitation/bindUpperUser", r -> {
			JsonObject u = user(st, r.str("userId")), up = user(st, r.str("upperId"));
			if (u == null || up == null) {
				return Res.err(u == null ? "1008" : "1031");
			}
			if (u == up) {
				return Res.err("1065");
			}
			for (JsonObject x = up; x != null; x = user(st, J.s(x, "upperId"))) {
				if (x == u) {
					return Res.err("1067");
				}
			}
			u.addProperty("upperId", J.s(up, "userId"));
			return Res.ok();
		});
		s.route(CF + "appData/getDataType", r -> Res.ok(J.arr(st.where("dataTypes", "dataTypeId", r.str("dataTypeId")))));
		s.route(CF + "reservation/addReservation", r -> {
			String text = r.str("reservation_content");
			if (user(st, r.str("user_id")) == null || text.trim().isEmpty() || r.str("reservation_type").isEmpty()) {
				return Res.err("1002");
			}
			if (text.length() > 200) {
				return Res.err("1006");
			}
			st.insert("reservations", J.obj("user_id", r.str("user_id"), "reservation_type", r.str("reservation_type"),
					"reservation_content", text, "createDate", Store.now()));
			return Res.ok();
		});
		s.route(CF + "feedback/insertFeedback", r -> {
			String text = r.str("feedback_content");
			if (text.trim().isEmpty()) {
				return Res.err("1002");
			}
			if (text.length() > 500) {
				return Res.err("1006");
			}
			st.insert("feedbacks", J.obj("user_id", r.str("user_id"), "feedback_content", text, "createDate", Store.now()));
			return Res.ok();
		});
		s.route(CF + "interested/getInterestedList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject i : st.where("interests", "userId", r.str("userId"))) {
				JsonObject f = st.find("formats", "formatId", J.s(i, "formatId"));
				if (f != null) {
					l.add(LineRoutes.row(st, f));
				}
			}
			Collections.reverse(l);
			return Res.ok(J.obj("count", l.size(), "list", r.page(l, "pages", "count", 10)));
		});
		s.route(CF + "car/getCarBrandList", r -> Res.ok(st.table("carBrands")));
		s.route(CF + "car/getCarModerList", r -> Res.ok(J.arr(st.where("carModels", "car_brand_id", r.str("car_brand_id")))));
	}

	static JsonObject user(Store st, String id) {
		return id.isEmpty() ? null : st.find("users", "userId", id);
	}

	/** The name the app shows for a user: nickname, else name, else phone. */
	static String nick(JsonObject u) {
		for (String k : new String[] {"nickName", "name", "phone"}) {
			if (!J.s(u, k).isEmpty()) {
				return J.s(u, k);
			}
		}
		return "";
	}

	/** The user as login and getUserInfoById answer it. */
	private static JsonObject profile(JsonObject u) {
		JsonObject o = J.obj("user_id", J.s(u, "userId"), "nickname", J.s(u, "nickName"), "memberShipCard",
				J.s(u, "memberShipCard").isEmpty() ? "0000000000000" : J.s(u, "memberShipCard"), "levelDesc", J.s(u, "levelDesc").isEmpty() ? "A" : J.s(u, "levelDesc"));
		for (String k : new String[] {"phone", "name", "headPortrait", "invite_code", "carModel", "sex", "plateNumber", "idCard", "vehicleBrand"}) {
			o.addProperty(k, J.s(u, k));
		}
		return o;
	}

	private static JsonObject upper(JsonObject u) {
		return J.obj("user_id", J.s(u, "userId"), "invite_code", J.s(u, "invite_code"), "name", J.s(u, "name"), "phone", J.s(u, "phone"),
				"headPortrait", J.s(u, "headPortrait"), "nickname", J.s(u, "nickName"));
	}

	private static void set(JsonObject u, String k, String v) {
		if (!v.isEmpty()) {
			u.addProperty(k, v);
		}
	}

	/** null when code is the last one sent to phone within 10 minutes (then it is used up), else the errCode. */
	private static String code(Store st, String phone, String code) {
		JsonObject c = st.object("smsCodes").getAsJsonObject(phone);
		if (c == null || !J.s(c, "code").equals(code)) {
			return "1016";
		}
		st.object("smsCodes").remove(phone);
		return System.currentTimeMillis() - Long.parseLong(J.s(c, "time")) > 600000 ? "1012" : null;
	}

	/** Adds data-users-lines-orders-shop.json: its tables are appended to those of data.json, "+20d"/"-1d" become dates from today. */
	private static void load(Store st) {
		try {
			InputStream in = Store.class.getResourceAsStream("/stubserver/data-users-lines-orders-shop.json");
			if (in == null) {
				File main = new File(System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
				in = Files.newInputStream(new File(main.getAbsoluteFile().getParentFile(), "data-users-lines-orders-shop.json").toPath());
			}
			try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(rd).getAsJsonObject().entrySet()) {
					JsonElement v = dates(e.getValue()), have = st.data.get(e.getKey());
					if (have != null && have.isJsonArray() && v.isJsonArray()) {
						have.getAsJsonArray().addAll(v.getAsJsonArray());
					} else {
						st.data.add(e.getKey(), v);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot read data-users-lines-orders-shop.json", e);
		}
		LineRoutes.syncLines(st);
	}

	private static JsonElement dates(JsonElement e) {
		if (e.isJsonArray()) {
			JsonArray a = new JsonArray();
			for (JsonElement x : e.getAsJsonArray()) {
				a.add(dates(x));
			}
			return a;
		}
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			for (String k : new ArrayList<>(o.keySet())) {
				o.add(k, dates(o.get(k)));
			}
			return o;
		}
		String v = e.isJsonPrimitive() ? e.getAsString() : "";
		return v.matches("[+-]\\d+d") ? new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(v.substring(0, v.length() - 1).replace("+", ""))).toString()) : e;
	}
}
