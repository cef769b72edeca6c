/*
 * Wraps a list of TravelGuide entries behind a getter and setter; the only constructor takes the
 * list, and the field is marked with Gson's Expose.
 */
package com.nornetra.ejy.model;

import com.nornetra.ejy.data.TravelGuide;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 攻略列表
 */

public class StrategyList {

	@Expose
	private List<TravelGuide> list;

	public StrategyList(List<TravelGuide> list) {
		super();
		this.list = list;
	}

	public List<TravelGuide> getList() {
		return list;
	}

	public void setList(List<TravelGuide> list) {
		this.list = list;
	}

}
