/*
 * Serializable pairing of an area name with a city name, both set by the constructor.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

public class City implements Serializable{

	private static final long serialVersionUID = 201606201400L;

	public String areaName;

	public String cityName;

	public City(String areaName, String cityName) {
		this.areaName = areaName;
		this.cityName = cityName;
	}
}
