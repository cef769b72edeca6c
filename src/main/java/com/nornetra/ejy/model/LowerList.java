/*
 * Wraps a list of Lower records with count, code and flag strings; the two-argument constructor
 * sets only count and list, leaving code and flag null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 下线列表
 */
public class LowerList {
	public String count;
	public String code;
	public String flag;
	public ArrayList<Lower> list = new ArrayList<Lower>();

	public LowerList() {
	}

	public LowerList(String count, ArrayList<Lower> list) {
		this.count = count;
		this.list = list;
	}

}
