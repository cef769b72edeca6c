package com.nornetra.ejy.home.model;

/**
 * One visitor on an order. Certificate type and delete flag are numeric codes kept as strings.
 */
public class PoiOrderVisitor {
	public String visitId; //浏览人标识
	public String orderId; //订单号
	public String visitName; //姓名
	public String visitCertype; //证件类型（1 身份证，2 临时身份证，3 护照，4 港澳通行证，5 台湾通行证，9 其他）
	public String visitCerno; //证件号码
	public String delflag; //删除标识(0:未删除，1：删除)
}
