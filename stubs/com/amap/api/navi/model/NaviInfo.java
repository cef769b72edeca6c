// Stand-in for AMap navigation's NaviInfo: the progress values the stand-in navigator reports.
package com.amap.api.navi.model;

public class NaviInfo {
	private final int pathRetainDistance, pathRetainTime, curStepRetainDistance;
	private final String currentRoadName, nextRoadName;

	public NaviInfo(int pathRetainDistance, int pathRetainTime, int curStepRetainDistance,
			String currentRoadName, String nextRoadName) {
		this.pathRetainDistance = pathRetainDistance;
		this.pathRetainTime = pathRetainTime;
		this.curStepRetainDistance = curStepRetainDistance;
		this.currentRoadName = currentRoadName;
		this.nextRoadName = nextRoadName;
	}

	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	public int getPathRetainTime() {
		return pathRetainTime;
	}

	public int getCurStepRetainDistance() {
		return curStepRetainDistance;
	}

	public String getCurrentRoadName() {
		return currentRoadName;
	}

	public String getNextRoadName() {
		return nextRoadName;
	}
}
