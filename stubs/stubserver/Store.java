package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in backend's data, in memory: data.json's top-level fields (tables are arrays of objects,
 * e.g. "pois", "groups"), uploaded files, and an id counter. Loaded from the class path
 * (stubserver/data.json) or, failing that, from stubs/stubserver/data.json under the working directory.
 */
public final class Store {
	public final JsonObject data;
	/** Uploaded files by their path on the file host (e.g. "/upload/xx.png"). */
	public final Map<String, byte[]> files = new HashMap<>();
	private long nextId = 10000;

	Store(JsonObject data) {
		this.data = data;
	}

	static Store load() {
		try {
			InputStream in = Store.class.getResourceAsStream("/stubserver/data.json");
			if (in == null) {
				File f = new File(System.getProperty("stubserver.data", "stubs/stubserver/data.json"));
				in = Files.newInputStream(f.toPath());
			}
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				return new Store(JsonParser.parseReader(r).getAsJsonObject());
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot read data.json", e);
		}
	}

	/** A new id, unique in this store, as digits. */
	public String nextId() {
		return String.valueOf(nextId++);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The table (created empty when missing); changes to it are kept. */
	public JsonArray table(String name) {
		JsonElement e = data.get(name);
		if (e == null || !e.isJsonArray()) {
			e = new JsonArray();
			data.add(name, e);
		}
		return e.getAsJsonArray();
	}

	/** An object field of data (created empty when missing), for key/value state. */
	public JsonObject object(String name) {
		JsonElement e = data.get(name);
		if (e == null || !e.isJsonObject()) {
			e = new JsonObject();
			data.add(name, e);
		}
		return e.getAsJsonObject();
	}

	/** Rows matching p (all rows when p is null), in table order; the rows themselves, not copies. */
	public List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonElement e : table(table)) {
			if (e.isJsonObject() && (p == null || p.test(e.getAsJsonObject()))) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	public List<JsonObject> where(String table, String field, String value) {
		return where(table, o -> J.s(o, field).equals(value));
	}

	/** The first row whose field equals value, or null. */
	public JsonObject find(String table, String field, String value) {
		List<JsonObject> l = where(table, field, value);
		return l.isEmpty() ? null : l.get(0);
	}

	public JsonObject insert(String table, JsonObject row) {
		table(table).add(row);
		return row;
	}

	/** Removes the matching rows; returns how many. */
	public int remove(String table, Predicate<JsonObject> p) {
		int n = 0;
		for (Iterator<JsonElement> it = table(table).iterator(); it.hasNext(); ) {
			JsonElement e = it.next();
			if (e.isJsonObject() && p.test(e.getAsJsonObject())) {
				it.remove();
				n++;
			}
		}
		return n;
	}
}
