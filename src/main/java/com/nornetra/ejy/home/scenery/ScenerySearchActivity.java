/*
 * Lets the user search for scenic spots near the device's location, either by typed keyword or by
 * picking one of the label tiles in a grid header above the result list. On start it sends the
 * server the label timestamp stored in shared preferences. A fresh label set is written to the
 * local type10 table; on any other outcome the stored rows are read back. Either path ends in the
 * Handler filling the grid. A search hides the header and requests POIs for the keyword, the
 * selected label if any, and the coordinates. Back first restores the header and clears the
 * results, and leaves only when the header is already showing.
 */
package com.nornetra.ejy.home.scenery;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.home.adapter.POIListAdapter;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.home.scenery.model.GetType10;
import com.nornetra.ejy.home.scenery.model.SceneryLabel;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景区搜索
 */
public class ScenerySearchActivity extends BaseActivity {

    private EditText editSearch;
    private ListView mListView;
    private View mHeader;
    private POIListAdapter mAdapter;
    private SceneryTypeAdapter sAdapter;
    /**
     * Results bound to mAdapter; a page-1 response replaces them, and the back and clear-text
     * paths empty them.
     */
    private ArrayList<POIInfo> mData = new ArrayList<POIInfo>();
    /**
     * Page number sent with each search; while it is 1, a successful response clears mData before
     * adding the new items.
     */
    private int pages = 1;
    /**
     * Label picked from the grid, or null for a plain keyword search; both back handlers reset it
     * to null.
     */
    private SceneryLabel selecScenery;
    private String cityName;

    /**
     * Labels rebuilt on a worker thread from the server or the database, then handed to sAdapter
     * when message 1000 arrives.
     */
    private ArrayList<SceneryLabel> type10 = new ArrayList<>();
    /**
     * Parsed validate response, read by message 998 for its type10 list and time10 stamp.
     */
    private GetType10 getType10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenery_search);

        init();
    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.actionBar));

        editSearch = (EditText) findViewById(R.id.editSearch);
        mListView = (ListView) findViewById(R.id.listView);
        // Inflated without a parent and added as a list header, so the label grid scrolls together
        // with the results.
        mHeader = getLayoutInflater().inflate(R.layout.list_head_of_search_scenery, null);

        sAdapter = new SceneryTypeAdapter(this);
        mAdapter = new POIListAdapter(this, false);

        GridView gridView = (GridView) mHeader.findViewById(R.id.gridView);
        gridView.setAdapter(sAdapter);
        // The header is added before setAdapter, which older platform versions require for
        // ListView header views.
        mListView.addHeaderView(mHeader);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden header means results are on screen, so back returns to the label grid
                // instead of closing the activity.
                if (mHeader.getVisibility() == View.GONE) {
                    mData.clear();
                    mAdapter.setList(mData);
                    selecScenery = null;
                    editSearch.setHint("搜索");
                    // Clears the negative top padding that the search paths set to collapse the
                    // header.
                    mHeader.setPadding(0, 0, 0, 0);
                    mHeader.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(editSearch.getText().toString().trim())) {
                    if (mHeader.getVisibility() == View.VISIBLE) {
                        mHeader.setVisibility(View.GONE);
                        // Negative top padding equal to the header's measured height pulls the row
                        // out of view as well as hiding it; a 300 px header gets a top padding of
                        // -300.
                        mHeader.setPadding(0, -mHeader.getHeight(), 0, 0);
                    }
                    // The current label is passed on, so a keyword typed after picking a tile
                    // searches within that label.
                    getSceneryList(selecScenery);
                } else {
                    showShortToast("请输入搜索关键字");
                }
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search and Go both run the same check as the search button and are consumed by
                // returning true; any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    if (!TextUtils.isEmpty(editSearch.getText().toString().trim())) {
                        if (mHeader.getVisibility() == View.VISIBLE) {
                            mHeader.setVisibility(View.GONE);
                            mHeader.setPadding(0, -mHeader.getHeight(), 0, 0);
                        }
                        getSceneryList(selecScenery);
                    } else {
                        showShortToast("请输入搜索关键字");
                    }
                    handled = true;
                }
                return handled;
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the text returns to the grid only when no label is selected; with a
                // label chosen, its results stay on screen.
                if (TextUtils.isEmpty(s.toString().trim()) && selecScenery == null) {
                    mData.clear();
                    mAdapter.setList(mData);
                    mHeader.setPadding(0, 0, 0, 0);
                    mHeader.setVisibility(View.VISIBLE);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions map directly onto the adapter's list, of which at most the first
                // eight are shown.
                selecScenery = sAdapter.getItem(position);
                mHeader.setVisibility(View.GONE);
                mHeader.setPadding(0, -mHeader.getHeight(), 0, 0);
                // The hint shows the chosen label so the empty box still indicates the active
                // filter.
                editSearch.setHint(selecScenery.label_name);
                getSceneryList(selecScenery);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ScenerySearchActivity.this, SceneryDetailsActivity.class);
                // The header takes ListView position 0, so list position 1 is mAdapter item 0.
                intent.putExtra("sceneryId", mAdapter.getItem(position - 1).formatid);
                startActivity(intent);
            }
        });

        showLoading();

        // The city from the starting intent is sent with every search; getTime10 then loads the
        // label grid.
        cityName = getIntent().getStringExtra("city");
        getTime10();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the btnBack handler and returns true to consume the key while results are
        // showing; otherwise default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mHeader.getVisibility() == View.GONE) {
                mData.clear();
                mAdapter.setList(mData);
                selecScenery = null;
                editSearch.setHint("搜索");
                mHeader.setPadding(0, 0, 0, 0);
                mHeader.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 查询数据更新
     */
    private void getTime10() {
        showLoading(false);
        String url = "http://api.example/CarFormat_Server/dataVersion/v3/validate";

        Map<String, String> tempMap = new HashMap<String, String>();
        // The stored label timestamp is sent so the server can report whether the label set
        // changed since the last download.
        tempMap.put("json", "{'type10':'" + SharedPreferencesUtil.getTime10(this) + "'}");
        // The hash is computed over the map before the hash entry itself is added, so it covers
        // only the json parameter.
        String hash = HttpUtils.getHash(tempMap, "HASH_SECRET_PLACEHOLDER");
        tempMap.put("hash", hash);

        String URL = HttpUtils.getURL(tempMap, url);
        MyVolleyUtils.get(this, URL, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(999);
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");

                    // Only resCode "0" leads to message 998; another code, a parse exception (a
                    // missing resData makes toString throw), or a network error sends 999, which
                    // falls back to the database copy.
                    if ("0".equals(resCode)) {

                        getType10 = GsonUtils.parseJSON(jsonObj.optJSONObject("resData").toString(), GetType10.class);
                        handler.sendEmptyMessage(998);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(999);
            }
        });
    }

    /**
     * 获取景点列表数据
     */
    private void getSceneryList(SceneryLabel scenery) {

        // Without a known location no request is made and no message is shown.
        if (LocationUtils.myLocation != null) {
            try {
                String searchKey = editSearch.getText().toString().trim();
                Map<String, String> tempMap = new HashMap<String, String>();

                if (scenery != null) {
                    showLoading(false);
                    String poi_labels = scenery.label_name;

                    tempMap.put("city", cityName);
                    tempMap.put("xAxis", String.valueOf(LocationUtils.myLocation.getLongitude()));
                    tempMap.put("yAxis", String.valueOf(LocationUtils.myLocation.getLatitude()));
                    // Distance and page size are fixed for both branches; only the keyword, label
                    // and page number vary.
                    tempMap.put("distance", "5000");
                    tempMap.put("searchKeyWord", searchKey);
                    tempMap.put("poi_labels", poi_labels);
                    tempMap.put("pages", String.valueOf(pages));
                    tempMap.put("count", "20");
                    // The hash is taken over the raw values; only afterwards are city, label and
                    // keyword replaced by their URL-encoded forms, so swapping these steps would
                    // change what is signed.
                    String hash = HttpUtils.getHash(tempMap, "HASH_SECRET_PLACEHOLDER");

                    tempMap.put("city", URLEncoder.encode(cityName, "utf-8"));
                    tempMap.put("poi_labels", URLEncoder.encode(poi_labels, "utf-8"));
                    tempMap.put("searchKeyWord", URLEncoder.encode(searchKey, "utf-8"));
                    tempMap.put("hash", hash);
                } else {
                    showLoading(false);
                    // The keyword branch signs empty type and poi_labels values alongside the same
                    // fields as the label branch.
                    tempMap.put("type", "");
                    tempMap.put("city", cityName);
                    tempMap.put("xAxis", String.valueOf(LocationUtils.myLocation.getLongitude()));
                    tempMap.put("yAxis", String.valueOf(LocationUtils.myLocation.getLatitude()));
                    tempMap.put("poi_labels", "");
                    tempMap.put("distance", "5000");
                    tempMap.put("poi_labels", "");
                    tempMap.put("searchKeyWord", searchKey);
                    tempMap.put("pages", String.valueOf(pages));
                    tempMap.put("count", "20");
                    String hash = HttpUtils.getHash(tempMap, "HASH_SECRET_PLACEHOLDER");

                    tempMap.put("city", URLEncoder.encode(cityName, "utf-8"));
                    // poi_labels is empty here, so only city and keyword need encoding.
                    tempMap.put("searchKeyWord", URLEncoder.encode(searchKey, "utf-8"));
                    tempMap.put("hash", hash);
                }

                String URL = HttpUtils.getURL(tempMap, "http://api.example/CarFormat_Server/search/getPoiInfoList");
                MyVolleyUtils.get(this, URL, new VolleyListener() {
                    @Override
                    public void onResponse(String json) {

                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String resCode = jsonObj.optString("resCode");

                            if ("0".equals(resCode)) {

                                JSONObject resData = jsonObj.optJSONObject("resData");
                                // A missing resData or list counts as no data and returns early,
                                // so loading is dismissed here because the dismLoading at the end
                                // is skipped.
                                if (resData == null || !resData.has("list")) {
                                    showShortToast("暂无数据，请稍后再试");
                                    dismLoading();
                                    return;
                                }
                                // Only the first page replaces old results; later pages append to
                                // what is already shown.
                                if (pages == 1) {
                                    mData.clear();
                                }

                                Type type = new TypeToken<ArrayList<POIInfo>>() {
                                }.getType();
                                ArrayList<POIInfo> list = (ArrayList<POIInfo>) GsonUtils.parseJSONArray(resData.optJSONArray("list").toString(), type);

                                // An empty list on page 1 means nothing matched; on a later page
                                // it means the results are exhausted.
                                if (!list.isEmpty()) {
                                    mData.addAll(list);
                                } else if (pages == 1) {
                                    showShortToast("暂无数据，请稍后再试");
                                } else {
                                    showShortToast("没有更多数据");
                                }

                                // The keyboard is hidden only after a successful response, leaving
                                // it open when a search fails.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                                mAdapter.setList(mData);
                            } else {
                                showShortToast("暂无数据，请稍后再试");
                            }
                        } catch (JSONException e) {
                            showShortToast("暂无数据，请稍后再试");
                            e.printStackTrace();
                        }
                        // Reached after a non-zero code, a JSON error or a normal result, so the
                        // loading indicator is always dismissed on these paths.
                        dismLoading();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showShortToast("网络服务异常");
                        dismLoading();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required on every Java platform, so this branch is not expected
                // to run; if it did, no request would be sent.
                e.printStackTrace();
            }
        }
    }


    /**
     * 保存类型数据到数据库，或从数据库读取
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Message 998 stores a fresh label set, 999 reloads the stored one, and 1000 publishes
            // type10 to the grid; both database paths end by posting 1000.
            switch (msg.what) {
                case 998:
                    // A missing or empty label list is treated like a failed request: the
                    // timestamp is left unchanged and the stored rows are used.
                    if (getType10 == null || getType10.type10.isEmpty()) {
                        handler.sendEmptyMessage(999);
                    } else {
                        // Saving the new timestamp makes the next validate request compare against
                        // this label set.
                        SharedPreferencesUtil.setTime10(ScenerySearchActivity.this, getType10.time10);//存储时间戳
                        // Database work runs on a worker thread; the grid is updated only when
                        // 1000 comes back through this Handler, which was created with the
                        // activity on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                AppSQLite appSQLite = new AppSQLite(ScenerySearchActivity.this);
                                SQLiteDatabase mDB = appSQLite.getWritableDatabase();//可读可写的数据库
                                // Emptying the table first makes the new rows replace the old set
                                // rather than accumulate.
                                mDB.delete("type10", null, null);//删除表数据
                                type10.clear();
                                for (SceneryLabel group : getType10.type10) {
                                    ContentValues tempValue = new ContentValues();
                                    tempValue.put("label_name", group.label_name);
                                    tempValue.put("poi_label_id", group.poi_label_id);
                                    tempValue.put("label_img", group.label_img);
                                    tempValue.put("label_sort", group.label_sort);

                                    type10.add(new SceneryLabel(group.label_name, group.poi_label_id,
                                            group.label_img, group.label_sort));
                                    mDB.insert("type10", null, tempValue);
                                }

                                mDB.close();
                                handler.sendEmptyMessage(1000);
                            }
                        }).start();
                    }
                    break;

                case 999:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            type10.clear();
                            AppSQLite appSQLite = new AppSQLite(ScenerySearchActivity.this);
                            SQLiteDatabase mDB = appSQLite.getWritableDatabase();//可读可写的数据库
                            // Rows are queried in _id DESC order and walked from the last row
                            // backwards, so labels come out in ascending _id: ids 1, 2, 3 arrive
                            // as 3, 2, 1 and are read as 1, 2, 3, the order message 998 inserted
                            // them.
                            Cursor cursor = mDB.query("type10", null, null, null, null, null, "_id DESC");
                            // An empty table leaves type10 empty, so the grid shows no tiles.
                            if (cursor.getCount() > 0) {
                                for (boolean hasMore = cursor.moveToLast(); hasMore; hasMore = cursor.moveToPrevious()) {
                                    String label_name = cursor.getString(cursor.getColumnIndex("label_name"));
                                    String poi_label_id = cursor.getString(cursor.getColumnIndex("poi_label_id"));
                                    String label_img = cursor.getString(cursor.getColumnIndex("label_img"));
                                    String label_sort = cursor.getString(cursor.getColumnIndex("label_sort"));

                                    type10.add(new SceneryLabel(label_name, poi_label_id, label_img, label_sort));
                                }
                            }
                            cursor.close();
                            mDB.close();
                            handler.sendEmptyMessage(1000);
                        }
                    }).start();
                    break;

                case 1000:
                    // setList copies type10, so later rebuilds of type10 reach the grid only
                    // through the next 1000 message.
                    sAdapter.setList(type10);
                    dismLoading();
                    break;
            }
        }
    };

}
