/*
 * Holds a status, message, size, total and an Entity list that starts empty.
 */
package com.nornetra.ejy.home.location.model;

import java.util.ArrayList;

public class GetEntities {
	public int status;
	public String message;
	public int size;
	public int total;
	public ArrayList<Entity> entities = new ArrayList<Entity>();

}
