/*
 * Car model record pairing a type_id with the model's display name.
 */
package com.nornetra.ejy.model;

public class CarModel {
	
	public String type_id;
	
	public String car_model;

	public CarModel(String type_id, String car_model) {
		this.type_id = type_id;
		this.car_model = car_model;
	}

}
