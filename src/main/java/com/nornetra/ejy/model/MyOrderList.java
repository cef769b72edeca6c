/*
 * Holds a count and a list of Myorder records behind getters and setters, both marked with Gson's
 * Expose so they are kept when Gson excludes unannotated fields; the list starts empty, not null.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * @description 我的订单列表
 */
public class MyOrderList {

	@Expose
	private String count;
	@Expose
	private ArrayList<Myorder> list = new ArrayList<Myorder>();

	public MyOrderList() {
	}

	public MyOrderList(String count, ArrayList<Myorder> list) {
		this.count = count;
		this.list = list;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<Myorder> getList() {
		return list;
	}

	public void setList(ArrayList<Myorder> list) {
		this.list = list;
	}

}
