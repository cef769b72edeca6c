package com.nornetra.ejy.home.model;

import java.util.ArrayList;

public class POITicket {
	public String id; //自动编码
	public String poiId; //poi标识
	public float price; //实际支付金额
	public float vipPrice; //市场金额（vip）
	public String itemDesc; //商品名称
	public int drawType; //使用方式  0:邮寄 1:现场 2:兑换码 3:身份证
	public String notice; //购票须知
	public String explain; //使用说明
	/**
	 * Unless overwritten, the purchase quantity ranges from 1 to 99 inclusive.
	 */
	public int limitNumLow = 1; //最低购买数
	public int limitNumHigh = 99; //最高购买数
	public String certificateType; //证件类型
	public String custInfoLimit; //客户信息限制  0:浏览人数 1:预留人数 2:一单一人
	public ArrayList<Object> itemInfoList; //套餐信息
	/**
	 * Starts empty, never null. DateChoiceActivity takes such a list and returns an index into it.
	 */
	public ArrayList<PriceCalendar> priceCalendar = new ArrayList<PriceCalendar>(); //日历价格表
}
