package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request to the stand-in backend: query and form/multipart fields merged into params. */
public final class Req {

	/** An uploaded multipart file. */
	public static final class Upload {
		public final String name;
		public final byte[] data;

		Upload(String name, byte[] data) {
			this.name = name;
			this.data = data;
		}
	}

	public final String method;
	/** Host name without port, lower case. */
	public final String host;
	public final int port;
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Upload> files = new LinkedHashMap<>();
	/** The body when it is neither form nor multipart (e.g. JSON), else "". */
	public final String body;

	Req(HttpExchange ex) throws Exception {
		method = ex.getRequestMethod();
		port = ex.getLocalAddress().getPort();
		String h = ex.getRequestHeaders().getFirst("Host");
		h = h == null ? "" : h.toLowerCase();
		host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
		path = ex.getRequestURI().getRawPath() == null ? "/" : decode(ex.getRequestURI().getRawPath(), false);
		parseForm(ex.getRequestURI().getRawQuery());
		byte[] data = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		String text = "";
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(data, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(data, StandardCharsets.UTF_8));
		} else {
			text = new String(data, StandardCharsets.UTF_8);
		}
		body = text;
	}

	/** The param, "" when absent. */
	public String str(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public String str(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int integer(String name, int def) {
		try {
			return Integer.parseInt(str(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double dbl(String name, double def) {
		try {
			return Double.parseDouble(str(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The body parsed as JSON (JsonNull when empty). */
	public JsonElement json() {
		return body.trim().isEmpty() ? com.google.gson.JsonNull.INSTANCE : JsonParser.parseString(body);
	}

	/** Page {@code pages} (1-based) of {@code count} rows of list. */
	public static <T> List<T> page(List<T> list, int pages, int count) {
		int from = Math.max(0, (pages - 1) * count);
		return from >= list.size() || count <= 0 ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
	}

	/** Page using the request's page and size params, e.g. page(list, "pages", "count", 10). */
	public <T> List<T> page(List<T> list, String pageParam, String countParam, int defCount) {
		return page(list, integer(pageParam, 1), integer(countParam, defCount));
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = decode(i < 0 ? kv : kv.substring(0, i), true);
			if (!k.isEmpty()) {
				params.put(k, i < 0 ? "" : decode(kv.substring(i + 1), true));
			}
		}
	}

	private static String decode(String s, boolean plus) {
		try {
			return URLDecoder.decode(plus ? s : s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] data, String boundary) {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(data, sep, 0);
		while (pos >= 0) {
			int start = pos + sep.length + 2;
			int next = indexOf(data, sep, start);
			if (next < 0 || start >= data.length) {
				break;
			}
			int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
				int end = next - 2;
				byte[] part = new byte[Math.max(0, end - headEnd - 4)];
				System.arraycopy(data, headEnd + 4, part, 0, part.length);
				String name = attr(head, "name");
				String file = attr(head, "filename");
				if (file != null) {
					files.put(name, new Upload(file, part));
				} else if (name != null) {
					params.put(name, new String(part, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return method + " " + host + path + " " + params;
	}
}
