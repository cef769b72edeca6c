/*
 * Issues news, collection and comment requests to the forum server through MyVolleyUtils, using
 * the mContext inherited from BaseRequest. Most request methods tag their reply with a fixed
 * service code and pass it to parseData. parseData reads resCode and errCode and, on success,
 * either builds InfomationContent and Comment objects or sends a plain success signal. Every
 * outcome goes to the single static newsCallBack, whose which argument says which request
 * answered. Network errors and parsing exceptions are both reported through saveNewsFailed with
 * error code 100.
 */
package com.nornetra.ejy.webservice;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornetra.ejy.base.BaseRequest;
import com.nornetra.ejy.model.Comment;
import com.nornetra.ejy.model.InfomationContent;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRequest extends BaseRequest {
    private static String TAG = "NewsRequest";

    /**
     * One receiver is shared by every request here, and it is read inside the listeners, so it
     * must be set by the time a reply arrives. While it is null, replies are not parsed and errors
     * are dropped.
     */
    public static NewsCallBack newsCallBack;

    /**
     * Uses a fixed hash in the query. A successful reply is reported only as saveNewsSuccess(769),
     * and no data from the body is handed over.
     */
    public static void getNewsModel() {
        String url = "http://api.newsapp.example/Forum_Server/" + "InformationBase/getinfomodel.do?hash=aa";
        Log.e(TAG, "---getNewsModel url:" + url);
        MyVolleyUtils.get(mContext, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                parseData(769, response);
            }

            // A network error never reaches parseData. It is reported directly with code 100, the
            // same code parseData uses when parsing throws.
            @Override
            public void onErrorResponse(VolleyError voleyError) {
                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(769, 100);
            }
        });
    }

    /**
     * curpage is final so the anonymous listener can capture it, and parseData forwards it
     * unchanged as the page. For example, curpage 3 ends in getNewsListByModel(list, totalcount,
     * 3).
     */
    public static void getNewsListByModelId(String userid, final int curpage, int modelid, int pageSize) {
        String url = "http://api.newsapp.example/Forum_Server/" + "informationContentBase/getInfomationContent.do?hash=as&userid=" + userid + "&curpage=" + curpage + "&pagesize=" + pageSize
                + "&modelid=" + modelid;
        Log.e(TAG, "---getNewsListByModelId url:" + url);
        MyVolleyUtils.get(mContext, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                parseData(773, response, curpage);
            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {
                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(773, 100);
            }
        });
    }

    /**
     * Calls the same endpoint as getNewsListByModelId with an extra contentid. Under code 774,
     * parseData keeps only the first parsed item and passes it to getNewsItem; curpage is not
     * forwarded.
     */
    public static void getNewsDetailByModelId(String userid, final int curpage, int modelid, int contentid,
                                              int pageSize) {
        String url = "http://api.newsapp.example/Forum_Server/" + "informationContentBase/getInfomationContent.do?hash=as&userid=" + userid + "&curpage=" + curpage
                + "&pagesize=" + pageSize + "&modelid=" + modelid + "&contentid=" + contentid;
        Log.e(TAG, "---getNewsDetailByModelId url:" + url);
        MyVolleyUtils.get(mContext, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                parseData(774, response);
            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {
                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(774, 100);
            }
        });
    }

    public static void setStartNews(String userid, int contentid) {
        String url = "http://api.newsapp.example/Forum_Server/" + "informationCollectBase/addInfomationCollect.do";
        Log.e(TAG, "---setStartNews url:" + url);

        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
        params.put("contentid", String.valueOf(contentid));
        // getHash runs before put, so the signature covers only userid and contentid and never the
        // hash entry itself.
        params.put("hash", HttpUtils.getHash(params, "YOUR_HASH_KEY"));

        MyVolleyUtils.post(mContext, url, params, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                // Code 777 only leads to saveNewsSuccess; the body beyond resCode and errCode is
                // not read.
                parseData(777, response);
            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {
                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(777, 100);
            }
        });
    }

    public static void deleteMyNews(String userid, String collectid) {
        String url = "http://api.newsapp.example/Forum_Server/" + "informationCollectBase/delInfomationCollect.do";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userid", userid);
        params.put("collectid", collectid);
        // Signed over userid and collectid in the same way as setStartNews, then sent as a POST
        // body under code 771.
        params.put("hash", HttpUtils.getHash(params, "YOUR_HASH_KEY"));
        Log.e(TAG, "---setDelMyNews url:" + url);
        MyVolleyUtils.post(mContext, url, params, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                parseData(771, response);
            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {
                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(771, 100);
            }
        });

    }

    public static void checkNewsCollect(String userid, String contentid) {
        // The query carries a literal hash. Code 784 makes parseData read the first element of
        // resData and report its id and isdz through checkNews.
        String url = "http://api.newsapp.example/Forum_Server/" + "informationCollectBase/checkInfomationCollect.do?"
                + "hash=1&userid="
                + userid + "&contentid=" + contentid;
        Log.e(TAG, "---checkNewsCollect url:" + url);
        MyVolleyUtils.get(mContext, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                parseData(784, response);
            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {

                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(784, 100);
            }
        });
    }

    /**
     * pages is final so the listener can pass it on. parseData returns it unchanged as the third
     * argument of getUserNewsList, next to totalcount.
     */
    public static void getMyNews(String userid, int pageSize, final int pages) {
        String url = "http://api.newsapp.example/Forum_Server/" + "informationCollectBase/getInfomationCollect.do?hash=1&userid=" + userid
                + "&curpage=" + pages + "&pagesize=" + pageSize;

        Log.e(TAG, "---getMyNews url:" + url);
        MyVolleyUtils.get(mContext, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                parseData(772, response, pages);
            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {

                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(772, 100);
            }
        });
    }

    /**
     * Posts the comment with a literal hash. The empty catch means an exception thrown while
     * building or enqueueing the request produces no callback at all. A later network failure
     * still reaches saveNewsFailed(785, 100).
     */
    public static void addNewsComment(int contentid, String textComment, String userid, String phone) {
        try {
            String url = "http://api.newsapp.example/Forum_Server/" + "informationCommentBase/addInfomationComment.do";
            Log.e(TAG, "---addNewsComment url:" + url);
            Map<String, String> map = new HashMap<String, String>();
            map.put("text", textComment);
            map.put("contentid", "" + contentid);
            map.put("userid", userid);
            map.put("phone", phone);
            map.put("hash", "aa");
            MyVolleyUtils.post(mContext, url, map, new VolleyListener() {
                @Override
                public void onResponse(String response) {
                    parseData(785, response);
                }

                @Override
                public void onErrorResponse(VolleyError voleyError) {
                    if (null != newsCallBack)
                        newsCallBack.saveNewsFailed(785, 100);
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Bypasses parseData and newsCallBack entirely: the caller's listener receives the raw
     * response or error directly.
     */
    public static void getNewsComment(int contentid, VolleyListener volleyListener) {
        String url = "http://api.newsapp.example/Forum_Server/" + "informationCommentBase/getInfomationCommentCount.do?contentid=" + contentid + "&hash=1";
        Log.e(TAG, "---getNewsCommentNum url:" + url);
        MyVolleyUtils.get(mContext, url, volleyListener);
    }

    public static void editNewsItem(int actionType, int contented, int modelid, String userid) {
        // actionType 1: 浏览, 2: 赞
        String url = "http://api.newsapp.example/Forum_Server/" + "informationContentBase/editInfomationContent.do";
        // actionType 1 sends browseno=1 and 2 sends praiseno=1. Any other value leaves the base
        // URL without a query string, and that URL is still requested under code 776.
        if (actionType == 1) {
            url += "?browseno=1&contentid=" + contented + "&modelid=" + modelid + "&userid=" + userid + "&hash=aa";
        } else if (actionType == 2) {
            url += "?praiseno=1&contentid=" + contented + "&modelid=" + modelid + "&userid=" + userid + "&hash=aa";
        }
        Log.e(TAG, "---editNewsItem url:" + url);
        MyVolleyUtils.get(mContext, url, new VolleyListener() {
            @Override
            public void onResponse(String response) {
                parseData(776, response);
            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {
                if (null != newsCallBack)
                    newsCallBack.saveNewsFailed(776, 100);
            }
        });

    }

    /**
     * parseData delivers through these methods. which is always the service code that the
     * originating request passed to parseData or to its error listener.
     */
    public interface NewsCallBack {

        /**
         * 请求成功
         * @param which 调用那个接口
         */
        void saveNewsSuccess(int which);

        /**
         * 请求失败
         * @param which 调用那个接口
         * @param errcode 错误码
         */
        void saveNewsFailed(int which, int errcode);

        /**
         * 收藏列表
         *
         * @param mLdatas
         * @param sumdata
         * @param pages
         */
        void getUserNewsList(List<InfomationContent> mLdatas, int sumdata, int pages);

        /**
         * 是否收藏
         *
         * @param id 文章id
         * @param state 是否收藏
         */
        void checkNews(String id, String state);

        /**
         * 获取内容详情
         *
         * @param newsData
         */
        void getNewsItem(InfomationContent newsData);

        /**
         * 获取信息列表
         *
         * @param mLdatas
         * @param sumdata
         * @param pages
         */
        void getNewsListByModel(List<InfomationContent> mLdatas, int sumdata, int pages);
    }

    public static void getForumAndInfoContent(String content, int curpage, Response.Listener<JSONObject> jsonObjectListener,
                                              Response.ErrorListener errorListener) {
        try {
            String url = "http://api.newsapp.example/Forum_Server/" + "forumBase/getForumAndInfoContent.do";
            Log.e(TAG, "---getForumAndInfoContent url:" + url);
            Map<String, String> map = new HashMap<String, String>();
            map.put("content", content);
            map.put("curpage", "" + curpage);
            map.put("hash", "aa");
            MyVolleyUtils.post(mContext, url, map, new VolleyListener() {
                @Override
                public void onResponse(String response) {

                }

                @Override
                public void onErrorResponse(VolleyError voleyError) {

                }
            });
        } catch (Exception e) {
        }
    }

    public static void getexpertAndBrandcontent(String content, int curpage, VolleyListener volleyListener) {
        String url = "http://api.newsapp.example/Forum_Server/" + "expertBase/getexpertAndBrandcontent.do";
        Log.e(TAG, "---getexpertAndBrandcontent url:" + url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        map.put("curpage", "" + curpage);
        map.put("hash", "aa");
        MyVolleyUtils.post(mContext, url, map, new VolleyListener() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onErrorResponse(VolleyError voleyError) {

            }
        });
    }

    /**
     * Used by requests whose result carries no page. They get page 0, and only codes 772 and 773
     * read the page.
     */
    private static void parseData(int serviceCode, String response) {
        parseData(serviceCode, response, 0);
    }

    private static void parseData(int serviceCode, String response, int page) {


        JSONObject jsonobj;
        int resultCode = -1;
        int errorCode = -1;
        try {
            // With no receiver, the reply is not even parsed, so a malformed body raises nothing
            // here.
            if (null != newsCallBack) {
                jsonobj = new JSONObject(response);

                // optInt returns 0 for a missing or non-numeric key. So a reply without resCode
                // takes the success branch, and a failing reply without errCode reports errcode 0.
                resultCode = jsonobj.optInt("resCode");
                errorCode = jsonobj.optInt("errCode");

                if (1 == resultCode) {
                    newsCallBack.saveNewsFailed(serviceCode, errorCode);
                } else {
                    // Codes 769, 777, 785, 771 and 776 only signal success, while 784, 772, 773
                    // and 774 parse resData. A code not listed produces no callback.
                    switch (serviceCode) {
                        case 769:
                            // 获取咨询模块

                            newsCallBack.saveNewsSuccess(serviceCode);

                            break;
                        case 777:
                            // 加入收藏


                            newsCallBack.saveNewsSuccess(serviceCode);

                            break;
                        case 784: {
                            // 是否收藏

                            String resData = jsonobj.optString("resData");
                            if (!TextUtils.isEmpty(resData)) {
                                JSONArray array = new JSONArray(resData);
                                // Only the first element is read. An empty array makes
                                // getJSONObject throw JSONException, which is reported as
                                // saveNewsFailed(784, 100).
                                JSONObject jsonObj = array.getJSONObject(0);
                                String id = jsonObj.optString("id");
                                String state = jsonObj.optString("isdz");
                                newsCallBack.checkNews(id, state);
                            }

                            break;
                        }
                        case 785:
                            // 发表评论


                            newsCallBack.saveNewsSuccess(serviceCode);

                            break;
                        case 771:
                            // 删除收藏


                            newsCallBack.saveNewsSuccess(serviceCode);


                            break;
                        case 772:
                            // 收藏列表

                            if (jsonobj.has("resData")) {

                                // If resData is present but not an array, optJSONArray returns
                                // null. length() then throws NullPointerException, which the
                                // general catch reports with code 100.
                                JSONArray jsonArr = jsonobj.optJSONArray("resData");
                                List<InfomationContent> list = new ArrayList<>();
                                int j = jsonArr.length();
                                // Items are kept in server order. An empty array gives an empty
                                // list, which is still delivered together with totalcount.
                                for (int i = 0; i < j && j >= 1; i++) {
                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    // Each item must carry a comments array for the same reason,
                                    // or the whole reply fails with code 100. Its entries become
                                    // Comment objects in their order.
                                    JSONArray comments = jsonObj.optJSONArray("comments");
                                    ArrayList<Comment> commentlist = new ArrayList<>();
                                    int l = comments.length();
                                    for (int k = 0; k < l && l >= 1; k++) {
                                        JSONObject jsonObject = comments.optJSONObject(k);
                                        Comment comment = new Comment(jsonObject.optInt("id"), jsonObject.optString("text"), jsonObject.optString("phone"),
                                                jsonObject.optInt("contentid"), jsonObject.optInt("userid"), jsonObject.optString("createdate"), jsonObject.optString("head"));
                                        commentlist.add(comment);
                                    }
                                    // Arguments follow the InfomationContent constructor order. A
                                    // missing string key becomes an empty string and a missing
                                    // number becomes 0.
                                    InfomationContent news = new InfomationContent(jsonObj.optString("modelname"), jsonObj.optString("sumcount"), jsonObj.optString("contentid"),
                                            jsonObj.optInt("browseno"),
                                            jsonObj.optInt("state"),
                                            jsonObj.optString("img"),
                                            jsonObj.optInt("modelid"),
                                            jsonObj.optString("creatorname"),
                                            jsonObj.optInt("creator"),
                                            jsonObj.optString("content"),
                                            jsonObj.optInt("id"),
                                            jsonObj.optString("title"),
                                            jsonObj.optInt("praiseno"),
                                            jsonObj.optInt("flag"),
                                            jsonObj.optString("isdz"),
                                            jsonObj.optString("updatorDate"),
                                            jsonObj.optString("createDate"),
                                            jsonObj.optString("updatorname"),
                                            commentlist);
                                    list.add(news);
                                }

                                // getString throws JSONException if totalcount is absent, and
                                // parseInt throws NumberFormatException if it is not a whole
                                // number. Either one fails the whole list with code 100, whereas
                                // case 773 defaults to 0.
                                int sumdata = Integer.parseInt(jsonobj.getString("totalcount"));
                                newsCallBack.getUserNewsList(list, sumdata, page);
                            }

                            break;
                        case 773:
                            // 信息列表

                            if (jsonobj.has("resData")) {

                                // Uses the same item parsing as case 772, so a non-array resData
                                // or a missing comments array fails the same way.
                                JSONArray jsonArr = jsonobj.optJSONArray("resData");
                                List<InfomationContent> list = new ArrayList<>();
                                int j = jsonArr.length();
                                for (int i = 0; i < j && j >= 1; i++) {
                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    JSONArray comments = jsonObj.optJSONArray("comments");
                                    ArrayList<Comment> commentlist = new ArrayList<>();
                                    int l = comments.length();
                                    for (int k = 0; k < l && l >= 1; k++) {
                                        JSONObject jsonObject = comments.optJSONObject(k);
                                        Comment comment = new Comment(jsonObject.optInt("id"), jsonObject.optString("text"), jsonObject.optString("phone"),
                                                jsonObject.optInt("contentid"), jsonObject.optInt("userid"), jsonObject.optString("createdate"), jsonObject.optString("head"));
                                        commentlist.add(comment);
                                    }
                                    InfomationContent news = new InfomationContent(jsonObj.optString("modelname"), jsonObj.optString("sumcount"), jsonObj.optString("contentid"),
                                            jsonObj.optInt("browseno"),
                                            jsonObj.optInt("state"),
                                            jsonObj.optString("img"),
                                            jsonObj.optInt("modelid"),
                                            jsonObj.optString("creatorname"),
                                            jsonObj.optInt("creator"),
                                            jsonObj.optString("content"),
                                            jsonObj.optInt("id"),
                                            jsonObj.optString("title"),
                                            jsonObj.optInt("praiseno"),
                                            jsonObj.optInt("flag"),
                                            jsonObj.optString("isdz"),
                                            jsonObj.optString("updatorDate"),
                                            jsonObj.optString("createDate"),
                                            jsonObj.optString("updatorname"),
                                            commentlist);
                                    list.add(news);
                                }

                                // optInt yields 0 when totalcount is missing or not a number, so
                                // the list is still delivered.
                                int count = jsonobj.optInt("totalcount");
                                newsCallBack.getNewsListByModel(list, count, page);
                            }

                            break;
                        case 774:
                            // 内容

                            if (jsonobj.has("resData")) {

                                // Builds the full list exactly as in cases 772 and 773, even
                                // though only one item is passed on.
                                JSONArray jsonArr = jsonobj.optJSONArray("resData");
                                List<InfomationContent> list = new ArrayList<>();
                                int j = jsonArr.length();
                                for (int i = 0; i < j && j >= 1; i++) {
                                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                                    JSONArray comments = jsonObj.optJSONArray("comments");
                                    ArrayList<Comment> commentlist = new ArrayList<>();
                                    int l = comments.length();
                                    for (int k = 0; k < l && l >= 1; k++) {
                                        JSONObject jsonObject = comments.optJSONObject(k);
                                        Comment comment = new Comment(jsonObject.optInt("id"), jsonObject.optString("text"), jsonObject.optString("phone"),
                                                jsonObject.optInt("contentid"), jsonObject.optInt("userid"), jsonObject.optString("createdate"), jsonObject.optString("head"));
                                        commentlist.add(comment);
                                    }
                                    InfomationContent news = new InfomationContent(jsonObj.optString("modelname"), jsonObj.optString("sumcount"), jsonObj.optString("contentid"),
                                            jsonObj.optInt("browseno"),
                                            jsonObj.optInt("state"),
                                            jsonObj.optString("img"),
                                            jsonObj.optInt("modelid"),
                                            jsonObj.optString("creatorname"),
                                            jsonObj.optInt("creator"),
                                            jsonObj.optString("content"),
                                            jsonObj.optInt("id"),
                                            jsonObj.optString("title"),
                                            jsonObj.optInt("praiseno"),
                                            jsonObj.optInt("flag"),
                                            jsonObj.optString("isdz"),
                                            jsonObj.optString("updatorDate"),
                                            jsonObj.optString("createDate"),
                                            jsonObj.optString("updatorname"),
                                            commentlist);
                                    list.add(news);
                                }

                                // Only the first parsed item is delivered. An empty resData array
                                // makes get(0) throw IndexOutOfBoundsException, which the general
                                // catch turns into saveNewsFailed(774, 100).
                                newsCallBack.getNewsItem(list.get(0));
                            }


                            break;
                        case 776:
                            // 修改信息条目


                            newsCallBack.saveNewsSuccess(serviceCode);

                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            // A body that is not valid JSON, or a required key read with a throwing getter, ends
            // here with code 100.
            e.printStackTrace();
            if (null != newsCallBack)
                newsCallBack.saveNewsFailed(serviceCode, 100);
        } catch (Exception e) {
            // This also catches runtime exceptions thrown by newsCallBack's own methods. So an
            // implementation that throws inside saveNewsSuccess is then told saveNewsFailed for
            // the same code.
            e.printStackTrace();
            if (null != newsCallBack)
                newsCallBack.saveNewsFailed(serviceCode, 100);
        }
    }
}
