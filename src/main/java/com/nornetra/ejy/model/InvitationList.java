/*
 * Pairs a count string with a list of Invitation records; after the no-argument constructor the
 * list is empty, not null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 邀请人列表
 *
 */
public class InvitationList {
	public String count;
	public ArrayList<Invitation> list = new ArrayList<Invitation>();

	public InvitationList() {
	}

	public InvitationList(String count, ArrayList<Invitation> list) {
		this.count = count;
		this.list = list;
	}

}
