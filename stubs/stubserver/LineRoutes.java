package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in (see BackendServer), lines: "formats" (a line: creatorType/formatType "1" a club's paid route, "0" a
 * user's formation; labelKey = label keys; plan and strategy rows), "releases" (its departures), "members" (rl_id, releaseId,
 * userId, flag "0" leader / "1" member, token and tokenLimit for inviting, invitedBy, orderNo), "interests", "messages".
 * Lists, detail, its tips and plan pages, likes, messages, join, create, plan/guide/info updates, members, invitations,
 * passphrase joins, my lines, leave and disband. Keeps the shared "lines" table (search rows) in step.
 */
final class LineRoutes {
	private static final String CF = CommonRoutes.CF, CL = CF + "clubFormatInfo/", MY = CF + "myFormat/";
	private static final String PAGES = "http://server.example/CarFormat_Server/html/";

	static void routes(BackendServer s) {
		Store st = s.store;
		BackendServer.Route list = r -> {
			String type = r.str("formatType"), from = PoiRoutes.city(r.str("startPlace")), to = PoiRoutes.city(r.str("endPlace"));
			String name = r.str("formatName"), date = r.str("startDate"), label = r.str("labelId");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject f : st.where("formats", null)) {
				if ((type.isEmpty() || type.equals(J.s(f, "formatType"))) && J.s(f, "startPlace").contains(from) && J.s(f, "endPlace").contains(to)
						&& J.s(f, "formatName").contains(name) && (label.isEmpty() || Arrays.asList(J.s(f, "labelKey").split(",")).contains(label))
						&& releases(st, J.s(f, "formatId")).stream().anyMatch(x -> J.s(x, "startDate").compareTo(date) >= 0)) {
					l.add(row(st, f));
				}
			}
			l.sort(Comparator.comparing((JsonObject f) -> J.s(f, "createDate")).reversed());
			return Res.ok(J.obj("count", String.valueOf(l.size()), "list", r.page(l, "pages", "count", 10)));
		};
		s.route(CL + "v2/getList", list);
		s.route(CL + "getFormatList", list);
		s.route(CF + "appBanner/getAppBannerList", r -> Res.ok(st.table("lineBanners")));
		s.route(CL + "getFormatTypeList", r -> Res.ok(J.obj("list", st.table("formatTypes"))));
		s.route(CL + "getRecommendImgList", r -> Res.ok(J.arr(Collections.singletonList(
				J.obj("typeName", "推荐封面", "list", st.where("recommendImgs", "type", "1"))))));
		s.route(CL + "getFormat", r -> {
			JsonObject f = format(st, r.str("formatId"));
			if (f == null) {
				return Res.err("1038");
			}
			String id = J.s(f, "formatId"), u = r.str("userId");
			JsonObject o = row(st, f);
			JsonArray rels = new JsonArray();
			for (JsonObject x : releases(st, id)) {
				JsonObject m = member(st, J.s(x, "releaseId"), u), c = x.deepCopy();
				c.addProperty("userCount", String.valueOf(userCount(st, J.s(x, "releaseId"))));
				c.addProperty("userFlag", J.s(m, "flag"));
				c.addProperty("rl_id", J.s(m, "rl_id"));
				rels.add(c);
			}
			o.add("clubReleaseVOs", rels);
			o.addProperty("interested", interested(st, id, u) ? "1" : "0");
			o.addProperty("formatUrl", "http://share.example/html/line.html?formatId=" + id);
			o.addProperty("palnUrl", PAGES + "plan.html?releaseId=");
			o.addProperty("tipsurl", PAGES + "tips.html?formatId=" + id);
			return Res.ok(o);
		});
		s.route(CF + "html/tips.html", r -> {
			JsonObject f = format(st, r.str("formatId"));
			return f == null ? Res.notFound() : page(Arrays.asList("注意事项：" + J.s(f, "attention"), "备注：" + J.s(f, "remarks")));
		});
		s.route(CF + "html/plan.html", r -> {
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId")), f = rel == null ? null : format(st, J.s(rel, "formatId"));
			List<String> l = new ArrayList<>();
			for (JsonElement e : f == null || !f.has("plan") ? new JsonArray() : f.getAsJsonArray("plan")) {
				JsonObject p = e.getAsJsonObject();
				l.add("第" + J.s(p, "daysNo") + "天 " + J.s(p, "arriveTime") + " " + J.s(p, "placeName"));
			}
			return f == null ? Res.notFound() : page(l);
		});
		s.route(CF + "messageBoard/getMessageBoardList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : st.where("messages", "formatId", r.str("formatId"))) {
				JsonObject o = m.deepCopy(), u = UserRoutes.user(st, J.s(m, "userId"));
				o.addProperty("nickName", u == null ? "" : UserRoutes.nick(u));
				o.addProperty("name", J.s(u, "name"));
				o.addProperty("headPortrait", J.s(u, "headPortrait"));
				l.add(0, o);
			}
			return Res.ok(J.obj("count", l.size(), "list", r.page(l, "pages", "count", 5)));
		});
		s.route(CF + "messageBoard/addMessageBoard", r -> {
			String text = r.str("message_board");
			if (format(st, r.str("formatId")) == null || UserRoutes.user(st, r.str("userId")) == null || text.trim().isEmpty()) {
				return Res.err("1002");
			}
			if (text.length() > 200) {
				return Res.err("1006");
			}
			st.insert("messages", J.obj("formatId", r.str("formatId"), "userId", r.str("userId"), "message_board", text, "message_board_date",
					Store.now(), "message_board_state", "0", "message_answer", "", "message_answer_date", ""));
			return Res.ok();
		});
		s.route(CL + "updateInterested", r -> {
			JsonObject f = format(st, r.str("formatId"));
			String u = r.str("userId");
			if (f == null || u.isEmpty()) {
				return Res.err(f == null ? "1038" : "1002");
			}
			boolean has = interested(st, J.s(f, "formatId"), u), add = "0".equals(r.str("flag"));
			if (add != has) {
				if (add) {
					st.insert("interests", J.obj("formatId", J.s(f, "formatId"), "userId", u));
				} else {
					st.remove("interests", i -> J.s(i, "formatId").equals(J.s(f, "formatId")) && J.s(i, "userId").equals(u));
				}
				f.addProperty("interested_num", String.valueOf(Math.max(0, J.i(f, "interested_num") + (add ? 1 : -1))));
			}
			return Res.ok();
		});
		s.route(CL + "addFormat", r -> {
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId"));
			String u = r.str("userId");
			if (rel == null || UserRoutes.user(st, u) == null) {
				return Res.err(rel == null ? "1022" : "1002");
			}
			if (member(st, J.s(rel, "releaseId"), u) != null) {
				return Res.err("1005");
			}
			if (userCount(st, J.s(rel, "releaseId")) >= J.i(format(st, J.s(rel, "formatId")), "upperLimit")) {
				return Res.err("1021");
			}
			return Res.ok(J.s(join(st, J.s(rel, "releaseId"), u, "1", ""), "rl_id"));
		});
		s.route(CL + "getFormatPlan", r -> {
			JsonObject f = format(st, r.str("formatId"));
			return f == null ? Res.err("1038") : Res.ok(f.has("plan") ? f.get("plan") : new JsonArray());
		});
		s.route(CF + "clubStrategy/getStrategyList", r -> {
			JsonObject f = format(st, r.str("formatId"));
			return f == null ? Res.err("1038") : Res.ok(J.obj("list", f.has("strategy") ? f.get("strategy") : new JsonArray()));
		});
		s.route(CL + "getFormatUser", r -> {
			if (st.find("releases", "releaseId", r.str("releaseId")) == null) {
				return Res.err("1022");
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : st.where("members", "releaseId", r.str("releaseId"))) {
				JsonObject u = UserRoutes.user(st, J.s(m, "userId"));
				JsonObject o = J.obj("userId", J.s(m, "userId"), "nickName", u == null ? "" : UserRoutes.nick(u), "headPortrait", J.s(u, "headPortrait"),
						"phone", J.s(u, "phone"), "joinDate", J.s(m, "joinDate"), "state", "0", "flag", J.s(m, "flag"));
				l.add("0".equals(J.s(m, "flag")) ? 0 : l.size(), o);
			}
			return Res.ok(l);
		});
		s.route(CL + "getMyFormatInfo", r -> {
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId")), f = rel == null ? null : format(st, J.s(rel, "formatId"));
			if (f == null) {
				return Res.err("1022");
			}
			JsonObject o = row(st, f), m = member(st, J.s(rel, "releaseId"), r.str("userId"));
			for (String k : new String[] {"startDate", "endDate", "adultPrice", "childPrice", "leaderName"}) {
				o.addProperty(k, J.s(rel, k));
			}
			o.addProperty("totalDays", String.valueOf(days(rel)));
			o.addProperty("userCount", String.valueOf(userCount(st, J.s(rel, "releaseId"))));
			o.addProperty("interested", interested(st, J.s(f, "formatId"), r.str("userId")) ? "1" : "0");
			o.addProperty("clubName", "e驾游");
			o.addProperty("tipsurl", PAGES + "tips.html?formatId=" + J.s(f, "formatId"));
			o.addProperty("palnurl", PAGES + "plan.html?releaseId=" + J.s(rel, "releaseId"));
			o.addProperty("token", J.s(m, "token"));
			return Res.ok(o);
		});
		s.route(CL + "getInvitationList", r -> {
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId")), m = rel == null ? null : member(st, J.s(rel, "releaseId"), r.str("userId"));
			if (m == null) {
				return Res.err(rel == null ? "1022" : "1057");
			}
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject i : invitees(st, m)) {
				JsonObject u = UserRoutes.user(st, J.s(i, "userId"));
				l.add(J.obj("name", u == null ? "" : UserRoutes.nick(u), "headPortrait", J.s(u, "headPortrait"), "createDate", J.s(i, "joinDate"),
						"user_id", J.s(i, "userId")));
			}
			return Res.ok(J.obj("count", String.valueOf(limit(st, m)), "list", l));
		});
		s.route(CL + "addFormatByToken", r -> {
			String token = r.str("token").trim(), u = r.str("userId");
			if (token.isEmpty() || UserRoutes.user(st, u) == null) {
				return Res.err(token.isEmpty() ? "1033" : "1002");
			}
			JsonObject by = st.find("members", "token", token);
			JsonObject rel = by == null ? null : st.find("releases", "releaseId", J.s(by, "releaseId"));
			if (rel == null) {
				return Res.err("1030");
			}
			if (J.s(rel, "endDate").compareTo(LocalDate.now().toString()) < 0) {
				return Res.err("1058");
			}
			if (member(st, J.s(rel, "releaseId"), u) != null) {
				return Res.err("1005");
			}
			if (invitees(st, by).size() >= limit(st, by)) {
				return Res.err("1056");
			}
			if (userCount(st, J.s(rel, "releaseId")) >= J.i(format(st, J.s(rel, "formatId")), "upperLimit")) {
				return Res.err("1021");
			}
			join(st, J.s(rel, "releaseId"), u, "1", J.s(by, "userId"));
			return Res.ok();
		});
		s.route(MY + "getMyFormatList", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : st.where("members", "userId", r.str("userId"))) {
				JsonObject rel = st.find("releases", "releaseId", J.s(m, "releaseId")), f = rel == null ? null : format(st, J.s(rel, "formatId"));
				if (f != null) {
					l.add(J.obj("rl_id", J.s(m, "rl_id"), "releaseId", J.s(rel, "releaseId"), "formatId", J.s(f, "formatId"), "imgSmall", J.s(f, "imgSmall"),
							"formatName", J.s(f, "formatName"), "startDate", J.s(rel, "startDate"), "upperLimit", J.s(f, "upperLimit"),
							"userCount", String.valueOf(userCount(st, J.s(rel, "releaseId"))), "creatorType", J.s(f, "creatorType"),
							"leaderName", J.s(rel, "leaderName"), "orderNo", J.s(m, "orderNo"), "creatorId", J.s(f, "creatorId"), "charGroupId", "",
							"flag", J.s(m, "flag"), "joinDate", J.s(m, "joinDate")));
				}
			}
			l.sort(Comparator.comparing((JsonObject o) -> J.s(o, "joinDate")).reversed());
			return Res.ok(J.obj("count", String.valueOf(l.size()), "list", r.page(l, "pages", "count", 10)));
		});
		s.route(MY + "deleteFormatInfo", r -> {
			JsonObject m = member(st, r.str("releaseId"), r.str("userId"));
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId")), f = rel == null ? null : format(st, J.s(rel, "formatId"));
			if (m == null || f == null || !"0".equals(J.s(m, "flag")) || !"0".equals(J.s(f, "creatorType"))) {
				return Res.err("1004");
			}
			String rid = J.s(rel, "releaseId"), fid = J.s(f, "formatId");
			st.remove("members", x -> J.s(x, "releaseId").equals(rid));
			st.remove("releases", x -> J.s(x, "releaseId").equals(rid));
			if (releases(st, fid).isEmpty()) {
				for (String t : new String[] {"formats", "interests", "messages"}) {
					st.remove(t, x -> J.s(x, "formatId").equals(fid));
				}
			}
			syncLines(st);
			return Res.ok();
		});
		BackendServer.Route leave = r -> {
			JsonObject m = member(st, r.str("releaseId"), r.str("userId"));
			if (m == null || "0".equals(J.s(m, "flag"))) {
				return Res.err(m == null ? "1057" : "1028");
			}
			st.remove("members", x -> x == m);
			return Res.ok();
		};
		s.route(MY + "deleteFormatUser", leave);
		s.route(MY + "deleteInvitationUser", leave);
		s.route(MY + "addFormatInfo2", r -> {
			String u = r.str("userId"), start = r.str("startDate");
			JsonArray plan = rows(r.str("plan"));
			if (UserRoutes.user(st, u) == null || r.str("formatName").trim().isEmpty() || !start.matches("\\d{4}-\\d{2}-\\d{2}") || plan == null
					|| rows(r.str("strategy")) == null) {
				return Res.err("1002");
			}
			String bad = check(r);
			if (bad != null) {
				return Res.err(bad);
			}
			String id = st.nextId(), rid = st.nextId(), end = r.str("endDate", start);
			JsonObject f = J.obj("formatId", id, "formatType", "0", "creatorType", "0", "creatorId", u, "clubId", "", "labelKey", r.str("label"),
					"upperLimit", r.str("upperLimit", "10"), "refPrice", r.str("refPrice", "0"), "interested_num", "0", "line_symbol", "",
					"line_symbol_type", "", "createDate", Store.now(), "plan", number(plan), "strategy", rows(r.str("strategy")));
			for (String k : new String[] {"formatName", "imgSmall", "startPlace", "endPlace", "remarks", "attention"}) {
				f.addProperty(k, r.str(k));
			}
			f.addProperty("imgSmall", image(f, r.str("imgSmall")));
			st.insert("formats", f);
			st.insert("releases", J.obj("releaseId", rid, "formatId", id, "startDate", start, "endDate", end, "deadline", start,
					"adultPrice", "0.00", "childPrice", "0.00", "leaderId", u, "leaderName", r.str("leaderName"), "leaderPhone", r.str("leaderPhone"),
					"releaseState", "1"));
			JsonObject m = join(st, rid, u, "0", "");
			String token;
			do {
				token = String.valueOf(100000 + (int) (Math.random() * 900000));
			} while (st.find("members", "token", token) != null);
			m.addProperty("token", token);
			syncLines(st);
			return Res.ok(id);
		});
		s.route(MY + "updateFormatInfo", r -> {
			JsonObject rel = st.find("releases", "releaseId", r.str("releaseId")), f = rel == null ? null : format(st, J.s(rel, "formatId"));
			JsonObject m = rel == null ? null : member(st, J.s(rel, "releaseId"), r.str("userId"));
			if (f == null || m == null || !"0".equals(J.s(m, "flag"))) {
				return Res.err(f == null ? "1022" : "1004");
			}
			if (!"0".equals(J.s(f, "creatorType"))) {
				return Res.err("1039");
			}
			String bad = check(r);
			if (bad != null || r.integer("upperLimit", 0) < userCount(st, J.s(rel, "releaseId"))) {
				return Res.err(bad != null ? bad : "1046");
			}
			for (String k : new String[] {"formatName", "startPlace", "endPlace", "upperLimit", "remarks", "attention", "refPrice"}) {
				if (!r.str(k).isEmpty() || "remarks".equals(k) || "attention".equals(k)) {
					f.addProperty(k, r.str(k));
				}
			}
			f.addProperty("labelKey", r.str("label"));
			f.addProperty("imgSmall", image(f, r.str("imgSmall")));
			dates(st, f, r.str("startDate"), r.str("endDate"));
			syncLines(st);
			return Res.ok();
		});
		s.route(MY + "updateFormatPlan2", r -> {
			JsonObject f = format(st, r.str("formatId"));
			JsonArray plan = rows(r.str("plan"));
			if (f == null || !leader(st, f, r.str("userId"))) {
				return Res.err(f == null ? "1038" : "1004");
			}
			if (plan == null) {
				return Res.err("1002");
			}
			int days = 0;
			for (JsonElement e : plan) {
				days = Math.max(days, J.i(e.getAsJsonObject(), "daysNo"));
			}
			if (days > 99) {
				return Res.err("1047");
			}
			f.add("plan", number(plan));
			dates(st, f, r.str("startDate"), r.str("endDate"));
			syncLines(st);
			return Res.ok();
		});
		s.route(MY + "updateFormatStrategy", r -> {
			JsonObject f = format(st, r.str("formatId"));
			JsonArray guide = rows(r.str("strategy"));
			if (f == null || !leader(st, f, r.str("userId"))) {
				return Res.err(f == null ? "1038" : "1004");
			}
			if (guide == null) {
				return Res.err("1002");
			}
			f.add("strategy", guide);
			return Res.ok();
		});
	}

	/** The line's tips and plan pages (PAGES): plain HTML, a paragraph a line of text. */
	private static Res page(List<String> lines) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
		for (String x : lines) {
			b.append("<p>").append(x.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
		}
		return Res.html(b.append("</body></html>").toString());
	}

	static JsonObject format(Store st, String id) {
		return st.find("formats", "formatId", id);
	}

	/** The format's releases by start date. */
	static List<JsonObject> releases(Store st, String formatId) {
		List<JsonObject> l = st.where("releases", "formatId", formatId);
		l.sort(Comparator.comparing((JsonObject x) -> J.s(x, "startDate")));
		return l;
	}

	static JsonObject member(Store st, String releaseId, String userId) {
		List<JsonObject> l = st.where("members", m -> J.s(m, "releaseId").equals(releaseId) && J.s(m, "userId").equals(userId));
		return l.isEmpty() ? null : l.get(0);
	}

	static int userCount(Store st, String releaseId) {
		return st.where("members", "releaseId", releaseId).size();
	}

	static JsonObject join(Store st, String releaseId, String userId, String flag, String invitedBy) {
		return st.insert("members", J.obj("rl_id", st.nextId(), "releaseId", releaseId, "userId", userId, "flag", flag, "invitedBy", invitedBy,
				"joinDate", Store.now()));
	}

	/** A format as the lists show it (ClubFormat, InterestedFormat): its own fields plus the first release's date and price. */
	static JsonObject row(Store st, JsonObject f) {
		JsonObject o = f.deepCopy();
		o.remove("plan");
		o.remove("strategy");
		List<JsonObject> rels = releases(st, J.s(f, "formatId"));
		JsonObject first = rels.isEmpty() ? new JsonObject() : rels.get(0);
		double min = rels.isEmpty() ? 0 : Double.MAX_VALUE;
		int sold = 0;
		for (JsonObject x : rels) {
			min = Math.min(min, J.d(x, "adultPrice"));
			sold += st.where("members", m -> J.s(m, "releaseId").equals(J.s(x, "releaseId")) && !"0".equals(J.s(m, "flag"))).size();
		}
		StringBuilder names = new StringBuilder();
		for (String k : J.s(f, "labelKey").split(",")) {
			JsonObject t = st.find("formatTypes", "value", k);
			if (!k.isEmpty()) {
				names.append(names.length() > 0 ? "," : "").append(t == null ? k : J.s(t, "typeDesc"));
			}
		}
		o.addProperty("label", names.toString());
		o.addProperty("startDate", J.s(first, "startDate"));
		o.addProperty("totalDays", String.valueOf(days(first)));
		o.addProperty("minMoney", OrderRoutes.money(min));
		o.addProperty("refprice", J.s(f, "refPrice"));
		o.addProperty("volume_temp", String.valueOf(sold));
		o.addProperty("state", "1");
		return o;
	}

	/** Rebuilds the shared "lines" table (search/getList rows in the app's SearchData shape) from the formats. */
	static void syncLines(Store st) {
		JsonArray a = new JsonArray();
		for (JsonObject f : st.where("formats", null)) {
			List<JsonObject> rels = releases(st, J.s(f, "formatId"));
			JsonObject x = rels.isEmpty() ? new JsonObject() : rels.get(0);
			a.add(J.obj("solr_type_id", "1", "id", J.s(f, "formatId"), "formatid", J.s(f, "formatId"), "formatname", J.s(f, "formatName"),
					"type_id", J.s(f, "formatType"), "startplace", J.s(f, "startPlace"), "endplace", J.s(f, "endPlace"), "imgsmall", J.s(f, "imgSmall"),
					"startdate", J.s(x, "startDate"), "enddate", J.s(x, "endDate"), "totaldays", String.valueOf(days(x)), "upperlimit", J.s(f, "upperLimit"),
					"adultprice", J.s(x, "adultPrice"), "childprice", J.s(x, "childPrice"), "createdate", J.s(f, "createDate")));
		}
		st.data.add("lines", a);
	}

	private static int days(JsonObject rel) {
		try {
			return (int) ChronoUnit.DAYS.between(LocalDate.parse(J.s(rel, "startDate")), LocalDate.parse(J.s(rel, "endDate"))) + 1;
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean interested(Store st, String formatId, String userId) {
		return !st.where("interests", i -> J.s(i, "formatId").equals(formatId) && J.s(i, "userId").equals(userId)).isEmpty();
	}

	private static boolean leader(Store st, JsonObject f, String userId) {
		for (JsonObject x : releases(st, J.s(f, "formatId"))) {
			if ("0".equals(J.s(member(st, J.s(x, "releaseId"), userId), "flag"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JsonObject> invitees(Store st, JsonObject m) {
		return st.where("members", x -> J.s(x, "releaseId").equals(J.s(m, "releaseId")) && J.s(x, "invitedBy").equals(J.s(m, "userId")));
	}

	/** How many the member may invite by token: a formation's leader up to its size, a buyer as stored with the order. */
	private static int limit(Store st, JsonObject m) {
		JsonObject rel = st.find("releases", "releaseId", J.s(m, "releaseId"));
		JsonObject f = rel == null ? null : format(st, J.s(rel, "formatId"));
		return f != null && "0".equals(J.s(f, "creatorType")) && "0".equals(J.s(m, "flag")) ? J.i(f, "upperLimit") - 1 : J.i(m, "tokenLimit");
	}

	/** Checks shared by create and update: at most 3 labels, an upper limit of 1..999, the end not before the start. */
	private static String check(Req r) {
		if (r.str("label").split(",").length > 3) {
			return "1045";
		}
		if (r.integer("upperLimit", 10) < 1 || r.integer("upperLimit", 10) > 999) {
			return "1006";
		}
		return !r.str("endDate").isEmpty() && r.str("endDate").compareTo(r.str("startDate")) < 0 ? "1002" : null;
	}

	/** The cover as a URL: the app sends an upload's file name (or, on update, the last part of the old URL). */
	private static String image(JsonObject f, String name) {
		String old = J.s(f, "imgSmall");
		return name.isEmpty() || name.startsWith("http") ? name : old.endsWith("/" + name) ? old : UserRoutes.FILES + "/format_img/" + name;
	}

	/** The new dates for all of the format's releases (a formation has one). */
	private static void dates(Store st, JsonObject f, String start, String end) {
		for (JsonObject x : releases(st, J.s(f, "formatId"))) {
			if (!start.isEmpty()) {
				x.addProperty("startDate", start);
				x.addProperty("deadline", start);
			}
			if (!end.isEmpty()) {
				x.addProperty("endDate", end);
			}
		}
	}

	/** A JSON array of objects sent as a param ("" is empty), or null when it is not one. */
	private static JsonArray rows(String json) {
		try {
			JsonElement e = json.trim().isEmpty() ? new JsonArray() : JsonParser.parseString(json);
			for (JsonElement x : e.getAsJsonArray()) {
				x.getAsJsonObject();
			}
			return e.getAsJsonArray();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static JsonArray number(JsonArray plan) {
		int n = 1;
		for (JsonElement e : plan) {
			e.getAsJsonObject().addProperty("planId", n++);
		}
		return plan;
	}
}
