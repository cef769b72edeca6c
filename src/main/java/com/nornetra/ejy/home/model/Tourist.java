/*
 * Traveller name with an ID type, defaulting to "1", and ID number.
 */
package com.nornetra.ejy.home.model;

public class Tourist {
	public String name;
	public String psptType = "1";
	public String psptId;
}
