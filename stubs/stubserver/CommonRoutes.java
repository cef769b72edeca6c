/*
 * Registers start-up, search, upload and file routes on BackendServer and answers each from Store.
 * validate returns only the lists whose stored time is newer than the time sent. getAppVersion
 * answers only when the stored version, with its dots removed, gives a larger number than the one
 * sent. Uploads are kept in Store.files under a fresh id. Any other request on port 8099 is
 * answered from those files, from a news page, or with a PNG whose colours come from the path's
 * hash.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Backend stand-in (see BackendServer), start path and files: dataVersion/v3 (and v2) validate, app cover, version, banners, recommended
 * images, search/getList and getHotLabel, uploads on :9010 and the static file host on :8099.
 */
final class CommonRoutes {
	static final String CF = "/CarFormat_Server/";

	static void routes(BackendServer s) {
		Store st = s.store;
		s.route(CF + "dataVersion/v3/validate", r -> Res.ok(validate(st, r.str("json"))));
		s.route(CF + "dataVersion/v2/validate", r -> Res.ok(validate(st, "")));
		s.route(CF + "appCover/getAppCover", r -> Res.ok(J.s(st.data, "cover")));
		s.route(CF + "version/getAppVersion", r -> {
			JsonObject v = st.object("version");
			return versionNumber(J.s(v, "versionId")) > versionNumber(r.str("versionId")) ? Res.ok(v) : Res.err("1050");
		});
		s.route(CF + "appBanner/getAppPoiBannerList", r -> Res.ok(st.table("poiBanners")));
		s.route(CF + "poiRecommendImg/getRecommendImgList", r -> Res.ok(J.arr(st.where("recommendImgs", "type", r.str("type")))));
		s.route(CF + "search/getHotLabel", r -> Res.ok(st.table("hotLabels")));
		s.route(CF + "search/getList", r -> searchList(st, r));
		s.route("/fileServer-web/fileUpload/upload", r -> {
			String folder = r.str("filePath").replaceAll("^/+|/+$", "");
			List<String> names = new ArrayList<>();
			for (Req.Upload u : r.files.values()) {
				String name = save(st, folder, u);
				names.add(name);
			}
			return names.isEmpty() ? Res.err("1002") : Res.ok(String.join(",", names));
		});
		s.route("/fileServer-web/fileUpload/upImg", r -> {
			if (r.files.isEmpty()) {
				return Res.err("1002");
			}
			String name = save(st, "forum_html/img", r.files.values().iterator().next());
			JsonObject o = Res.envelope("0", "", null);
			o.addProperty("path", name);
			return Res.json(o);
		});
		s.route("imgs.example", "/logo_80.png", r -> Res.bytes("image/png", png(r.path, 80, 80)));
		s.files(r -> file(st, r));
	}

	/** The lists whose stored time is newer than the one sent in json={'typeN':'time',...}; others come empty. */
	static JsonObject validate(Store st, String json) {
		JsonObject sent = new JsonObject();
		if (!json.trim().isEmpty()) {
			JsonElement e = JsonParser.parseString(json);
			if (e.isJsonObject()) {
				sent = e.getAsJsonObject();
			}
		}
		JsonObject out = new JsonObject();
		JsonObject times = st.object("typeTimes");
		for (String type : times.keySet()) {
			String time = J.s(times, type);
			String n = type.substring(4);
			out.addProperty("time" + n, time);
			String have = J.s(sent, type);
			boolean newer = sent.has(type) && (have.isEmpty() || !Character.isDigit(have.charAt(0)) || time.compareTo(have) > 0);
			out.add(type, newer ? st.table(type) : new com.google.gson.JsonArray());
		}
		return out;
	}

	static long versionNumber(String v) {
		try {
			return Long.parseLong(v.replace(".", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** solr_type_id "3": POIs by name (formatname), type (type_id) and city (endplace); "1": rows of the "lines" table by formatname. */
	private static Res searchList(Store st, Req r) {
		String key = r.str("formatname");
		List<JsonObject> rows = new ArrayList<>();
		if ("3".equals(r.str("solr_type_id"))) {
			String type = r.str("type_id"), city = PoiRoutes.city(r.str("endplace"));
			for (JsonObject p : st.where("pois", p -> (J.s(p, "poiName").contains(key) || J.s(p, "poiAddress").contains(key))
					&& (type.isEmpty() || type.equals(J.s(p, "typeValue"))) && (city.isEmpty() || city.equals(J.s(p, "city"))))) {
				rows.add(J.obj("type_id", J.s(p, "typeValue"), "formatid", J.s(p, "poiId"), "formatname", J.s(p, "poiName"),
						"startplace", J.s(p, "poiAddress"), "imgsmall", PoiRoutes.thumb(p)));
			}
		} else {
			rows = st.where("lines", l -> J.s(l, "formatname").contains(key));
		}
		return Res.ok(J.obj("count", String.valueOf(rows.size()), "list", Req.page(rows, r.integer("pages", 1), r.integer("rows", 10))));
	}

	private static String save(Store st, String folder, Req.Upload u) {
		int dot = u.name.lastIndexOf('.');
		String name = st.nextId() + (dot >= 0 ? u.name.substring(dot) : "");
		st.files.put("/" + (folder.isEmpty() ? "" : folder + "/") + name, u.data);
		return name;
	}

	/** Uploaded files, news pages, the prize page, the APK, and a generated PNG for any other image path. */
	private static Res file(Store st, Req r) {
		String p = r.path, ext = p.contains(".") ? p.substring(p.lastIndexOf('.') + 1).toLowerCase() : "";
		byte[] data = st.files.get(p);
		if (data != null) {
			return Res.bytes(type(ext), data);
		}
		if (p.startsWith("/forum_html/") && ext.equals("html")) {
			JsonObject n = st.find("news", "content", p.substring(12));
			return n == null ? Res.notFound() : Res.html(J.s(n, "html"));
		}
		if (ext.equals("html")) {
			return Res.html("<html><body><img src=\"" + r.str("url") + "\"/><p>" + r.str("get_info") + "</p><p>" + r.str("get_code") + "</p></body></html>");
		}
		if (ext.equals("apk")) {
			// The body is a line of text sent under the APK content type, not an installable
			// package.
			return Res.bytes("application/vnd.android.package-archive", ("stand-in package " + p).getBytes(StandardCharsets.UTF_8));
		}
		if (ext.isEmpty() || "png jpg jpeg gif webp".contains(ext)) {
			return Res.bytes("image/png", png(p, 96, 64));
		}
		return Res.notFound();
	}

	private static String type(String ext) {
		switch (ext) {
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "amr": return "audio/amr";
			case "mp3": return "audio/mpeg";
			case "html": return "text/html;charset=UTF-8";
			default: return "application/octet-stream";
		}
	}

	/** A small PNG: two bands in colours taken from the path. */
	static byte[] png(String seed, int w, int h) {
		int c = seed.hashCode();
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					int k = y < h * 2 / 3 ? c : ~c;
					raw.write(0x40 | (k & 0xBF));
					raw.write(0x40 | ((k >> 8) & 0xBF));
					raw.write(0x40 | ((k >> 16) & 0xBF));
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
				d.write(raw.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] {8, 2, 0, 0, 0});
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
