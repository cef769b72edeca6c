/*
 * Builds request signatures and GET addresses from parameter maps and formats distances for
 * display. getHash and getURL take the same kind of map, but only getHash sorts it.
 */
package com.nornetra.ejy.utils;

import com.nornetra.ejy.order.MD5;

import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数拼接与签名
 */
public class HttpUtils {

	/**
	 * 签名：参数按名字排序拼成 k=v&k=v，末尾接上密钥，取MD5（小写十六进制）。
	 * 只算调用时 map 里已有的参数，之后再放进去的（hash 本身、不参与签名的字段）不算。
	 */
	public static String getHash(Map<String, String> map, String key) {
		StringBuilder sb = new StringBuilder();
		// Copying into a TreeMap sorts names in String order, so uppercase names come before
		// lowercase ones. For example, {b=2, a=1} with key "K" signs "a=1&b=2K", and null values
		// sign as empty.
		for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
		}
		sb.append(key);
		try {
			return MD5.getMessageDigest(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 拼接GET地址：url?k=v&k=v。值不再编码，需要编码的中文由调用方先编码。
	 */
	public static String getURL(Map<String, String> map, String url) {
		StringBuilder sb = new StringBuilder(url);
		// Parameters keep the map's own iteration order, so a HashMap gives no fixed order.
		char sep = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> e : map.entrySet()) {
			sb.append(sep).append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
			sep = '&';
		}
		return sb.toString();
	}

	/**
	 * 距离显示：不足1公里显示米，否则显示公里（一位小数）
	 */
	public static String getDistance(long distance) {
		if (distance < 1000) {
			return distance + "m";
		}
		// 1540 gives "1.5km". String.format follows the default locale, which may print a comma as
		// the decimal mark.
		return String.format("%.1fkm", distance / 1000.0);
	}
}
