/*
 * A serializable label record made of id, image, sort and name strings.
 */
package com.nornetra.ejy.home.scenery.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class SceneryLabel implements Serializable{

	public String poi_label_id;
	public String label_img;
	public String label_sort;
	public String label_name;
	
	/**
	 * Arguments come name first, then id, image and sort, which differs from the field order
	 * above.
	 */
	public SceneryLabel(String label_name,String poi_label_id,String label_img,String label_sort){
		this.label_name = label_name;
		this.poi_label_id = poi_label_id;
		this.label_img = label_img;
		this.label_sort = label_sort;
	}
	
	private static final long serialVersionUID = 201704151109L;
}
