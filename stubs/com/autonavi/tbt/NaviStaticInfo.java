// Stand-in for AMap navigation's com.autonavi.tbt.NaviStaticInfo: an empty value (the stand-in reports none).
package com.autonavi.tbt;

public class NaviStaticInfo {
}
