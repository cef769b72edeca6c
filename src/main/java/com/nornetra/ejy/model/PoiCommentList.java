/*
 * Pairs a count string with a list of PoiComment entries; the list is null until assigned.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * POI评论列表
 */
public class PoiCommentList {
	public String count;
	public ArrayList<PoiComment> list;

	public PoiCommentList() {
	}

	public PoiCommentList(String count, ArrayList<PoiComment> list) {
		this.count = count;
		this.list = list;
	}

}
