/*
 * Public Gson-marked fields of one order: ids, a name, two dates kept as strings, a short state
 * and a float total.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

/**
 * @description 我的订单
 */
public class Myorder {
	@Expose
	public String orderId;
	@Expose
	public String orderNo;
	@Expose
	public String formatName;
	@Expose
	public String startDate;
	@Expose
	public String createDate;
	@Expose
	public short state;
	@Expose
	public float totalPrice;
}
