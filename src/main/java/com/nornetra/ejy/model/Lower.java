/*
 * Holds one user's id, registration date, name and head portrait as public strings; the
 * four-argument constructor takes them in that order.
 */
package com.nornetra.ejy.model;

/**
 * 下线实体类
 */
public class Lower {
	public String userId;
	public String registerDate;
	public String name;
	public String headPortrait;

	public Lower() {
	}

	public Lower(String userId, String registerDate, String name, String headPortrait) {
		this.userId = userId;
		this.registerDate = registerDate;
		this.name = name;
		this.headPortrait = headPortrait;
	}

}
