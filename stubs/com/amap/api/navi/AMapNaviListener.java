// Stand-in for AMap navigation's AMapNaviListener: the navigator's callbacks, in the form the app overrides them.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

public interface AMapNaviListener {
	void onInitNaviFailure();

	void onInitNaviSuccess();

	void onStartNavi(int type);

	void onTrafficStatusUpdate();

	void onLocationChange(AMapNaviLocation location);

	void onGetNavigationText(int type, String text);

	void onEndEmulatorNavi();

	void onArriveDestination();

	void onArriveDestination(NaviStaticInfo info);

	void onArriveDestination(AMapNaviStaticInfo info);

	void onCalculateRouteSuccess();

	void onCalculateRouteFailure(int errorInfo);

	void onCalculateMultipleRoutesSuccess(int[] routeIds);

	void onReCalculateRouteForYaw();

	void onReCalculateRouteForTrafficJam();

	void onArrivedWayPoint(int wayId);

	void onGpsOpenStatus(boolean enabled);

	void onNaviInfoUpdated(AMapNaviInfo info);

	void onNaviInfoUpdate(NaviInfo info);

	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos);

	void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info);

	void OnUpdateTrafficFacility(TrafficFacilityInfo info);

	void showCross(AMapNaviCross cross);

	void hideCross();

	void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo);

	void hideLaneInfo();

	/**
	 * Has an empty default body only in this stub; AMap declares it abstract, so implementers
	 * there must override it.
	 */
	default void notifyParallelRoad(int type) {
	}

	void updateAimlessModeStatistics(AimLessModeStat stat);

	void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info);
}
