/*
 * Serializable description of one map marker: a type code, an id, name, image, address, latitude
 * and longitude, and a message, set empty or through the full constructor.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * 【行程地图】地图上显示的Marker信息
 */
public class OverLayInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	// 类型： 1：行程地 或出发地或目的地 2：POI 3：精彩视频 4：雷达
	public int type;
	public int _id;
	public String name;
	public String img;
	public String address;
	/**
	 * Coordinates are doubles here, unlike the string coordinates kept in the POI records.
	 */
	public double lat;
	public double lng;
	public String messege;

	public OverLayInfo() {
	}

	public OverLayInfo(int type, int _id, String name, String img, String address, double lat, double lng,
			String messege) {
		super();
		this.type = type;
		this._id = _id;
		this.name = name;
		this.img = img;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
		this.messege = messege;
	}

}
