/*
 * Drives a map screen of points of interest: it loads category menus, fetches POI pages for the
 * chosen category and draws them as markers with a sliding list below the map. Category data comes
 * from a version check against the server and then flows through a chain of handler messages (998
 * or 999, then 1000 or 1001, then 1002). Each step rewrites or reads the local SQLite tables on a
 * worker thread and refills the shared lists type15_1, type15_2 and type16. Picking a tab sends
 * 1111, which resets paging and calls getScenery; its callbacks post 1109–1114 to update the list,
 * markers and banner. All UI changes happen in the handler on the main thread, while database work
 * runs on worker threads.
 */
package com.nornetra.ejy.home.scenery;

import android.animation.ValueAnimator;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nornetra.ejy.data.BannerInfo;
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
import com.nornetra.ejy.home.scenery.model.GetAppPOIBanner;
import com.nornetra.ejy.home.scenery.model.GetScenery;
import com.nornetra.ejy.home.scenery.model.Scenery;
import com.nornetra.ejy.home.service.MapNearbyActivity;
import com.nornetra.ejy.home.service.TechniciansActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.poi.SelectCityActivity;
import com.nornetra.ejy.shop.ShopActivity;
import com.nornetra.ejy.theme.ThemeLinearlayout;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.DrawerLinearLayout;
import com.nornetra.ejy.widget.Indicator;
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
 * Acts as its own map location source, marker and map click listener, and camera listener for the
 * custom zoom controls, so all map callbacks land in this class.
 */
public class SceneryFragemnt extends BaseMapFragment implements View.OnClickListener, AMap.OnMapLoadedListener,
        LocationSource, ZoomControlsView.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    /**
     * The host is cast to MainActivity so the list animation can show or hide its tab widget and
     * menu button.
     */
    private MainActivity activity;
    protected TextureMapView mapView;
    private ThemeLinearlayout actionBar;
    private LinearLayout realactionBar, adapter2;
    private FrameLayout layoutBanner;
    private ViewPager mBanner;
    private Indicator mIndicator;
    private TextView tvCity, tvTitle;
    private POITabAdapter tAdapter;
    private POITabAdapter2 lAdapter;
    private Button overView;
    private ZoomControlsView zcvMap;
    private LQRRecyclerView littleTab;

    private DrawerLinearLayout layoutList;
    private RadioGroup rgSelect;
    private RadioButton rbSort, rbDistance;
    private ListView mListView;
    private POIListAdapter mAdapter;
    private POIAllAdapter allAdapter;
    /**
     * Top-level category tabs, in server order, rebuilt by message 998 (from the network) or 999
     * (from the database) and given to tAdapter in 1002.
     */
    private ArrayList<POICommonData> type15_1 = new ArrayList<>();
    /**
     * Second-level items keyed by the parent group's menu_name; a later group with the same name
     * replaces the earlier entry.
     */
    private Map<String, ArrayList<POICommonItemData>> type15_2 = new HashMap<>();
    /**
     * Popup "all categories" groups keyed by contiguous positions 0, 1, 2…; only groups with at
     * least one item get a position.
     */
    private Map<Integer, ArrayList<POIAllItemData>> type16 = new HashMap<>();

    /**
     * labels, sub_labels and menu_icon form the current query filter; an empty menu_icon means no
     * leaf category is chosen, so 1111 and 1113 skip fetching.
     */
    private String labels = "", sub_labels = "", menu_icon = "", userId;
    /**
     * True while the list shows one POI's details (POIDetailsAdapter) instead of the result list;
     * marker redraws in 1114 and pullUp check it.
     */
    private boolean showDetails = false;
    /**
     * All POIs loaded so far across server pages, cleared when page 1 succeeds; its emptiness
     * decides the tab bar visibility when the list hides.
     */
    private ArrayList<POIInfo> mData = new ArrayList<>();
    /**
     * Next 1-based server page to request; 1112 increments it after each non-empty page, and 1111
     * resets it to 1.
     */
    private int pages = 1;
    /**
     * isloading blocks a second "load more" until the current request ends; isScrollBottom holds
     * the flag pullUp last reported.
     */
    private boolean isloading = false, isScrollBottom = false;
    /**
     * Each server page's POIs keyed by 0-based index (server page 1 goes to key 0), so markers can
     * be drawn one page at a time.
     */
    private SparseArray<ArrayList<POIInfo>> mPage = new SparseArray<>();
    private Scenery scenery;
    /**
     * Banner entries from getAppPoiBannerList; null or empty means no banner pages and no
     * indicator updates.
     */
    private ArrayList<GetAppPOIBanner.POIBanner> resData;

    /**
     * page is the 0-based key into mPage whose markers are drawn; pageSize must match the count of
     * 10 sent to the server so list positions map to pages.
     */
    private int page = 0, pageSize = 10;
    /**
     * Lets the first successful POI load keep the banner; only later loads collapse it in 1112.
     */
    private boolean isFirst = true;
    /**
     * Any change of the sort/distance radio reloads from page 1 through message 1111; callers
     * detach it while setting the radio themselves so one reload is sent, not two.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            handler.sendEmptyMessage(1111);
        }
    };
    /**
     * Built lazily on first use and reused after that; onPause dismisses it.
     */
    private PopupWindow popupWinScenery;
    /**
     * The clicked small marker hidden while a large copy (showMarker) stands in for it; it is made
     * visible again when details close.
     */
    private Marker miniMarker;

    /**
     * Keeps userId current after a sign-in broadcast, which changes the popup's type-3 target and
     * the location icon style.
     */
    private BroadcastReceiver mySignReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("EJY_VIP_USER_SIGN_BROADCAST")) {
                userId = intent.getStringExtra("userId");
            }
        }
    };

    // -----------------------数据加载--------------------------

    private Handler handler = new Handler() {
        // All messages run on the main thread, so worker threads and network callbacks post here
        // instead of touching views or adapters.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Server returned new category data; if it has no type15 groups, falls back to the
                // local copy via 999.
                case 998:// 更新数据
                    if (scenery == null || scenery.type15.isEmpty()) {
                        handler.sendEmptyMessage(999);
                        break;
                    }
                    // The new version stamp is saved before the write finishes, so the next
                    // validate call sends it even if this write is cut short.
                    SharedPreferencesUtil.setTime15(mActivity, scenery.time15);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppSQLite appSQLite = new AppSQLite(mActivity);
                            SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                            // Both tables are emptied first so the cache holds exactly the groups
                            // of this response.
                            mDB.delete("type15_1", null, null);
                            mDB.delete("type15_2", null, null);

                            // Lists are cleared on the worker thread and refilled in the same loop
                            // that writes the rows, keeping memory and the database in step.
                            type15_1.clear();
                            type15_2.clear();

                            for (POICommon group : scenery.type15) {
                                ContentValues gvalues = new ContentValues();
                                gvalues.put("menu_id", group.menu_id);
                                gvalues.put("menu_name", group.menu_name);
                                gvalues.put("menu_img", group.menu_img);
                                gvalues.put("menu_color", group.menu_color);
                                gvalues.put("menu_type", String.valueOf(group.menu_type));
                                gvalues.put("menu_url", group.menu_url);
                                gvalues.put("menu_icon", group.menu_icon);
                                gvalues.put("route_name", group.route_name);
                                gvalues.put("route_url", group.route_url);

                                type15_1.add(new POICommonData(group.menu_id, group.menu_name, group.menu_img, group.menu_color, group.menu_type, group.menu_url, group.menu_icon, group.route_name, group.route_url));
                                // Group rows are inserted in server order; 999 relies on _id order
                                // to restore that order.
                                mDB.insert("type15_1", null, gvalues);

                                // 二级数据
                                ArrayList<POICommonItemData> list = new ArrayList<>();
                                // Each item row stores parent_name so 999 can regroup items by
                                // consecutive parent_name without joining tables.
                                for (POIItem item : group.menuList) {
                                    ContentValues ivalues = new ContentValues();
                                    ivalues.put("menu_id", item.menu_id);
                                    ivalues.put("menu_name", item.menu_name);
                                    ivalues.put("menu_img", item.menu_img);
                                    ivalues.put("menu_color", item.menu_color);
                                    ivalues.put("menu_type", String.valueOf(item.menu_type));
                                    ivalues.put("menu_url", item.menu_url);
                                    ivalues.put("menu_icon", item.menu_icon);
                                    ivalues.put("parent_id", item.parent_id);
                                    ivalues.put("parent_name", group.menu_name);

                                    list.add(new POICommonItemData(item.menu_id, item.menu_name, item.menu_img, item.menu_color, item.menu_type, item.menu_url, item.menu_icon, group.menu_id, group.menu_name));
                                    mDB.insert("type15_2", null, ivalues);
                                }

                                // A group with a route URL gets one extra sub-item after its
                                // items, with menu_type -1 and the route name and URL, in both
                                // memory and the table.
                                if(!TextUtils.isEmpty(group.route_url)) {
                                    ContentValues ivalues = new ContentValues();
                                    ivalues.put("menu_id", group.menu_id);
                                    ivalues.put("menu_name", group.route_name);
                                    ivalues.put("menu_img", group.menu_img);
                                    ivalues.put("menu_color", group.menu_color);
                                    ivalues.put("menu_type", "-1");
                                    ivalues.put("menu_url", group.route_url);
                                    ivalues.put("menu_icon", group.menu_icon);
                                    ivalues.put("parent_id", group.menu_id);
                                    ivalues.put("parent_name", group.menu_name);

                                    list.add(new POICommonItemData(group.menu_id, group.route_name, group.menu_img, group.menu_color, (short)-1, group.route_url, group.menu_icon, group.menu_id, group.menu_name));
                                    mDB.insert("type15_2", null, ivalues);
                                }

                                // Sub-items are looked up by group name when the group's tab is
                                // clicked.
                                type15_2.put(group.menu_name, list);
                            }

                            // Closed before chaining, then 1000 moves on to the type16 data.
                            mDB.close();
                            handler.sendEmptyMessage(1000);
                        }
                    }).start();
                    break;
                // Rebuilds type15_1 and type15_2 from the cached tables, used when the server call
                // fails, has no new data, or returns no type15 groups.
                case 999:// 加载本地内容
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteDatabase mDB = new AppSQLite(mActivity).getWritableDatabase();
                            type15_1.clear();
                            // Rows are sorted by _id descending and then walked from last to
                            // first, which yields ascending _id, the order they were inserted.
                            Cursor gcursor = mDB.query("type15_1", null, null, null, null, null, "_id DESC");
                            if (gcursor.getCount() > 0) {
                                for (boolean gbool = gcursor.moveToLast(); gbool; gbool = gcursor.moveToPrevious()) {
                                    String menu_id = gcursor.getString(gcursor.getColumnIndex("menu_id"));
                                    String menu_name = gcursor.getString(gcursor.getColumnIndex("menu_name"));
                                    String menu_img = gcursor.getString(gcursor.getColumnIndex("menu_img"));
                                    String menu_color = gcursor.getString(gcursor.getColumnIndex("menu_color"));
                                    // menu_type is stored as text, so it is parsed back to a
                                    // short; a row written as "-1" for a route entry reads back as
                                    // -1.
                                    short menu_type = Short.parseShort(gcursor.getString(gcursor.getColumnIndex("menu_type")));
                                    String menu_url = gcursor.getString(gcursor.getColumnIndex("menu_url"));
                                    String menu_icon = gcursor.getString(gcursor.getColumnIndex("menu_icon"));
                                    String route_name = gcursor.getString(gcursor.getColumnIndex("route_name"));
                                    String route_url = gcursor.getString(gcursor.getColumnIndex("route_url"));

                                    type15_1.add(new POICommonData(menu_id, menu_name, menu_img, menu_color, menu_type, menu_url, menu_icon, route_name, route_url));
                                }
                            }
                            gcursor.close();

                            type15_2.clear();
                            Cursor icursor = mDB.query("type15_2", null, null, null, null, null, "_id DESC");
                            if (icursor.getCount() > 0) {
                                // Builds groups from runs of equal parent_name: for rows with
                                // parents A, A, B, list [A1, A2] is stored under A when B appears,
                                // and [B1] after the loop.
                                String name = null;
                                ArrayList<POICommonItemData> list = new ArrayList<>();
                                for (boolean ibool = icursor.moveToLast(); ibool; ibool = icursor.moveToPrevious()) {
                                    String menu_id = icursor.getString(icursor.getColumnIndex("menu_id"));
                                    String menu_name = icursor.getString(icursor.getColumnIndex("menu_name"));
                                    String menu_img = icursor.getString(icursor.getColumnIndex("menu_img"));
                                    String menu_color = icursor.getString(icursor.getColumnIndex("menu_color"));
                                    short menu_type = Short.parseShort(icursor.getString(icursor.getColumnIndex("menu_type")));
                                    String menu_url = icursor.getString(icursor.getColumnIndex("menu_url"));
                                    String menu_icon = icursor.getString(icursor.getColumnIndex("menu_icon"));
                                    String parent_id = icursor.getString(icursor.getColumnIndex("parent_id"));
                                    String parent_name = icursor.getString(icursor.getColumnIndex("parent_name"));

                                    if (name == null) {
                                        name = parent_name;
                                    }

                                    if (!parent_name.equals(name)) {
                                        type15_2.put(name, list);
                                        list = new ArrayList<>();
                                        name = parent_name;
                                    }

                                    list.add(new POICommonItemData(menu_id, menu_name, menu_img, menu_color, menu_type, menu_url, menu_icon, parent_id, parent_name));
                                }
                                // Stores the last run, which no parent change closes; reached only
                                // when the table had at least one row.
                                type15_2.put(name, list);
                            }
                            icursor.close();

                            mDB.close();
                            handler.sendEmptyMessage(1000);
                        }
                    }).start();
                    break;
                // Same pattern for the popup data: new type16 groups from the server are written,
                // otherwise the cache is read in 1001.
                case 1000:// 更新数据
                    if (scenery == null || scenery.type16.isEmpty()) {
                        handler.sendEmptyMessage(1001);
                        break;
                    }
                    SharedPreferencesUtil.setTime16(mActivity, scenery.time16);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppSQLite appSQLite = new AppSQLite(mActivity);
                            SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                            // Only the one type16 table is rewritten; parent name, color and type
                            // are copied into every item row.
                            mDB.delete("type16", null, null);

                            type16.clear();
                            // Positions skip empty groups: groups A(2 items), B(0), C(1) give
                            // type16 = {0: A, 1: C}.
                            int pos = 0;
                            for (POIAll group : scenery.type16) {
                                // 二级数据
                                ArrayList<POIAllItemData> list = new ArrayList<>();
                                for (POIItem item : group.menulist) {
                                    ContentValues values = new ContentValues();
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

                                    list.add(new POIAllItemData(item.menu_id, item.menu_name, item.menu_img, item.menu_color, item.menu_type, item.menu_url, item.menu_icon, item.parent_id, group.model_name, group.model_color, group.model_type));
                                    mDB.insert("type16", null, values);
                                }

                                if (!list.isEmpty()) {
                                    type16.put(pos, list);
                                    pos += 1;
                                }
                            }

                            mDB.close();
                            handler.sendEmptyMessage(1002);
                        }
                    }).start();
                    break;
                // Restores type16 from the table, numbering runs of equal parent_name 0, 1, 2… in
                // insertion order, which matches the positions 1000 gives since empty groups have
                // no rows.
                case 1001:// 加载本地内容
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppSQLite appSQLite = new AppSQLite(mActivity);
                            SQLiteDatabase mDB = appSQLite.getWritableDatabase();

                            type16.clear();
                            Cursor cursor = mDB.query("type16", null, null, null, null, null, "_id DESC");
                            if (cursor.getCount() > 0) {
                                // pos only rises when parent_name changes, so each group keeps one
                                // key however many items it has.
                                int pos = 0;

                                String name = null;
                                ArrayList<POIAllItemData> list = new ArrayList<>();
                                for (boolean bool = cursor.moveToLast(); bool; bool = cursor.moveToPrevious()) {
                                    String menu_id = cursor.getString(cursor.getColumnIndex("menu_id"));
                                    String menu_name = cursor.getString(cursor.getColumnIndex("menu_name"));
                                    String menu_img = cursor.getString(cursor.getColumnIndex("menu_img"));
                                    String menu_color = cursor.getString(cursor.getColumnIndex("menu_color"));
                                    short menu_type = Short.parseShort(cursor.getString(cursor.getColumnIndex("menu_type")));
                                    String menu_url = cursor.getString(cursor.getColumnIndex("menu_url"));
                                    String menu_icon = cursor.getString(cursor.getColumnIndex("menu_icon"));
                                    String parent_id = cursor.getString(cursor.getColumnIndex("parent_id"));
                                    String parent_name = cursor.getString(cursor.getColumnIndex("parent_name"));
                                    String parent_color = cursor.getString(cursor.getColumnIndex("parent_color"));
                                    short parent_type = Short.parseShort(cursor.getString(cursor.getColumnIndex("parent_type")));

                                    if (name == null) {
                                        name = parent_name;
                                    }

                                    if (!parent_name.equals(name)) {
                                        type16.put(pos, list);
                                        list = new ArrayList<>();
                                        name = parent_name;
                                        pos += 1;
                                    }

                                    list.add(new POIAllItemData(menu_id, menu_name, menu_img, menu_color, menu_type, menu_url, menu_icon, parent_id, parent_name, parent_color, parent_type));
                                }

                                // Stores the final run under the last position.
                                type16.put(pos, list);
                            }
                            cursor.close();

                            mDB.close();
                            handler.sendEmptyMessage(1002);
                        }
                    }).start();
                    break;
                // End of the load chain: tabs are filled from type15_1 and the first tab is
                // selected.
                case 1002:
                    tAdapter.setList(type15_1);
                    dismLoading();
                    tAdapter.selectItem(0);
                    break;
                // Later-page failure or end of data: toast, hide loading and allow another
                // load-more; the list and markers stay as they are.
                case 1109:
                    showShortToast((String) msg.obj);
                    dismLoading();
                    isloading = false;
                    break;
                // First-page failure: closes the list, removes the enlarged marker, clears all POI
                // markers and shows the message.
                case 1110:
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
                // Fresh query from page 1 for the current filter; does nothing while menu_icon is
                // empty, such as after picking a group tab before a sub-tab.
                case 1111:
                    if (!TextUtils.isEmpty(menu_icon)) {
                        pages = 1;
                        page = 0;
                        getScenery(true);
                    }
                    break;
                // A page with results arrived. On any load after the first, a showing banner is
                // collapsed, the title and opaque action bar return, and the banner timer stops.
                case 1112:
                    if (layoutBanner.getVisibility() == View.VISIBLE && !isFirst) {
                        tvTitle.setVisibility(View.VISIBLE);
                        actionBar.setAlpha(1);
                        layoutBanner.setVisibility(View.GONE);
                        isVisible = false;
                        stopAutoScroll = true;
                        isShown = false;
                    }
                    if (isFirst) {
                        isFirst = false;
                    }
                    showLayoutList(true);
                    if (showMarker != null) {
                        showMarker.remove();
                        showMarker = null;
                    }
                    // Advances to the next server page only after a non-empty result, so a failed
                    // load-more retries the same page.
                    pages += 1;
                    isloading = false;
                    break;
                // Load-more from a swipe: fetches the current pages value without the loading
                // dialog, or releases the isloading guard when no category is set.
                case 1113:
                    if (!TextUtils.isEmpty(menu_icon)) {
                        getScenery(false);
                    } else {
                        isloading = false;
                    }
                    break;
                // Redraws markers for mPage[page]; first leaves detail mode so the full list and
                // the small marker come back.
                case 1114:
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

                    // The category icon is loaded into a 26 dp view that becomes the marker
                    // bitmap; until then the icon_poi_marker drawable is its placeholder.
                    final ImageView imgSmall = new ImageView(mActivity);
                    int size = dp2px(26);
                    ViewGroup.LayoutParams small = new ViewGroup.LayoutParams(size, size);
                    imgSmall.setLayoutParams(small);
                    ImageLoaderUtils.getInstance().loadImageListener(imgSmall, menu_icon, R.drawable.icon_poi_marker, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Without the icon, markers are still drawn with no bitmap descriptor.
                            mManager.updatePOIList(mPage.get(page), null, true);
                            dismLoading();
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // mPage.get(page) is null if that page never loaded.
                            mManager.updatePOIList(mPage.get(page), BitmapDescriptorFactory.fromView(imgSmall), true);
                            dismLoading();
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    break;
            }
            // Passes every message on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

    /**
     * scrollTime counts seconds until the next banner page; max is the banner page count
     * autoScroll computed.
     */
    private int scrollTime = 6, max;
    /**
     * The timer only advances pages when the user is not dragging, the fragment is resumed
     * (isShown) and the banner is showing (isVisible); stopAutoScroll ends the timer.
     */
    private boolean isDragging = false, stopAutoScroll = false, isShown = false, isVisible = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 防止布局重复加载
        if (mLayout == null) {
            // On later calls the kept layout is returned as is, so views, map and receiver are set
            // up once per fragment instance.
            activity = (MainActivity) mActivity;
            mLayout = inflater.inflate(R.layout.fragment_scenery, container, false);

            init();
            initMap(savedInstanceState);

            // 监听登录通知广播
            IntentFilter filter = new IntentFilter();
            filter.addAction("EJY_VIP_USER_SIGN_BROADCAST");
            // Paired with unregisterReceiver in onDestroy.
            mActivity.registerReceiver(mySignReceiver, filter);
        }

        return mLayout;
    }

    /**
     * Finds the views, sizes the sliding list and sets the city label from the cached last city
     * and the located city.
     */
    @Override
    protected void init() {
        actionBar = (ThemeLinearlayout) mLayout.findViewById(R.id.actionBar);
        realactionBar = (LinearLayout) mLayout.findViewById(R.id.realactionBar);

        setActionBarLayout(actionBar, realactionBar);

        layoutBanner = (FrameLayout) mLayout.findViewById(R.id.layout_banner);
        mBanner = (ViewPager) layoutBanner.findViewById(R.id.viewpager_banner);
        mIndicator = (Indicator) layoutBanner.findViewById(R.id.indicator);

        tvCity = (TextView) realactionBar.findViewById(R.id.tvCity);
        tvTitle = (TextView) realactionBar.findViewById(R.id.tvTitle);

        LQRRecyclerView tabLayout = (LQRRecyclerView) mLayout.findViewById(R.id.slidingTabs);
        littleTab = (LQRRecyclerView) mLayout.findViewById(R.id.littleTabs);

        tAdapter = new POITabAdapter(mActivity);
        lAdapter = new POITabAdapter2(activity);
        tabLayout.setAdapter(tAdapter);
        littleTab.setAdapter(lAdapter);
        overView = (Button) mLayout.findViewById(R.id.overview);
        zcvMap = (ZoomControlsView) mLayout.findViewById(R.id.zcv_map);

        layoutList = (DrawerLinearLayout) mLayout.findViewById(R.id.layoutList);
        // The list opens to half the screen minus 50 dp; a 1920 px screen at density 3 gives 960 −
        // 150 = 810 px. The same value is the target of the show animation.
        height = screenHeight() / 2 - dp2px(50);
        layoutList.getLayoutParams().height = height;
        layoutList.requestLayout();

        rgSelect = (RadioGroup) layoutList.findViewById(R.id.rgSelect);
        rbSort = (RadioButton) rgSelect.findViewById(R.id.rbSort);
        rbDistance = (RadioButton) rgSelect.findViewById(R.id.rbDistance);

        mListView = (ListView) layoutList.findViewById(R.id.listview);
        mAdapter = new POIListAdapter(mActivity, false);
        mListView.setAdapter(mAdapter);
        // Lets the drawer tell whether the list is scrolled to an edge, which drives pullDown and
        // pullUp.
        layoutList.setAssociatedListView(mListView);

        // Read once here; later changes come through mySignReceiver.
        userId = SharedPreferencesUtil.getUserId(mActivity);

        // With no cached city, the located city is shown or, if none, a prompt to pick one. With a
        // cached city that differs from the located one, the label switches to the located city.
        String oldCity = ACache.get(mActivity).getAsString("lastCity");
        if (TextUtils.isEmpty(oldCity)) {
            if (TextUtils.isEmpty(BaseApplication.cityName)) {
                tvCity.setText("城市");
                BaseApplication.cityName = "";
                showShortToast("城市定位失败，请选择当前城市！");
            } else {
                tvCity.setText(BaseApplication.cityName);
                showShortToast("当前定位城市\b" + BaseApplication.cityName);
            }
        } else {
            tvCity.setText(oldCity);

            if (!TextUtils.isEmpty(BaseApplication.cityName)) {
                if (!oldCity.equals(BaseApplication.cityName)) {
                    showLongToast("正在为您切换城市\b" + BaseApplication.cityName);
                    tvCity.setText(BaseApplication.cityName);
                } else {
                    showShortToast("当前定位城市\b" + BaseApplication.cityName);
                }
            }
        }
    }

    /**
     * Sets up the map and all listeners and starts the banner request; it reads views found in
     * init, so it must run after init.
     */
    @Override
    protected void initMap(Bundle savedInstanceState) {
        mapView = (TextureMapView) mLayout.findViewById(R.id.mapView);
        // The map view's lifecycle must be forwarded: onCreate here, then onResume, onPause and
        // onDestroy in this fragment's matching methods.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // mManager draws and clears the POI markers on this map.
        mManager = new MarkerOptionsManager(mActivity, aMap);

        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.setOnMapLoadedListener(this);
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);

        // The built-in controls are off because zcvMap and the location button supply them.
        UiSettings mUiSettings = aMap.getUiSettings();// 实例化UiSettings类对象
        mUiSettings.setScaleControlsEnabled(false);// 控制比例尺控件是否显示
        mUiSettings.setZoomControlsEnabled(false);// 控制缩放按钮是否显示
        mUiSettings.setCompassEnabled(false);// 控制指南针按钮是否显示
        mUiSettings.setMyLocationButtonEnabled(false);// 控制定位按钮是否显示

        // Zoom controls report camera moves back to this fragment through onCameraChangeFinish.
        zcvMap.setMapView(mapView, this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

        tvCity.setOnClickListener(this);
        realactionBar.findViewById(R.id.btnSearch).setOnClickListener(this);

        // A tab of menu_type 0 opens a sub-tab row; menu_type 1 queries directly. Other types only
        // change nothing here.
        tAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                POICommonData data = tAdapter.getItem(position);
                // Group tab: clears menu_icon so no query runs until a sub-tab supplies one.
                if (data.menu_type == 0) {
                    labels = data.menu_name;
                    menu_icon = "";
                    ArrayList<POICommonItemData> list = new ArrayList<>();
                    // A leading "全部" entry carries the group's icon with no name, so choosing it
                    // queries the whole group; clicking position 0 empties sub_labels.
                    list.add(0, new POICommonItemData("", "全部", "", "", (short) 1, "", data.menu_icon, "", ""));
                    ArrayList<POICommonItemData> subList = type15_2.get(data.menu_name);
                    if (subList != null) {
                        list.addAll(subList);
                    }

                    if(littleTab.getVisibility() == View.GONE) {
                        littleTab.setVisibility(View.VISIBLE);
                    }

                    lAdapter.setList(list);
                    lAdapter.selectItem(0);
                } else if (data.menu_type == 1) {
                    labels = data.menu_name;
                    menu_icon = data.menu_icon;

                    sub_labels = "";
                    lAdapter.setList(null);

                    if(littleTab.getVisibility() == View.VISIBLE) {
                        littleTab.setVisibility(View.GONE);
                    }

                    // Detaching the listener stops the radio change from sending its own 1111;
                    // sort is re-enabled because an earlier empty result may have disabled it.
                    rgSelect.setOnCheckedChangeListener(null);
                    rbSort.setEnabled(true);
                    rbSort.setChecked(true);
                    handler.sendEmptyMessage(1111);
                    rgSelect.setOnCheckedChangeListener(checkedChangeListener);
                }
            }
        });

        // Sub-tab click sets the sub-label filter and icon, then reloads from page 1 sorted by
        // popularity.
        lAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                POICommonItemData data = lAdapter.getItem(position);
                if (position == 0) {
                    sub_labels = "";
                } else {
                    sub_labels = data.menu_name;
                }
                menu_icon = data.menu_icon;

                rgSelect.setOnCheckedChangeListener(null);
                rbSort.setEnabled(true);
                rbSort.setChecked(true);
                handler.sendEmptyMessage(1111);
                rgSelect.setOnCheckedChangeListener(checkedChangeListener);
            }
        });

        mLayout.findViewById(R.id.btnAll).setOnClickListener(this);
        mLayout.findViewById(R.id.overview).setOnClickListener(this);
        mLayout.findViewById(R.id.btnSee).setOnClickListener(this);
        mLayout.findViewById(R.id.location_map).setOnClickListener(this);

        // Banner page changes drive the indicator and pause the timer while the user drags.
        mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float percent, int positionOffsetPixels) {
                if (resData == null || resData.isEmpty())
                    return;

                // Virtual positions wrap by modulo: with 5 banners, page 203 lights dot 3.
                int i = position % resData.size();
                mIndicator.updateOffset(i, percent);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging restarts the 6-second countdown so the banner does not jump right after
                // a swipe.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        isDragging = false;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        isDragging = true;
                        scrollTime = 6;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        isDragging = false;
                        break;
                }
            }
        });

        // pullDown closes a fully open list; pullUp tracks the list edge and which page's markers
        // to draw.
        layoutList.setOnPullDownListener(new DrawerLinearLayout.OnPullDownListener() {
            @Override
            public void pullDown(boolean isBottom) {
                // Only a fully open list closes, so a pull during the open animation is ignored.
                if (layoutList.getHeight() >= height) {
                    showLayoutList(false);
                }
            }

            @Override
            public void pullUp(boolean isTop, int firstVisibleItem) {
                isScrollBottom = isTop;
                // Maps the first visible row to a page: row 23 with pageSize 10 gives page 2, the
                // third server page; markers redraw only when this changes and details are not
                // showing.
                int index = firstVisibleItem / pageSize;
                if (index != page && !showDetails) {
                    page = index;
                    handler.sendEmptyMessage(1114);
                }
            }
        });

        // Measures vertical travel from the touch start to detect an upward swipe past the list
        // end, which loads the next page.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            private float yDistance = 0, yLast = 0;
            private long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers the gesture's down time so MOVE can tell whether this listener
                        // saw the DOWN.
                        downTime = ev.getDownTime();
                        yDistance = 0;
                        yLast = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // a row takes the DOWN: the list sees the drag from its first MOVE on
                        if (ev.getDownTime() != downTime) {
                            downTime = ev.getDownTime();
                            yLast = ev.getY();
                        }
                        final float yMove = ev.getY();
                        yDistance = yMove - yLast;
                        break;
                    case MotionEvent.ACTION_UP:
                        // An upward swipe of more than 20 dp at the bottom starts one load;
                        // isloading keeps repeated swipes from sending more requests.
                        if (yDistance < -dp2px(20)) {
                            if (!isloading && isScrollBottom) {
                                isloading = true;
                                handler.sendEmptyMessage(1113);
                            }
                        }
                        break;
                }

                // Returning false leaves scrolling and row clicks to the ListView.
                return false;
            }
        });

        // Banner loading starts here, independent of the category chain started in onMapLoaded.
        getAppPoiBannerList();
    }

    /**
     * Restarts location updates and the banner timer's gate, and reloads POIs when the app's city
     * changed while the fragment was away.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        isShown = true;
        LocationUtils.start(3000, false, this);

        String city = tvCity.getText().toString().trim();
        // A city changed elsewhere (for example in the city picker activity) updates the label and
        // refetches from page 1.
        if (!TextUtils.isEmpty(BaseApplication.cityName) && !city.equals(BaseApplication.cityName)) {
            tvCity.setText(BaseApplication.cityName);
            handler.sendEmptyMessage(1111);
        }

        // The location icon is restyled on each resume so a sign-in or sign-out since the last
        // pause shows.
        if (aMap != null) {
            locationStyle();
        }
    }

    /**
     * Stops location and the banner's page flips (isShown false) and closes the category popup
     * before the map pauses.
     */
    @Override
    public void onPause() {
        LocationUtils.stop();

        isShown = false;
        if (popupWinScenery != null) {
            popupWinScenery.dismiss();
        }
        mapView.onPause();
        super.onPause();
    }

    /**
     * stopAutoScroll ends the banner timer at its next tick; the receiver registered in
     * onCreateView is released.
     */
    @Override
    public void onDestroy() {
        stopAutoScroll = true;
        isShown = false;

        mActivity.unregisterReceiver(mySignReceiver);
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Only result 1018 for the city picker request 1037 is handled; picking the same city again
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1037 && resultCode == 1018) {
            if (data != null) {
                String cityName = data.getStringExtra("city");
                if (!cityName.equals(BaseApplication.cityName)) {
                    BaseApplication.cityName = cityName;
                    tvCity.setText(BaseApplication.cityName);

                    // Marks the change on the host activity before refetching POIs for the new
                    // city.
                    activity.cityChange = true;
                    handler.sendEmptyMessage(1111);
                }
            }
        }
    }

    /**
     * The map hands over its listener when my-location is enabled; onLocationChanged forwards
     * fixes to it.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Fixes are dropped while the map has no listener, between deactivate and the next activate.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null) {
            // Bearing is reset to 0 before the fix reaches the map.
            amapLocation.setBearing(0);
            mListener.onLocationChanged(amapLocation);

            if (isFirstLocation) {
                isFirstLocation = false;
            }
        }
    }

    /**
     * Centers at zoom 18 on the last known position, if any, then starts the category load chain.
     */
    @Override
    public void onMapLoaded() {
        if (LocationUtils.myLocation != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()), 18));// 设置缩放级别
        }

        // Categories load only after the map is ready, because the chain ends in selecting a tab,
        // which can query and draw markers.
        getAllScenery();
    }

    /**
     * Last zoom below 18 the camera settled at, shared by all instances; it stays 0 until such a
     * move happens.
     */
    static public float level = 0;

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * Zooms of 18 and above are not stored, so level keeps the last wider view for the location
     * button to return to.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (cameraPosition.zoom < 18) {
            level = cameraPosition.zoom;
        }
    }

    /**
     * POI markers toggle a detail view: the first click enlarges the marker and shows its details,
     * a click on the enlarged marker restores the list. Returns true so the map's default marker
     * handling is skipped.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        final Object object = marker.getObject();
        if (object != null && object instanceof POIInfo) {
            // showMarker is the enlarged copy; clicking it takes the else branch.
            if (!marker.equals(showMarker)) {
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

                // The small marker is hidden, not removed, so it can reappear when details close.
                marker.setVisible(false);
                miniMarker = marker;

                final ImageView imgBig = new ImageView(mActivity);
                int size = dp2px(46);
                ViewGroup.LayoutParams big = new ViewGroup.LayoutParams(size, size);
                imgBig.setLayoutParams(big);
                // The large 46 dp marker is added only after the icon loads; on failure no large
                // marker appears and the small one stays hidden until details close.
                ImageLoaderUtils.getInstance().loadImageListener(imgBig, menu_icon, R.drawable.icon_poi_marker, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        dismLoading();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        POIInfo info = (POIInfo) marker.getObject();
                        // gYaxis is used as latitude and gXaxis as longitude.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.gYaxis, info.gXaxis), 18));
                        // The large marker takes the same POIInfo so clicking it is recognised as
                        // a POI marker.
                        showMarker = mManager.addMarker(marker.getPosition(), info.formatname, "", false, false, BitmapDescriptorFactory.fromView(imgBig));
                        showMarker.setObject(info);
                        showMarker.setToTop();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            } else {
                // Back to the result list: the hidden small marker reappears and the large copy is
                // removed.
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

        return true;
    }

    /**
     * Map taps toggle the list once POI pages exist; a tap during the slide, when height is
     * between 0 and full, is ignored.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (mPage == null || mPage.size() <= 0) {
            return;
        }

        // Closing from full height also leaves detail mode so the next opening shows the result
        // list.
        if (layoutList.getHeight() >= height) {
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
        } else if (layoutList.getHeight() <= 0) {
            showLayoutList(true);
        }
    }

    /**
     * Dispatches clicks for the action bar, map buttons and the popup background.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCity:
                Intent citysIntent = new Intent(mActivity, SelectCityActivity.class);
                startActivityForResult(citysIntent, 1037);
                break;
            case R.id.btnSearch:
                // Search opens with the app's current city; it shares request code 5555 with the
                // popup's targets, and onActivityResult does not handle 5555.
                Intent searchIntent = new Intent(mActivity, ScenerySearchActivity.class);
                searchIntent.putExtra("city", BaseApplication.cityName);
                startActivityForResult(searchIntent, 5555);
                break;
            case R.id.btnAll:
                showSceneryPopWin(v);
                break;
            case R.id.location_map:
                // 尚未定位时不移动地图
                if (LocationUtils.myLocation == null) {
                    break;
                }
                // Toggles between a close view at zoom 18 on the user and the last wider zoom
                // stored in level.
                if (aMap.getCameraPosition().zoom < 18) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()), 18));// 设置缩放级别
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()), level));// 设置缩放级别
                }
                break;
            case R.id.btnSee:
                showLayoutList(true);
                break;
            case R.id.overview:
                // Redraws the current page's markers through 1114.
                if (menu_icon != null) {
                    handler.sendEmptyMessage(1114);
                }
                break;
            case R.id.popupWinBg:
                if (popupWinScenery != null) {
                    popupWinScenery.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the banner on its first page and runs a one-second ticker that flips pages every 6
     * ticks.
     */
    private void autoScroll() {
        // 轮播Banner start
        max = resData == null ? 0 : resData.size() <= 3 ? resData.size() : Integer.MAX_VALUE / 2;
        // With more than 3 banners the pager has Integer.MAX_VALUE / 2 virtual pages and starts at
        // 200, leaving pages to swipe back; with 4 banners page 200 shows banner 200 % 4 = 0.
        mBanner.setCurrentItem(max > 3 ? 200 : 0);
        // 轮播Banner end

        // 定时任务 start
        mIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick counts down; at 0 the count resets to 6, so a page turn comes roughly
                // every 6 seconds.
                scrollTime -= 1;
                if (scrollTime == 0) {
                    scrollTime = 6;
                    if (!isDragging && isShown && isVisible) {
                        int item = mBanner.getCurrentItem() + 1;
                        // Past the last virtual page, such as page 3 of 3 real banners, the pager
                        // jumps to 0 without animation.
                        if (item < max) {
                            try {
                                mBanner.setCurrentItem(item);
                            } catch (Exception e) {
                                mBanner.setCurrentItem(0, false);
                            }
                        } else {
                            mBanner.setCurrentItem(0, false);
                        }
                    }
                }
                // The ticker reposts itself on the indicator view until stopAutoScroll is set by
                // 1112 or onDestroy.
                if (!stopAutoScroll) {
                    mIndicator.postDelayed(this, 1000);
                }
            }
        }, 1000);
        // 定时任务 end
    }

    /**
     * Drives the list height through the animated values; the layout is requested each frame so
     * the map and list resize together.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            int h = (int) valueAnimator.getAnimatedValue();
            layoutList.getLayoutParams().height = h;
            layoutList.requestLayout();
        }
    };

    /**
     * Full open height of the list, set in init; 0 until then.
     */
    private int height = 0;

    /**
     * Slides the list open (0 to height) or closed (height to 0) over 500 ms and toggles the map
     * buttons and host tab bar. Then reschedules a marker redraw for when the slide ends.
     */
    private void showLayoutList(boolean show) {
        ValueAnimator va;
        if (show) {
            zcvMap.setVisibility(View.GONE);
            overView.setVisibility(View.GONE);
            activity.mTabWidget.setVisibility(View.VISIBLE);
            activity.btnMenu.setVisibility(View.VISIBLE);

            // Already open: the controls are updated but no animation runs and the marker redraw
            // is not rescheduled.
            if (layoutList.getHeight() >= height) {
                return;
            }
            va = ValueAnimator.ofInt(0, height);
        } else {
            zcvMap.setVisibility(View.VISIBLE);
            overView.setVisibility(View.VISIBLE);

            // With results on screen the host tab bar is hidden while the list is closed; with
            // none it stays visible.
            if(mData == null || mData.isEmpty()) {
                activity.mTabWidget.setVisibility(View.VISIBLE);
                activity.btnMenu.setVisibility(View.VISIBLE);
            } else {
                activity.mTabWidget.setVisibility(View.INVISIBLE);
                activity.btnMenu.setVisibility(View.INVISIBLE);
            }

            if (layoutList.getHeight() <= 0) {
                return;
            }
            va = ValueAnimator.ofInt(height, 0);
        }

        va.addUpdateListener(updateListener);
        va.setDuration(500);
        va.setInterpolator(new DecelerateInterpolator());
        va.start();
        // Any pending redraw is replaced, so fast toggles give one redraw 500 ms after the last
        // one; none is sent in detail mode, which would otherwise leave details.
        handler.removeMessages(1114);
        if (!showDetails) {
            handler.sendEmptyMessageDelayed(1114, 500);
        }
    }

    /**
     * Sends the stored type15 and type16 version stamps to the validate endpoint; success with
     * resCode "0" parses into scenery and starts 998, anything else reads the cache through 999.
     */
    private void getAllScenery() {
        showLoading(false);

        final String time15 = SharedPreferencesUtil.getTime15(mActivity);
        final String time16 = SharedPreferencesUtil.getTime16(mActivity);

        String url = "http://api.example/CarFormat_Server/dataVersion/v3/validate";
        Map<String, String> map = new HashMap<>();
        // The stamps go in a single-quoted JSON string; the hash is computed over this map before
        // being added to it.
        map.put("json", "{'type15':'" + time15 + "','type16':'" + time16 + "'}");
        String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
        map.put("hash", hash);
        String URL = HttpUtils.getURL(map, url);
        MyVolleyUtils.get(mActivity, URL, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error still fills the tabs from the cache.
                handler.sendEmptyMessage(999);
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    final String resCode = jsonObj.optString("resCode");

                    // Any non-"0" code or a parse error falls through to 999 below.
                    if ("0".equals(resCode)) {
                        GetScenery getScenery = GsonUtils.parseJSON(json, GetScenery.class);
                        scenery = getScenery.resData;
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
     * Shows the full-screen "all categories" popup over the button; the popup and its adapter are
     * built once and reused.
     */
    private void showSceneryPopWin(final View parent) {
        if (popupWinScenery == null) {
            View sceneryView = mInflater.inflate(R.layout.popwin_layout_poi, null);
            popupWinScenery = new PopupWindow(sceneryView, -1, -1);

            // The adapter holds the type16 map itself, which 1000 and 1001 clear and refill.
            allAdapter = new POIAllAdapter(mActivity, type16);
            TextView tvName = (TextView) sceneryView.findViewById(R.id.tvName);
            tvName.setText("全部分类");
            ListView listView = (ListView)sceneryView.findViewById(R.id.listView);
            sceneryView.findViewById(R.id.popupWinBg).setOnClickListener(this);

            // Keeps the button's selected state matched to the popup being shown.
            popupWinScenery.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    parent.setSelected(false);
                }
            });

            allAdapter.setOnGridItemClickListener(new OnGridItemClickListener() {
                @Override
                public void onItemClick(POIAllItemData poi, int group, int position) {
                    if (popupWinScenery != null) {
                        popupWinScenery.dismiss();
                    }

                    Intent intent;
                    // Dispatch by item type: 0 and 1 open the nearby map, 2 a web page, 3 the
                    // technician screen or login, 4 the shop; any other type only closes the
                    // popup.
                    switch (poi.menu_type) {
                        case 0:
                        case 1:
                            intent = new Intent(mActivity, MapNearbyActivity.class);
                            intent.putExtra("poi", poi);
                            intent.putExtra("city", BaseApplication.cityName);
                            startActivityForResult(intent, 5555);
                            break;
                        case 2:
                            intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("title", poi.menu_name);
                            intent.putExtra("webUrl", poi.menu_url);
                            startActivityForResult(intent, 5555);
                            break;
                        case 3:

                            // Without a signed-in user, login opens instead of the technician
                            // screen.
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

        popupWinScenery.setFocusable(true);
        popupWinScenery.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWinScenery.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_bg_black));
        popupWinScenery.setBackgroundDrawable(dw);
        // From API 24 the popup is placed at the button's window y; earlier versions drop it down
        // with an offset of minus the button height, which also puts its top at the button's top.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            popupWinScenery.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1]);//在控件上方显示
        } else {
            popupWinScenery.showAsDropDown(parent, 0, -parent.getHeight());
        }

        // Cleared again by the dismiss listener.
        parent.setSelected(true);
    }

    /**
     * Without a user id the location dot uses the gps_point drawable; with one, an inflated layout
     * holding the user's picture becomes the icon.
     */
    private void locationStyle() {
        if (TextUtils.isEmpty(userId)) {
            MyLocationStyle myLocationStyle = new MyLocationStyle().myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point))
                    .strokeColor(Color.argb(180, 3, 145, 255)).strokeWidth(0).radiusFillColor(Color.argb(0, 0, 0, 180));// 设置圆形的填充颜色
            aMap.setMyLocationStyle(myLocationStyle);
        } else {
            // The style is set from the load callbacks, so success and failure both give the
            // inflated view as the icon; a cancelled load leaves the previous style.
            final View myLocation = mInflater.inflate(R.layout.layout_entity_m, null);
            RoundImageView headView = (RoundImageView) myLocation.findViewById(R.id.picture);
            String userImg = SharedPreferencesUtil.getUserImg(mActivity);
            ImageLoaderUtils.getInstance().loadImageListener(headView, userImg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    MyLocationStyle myLocationStyle = new MyLocationStyle().strokeColor(Color.argb(180, 3, 145, 255)).strokeWidth(0)
                            .radiusFillColor(Color.argb(0, 0, 0, 180))
                            .myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));

                    aMap.setMyLocationStyle(myLocationStyle);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    MyLocationStyle myLocationStyle = new MyLocationStyle().strokeColor(Color.argb(180, 3, 145, 255)).strokeWidth(0)
                            .radiusFillColor(Color.argb(0, 0, 0, 180))
                            .myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));

                    aMap.setMyLocationStyle(myLocationStyle);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    /**
     * Pages for the banner pager; position wraps modulo the banner count so a large virtual count
     * can reuse a few entries.
     */
    class BannerAdapter extends FragmentPagerAdapter {

        public BannerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new BannerItemFragment();
            // Position 7 with 3 banners shows banner 7 % 3 = 1; the raw position goes into the
            // arguments.
            GetAppPOIBanner.POIBanner poiBanner = resData.get(position % resData.size());
            Bundle args = new Bundle();
            args.putInt("position", position);
            args.putSerializable("info", new BannerInfo(poiBanner.formatId, poiBanner.bannerType, poiBanner.bannerType, poiBanner.bannerImg, poiBanner.bannerUrl, "景点轮播图"));
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match max in autoScroll: up to 3 banners give their exact count, more give
            // Integer.MAX_VALUE / 2 virtual pages.
            return resData == null ? 0 : resData.size() <= 3 ? resData.size() : Integer.MAX_VALUE / 2;
        }
    }

    /**
     * Loads banner entries and, if any exist, shows the banner over a transparent action bar and
     * starts the auto-scroll; errors leave the banner hidden.
     */
    private void getAppPoiBannerList() {
        String url = "http://api.example/CarFormat_Server/appBanner/getAppPoiBannerList";
        MyVolleyUtils.get(mActivity, url, new VolleyListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    if ("0".equals(resCode)) {
                        GetAppPOIBanner appPOIBanner = GsonUtils.parseJSON(json, GetAppPOIBanner.class);
                        resData = appPOIBanner.resData;
                        // No entries: the banner stays hidden and the timer never starts.
                        if (resData == null || resData.isEmpty()) {
                            return;
                        }

                        // Banner height is 3/10 of screen width: 1080 px wide gives 324 px.
                        int height = screenWidth() * 3 / 10;
                        ViewGroup.LayoutParams layoutParams = mBanner.getLayoutParams();
                        layoutParams.height = height;
                        mBanner.setLayoutParams(layoutParams);

                        BannerAdapter bannerAdapter = new BannerAdapter(getChildFragmentManager());
                        mBanner.setAdapter(bannerAdapter);

                        mIndicator.setNum(resData.size());

                        // A single banner shows no indicator.
                        if (resData.size() >= 2) {
                            mIndicator.setVisibility(View.VISIBLE);
                        } else {
                            mIndicator.setVisibility(View.INVISIBLE);
                        }

                        // The banner replaces the title; 1112 restores the title and action bar
                        // alpha later.
                        tvTitle.setVisibility(View.INVISIBLE);
                        actionBar.setAlpha(0);
                        layoutBanner.setVisibility(View.VISIBLE);

                        isVisible = true;
                        // isVisible is set first so the timer's first flip is not skipped.
                        autoScroll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // -------------------------POI数据获取----------------------------

    private void getScenery(final boolean showLoading) {
        // Queries one page of POIs for the current filter at the last known location, doing
        // nothing before the first fix. Popularity sort uses one endpoint, distance sort another
        // within 5000 m; results arrive through handler messages.
        if (LocationUtils.myLocation == null) {
            return;
        }

        try {
            if (showLoading) {
                showLoading(false);
            }

            Map<String, String> params = new HashMap<>();
            String url;
            // The radio state picks the endpoint at call time, so the fallback that checks the
            // distance radio switches later calls too.
            if (rbSort.isChecked()) {
                url = "http://api.example/CarFormat_Server/poiInfo/getHotPoiList";

                params.put("city", BaseApplication.cityName);
                params.put("gXaxis", String.valueOf(LocationUtils.myLocation.getLongitude()));
                params.put("gYaxis", String.valueOf(LocationUtils.myLocation.getLatitude()));
                params.put("labels", labels);
                params.put("sub_labels", sub_labels);
                params.put("pages", String.valueOf(pages));
                params.put("count", "10");
                // The hash covers the raw text values; city, labels and sub_labels are replaced by
                // their UTF-8 URL-encoded forms only afterwards.
                String hash = HttpUtils.getHash(params, "YOUR_HASH_KEY");
                params.put("city", URLEncoder.encode(BaseApplication.cityName, "utf-8"));
                params.put("labels", URLEncoder.encode(labels, "utf-8"));
                params.put("sub_labels", URLEncoder.encode(sub_labels, "utf-8"));
                params.put("hash", hash);

            } else {
                url = "http://api.example/CarFormat_Server/search/getPoiInfoList";

                // The distance query takes labels joined with sub_labels: "A" and "B" give "A,B";
                // an empty sub_labels sends "A" alone.
                String poi_labels;
                if (TextUtils.isEmpty(sub_labels)) {
                    poi_labels = labels;
                } else {
                    poi_labels = labels + "," + sub_labels;
                }

                params.put("type", "");
                params.put("city", BaseApplication.cityName);
                params.put("xAxis", String.valueOf(LocationUtils.myLocation.getLongitude()));
                params.put("yAxis", String.valueOf(LocationUtils.myLocation.getLatitude()));
                params.put("poi_labels", poi_labels);
                params.put("distance", "5000");
                params.put("pages", String.valueOf(pages));
                params.put("count", "10");
                params.put("searchKeyWord", "");
                String hash = HttpUtils.getHash(params, "YOUR_HASH_KEY");
                params.put("city", URLEncoder.encode(BaseApplication.cityName, "utf-8"));
                params.put("poi_labels", URLEncoder.encode(poi_labels, "utf-8"));
                params.put("sub_labels", URLEncoder.encode(sub_labels, "utf-8"));
                params.put("hash", hash);
            }
            String URL = HttpUtils.getURL(params, url);
            MyVolleyUtils.get(mActivity, URL, new VolleyListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error ends the first page as a failure (1110) and a later page as
                    // "no more data" (1109).
                    handler.sendMessage(handler.obtainMessage(pages == 1 ? 1110 : 1109, "网络服务异常"));
                    isloading = false;
                }

                @Override
                public void onResponse(String json) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        String resCode = jsonObj.optString("resCode");
                        if ("0".equals(resCode)) {
                            // Old results are dropped only when page 1 succeeds, so a failed
                            // refresh keeps the previous list.
                            if (pages == 1) {
                                mData.clear();
                                mPage.clear();
                            }

                            JSONObject resData = jsonObj.optJSONObject("resData");
                            if (resData != null && resData.has("list")) {
                                Type type = new TypeToken<ArrayList<POIInfo>>() {
                                }.getType();
                                ArrayList<POIInfo> list = GsonUtils.parseJSONArray(resData.optJSONArray("list").toString(), type);
                                if (list != null && !list.isEmpty()) {
                                    mData.addAll(list);
                                    // Server page n is stored at key n − 1, the key that pullUp
                                    // and 1114 look up.
                                    mPage.put(pages - 1, list);

                                    mAdapter.setList(mData);
                                    // On a first page, markers start at page 0 and the result list
                                    // replaces any detail view.
                                    if (pages == 1) {
                                        page = 0;
                                        handler.sendEmptyMessage(1114);
                                        mListView.setAdapter(mAdapter);
                                        showDetails = false;
                                    }
                                    // Sent for every non-empty page; it opens the list and
                                    // advances pages.
                                    handler.sendEmptyMessage(1112);

                                } else {
                                    // An empty first page under popularity sort disables that
                                    // option and checks distance, which fires
                                    // checkedChangeListener, so the query reruns by distance.
                                    // Under distance sort it fails with 1110.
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
                                // No list in the response is handled like an empty list.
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
                            // A non-"0" code gets the same first-page fallback and later-page
                            // message as an empty result.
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
                        // A malformed response follows the same path.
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
        } catch (UnsupportedEncodingException e) {
            // An encoding failure before the request also goes through the first-page fallback.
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
}
