// Stand-in for AMap navigation's AMapNaviStaticInfo: an empty value (the stand-in reports none).
package com.amap.api.navi.model;

public class AMapNaviStaticInfo {
}
