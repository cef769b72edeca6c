// Stand-in for AMap navigation's AMapLaneInfo: an empty value (the stand-in reports none).
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
