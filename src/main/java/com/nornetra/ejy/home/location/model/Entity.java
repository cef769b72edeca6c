/*
 * Serializable record of an entity's names, picture, group id, extra info, timestamps and location
 * text, plus a private nested holder for a latest location time and longitude/latitude that
 * default to zero.
 */
package com.nornetra.ejy.home.location.model;

import java.io.Serializable;

public class Entity implements Serializable{
	
	private static final long serialVersionUID = 201702141626L;
	
	public String entity_name;
	public String name;
	public String picture;
	public String groupid;
	public String other_info;
	public String create_time;
	public String modify_time;
	public String location;
	private LatestLocation latest_location;
	
	private class LatestLocation implements Serializable{
		private int loc_time = 0;
		private double longitude = 0.0d;
		private double latitude = 0.0d;
	}

}
