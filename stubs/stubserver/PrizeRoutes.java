package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Backend stand-in (see BackendServer), treasure hunt and gifts: "durings" (hunt areas of a line release, with start_time/end_time), "duringPrizes"
 * (prize_num left), "prizes", and the won "prizeRecords" (get_code, get_type "0" unclaimed / "1" claimed / "2" expired, get_date = deadline).
 */
final class PrizeRoutes {
	private static final String CF = CommonRoutes.CF;
	private static final Random RANDOM = new Random();

	static void routes(BackendServer s) {
		Store st = s.store;
		s.route(CF + "prizeDuring/getDuringPrizeList", r -> {
			String type = r.str("during_type"), userId = r.str("userId");
			JsonArray list = new JsonArray();
			for (JsonObject d : st.where("durings", d -> r.str("releaseId").equals(J.s(d, "releaseId")) && (type.isEmpty() || type.equals(J.s(d, "during_type"))))) {
				JsonObject row = J.copy(d);
				JsonArray prizes = new JsonArray();
				for (JsonObject dp : st.where("duringPrizes", "during_id", J.s(d, "during_id"))) {
					JsonObject p = prize(st, dp);
					p.addProperty("start_time", J.s(d, "start_time"));
					p.addProperty("end_time", J.s(d, "end_time"));
					p.addProperty("flag", record(st, userId, J.s(dp, "during_prize_id")) == null ? 0 : 1);
					prizes.add(p);
				}
				row.add("duringPrizeList", prizes);
				list.add(row);
			}
			return Res.ok(J.obj("count", list.size(), "list", list));
		});
		s.route(CF + "prizeRecord/addMyPrize", r -> {
			JsonObject d = st.find("durings", "during_id", r.str("during_id"));
			JsonObject dp = st.find("duringPrizes", "during_prize_id", r.str("during_prize_id"));
			String userId = r.str("userId"), now = Store.now();
			if (d == null || dp == null || userId.isEmpty()) {
				return Res.err("1068");
			}
			if (now.compareTo(J.s(d, "start_time")) < 0) {
				return Res.err("1072");
			}
			if (now.compareTo(J.s(d, "end_time")) > 0) {
				return Res.err("1071");
			}
			if (record(st, userId, J.s(dp, "during_prize_id")) != null) {
				return Res.err("1069");
			}
			if (J.i(dp, "prize_num") <= 0) {
				return Res.err("1070");
			}
			dp.addProperty("prize_num", String.valueOf(J.i(dp, "prize_num") - 1));
			st.insert("prizeRecords", J.obj("recordId", st.nextId(), "userId", userId, "during_id", J.s(d, "during_id"),
					"prize_id", J.s(dp, "prize_id"), "during_prize_id", J.s(dp, "during_prize_id"),
					"get_code", String.valueOf(100000 + RANDOM.nextInt(900000)), "get_type", "0", "get_date", J.s(d, "end_time"), "createDate", now));
			return Res.ok();
		});
		s.route(CF + "prizeRecord/getPrizeList", r -> {
			List<JsonObject> l = st.where("duringPrizes", "during_id", r.str("during_id"));
			JsonArray list = new JsonArray();
			for (JsonObject dp : r.page(l, "pages", "count", 10)) {
				list.add(prize(st, dp));
			}
			return Res.ok(J.obj("count", String.valueOf(l.size()), "list", list));
		});
		s.route(CF + "prizeRecord/getPrizeListForDuring", r -> {
			JsonObject d = st.find("durings", "during_id", r.str("during_id"));
			List<JsonObject> l = newest(st.where("prizeRecords", "during_id", r.str("during_id")));
			JsonArray list = new JsonArray();
			for (JsonObject rec : r.page(l, "pages", "count", 10)) {
				JsonObject row = gift(st, rec, d);
				row.addProperty("nickName", J.s(GroupRoutes.user(st, J.s(rec, "userId")), "nickName"));
				row.addProperty("createdate", J.s(rec, "createDate"));
				list.add(row);
			}
			return Res.ok(J.obj("count", String.valueOf(l.size()), "list", list));
		});
		s.route(CF + "prizeRecord/getMyPrizeList", r -> {
			List<JsonObject> l = newest(st.where("prizeRecords", "userId", r.str("userId")));
			JsonArray list = new JsonArray();
			for (JsonObject rec : r.page(l, "pages", "count", 10)) {
				list.add(gift(st, rec, st.find("durings", "during_id", J.s(rec, "during_id"))));
			}
			return Res.ok(J.obj("count", String.valueOf(l.size()), "list", list));
		});
		s.route(CF + "prizeRecord/cashMyPrize", r -> {
			JsonObject rec = record(st, r.str("userId"), r.str("during_prize_id"));
			if (rec == null || !"0".equals(J.s(rec, "get_type"))) {
				return Res.err("1073");
			}
			if (Store.now().compareTo(J.s(rec, "get_date")) > 0) {
				return Res.err("1074");
			}
			rec.addProperty("get_type", "1");
			return Res.ok();
		});
	}

	private static List<JsonObject> newest(List<JsonObject> l) {
		l.sort(Comparator.comparing((JsonObject x) -> J.s(x, "createDate")).reversed());
		return l;
	}

	private static JsonObject record(Store st, String userId, String duringPrizeId) {
		List<JsonObject> l = st.where("prizeRecords", x -> userId.equals(J.s(x, "userId")) && duringPrizeId.equals(J.s(x, "during_prize_id")));
		return l.isEmpty() ? null : l.get(0);
	}

	/** A duringPrizes row with its prize's name and images. */
	private static JsonObject prize(Store st, JsonObject dp) {
		JsonObject p = J.copy(dp), prize = st.find("prizes", "prize_id", J.s(dp, "prize_id"));
		for (String k : new String[] {"prize_name", "prize_img", "prize_bigImg", "prize_info"}) {
			p.addProperty(k, J.s(prize, k));
		}
		return p;
	}

	/** The name of the line whose release holds the hunt d ("" when there is none). */
	private static String formatName(Store st, JsonObject d) {
		JsonObject rel = d == null ? null : st.find("releases", "releaseId", J.s(d, "releaseId"));
		JsonObject f = rel == null ? null : st.find("formats", "formatId", J.s(rel, "formatId"));
		return f == null ? "" : J.s(f, "formatName");
	}

	/** A won record as GiftInfo / PrizeForDuring read it; an unclaimed record past its deadline reads get_type "2". */
	private static JsonObject gift(Store st, JsonObject rec, JsonObject d) {
		JsonObject prize = st.find("prizes", "prize_id", J.s(rec, "prize_id"));
		String type = J.s(rec, "get_type");
		if ("0".equals(type) && Store.now().compareTo(J.s(rec, "get_date")) > 0) {
			type = "2";
		}
		return J.obj("during_id", J.s(rec, "during_id"), "prize_id", J.s(rec, "prize_id"), "during_prize_id", J.s(rec, "during_prize_id"),
				"during_name", J.s(d, "during_name"), "during_type", J.s(d, "during_type"), "releaseId", J.s(d, "releaseId"),
				"creatorId", J.s(d, "creatorId"), "prize_name", J.s(prize, "prize_name"), "prize_img", J.s(prize, "prize_img"),
				"prize_bigimg", J.s(prize, "prize_bigImg"), "prize_bigImg", J.s(prize, "prize_bigImg"), "prize_info", J.s(prize, "prize_info"),
				"get_code", J.s(rec, "get_code"), "get_type", type, "get_date", J.s(rec, "get_date"), "createDate", J.s(rec, "createDate"),
				"formatName", formatName(st, d), "command", "");
	}
}
