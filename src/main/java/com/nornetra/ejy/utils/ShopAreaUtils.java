/*
 * Builds the shop requests. Each call starts a fresh map holding the token, adds its own fields,
 * and leaves signing and sending to the private get or post. get hashes the raw values with
 * HASH_KEY, URL-encodes every value, appends the hash and sends the URL from HttpUtils.getURL
 * through MyVolleyUtils. post adds the hash and sends the map as form fields. getToken sends a
 * bare GET with neither token nor hash, and saveRecord posts through a shared AsyncHttpClient with
 * its own response handler.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nornetra.ejy.base.BaseRequest;
import com.nornetra.ejy.data.Product;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商城请求（BaseRequest.SHOP_SERVER_PATH + /CarFormat_Server/shop/），除 getToken 外都带 token；errCode 1003 为 token 失效。
 * GET  getToken                                   → resData 为 token
 * GET  getShopList        token, shopName, page, size
 * GET  getProductList     token, shopId, shopTypeId, shopTypeSubId, productName, brandId, priceSort（1升 2降）, page, size
 * GET  getProduct / getShopInfo（商品属性） / getProductImg   token, productId
 * GET  getComment         token, productId, page, size
 * POST saveTrolley        token, userId, productId, productSkuId, count
 * GET  getTrolleyList     token, userId, page, size
 * POST deleteTrolley      token, userId, productSkuId
 * GET  getAddressList / getDefaultAddress（无地址时 errCode 1004）   token, userId
 * GET  getAddressInfo     token, userId, deliveryAddressId
 * POST addAddress         token, userId, name, phone, detailAddress, province, city, county, street, zipCode
 * POST updateAddress      token, userId, deliveryAddressId, name, phone, detailAddress, province, city, county, street, zipCode
 * POST deleteAddress      token, userId, deliveryAddressId
 * POST updateDefaultAddress  token, userId, deliveryAddressId
 * POST saveRecord         token, userId, name, payType, orderSource, phone, detailAddress, message, productList（JSON 数组）
 */
public class ShopAreaUtils {
	/**
	 * Base path from BaseRequest.SHOP_SERVER_PATH; each endpoint name is appended to it.
	 */
	private static final String SERVER_PATH = BaseRequest.SHOP_SERVER_PATH + "/CarFormat_Server/shop/";
	/**
	 * Key passed to HttpUtils.getHash for every request except getToken.
	 */
	private static final String HASH_KEY = "HASH_KEY_PLACEHOLDER";
	private static ShopAreaUtils instance = new ShopAreaUtils();
	/**
	 * Used only by saveRecord; its 30-second timeout is set in the static block.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(30000);
	}

	private ShopAreaUtils() {
	}

	public static ShopAreaUtils getInstance() {
		return instance;
	}

	/**
	 * 1003 and 1004 get local messages; every other code goes to ErrCodeUtils.
	 */
	public String getRrrCodeMsg(String errCode) {
		if ("1003".equals(errCode)) {
			return "token令牌已失效！";
		} else if ("1004".equals(errCode)) {
			return "暂无收货地址！";
		}
		return ErrCodeUtils.getRrrCodeMsg(errCode);
	}

	public void getToken(Context ctx, VolleyListener listener) {
		// No parameters and no hash; its response carries the token every other method here needs.
		MyVolleyUtils.get(ctx, SERVER_PATH + "getToken", listener);
	}

	/**
	 * page and size select one page; shopName is encoded by get, and a null name becomes an empty
	 * value.
	 */
	public void getShopList(Context ctx, String token, String shopName, int page, int size, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("shopName", shopName);
		map.put("page", String.valueOf(page));
		map.put("size", String.valueOf(size));
		get(ctx, "getShopList", map, listener);
	}

	/**
	 * priceSort is passed as the string "1" or "2"; get replaces any null filter with an empty
	 * string before building the URL.
	 */
	public void getProductList(Context ctx, String token, String shopId, String shopTypeId, String shopTypeSubId,
			String productName, String brandId, String priceSort, int page, int size, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("shopId", shopId);
		map.put("shopTypeId", shopTypeId);
		map.put("shopTypeSubId", shopTypeSubId);
		map.put("productName", productName);
		map.put("brandId", brandId);
		map.put("priceSort", priceSort);
		map.put("page", String.valueOf(page));
		map.put("size", String.valueOf(size));
		get(ctx, "getProductList", map, listener);
	}

	public void getProduct(Context ctx, String token, String productId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("productId", productId);
		get(ctx, "getProduct", map, listener);
	}

	/** 商品属性 */
	public void getShopInfo(Context ctx, String token, String productId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("productId", productId);
		get(ctx, "getShopInfo", map, listener);
	}

	public void getProductImg(Context ctx, String token, String productId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("productId", productId);
		get(ctx, "getProductImg", map, listener);
	}

	public void getComment(Context ctx, String token, String productId, int page, int size, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("productId", productId);
		map.put("page", String.valueOf(page));
		map.put("size", String.valueOf(size));
		get(ctx, "getComment", map, listener);
	}

	/**
	 * count becomes a decimal string; POST values are sent as form fields without URL encoding.
	 */
	public void saveTrolleyById(Context ctx, String token, String userId, String productId, String productSkuId, int count,
			VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("productId", productId);
		map.put("productSkuId", productSkuId);
		map.put("count", String.valueOf(count));
		post(ctx, "saveTrolley", map, listener);
	}

	public void getTrolleyList(Context ctx, String token, String userId, int page, int size, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("page", String.valueOf(page));
		map.put("size", String.valueOf(size));
		get(ctx, "getTrolleyList", map, listener);
	}

	public void deleteTrolleyById(Context ctx, String token, String userId, String productSkuId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("productSkuId", productSkuId);
		post(ctx, "deleteTrolley", map, listener);
	}

	public void getAddressList(Context ctx, String token, String userId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		get(ctx, "getAddressList", map, listener);
	}

	/**
	 * errCode 1004 from this call is read by getRrrCodeMsg as no saved address.
	 */
	public void getDefaultAddress(Context ctx, String token, String userId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		get(ctx, "getDefaultAddress", map, listener);
	}

	public void getAddressInfo(Context ctx, String token, String userId, String deliveryAddressId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("deliveryAddressId", deliveryAddressId);
		get(ctx, "getAddressInfo", map, listener);
	}

	public void addAddress(Context ctx, String token, String userId, String name, String phone, String detailAddress,
			String province, String city, String county, String street, String zipCode, VolleyListener listener) {
		Map<String, String> map = addressMap(token, userId, name, phone, detailAddress, province, city, county, street, zipCode);
		post(ctx, "addAddress", map, listener);
	}

	public void updateAddressById(Context ctx, String token, String userId, String deliveryAddressId, String name,
			String phone, String detailAddress, String province, String city, String county, String street, String zipCode,
			VolleyListener listener) {
		// Same fields as addAddress plus deliveryAddressId, which is added before post computes
		// the hash, so it is hashed too.
		Map<String, String> map = addressMap(token, userId, name, phone, detailAddress, province, city, county, street, zipCode);
		map.put("deliveryAddressId", deliveryAddressId);
		post(ctx, "updateAddress", map, listener);
	}

	public void deleteAddressById(Context ctx, String token, String userId, String deliveryAddressId, VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("deliveryAddressId", deliveryAddressId);
		post(ctx, "deleteAddress", map, listener);
	}

	public void updateDefaultDeliveryAddress(Context ctx, String token, String userId, String deliveryAddressId,
			VolleyListener listener) {
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("deliveryAddressId", deliveryAddressId);
		post(ctx, "updateDefaultAddress", map, listener);
	}

	/** 提交商城订单，productList 为所购商品的 JSON 数组 */
	public void saveRecord(String token, String userId, String name, int payType, String orderSource, String phone,
			String detailAddress, String message, ArrayList<Product> products, AsyncHttpResponseHandler handler) {
		// Built and sent here rather than through post, because the product list goes as JSON and
		// the reply goes to an AsyncHttpResponseHandler.
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("name", name);
		map.put("payType", String.valueOf(payType));
		map.put("orderSource", orderSource);
		map.put("phone", phone);
		map.put("detailAddress", detailAddress);
		map.put("message", message);
		// The hash is made before productList is added, so the product JSON is not among the
		// hashed values.
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		// GsonUtils turns the products into one JSON string, sent as a single form field.
		map.put("productList", GsonUtils.convertJSON(products));
		// RequestParams built from the map sends every entry, hash and product list included, as
		// form fields.
		client.post(SERVER_PATH + "saveRecord", new RequestParams(map), handler);
	}

	/**
	 * A new mutable map per request, since get and post add to it and get rewrites its values.
	 */
	private Map<String, String> tokenMap(String token) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		return map;
	}

	private Map<String, String> addressMap(String token, String userId, String name, String phone, String detailAddress,
			String province, String city, String county, String street, String zipCode) {
		// Shared by addAddress and updateAddressById, so both send the same address fields.
		Map<String, String> map = tokenMap(token);
		map.put("userId", userId);
		map.put("name", name);
		map.put("phone", phone);
		map.put("detailAddress", detailAddress);
		map.put("province", province);
		map.put("city", city);
		map.put("county", county);
		map.put("street", street);
		map.put("zipCode", zipCode);
		return map;
	}

	/** GET：hash 按未编码的值算，再把中文值编码 */
	private void get(Context ctx, String path, Map<String, String> map, VolleyListener listener) {
		// Hashed before encoding, so the hash covers the raw values, with null values still null.
		String hash = HttpUtils.getHash(map, HASH_KEY);
		// Every value is encoded, not only Chinese ones: "a b" becomes "a+b" and null becomes "".
		// Calling setValue on an entry is allowed while iterating a HashMap.
		for (Map.Entry<String, String> e : map.entrySet()) {
			try {
				e.setValue(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "utf-8"));
			} catch (UnsupportedEncodingException ex) {
				// If UTF-8 were unsupported the value keeps its raw text.
				ex.printStackTrace();
			}
		}
		// Put after the loop so the hash itself is never URL-encoded.
		map.put("hash", hash);
		// MyVolleyUtils.escape leaves the %XX and + from URLEncoder as they are, so values are not
		// encoded twice.
		MyVolleyUtils.get(ctx, HttpUtils.getURL(map, SERVER_PATH + path), listener);
	}

	private void post(Context ctx, String path, Map<String, String> map, VolleyListener listener) {
		// Values are hashed and sent raw; Volley form-encodes the POST body.
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		MyVolleyUtils.post(ctx, SERVER_PATH + path, map, listener);
	}
}
