package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Backend stand-in (see BackendServer): small gson helpers for the handlers. */
public final class J {
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private J() {
	}

	/** obj("a", 1, "b", "x", "c", list) builds {"a":1,"b":"x","c":[...]}; null values are left out. */
	public static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], tree(kv[i + 1]));
			}
		}
		return o;
	}

	public static JsonArray arr(Iterable<?> items) {
		JsonArray a = new JsonArray();
		for (Object x : items) {
			a.add(tree(x));
		}
		return a;
	}

	public static JsonElement tree(Object x) {
		return x instanceof JsonElement ? (JsonElement) x : GSON.toJsonTree(x);
	}

	/** The field as a string ("" when absent or null; numbers as written). */
	public static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int i(JsonObject o, String k) {
		try {
			return Integer.parseInt(s(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double d(JsonObject o, String k) {
		try {
			return Double.parseDouble(s(o, k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static JsonObject copy(JsonObject o) {
		return o.deepCopy();
	}
}
