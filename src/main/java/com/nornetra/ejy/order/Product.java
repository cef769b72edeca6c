/*
 * Serializable product entry whose fields, prices and sales volume included, are all strings. Each
 * field has a getter but no setter or value-taking constructor.
 */
package com.nornetra.ejy.order;

import java.io.Serializable;

/**
 * 商城商品（商品列表的一项）
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;
	private String productId;
	private String productName;
	private String smallImg;
	private String vipPrice;
	private String price;
	private String volume;// 销量
	private String isFreight;// 运费说明

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getSmallImg() {
		return smallImg;
	}

	public String getVipPrice() {
		return vipPrice;
	}

	public String getPrice() {
		return price;
	}

	public String getVolume() {
		return volume;
	}

	public String getIsFreight() {
		return isFreight;
	}
}
