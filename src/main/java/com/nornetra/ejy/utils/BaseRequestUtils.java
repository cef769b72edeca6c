/*
 * Singleton that builds requests for each server endpoint and hands responses to the caller's
 * listener. Most methods fill a parameter map, add a "hash" computed by HttpUtils.getHash over the
 * parameters, turn the map into a query string with HttpUtils.getURL, and send it through
 * MyVolleyUtils.get. addReservation and insertFeedback post the map instead. fileUpload alone uses
 * the shared AsyncHttpClient.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础请求
 */
public class BaseRequestUtils {
    private static BaseRequestUtils instance = new BaseRequestUtils();
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // The 30000 ms timeout applies to every use of client, and within this class only
        // fileUpload uses it.
        client.setTimeout(30000);
    }

    private BaseRequestUtils() {

    }

    public static BaseRequestUtils getInstance() {
        return instance;
    }

    /**
     * 错误码返回信息
     */
    public static String getRrrCodeMsg(String rrrCode) {
        // equals is called on the literal, so a null code is safe; any unlisted or null code falls
        // through to the generic "失败！". For example, "1002" gives "参数空值！".
        if ("1001".equals(rrrCode)) {
            return "系统错误！";
        } else if ("1002".equals(rrrCode)) {
            return "参数空值！";
        } else if ("1003".equals(rrrCode)) {
            return "hash错误！";
        } else if ("1006".equals(rrrCode)) {
            return "字段超出长度 ！";
        } else if ("1011".equals(rrrCode)) {
            return "手机号码格式错误,请重新输入！";
        } else if ("1035".equals(rrrCode)) {
            return "车牌号格式错误，请重新再试！";
        } else if ("1049".equals(rrrCode)) {
            return "DB数据错误！";
        } else if ("1050".equals(rrrCode)) {
            return "当前已经是最新版本！";
        } else if ("1051".equals(rrrCode)) {
            return "暂无节日封面图片！";
        } else if ("1053".equals(rrrCode)) {
            return "加油卡号格式错误！";
        }
        return "失败！";
    }

    /**
     * 版本验证方法
     * @param versionId 当前版本号
     */
    public void validateVersion(Context ctx, String versionId, VolleyListener volleyListener) {
        // No hash is sent here; flag is always "1" and only versionId varies.
        String URL = "http://api.example/CarRescue_Service/services/validateVersionWebService/validateVersion";
        Map<String, String> map = new HashMap();
        map.put("versionId", versionId);
        map.put("flag", "1");
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 查询节日封面
     *
     */
    public void selectCoberByDate(Context ctx, VolleyListener volleyListener) {
        // No parameters and no hash: the bare URL is requested.
        String url = "http://api.example/CarRescue_Service/services/coverWebService/selectCoberByDate";
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    public void validate(Context ctx, VolleyListener volleyListener) {
        String URL = "http://api.example/CarFormat_Server/dataVersion/v2/validate";//验证版本
        Map<String, String> map = new HashMap();
        // An empty json value is still part of the hash input, so the server receives both the
        // empty json and its hash.
        map.put("json", "");
        // The hash is computed before the "hash" key is added, so it covers only the real
        // parameters.
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    public void validate(Context ctx, String type_id, String vid, VolleyListener volleyListener) {
        String URL = "http://api.example/CarFormat_Server/dataVersion/v3/validate";//验证版本
        Map<String, String> map = new HashMap();
        // The json value is built by concatenation with single quotes; type_id "5" and vid "3"
        // give {'5':'3'}.
        map.put("json", "{'" + type_id + "':'" + vid + "'}");
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * @param files 要上传的文件集合
     * @description 用户调用上传文件
     */
    public void fileUpload(List<File> files,String folder,String hash, AsyncHttpResponseHandler handler) {
        // Part names are numbered by index, so two files go out as uploadFile0 and uploadFile1.
        try {
            String url = "http://files.example:9010/fileServer-web/fileUpload/upload";//上传文件

            RequestParams requestParams = new RequestParams();
            for (int i=0,size=files.size();i<size;i++){
                requestParams.put("uploadFile"+i,files.get(i));
            }
            requestParams.put("filePath",folder);

            client.post(url, requestParams, handler);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building parameters, such as an unreadable file, reach the handler as a
            // failure with status 0 instead of propagating.
            handler.sendFailureMessage(0, null, null, e);
        }
    }

    /**
     * @param type 首页轮播图片获取,传值1
     */
    public void getRecommendImgList(Context ctx,String type, VolleyListener volleyListener) {
        // The type value goes straight into both the hash input and the query string.
        String URL = "http://api.example/CarFormat_Server/poiRecommendImg/getRecommendImgList";
        Map<String, String> map = new HashMap();
        map.put("type", type);
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 首页轮播图片
     */
    public void getAppBannerList(Context ctx, VolleyListener volleyListener) {
        String url = "http://api.example/CarFormat_Server/appBanner/getAppBannerList";
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 按字典表ID查询数据类型
     */
    public void getDataType(Context ctx,String dataTypeId, VolleyListener volleyListener) {
        // dataTypeId selects the dictionary table; the reservation screen passes "101".
        String URL = "http://api.example/CarFormat_Server/appData/getDataType";
        Map<String, String> map = new HashMap();
        map.put("dataTypeId", dataTypeId);
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 提交预约
     */
    public void addReservation(Context ctx,String user_id,String reservation_type,String reservation_content,VolleyListener volleyListener){
        // The three fields are signed, then sent as a form body via MyVolleyUtils.post rather than
        // as a query string.
        String url = "http://api.example/CarFormat_Server/reservation/addReservation";
        Map<String,String> map = new HashMap<>();
        map.put("user_id",user_id);
        map.put("reservation_type",reservation_type);
        map.put("reservation_content",reservation_content);
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        MyVolleyUtils.post(ctx,url,map,volleyListener);
    }

    /**
     *  版本更新
     */
    public void getAppVersion(Context ctx,String versionId,VolleyListener volleyListener){

        String URL = "http://api.example/CarFormat_Server/version/getAppVersion";
        Map<String, String> map = new HashMap();
        map.put("versionId", versionId);
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 提交意见反馈
     * String feedback_content 反馈内容
     */
    public void insertFeedback(Context ctx,String user_id,String feedback_content,VolleyListener volleyListener){
        // Same pattern as addReservation: user_id and feedback_content are signed and posted as a
        // form body.
        String url = "http://api.example/CarFormat_Server/feedback/insertFeedback";
        Map<String,String> map = new HashMap<>();
        map.put("user_id",user_id);
        map.put("feedback_content",feedback_content);
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        MyVolleyUtils.post(ctx,url,map,volleyListener);
    }

    /**
     * 获取封面
     *
     */
    public void getAppCover(Context ctx, VolleyListener volleyListener) {
        String url = "http://api.example/CarFormat_Server/appCover/getAppCover";
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 获取车品牌
     */
    public void getCarBrandList(Context ctx, VolleyListener volleyListener) {
        String url = "http://api.example/CarFormat_Server/car/getCarBrandList";
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 获取车型号
     */
    public void getCarModerList(Context ctx,String car_brand_id, VolleyListener volleyListener) {
        // The brand id is signed and added to the query string.
        String URL = "http://api.example/CarFormat_Server/car/getCarModerList";
        Map<String, String> map = new HashMap();
        map.put("car_brand_id", car_brand_id);//车品牌
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }

    /**
     * 搜索
     * @param formatname 一句话查询的传值
     * @param xaxis 经度
     * @param yaxis 纬度
     * @param endplace 目的地（字符串）
     */
    public void getList(Context ctx, String formatname, String solr_type_id, String type_id,int pages,int rows, String xaxis, String yaxis, String endplace, VolleyListener volleyListener) {
        // pages and rows become strings by concatenation before hashing. Only formatname and
        // endplace are URL-encoded; xaxis, yaxis and the type ids go into the URL as given. If
        // UTF-8 encoding fails, no request is sent and the listener is never called.
        try {
            String URL = "http://api.example/CarFormat_Server/search/getList";
            Map<String, String> map = new HashMap();
            map.put("formatname", formatname);// 一句话查询的传值
            map.put("solr_type_id", solr_type_id);
            map.put("type_id", type_id);
            map.put("pages", pages+"");
            map.put("rows", rows+"");
            map.put("xaxis", xaxis);//经度
            map.put("yaxis", yaxis);//纬度
            map.put("endplace", endplace);//目的地（字符串）
            // hash 按未编码的参数计算，之后再对中文参数做 URL 编码
            String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
            map.put("formatname", URLEncoder.encode(formatname, "utf-8"));
            map.put("endplace", URLEncoder.encode(endplace, "utf-8"));
            map.put("hash", hash);
            String url = HttpUtils.getURL(map, URL);
            MyVolleyUtils.get(ctx, url, volleyListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取热门标签
     */
    public void getHotLabel(Context ctx,String type_id,VolleyListener volleyListener){
        // type_id is sent under the key "type" with no hash.
        String URL = "http://api.example/CarFormat_Server/search/getHotLabel";
        Map<String, String> map = new HashMap();
        map.put("type", type_id);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(ctx, url, volleyListener);
    }
}
