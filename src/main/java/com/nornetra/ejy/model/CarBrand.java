/*
 * Car brand record holding an id, a display name and the car_brand_py string, all set by the
 * constructor.
 */
package com.nornetra.ejy.model;

public class CarBrand {
	
	public String car_brand_id;
	
	public String car_brand;
	
	public String car_brand_py;

	public CarBrand(String car_brand_id, String car_brand, String car_brand_py) {
		this.car_brand_id = car_brand_id;
		this.car_brand = car_brand;
		this.car_brand_py = car_brand_py;
	}

}
