/*
 * Serializable comment record with ids for the comment, its content and its user, plus the text,
 * phone, creation date and a head string, all set by the constructor.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

public class Comment implements Serializable{

	private static final long serialVersionUID = 201603231015L;

	public int id;

	public String text;

	public String phone;

	public int contentid;

	public int userid;
	
	public String createdate;
	
	public String head;

	public Comment(int id, String text, String phone, int contentid,
			int userid, String createdate, String head) {
		this.id = id;
		this.text = text;
		this.phone = phone;
		this.contentid = contentid;
		this.userid = userid;
		this.createdate = createdate;
		this.head = head;
	}
}
