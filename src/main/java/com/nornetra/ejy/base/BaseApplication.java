/*
 * Sets up process-wide services once, when the application is created. onCreate first stores this
 * object as the static instance. It then installs the crash handler and initializes the device,
 * request, image-loader and location helpers. Next it registers the map navigation key, the Weixin
 * and QQ share credentials and the push service. Last it builds the temporary image directory on
 * external storage. The public static fields are shared values that other screens read and write.
 */
package com.nornetra.ejy.base;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.navi.AMapNavi;
import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.CrashHandler;
import com.nornetra.ejy.utils.DeviceUtil;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.umeng.socialize.PlatformConfig;

/**
 * 程序入口
 */
public class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;
    public static String cityName;

    /**
     * Returns the object saved by onCreate; if called before onCreate has run, it creates and
     * keeps a new instance instead.
     */
    public static BaseApplication getInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public static String TEMP_PATH = null;

    public static String imgName = "";
    public static String imagePath = null;
    public static String cropImagePath = null;
    public static int pic_w = 400;
    public static int pic_h = 400;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any helper is initialized, so getInstance already returns this object
        // during the calls below.
        instance = this;
        // 全局异常捕获器
        CrashHandler.getInstance().init(this);

        DeviceUtil.init(this);
        // Stores this application as BaseRequest's static context.
        BaseRequest.init(this);

        ImageLoaderUtils.init(this);

        // 地图
        AMapNavi.setApiKey(this, getString(R.string.AMAP_API_KEY));

        LocationUtils.init(this);

        // Umeng
        PlatformConfig.setWeixin(getString(R.string.WEIXIN_APP_ID), getString(R.string.WEIXIN_APP_KEY));
        PlatformConfig.setQQZone(getString(R.string.QQ_APP_ID), getString(R.string.QQ_APP_KEY));

        // 极光推送
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);

        // Runs last, so TEMP_PATH stays null until onCreate has finished.
        initFilePath();
    }

    /**
     * 初始化一级文件路径
     */
    private void initFilePath() {
        String ROOT_PATH = "/ejy/";
        String TEMP_DIR = "/image/Temp";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + ROOT_PATH;
        // Concatenation yields <external root>/ejy//image/Temp, because ROOT_PATH ends with a
        // slash and TEMP_DIR starts with one.
        TEMP_PATH = path + TEMP_DIR;
        FileUtil.createDir(TEMP_PATH);
    }
}
