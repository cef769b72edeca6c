/*
 * Plain record of one comment: its date, author, text and a vipflag string.
 */
package com.nornetra.ejy.model;

public class AreaComment {
	
	public String commentdate;
	
	public String commentpeople;
	
	public String context;
	
	public String vipflag;
}
