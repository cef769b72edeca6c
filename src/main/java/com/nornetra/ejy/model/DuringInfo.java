/*
 * Serializable record of one tour, with its times, type, route HTML, hint text, a coordinate pair,
 * a prize distance and its prize list.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DuringInfo implements Serializable{
	
	/**
	 * duringPrizeList is created empty rather than null on each new object.
	 */
	private static final long serialVersionUID = 201704081553L;
	/**
	 * 巡游ID
	 */
	public String during_id;
	
	/**
	 * 巡游名称
	 */
	public String during_name;
	
	/**
	 * 开始时间
	 */
	public String start_time;
	
	/**
	 * 结束时间
	 */
	public String end_time;
	/**
	 * 巡游类型0 普通巡游，1酒店巡游，2加油站巡游
	 */
	public String during_type;
	/**
	 * 巡游线路规划详情
	 */
	public String during_html;
	
	/**
	 * 巡游提示信息
	 */
	public String clues;

	/**
	 * 经度
	 */
	public double gXaxis;
	
	/**
	 * 纬度
	 */
	public double gYaxis;
	
	/**
	 * 中间点
	 */
	public String gcollection_xy;
	
	/**
	 * 奖品距离
	 */
	public float prize_distance;

	/**
	 * 创建人
	 */
	public String creatorId;

	/**
	 * 创建时间
	 */
	public String createDate;

	/**
	 * 获奖列表
	 */
	public ArrayList<PrizeBean> duringPrizeList = new ArrayList<>();
	
	/**
	 * 巡游的活动ID或者拍摄的活动ID
	 */
	public String releaseId;
}
