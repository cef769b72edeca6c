/*
 * Serializable pair of a price and its departure date string.
 */
package com.nornetra.ejy.home.model;

import java.io.Serializable;

public class PriceCalendar implements Serializable {
	public float price;
	public String departDate;
}
