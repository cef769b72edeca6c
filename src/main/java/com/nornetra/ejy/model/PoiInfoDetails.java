/*
 * Full POI record: id, name, thumbnail, type, price, coordinates, address, sales volume, category
 * flag, goods flag, contact name, two phone numbers, introduction and a list of PoiItemDetails
 * goods, all strings except the list.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 含有商品列表，点击后查看POI信息，跳转到PoiDetailsActivity的信息
 */
public class PoiInfoDetails {
	public String poiId; // poiID
	public String poiName; // poi名称
	public String thumbnail; // poi缩略图
	public String type; // poi类型
	public String poiPrice; // poi价格
	/**
	 * Longitude and latitude are kept as strings, so any arithmetic needs parsing first, and
	 * parsing null or non-numeric text throws.
	 */
	public String gXaxis; // 经度
	public String gYaxis; // 纬度
	public String poiAddress; // poi地址
	public String salesVolume; // 销量
	public String flagValeArr; // 类型：0景点，1住宿，2吃喝，3购物，4娱乐
	public String isPay; // 是否有商品 0否 1是
	public String phoneName; // 电话联系人
	public String phoneNo; // 电话号码1
	public String telNo; // 电话号码2
	public String poiIntroduce; // poi介绍
	/**
	 * The list is null after the no-argument constructor, unlike the list holders that start with
	 * an empty list.
	 */
	public ArrayList<PoiItemDetails> itemList; // 商品缩略列表

	public PoiInfoDetails() {
	}

	public PoiInfoDetails(String poiId, String poiName, String thumbnail, String type, String poiPrice, String gXaxis,
			String gYaxis, String poiAddress, String salesVolume, String flagValeArr, String isPay, String phoneName,
			String phoneNo, String telNo, String poiIntroduce, ArrayList<PoiItemDetails> itemList) {
		super();
		this.poiId = poiId;
		this.poiName = poiName;
		this.thumbnail = thumbnail;
		this.type = type;
		this.poiPrice = poiPrice;
		this.gXaxis = gXaxis;
		this.gYaxis = gYaxis;
		this.poiAddress = poiAddress;
		this.salesVolume = salesVolume;
		this.flagValeArr = flagValeArr;
		this.isPay = isPay;
		this.phoneName = phoneName;
		this.phoneNo = phoneNo;
		this.telNo = telNo;
		this.poiIntroduce = poiIntroduce;
		this.itemList = itemList;
	}

}
