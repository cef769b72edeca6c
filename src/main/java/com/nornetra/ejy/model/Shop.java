/*
 * Gson-mapped shop entry that exposes only its id and name, through getters.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

/**
 * 店铺
 */
public class Shop {
	@Expose
	private String shopId;
	@Expose
	private String shopName;

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}
}
