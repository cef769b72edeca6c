/*
 * Client calls for a user's own routes, their sale listings and route orders, all on SERVER_PATH.
 * Most methods build a string map, sign it with HttpUtils.getHash, add the result as "hash" and
 * send it through MyVolleyUtils: lookups go as GET through HttpUtils.getURL and changes go as
 * POST. The two methods that take a FormatInfo instead fill a RequestParams and post it through
 * one static AsyncHttpClient, reporting to an AsyncHttpResponseHandler. No per-call state is kept,
 * so calls can be made in any order.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.util.Log;

import com.nornetra.ejy.data.FormatInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的车行、线路卖场、订单相关接口
 */
public class MyFormatUtils {

    private static MyFormatUtils instance;

    /**
     * Used only by addFormatInfo and updateFormatInfo; the static block below sets its timeout
     * once, when the class loads.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // 30 * 1000 ms is 30 seconds; the Volley calls in this class do not go through this
        // client.
        client.setTimeout(30 * 1000); // 设置链接超时
    }

    private static final String SERVER_PATH = "http://api.example";

    /**
     * 获取单例对象，防止多次new对象
     *
     * @return
     */
    public static MyFormatUtils getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new MyFormatUtils();
        }
        return instance;
    }

    private MyFormatUtils() {

    }

    /**
     * 我的车行-获取车行列表
     *
     * @param context
     * @param userId
     * @param pages
     * @param flag
     * @param listener
     */
    public void getMyFormatList(Context context, String userId, int pages, String flag, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/getMyFormatList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        // pages is stored as text, so 3 becomes "3".
        map.put("pages", String.valueOf(pages));
        map.put("flag", flag);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // url is replaced by the result of HttpUtils.getURL over the signed map, so the GET
        // carries both the fields and the hash.
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 解散车行
     *
     * @param context
     * @param userId
     * @param releaseId
     * @param listener
     */
    public void deleteFormatInfo(Context context, String userId, String releaseId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/deleteFormatInfo";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("releaseId", releaseId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // Posts the same two signed fields as deleteFormatUser; only the endpoint path differs.
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 退出车行
     *
     * @param context
     * @param userId
     * @param releaseId
     * @param listener
     */
    public void deleteFormatUser(Context context, String userId, String releaseId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/deleteFormatUser";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("releaseId", releaseId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // Logs the signed map, hash included, at error level before posting.
        Log.e("deleteFormatUser", map.toString());
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 发布线路（创建线路）
     */
    public void addFormatInfo(FormatInfo basicInfo, AsyncHttpResponseHandler listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/addFormatInfo2";
        // plan and strategy are sent but not part of the hash
        Map<String, String> map = new HashMap<String, String>();
        // The hash is built from this map only, so every key here must also go into params below
        // with the same value.
        map.put("formatName", basicInfo.getFormatName());
        map.put("endDate", basicInfo.getEndDate());
        map.put("leaderName", basicInfo.getLeaderName());
        map.put("userId", basicInfo.getUserId());
        map.put("refPrice", basicInfo.getRefPrice());
        map.put("startPlace", basicInfo.getStartPlace());
        map.put("endPlace", basicInfo.getEndPlace());
        map.put("upperLimit", basicInfo.getUpperLimit());
        map.put("remarks", basicInfo.getRemarks());
        map.put("startDate", basicInfo.getStartDate());
        map.put("imgSmall", basicInfo.getImgSmall());
        map.put("label", basicInfo.getLabel());
        map.put("leaderPhone", basicInfo.getLeaderPhone());
        map.put("attention", basicInfo.getAttention());
        // Taken before params is filled; the map itself is never sent and serves only for signing.
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        RequestParams params = new RequestParams();
        params.put("formatName", basicInfo.getFormatName());
        params.put("plan", basicInfo.getPlan());
        params.put("strategy", basicInfo.getStrategy());
        params.put("endDate", basicInfo.getEndDate());
        params.put("leaderName", basicInfo.getLeaderName());
        params.put("userId", basicInfo.getUserId());
        params.put("refPrice", basicInfo.getRefPrice());
        params.put("startPlace", basicInfo.getStartPlace());
        params.put("endPlace", basicInfo.getEndPlace());
        params.put("upperLimit", basicInfo.getUpperLimit());
        params.put("remarks", basicInfo.getRemarks());
        params.put("startDate", basicInfo.getStartDate());
        params.put("imgSmall", basicInfo.getImgSmall());
        params.put("label", basicInfo.getLabel());
        params.put("leaderPhone", basicInfo.getLeaderPhone());
        params.put("attention", basicInfo.getAttention());
        // hash goes in alongside the other fields as part of one POST form.
        params.put("hash", hash);
        // Asynchronous post on the shared client: this method returns at once and the handler
        // receives the outcome.
        client.post(url, params, listener);
    }

    /**
     * 修改线路基本信息
     */
    public void updateFormatInfo(FormatInfo basicInfo, AsyncHttpResponseHandler listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/updateFormatInfo";
        Map<String, String> map = new HashMap<String, String>();
        // Unlike addFormatInfo, this carries formatId and releaseId and leaves out leaderName,
        // leaderPhone, plan and strategy.
        map.put("formatId", basicInfo.getFormatId());
        map.put("formatName", basicInfo.getFormatName());
        map.put("releaseId", basicInfo.getReleaseId());
        map.put("endDate", basicInfo.getEndDate());
        map.put("userId", basicInfo.getUserId());
        map.put("refPrice", basicInfo.getRefPrice());
        map.put("startPlace", basicInfo.getStartPlace());
        map.put("endPlace", basicInfo.getEndPlace());
        map.put("upperLimit", basicInfo.getUpperLimit());
        map.put("remarks", basicInfo.getRemarks());
        map.put("startDate", basicInfo.getStartDate());
        map.put("imgSmall", basicInfo.getImgSmall());
        map.put("label", basicInfo.getLabel());
        map.put("attention", basicInfo.getAttention());
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        RequestParams params = new RequestParams();
        // params repeats the map key for key, so every field sent here apart from hash is covered
        // by the hash.
        params.put("formatId", basicInfo.getFormatId());
        params.put("formatName", basicInfo.getFormatName());
        params.put("releaseId", basicInfo.getReleaseId());
        params.put("endDate", basicInfo.getEndDate());
        params.put("userId", basicInfo.getUserId());
        params.put("refPrice", basicInfo.getRefPrice());
        params.put("startPlace", basicInfo.getStartPlace());
        params.put("endPlace", basicInfo.getEndPlace());
        params.put("upperLimit", basicInfo.getUpperLimit());
        params.put("remarks", basicInfo.getRemarks());
        params.put("startDate", basicInfo.getStartDate());
        params.put("imgSmall", basicInfo.getImgSmall());
        params.put("label", basicInfo.getLabel());
        params.put("attention", basicInfo.getAttention());
        params.put("hash", hash);
        client.post(url, params, listener);
        // Logs params after the post has been queued.
        Log.e("updateFormatInfo",params.toString());
    }

    /**
     * 发布、修改线路规划
     */
    public void updateFormatPlan(Context context, String formatId, String plan, String startDate, String endDate, String userId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/updateFormatPlan2";
        Map<String, String> map = new HashMap<String, String>();
        map.put("formatId", formatId);
        // plan is signed here, whereas addFormatInfo keeps it out of its hash.
        map.put("plan", plan);
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 发布，修改线路攻略
     */
    public void updateFormatStrategy(Context context, String formatId, String strategy, String userId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/updateFormatStrategy";
        Map<String, String> map = new HashMap<String, String>();
        map.put("formatId", formatId);
        // strategy is likewise part of the signed map here, together with formatId and userId.
        map.put("strategy", strategy);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);

    }

    /**
     * 获取车行卖场列表
     */
    public void getFormatOrder(Context context, String userId, int pages, VolleyListener listener) {
        // Uses the clubFormatInfo path rather than myFormat, and is paged by pages like
        // getMyFormatList.
        String url = SERVER_PATH + "/CarFormat_Server/clubFormatInfo/getFormatOrder";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("pages", String.valueOf(pages));
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 查询订单信息
     */
    public void getOrder(Context context, String orderNo, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/routeOrder/getOrder";
        Map<String, String> map = new HashMap<String, String>();
        // Looks up one order by orderNo alone, signed and sent as GET.
        map.put("orderNo", orderNo);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 标注已支付未支付
     */
    public void updateOrder(Context context, String orderNo, String state, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/routeOrder/updateOrder";
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNo", orderNo);
        map.put("state", state);
        // The four payment fields are always sent empty, yet as keys they still enter the hash;
        // only orderNo and state vary between calls.
        map.put("serialNo", "");
        map.put("payType", "");
        map.put("payName", "");
        map.put("payNo", "");
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 删除，取消订单信息
     */
    public void deleteOrder(Context context, String orderNo, String userId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/routeOrder/deleteOrder";
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderNo", orderNo);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 订单过期
     */
    public void overTimeOrder(Context context, String orderNo, String userId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/routeOrder/overTimeOrder";
        Map<String, String> map = new HashMap<String, String>();
        // Sends the same signed pair as deleteOrder; only the endpoint path differs.
        map.put("orderNo", orderNo);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 删除车友
     */
    public void deleteInvitationUser(Context context, String releaseId, String userId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/myFormat/deleteInvitationUser";
        Map<String, String> map = new HashMap<String, String>();
        // Uses the same releaseId and userId pair as deleteFormatUser, posted to a different
        // endpoint.
        map.put("releaseId", releaseId);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

}
