/*
 * Serializable cart line whose public string fields are set by the constructor. Price, integral
 * and shopCount are strings, so any arithmetic on them needs parsing first, and the SKU id is
 * stored apart from the product id.
 */
package com.nornetra.ejy.data;

import java.io.Serializable;

/**
 * 下单的商品（购物车的一项）
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;
	public String productSkuId;
	public String integral;
	public String attributeOptionsDesc;
	public String productId;
	public String productName;
	public String smallImg;
	public String price;
	public String shopCount;

	public Product(String productSkuId, String integral, String attributeOptionsDesc, String productId,
			String productName, String smallImg, String price, String shopCount) {
		this.productSkuId = productSkuId;
		this.integral = integral;
		this.attributeOptionsDesc = attributeOptionsDesc;
		this.productId = productId;
		this.productName = productName;
		this.smallImg = smallImg;
		this.price = price;
		this.shopCount = shopCount;
	}
}
