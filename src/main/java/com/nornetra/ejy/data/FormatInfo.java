/*
 * Serializable route record that is submitted on create and edit, holding eighteen string fields
 * set in the constructor. Only plan, strategy and endDate have setters, so they are the only
 * values that can change once the record is built. Every value, including dates, prices and
 * limits, is kept as a string, and nothing here parses or checks it.
 */
package com.nornetra.ejy.data;

import java.io.Serializable;

/**
 * 线路基本信息：创建和修改线路时提交
 */
public class FormatInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String formatId;
	private String formatName;
	private String releaseId;
	private String plan;
	private String strategy;
	private String endDate;
	private String leaderName;
	private String userId;
	private String refPrice;
	private String startPlace;
	private String endPlace;
	private String upperLimit;
	private String remarks;
	private String startDate;
	private String imgSmall;
	private String label;
	private String leaderPhone;
	private String attention;

	/**
	 * Arguments are matched only by position and are all strings, so swapping two of them still
	 * compiles. Note that startDate comes after remarks, not beside endDate.
	 */
	public FormatInfo(String formatId, String formatName, String releaseId, String plan, String strategy, String endDate,
			String leaderName, String userId, String refPrice, String startPlace, String endPlace, String upperLimit,
			String remarks, String startDate, String imgSmall, String label, String leaderPhone, String attention) {
		this.formatId = formatId;
		this.formatName = formatName;
		this.releaseId = releaseId;
		this.plan = plan;
		this.strategy = strategy;
		this.endDate = endDate;
		this.leaderName = leaderName;
		this.userId = userId;
		this.refPrice = refPrice;
		this.startPlace = startPlace;
		this.endPlace = endPlace;
		this.upperLimit = upperLimit;
		this.remarks = remarks;
		this.startDate = startDate;
		this.imgSmall = imgSmall;
		this.label = label;
		this.leaderPhone = leaderPhone;
		this.attention = attention;
	}

	public String getFormatId() {
		return formatId;
	}

	public String getFormatName() {
		return formatName;
	}

	public String getReleaseId() {
		return releaseId;
	}

	public String getPlan() {
		return plan;
	}

	/**
	 * No checking is done; any string, null included, replaces the stored plan.
	 */
	public void setPlan(String plan) {
		this.plan = plan;
	}

	public String getStrategy() {
		return strategy;
	}

	public void setStrategy(String strategy) {
		this.strategy = strategy;
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * endDate can be replaced while startDate cannot, and the new end date is not compared with
	 * the start here.
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getLeaderName() {
		return leaderName;
	}

	public String getUserId() {
		return userId;
	}

	public String getRefPrice() {
		return refPrice;
	}

	public String getStartPlace() {
		return startPlace;
	}

	public String getEndPlace() {
		return endPlace;
	}

	public String getUpperLimit() {
		return upperLimit;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getImgSmall() {
		return imgSmall;
	}

	public String getLabel() {
		return label;
	}

	public String getLeaderPhone() {
		return leaderPhone;
	}

	public String getAttention() {
		return attention;
	}
}
