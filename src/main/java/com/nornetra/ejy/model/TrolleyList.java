/*
 * Pairs a count string with the cart lines in shopTrolleyList, which starts empty after the
 * no-argument constructor.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 购物车列表List实体类
 */
public class TrolleyList {
	public String count;
	public ArrayList<Trolley> shopTrolleyList = new ArrayList<Trolley>();

	public TrolleyList() {
	}

	public TrolleyList(String count, ArrayList<Trolley> shopTrolleyList) {
		this.count = count;
		this.shopTrolleyList = shopTrolleyList;
	}

}
