/*
 * Serializable model entry with a sort order, name, card count, image, contact phone and name,
 * parent id, state and creation and update fields, all kept as strings.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

public class ExpertBrand implements Serializable{

	private static final long serialVersionUID = 201704240921L;

	public String id;

	public String sortno;

	public String modelname;

	public String cardcount;

	public String updator;

	public String userid;

	public String state;

	public String createdate;

	public String pid;
	
	public String updatedate;
	
	public String creator;
	
	public String hasbk;
	
	public String modelimg;
	
	public String phone;
	
	public String name;

	/**
	 * Takes all fifteen fields in declaration order. Every parameter is a String, so swapping two
	 * arguments still compiles, and callers must match the order exactly.
	 */
	public ExpertBrand(String id, String sortno, String modelname,
			String cardcount, String updator, String userid, String state,
			String createdate, String pid, String updatedate, String creator,
			String hasbk, String modelimg, String phone, String name) {
		this.id = id;
		this.sortno = sortno;
		this.modelname = modelname;
		this.cardcount = cardcount;
		this.updator = updator;
		this.userid = userid;
		this.state = state;
		this.createdate = createdate;
		this.pid = pid;
		this.updatedate = updatedate;
		this.creator = creator;
		this.hasbk = hasbk;
		this.modelimg = modelimg;
		this.phone = phone;
		this.name = name;
	}

}
