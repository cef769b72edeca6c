/*
 * Flat record of one itinerary entry: ids, image, name, start date, upper limit, user count,
 * creator and leader, order number, chat group id and a flag.
 */
package com.nornetra.ejy.model;

/**
 * 俱乐部-我的行程
 *
 */

public class MyFormat {

	public String rl_id;
	public String releaseId;
	public String formatId;
	public String imgSmall;
	public String formatName;
	public String startDate;
	public String upperLimit;
	public String userCount;
	public String creatorType;
	public String leaderName;
	public String orderNo;
	public String creatorId;
	public String charGroupId;
	public String flag; // 1=私有 0=公共
}
