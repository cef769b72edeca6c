/*
 * Shows the paginated comment list for one point of interest, fetched ten per page through the
 * request utility and drawn by the comment adapter. init wires the views and loads page 1. Each
 * response is parsed in the request callback, appended to the shared listData, and reported to the
 * Handler as a numeric message code. The Handler then updates the adapter, the "more" footer and
 * the page counter. The footer button asks for the next page, and a successful result from the
 * add-comment screen reloads from page 1.
 */
package com.nornetra.ejy.home.scenery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.model.GetPoiCommentList;
import com.nornetra.ejy.model.PoiComment;
import com.nornetra.ejy.model.PoiCommentList;
import com.nornetra.ejy.poi.POICommentAdapter;
import com.nornetra.ejy.poi.PoiAddCommentActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:景区中所有评论列表
 */

public class SceneryCommentActivity extends BaseActivity {

    private ListView mListView;
    private View mFootView;
    private String poiId;
    private POICommentAdapter commentAdapter;
    /**
     * Accumulates comments across pages; it is cleared only when a page-1 request succeeds.
     */
    private ArrayList<PoiComment> listData = new ArrayList<PoiComment>();
    /**
     * 1-based page number sent with the next request; it advances only after a full page of 10.
     */
    private int pages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenery_comment);
        init();
    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.actionBar));

        mListView = (ListView) findViewById(R.id.listview);
        mFootView = getLayoutInflater().inflate(R.layout.list_footer_poi_comment, null);

        commentAdapter = new POICommentAdapter(this);
        // The footer is added before setAdapter because ListView has long required footers to be
        // added before an adapter is set.
        mListView.addFooterView(mFootView);
        mFootView.setVisibility(View.GONE);
        // Hides the footer until a full page arrives; GONE plus a negative top padding of its own
        // height collapses its space.
        mFootView.setPadding(0, -mFootView.getHeight(), 0, 0);
        mListView.setAdapter(commentAdapter);

        // The same poiId is sent with every page request and passed on to the add-comment screen.
        poiId = getIntent().getStringExtra("poiId");

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //需要验证登录
                if ("".equals(SharedPreferencesUtil.getUserId(SceneryCommentActivity.this))) {
                    // An empty stored user id means no one is logged in, so the login screen opens
                    // instead; it is started without a result, so the list does not reload
                    // afterward.
                    Intent intent = new Intent(SceneryCommentActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SceneryCommentActivity.this,
                            PoiAddCommentActivity.class);
                    intent.putExtra("poiId", poiId);
                    // Request code 1032 is matched in onActivityResult to detect a posted comment.
                    startActivityForResult(intent, 1032);
                }
            }
        });

        mFootView.findViewById(R.id.btn_more).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 获取更多评论
                        getPoiCommentList();
                    }
                });

        pages = 1;
        getPoiCommentList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1018 for request 1032 triggers a reload; any other result leaves the
        // list unchanged.
        if (requestCode == 1032 && resultCode == 1018) {
            // The reload goes through message 136, which resets pages to 1 so the next successful
            // response clears listData before adding.
            handler.sendMessage(handler.obtainMessage(136));
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showShortToast("网络异常！");
                    dismLoading();
                    break;
                case 51://获取评论信息成功，分页
                    commentAdapter.setList(listData);
                    mFootView.setVisibility(View.VISIBLE);
                    mFootView.setPadding(0, 0, 0, 0);
                    // Example: page 1 returns 10 items, so pages becomes 2 and tapping "more"
                    // requests page 2.
                    pages++;
                    dismLoading();
                    break;
                case 102://获取评论信息成功，但不足一页
                    commentAdapter.setList(listData);
                    mFootView.setVisibility(View.GONE);
                    mFootView.setPadding(0,-mFootView.getHeight(),0,0);
                    dismLoading();
                    break;
                case 68://请求错误
                    // obj is the server's errCode string, or null when the message comes from the
                    // JSON parse-failure path.
                    showShortToast(POIRequestUtils.getRrrCodeMsg((String) msg.obj));
                    // Clears the displayed rows and resets to page 1; listData itself is emptied
                    // only by the next successful page-1 response.
                    commentAdapter.clearList();
                    pages = 1;
                    dismLoading();
                    break;
                case 119://无评论
                    commentAdapter.clearList();
                    showShortToast("还没有人评价，赶快来评一个吧！");
                    mFootView.setVisibility(View.GONE);
                    mFootView.setPadding(0,-mFootView.getHeight(),0,0);
                    dismLoading();
                    break;
                // Reached when the total is above zero but the requested page is empty, e.g. 20
                // comments and page 3; pages is not advanced.
                case 85://无更多评价
                    showShortToast("无更多评价！");
                    mFootView.setVisibility(View.GONE);
                    mFootView.setPadding(0,-mFootView.getHeight(),0,0);
                    dismLoading();
                    break;
                case 136://发表评论后从第一页重新加载
                    // This case does not dismiss the loading view itself, because
                    // getPoiCommentList shows it again and its response case dismisses it.
                    pages = 1;
                    getPoiCommentList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取景区评论信息列表
     */
    private void getPoiCommentList() {
        // Every response path below ends in a Handler case that dismisses this loading view.
        showLoading(false);
        // The page size of 10 here must match the full-page check in the response, or the footer
        // logic misjudges the last page.
        POIRequestUtils.getInstance().getPoiCommentList(this, poiId,
                pages, 10, new VolleyListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.sendMessage(handler.obtainMessage(0));
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonobj = new JSONObject(json);
                            String resCode = jsonobj.optString("resCode");
                            if ("0".equals(resCode)) {
                                // Clearing only on page 1 makes a reload replace the list while
                                // later pages append to it.
                                if (pages == 1) {
                                    listData.clear();
                                }
                                GetPoiCommentList getPoiCommentList = GsonUtils.parseJSON(json, GetPoiCommentList.class);
                                PoiCommentList commentList = getPoiCommentList.resData;
                                int count = Integer.parseInt(commentList.count);
                                if (count > 0) {
                                    ArrayList<PoiComment> list = commentList.list;
                                    // Exactly 10 items means another page may exist. For example,
                                    // with 23 comments, pages 1 and 2 send 51, and page 3 returns
                                    // 3 items and sends 102, which hides the footer.
                                    if (list.size() == 10) {
                                        listData.addAll(list);
                                        handler.sendMessage(handler.obtainMessage(51));
                                    } else if (list.size() > 0) {
                                        listData.addAll(list);
                                        handler.sendMessage(handler.obtainMessage(102));
                                    } else {
                                        // Nothing is appended, so the rows already shown stay.
                                        handler.sendMessage(handler.obtainMessage(85));
                                    }
                                } else {
                                    handler.sendMessage(handler.obtainMessage(119));
                                }

                            } else {
                                // A resCode other than "0" is a server-side error, and its errCode
                                // travels to the Handler as the message object.
                                handler.sendMessage(handler.obtainMessage(68, jsonobj.optString("errCode")));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed response is treated as a request error with no error
                            // code attached.
                            handler.sendMessage(handler.obtainMessage(68));
                        }
                    }
                });
    }
}
