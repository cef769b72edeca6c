/*
 * Holds a count and a list of MyGroup records behind getters and setters; both fields carry Gson's
 * Expose annotation, so they stay mapped even when Gson is set to skip fields lacking it.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 聊天群组
 *
 */
public class MyGroupList {
	@Expose
	private String count;
	@Expose
	private List<MyGroup> list;
	
	public MyGroupList() {
	}

	public MyGroupList(String count, List<MyGroup> list) {
		super();
		this.count = count;
		this.list = list;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<MyGroup> getList() {
		return list;
	}

	public void setList(List<MyGroup> list) {
		this.list = list;
	}

}
