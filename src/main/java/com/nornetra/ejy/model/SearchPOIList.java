/*
 * Pairs a count string with SearchPOI results; the no-argument constructor starts with an empty
 * list rather than null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 搜索--POI（List）
 *
 */
public class SearchPOIList {

	public String count;
	public ArrayList<SearchPOI> list = new ArrayList<SearchPOI>();

	public SearchPOIList() {
	}

	public SearchPOIList(String count, ArrayList<SearchPOI> list) {
		this.count = count;
		this.list = list;
	}
}
