/*
 * One goods item under a POI: id, description, regular price, VIP price and explanation strings,
 * set directly or via the five-argument constructor.
 */
package com.nornetra.ejy.model;

/**
 * POI其他服务信息
 *
 */
public class PoiItemDetails {
	public String id;
	public String itemDesc;
	public String price;
	public String vipPrice;
	public String explain;

	public PoiItemDetails() {
	}

	public PoiItemDetails(String id, String itemDesc, String price, String vipPrice, String explain) {
		this.id = id;
		this.itemDesc = itemDesc;
		this.price = price;
		this.vipPrice = vipPrice;
		this.explain = explain;
	}

}
