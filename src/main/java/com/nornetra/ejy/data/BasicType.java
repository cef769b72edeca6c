/*
 * Plain pair of a type key and its display name, both public.
 */
package com.nornetra.ejy.data;

/**
 * 基础类型：key 类型值，value 名称
 */
public class BasicType {

	public String key;
	public String value;

	public BasicType(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
