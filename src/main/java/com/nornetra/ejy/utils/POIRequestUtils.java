/*
 * Builds the POI map, list and comment requests. Each method fills a new parameter map, adds a
 * hash from HttpUtils.getHash and HASH_KEY, and sends it through MyVolleyUtils. GET requests go as
 * a URL from HttpUtils.getURL and POST requests as form fields. Where free text goes into a URL,
 * the hash is made over the raw text first and the text is URL-encoded afterwards.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * POI 请求。路径（poi-api.example）：
 * GET  /CarFormat_Server/poiInfo/getPoiInfoMap      type, searchKeyWord, city, xAxis, yAxis, mapXaxis, mapYaxis
 * GET  /CarFormat_Server/poiInfo/getPoiInfoList     type, typeValue, searchKeyWord, city, xAxis, yAxis, pages, count
 * GET  /CarFormat_Server/poiComment/getPoiCommentList  poiId, pages, count
 * POST /CarFormat_Server/poiComment/addPoiComment   poiId, content, starLevel, createName
 */
public class POIRequestUtils {
	private static final String SERVER_PATH = "http://poi-api.example/CarFormat_Server/";
	private static final String HASH_KEY = "HASH_KEY_PLACEHOLDER";
	private static POIRequestUtils instance = new POIRequestUtils();

	private POIRequestUtils() {
	}

	public static POIRequestUtils getInstance() {
		return instance;
	}

	/**
	 * Static, unlike ShopAreaUtils.getRrrCodeMsg, and hands every code to ErrCodeUtils unchanged.
	 */
	public static String getRrrCodeMsg(String errCode) {
		return ErrCodeUtils.getRrrCodeMsg(errCode);
	}

	/**
	 * 地图上某点附近某类服务的 POI
	 * @param xAxis,yAxis 我的位置（经度、纬度），用来算距离
	 * @param mapXaxis,mapYaxis 查询中心点（经度、纬度）
	 */
	public void getPoiInfoMap(Context ctx, String type, String searchKeyWord, String city, double xAxis, double yAxis,
			double mapXaxis, double mapYaxis, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("searchKeyWord", searchKeyWord);
		map.put("city", city);
		// Coordinates go as String.valueOf(double): 116.4 gives "116.4" and 0.00001 gives
		// "1.0E-5".
		map.put("xAxis", String.valueOf(xAxis));
		map.put("yAxis", String.valueOf(yAxis));
		map.put("mapXaxis", String.valueOf(mapXaxis));
		map.put("mapYaxis", String.valueOf(mapYaxis));
		// Hashed while searchKeyWord and city are still raw; the encoded values replace them
		// afterwards, so the URL carries encoded text alongside a hash of the raw text.
		String hash = HttpUtils.getHash(map, HASH_KEY);
		map.put("searchKeyWord", encode(searchKeyWord));
		map.put("city", encode(city));
		map.put("hash", hash);
		MyVolleyUtils.get(ctx, HttpUtils.getURL(map, SERVER_PATH + "poiInfo/getPoiInfoMap"), listener);
	}

	/**
	 * 某类 POI 列表（按名字搜索，按离我的距离排序，分页）
	 */
	public void getPoiInfoList(Context ctx, String type, String typeValue, String searchKeyWord, String city, double xAxis,
			double yAxis, int pages, int count, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("typeValue", typeValue);
		map.put("searchKeyWord", searchKeyWord);
		map.put("city", city);
		map.put("xAxis", String.valueOf(xAxis));
		map.put("yAxis", String.valueOf(yAxis));
		map.put("pages", String.valueOf(pages));
		map.put("count", String.valueOf(count));
		String hash = HttpUtils.getHash(map, HASH_KEY);
		map.put("searchKeyWord", encode(searchKeyWord));
		map.put("city", encode(city));
		map.put("hash", hash);
		MyVolleyUtils.get(ctx, HttpUtils.getURL(map, SERVER_PATH + "poiInfo/getPoiInfoList"), listener);
	}

	public void getPoiCommentList(Context ctx, String poiId, int pages, int count, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("poiId", poiId);
		map.put("pages", String.valueOf(pages));
		map.put("count", String.valueOf(count));
		// No free-text values here, so nothing is encoded and the hash goes straight in.
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		MyVolleyUtils.get(ctx, HttpUtils.getURL(map, SERVER_PATH + "poiComment/getPoiCommentList"), listener);
	}

	public void addPoiComment(Context ctx, String poiId, String content, int starLevel, String createName,
			VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("poiId", poiId);
		map.put("content", content);
		map.put("starLevel", String.valueOf(starLevel));
		map.put("createName", createName);
		// POST values go into the form body unencoded; only the hash is added.
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		MyVolleyUtils.post(ctx, SERVER_PATH + "poiComment/addPoiComment", map, listener);
	}

	private static String encode(String s) {
		try {
			// null becomes an empty string, so the key still gets a value; if UTF-8 were
			// unsupported the raw text is returned.
			return s == null ? "" : URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
