/*
 * Holds one process-wide AMap location client in static fields. init stores the Context and
 * creates the client, start sets high-accuracy options and begins updates, stop halts them and
 * saves the last city and coordinates through SharedPreferencesUtil, and destroy releases the
 * client. Fixes arrive through the shared aMapLocationListener, which keeps the latest good one in
 * myLocation and forwards it to the single registered MyLocationListener. init should run before
 * start or stop, since both read mContext.
 */
package com.nornetra.ejy.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;

/**
 * 高德定位工具类
 */
public final class LocationUtils {

    public interface MyLocationListener {
        void onLocationChanged(AMapLocation aMapLocation);
    }

    protected static Context mContext;
    protected static MyLocationListener mListener;
    protected static AMapLocationClient mlocationClient;
    protected static AMapLocationClientOption mLocationOption;

    /**
     * Last fix with error code 0. It keeps its old value when a later fix fails and is not cleared
     * by destroy.
     */
    public static AMapLocation myLocation;

    private LocationUtils() {
    }

    /**
     * 定位信息回调对象
     */
    private static AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // Only a zero error code counts as a fix; any other result is ignored without
                // calling the listener.
                if (aMapLocation.getErrorCode() == 0) {
                    myLocation=aMapLocation;
                    //回调
                    if (mListener != null) {
                        mListener.onLocationChanged(myLocation);
                    }
                }
            }
        }
    };

    public static void init(Context context) {
        mContext=context;
        mlocationClient = new AMapLocationClient(mContext);
    }
    /**
     * 启动定位服务
     *
     * @param interval     刷新时间间隔（毫秒）
     * @param onceLocation 是否只需要获取一次当前位置
     * @param listener     定位数据回调对象；
     */

    public static void start(long interval, boolean onceLocation,MyLocationListener listener) {
        //初始化定位回调对象
        mListener = listener;
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // Reuses the client from init, and builds a new one only after destroy or when init was
        // skipped. Each call replaces the listener and makes a fresh option object.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mContext);
        }
        //设置定位回调监听
        mlocationClient.setLocationListener(aMapLocationListener);
        //设置定位模式,高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置定位请求时间间隔
        mLocationOption.setInterval(interval);
        //设置是否只需要获取一次当前位置
        mLocationOption.setOnceLocation(onceLocation);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }

    /**
     * 重新启动定位
     */
    @Deprecated
    public static void reStart(){
        if(mlocationClient!=null){
            mlocationClient.startLocation();
        }else{
            // With no client, this falls back to start with a 3000 ms interval and continuous
            // updates, reusing the last listener, which is null after destroy.
            start(3000,false,mListener);
        }
    }
    /**
     * 停止定位
     */
    public static void stop() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
        // Coordinates are saved, as text from String.valueOf, only when the last fix has a city.
        if(myLocation!=null&&myLocation.getCity()!=null){
            String cityName=myLocation.getCity();
            // Cuts the name at its last "市", so "杭州市" becomes "杭州"; other names are stored as they
            // are.
            if(cityName != null && cityName.endsWith("市")) {
                cityName = cityName.substring(0, cityName.lastIndexOf("市"));
                SharedPreferencesUtil.setCityName(mContext, cityName);
            }else if(cityName != null) {
                SharedPreferencesUtil.setCityName(mContext,cityName);
            }
            //更新shareprefence内容
            SharedPreferencesUtil.setUserLat(mContext,String.valueOf(myLocation.getLatitude()));//设置新纬度
            SharedPreferencesUtil.setUserLon(mContext,String.valueOf(myLocation.getLongitude()));//设置新经度
        }

    }

    /**
     * 销毁定位
     */
    public static void destroy() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            // Nulling the client lets the next start or reStart build a new one.
            mlocationClient = null;
        }
        mListener = null;
    }

    /**
     * 由距离和方位角计算经纬度
     * @param distance 距离（公里）
     * @param lat1 纬度
     * @param lng1 经度
     * @param angle 方位角，正北为0°，0~360°
     * @return 计算得到的经纬度
     */
    public static LatLng convertDistanceToLogLat(float distance, double lat1, double lng1, double angle) {
        // Flat approximation that takes one degree of latitude as 111 km and shrinks a degree of
        // longitude by cos(lat1). For example, distance 111, angle 90 and lat1 60 give cos 0.5, so
        // longitude grows by 2 and latitude stays the same. Near ±90 latitude, the longitude term
        // grows without bound.
        double lon=lng1 + distance * Math.sin(Math.PI * angle / 180)/(111 * Math.cos(Math.PI * lat1/ 180));
        double lat= lat1 + distance * Math.cos(Math.PI * angle / 180)/111;
        return new LatLng(lat,lon);
    }
}
