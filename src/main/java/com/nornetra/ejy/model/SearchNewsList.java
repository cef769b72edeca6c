/*
 * Pairs a count string with SearchNews results; the list starts empty after the no-argument
 * constructor.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 搜索--承接Bean
 *
 */
public class SearchNewsList {
	public String count;
	public ArrayList<SearchNews> list = new ArrayList<SearchNews>();

	public SearchNewsList() {
	}

	public SearchNewsList(String count, ArrayList<SearchNews> list) {
		this.count = count;
		this.list = list;
	}

}
