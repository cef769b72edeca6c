/*
 * Holds a user's id, invite code, name, phone, head portrait and nickname strings, set directly or
 * via the six-argument constructor.
 */
package com.nornetra.ejy.model;

/**
 * 邀请码实体类
 */
public class UpperData {
	public String user_id;
	public String invite_code;
	public String name;
	public String phone;
	public String headPortrait;
	public String nickname;

	public UpperData() {
	}

	public UpperData(String user_id, String invite_code, String name, String phone, String headPortrait,
			String nickname) {
		this.user_id = user_id;
		this.invite_code = invite_code;
		this.name = name;
		this.phone = phone;
		this.headPortrait = headPortrait;
		this.nickname = nickname;
	}

}
