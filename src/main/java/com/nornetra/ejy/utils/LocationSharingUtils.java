/*
 * Wraps the server's location-sharing group endpoints. Each method builds a string map of request
 * fields and passes it to HttpUtils.getHash with a fixed key. It then adds the result under "hash"
 * and hands the map to MyVolleyUtils. Lookups (group list, members, plans, recent group, group
 * info) go out as GET to an address built by HttpUtils.getURL, while changes go out as POST with
 * the map as the form body. The instance keeps no state besides the constant SERVER_PATH, so calls
 * can be made in any order, and results come back through the VolleyListener given to
 * MyVolleyUtils.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class LocationSharingUtils {
    private static LocationSharingUtils instance;
    /**
     * Base address put in front of every endpoint path in this class.
     */
    private static final String SERVER_PATH = "http://api.example";

    /**
     * Created on the first call and reused afterwards; the private constructor leaves this as the
     * only way to get an instance.
     */
    public static LocationSharingUtils getInstance() {
        if (instance == null) {
            instance = new LocationSharingUtils();
        }
        return instance;
    }

    private LocationSharingUtils() {
    }

    /**
     * 建立人群
     *
     * @param context
     * @param creatorId
     * @param listener
     */
    public void insertGroup(Context context, String creatorId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/insertGroup";
        Map<String, String> map = new HashMap<String, String>();
        map.put("creatorId", creatorId);
        // The hash is taken before the "hash" entry is added, so it covers only the request
        // fields; every method in this class keeps that order.
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 通过口令将用户加入群组
     *
     * @param context
     * @param userId
     * @param command
     * @param listener
     */
    public void addUserToGroup(Context context, String userId, String command, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/addUserToGroup";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("command", command);
        // Both userId and command go into the signed map, so neither can be added after this line
        // without falling outside the hash.
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 人群列表
     *
     * @param context
     * @param userId
     * @param creatorId
     * @param pages
     * @param listener
     */
    public void getGroupList(Context context, String userId, String creatorId, int pages, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/getGroupList";
        Map<String, String> map = new HashMap<String, String>();
        // groupId, command and createDate are sent as empty strings; as map keys they still take
        // part in the hash and are passed on to getURL.
        map.put("groupId", "");
        map.put("command", "");
        map.put("creatorId", creatorId);
        map.put("createDate", "");
        map.put("userId", userId);
        // pages is turned into text, for example 2 becomes "2", because the map only holds
        // strings.
        map.put("pages", String.valueOf(pages));
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // The map with its hash is given to HttpUtils.getURL along with the base url, and the
        // returned string is requested with GET; URL differs from url only in case.
        String URL = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, URL, listener);
    }

    /**
     * 人群成员用户
     *
     * @param context
     * @param groupId
     * @param listener
     */
    public void getGroupUserList(Context context, String groupId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/getGroupUserList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        String URL = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, URL, listener);
    }

    /**
     * 删除群组
     *
     * @param context
     * @param groupId
     * @param creatorId
     * @param listener
     */
    public void deleteGroup(Context context, String groupId, String creatorId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/deleteGroup";
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        // Both groupId and creatorId are signed, so the request names the group and its creator
        // together.
        map.put("creatorId", creatorId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 删除或退出群组用户
     *
     * @param context
     * @param groupId
     * @param creatorId
     * @param userId
     * @param listener
     */
    public void deleteGroupUser(Context context, String groupId, String creatorId, String userId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/deleteGroupUser";
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("creatorId", creatorId);
        // All three ids are signed together; a value changed after getHash would no longer match
        // the sent hash.
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 更新群组用户
     */
    public void updateGroupUser(Context context, String groupId, String userId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/updateGroupUser";
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }


    /**
     * 获取规划列表
     *
     * @param context
     * @param groupId
     * @param listener
     */
    public void getGroupPlanList(Context context, String groupId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/getGroupPlanList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        String URL = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, URL, listener);
    }

    /**
     * 发布、修改规划
     */
    public void updateGroupPlan(Context context, String groupId, String userId, String plans, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/updateGroupPlan";
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        map.put("userId", userId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // plans is sent but not part of the hash
        map.put("plans", plans);
        MyVolleyUtils.post(context, url, map, listener);
    }

    /**
     * 更新用户在群组中的最近时间，传入的listener不被使用
     */
    public void updateLastTime(Context context,final String userId,final String groupId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/updateLastTime";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("groupId", groupId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // userId and groupId are final because this anonymous listener reads them. A response only
        // logs the two ids joined with no separator at error level, and a failure is dropped
        // without any callback.
        MyVolleyUtils.post(context, url, map, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                Log.e("updateLastTime",userId+groupId);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * 获取最近的群组
     *
     * @param context
     * @param creatorId
     * @param listener
     */
    public void getRecentGroup(Context context, String creatorId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/getRecentGroup";
        Map<String, String> map = new HashMap<String, String>();
        // The recent group is looked up by creatorId alone, signed and sent as GET.
        map.put("creatorId", creatorId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        String URL = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, URL, listener);
    }

    /**
     * 获取群组详情
     *
     * @param context
     * @param groupId
     * @param listener
     */
    public void getGroupInfo(Context context, String groupId, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/getGroupInfo";
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupId", groupId);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        String URL = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, URL, listener);
    }

    /**
     * 修改群组信息
     *
     * @param context
     * @param userId
     * @param groupId
     * @param groupName
     * @param listener
     */
    public void updateGroupInfo(Context context, String userId, String groupId, String groupName, VolleyListener listener) {
        String url = SERVER_PATH + "/CarFormat_Server/locationSharing/updateGroupInfo";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("groupId", groupId);
        // groupName is signed along with both ids, so all three must be set before the hash is
        // taken.
        map.put("groupName", groupName);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        MyVolleyUtils.post(context, url, map, listener);
    }
}
