/*
 * Sends GET and form POST requests through one lazily built Volley queue, each with a 30-second
 * timeout and no retry. The URL is percent-escaped first and the response body is read as UTF-8.
 * The body then goes to the VolleyListener, which serves as both the success and the error
 * listener.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Volley 请求：GET / POST 表单，结果按 UTF-8 读成字符串交给 VolleyListener
 */
public class MyVolleyUtils {
	private static RequestQueue queue;

	public static void get(Context context, String url, VolleyListener listener) {
		add(context, new Utf8Request(Request.Method.GET, url, null, listener));
	}

	public static void post(Context context, String url, Map<String, String> params, VolleyListener listener) {
		add(context, new Utf8Request(Request.Method.POST, url, params, listener));
	}

	/**
	 * Synchronized so two threads cannot each build a queue; the application context keeps the
	 * queue from holding an activity.
	 */
	private static synchronized void add(Context context, Request<String> request) {
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		// Zero retries, so a timed-out POST is never sent a second time.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
		queue.add(request);
	}

	/**
	 * 地址里没编码的中文、空格、{ } 等按 UTF-8 转成 %XX（已有的 %XX 不动），和 Android 自带的 HTTP 栈一样。
	 */
	static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < url.length(); i++) {
				char c = url.charAt(i);
				// Printable ASCII other than these nine characters passes through, including %, so
				// existing %XX escapes stay as they are; a space becomes %20 and é becomes %C3%A9.
				if (c > 32 && c < 127 && "{}|\\^`\"<>".indexOf(c) < 0) {
					sb.append(c);
				} else {
					// A surrogate pair is encoded together as one four-byte UTF-8 sequence, and i
					// then skips its second half.
					int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
					for (byte b : url.substring(i, end).getBytes("UTF-8")) {
						sb.append('%').append(String.format("%02X", b & 0xff));
					}
					i = end - 1;
				}
			}
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		return sb.toString();
	}

	private static class Utf8Request extends StringRequest {
		private final Map<String, String> params;

		Utf8Request(int method, String url, Map<String, String> params, VolleyListener listener) {
			super(method, escape(url), listener, listener);
			this.params = params;
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		protected Response<String> parseNetworkResponse(NetworkResponse response) {
			String body;
			try {
				// Any charset named in the response headers is ignored.
				body = new String(response.data, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				body = new String(response.data);
			}
			return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
		}
	}
}
