/*
 * Describes one row of an order summary; each constructor fills only its own fields and leaves the
 * rest at their defaults, so readers should check type before using days, unit, date or total.
 */
package com.nornetra.ejy.home.scenery.model;

public class OrderItem {
	
	public String name;
	public int num;
	public float price;
	public int days;
	public String unit;
	public float total;
	public int type = 0; // set by the constructor used: 0, 1, 2 or 3
	public String date;
	
	public OrderItem(String n, int num, float total){
		this.type = 0;
		this.name = n;
		this.num = num;
		this.total = total;
	}
	
	public OrderItem(String n, int num, int days, String unit, float total){
		this.type = 1;
		this.name = n;
		this.num = num;
		this.days = days;
		this.unit = unit;
		this.total = total;
	}
	
	/**
	 * Date rows carry no count or total, so num and total stay 0.
	 */
	public OrderItem(String n, String date){
		this.type = 2;
		this.name = n;
		this.date = date;
	}
	
	public OrderItem(String n, float total){
		this.type = 3;
		this.name = n;
		this.total = total;
	}
}
