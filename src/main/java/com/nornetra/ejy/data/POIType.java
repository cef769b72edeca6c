/*
 * Serializable POI category whose public fields are set by the constructor. All of them, including
 * the isMap and isDetail flags, are strings rather than booleans.
 */
package com.nornetra.ejy.data;

import java.io.Serializable;

/**
 * POI分类
 */
public class POIType implements Serializable {

	private static final long serialVersionUID = 1L;
	public String typeId;
	public String parentId;
	public String typeName;
	public String typeValue;
	public String isMap;// 是否在地图上显示
	public String isDetail;// 是否跳转详情
	public String typeImg;// 图标

	public POIType(String typeId, String parentId, String typeName, String typeValue, String isMap,
			String isDetail, String typeImg) {
		this.typeId = typeId;
		this.parentId = parentId;
		this.typeName = typeName;
		this.typeValue = typeValue;
		this.isMap = isMap;
		this.isDetail = isDetail;
		this.typeImg = typeImg;
	}
}
