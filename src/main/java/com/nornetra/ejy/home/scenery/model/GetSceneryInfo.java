/*
 * Holds the details of one point of interest: text fields, coordinates, short flags, an image list
 * and a list of purchasable items with price and vipPrice.
 */
package com.nornetra.ejy.home.scenery.model;

import com.nornetra.ejy.model.PoiImg;

import java.util.ArrayList;

public class GetSceneryInfo {

	public String poiId;
	public String poiName;
	public String poiAddress;
	public String poiIntroduce;
	public double gXaxis = 0;
	public double gYaxis = 0;
	public String type;
	public String url;
	public String tnPoiid;
	public String thumbnail;
	public String salesVolume;
	public String tips;
	public String phoneName;
	public String commentCount;
	public String poi_stopBuyTime;
	public short isPay = 0;
	public short isIdCard = 0;
	public short pay_flag = 0;
	public String phoneNo;
	public String telNo;
	public String ascription;
	public String attributes;
	/**
	 * Defaults to 100, unlike the other numeric fields, which start at 0.
	 */
	public int poi_discount = 100;
	/**
	 * Both lists start empty rather than null, so callers can iterate them without checks.
	 */
	public ArrayList<PoiImg> imgList = new ArrayList<PoiImg>();
	public ArrayList<ShopItem> itemList = new ArrayList<ShopItem>();
	/**
	 * ShopItem is a non-static inner class, so creating one directly needs an enclosing
	 * GetSceneryInfo instance.
	 */
	public class ShopItem{
		public String id;
		public float price = 0;
		public float vipPrice = 0;
		public String explain;
		public String itemDesc;
	}
}
