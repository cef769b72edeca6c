/*
 * Serializable plan entry for a group that holds a place name, x/y coordinates and start and
 * create dates. Entries are ordered by group_sort, so sorting a list of them puts smaller numbers
 * first.
 */
package com.nornetra.ejy.home.location.model;

import java.io.Serializable;

public class GroupPlan implements Comparable<GroupPlan>, Serializable {

	private static final long serialVersionUID = 201702181109L;

	/**
	 * @param group_id
	 * @param group_sort
	 * @param group_place
	 * @param xaxis
	 * @param yaxis
	 * @param startDate
	 * @param createDate
	 */
	public GroupPlan(String group_id, int group_sort, String group_place,
			double xaxis, double yaxis, String startDate, String createDate) {
		super();
		this.group_id = group_id;
		this.group_sort = group_sort;
		this.group_place = group_place;
		this.xaxis = xaxis;
		this.yaxis = yaxis;
		this.startDate = startDate;
		this.createDate = createDate;
	}

	public String group_id;
	public int group_sort = 0;// 序号，小的排到前面去
	public String group_place;
	public double xaxis = 0.0d;
	public double yaxis = 0.0d;
	public String startDate;
	public String createDate;

	@Override
	public int compareTo(GroupPlan another) {
		// Ordering comes from subtraction: sorts 2 and 5 give -3, so the entry with 2 comes first,
		// and equal sorts compare as 0.
		return this.group_sort-another.group_sort;
	}

}
