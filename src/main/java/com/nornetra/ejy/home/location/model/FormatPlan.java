package com.nornetra.ejy.home.location.model;

import java.io.Serializable;

public class FormatPlan implements Serializable{
	/**
	 * Keep this value unchanged so FormatPlan objects serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	public int planId = 0;
    public String gXaxis;//坐标
    public String gYaxis;//坐标
    public String placeName;//格放名称
    public String address;//格放地址
    public String planDesc;//计划描述：
    public String placeType;//格放类型：1-景点/2-餐饮/3-住宿/4-高原/5-购物/6-运动
    public int planType = 0;//计划类型：0-原始计划/1-修改后的计划
    public String placeSort;//地点序号
    public String arriveTime;//到达时间
    public String daysNo;//第几天的数据（因为多天集成一起）
    
    /**
     * This is the only field behind a getter and setter; every other field is public and read
     * directly.
     */
    private String index;
    
    /**
	 * @return the index
	 */
	public String getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(String index) {
		this.index = index;
	}
}
