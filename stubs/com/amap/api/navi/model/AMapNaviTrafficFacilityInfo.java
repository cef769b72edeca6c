// Stand-in for AMap navigation's AMapNaviTrafficFacilityInfo: an empty value (the stand-in reports none).
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
