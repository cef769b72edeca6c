package com.nornetra.ejy.model;

/**
 * 优惠券【我的红包】实体类
 *
 */
public class RedWallet {
	public String coupon_name; // 红包系列名
	/**
	 * Face value is a string; parse it before summing or comparing amounts.
	 */
	public String money; // 优惠券面值
}
