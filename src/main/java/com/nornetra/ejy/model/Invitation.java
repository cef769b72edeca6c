/*
 * Holds one inviter's name, head portrait, creation date and user id as public strings, set
 * directly or through the four-argument constructor.
 */
package com.nornetra.ejy.model;

/**
 * 邀请人实体类
 *
 */
public class Invitation {
	public String name;
	public String headPortrait;
	public String createDate;
	public String user_id;

	public Invitation() {
	}

	public Invitation(String name, String headPortrait, String createDate, String user_id) {
		this.name = name;
		this.headPortrait = headPortrait;
		this.createDate = createDate;
		this.user_id = user_id;
	}
}
