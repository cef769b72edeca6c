/*
 * Pairs a province's full name with its short name; the only constructor requires both.
 */
package com.nornetra.ejy.model;

/**
 * @description 编辑个人信息的bean
 */
public class Province {
	// 省份全写
	public String fullName;
	// 省份简写
	public String calledName;

	public Province(String fullName, String calledName) {
		this.fullName = fullName;
		this.calledName = calledName;
	}
}
