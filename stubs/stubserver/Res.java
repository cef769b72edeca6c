package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** An answer of the stand-in backend. The app's envelope: {resCode:"0"|"1", errCode:"" or digits, resData}. */
public final class Res {
	public final int status;
	public final String type;
	public final byte[] body;

	public Res(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** resCode "0", errCode "", resData = data (Map/List/JsonElement/String/bean, via gson). */
	public static Res ok(Object data) {
		return json(envelope("0", "", data));
	}

	/** resCode "0" with resData "". */
	public static Res ok() {
		return ok("");
	}

	/** resCode "1" with the errCode the app maps to a text (BaseRequest.getErrorMsgByCode, *Utils.getRrrCodeMsg). */
	public static Res err(String errCode) {
		return json(envelope("1", errCode, null));
	}

	/** The envelope as a JsonObject, for answers that add top-level fields (e.g. totalcount). */
	public static JsonObject envelope(String resCode, String errCode, Object data) {
		JsonObject o = J.obj("resCode", resCode, "errCode", errCode);
		if (data != null) {
			o.add("resData", J.tree(data));
		}
		return o;
	}

	public static Res json(Object any) {
		return text(200, "application/json;charset=UTF-8", J.GSON.toJson(J.tree(any)));
	}

	public static Res html(String html) {
		return text(200, "text/html;charset=UTF-8", html);
	}

	public static Res text(int status, String type, String s) {
		return new Res(status, type, s.getBytes(StandardCharsets.UTF_8));
	}

	public static Res bytes(String type, byte[] data) {
		return new Res(200, type, data);
	}

	public static Res notFound() {
		return text(404, "application/json;charset=UTF-8", J.GSON.toJson(envelope("1", "1001", null)));
	}
}
