/*
 * Serializable shopping-cart line: product id, name, image, VIP and regular price, count, SKU id,
 * option description and integral, all strings.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * 购物车列表实体类
 *
 */
public class Trolley implements Serializable {

	/**
	 * Fixed serialization version; altering it makes earlier serialized cart lines unreadable.
	 */
	private static final long serialVersionUID = 201604151023L;
	// 购物车里的id
	public String productId;
	// 商品ID
	public String productName;
	// 商品名称
	public String smallImg;
	// 商品图片
	public String vipPrice;
	// 会员价
	public String price;
	// 成本价
	public String productCount;
	// 购买商品数量
	public String productSkuId;
	// 商品库存id
	public String attributeOptionsDesc;
	// 规格描述
	public String integral;
	// 可领取积分

	public Trolley() {
	}

	/**
	 * Nine strings in field order; since prices and count are strings too, a swapped argument
	 * compiles without complaint.
	 */
	public Trolley(String productId, String productName, String smallImg, String vipPrice, String price,
			String productCount, String productSkuId, String attributeOptionsDesc, String integral) {
		super();
		this.productId = productId;
		this.productName = productName;
		this.smallImg = smallImg;
		this.vipPrice = vipPrice;
		this.price = price;
		this.productCount = productCount;
		this.productSkuId = productSkuId;
		this.attributeOptionsDesc = attributeOptionsDesc;
		this.integral = integral;
	}

}
