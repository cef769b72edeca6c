/*
 * One page of ClubFormat entries together with the total count, kept as a string.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class ClubFormatList {
	
	public String count;
	
	public ArrayList<ClubFormat> list = new ArrayList<>();

}
