/*
 * Syncs the service category menus with the server, caches them in SQLite, and shows POIs of the
 * chosen category in a paged pull-up list and as AMap markers. After the map loads, getAllService
 * starts a handler chain: 998 or 999 fill type17_1 and type17_2, 1000 or 1001 build type18, and
 * 1002 hands them to the tab row and the popup. Tab, sort or city changes send 1111, which
 * restarts paging in getService, whose replies come back as 1109, 1110 or 1112. Page markers are
 * drawn by 1114 from mPage, while a marker click switches the drawer to a details view tracked by
 * showDetails.
 */
package com.nornetra.ejy.home.service;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseMapFragment;
import com.nornetra.ejy.app.MarkerOptionsManager;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.adapter.POIAllAdapter;
import com.nornetra.ejy.home.adapter.POIDetailsAdapter;
import com.nornetra.ejy.home.adapter.POIListAdapter;
import com.nornetra.ejy.home.adapter.POITabAdapter;
import com.nornetra.ejy.home.adapter.POITabAdapter2;
import com.nornetra.ejy.home.interfaces.OnGridItemClickListener;
import com.nornetra.ejy.home.interfaces.OnItemClickListener;
import com.nornetra.ejy.home.model.POIAll;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.home.model.POICommon;
import com.nornetra.ejy.home.model.POICommonData;
import com.nornetra.ejy.home.model.POICommonItemData;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.home.model.POIItem;
import com.nornetra.ejy.home.service.model.GetService;
import com.nornetra.ejy.home.service.model.Service;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.poi.SelectCityActivity;
import com.nornetra.ejy.search.GlobalSearchActivity;
import com.nornetra.ejy.shop.ShopActivity;
import com.nornetra.ejy.theme.ThemeLinearlayout;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.DrawerLinearLayout;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.ejy.widget.ZoomControlsView;
import com.nornetra.widget.LQRRecyclerView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-服务-poi
 */
public class ServiceFragment extends BaseMapFragment implements AMap.OnMapLoadedListener, LocationSource,
        View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        ZoomControlsView.OnCameraChangeListener {

    /**
     * The same object as mActivity, cast once so showLayoutList can toggle MainActivity's
     * mTabWidget and btnMenu and onActivityResult can set cityChange.
     */
    private MainActivity activity;
    /**
     * Top-level tabs in the order the server sent them, which is also their row order in the cache
     * table; filled by 998 or 999 on a worker thread and handed to tAdapter in 1002.
     */
    private ArrayList<POICommonData> type17_1 = new ArrayList<>();// 数据类型一
    /**
     * Keyed by the parent group's menu_name. Each list holds that group's second-level items and,
     * when the group has a route_url, one trailing entry with menu_type -1 that points at the
     * route.
     */
    private Map<String, ArrayList<POICommonItemData>> type17_2 = new HashMap<>();// 数据类型二
    /**
     * Keyed 0, 1, 2 and so on in group order, with groups that have no items skipped. allAdapter
     * is built over this exact map instance, so 1002 refills it in place instead of assigning a
     * new map.
     */
    private Map<Integer, ArrayList<POIAllItemData>> type18 = new HashMap<>();// 全部服务
    private LQRRecyclerView littleTab;
    private POITabAdapter tAdapter;// poi标签
    private POITabAdapter2 lAdapter;// poi二级标签
    private Service service;
    /**
     * labels is the chosen top-level tab name and sub_labels the chosen second-level name, empty
     * when a type-1 tab is picked directly; both are sent with every POI query.
     */
    private String labels = "", sub_labels = "";// 当前选中标签名字
    /**
     * Icon URL used for the page markers, and also the gate for querying: 1111 and 1113 only call
     * getService when it is non-empty. Choosing a type-0 group tab empties it until a second-level
     * item sets it again.
     */
    private String menu_icon = "";// 当前选中标签的icon
    /**
     * True while the drawer lists a single POI's details instead of the page list; 1114, pullUp
     * and showLayoutList all check it before touching the markers.
     */
    private boolean showDetails = false;// 是否显示地图上的气泡
    private TextView tvCity;
    /**
     * Built lazily on the first tap of the all-services button and reused afterwards; onPause
     * dismisses it.
     */
    private PopupWindow popupWinService;// 服务类型选择popwindow
    private POIAllAdapter allAdapter;
    /**
     * Every POI loaded so far across all pages of the current query; cleared only when a first
     * page succeeds, so a failed first page keeps the previous results.
     */
    private ArrayList<POIInfo> mData = new ArrayList<>();
    private POIListAdapter mAdapter;
    private ListView mListView;
    private RadioButton rbSort, rbDistance;
    private RadioGroup rgSelect;
    /**
     * One-based number of the next page to request. 1111 resets it to 1 and 1112 increments it
     * after each successful page, so after two successes it is 3.
     */
    private int pages = 1;
    /**
     * isloading blocks a second load-more gesture until a reply arrives; isScrollBottom comes from
     * the drawer's pullUp callback and tells the touch listener the list is at its end.
     */
    private boolean isloading = false, isScrollBottom = false;
    protected TextureMapView mapView;
    /**
     * The page marker hidden while its enlarged copy showMarker is shown; it is made visible again
     * whenever details mode ends.
     */
    private Marker miniMarker;// 点击的标注点
    /**
     * Keyed by pages - 1, so index 0 holds the first response's list of up to 10 POIs, index 1 the
     * second, and so on.
     */
    private SparseArray<ArrayList<POIInfo>> mPage = new SparseArray<>();// 全部分页数据
    /**
     * Zero-based index into mPage of the page whose markers are on the map, derived from the list
     * position divided by the page size of 10.
     */
    private int page = 0;
    private Button overView;
    private ZoomControlsView zcvMap;
    /**
     * Vertical drag of the current touch gesture: current finger y minus the y at ACTION_DOWN, so
     * a negative value means the finger moved upward.
     */
    private float yDistance;
    private float yLast;

    private ThemeLinearlayout actionBar;// 标题栏
    private DrawerLinearLayout layoutList;// 抽屉

    /**
     * Last camera zoom below 18 recorded when a camera move finishes; it is static, so every
     * instance shares it. The location button uses it to switch back out from zoom 18.
     */
    public static float level = 0.0f;
    /**
     * Empty or null while logged out. Read from preferences in init and replaced by the sign
     * broadcast; it picks the my-location icon and whether menu type 3 opens the login screen.
     */
    private String userId;

    // 排序点击监听
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        // Any change of the sort buttons reruns the query from the first page through 1111. The
        // tab click handlers detach this listener around their own setChecked calls so those calls
        // do not queue an extra 1111.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            handler.sendEmptyMessage(1111);
        }
    };

    /**
     * Registered in onCreateView and unregistered in onDestroy, so it lives as long as the
     * fragment's view.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context mContext, Intent intent) {

            // getStringExtra gives null when the extra is absent, and every later check uses
            // TextUtils.isEmpty, so a missing id counts as logged out.
            if (intent.getAction().equals("EJY_VIP_USER_SIGN_BROADCAST")) {

                // 用户登录注销
                userId = intent.getStringExtra("userId");
            }
        }
    };

    /**
     * Created with the default constructor, so it posts to the looper of the thread that
     * constructs the fragment. Worker threads and network callbacks talk to the UI only by sending
     * it the numbered messages handled below.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached after a successful version check. When the server sent no new menus, the
                // cached rows are read instead via 999; otherwise the new time17 is saved first
                // and the tables and lists are rebuilt off the main thread.
                case 998:// 服务version变更
                    if (service == null || service.type17.isEmpty()) {
                        handler.sendEmptyMessage(999);
                    } else {
                        SharedPreferencesUtil.setTime17(mActivity, service.time17);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                AppSQLite appSQLite = new AppSQLite(mActivity);
                                // 打开数据库进行操作
                                SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                                // Both tables and both in-memory collections are emptied before
                                // reinsertion, so the cache holds only the latest menus. Rows are
                                // inserted group by group, which keeps each group's type17_2 rows
                                // contiguous; the regrouping read in 999 depends on that.
                                mDB.delete("type17_1", null, null);
                                mDB.delete("type17_2", null, null);
                                type17_1.clear();
                                type17_2.clear();
                                ArrayList<POIItem> menuList;
                                ContentValues gvalues, ivalues;
                                ArrayList<POICommonItemData> list;
                                for (POICommon group : service.type17) {
                                    gvalues = new ContentValues();
                                    gvalues.put("menu_id", group.menu_id);
                                    gvalues.put("menu_name", group.menu_name);
                                    gvalues.put("menu_img", group.menu_img);
                                    gvalues.put("menu_color", group.menu_color);
                                    // menu_type is stored as text; 999 turns it back into a short
                                    // with Short.parseShort.
                                    gvalues.put("menu_type", String.valueOf(group.menu_type));
                                    gvalues.put("menu_url", group.menu_url);
                                    gvalues.put("menu_icon", group.menu_icon);
                                    gvalues.put("route_name", group.route_name);
                                    gvalues.put("route_url", group.route_url);
                                    type17_1.add(new POICommonData(group.menu_id, group.menu_name, group.menu_img,
                                            group.menu_color, group.menu_type, group.menu_url, group.menu_icon,
                                            group.route_name, group.route_url));
                                    mDB.insert("type17_1", null, gvalues);
                                    menuList = group.menuList;
                                    list = new ArrayList<>();
                                    for (POIItem item : menuList) {
                                        ivalues = new ContentValues();
                                        ivalues.put("menu_id", item.menu_id);
                                        ivalues.put("menu_name", item.menu_name);
                                        ivalues.put("menu_img", item.menu_img);
                                        ivalues.put("menu_color", item.menu_color);
                                        ivalues.put("menu_type", String.valueOf(item.menu_type));
                                        ivalues.put("menu_url", item.menu_url);
                                        ivalues.put("menu_icon", item.menu_icon);
                                        ivalues.put("parent_id", item.parent_id);
                                        // parent_name comes from the group rather than the item,
                                        // because 999 rebuilds the type17_2 map by this column.
                                        ivalues.put("parent_name", group.menu_name);
                                        list.add(new POICommonItemData(item.menu_id, item.menu_name, item.menu_img,
                                                item.menu_color, item.menu_type, item.menu_url, item.menu_icon,
                                                group.menu_id, group.menu_name));
                                        mDB.insert("type17_2", null, ivalues);
                                    }
                                    // 增加默认路由
                                    if (!TextUtils.isEmpty(group.route_url)) {
                                        ivalues = new ContentValues();
                                        ivalues.put("menu_id", group.menu_id);
                                        ivalues.put("menu_name", group.route_name);
                                        ivalues.put("menu_img", group.menu_img);
                                        ivalues.put("menu_color", group.menu_color);
                                        ivalues.put("menu_type", "-1");
                                        ivalues.put("menu_url", group.route_url);
                                        ivalues.put("menu_icon", group.menu_icon);
                                        ivalues.put("parent_id", group.menu_id);
                                        ivalues.put("parent_name", group.menu_name);
                                        list.add(new POICommonItemData(group.menu_id, group.route_name, group.menu_img,
                                                group.menu_color, (short) -1, group.route_url, group.menu_icon,
                                                group.menu_id, group.menu_name));
                                        mDB.insert("type17_2", null, ivalues);
                                    }
                                    // Stored even when the list is empty; two groups with the same
                                    // menu_name share one key and the later list wins.
                                    type17_2.put(group.menu_name, list);
                                }
                                mDB.close();
                                // The chain always moves on to the all-services data, whichever
                                // branch filled the menus.
                                handler.sendEmptyMessage(1000);
                            }
                        }).start();
                    }
                    break;
                // Rebuilds the menus from the cache when the version check failed or returned
                // nothing new; on a first run with empty tables both collections simply stay
                // empty.
                case 999:// 读取数据库
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            AppSQLite appSQLite = new AppSQLite(mActivity);
                            // 打开数据库进行操作
                            SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                            type17_1.clear();
                            String menu_id, menu_name, menu_img, menu_color;
                            short menu_type;
                            String menu_url, menu_icon, route_name, route_url;
                            // The query is ordered by _id descending but walked from moveToLast
                            // backwards, so rows come out in ascending _id, which is the insertion
                            // order used in 998.
                            Cursor gcursor = mDB.query("type17_1", null, null, null, null, null, "_id DESC");
                            if (gcursor.getCount() > 0) {
                                for (boolean next = gcursor.moveToLast(); next; next = gcursor.moveToPrevious()) {
                                    menu_id = gcursor.getString(gcursor.getColumnIndex("menu_id"));
                                    menu_name = gcursor.getString(gcursor.getColumnIndex("menu_name"));
                                    menu_img = gcursor.getString(gcursor.getColumnIndex("menu_img"));
                                    menu_color = gcursor.getString(gcursor.getColumnIndex("menu_color"));
                                    menu_type = Short.parseShort(gcursor.getString(gcursor.getColumnIndex("menu_type")));
                                    menu_url = gcursor.getString(gcursor.getColumnIndex("menu_url"));
                                    menu_icon = gcursor.getString(gcursor.getColumnIndex("menu_icon"));
                                    route_name = gcursor.getString(gcursor.getColumnIndex("route_name"));
                                    route_url = gcursor.getString(gcursor.getColumnIndex("route_url"));
                                    type17_1.add(new POICommonData(menu_id, menu_name, menu_img, menu_color, menu_type,
                                            menu_url, menu_icon, route_name, route_url));
                                }
                            }
                            gcursor.close();
                            type17_2.clear();
                            String parent_id, parent_name;
                            // Consecutive rows sharing a parent_name are collected into one list;
                            // when the name changes, the finished list is stored under the
                            // previous name. Rows with parents A, A, B give A with two items and B
                            // with one; the put after the loop stores the last group.
                            Cursor icursor = mDB.query("type17_2", null, null, null, null, null, "_id DESC");
                            if (icursor.getCount() > 0) {
                                boolean next = icursor.moveToLast();
                                ArrayList<POICommonItemData> list = new ArrayList<>();
                                String parentName = null;
                                while (next) {
                                    menu_id = icursor.getString(icursor.getColumnIndex("menu_id"));
                                    menu_name = icursor.getString(icursor.getColumnIndex("menu_name"));
                                    menu_img = icursor.getString(icursor.getColumnIndex("menu_img"));
                                    menu_color = icursor.getString(icursor.getColumnIndex("menu_color"));
                                    menu_type = Short.parseShort(icursor.getString(icursor.getColumnIndex("menu_type")));
                                    menu_url = icursor.getString(icursor.getColumnIndex("menu_url"));
                                    menu_icon = icursor.getString(icursor.getColumnIndex("menu_icon"));
                                    parent_id = icursor.getString(icursor.getColumnIndex("parent_id"));
                                    parent_name = icursor.getString(icursor.getColumnIndex("parent_name"));
                                    if (parentName == null) {
                                        parentName = parent_name;
                                    }
                                    if (!parent_name.equals(parentName)) {
                                        type17_2.put(parentName, list);
                                        list = new ArrayList<>();
                                        parentName = parent_name;
                                    }
                                    list.add(new POICommonItemData(menu_id, menu_name, menu_img, menu_color, menu_type,
                                            menu_url, menu_icon, parent_id, parent_name));
                                    next = icursor.moveToPrevious();
                                }
                                type17_2.put(parentName, list);
                            }
                            icursor.close();
                            mDB.close();
                            handler.sendEmptyMessage(1000);
                        }
                    }).start();
                    break;
                // Same pattern as 998 for the all-services data and time18. The map built on the
                // worker thread is a local that shadows the field and is passed on in message
                // 1002, so the field shared with allAdapter is only changed on the handler's
                // thread.
                case 1000:// 全部服务version变更
                    if (service == null || service.type18.isEmpty()) {
                        handler.sendEmptyMessage(1001);
                    } else {
                        SharedPreferencesUtil.setTime18(mActivity, service.time18);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                AppSQLite appSQLite = new AppSQLite(mActivity);
                                SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                                mDB.delete("type18", null, null);
                                Map<Integer, ArrayList<POIAllItemData>> type18 = new HashMap<>();
                                int position = 0;
                                for (POIAll group : service.type18) {
                                    ArrayList<POIAllItemData> list = new ArrayList<>();
                                    ArrayList<POIItem> menulist = group.menulist;
                                    ContentValues values;
                                    for (POIItem item : menulist) {
                                        values = new ContentValues();
                                        values.put("menu_id", item.menu_id);
                                        values.put("menu_name", item.menu_name);
                                        values.put("menu_img", item.menu_img);
                                        values.put("menu_color", item.menu_color);
                                        values.put("menu_type", String.valueOf(item.menu_type));
                                        values.put("menu_url", item.menu_url);
                                        values.put("menu_icon", item.menu_icon);
                                        values.put("parent_id", item.parent_id);
                                        values.put("parent_name", group.model_name);
                                        values.put("parent_color", group.model_color);
                                        values.put("parent_type", String.valueOf(group.model_type));
                                        list.add(new POIAllItemData(item.menu_id, item.menu_name, item.menu_img,
                                                item.menu_color, item.menu_type, item.menu_url, item.menu_icon,
                                                item.parent_id, group.model_name, group.model_color, group.model_type));
                                        mDB.insert("type18", null, values);
                                    }
                                    // position only advances for groups that produced items, so
                                    // keys stay 0 to n-1 without gaps. Groups with 3, 0 and 2
                                    // items give keys 0 and 1.
                                    if (!list.isEmpty()) {
                                        type18.put(position, list);
                                        position++;
                                    }
                                }
                                mDB.close();
                                handler.sendMessage(handler.obtainMessage(1002, type18));
                            }
                        }).start();
                    }
                    break;
                // Rebuilds the all-services map from the cache table; an empty table sends an
                // empty map to 1002.
                case 1001:// 读取数据库
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            AppSQLite appSQLite = new AppSQLite(mActivity);
                            // 打开数据库进行操作
                            SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                            Map<Integer, ArrayList<POIAllItemData>> type18 = new HashMap<>();
                            String menu_id, menu_name, menu_img, menu_color;
                            short menu_type;
                            String menu_url, menu_icon, parent_id, parent_name, parent_color;
                            short parent_type;
                            Cursor cursor = mDB.query("type18", null, null, null, null, null, "_id DESC");
                            if (cursor.getCount() > 0) {
                                boolean next = cursor.moveToLast();
                                ArrayList<POIAllItemData> list = new ArrayList<>();
                                String parentName = null;
                                int position = 0;
                                while (next) {
                                    menu_id = cursor.getString(cursor.getColumnIndex("menu_id"));
                                    menu_name = cursor.getString(cursor.getColumnIndex("menu_name"));
                                    menu_img = cursor.getString(cursor.getColumnIndex("menu_img"));
                                    menu_color = cursor.getString(cursor.getColumnIndex("menu_color"));
                                    menu_type = Short.parseShort(cursor.getString(cursor.getColumnIndex("menu_type")));
                                    menu_url = cursor.getString(cursor.getColumnIndex("menu_url"));
                                    menu_icon = cursor.getString(cursor.getColumnIndex("menu_icon"));
                                    parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                                    parent_name = cursor.getString(cursor.getColumnIndex("parent_name"));
                                    parent_color = cursor.getString(cursor.getColumnIndex("parent_color"));
                                    // Consecutive rows with the same parent_name form one group
                                    // and get the next position. Since 1000 never writes empty
                                    // groups, the positions match the ones it produced: rows A, A,
                                    // B become 0 with two items and 1 with one.
                                    if (parentName == null) {
                                        parentName = parent_name;
                                    }
                                    parent_type = Short.parseShort(cursor.getString(cursor.getColumnIndex("parent_type")));
                                    if (!parent_name.equals(parentName)) {
                                        type18.put(position, list);
                                        list = new ArrayList<>();
                                        parentName = parent_name;
                                        position++;
                                    }
                                    list.add(new POIAllItemData(menu_id, menu_name, menu_img, menu_color, menu_type,
                                            menu_url, menu_icon, parent_id, parent_name, parent_color, parent_type));
                                    next = cursor.moveToPrevious();
                                }
                                type18.put(position, list);
                            }
                            cursor.close();
                            mDB.close();
                            handler.sendMessage(handler.obtainMessage(1002, type18));
                        }
                    }).start();
                    break;
                // Final step of both paths. clear and putAll keep the map instance allAdapter
                // holds; then the tab row gets type17_1, the loading view started by getAllService
                // is dismissed and the first tab is selected.
                case 1002:
                    type18.clear();
                    type18.putAll((Map<Integer, ArrayList<POIAllItemData>>) msg.obj);
                    if (allAdapter != null) {
                        allAdapter.notifyDataSetChanged();
                    }
                    tAdapter.setList(type17_1);
                    dismLoading();
                    tAdapter.selectItem(0);
                    break;
                // A later page failed or came back empty: the loaded list and markers stay as they
                // are, only a toast is shown and load-more is unlocked.
                case 1109:// POI列表下拉 查询失败
                    showShortToast((String) msg.obj);
                    dismLoading();
                    isloading = false;
                    break;
                // The first page failed or was empty: the drawer closes, the enlarged marker is
                // dropped, the list is refreshed from mData and the page markers are cleared by
                // passing a null list.
                case 1110:// POI列表 查询失败
                    showLayoutList(false);
                    if (showMarker != null) {
                        showMarker.remove();
                        showMarker = null;
                    }
                    mAdapter.setList(mData);
                    mManager.updatePOIList(null, null, true);
                    showShortToast((String) msg.obj);
                    dismLoading();
                    isloading = false;
                    break;
                // Restarts the current query from the first page. An empty menu_icon means a group
                // tab is chosen with no second-level item, so nothing is requested.
                case 1111:// rgSelect点击和poi标签点击查询
                    if (!TextUtils.isEmpty(menu_icon)) {
                        pages = 1;
                        page = 0;
                        getService(true);
                    }
                    break;
                // A page arrived: the drawer opens and pages moves on so the next load-more asks
                // for the following page.
                case 1112:// POI列表 查询成功
                    showLayoutList(true);
                    if (showMarker != null) {
                        showMarker.remove();
                        showMarker = null;
                    }
                    pages++;
                    isloading = false;
                    break;
                // Load-more from the touch listener, which already set isloading; with no category
                // selected the flag is released at once.
                case 1113:// POI列表 下拉
                    if (!TextUtils.isEmpty(menu_icon)) {
                        getService(false);
                    } else {
                        isloading = false;
                    }
                    break;
                // Redraws the markers for mPage at index page. If details mode is on, the drawer
                // first goes back to the page list and the hidden marker and its enlarged copy are
                // restored and removed, so the details never sit next to a fresh page of markers.
                case 1114:// 绘制Marker
                    if (showDetails) {
                        mListView.setAdapter(mAdapter);
                        showDetails = false;
                        if (miniMarker != null) {
                            miniMarker.setVisible(true);
                            miniMarker = null;
                        }
                        if (showMarker != null) {
                            showMarker.remove();
                            showMarker = null;
                        }
                    }
                    // A 26 dp view, for example 78 px on a density-3 screen, is loaded with the
                    // category icon and then snapshotted into the marker bitmap.
                    final ImageView imgSmall = new ImageView(mActivity);
                    int size = dp2px(26);
                    ViewGroup.LayoutParams small = new ViewGroup.LayoutParams(size, size);
                    imgSmall.setLayoutParams(small);
                    // Both callbacks redraw the same page and pass true to updatePOIList; they
                    // differ only in the icon, which is null when the image fails and the loaded
                    // view otherwise.
                    ImageLoaderUtils.getInstance().loadImageListener(imgSmall, menu_icon, R.drawable.icon_poi_marker,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String url, View img) {
                                }

                                @Override
                                public void onLoadingFailed(String url, View img, FailReason failReason) {
                                    mManager.updatePOIList(mPage.get(page), null, true);
                                    dismLoading();
                                }

                                @Override
                                public void onLoadingComplete(String url, View img, Bitmap bitmap) {
                                    mManager.updatePOIList(mPage.get(page), BitmapDescriptorFactory.fromView(imgSmall),
                                            true);
                                    dismLoading();
                                }

                                @Override
                                public void onLoadingCancelled(String url, View img) {
                                }
                            });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The view is built only on the first call; later calls return the cached mLayout, so the
     * receiver is registered once and onDestroy removes it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mLayout == null) {
            activity = (MainActivity) mActivity;
            mLayout = inflater.inflate(R.layout.fragment_service, container, false);
            init();
            initMap(savedInstanceState);
            IntentFilter filter = new IntentFilter();
            filter.addAction("EJY_VIP_USER_SIGN_BROADCAST");
            mActivity.registerReceiver(mBroadcastReceiver, filter);
        }
        return mLayout;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void init() {
        actionBar = (ThemeLinearlayout) mLayout.findViewById(R.id.actionBar);
        setActionBarLayout(actionBar);
        tvCity = (TextView) mLayout.findViewById(R.id.tvCity);
        LQRRecyclerView tabLayout = (LQRRecyclerView) mLayout.findViewById(R.id.slidingTabs);// 一级tab
        littleTab = (LQRRecyclerView) mLayout.findViewById(R.id.littleTabs);// 二级tab
        tAdapter = new POITabAdapter(mActivity);
        lAdapter = new POITabAdapter2(activity);
        tabLayout.setAdapter(tAdapter);
        littleTab.setAdapter(lAdapter);
        zcvMap = (ZoomControlsView) mLayout.findViewById(R.id.zcv_map);
        layoutList = (DrawerLinearLayout) mLayout.findViewById(R.id.layoutList);
        // Open drawer height is half the screen minus 50 dp: a 1920 px screen at density 3 gives
        // 960 - 150 = 810 px. Every open or closed check compares against this value.
        height = screenHeight() / 2 - dp2px(50);
        layoutList.getLayoutParams().height = height;
        layoutList.requestLayout();
        rgSelect = (RadioGroup) layoutList.findViewById(R.id.rgSelect);
        rbSort = (RadioButton) rgSelect.findViewById(R.id.rbSort); // 综合排序
        rbDistance = (RadioButton) rgSelect.findViewById(R.id.rbDistance); // 距离最近
        mListView = (ListView) layoutList.findViewById(R.id.listview);
        overView = (Button) mLayout.findViewById(R.id.overview);
        mAdapter = new POIListAdapter(mActivity, true);
        mListView.setAdapter(mAdapter);
        layoutList.setAssociatedListView(mListView);
        userId = SharedPreferencesUtil.getUserId(mActivity);
    }

    @Override
    protected void initMap(Bundle savedInstanceState) {
        mapView = (TextureMapView) mLayout.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mManager = new MarkerOptionsManager(mActivity, aMap);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL); // 地图模式可选类型 nromal地图/night黑夜地图
        aMap.setMyLocationType(1);
        aMap.setOnMapLoadedListener(this);
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);// 地图定位按钮显示
        zcvMap.setMapView(mapView, this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        tvCity.setOnClickListener(this);
        mLayout.findViewById(R.id.edtSearch).setOnClickListener(this);
        tAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                POICommonData data = tAdapter.getItem(position);
                // A group tab: menu_icon is emptied so no query runs until the second row selects
                // an item, whose list comes from type17_2 by the group's name; the old results in
                // mData are dropped.
                if (data.menu_type == 0) {
                    labels = data.menu_name;
                    menu_icon = "";
                    if (littleTab.getVisibility() == View.GONE) {
                        littleTab.setVisibility(View.VISIBLE);
                    }
                    lAdapter.setList(type17_2.get(data.menu_name));
                    mData.clear();
                    lAdapter.selectItem(0);
                } else if (data.menu_type == 1) {
                    labels = data.menu_name;
                    menu_icon = data.menu_icon;
                    sub_labels = "";
                    lAdapter.setList(null);
                    if (littleTab.getVisibility() == View.VISIBLE) {
                        littleTab.setVisibility(View.GONE);
                    }
                    // The listener is detached so setChecked does not send 1111 on its own; rbSort
                    // is re-enabled because an empty sorted result disables it, and then exactly
                    // one 1111 is sent.
                    rgSelect.setOnCheckedChangeListener(null);
                    rbSort.setEnabled(true);
                    rbSort.setChecked(true);
                    rgSelect.setOnCheckedChangeListener(checkedChangeListener);
                    handler.sendEmptyMessage(1111);
                }
            }
        });

        lAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Second-level choice keeps labels from its tab and resets sorting the same way
                // before one fresh first-page query.
                POICommonItemData data = lAdapter.getItem(position);
                sub_labels = data.menu_name;
                menu_icon = data.menu_icon;
                rgSelect.setOnCheckedChangeListener(null);
                rbSort.setEnabled(true);
                rbSort.setChecked(true);
                rgSelect.setOnCheckedChangeListener(checkedChangeListener);
                handler.sendEmptyMessage(1111);
            }
        });
        mLayout.findViewById(R.id.btnAll).setOnClickListener(this);
        mLayout.findViewById(R.id.location_map).setOnClickListener(this);
        mLayout.findViewById(R.id.btnSee).setOnClickListener(this);
        mLayout.findViewById(R.id.overview).setOnClickListener(this);
        // 下拉拉起控件
        layoutList.setOnPullDownListener(new DrawerLinearLayout.OnPullDownListener() {

            @Override
            public void pullDown(boolean isUp) {
                // Pulling down closes the drawer only when it is fully open; a drawer in
                // mid-animation is left alone.
                if (layoutList.getHeight() >= height) {
                    showLayoutList(false);
                }
            }

            @Override
            public void pullUp(boolean isUp, int position) {
                // position / 10 matches the count of 10 per request: position 23 gives page 2,
                // which is mPage.get(2). Markers are redrawn only when the page changes and no
                // details view is shown.
                isScrollBottom = isUp;
                int newPage = position / 10;
                if (newPage != page && !showDetails) {
                    page = newPage;
                    handler.sendEmptyMessage(1114);
                }
            }
        });

        // 判断是否下拉
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only observes the gesture and returns false, so the list still scrolls normally.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        yDistance = 0;
                        yLast = event.getY();
                        break;
                    // Load-more fires on release when the finger moved upward by more than 20 dp,
                    // no request is running and the drawer reported the list bottom; isloading is
                    // set here before the message to block repeated gestures.
                    case MotionEvent.ACTION_UP:
                        // 下拉距离要足够大
                        if (yDistance < -dp2px(20) && !isloading && isScrollBottom) {
                            // 判断滑动距离与滚动位置
                            isloading = true;
                            handler.sendEmptyMessage(1113);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float yMove = event.getY();
                        yDistance = yMove - yLast;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        LocationUtils.start(3000, false, this);
        String city = tvCity.getText().toString().trim();
        if (!city.equals(BaseApplication.cityName)) {
            tvCity.setText(BaseApplication.cityName);
            handler.sendEmptyMessage(1111);
        }
        if (aMap != null) {
            locationStyle();
        }
    }

    @Override
    public void onPause() {
        // Location updates and the popup are stopped before the map is paused.
        LocationUtils.stop();
        if (popupWinService != null) {
            popupWinService.dismiss();
        }
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        mActivity.unregisterReceiver(mBroadcastReceiver);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void activate(OnLocationChangedListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null) {
            amapLocation.setBearing(0);
            mListener.onLocationChanged(amapLocation);
            if (isFirstLocation) {
                isFirstLocation = false;
            }
        }
    }

    @Override
    public void onMapLoaded() {
        if (LocationUtils.myLocation != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()), 18));
        }
        getAllService();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition.zoom < 18) {
            level = cameraPosition.zoom;
        }
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        Object object = marker.getObject();
        if (object != null && object instanceof POIInfo) {
            if (!marker.equals(showMarker)) {
                // showDetails is set before showLayoutList, so that call does not schedule the
                // delayed 1114 that would undo the details view.
                showDetails = true;
                POIInfo info = (POIInfo) object;
                POIDetailsAdapter adapter = new POIDetailsAdapter(mActivity, info);
                mListView.setAdapter(adapter);
                showLayoutList(true);
                if (miniMarker != null) {
                    miniMarker.setVisible(true);
                    miniMarker = null;
                }
                if (showMarker != null) {
                    showMarker.remove();
                    showMarker = null;
                }
                // The clicked marker is hidden and remembered so an enlarged copy can stand in its
                // place and be swapped back later.
                marker.setVisible(false);
                miniMarker = marker;
                // 显示自定义View
                final ImageView imgBig = new ImageView(mActivity);
                int size = dp2px(46);
                ViewGroup.LayoutParams big = new ViewGroup.LayoutParams(size, size);
                imgBig.setLayoutParams(big);
                ImageLoaderUtils.getInstance().loadImageListener(imgBig, menu_icon, R.drawable.icon_poi_marker,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String url, View img) {
                            }

                            @Override
                            public void onLoadingFailed(String url, View img, FailReason failReason) {
                                dismLoading();
                            }

                            @Override
                            public void onLoadingComplete(String url, View img, Bitmap bitmap) {
                                // The enlarged copy is added only after its 46 dp icon loads; the
                                // camera centers on the POI with gYaxis as latitude and gXaxis as
                                // longitude, and attaching info lets a second click match
                                // showMarker.
                                POIInfo info = (POIInfo) marker.getObject();
                                aMap.animateCamera(CameraUpdateFactory
                                        .newLatLngZoom(new LatLng(info.gYaxis, info.gXaxis), 18));
                                showMarker = mManager.addMarker(marker.getPosition(), info.formatname, "", false, false,
                                        BitmapDescriptorFactory.fromView(imgBig));
                                showMarker.setObject(info);
                                showMarker.setToTop();
                            }

                            @Override
                            public void onLoadingCancelled(String url, View img) {
                            }
                        });
            } else {
                // A click on the enlarged marker itself ends details mode and returns the drawer
                // to the page list.
                mListView.setAdapter(mAdapter);
                showDetails = false;
                if (miniMarker != null) {
                    miniMarker.setVisible(true);
                    miniMarker = null;
                }
                if (showMarker != null) {
                    showMarker.remove();
                    showMarker = null;
                }
            }
        }
        // Returns true for every marker, including ones without a POIInfo, which tells AMap the
        // click is consumed.
        return true;
    }

    /**
     * Full open height of the drawer, set in init; heights at or above it count as open, at or
     * below 0 as closed.
     */
    private int height = 0;

    @Override
    public void onMapClick(LatLng latLng) {
        if (mPage != null && mPage.size() > 0) {
            if (layoutList.getHeight() >= height) {// 隐藏
                mListView.setAdapter(mAdapter);
                showDetails = false;
                if (miniMarker != null) {
                    miniMarker.setVisible(true);
                    miniMarker = null;
                }
                if (showMarker != null) {
                    showMarker.remove();
                    showMarker = null;
                }
                showLayoutList(false);
            } else if (layoutList.getHeight() <= 0) {// 显示
                showLayoutList(true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1037 && resultCode == 1018 && data != null) {
            String cityName = data.getStringExtra("city");
            if (!cityName.equals(BaseApplication.cityName)) {
                BaseApplication.cityName = cityName;
                tvCity.setText(BaseApplication.cityName);
                activity.cityChange = true;
                handler.sendEmptyMessage(1111);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_map:// 定位
                if (LocationUtils.myLocation == null) {
                    break;
                }
                // Toggles between 18 and the remembered level: after a camera stop at zoom 15, one
                // tap goes to 18 and a second tap goes back to 15.
                if (aMap.getCameraPosition().zoom < 18) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()),
                            18));
                } else {
                    aMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(LocationUtils.myLocation.getLatitude(),
                                    LocationUtils.myLocation.getLongitude()), level));
                }
                break;
            case R.id.btnSee: // 查看列表
                showLayoutList(true);
                break;
            case R.id.tvCity: // 选择城市
                Intent intent = new Intent(mActivity, SelectCityActivity.class);
                startActivityForResult(intent, 1037);
                break;
            case R.id.edtSearch: // 搜索
                // The search screen and the popup targets use request code 5555, which
                // onActivityResult does not handle.
                intent = new Intent(getActivity(), GlobalSearchActivity.class);
                intent.putExtra("searchType", "");
                intent.putExtra("city", BaseApplication.cityName);
                intent.putExtra("position", 1);
                startActivityForResult(intent, 5555);
                break;
            case R.id.btnAll:
                showServicePopWin(v);
                break;
            case R.id.overview:
                // Redraws the markers for the page the list is on.
                if (menu_icon != null) {
                    handler.sendEmptyMessage(1114);
                }
                break;
            case R.id.popupWinBg:
                if (popupWinService != null) {
                    popupWinService.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies each animated height to the drawer and relayouts it on every frame.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            int h = (Integer) animator.getAnimatedValue();
            layoutList.getLayoutParams().height = h;
            layoutList.requestLayout();
        }
    };

    // 设置抽屉动画
    private void showLayoutList(boolean isShow) {
        // Opening hides the map zoom controls and overview button and shows the activity's tab bar
        // and menu button; closing reverses the controls.
        ValueAnimator animation = null;
        if (isShow) {
            zcvMap.setVisibility(View.GONE);
            overView.setVisibility(View.GONE);
            activity.mTabWidget.setVisibility(View.VISIBLE);
            activity.btnMenu.setVisibility(View.VISIBLE);
            // Already fully open: returns before any animation or marker redraw is scheduled.
            if (layoutList.getHeight() >= height) { // 全部打开直接退出
                return;
            }
            animation = ValueAnimator.ofInt(0, height);
        } else {
            zcvMap.setVisibility(View.VISIBLE);
            overView.setVisibility(View.VISIBLE);
            // When results exist, the tab bar and menu button become INVISIBLE, which keeps their
            // space, while the drawer is closed; with no results they stay visible.
            if (mData == null || mData.isEmpty()) {
                activity.mTabWidget.setVisibility(View.VISIBLE);
                activity.btnMenu.setVisibility(View.VISIBLE);
            } else {
                activity.mTabWidget.setVisibility(View.INVISIBLE);
                activity.btnMenu.setVisibility(View.INVISIBLE);
            }

            if (layoutList.getHeight() <= 0) { // 全部关闭，直接退出
                return;
            }
            animation = ValueAnimator.ofInt(height, 0);
        }

        animation.addUpdateListener(updateListener);
        // 500 ms, the same as the delay of the redraw below.
        animation.setDuration(500);// 设置动画时间
        animation.setInterpolator(new DecelerateInterpolator()); // 设置动画插入器减速
        animation.start();// 启动动画

        // Removing any pending 1114 first means several quick calls lead to one redraw, run once
        // the drawer has finished moving; no redraw is queued while details are shown.
        handler.removeMessages(1114);
        if (!showDetails) {
            handler.sendEmptyMessageDelayed(1114, 500);
        }
    }

    // 获取所有服务
    private void getAllService() {
        // The loading view started here is dismissed only in 1002, at the end of whichever path
        // the chain takes.
        showLoading(false);
        String time17 = SharedPreferencesUtil.getTime17(mActivity);
        String time18 = SharedPreferencesUtil.getTime18(mActivity);
        String URL = "http://poi-api.example/CarFormat_Server/dataVersion/v3/validate";
        Map<String, String> map = new HashMap<>();
        // The stored times are embedded in a single-quoted JSON text: times a and b give
        // {'type17':'a','type18':'b'}.
        map.put("json", "{'type17':'" + time17 + "','type18':'" + time18 + "'}");
        // The hash is computed before it is added to the map, so it covers only the json
        // parameter.
        String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
        map.put("hash", hash);
        String url = HttpUtils.getURL(map, URL);
        MyVolleyUtils.get(mActivity, url, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network error falls back to the cached menus.
                handler.sendEmptyMessage(999);
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    // Only resCode "0" is accepted; any other code, or an exception while parsing,
                    // ends at the 999 after the try, and the return keeps success from sending
                    // both messages.
                    if ("0".equals(resCode)) {
                        GetService getService = GsonUtils.parseJSON(json, GetService.class);
                        service = getService.resData;
                        handler.sendEmptyMessage(998);// 处理服务返回
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(999);
            }
        });
    }

    // 全部服务筛选
    private void showServicePopWin(final View parent) {
        // Built once; later calls only reapply the window settings and show it again.
        if (popupWinService == null) {
            View sceneryView = mInflater.inflate(R.layout.popwin_layout_poi, null);
            popupWinService = new PopupWindow(sceneryView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // The adapter gets the type18 field itself, so the in-place refill in 1002 updates it.
            allAdapter = new POIAllAdapter(mActivity, type18);
            ((TextView) sceneryView.findViewById(R.id.tvName)).setText("全部服务");
            ListView listView = (ListView) sceneryView.findViewById(R.id.listView);
            sceneryView.findViewById(R.id.popupWinBg).setOnClickListener(this);
            popupWinService.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    parent.setSelected(false);
                }
            });
            allAdapter.setOnGridItemClickListener(new OnGridItemClickListener() {

                @Override
                public void onItemClick(POIAllItemData poi, int parentPosition, int position) {
                    if (popupWinService != null) {
                        popupWinService.dismiss();
                    }
                    Intent intent;
                    // Routes by menu_type: 0 and 1 both open the nearby map, 2 a web page, 3 the
                    // technicians screen or login when userId is empty, 4 the shop; any other
                    // value only closes the popup.
                    switch (poi.menu_type) {
                        case 0:// 显示poi列表
                        case 1:
                            intent = new Intent(mActivity, MapNearbyActivity.class);
                            intent.putExtra("poi", poi);
                            intent.putExtra("isService", true);
                            intent.putExtra("city", BaseApplication.cityName);
                            startActivityForResult(intent, 5555);
                            break;
                        case 2:// 跳转网页
                            intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("title", poi.menu_name);
                            intent.putExtra("webUrl", poi.menu_url);
                            startActivityForResult(intent, 5555);
                            break;
                        case 3:// 未登录时先登录
                            if (TextUtils.isEmpty(userId)) {
                                intent = new Intent(mActivity, LoginActivity.class);
                            } else {
                                intent = new Intent(mActivity, TechniciansActivity.class);
                            }
                            startActivityForResult(intent, 5555);
                            break;
                        case 4:
                            intent = new Intent(mActivity, ShopActivity.class);
                            startActivityForResult(intent, 5555);
                            break;
                    }
                }
            });
            listView.setAdapter(allAdapter);
        }
        // Focusable plus outside touch lets a tap outside or back close the popup; the dim
        // background drawable is also needed for that outside dismissal.
        popupWinService.setFocusable(true); // 设置popwindow如果点击外面区域，便关闭。
        popupWinService.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWinService.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_bg_black));
        popupWinService.setBackgroundDrawable(dw);
        // Both placements put the popup's top at the button's top edge: on API 24 and above by the
        // button's window y, below that as a drop-down shifted up by the button's height.
        if (Build.VERSION.SDK_INT >= 24) {
            final int[] windowLocation = new int[2];
            parent.getLocationInWindow(windowLocation);
            popupWinService.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
                    windowLocation[1]);
        } else {
            popupWinService.showAsDropDown(parent, 0, -parent.getHeight());
        }
        // Keeps the button highlighted while open; the dismiss listener clears it.
        parent.setSelected(true);
    }

    /**
     * 设置定位图标，已登录时使用当前用户头像
     */
    private void locationStyle() {
        // Logged out: the resource icon is used, and stroke width 0 plus fill alpha 0 make the
        // accuracy circle invisible.
        if (TextUtils.isEmpty(userId)) {// 未登录
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
            myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
            myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细颜色
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));// 设置圆形的填充颜色
            aMap.setMyLocationStyle(myLocationStyle);
        } else {// 已登录
            // Logged in: the user's avatar is loaded into an inflated view used as the icon; both
            // failure and success set that view, so an icon is set either way.
            final View myLocation = mInflater.inflate(R.layout.layout_entity_m, null);
            RoundImageView headView = (RoundImageView) myLocation.findViewById(R.id.picture);
            String userImg = SharedPreferencesUtil.getUserImg(mActivity);
            ImageLoaderUtils.getInstance().loadImageListener(headView, userImg, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String url, View img) {
                }

                @Override
                public void onLoadingFailed(String url, View img, FailReason failReason) {
                    MyLocationStyle myLocationStyle = new MyLocationStyle();
                    myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
                    myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细颜色
                    myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));// 设置圆形的填充颜色
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));
                    aMap.setMyLocationStyle(myLocationStyle);
                }

                @Override
                public void onLoadingComplete(String url, View img, Bitmap bitmap) {
                    MyLocationStyle myLocationStyle = new MyLocationStyle();
                    myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
                    myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细颜色
                    myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));// 设置圆形的填充颜色
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));
                    aMap.setMyLocationStyle(myLocationStyle);
                }

                @Override
                public void onLoadingCancelled(String url, View img) {
                }
            });
        }
    }

    /**
     * Does nothing without a location fix. pages chooses which page to ask for, and the loading
     * view appears only when the caller requests it, as 1111 does for first pages.
     */
    private void getService(boolean showLoading) {
        if (LocationUtils.myLocation != null) {
            try {
                if (showLoading) {
                    showLoading(false);
                }
                String URL;
                Map<String, String> params = new HashMap<>();
                // Sorted mode asks for popular POIs near the fix using longitude as gXaxis and
                // latitude as gYaxis, 10 per page.
                if (rbSort.isChecked()) {
                    URL = "http://poi-api.example/CarFormat_Server/poiInfo/getHotPoiList";
                    params.put("city", BaseApplication.cityName);
                    params.put("gXaxis", String.valueOf(LocationUtils.myLocation.getLongitude()));
                    params.put("gYaxis", String.valueOf(LocationUtils.myLocation.getLatitude()));
                    params.put("labels", labels);
                    params.put("sub_labels", sub_labels);
                    params.put("pages", String.valueOf(pages));
                    params.put("count", "10");
                    // The hash is computed over the raw values first; city, labels and sub_labels
                    // are then replaced by their UTF-8 URL-encoded forms under the same keys, so
                    // the signature covers the unencoded text.
                    String hash = HttpUtils.getHash(params, "HASH_KEY_PLACEHOLDER");
                    params.put("city", URLEncoder.encode(BaseApplication.cityName, "utf-8"));
                    params.put("labels", URLEncoder.encode(labels, "utf-8"));
                    params.put("sub_labels", URLEncoder.encode(sub_labels, "utf-8"));
                    params.put("hash", hash);
                } else {
                    URL = "http://poi-api.example/CarFormat_Server/search/getPoiInfoList";
                    // Distance mode joins both label levels with a comma, for example A and B give
                    // A,B, and A with no second level gives A, followed by a bare comma; the
                    // search radius is 5000.
                    String poi_labels = labels + "," + sub_labels;
                    params.put("type", "");
                    params.put("city", BaseApplication.cityName);
                    params.put("xAxis", String.valueOf(LocationUtils.myLocation.getLongitude()));
                    params.put("yAxis", String.valueOf(LocationUtils.myLocation.getLatitude()));
                    params.put("poi_labels", poi_labels);
                    params.put("distance", "5000");
                    params.put("pages", String.valueOf(pages));
                    params.put("count", "10");
                    params.put("searchKeyWord", "");
                    String hash = HttpUtils.getHash(params, "HASH_KEY_PLACEHOLDER");
                    params.put("city", URLEncoder.encode(BaseApplication.cityName, "utf-8"));
                    params.put("poi_labels", URLEncoder.encode(poi_labels, "utf-8"));
                    params.put("sub_labels", URLEncoder.encode(sub_labels, "utf-8"));
                    params.put("hash", hash);
                }
                String url = HttpUtils.getURL(params, URL);
                MyVolleyUtils.get(mActivity, url, new VolleyListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors go to 1110 for a first page and 1109 for later pages;
                        // isloading is also released here.
                        handler.sendMessage(handler.obtainMessage(pages == 1 ? 1110 : 1109, "网络服务异常"));
                        isloading = false;
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String resCode = jsonObj.optString("resCode");
                            if ("0".equals(resCode)) {
                                // A new first page replaces the old results, both the list data
                                // and the paged marker data.
                                if (pages == 1) {// 清除原始数据
                                    mData.clear();
                                    mPage.clear();
                                }
                                JSONObject resData = jsonObj.optJSONObject("resData");
                                if (resData != null && resData.has("list")) {
                                    Type type = new TypeToken<ArrayList<POIInfo>>() {
                                    }.getType();
                                    ArrayList<POIInfo> list = GsonUtils
                                            .parseJSONArray(resData.optJSONArray("list").toString(), type);
                                    // An empty first page in sorted mode disables rbSort and
                                    // checks rbDistance; the attached listener then sends 1111,
                                    // which retries the first page in distance mode. Distance mode
                                    // with nothing sends 1110, and an empty later page sends 1109.
                                    if (list == null || list.isEmpty()) {
                                        if (pages == 1) {
                                            if (rbSort.isChecked()) {
                                                rbSort.setEnabled(false);
                                                rbDistance.setChecked(true);
                                            } else {
                                                handler.sendMessage(handler.obtainMessage(1110, "暂无数据，请稍后再试"));
                                            }
                                        } else {
                                            handler.sendMessage(handler.obtainMessage(1109, "没有更多数据"));
                                        }
                                    } else {
                                        mData.addAll(list);
                                        // pages still holds the number just requested, so the
                                        // first page goes to key 0; 1112 then advances pages to 2.
                                        mPage.put(pages - 1, list);
                                        mAdapter.setList(mData);
                                        // A fresh first page shows its markers from index 0 and
                                        // returns the drawer from any details view to the page
                                        // list.
                                        if (pages == 1) {
                                            // 设置为第一页并隐藏气泡窗口
                                            page = 0;
                                            handler.sendEmptyMessage(1114);
                                            mListView.setAdapter(mAdapter);
                                            showDetails = false;
                                        }
                                        handler.sendEmptyMessage(1112);
                                    }
                                } else {
                                    // Same fallback when resData or its list is missing.
                                    if (pages == 1) {
                                        if (rbSort.isChecked()) {
                                            rbSort.setEnabled(false);
                                            rbDistance.setChecked(true);
                                        } else {
                                            handler.sendMessage(handler.obtainMessage(1110, "暂无数据，请稍后再试"));
                                        }
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(1109, "没有更多数据"));
                                    }
                                }
                            } else {
                                // Same fallback for any non-zero resCode.
                                if (pages == 1) {
                                    if (rbSort.isChecked()) {
                                        rbSort.setEnabled(false);
                                        rbDistance.setChecked(true);
                                    } else {
                                        handler.sendMessage(handler.obtainMessage(1110, "暂无数据，请稍后再试"));
                                    }
                                } else {
                                    handler.sendMessage(handler.obtainMessage(1109, "没有更多数据"));
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON parse failure takes the same fallback.
                            if (pages == 1) {
                                if (rbSort.isChecked()) {
                                    rbSort.setEnabled(false);
                                    rbDistance.setChecked(true);
                                } else {
                                    handler.sendMessage(handler.obtainMessage(1110, "暂无数据，请稍后再试"));
                                }
                            } else {
                                handler.sendMessage(handler.obtainMessage(1109, "没有更多数据"));
                            }
                            e.printStackTrace();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e1) {
                // An encoding failure takes the same fallback before any request is sent.
                if (pages == 1) {
                    if (rbSort.isChecked()) {
                        rbSort.setEnabled(false);
                        rbDistance.setChecked(true);
                    } else {
                        handler.sendMessage(handler.obtainMessage(1110, "暂无数据，请稍后再试"));
                    }
                } else {
                    handler.sendMessage(handler.obtainMessage(1109, "没有更多数据"));
                }
                e1.printStackTrace();
            }
        }
    }

}
