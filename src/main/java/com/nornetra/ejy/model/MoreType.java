/*
 * Serializable record of one type entry's name, value, image and two string flags, isDetail and
 * isMap.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * 随便看看实体类
 *
 */
public class MoreType implements Serializable {

	private static final long serialVersionUID = 201702171510L;
	public String isDetail;
	public String typeImg;
	public String typeValue;
	public String typeName;
	public String isMap;

}
