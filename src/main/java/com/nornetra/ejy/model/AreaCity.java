/*
 * An area name with the city names grouped under it; cityArr starts empty.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class AreaCity {
	
	public String areaName;
	
	public ArrayList<String> cityArr = new ArrayList<>();
}
