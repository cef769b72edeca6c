package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in (see BackendServer), news and the technicians' forum (api.newsapp.example/Forum_Server/, paths of utils.NewsForumUtils): "news"
 * (article HTML served at files.example:8099/forum_html/<content>), "newsComments", "newsCollects", "newsLikes";
 * "brands" (pid "0" brands, else models of that brand) and "topics" (pid "0" a topic of model brandid, else a reply).
 */
final class ForumRoutes {
	private static final String FS = "/Forum_Server/";

	static void routes(BackendServer s) {
		Store st = s.store;
		s.route(FS + "informationContentBase/getInfomationById.do", r -> {
			JsonObject n = st.find("news", "id", r.str("contentid"));
			if (n == null) {
				return Res.err("1002");
			}
			JsonObject c = collect(st, r.str("userid"), r.str("contentid"));
			return Res.ok(J.obj("id", J.s(n, "id"), "title", J.s(n, "title"), "content", J.s(n, "content"), "img", J.s(n, "img"),
					"sumcount", String.valueOf(st.where("newsComments", "contentid", J.s(n, "id")).size()),
					"browseno", J.s(n, "browseno"), "praiseno", J.s(n, "praiseno"), "issc", c == null ? "0" : "1",
					"isId", c == null ? "" : J.s(c, "collectid"), "isdz", like(st, r.str("userid"), J.s(n, "id")) == null ? "0" : "1",
					"creatorname", J.s(n, "creatorname"), "createDate", J.s(n, "createDate")));
		});
		s.route(FS + "informationContentBase/editInfomationContent.do", r -> {
			JsonObject n = st.find("news", "id", r.str("contentid"));
			if (n == null) {
				return Res.err("1002");
			}
			n.addProperty("browseno", J.i(n, "browseno") + Math.max(0, r.integer("browseno", 0)));
			if (r.integer("praiseno", 0) > 0 && !r.str("userid").isEmpty() && like(st, r.str("userid"), J.s(n, "id")) == null) {
				st.insert("newsLikes", J.obj("userid", r.str("userid"), "contentid", J.s(n, "id")));
				n.addProperty("praiseno", J.i(n, "praiseno") + 1);
			}
			return Res.ok(J.obj("browseno", J.s(n, "browseno"), "praiseno", J.s(n, "praiseno")));
		});
		s.route(FS + "informationCommentBase/getInfomationComment.do", r -> {
			List<JsonObject> l = st.where("newsComments", "contentid", r.str("contentid"));
			l.sort(Comparator.comparing((JsonObject c) -> J.s(c, "createdate")).reversed());
			JsonObject o = Res.envelope("0", "", J.arr(l));
			o.addProperty("totalcount", l.size());
			return Res.json(o);
		});
		s.route(FS + "informationCommentBase/addInfomationComment.do", r -> {
			String text = r.str("text");
			if (st.find("news", "id", r.str("contentid")) == null || text.trim().isEmpty() || r.str("userid").isEmpty()) {
				return Res.err("1002");
			}
			if (text.length() > 255) {
				return Res.err("1006");
			}
			st.insert("newsComments", J.obj("id", Long.parseLong(st.nextId()), "contentid", r.integer("contentid", 0),
					"userid", r.integer("userid", 0), "phone", r.str("phone"), "text", text, "createdate", Store.now(),
					"head", J.s(GroupRoutes.user(st, r.str("userid")), "headPortrait")));
			return Res.ok();
		});
		s.route(FS + "informationCollectBase/addInfomationCollect.do", r -> {
			if (st.find("news", "id", r.str("contentid")) == null || r.str("userid").isEmpty()) {
				return Res.err("1002");
			}
			JsonObject c = collect(st, r.str("userid"), r.str("contentid"));
			if (c == null) {
				c = st.insert("newsCollects", J.obj("collectid", st.nextId(), "userid", r.str("userid"), "contentid", r.str("contentid"),
						"createdate", Store.now()));
			}
			return Res.ok(J.s(c, "collectid"));
		});
		s.route(FS + "informationCollectBase/delInfomationCollect.do", r -> {
			String uid = r.str("userid"), id = r.str("collectid");
			return st.remove("newsCollects", c -> id.equals(J.s(c, "collectid")) && uid.equals(J.s(c, "userid"))) == 0 ? Res.err("1002") : Res.ok();
		});
		s.route(FS + "expertBase/getBrandModel.do", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject b : st.where("brands", "pid", r.str("pid", "0"))) {
				JsonObject row = J.copy(b);
				row.addProperty("cardcount", String.valueOf(st.where("topics", t -> "0".equals(J.s(t, "pid"))
						&& (J.s(t, "brandid").equals(J.s(b, "id")) || J.s(st.find("brands", "id", J.s(t, "brandid")), "pid").equals(J.s(b, "id")))).size()));
				for (String k : new String[] {"updator", "userid", "creator", "hasbk", "createdate", "updatedate"}) {
					row.addProperty(k, J.s(b, k));
				}
				row.addProperty("state", "1");
				a.add(row);
			}
			return Res.ok(a);
		});
		s.route(FS + "expertBase/getBrandContent.do", r -> {
			List<JsonObject> l = st.where("topics", t -> "0".equals(J.s(t, "pid")) && r.str("brandid").equals(J.s(t, "brandid")));
			return Res.ok(post(st, newest(l)));
		});
		s.route(FS + "expertBase/getBrandComment.do", r -> {
			List<JsonObject> out = new ArrayList<>();
			replies(st, r.str("pid"), out);
			out.sort(Comparator.comparing((JsonObject t) -> J.s(t, "createdate")));
			return Res.ok(post(st, out));
		});
		s.route(FS + "expertBase/searchBrandContent.do", r -> {
			List<JsonObject> l = newest(st.where("topics", t -> "0".equals(J.s(t, "pid")) && J.s(t, "content").contains(r.str("content"))));
			return Res.ok(post(st, r.page(l, "pages", "count", 10)));
		});
		s.route(FS + "expertBase/addBrandContent.do", r -> {
			String content = r.str("content"), pid = r.str("pid", "0");
			if (content.trim().isEmpty() || r.str("userid").isEmpty() || st.find("brands", "id", r.str("brandid")) == null
					|| (!"0".equals(pid) && st.find("topics", "id", pid) == null)) {
				return Res.err("1002");
			}
			if (content.length() > 255) {
				return Res.err("1006");
			}
			st.insert("topics", J.obj("id", st.nextId(), "brandid", r.str("brandid"), "pid", pid, "type", r.str("type", "1"),
					"content", content, "userid", r.str("userid"), "createdate", Store.now(), "voiceseconds", r.str("voiceseconds", "0"),
					"iszj", "0", "flag", r.str("flag")));
			return Res.ok();
		});
	}

	private static List<JsonObject> newest(List<JsonObject> l) {
		l.sort(Comparator.comparing((JsonObject t) -> J.s(t, "createdate")).reversed());
		return l;
	}

	private static void replies(Store st, String pid, List<JsonObject> out) {
		for (JsonObject t : st.where("topics", "pid", pid)) {
			out.add(t);
			replies(st, J.s(t, "id"), out);
		}
	}

	/** Topic rows as the app reads them; replystr names the one answered. */
	private static JsonArray post(Store st, List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject t : l) {
			JsonObject parent = st.find("topics", "id", J.s(t, "pid"));
			a.add(J.obj("id", J.s(t, "id"), "type", J.s(t, "type"), "pid", J.s(t, "pid"), "titleid", J.s(t, "brandid"),
					"content", J.s(t, "content"), "creatorname", name(st, t), "createdate", J.s(t, "createdate"),
					"voiceseconds", J.s(t, "voiceseconds"), "replystr", parent == null || "0".equals(J.s(parent, "pid")) ? "" : name(st, parent),
					"userid", J.s(t, "userid"), "headportrait", J.s(GroupRoutes.user(st, J.s(t, "userid")), "headPortrait"),
					"phone", J.s(GroupRoutes.user(st, J.s(t, "userid")), "phone"), "iszj", J.s(t, "iszj"), "iszx", "0", "flag", J.s(t, "flag")));
		}
		return a;
	}

	private static String name(Store st, JsonObject t) {
		String n = J.s(t, "creatorname");
		return n.isEmpty() ? J.s(GroupRoutes.user(st, J.s(t, "userid")), "nickName") : n;
	}

	private static JsonObject collect(Store st, String userid, String contentid) {
		List<JsonObject> l = st.where("newsCollects", c -> userid.equals(J.s(c, "userid")) && contentid.equals(J.s(c, "contentid")));
		return l.isEmpty() ? null : l.get(0);
	}

	private static JsonObject like(Store st, String userid, String contentid) {
		List<JsonObject> l = st.where("newsLikes", c -> userid.equals(J.s(c, "userid")) && contentid.equals(J.s(c, "contentid")));
		return l.isEmpty() ? null : l.get(0);
	}
}
