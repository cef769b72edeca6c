/*
 * Response envelope with result and error codes and one TicketList payload.
 */
package com.nornetra.ejy.model;

/**
 * 优惠券bean
 *
 */
public class TicketBase {
	public String resCode;
	public TicketList resData;
	public String errCode;
}
