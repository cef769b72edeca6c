/*
 * Pairs a count string with a list of SearchData results; the no-argument constructor leaves the
 * list empty, not null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 搜索--承接Bean
 *
 */
public class SearchList {
	public String count;
	public ArrayList<SearchData> list = new ArrayList<SearchData>();

	public SearchList() {
	}

	public SearchList(String count, ArrayList<SearchData> list) {
		this.count = count;
		this.list = list;
	}

}
