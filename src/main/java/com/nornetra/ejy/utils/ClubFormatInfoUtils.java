/*
 * Builds signed requests for a travel-itinerary server and hands them to MyVolleyUtils, covering
 * itinerary lists and details, plans, members, guides, message boards, coupons, interest flags,
 * orders and payment prepay ids. Most methods put their arguments into a fresh map, sign it with
 * HttpUtils.getHash and the shared key, store the result under "hash", then send the map either as
 * URL query parameters through MyVolleyUtils.get or as POST parameters through MyVolleyUtils.post.
 * The caller's listener is passed through unchanged. Signing always happens before any
 * URL-encoding of free-text fields, so the signature covers the raw text. The object keeps no
 * per-instance state; every field is static and callers reach the methods through getInstance.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 行程资源信息的工具类
 */
public class ClubFormatInfoUtils {

    /**
     * Base prefix joined to every endpoint path below, so changing it moves all requests at once.
     */
    private static final String SERVER_PATH = "http://server.example";
    // 请求签名所用的密钥
    private static final String CLUB_HASH = "YOUR_HASH_KEY";
    /**
     * Shared static client whose timeout is set once in the static initializer below.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static ClubFormatInfoUtils instance;

    static {
        // 30000 milliseconds is a 30-second timeout, applied once when the class loads, before any
        // getInstance call can return.
        client.setTimeout(30000);
    }

    /**
     * Private so that instances can only be obtained through getInstance.
     */
    private ClubFormatInfoUtils() {

    }

    public static ClubFormatInfoUtils getInstance() {
        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new ClubFormatInfoUtils();
        }
        return instance;
    }

    /**
     * 获取行程基本资源列表
     * @param context
     * @param formatName
     * @param startPlace
     * @param endPlace
     * @param startDate
     * @param labelId
     * @param pages
     * @param listener
     */
    public void getFormatList(Context context, String formatName,
                              String startPlace, String endPlace, String startDate, String labelId,
                              int pages, VolleyListener listener) {
        // formatName, startPlace and endPlace must not be null, because URLEncoder.encode throws
        // NullPointerException on null. UTF-8 is a charset every Java platform must support, so
        // the catch only satisfies the checked exception.
        try {
            String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getFormatList";
            Map<String, String> map = new HashMap<String, String>();
            map.put("formatName", formatName);
            map.put("labelId", labelId);
            map.put("startPlace", startPlace);
            map.put("endPlace", endPlace);
            map.put("startDate", startDate);
            map.put("pages", String.valueOf(pages));
            // Signs the six raw values before any of them are encoded, so the hash reflects the
            // unencoded text; moving the encode calls above this line would change what is signed.
            String hash = HttpUtils.getHash(map, CLUB_HASH);
            map.put("hash", hash);
            // Overwrites the three free-text values with their URL-encoded forms, e.g. "West Lake"
            // becomes "West+Lake"; labelId, startDate and pages go into the URL as they are.
            map.put("formatName", URLEncoder.encode(formatName, "utf-8"));
            map.put("startPlace", URLEncoder.encode(startPlace, "utf-8"));
            map.put("endPlace", URLEncoder.encode(endPlace, "utf-8"));
            // HttpUtils.getURL builds the final request address from the base url and the map,
            // which now includes the hash.
            url = HttpUtils.getURL(map, url);
            MyVolleyUtils.get(context, url, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 新增获取行程基本资源列表
     *
     * @param context
     * @param formatName
     * @param formatType
     * @param startPlace
     * @param endPlace
     * @param startDate
     * @param labelId
     * @param pages
     * @param listener
     */
    public void getList(Context context,String formatName,String formatType,
                              String startPlace, String endPlace, String startDate, String labelId,
                              int pages, VolleyListener listener) {
        // Same sign-then-encode flow as getFormatList, but it calls the v2 endpoint and adds
        // formatType, which is signed and never encoded. The same non-null rule applies to
        // formatName, startPlace and endPlace.
        try {
            String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/v2/getList";
            Map<String, String> map = new HashMap<String, String>();
            map.put("formatName", formatName);
            map.put("formatType",formatType);
            map.put("startPlace", startPlace);
            map.put("endPlace", endPlace);
            map.put("startDate", startDate);
            map.put("labelId", labelId);
            map.put("pages", String.valueOf(pages));
            // The hash must be computed here, while the map still holds raw text; the three encode
            // calls below run only after it.
            String hash = HttpUtils.getHash(map, CLUB_HASH);
            map.put("hash", hash);
            map.put("formatName", URLEncoder.encode(formatName, "utf-8"));
            map.put("startPlace", URLEncoder.encode(startPlace, "utf-8"));
            map.put("endPlace", URLEncoder.encode(endPlace, "utf-8"));
            url = HttpUtils.getURL(map, url);
            MyVolleyUtils.get(context, url, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 传递不同参数获取行程基本资源列表
     *
     * @param context
     * @param url  接口地址，为空时使用默认地址
     * @param params
     * @param pages
     * @param listener
     */
    public void getList(Context context, String url, Map<String, String> params, int pages, VolleyListener listener) {
        // Generic form of the v2 list request. Callers supply any parameter set, and the three
        // known free-text keys are encoded only when they are present.
        try {
            Map<String, String> map = new HashMap<String, String>();
            // A null or empty url falls back to the same v2 list endpoint that the other getList
            // overload uses.
            if(url == null || "".equals(url)){
                url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/v2/getList";
            }
            if(params != null){
                // Entries are copied into a new map, so the caller's map is not changed by the
                // edits below; a null params map yields a request with only pages and hash.
                map.putAll(params);
            }
            // The pages argument always wins over any "pages" entry in params, because it is put
            // after putAll.
            map.put("pages", String.valueOf(pages));
            if(map.containsKey("hash")){
                // Drops a caller-supplied hash so that an old signature is not itself included in
                // the new signature's input.
                map.remove("hash");
            }
            // Example: params {formatName="West Lake", hash="x"} and pages 2 are signed as
            // {formatName="West Lake", pages="2"}; after signing, formatName is sent as
            // "West+Lake".
            String hash = HttpUtils.getHash(map, CLUB_HASH);
            map.put("hash", hash);
            String formatName = map.get("formatName");
            // A missing key is skipped rather than encoded, so absent fields are not added to the
            // URL; keys other than these three, such as startDate, are never encoded.
            if(formatName != null){
                map.put("formatName", URLEncoder.encode(formatName, "utf-8"));
            }
            String startPlace = map.get("startPlace");
            if(startPlace != null){
                map.put("startPlace", URLEncoder.encode(startPlace, "utf-8"));
            }
            String endPlace = map.get("endPlace");
            if(endPlace != null){
                map.put("endPlace", URLEncoder.encode(endPlace, "utf-8"));
            }
            url = HttpUtils.getURL(map, url);
            MyVolleyUtils.get(context, url, listener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取行程计划
     * @param context
     * @param formatId
     * @param listener
     */
    public void getFormatPlan(Context context, String formatId,
                              VolleyListener listener) {
        // formatId is signed and appended without URL-encoding.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getFormatPlan";
        Map<String, String> map = new HashMap<String, String>();
        map.put("formatId", formatId);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 获取行程出行人员
     */
    public void getFormatUser(Context context, String releaseId, String userId, VolleyListener listener) {
        // Both ids are signed together and sent as raw query values.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getFormatUser";
        Map<String, String> map = new HashMap<String, String>();
        map.put("releaseId", releaseId);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 获取行程信息
     * @param context
     * @param formatId
     * @param userId
     * @param listener
     */
    public void getFormat(Context context, String formatId, String userId,
                          VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getFormat";
        Map<String, String> map = new HashMap<String, String>();
        map.put("formatId", formatId);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        // Logs the full request URL, query string and hash included, at debug level.
        Log.d("url", url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 获取行程类别标签
     * @param context
     * @param listener
     */
    public void getFormatTypeList(Context context, VolleyListener listener) {
        // Sends no parameters and no hash, so this request is unsigned.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getFormatTypeList";
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 添加行程订单
     * @param context
     * @param releaseId
     * @param formatId
     * @param formatName
     * @param clubId
     * @param userId
     * @param leaderId
     * @param adultPrice
     * @param childPrice
     * @param adultSum
     * @param childSum
     * @param totalPrice
     * @param state
     * @param userName
     * @param userTel
     * @param userIdcard
     * @param userDesc
     * @param listener
     */
    public void addOrder(Context context, String releaseId, String formatId,
                         String formatName, String clubId, String userId, String leaderId,
                         String adultPrice, String childPrice, String adultSum,
                         String childSum, String totalPrice, String state, String userName,
                         String userTel, String userIdcard, String userDesc,
                         VolleyListener listener) {
        // POST request: all sixteen fields are signed and sent in the body without URL-encoding.
        // totalPrice is forwarded as given; nothing here derives it from the unit prices and head
        // counts.
        String url = SERVER_PATH + "/CarFormat_Server/routeOrder/addOrder";
        Map<String, String> map = new HashMap<String, String>();
        map.put("releaseId", releaseId);
        map.put("formatId", formatId);
        map.put("formatName", formatName);
        map.put("clubId", clubId);
        map.put("userId", userId);
        map.put("leaderId", leaderId);
        map.put("adultPrice", adultPrice);
        map.put("childPrice", childPrice);
        map.put("adultSum", adultSum);
        map.put("childSum", childSum);
        map.put("totalPrice", totalPrice);
        map.put("state", state);
        map.put("userName", userName);
        map.put("userTel", userTel);
        map.put("userDesc", userDesc);
        map.put("userIdcard", userIdcard);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
        // Runs after the post call and logs only the endpoint address, not the order fields.
        Log.e("PayInfoActivity-addOrder", url);
    }

    /**
     * 获取行程攻略列表
     * @param context
     * @param formatId
     * @param listener
     */
    public void getStrategyList(Context context, String formatId,
                                VolleyListener listener) {
        // Single signed formatId sent as a GET query parameter.
        String url = SERVER_PATH + "/CarFormat_Server/clubStrategy/getStrategyList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("formatId", formatId);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 获取微信预付订单
     * @param context
     * @param orderId
     * @param ip
     * @param listener
     */
    public void getPrepayOrder(Context context, String orderId,String ip, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/wxpay/getPrepayId";
        Map<String, String> map = new HashMap<String,String>();
        // The orderId argument travels under the key "orderNo", so the server sees that name
        // rather than "orderId".
        map.put("orderNo",orderId);
        map.put("ip",ip);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        // Logs the whole parameter map, including the computed hash, before the POST is sent.
        Log.e("Pay-getWeChartOrder",map.toString());
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 添加行程资料
     * @param context
     * @param releaseId
     * @param userId
     * @param listener
     */
    public void addFormat(Context context, String releaseId, String userId, VolleyListener listener) {
        // Signed POST with releaseId and userId as body parameters.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/addFormat";
        Map<String, String> map = new HashMap<String, String>();
        map.put("releaseId", releaseId);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 推荐行程
     * @param context
     * @param listener
     */
    public void getRecommendImgList(Context context, VolleyListener listener){
        // Like getFormatTypeList, this request has no parameters and no hash.
        String url = SERVER_PATH+"/CarFormat_Server/clubFormatInfo/getRecommendImgList";
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 我的行程中的资料调用接口
     * @param context
     * @param releaseId
     * @param userId
     * @param listener
     */
    public void getMyFormatInfo(Context context, String releaseId, String userId, VolleyListener listener){
        // Same signed GET shape as getFormatUser, with releaseId and userId, against the
        // getMyFormatInfo endpoint.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getMyFormatInfo";
        Map<String, String> map = new HashMap<String, String>();
        map.put("releaseId",releaseId);
        map.put("userId",userId);
        String hash = HttpUtils.getHash(map,CLUB_HASH);
        map.put("hash",hash);
        url = HttpUtils.getURL(map,url);
        MyVolleyUtils.get(context,url,listener);
    }

    /**
     * token类型添加行程
     * @param context
     * @param token
     * @param userId
     * @param listener
     */
    public void addFormatByToken(Context context, String token, String userId,VolleyListener listener){
        // The token and userId are signed together and posted, not placed in the URL.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/addFormatByToken";
        Map<String, String> map = new HashMap<String,String>();
        map.put("token",token);
        map.put("userId",userId);
        String hash = HttpUtils.getHash(map,CLUB_HASH);
        map.put("hash",hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 获取邀请列表
     * @param context
     * @param releaseId
     * @param userId
     * @param listener
     */
    public void getInvitationList(Context context, String releaseId, String userId, VolleyListener listener){
        // Signed GET with releaseId and userId as query parameters.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getInvitationList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("releaseId",releaseId);
        map.put("userId",userId);
        String hash = HttpUtils.getHash(map,CLUB_HASH);
        map.put("hash",hash);
        url = HttpUtils.getURL(map,url);
        MyVolleyUtils.get(context,url,listener);
    }

    /**
     * 更新感兴趣状态
     * @param context
     * @param formatId
     * @param userId
     * @param flag
     * @param listener
     */
    public void addInterested(Context context, String formatId, String userId,
                              String flag,VolleyListener listener) {
        // Posts to the updateInterested endpoint; the flag string is signed and forwarded
        // unchanged, so the caller decides which value to send.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/updateInterested";
        Map<String, String> map = new HashMap<String, String>();
        map.put("formatId", formatId);
        map.put("userId", userId);
        map.put("flag", flag);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 获取留言板信息
     * @param context
     * @param formatId
     * @param pages
     * @param count
     * @param listener
     */
    public void getMessageBoardList(Context context, String formatId, String pages, String count, VolleyListener listener){
        // pages and count arrive as strings and are signed as given, unlike getInterestedList,
        // which converts an int page number.
        String url = SERVER_PATH + "/CarFormat_Server/messageBoard/getMessageBoardList";
        Map<String, String> map = new HashMap<String,String>();
        map.put("formatId",formatId);
        map.put("pages",pages);
        map.put("count",count);
        String hash = HttpUtils.getHash(map,CLUB_HASH);
        map.put("hash",hash);
        url = HttpUtils.getURL(map,url);
        MyVolleyUtils.get(context,url,listener);
    }

    /**
     * 添加留言板信息
     * @param context
     * @param formatId
     * @param userId
     * @param message_board
     * @param listener
     */
    public void addMessageBoard(Context context, String formatId, String userId, String message_board, VolleyListener listener){
        // The message text is posted under "message_board" without encoding, since POST parameters
        // do not go through HttpUtils.getURL here.
        String url = SERVER_PATH + "/CarFormat_Server/messageBoard/addMessageBoard";
        Map<String, String> map = new HashMap<String,String>();
        map.put("formatId",formatId);
        map.put("userId",userId);
        map.put("message_board",message_board);
        String hash = HttpUtils.getHash(map,CLUB_HASH);
        map.put("hash",hash);
        MyVolleyUtils.post(context,url,map,listener);
    }


    /**
     * 获取排期目录
     * @param context
     * @param releaseId
     * @param listener
     */
    public void getItemList(Context context, String releaseId,VolleyListener listener){
        // Signed GET on the v2 endpoint with releaseId as the only signed value.
        String url= SERVER_PATH + "/CarFormat_Server/clubFormatInfo/v2/getItemList";
        Map<String,String> map = new HashMap<String, String>();
        map.put("releaseId",releaseId);
        String hash = HttpUtils.getHash(map,CLUB_HASH);
        map.put("hash",hash);
        url = HttpUtils.getURL(map,url);
        MyVolleyUtils.get(context,url,listener);
    }

    /**
     * 创建订单
     *
     * @param context
     * @param releaseId
     * @param formatId
     * @param formatName
     * @param clubId
     * @param userId
     * @param leaderId
     * @param adultPrice
     * @param childPrice
     * @param adultSum
     * @param childSum
     * @param totalPrice
     * @param userName
     * @param userTel
     * @param userIdcard
     * @param userDesc
     * @param item       不参与签名
     * @param coupon
     * @param listener
     */
    public void createOrder(Context context, String releaseId, String formatId,
                            String formatName, String clubId, String userId, String leaderId,
                            String adultPrice, String childPrice, String adultSum,
                            String childSum, String totalPrice, String userName,
                            String userTel, String userIdcard, String userDesc,
                            String item, String coupon,
                            VolleyListener listener) {
        // v2 counterpart of addOrder: it drops the state field, adds coupon, and keeps the same
        // post-then-log order.
        String url = SERVER_PATH + "/CarFormat_Server/routeOrder/v2/createOrder";
        Map<String, String> map = new HashMap<String, String>();
        map.put("releaseId", releaseId);
        map.put("formatId", formatId);
        map.put("formatName", formatName);
        map.put("clubId", clubId);
        map.put("userId", userId);
        map.put("leaderId", leaderId);
        map.put("adultPrice", adultPrice);
        map.put("childPrice", childPrice);
        map.put("adultSum", adultSum);
        map.put("childSum", childSum);
        map.put("totalPrice", totalPrice);
        map.put("userName", userName);
        map.put("userTel", userTel);
        map.put("userDesc", userDesc);
        map.put("userIdcard", userIdcard);
        map.put("coupon", coupon);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        // item is added after the hash is computed, so it is sent but not signed; putting it
        // before getHash would change the signature.
        map.put("item", item);
        MyVolleyUtils.post(context, url, map, listener);
        Log.e("PayInfoActivity-addOrder", url);
    }

    /**
     * 获取行程可用优惠券
     *
     * @param context
     * @param releaseId
     * @param userId
     * @param price
     * @param listener
     */
    public void getFormatCoupons(Context context, String releaseId, String userId, String price, VolleyListener listener) {
        // price is signed and sent as the caller's string, with no numeric parsing or formatting
        // here.
        String url = SERVER_PATH + "/CarFormat_Server/coupon/v2/getFormatCoupons";
        Map<String,String> map = new HashMap<String, String>();
        map.put("releaseId",releaseId);
        map.put("userId",userId);
        map.put("price",price);
        String hash = HttpUtils.getHash(map,CLUB_HASH);
        map.put("hash",hash);
        url = HttpUtils.getURL(map,url);
        Log.e("getFormatCoupons",url);
        MyVolleyUtils.get(context,url,listener);
    }

    /**
     * 获取我的优惠券
     *
     * @param context
     * @param userId
     * @param state
     * @param listener
     */
    public void getMyCoupons(Context context, String userId, String state, VolleyListener listener) {
        // Signed GET with userId and state as query parameters.
        String url = SERVER_PATH + "/CarFormat_Server/coupon/v2/getMyCoupons";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("state", state);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 获取用户优惠券
     * @param context
     * @param userId
     * @param listener
     */
    public void getCoupon(Context context, String userId, VolleyListener listener) {
        // Signed GET whose only signed value is userId.
        String url = SERVER_PATH + "/CarFormat_Server/coupon/v2/getCoupon";
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 获取感兴趣列表
     * @param context
     * @param userId
     * @param count
     * @param pages
     * @param listener
     */
    public void getInterestedList(Context context, String userId, String count, int pages,
                                  VolleyListener listener) {
        // pages is converted with String.valueOf before signing, e.g. 3 becomes "3"; count is
        // already a string and is signed as given.
        String url = SERVER_PATH + "/CarFormat_Server/interested/getInterestedList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("count", count);
        map.put("pages", String.valueOf(pages));
        String hash = HttpUtils.getHash(map, CLUB_HASH);
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }
}
