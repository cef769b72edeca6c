package com.nornetra.ejy.home.model;

/**
 * One point of interest. isDetail and poi_attributes are digit strings, so compare them as text.
 */
public class POIInfo {
	public String formatid; //poi编号
	public String formatname; //poi名称
	public String modelid; //大类编号
	public String imgsmall; //缩略图
	public short ispay = 0; //是否支持买单 0.否  1.是
	public String isDetail; //数字：0无详情  1有详情
	public float rate = 0; //分数
	public double lbs = 0; //距离
	public double gXaxis = 0; //经度
	public double gYaxis = 0; //纬度
	public String poi_attributes; //poi属性标记：0 正常 1.免费 3.惠 4.宠
	public String poi_stopbuytime; //到店时间,格式 8:00-21:00
	public String telno; //电话,电话号码,多个用,进行分割
}
