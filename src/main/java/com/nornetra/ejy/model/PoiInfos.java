/*
 * Serializable summary of a POI for list display: id, name, price, coordinates, address,
 * thumbnail, sales volume, category flag, goods flag and a rate string.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * poiInfo缩略实体类
 */
public class PoiInfos implements Serializable {

	/**
	 * Kept constant so serialized instances still match after compatible field changes such as
	 * added fields.
	 */
	private static final long serialVersionUID = 1L;
	// 商品ID
	public String poiId;
	// 商品名称
	public String poiName;
	// 商品价格
	public String poiPrice;
	// 经度
	public String gXaxis;
	// 纬度
	public String gYaxis;
	// 地址
	public String poiAddress;
	// 服务图片
	public String thumbnail;
	// 销量
	public String salesVolume;
	// 标识：0景点，1住宿，2吃喝，3购物，4娱乐
	public String flagValeArr;
	// 是否有商品 0否 1是
	public String isPay;
	// 距离
	public String rate;

	public PoiInfos() {
	}

	/**
	 * Arguments follow field order and are all strings, so a swapped pair compiles without any
	 * error.
	 */
	public PoiInfos(String poiId, String poiName, String poiPrice, String gXaxis, String gYaxis, String poiAddress,
			String thumbnail, String salesVolume, String flagValeArr, String isPay, String rate) {
		super();
		this.poiId = poiId;
		this.poiName = poiName;
		this.poiPrice = poiPrice;
		this.gXaxis = gXaxis;
		this.gYaxis = gYaxis;
		this.poiAddress = poiAddress;
		this.thumbnail = thumbnail;
		this.salesVolume = salesVolume;
		this.flagValeArr = flagValeArr;
		this.isPay = isPay;
		this.rate = rate;
	}

}
