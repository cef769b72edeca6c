/*
 * Sends prize-record requests for a user through MyVolleyUtils. Each request is signed with
 * HttpUtils.getHash over its own parameters, and the hash is added only after it is computed.
 * getMyPrizeList puts the signed parameters into the URL and issues a GET, while cashMyPrize sends
 * them as a POST body. Both hand the raw outcome to the caller's VolleyListener, and callers reach
 * them through a lazily created shared instance.
 */
package com.nornetra.ejy.webservice;

import android.content.Context;

import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

public class GiftGameRequest {

    private static final String SERVER_PATH = "http://api.newsapp.example/CarFormat_Server/";
    private static GiftGameRequest instance;
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // 设置请求的超时时间
        client.setTimeout(30 * 1000);
    }

    private GiftGameRequest() {
    }

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static GiftGameRequest getInstance() {
        if (instance == null) {
            instance = new GiftGameRequest();
        }
        return instance;
    }

    /**
     * 获取中奖列表
     *
     * @param context
     * @param userId
     * @param pages
     * @param count
     * @param listener
     */
    public void getMyPrizeList(Context context, String userId, int pages, String count, VolleyListener listener) {
        String url = SERVER_PATH + "prizeRecord/getMyPrizeList";
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("pages", String.valueOf(pages));
        map.put("count", count);
        // The hash covers only userId, pages and count, because the "hash" entry is put into the
        // map afterwards.
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // HttpUtils.getURL builds the request URL from the map and the base path, and its result
        // replaces url for the GET.
        url = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(context, url, listener);
    }

    /**
     * 领奖
     *
     * @param context
     * @param during_id
     * @param prize_id
     * @param userId
     * @param during_prize_id
     * @param listener
     */
    public void cashMyPrize(Context context, String during_id, String prize_id, String userId, String during_prize_id,
                            VolleyListener listener) {
        String url = SERVER_PATH + "prizeRecord/cashMyPrize";
        Map<String, String> map = new HashMap<String, String>();
        map.put("during_id", during_id);
        map.put("prize_id", prize_id);
        map.put("userId", userId);
        map.put("during_prize_id", during_prize_id);
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        // Unlike getMyPrizeList, the signed map travels in the POST body and the URL carries no
        // parameters.
        MyVolleyUtils.post(context, url, map, listener);
    }


}
