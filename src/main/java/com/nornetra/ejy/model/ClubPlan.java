package com.nornetra.ejy.model;

/**
 * gXaxis and gYaxis are strings here, unlike the doubles in DuringInfo.
 */
public class ClubPlan {
	
	/*景点编号*/
	public String placeId;
	
	/*景点名称*/
	public String placeName;
	
	/*巡游系列编号    */
	public String formatId;
	
	/*天数    */
	public String daysNo;
	
	/*描述    */
	public String planDesc;
	
	/*顺序    */
	public String placeSort;
	
	/*景点类型*/
	public String placeType;  //1:景点；2，途径点
	
	/*景点达到时间*/
	public String arriveTime;  
	
	/*景点中间点百度地图x坐标*/
	public String gXaxis;
	
	/*景点中间点百度地图y坐标*/
	public String gYaxis;
	
	/*景点地址*/
	public String address;
	
	/*主键*/
	public String planId;
}
