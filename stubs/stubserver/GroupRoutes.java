package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Backend stand-in (see BackendServer), location sharing groups ("groups": groupId, command = 4-digit code, creatorId, groupName, rl_id, interim "1" for a
 * navigation group of poiId, lastTime; "groupUsers": groupId, userId, flag "0" creator / "1" member, state "0" in / "1" out;
 * "groupPlans"), and the member positions EntityManager sends and reads ("entities").
 */
final class GroupRoutes {
	static final int MAX_MEMBERS = 10;
	private static final String LS = CommonRoutes.CF + "locationSharing/";
	private static final Random RANDOM = new Random();

	static void routes(BackendServer s) {
		Store st = s.store;
		s.route(LS + "insertGroup", r -> {
			if (r.str("creatorId").isEmpty()) {
				return Res.err("1002");
			}
			JsonObject g = create(st, r.str("creatorId"), "");
			return Res.ok(J.obj("command", J.s(g, "command"), "groupId", J.s(g, "groupId"), "rl_id", rlId(st, g, r.str("creatorId"))));
		});
		s.route(LS + "addUserToGroup", r -> {
			JsonObject g = st.find("groups", "command", r.str("command"));
			if (g == null || r.str("userId").isEmpty()) {
				return Res.err(g == null ? "1033" : "1002");
			}
			String err = join(st, g, r.str("userId"));
			return err != null ? Res.err(err) : Res.ok(J.obj("rl_id", rlId(st, g, r.str("userId")), "groupId", J.s(g, "groupId"),
					"creatorId", J.s(g, "creatorId"), "command", J.s(g, "command")));
		});
		s.route(LS + "getGroupList", r -> {
			String userId = r.str("userId");
			List<JsonObject> l = st.where("groups", g -> !"1".equals(J.s(g, "interim")) && member(st, J.s(g, "groupId"), userId) != null);
			l.sort(Comparator.comparing((JsonObject g) -> J.s(g, "createDate")).reversed());
			JsonArray list = new JsonArray();
			for (JsonObject g : r.page(l, "pages", "count", 10)) {
				list.add(J.obj("rl_id", rlId(st, g, userId), "charGroupId", J.s(g, "groupId"), "groupId", J.s(g, "groupId"),
						"command", J.s(g, "command"), "count", String.valueOf(members(st, J.s(g, "groupId")).size()),
						"creatorId", J.s(g, "creatorId"), "headPortrait", J.s(user(st, J.s(g, "creatorId")), "headPortrait"),
						"createDate", J.s(g, "createDate")));
			}
			return Res.ok(J.obj("count", String.valueOf(l.size()), "list", list));
		});
		s.route(LS + "getGroupUserList", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject m : members(st, r.str("groupId"))) {
				JsonObject u = user(st, J.s(m, "userId"));
				a.add(J.obj("user_Id", J.s(m, "userId"), "user_Name", J.s(u, "phone"), "nickName", J.s(u, "nickName"),
						"headPortrait", J.s(u, "headPortrait"), "state", J.s(m, "state")));
			}
			return Res.ok(a);
		});
		s.route(LS + "getGroupInfo", r -> {
			JsonObject g = st.find("groups", "groupId", r.str("groupId"));
			if (g == null) {
				return Res.err("1022");
			}
			JsonArray list = new JsonArray();
			for (JsonObject m : members(st, J.s(g, "groupId"))) {
				JsonObject u = user(st, J.s(m, "userId"));
				JsonObject row = J.copy(m);
				row.addProperty("nickname", J.s(u, "nickName"));
				row.addProperty("headPortrait", J.s(u, "headPortrait"));
				list.add(row);
			}
			return Res.ok(J.obj("groupInfo", J.obj("command", J.s(g, "command"), "groupName", J.s(g, "groupName")),
					"list", list, "planList", plans(st, J.s(g, "groupId"))));
		});
		s.route(LS + "updateGroupInfo", r -> {
			JsonObject g = owned(st, r.str("groupId"), r.str("userId"));
			if (g == null) {
				return Res.err("1004");
			}
			if (r.str("groupName").length() > 20) {
				return Res.err("1006");
			}
			g.addProperty("groupName", r.str("groupName"));
			return Res.ok();
		});
		s.route(LS + "deleteGroup", r -> {
			String id = r.str("groupId");
			if (owned(st, id, r.str("creatorId")) == null) {
				return Res.err("1004");
			}
			st.remove("groups", g -> J.s(g, "groupId").equals(id));
			st.remove("groupUsers", m -> J.s(m, "groupId").equals(id));
			st.remove("groupPlans", p -> J.s(p, "group_id").equals(id));
			st.remove("entities", e -> J.s(e, "groupid").equals(id));
			return Res.ok();
		});
		s.route(LS + "deleteGroupUser", r -> {
			if (owned(st, r.str("groupId"), r.str("creatorId")) == null) {
				return Res.err("1004");
			}
			return leave(st, r.str("groupId"), r.str("userId"));
		});
		s.route(LS + "updateGroupUser", r -> leave(st, r.str("groupId"), r.str("userId")));
		s.route(LS + "updateLastTime", r -> {
			JsonObject m = member(st, r.str("groupId"), r.str("userId"));
			if (m == null) {
				return Res.err("1002");
			}
			m.addProperty("lastTime", Store.now());
			return Res.ok();
		});
		s.route(LS + "getRecentGroup", r -> {
			String userId = r.str("creatorId");
			JsonObject best = null, bestM = null;
			for (JsonObject g : st.where("groups", g -> !"1".equals(J.s(g, "interim")))) {
				JsonObject m = member(st, J.s(g, "groupId"), userId);
				if (m != null && (bestM == null || J.s(m, "lastTime").compareTo(J.s(bestM, "lastTime")) >= 0)) {
					best = g;
					bestM = m;
				}
			}
			return best == null ? Res.err("1017") : Res.ok(J.obj("rl_id", rlId(st, best, userId), "groupId", J.s(best, "groupId"),
					"command", J.s(best, "command"), "creatorId", J.s(best, "creatorId")));
		});
		s.route(LS + "getGroupPlanList", r -> Res.ok(plans(st, r.str("groupId"))));
		s.route(LS + "updateGroupPlan", r -> {
			String id = r.str("groupId");
			if (owned(st, id, r.str("userId")) == null) {
				return Res.err("1004");
			}
			JsonElement plans = JsonParser.parseString(r.str("plans", "[]"));
			if (!plans.isJsonArray()) {
				return Res.err("1002");
			}
			st.remove("groupPlans", p -> J.s(p, "group_id").equals(id));
			for (JsonElement e : plans.getAsJsonArray()) {
				JsonObject p = e.getAsJsonObject();
				p.addProperty("group_id", id);
				p.addProperty("createDate", Store.now());
				st.insert("groupPlans", p);
			}
			return Res.ok();
		});
		s.route(LS + "getPoiInterimGroup", r -> {
			String userId = r.str("userId"), poiId = r.str("poiId");
			for (JsonObject g : st.where("groups", g -> "1".equals(J.s(g, "interim")) && poiId.equals(J.s(g, "poiId")))) {
				if (member(st, J.s(g, "groupId"), userId) != null) {
					return Res.ok(interim(g));
				}
			}
			return Res.ok(J.obj("groupId", ""));
		});
		s.route(LS + "addInterimGroup", r -> {
			if (r.str("userId").isEmpty() || r.str("poiId").isEmpty()) {
				return Res.err("1002");
			}
			return Res.ok(interim(create(st, r.str("userId"), r.str("poiId"))));
		});
		s.route(LS + "addGroupToCode", r -> {
			JsonObject g = st.find("groups", "command", r.str("groupCode"));
			if (g == null) {
				return Res.err("1022");
			}
			String err = join(st, g, r.str("userId"));
			return err != null ? Res.err(err) : Res.ok(interim(g));
		});
		s.route(LS + "addEntity", r -> {
			String type = r.str("type"), id = r.str("groupId"), name = r.str("entity_name");
			if (name.isEmpty() || !r.str("location").contains(",")) {
				return Res.err("1002");
			}
			JsonObject e = entity(st, type, id, name);
			if (e == null) {
				e = st.insert("entities", J.obj("type", type, "groupid", id, "entity_name", name, "create_time", Store.now()));
			}
			e.addProperty("other_info", r.str("other_info"));
			e.addProperty("location", r.str("location"));
			e.addProperty("modify_time", Store.now());
			return Res.ok();
		});
		s.route(LS + "getEntityList", r -> {
			String type = r.str("type"), id = r.str("groupId");
			JsonArray a = new JsonArray();
			for (JsonObject e : st.where("entities", e -> type.equals(J.s(e, "type")) && id.equals(J.s(e, "groupid")))) {
				JsonObject u = user(st, J.s(e, "entity_name"));
				JsonObject row = J.copy(e);
				row.remove("type");
				row.addProperty("name", J.s(u, "nickName").isEmpty() ? J.s(e, "entity_name") : J.s(u, "nickName"));
				row.addProperty("picture", J.s(u, "headPortrait"));
				a.add(row);
			}
			return Res.ok(J.obj("status", 0, "message", "成功", "size", a.size(), "total", a.size(), "entities", a));
		});
		s.route(LS + "deleteEntity", r -> {
			JsonObject e = entity(st, r.str("type"), r.str("groupId"), r.str("entity_name"));
			st.remove("entities", x -> x == e);
			return Res.ok();
		});
	}

	/** A new group with an unused 4-digit command; the creator is its first member (flag "0"). */
	private static JsonObject create(Store st, String creatorId, String poiId) {
		String command;
		do {
			command = String.valueOf(1000 + RANDOM.nextInt(9000));
		} while (st.find("groups", "command", command) != null);
		String id = st.nextId();
		JsonObject g = st.insert("groups", J.obj("groupId", id, "command", command, "creatorId", creatorId, "groupName", "编队" + command,
				"rl_id", "8" + id, "interim", poiId.isEmpty() ? "0" : "1", "poiId", poiId, "createDate", Store.now()));
		st.insert("groupUsers", J.obj("id", st.nextId(), "groupId", id, "userId", creatorId, "flag", "0", "state", "0",
				"joinDate", Store.now(), "outDate", "", "sequenceId", "1", "lastTime", Store.now()));
		return g;
	}

	/** Adds the user (again) to g; null when done, else the errCode (1021 full). */
	private static String join(Store st, JsonObject g, String userId) {
		String id = J.s(g, "groupId");
		if (userId.isEmpty()) {
			return "1002";
		}
		if (member(st, id, userId) == null) {
			List<JsonObject> in = members(st, id);
			if (in.size() >= MAX_MEMBERS) {
				return "1021";
			}
			st.remove("groupUsers", m -> id.equals(J.s(m, "groupId")) && userId.equals(J.s(m, "userId")));
			st.insert("groupUsers", J.obj("id", st.nextId(), "groupId", id, "userId", userId, "flag", "1", "state", "0",
					"joinDate", Store.now(), "outDate", "", "sequenceId", String.valueOf(in.size() + 1), "lastTime", Store.now()));
		}
		return null;
	}

	private static Res leave(Store st, String groupId, String userId) {
		JsonObject m = member(st, groupId, userId);
		if (m == null) {
			return Res.err("1002");
		}
		m.addProperty("state", "1");
		m.addProperty("outDate", Store.now());
		st.remove("entities", e -> groupId.equals(J.s(e, "groupid")) && userId.equals(J.s(e, "entity_name")));
		return Res.ok();
	}

	/** The member's own intercom account in group g (the creator's is the group's rl_id). */
	private static String rlId(Store st, JsonObject g, String userId) {
		JsonObject m = member(st, J.s(g, "groupId"), userId);
		return m == null || "0".equals(J.s(m, "flag")) ? J.s(g, "rl_id") : "8" + J.s(m, "id");
	}

	private static JsonObject interim(JsonObject g) {
		return J.obj("groupId", J.s(g, "groupId"), "rl_id", J.s(g, "rl_id"), "group", J.s(g, "command"),
				"url", "http://share.example/navi.html?group=" + J.s(g, "command") + "&poi=" + J.s(g, "poiId") + "&nickname=");
	}

	private static List<JsonObject> members(Store st, String groupId) {
		return st.where("groupUsers", m -> groupId.equals(J.s(m, "groupId")) && "0".equals(J.s(m, "state")));
	}

	private static JsonObject member(Store st, String groupId, String userId) {
		for (JsonObject m : members(st, groupId)) {
			if (userId.equals(J.s(m, "userId"))) {
				return m;
			}
		}
		return null;
	}

	/** The group when userId created it, else null. */
	private static JsonObject owned(Store st, String groupId, String userId) {
		JsonObject g = st.find("groups", "groupId", groupId);
		return g != null && J.s(g, "creatorId").equals(userId) ? g : null;
	}

	private static JsonArray plans(Store st, String groupId) {
		List<JsonObject> l = st.where("groupPlans", "group_id", groupId);
		l.sort(Comparator.comparingInt(p -> J.i(p, "group_sort")));
		return J.arr(l);
	}

	private static JsonObject entity(Store st, String type, String groupId, String name) {
		List<JsonObject> l = st.where("entities", e -> type.equals(J.s(e, "type")) && groupId.equals(J.s(e, "groupid"))
				&& name.equals(J.s(e, "entity_name")));
		return l.isEmpty() ? null : l.get(0);
	}

	/** The user row of the "users" table (empty object when unknown). */
	static JsonObject user(Store st, String userId) {
		JsonObject u = st.find("users", "userId", userId);
		return u == null ? new JsonObject() : u;
	}
}
