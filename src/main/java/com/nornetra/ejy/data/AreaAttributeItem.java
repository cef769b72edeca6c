/*
 * Holds one selectable option with its display name, key and a state code; only the state can
 * change after construction.
 */
package com.nornetra.ejy.data;

/**
 * 商品参数选项：type 0 可选，1 已选，-1 不可选
 */
public class AreaAttributeItem {

	private int type;
	private String areaName;
	private String areaKey;

	public AreaAttributeItem(int type, String areaName, String areaKey) {
		this.type = type;
		this.areaName = areaName;
		this.areaKey = areaKey;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAreaKey() {
		return areaKey;
	}
}
