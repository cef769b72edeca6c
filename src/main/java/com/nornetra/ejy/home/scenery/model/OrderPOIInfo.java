/*
 * Holds one point-of-interest order: order and payment data, visit dates, contact and place
 * fields, and a list of visitors that starts empty.
 */
package com.nornetra.ejy.home.scenery.model;

import com.nornetra.ejy.home.model.PoiOrderVisitor;

import java.util.ArrayList;

public class OrderPOIInfo {
	public String orderId;
	public String orderDate;
	public String phone;
	public String name;
	public String id;
	public String city;
	public String area;
	public String beginDate;
	public String endDate;
	public String poiId;
	public String poiName;
	public String poiAddress;
	public int countNo = 0;
	public short state = 0;
	public String itemDesc;
	public String payType;	
	public float totalPrice = 0;
	public String payDate;
	public String poiType;
	public String orderDesc;
	public ArrayList<PoiOrderVisitor> touristList = new ArrayList<PoiOrderVisitor>();
}
