/*
 * Holds one order's details: dates, contact fields, adult and child prices and counts, discount,
 * total, and a list of priced line items.
 */
package com.nornetra.ejy.home.scenery.model;

import java.util.ArrayList;

public class OrderLineInfo {
	
	public String orderId;
	public String coupon_id;
	public String releaseId;
	public String formatName;
	public String startDate;
	public String endDate;
	public String createDate;
	public float childPrice = 0;
	public float adultPrice = 0;
	public String orderNo;
	public String payType;
	public String userName;
	public String userTel;
	public String userDesc;
	public short state = 0;
	public int adultSum = 0;
	public int childSum = 0;
	public float discount_amount = 0;
	public float totalPrice = 0;
	public ArrayList<OrderLineItem> item = new ArrayList<OrderLineItem>();
	/**
	 * Each line item stores its own price, count, days and total; nothing here derives total from
	 * the others.
	 */
	public class OrderLineItem{
		public String item_name;
		public float price = 0;
		public String unit;
		public int num = 0;
		public int days = 0;
		public float total = 0;
	}
}
