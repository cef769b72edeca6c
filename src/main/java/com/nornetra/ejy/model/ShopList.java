/*
 * Gson payload pairing a count, kept as a string, with a shop list that starts empty rather than
 * null.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * 店铺列表
 */
public class ShopList {
	@Expose
	private String count;
	@Expose
	private ArrayList<Shop> shopList = new ArrayList<Shop>();

	public String getCount() {
		return count;
	}

	public ArrayList<Shop> getShopList() {
		return shopList;
	}
}
