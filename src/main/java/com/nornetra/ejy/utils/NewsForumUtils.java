/*
 * Builds the requests of the news and technician forum. Each public method fills a fresh parameter
 * map, and the private get or post adds a hash made by HttpUtils.getHash from that map and
 * HASH_KEY. MyVolleyUtils then sends it, as a URL from HttpUtils.getURL for GET or as form fields
 * for POST. The search overload encodes its own text and sends itself, and upImg posts a file
 * through a shared AsyncHttpClient instead of Volley. Instances hold no fields, so calls may come
 * in any order.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 资讯与技师论坛请求。路径（api.newsapp.example/Forum_Server/）：
 * GET  informationContentBase/getInfomationById.do       contentid, userid
 * GET  informationContentBase/editInfomationContent.do   userid, contentid, browseno, praiseno
 * GET  informationCommentBase/getInfomationComment.do    userid, contentid
 * POST informationCommentBase/addInfomationComment.do    userid, contentid, phone, text
 * POST informationCollectBase/addInfomationCollect.do    userid, contentid
 * POST informationCollectBase/delInfomationCollect.do    userid, collectid
 * GET  expertBase/getBrandModel.do                       pid（"0" 为品牌，其余为该品牌的车型）
 * GET  expertBase/getBrandContent.do                     brandid（该车型下的话题）
 * GET  expertBase/searchBrandContent.do                  content, pages
 * GET  expertBase/getBrandComment.do                     pid（话题的回复）
 * POST expertBase/addBrandContent.do                     userid, brandid, content, type（1文字 2语音）, pid, flag, voiceseconds
 * POST files.example:9010/fileServer-web/fileUpload/upImg  file → {"path": 文件名}，之后在 files.example:8099/forum_html/img/文件名
 */
public class NewsForumUtils {
	private static final String SERVER_PATH = "http://api.newsapp.example/Forum_Server/";
	private static final String UPLOAD_PATH = "http://files.example:9010/fileServer-web/fileUpload/upImg";
	/**
	 * Key passed to HttpUtils.getHash for every request of this class except upImg.
	 */
	private static final String HASH_KEY = "YOUR_HASH_KEY";
	/**
	 * Created when the class loads; the constructor is private, so this is the only instance.
	 */
	private static NewsForumUtils instance = new NewsForumUtils();
	/**
	 * Shared by every upload; the static block sets its 30-second timeout before getInstance can
	 * return.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(30000);
	}

	private NewsForumUtils() {
	}

	public static NewsForumUtils getInstance() {
		return instance;
	}

	/** 资讯详情 */
	public void getInfoById(Context ctx, String contentId, String userId, VolleyListener listener) {
		// The map must be mutable, since get adds the hash entry to it.
		Map<String, String> map = new HashMap<String, String>();
		map.put("contentid", contentId);
		map.put("userid", userId);
		get(ctx, "informationContentBase/getInfomationById.do", map, listener);
	}

	/** 资讯评论 */
	public void getInfomationComment(Context ctx, String userId, String contentId, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		map.put("contentid", contentId);
		get(ctx, "informationCommentBase/getInfomationComment.do", map, listener);
	}

	/**
	 * Sent as a form POST, so the comment text needs no URL encoding here.
	 */
	public void addInfomationComment(Context ctx, String userId, String contentId, String phone, String content,
			VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		map.put("contentid", contentId);
		map.put("phone", phone);
		map.put("text", content);
		post(ctx, "informationCommentBase/addInfomationComment.do", map, listener);
	}

	public void addInfomationCollect(Context ctx, String userId, String contentId, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		map.put("contentid", contentId);
		post(ctx, "informationCollectBase/addInfomationCollect.do", map, listener);
	}

	/**
	 * Removes a favourite by its collectid, not by contentid.
	 */
	public void delInfomationCollect(Context ctx, String userId, String collectId, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		map.put("collectid", collectId);
		post(ctx, "informationCollectBase/delInfomationCollect.do", map, listener);
	}

	/** 浏览数、点赞数各加 browse、praise */
	public void editInfomationContent(Context ctx, String userId, String contentId, int browse, int praise,
			VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		map.put("contentid", contentId);
		// The counts go as decimal strings, so browse 1 and praise 0 give browseno=1 and
		// praiseno=0.
		map.put("browseno", String.valueOf(browse));
		map.put("praiseno", String.valueOf(praise));
		get(ctx, "informationContentBase/editInfomationContent.do", map, listener);
	}

	/** 品牌（pid 为 "0"）或品牌下的车型 */
	public void getBrandModel(Context ctx, String pid, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", pid);
		get(ctx, "expertBase/getBrandModel.do", map, listener);
	}

	/** 车型下的话题 */
	public void getBrandContent(Context ctx, String brandId, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("brandid", brandId);
		get(ctx, "expertBase/getBrandContent.do", map, listener);
	}

	/** 按内容搜索话题 */
	public void getBrandContent(Context ctx, String content, int pages, VolleyListener listener) {
		// This overload does not call get, because the hash must be made over the raw text before
		// content is replaced by its URL-encoded form.
		Map<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		map.put("pages", String.valueOf(pages));
		String hash = HttpUtils.getHash(map, HASH_KEY);
		try {
			// URLEncoder turns a space into + and { into %7B, and MyVolleyUtils.escape keeps both
			// as they are, so the text is not encoded twice; if encoding fails the raw text stays.
			map.put("content", URLEncoder.encode(content, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Put in last, so the hash never covers itself.
		map.put("hash", hash);
		MyVolleyUtils.get(ctx, HttpUtils.getURL(map, SERVER_PATH + "expertBase/searchBrandContent.do"), listener);
	}

	/** 话题的回复 */
	public void getBrandComment(Context ctx, String topicId, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", topicId);
		get(ctx, "expertBase/getBrandComment.do", map, listener);
	}

	/**
	 * 发表话题（pid "0"）或回复
	 * @param type "1" 文字，"2" 语音（content 为上传后的文件名）
	 */
	public void publishBrandContent(Context ctx, String userId, String brandId, String content, String type, String pid,
			int flag, int voiceseconds, VolleyListener listener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userId);
		map.put("brandid", brandId);
		map.put("content", content);
		map.put("type", type);
		map.put("pid", pid);
		map.put("flag", String.valueOf(flag));
		map.put("voiceseconds", String.valueOf(voiceseconds));
		post(ctx, "expertBase/addBrandContent.do", map, listener);
	}

	/** 上传图片或语音，结果为 {"path": 文件名} */
	public void upImg(File file, AsyncHttpResponseHandler handler) {
		try {
			RequestParams params = new RequestParams();
			// RequestParams.put throws FileNotFoundException if the file cannot be opened, and the
			// handler then hears of it through onFailure instead of a response.
			params.put("file", file);
			client.post(UPLOAD_PATH, params, handler);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.onFailure(e, e.getMessage());
		}
	}

	private void get(Context ctx, String path, Map<String, String> map, VolleyListener listener) {
		// The hash is computed before its own entry is added, so it covers only the endpoint's
		// parameters. Values are not encoded here; MyVolleyUtils.escape percent-encodes any
		// non-ASCII text left in the URL.
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		MyVolleyUtils.get(ctx, HttpUtils.getURL(map, SERVER_PATH + path), listener);
	}

	private void post(Context ctx, String path, Map<String, String> map, VolleyListener listener) {
		// For POST the map, hash included, becomes the form body through Utf8Request.getParams.
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		MyVolleyUtils.post(ctx, SERVER_PATH + path, map, listener);
	}
}
