// Stand-in for AMap navigation's com.autonavi.tbt.TrafficFacilityInfo: an empty value (the stand-in reports none).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
