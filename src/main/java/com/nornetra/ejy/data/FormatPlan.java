/*
 * Serializable row of a route plan, built either through the three public constructors, which
 * chain from the shortest, or by Gson through the private one. Both coordinates default to empty
 * strings, so they are not null unless a null value is supplied.
 */
package com.nornetra.ejy.data;

import java.io.Serializable;

/**
 * 线路规划的一行：planType -1 为每天的标题行，0 行程，2 住宿，10/11/12 早/午/晚餐
 */
public class FormatPlan implements Serializable {

	private static final long serialVersionUID = 1L;
	public String planType;
	public String placeName;
	public String placeId;
	public String placeType;
	public String gXaxis = "";// 经度
	public String gYaxis = "";// 纬度
	public String placeSort;// 地点序号
	public String daysNo;// 第几天
	public String arriveTime;// 到达时间
	public String address;
	public String planDesc;

	private FormatPlan() {
		// Gson builds parsed plans through this, so their coordinates keep the "" default.
	}

	public FormatPlan(String planType, String placeName, String daysNo) {
		this.planType = planType;
		this.placeName = placeName;
		this.daysNo = daysNo;
	}

	/**
	 * Delegates to the three-argument form so planType, placeName and daysNo are set in one place.
	 */
	public FormatPlan(String planType, String placeName, String daysNo, String arriveTime) {
		this(planType, placeName, daysNo);
		this.arriveTime = arriveTime;
	}

	public FormatPlan(String planType, String placeName, String placeId, String placeType, String gXaxis,
			String gYaxis, String placeSort, String daysNo, String arriveTime, String address, String planDesc) {
		// Chains through the four-argument form, then the coordinate arguments overwrite the ""
		// defaults, with null if null is passed.
		this(planType, placeName, daysNo, arriveTime);
		this.placeId = placeId;
		this.placeType = placeType;
		this.gXaxis = gXaxis;
		this.gYaxis = gYaxis;
		this.placeSort = placeSort;
		this.address = address;
		this.planDesc = planDesc;
	}
}
