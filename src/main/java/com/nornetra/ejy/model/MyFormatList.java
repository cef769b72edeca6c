/*
 * Pairs a count string with a list of MyFormat entries; the list is null until assigned.
 */
package com.nornetra.ejy.model;

import java.util.List;

/**
 * 俱乐部-我的行程
 */
public class MyFormatList {
	public String count;
	public List<MyFormat> list;

	public MyFormatList() {
	}

	public MyFormatList(String count, List<MyFormat> list) {
		this.count = count;
		this.list = list;
	}

}
