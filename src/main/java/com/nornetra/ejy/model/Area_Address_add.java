/*
 * Serializable delivery address record holding the contact phone and name, the detail address, an
 * attribute code, the address id and two flag strings, all set in one constructor.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

public class Area_Address_add implements Serializable {
	private static final long serialVersionUID = 201704201325L;
	
	public String phone;
	
	public String attributecode;
	
	public String flag;
	
	public String deliveryAddressId;
	
	public String name;
	
	public String detailAddress;
	
	/*CHOOSE	选中状态	1,选中  0,未选中 首页显示多个地址时将此状态为1的地址显示，如果只有一种地址则无论状态是否为1都显示*/
	public String chooseflag;

	/**
	 * Arguments are stored as given, with no checks, so null values stay null.
	 */
	public Area_Address_add(String phone, String attributecode, String flag,
			String deliveryAddressId, String name, String detailAddress,
			String chooseflag) {
		this.phone = phone;
		this.attributecode = attributecode;
		this.flag = flag;
		this.deliveryAddressId = deliveryAddressId;
		this.name = name;
		this.detailAddress = detailAddress;
		this.chooseflag = chooseflag;
	}
	
}
