/*
 * Runs the splash screen: it checks the network, asks the server for a newer app version, shows a
 * remote cover image, then syncs four reference data sets before moving on. Control passes as
 * Handler message codes in a fixed chain: 17 shows the update prompt, 34 fetches the cover, and 68
 * sends the sync request. Codes 2001, 2002, 2003 and 2007 each rewrite one SQLite table and cache
 * entry, and 51 leaves the screen. The stored stamps time1, time2, time3 and time7 go out with the
 * sync request and are replaced when their data set is rewritten. The isPause flag holds message
 * 51 back while the permission screen is open, and a Uri from the launching Intent is routed
 * through MLink instead of opening the app's own next screen.
 */
package com.nornetra.ejy.guide;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.app.PermissionsActivity;
import com.nornetra.ejy.data.FormatType;
import com.nornetra.ejy.data.VersionInfo;
import com.nornetra.ejy.dialog.DownUpdateDialog;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.model.AreaCity;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.model.GetValidate;
import com.nornetra.ejy.model.MoreType;
import com.nornetra.ejy.model.Validate;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpRequestUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.utils.PermissionsChecker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    /**
     * Set while the permission screen is open or the activity is finishing; message 51 re-posts
     * itself every 3 seconds while this is true, so the splash cannot leave early.
     */
    private boolean isPause = false;
    /**
     * Download progress dialog, created in downloadApp and read by MyTask on the main thread to
     * show progress and to dismiss it when the download ends.
     */
    private DownUpdateDialog dialog = null;
    /**
     * Total download size in bytes, taken from Content-Length on MyTask's worker thread and used
     * as the divisor for progress percentages.
     */
    private float fileSize;
    /**
     * Update prompt built in showUpdateDialog; its button callbacks dismiss it through this field.
     */
    private Dialog updateDialog;
    private ImageView imgLoad;
    /**
     * Key-value cache that receives each synced list under the same key as its SQLite table, plus
     * the derived provinces list.
     */
    private ACache mCache;
    /**
     * Rows of data set 1, flattened to one City per area and city pair; cleared and rebuilt in
     * full by message 2001.
     */
    private ArrayList<City> areaCities = new ArrayList<City>();
    /**
     * Area names taken from areaCities, with adjacent repeats collapsed; rebuilt together with
     * areaCities.
     */
    private ArrayList<String> provinces = new ArrayList<String>();
    /**
     * Rows of data set 2, each wrapped as a City under one fixed area label.
     */
    private ArrayList<City> hotCities = new ArrayList<City>();
    private ArrayList<MoreType> moreTypes = new ArrayList<MoreType>();
    private ArrayList<FormatType> formatTypes = new ArrayList<FormatType>();
    /**
     * Last parsed sync response, written in the network callback of message 68 and read by
     * messages 2001 to 2007 and their worker threads, so it must be set before 2001 is sent.
     */
    private Validate validate;
    /**
     * Stored stamps for data sets 1, 2, 3 and 7; they are sent as type1, type2, type3 and type7 in
     * the sync request.
     */
    private String time1;
    private String time2;
    private String time3;
    private String time7;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Uri from the launching Intent, if any; when present, startActivity routes it through MLink
     * rather than opening ViewGroupActivity or MainActivity.
     */
    private Uri data;
    private static final int REQUEST_CODE = 0; // 请求码
    // 所需的全部权限
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getData();
        // When the Intent brings an existing task to the front, only the deep link is routed and
        // this instance finishes without a layout or any part of the splash chain.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 通过scheme打开app
            if (data != null) {
                MLink.getInstance(this).router(this, data);
            }
            finish();
        } else {
            setContentView(R.layout.activity_welcome);
            isPause = false;
            mPermissionsChecker = new PermissionsChecker(this);
            // The stamps are read before init, because init can lead to message 68, which puts
            // them into the request.
            time1 = SharedPreferencesUtil.getTime1(this);
            time2 = SharedPreferencesUtil.getTime2(this);
            time3 = SharedPreferencesUtil.getTime3(this);
            time7 = SharedPreferencesUtil.getTime7(this);
            initMW();
            init();
        }
    }

    /**
     * Initializes the MagicWindow SDK and registers this activity with MLink; onCreate calls this
     * before init, so setup is done before the chain can reach the router call in startActivity.
     */
    private void initMW() {
        MWConfiguration config = new MWConfiguration(this);
        config.setSharePlatform(0);
        MagicWindowSDK.initSDK(config);
        MLink.getInstance(this).registerWithAnnotation(this);
    }

    @Override
    protected void init() {
        // The cover view stays hidden until an image actually loads.
        imgLoad = (ImageView) findViewById(R.id.img_load);
        imgLoad.setVisibility(View.INVISIBLE);
        mCache = ACache.get(this);
        // Without a network the version check, cover and sync are all skipped, and message 51
        // leaves the screen as soon as isPause allows.
        if (networkStatusOK()) {
            validateVersion();
        } else {
            handler.sendEmptyMessage(51);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("欢迎页");
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // On API 23 and above, permissions are checked on every resume; if any is missing,
        // PermissionsActivity opens and isPause makes message 51 wait. Otherwise, and on older
        // versions, location starts with the same arguments.
        if (Build.VERSION.SDK_INT >= 23) {
            // 缺少权限时, 进入权限配置页面
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                isPause = true;
                PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
            } else {
                // 初始化定位参数
                LocationUtils.start(1000L, true, null);
            }
        } else {
            // 初始化定位参数
            LocationUtils.start(1000L, true, null);
        }
    }

    @Override
    protected void onPause() {
        // Mirrors onResume for the analytics page and the push SDK, so each onPageStart has a
        // matching onPageEnd.
        super.onPause();
        MobclickAgent.onPageEnd("欢迎页");
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the Back key-down so the splash cannot be left before its chain finishes; every
        // other key keeps default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the permission screen finishes the splash with isPause left true, so
        // message 51 never opens the next screen. Result 0 starts location and clears isPause so
        // 51 can proceed; any other code leaves isPause as it was.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 1) {
                isPause = true;
                finish();
            } else if (resultCode == 0) {
                // 初始化定位参数
                LocationUtils.start(1000L, true, null);
                isPause = false;
            }
        }
    }

    /**
     * Loads the cover image into imgLoad; success and failure both send message 68, so the data
     * sync runs whatever happens to the image, while a cancelled load sends nothing.
     */
    public void showFengMian(String url) {
        ImageLoaderUtils.getInstance().loadImageListener(imgLoad, url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imgLoad.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                handler.sendEmptyMessage(68);//去验证服务器数据是否有更新
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Fades the cover in over 2000 ms; message 68 is sent straight away, so the sync
                // request runs during the fade, not after it.
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(2000);
                imgLoad.setAnimation(animation);
                animation.startNow();
                imgLoad.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(68);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Created on the main thread as a field, so its messages are handled on the main thread even
     * when sent from the network callbacks or the worker threads below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    // 有新版本时，显示下载新版本提示框
                    VersionInfo verInfo = (VersionInfo) msg.obj;
                    // The update dialog's buttons decide the next step; this case sends no further
                    // message itself.
                    showUpdateDialog(verInfo);
                    break;
                case 34:
                    // 获取启屏 图片
                    selectCoberByDate();
                    break;
                case 51:
                    // 进入主程序
                    if (!isPause) {
                        startActivity();
                    } else {
                        handler.sendEmptyMessageDelayed(51, 3000);
                    }
                    break;
                case 68: {
                    String URL = "http://api.example/CarFormat_Server/dataVersion/v3/validate";
                    Map<String, String> map = new HashMap<String, String>();
                    // The json parameter carries the four stored stamps; in the reply, each
                    // non-empty list replaces its table, and an empty list leaves that table as it
                    // is.
                    map.put("json", "{'type1':'" + time1 + "','type2':'" + time2 + "','type3':'" + time3 + "','type7':'" + time7 + "'}");
                    // Signs the parameter map with a hash from HttpUtils, which is added as the
                    // hash parameter before the map is turned into the request URL.
                    String hash = HttpUtils.getHash(map, "HASH_KEY_PLACEHOLDER");
                    map.put("hash", hash);
                    String url = HttpUtils.getURL(map, URL);
                    MyVolleyUtils.get(WelcomeActivity.this, url, new VolleyListener() {

                        @Override
                        public void onResponse(String result) {
                            Log.e("validate", result);
                            try {
                                JSONObject jsonObj = new JSONObject(result);
                                String resCode = jsonObj.optString("resCode");
                                // Only resCode "0" starts the table chain; any other code, a parse
                                // failure or a network error goes straight to message 51 after 5
                                // seconds.
                                if ("0".equals(resCode)) {
                                    GetValidate validates = GsonUtils.parseJSON(result, GetValidate.class);
                                    validate = validates.resData;
                                    handler.sendEmptyMessage(2001);
                                } else {
                                    handler.sendEmptyMessageDelayed(51, 5000);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessageDelayed(51, 5000);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.sendEmptyMessageDelayed(51, 5000);
                        }
                    });
                }
                break;
                case 2001:
                    // Each of the four steps either skips to the next code when its list is empty,
                    // or saves the new stamp and then rewrites its table and cache entry on a
                    // worker thread, sending the next code only at the end. The steps therefore
                    // run in order, one at a time.
                    if (validate.type1.isEmpty()) {
                        handler.sendEmptyMessage(2002);
                    } else {
                        // The new stamp is saved on the main thread before the worker rewrites the
                        // table.
                        SharedPreferencesUtil.setTime1(WelcomeActivity.this, validate.time1);
                        //异步保存额数据
                        new Thread() {
                            public void run() {
                                AppSQLite appSQLite = new AppSQLite(WelcomeActivity.this);
                                SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                                // The whole table is emptied first, so after the insert loop it
                                // holds exactly the server's rows.
                                mDB.delete("type1", null, null);
                                areaCities.clear();
                                String area_name;
                                String city_name;
                                // Flattens each area's city list into rows; for example, area A
                                // with cities x and y gives two rows, (A, x) and (A, y), in both
                                // the table and areaCities.
                                for (int i = 0, size = validate.type1.size(); i < size; i++) {
                                    AreaCity areaCity = validate.type1.get(i);
                                    area_name = areaCity.areaName;
                                    List<String> cityArr = areaCity.cityArr;
                                    for (int m = 0, n = cityArr.size(); m < n; m++) {
                                        city_name = cityArr.get(m);
                                        ContentValues values = new ContentValues();
                                        values.put("area_name", area_name);
                                        values.put("city_name", city_name);
                                        mDB.insert("type1", null, values);
                                        areaCities.add(new City(area_name, city_name));
                                    }
                                }
                                mDB.close();
                                mCache.put("type1", areaCities);//缓存数据
                                String province = "";
                                provinces.clear();
                                // Keeps an area name only when it differs from the previous row's,
                                // so repeats are dropped only when adjacent: A, A, B gives A, B,
                                // while A, B, A stays A, B, A.
                                for (int i = 0; i < areaCities.size(); i++) {
                                    String name = areaCities.get(i).areaName;
                                    if (!province.equals(name)) {
                                        provinces.add(name);
                                    }
                                    province = name;
                                }
                                mCache.put("provinces", provinces);//缓存数据
                                handler.sendEmptyMessage(2002);
                            }
                        }.start();
                    }
                    break;
                case 2002:
                    if (validate.type2.isEmpty()) {
                        handler.sendEmptyMessage(2003);
                    } else {
                        SharedPreferencesUtil.setTime2(WelcomeActivity.this, validate.time2);
                        //异步保存额数据
                        new Thread() {
                            public void run() {
                                AppSQLite appSQLite = new AppSQLite(WelcomeActivity.this);
                                SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                                mDB.delete("type2", null, null);
                                hotCities.clear();
                                String city_name;
                                for (int i = 0, size = validate.type2.size(); i < size; i++) {
                                    city_name = validate.type2.get(i);
                                    ContentValues values = new ContentValues();
                                    values.put("city_name", city_name);
                                    mDB.insert("type2", null, values);
                                    // Every hot city is stored in memory under the fixed area
                                    // label 热门城市; the table row holds only the city name.
                                    hotCities.add(new City("热门城市", city_name));
                                }
                                mDB.close();
                                mCache.put("type2", hotCities);//缓存数据
                                handler.sendEmptyMessage(2003);
                            }
                        }.start();
                    }
                    break;
                case 2003:
                    if (validate.type3.isEmpty()) {
                        handler.sendEmptyMessage(2007);
                    } else {
                        SharedPreferencesUtil.setTime3(WelcomeActivity.this, validate.time3);
                        //异步保存额数据
                        new Thread() {
                            public void run() {
                                AppSQLite appSQLite = new AppSQLite(WelcomeActivity.this);
                                SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                                mDB.delete("type3", null, null);
                                // moreTypes now points at the response list itself. The loop
                                // inserts from last to first, so rows go into the table in reverse
                                // response order: for items P, Q, R, R is inserted first.
                                moreTypes = validate.type3;
                                String typeName;
                                String isMap;
                                String isDetail;
                                String typeImg;
                                String typeValue;
                                for (int i = moreTypes.size() - 1; i > -1; i--) {
                                    ContentValues values = new ContentValues();
                                    MoreType moreType = moreTypes.get(i);
                                    typeName = moreType.typeName;
                                    isMap = moreType.isMap;
                                    isDetail = moreType.isDetail;
                                    typeImg = moreType.typeImg;
                                    typeValue = moreType.typeValue;
                                    values.put("typeName", typeName);
                                    values.put("isMap", isMap);
                                    values.put("isDetail", isDetail);
                                    values.put("typeImg", typeImg);
                                    values.put("typeValue", typeValue);
                                    mDB.insert("type3", null, values);
                                }
                                mDB.close();
                                mCache.put("type3", moreTypes);//缓存数据
                                handler.sendEmptyMessage(2007);
                            }
                        }.start();
                    }
                    break;
                case 2007:
                    // This is the last step: with an empty set 7 the screen leaves after 5
                    // seconds; after a rewrite it leaves after 3 seconds.
                    if (validate.type7.isEmpty()) {
                        handler.sendEmptyMessageDelayed(51, 5000);
                    } else {
                        SharedPreferencesUtil.setTime7(WelcomeActivity.this, validate.time7);
                        //异步保存额数据
                        new Thread() {
                            public void run() {
                                AppSQLite appSQLite = new AppSQLite(WelcomeActivity.this);
                                SQLiteDatabase mDB = appSQLite.getWritableDatabase();
                                mDB.delete("type7", null, null);
                                // Same reverse-order insert as data set 3, and formatTypes
                                // likewise refers to the response list.
                                formatTypes = validate.type7;
                                String key;
                                String value;
                                String img;
                                for (int i = formatTypes.size() - 1; i > -1; i--) {
                                    FormatType type = formatTypes.get(i);
                                    ContentValues values = new ContentValues();
                                    key = type.key;
                                    value = type.value;
                                    img = type.img;
                                    values.put("key", key);
                                    values.put("value", value);
                                    values.put("img", img);
                                    mDB.insert("type7", null, values);
                                }
                                mDB.close();
                                mCache.put("type7", formatTypes);//缓存数据
                                handler.sendEmptyMessageDelayed(51, 3000);
                            }
                        }.start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示新版本更新提示框
     */
    public void showUpdateDialog(final VersionInfo verInfo) {
        // Yes starts the download; No goes to the cover step, which continues the chain as if no
        // update existed.
        updateDialog = new PromptDialog(this, R.style.mycall, "发现新版本，是否选择更新？",
                "是", "否", new PromptDialog.MyDialogListener() {

            @Override
            public void ok() {
                updateDialog.dismiss();
                downloadApp(verInfo);
            }

            @Override
            public void cancel() {
                updateDialog.dismiss();
                selectCoberByDate();
            }
        });
        updateDialog.show();
    }

    /**
     * 检查网络连接
     */
    public boolean networkStatusOK() {
        // Reports online only when an active network exists and is both available and connected;
        // any exception counts as offline.
        boolean netStatus = false;
        try {
            ConnectivityManager connectManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
                netStatus = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return netStatus;
    }

    /**
     * 关闭
     */
    public void exit() {
        // Finishes and replaces the closing transition with the two light animations.
        finish();
        overridePendingTransition(R.anim.anim_light_out, R.anim.anim_light_in);
    }


    /**
     * 启动主界面
     */
    public void startActivity() {
        // With a deep-link Uri the link is routed and this screen finishes. Otherwise the stored
        // first-open flag chooses ViewGroupActivity or MainActivity; MyTask sets that flag to true
        // after a successful update download.
        if (data != null) {
            // 通过scheme主页
            MLink.getInstance(this).router(this, data);
            finish();
        } else {
            Intent intent;
            if (SharedPreferencesUtil.getFristOpenApp(this)) {//判断是否第一次打开app
                intent = new Intent(this, ViewGroupActivity.class);
            } else {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            exit();
        }
    }

    /**
     * 检查是否更新版本
     */
    private void validateVersion() {
        // Every outcome other than a higher server version posts 34 to go on to the cover image:
        // an equal or lower version, a non-zero resCode, missing resData, unparsable JSON or
        // version numbers, and network errors.
        BaseRequestUtils.getInstance().getAppVersion(this, HttpRequestUtils.getVersionName(this), new VolleyListener() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String resCode = jsonObj.optString("resCode");// 获取resCode字符串
                    if ("0".equals(resCode)) {//判断resCode是否为0
                        JSONObject resData = jsonObj.optJSONObject("resData");
                        if (null != resData) {
                            String verid = resData.optString("versionId");
                            String verurl = resData.optString("apkloadpath");
                            String verdate = resData.optString("versionDate");
                            String verdesc = resData.optString("versionDesc");
                            String verFlag = resData.optString("flag");
                            // Versions are compared by deleting the dots and parsing what is left
                            // as an integer: server 2.1.0 becomes 210 and local 2.0.9 becomes 209,
                            // and since 210 > 209, message 17 carries the update details.
                            int versionId = Integer.parseInt(HttpRequestUtils.getVersionName(WelcomeActivity.this).replace(".", ""));// 获取当前版本信息
                            if (Integer.parseInt(verid.replace(".", "")) > versionId) {// 存在新版本
                                VersionInfo verInfo = new VersionInfo(verid, verurl, verdate, verdesc, verFlag);
                                handler.sendMessage(handler.obtainMessage(17, verInfo));
                            } else {
                                handler.sendEmptyMessage(34);// 获取启屏图片
                            }
                        } else {
                            handler.sendEmptyMessage(34);// 获取启屏图片
                        }
                    } else {
                        handler.sendEmptyMessage(34);// 获取启屏图片
                    }
                } catch (JSONException | NumberFormatException e) {
                    handler.sendEmptyMessage(34);// 获取启屏图片
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(34);// 获取启屏图片
            }
        });
    }

    /**
     * 获取启屏图片
     */
    public void selectCoberByDate() {
        // A non-empty resData string is used as the cover image URL; an empty one, another
        // resCode, bad JSON or a network error all send message 68, so the sync runs without a
        // cover.
        BaseRequestUtils.getInstance().getAppCover(this, new VolleyListener() {

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String resCode = jsonObj.optString("resCode");// 获取resCode字符串
                    if ("0".equals(resCode)) {//判断resCode是否为0
                        String url = jsonObj.optString("resData");
                        if (!"".equals(url)) {
                            showFengMian(url);
                        } else {// 启屏图片错误
                            handler.sendEmptyMessage(68);//去验证服务器数据是否有更新
                        }
                    } else {// 启屏图片错误
                        handler.sendEmptyMessage(68);//去验证服务器数据是否有更新
                    }
                } catch (JSONException e) {// 启屏图片错误
                    handler.sendEmptyMessage(68);//去验证服务器数据是否有更新
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(68);//去验证服务器数据是否有更新
            }
        });
    }

    /**
     * 下载新版本的apk选择信息
     */
    public void downloadApp(final VersionInfo verInfo) {
        String strURL = verInfo.getVerurl();
        // The file name is the last path segment of the download URL, lower-cased; a path ending
        // in /App.APK gives app.apk.
        String apk_name = verInfo.getVerurl().substring(strURL.lastIndexOf("/") + 1, strURL.length()).toLowerCase();
        // The task starts before the dialog exists; the dialog field is assigned right after, and
        // MyTask reads it only in its main-thread callbacks.
        final MyTask mTask = new MyTask(apk_name);
        mTask.execute(strURL);
        dialog = new DownUpdateDialog(this, R.style.MyDialog, new DownUpdateDialog.MyDialogListener() {
            @Override
            public void onClick(View v) {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this
                // button handler dismisses the dialog itself and resumes the chain at message 68.
                mTask.cancel(true);
                dialog.dismiss();
                handler.sendEmptyMessage(68);//去验证服务器数据是否有更新
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 下载apk文件
     */
    private class MyTask extends
            AsyncTask<String, Integer, String> {
        /**
         * Downloads are written to the download folder of external storage, the same place
         * openFile looks for the file.
         */
        String sdpath = Environment.getExternalStorageDirectory() + "/download/";
        String apk_name;

        public MyTask(String apk_name) {
            this.apk_name = apk_name;
        }

        @Override
        protected void onPreExecute() {
            try {
                // Removes any earlier file with the same name before the new download writes it.
                new File(sdpath + apk_name).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            showLongToast("开始下载,请稍后...");
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream in = null;
            OutputStream out = null;
            HttpURLConnection conn = null;
            File dir = new File(sdpath);
            try {
                // 目录不存在时创建
                if (!dir.exists()) {
                    // Creates the download folder and any missing parents before the file stream
                    // is opened.
                    dir.mkdirs();// 创建文件夹
                }
                URL url = new URL(params[0]);
                // 打开连接
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.connect();
                in = conn.getInputStream();
                out = new FileOutputStream(sdpath + apk_name);
                fileSize = conn.getContentLength();
                int count = 0;
                byte buf[] = new byte[512];
                do {
                    // count is the running total of bytes read; progress is that total over
                    // Content-Length, so 256000 of 1024000 bytes publishes 25.
                    int numread = in.read(buf);
                    count += numread;
                    // A read of zero or fewer bytes ends the loop as the end of the stream.
                    if (numread <= 0) {
                        break;
                    }
                    out.write(buf, 0, numread);
                    // 更新进度条
                    publishProgress((int) (count / fileSize * 100));
                    out.flush();
                } while (true);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns this message, which onPostExecute treats as failure; a null
                // result means success.
                return "下载失败";
            } finally {
                // Each stream and the connection are closed on success and failure alike, and a
                // failure to close one does not stop the others from closing.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // 调用进度条显示函数
            dialog.update(progress[0]);
        }

        protected void onPostExecute(String apkfile) {
            super.onPostExecute(apkfile);
            // 下载完成
            dialog.dismiss();
            // A non-null result is a failure: the partial file is deleted, the message is shown,
            // and the chain resumes at 68. On success the first-open flag is set, so the next
            // launch goes to ViewGroupActivity, and the installer opens.
            if (apkfile != null) {
                new File(sdpath + apk_name).delete();
                showShortToast(apkfile);
                handler.sendEmptyMessage(68);
                return;
            }
            SharedPreferencesUtil.setFristOpenApp(WelcomeActivity.this, true);
            openFile(apk_name);
        }

        /**
         * Left empty; after a cancel, the dialog button handler in downloadApp does the cleanup.
         */
        @Override
        protected void onCancelled() {

        }
    }

    /**
     * 自动安装apk
     */
    private void openFile(String apk_name) {
        // Clears the stored update time, then hands the APK to the package installer as a file Uri
        // in a new task. It returns quietly if the file is missing, and sends no chain message on
        // either path, so the splash stays open.
        SharedPreferencesUtil.setUpdateTime(this, "");
        File apkfile = new File(Environment.getExternalStorageDirectory()
                + "/download/" + apk_name);
        if (!apkfile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
