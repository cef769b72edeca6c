/*
 * One entry of a data type: a value and a display name, with the entry's info id and the id of the
 * type it belongs to.
 */
package com.nornetra.ejy.model;

public class DataTypeList {
	
	public String value;
	
	public String name;
	
	public String dataTypeInfoId;
	
	public String dataTypeId;

	public DataTypeList(String value, String name, String dataTypeInfoId,
			String dataTypeId) {
		this.value = value;
		this.name = name;
		this.dataTypeInfoId = dataTypeInfoId;
		this.dataTypeId = dataTypeId;
	}
	
}
