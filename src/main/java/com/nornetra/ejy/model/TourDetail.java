/*
 * Itinerary detail record: club, name, image, places, type, days, price, remarks, limit, creator,
 * label, interest and attention state, flags, dates and URLs, plus per-day ClubPlan routes and
 * ClubRelease entries.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 行程详情实体类
 */
public class TourDetail {
	public String clubId;
	public String formatName;
	public String imgSmall;
	public String startPlace;
	public String endPlace;
	public String formatType;
	public String totalDays;
	public String refPrice;
	public String remarks;
	public String upperLimit;
	public String creatorId;
	public String creatorType;
	public String label;
	public String labelKey;
	public String attention;
	public String interested_num;
	public String interested;
	public String state;
	public String sort;
	public String flag;
	public String userFlag;
	public String clubName; // 专属标识
	public String createDate;
	public String updateDate;
	public String formatUrl;
	public String palnUrl;
	public String tipsurl;

	public ArrayList<ClubPlan> clubPlanVOs = new ArrayList<ClubPlan>(); // 每天路线
	/**
	 * Both lists start empty, so a default-constructed instance can be iterated without a null
	 * check.
	 */
	public ArrayList<ClubRelease> clubReleaseVOs = new ArrayList<ClubRelease>();

	public TourDetail() {
	}

}
