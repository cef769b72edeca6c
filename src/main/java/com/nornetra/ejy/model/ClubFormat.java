package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * Numbers and dates such as upperLimit, refPrice and startDate are kept as strings; nothing here
 * parses them. Serializable with a fixed serialVersionUID.
 */
public class ClubFormat implements Serializable{
	
	private static final long serialVersionUID = 201606211135L;
	/*巡游系列ID*/ 
	public String formatId;
	
	/*巡游系列名称*/
	public String formatName;
	
	/*巡游系列状态 1：启用，0：停用*/
	public String state;
	
	/*巡游系列描述*/
	public String remarks;
	
	/*巡游系列最大人数*/
	public String upperLimit;
	
	/*最小成班人数*/
	public String minMoney;
	
	/*参考价格*/
	public String refPrice;
	
	/*巡游系列编号*/
	public String formatNumber;
	
	/*开始日期*/
	public String startDate;
	
	/*开始地点*/
	public String startPlace;
	
	/*结束地点*/
	public String endPlace;
	
	/*地图图标*/
	public String imgSmall;
	
	/*巡游系列*/
	public String formatType;
	
	/*是否关注        1 关注 0 未关注*/
	public String attention;
	
	/*关注过的用户*/
	public String interested_num;
	
	/*标签*/
	public String label;
	
	/*排序*/
	public String sort;
	
	/*巡游系列对应的社团些*/
	public String clubId;
	
	/*总天数*/
	public String totalDays;
	
	public String creatorType;
	
	/*添加日期*/
	public String createDate;
	
	/*添加人*/
	public String creatorId;
	
	/*修改日期*/
	public String updateDate;
	
	public String flag;
	
	public String volume_temp;

	/*DRIVE_SYMBOL       驾驶员线路标识 */
	public String line_symbol;
	
	/* DRIVE_SYMBOL_TYPE  驾驶员线路标识样式 */
	public String line_symbol_type;
	
	/*TIPSURL 提示信息超链接，点击跳转该链接 */
	public String tipsurl;
}
