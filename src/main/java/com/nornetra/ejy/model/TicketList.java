/*
 * Holds the list of Ticket entries; it is null until assigned.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 优惠券ListBean
 *
 */
public class TicketList {
	public ArrayList<Ticket> list;
}
