/*
 * Plain holder for one format option, with sort, value, class type and description as Strings. It
 * has an empty constructor and a full constructor.
 */
package com.nornetra.ejy.line;

public class FormatType {

	public String sort;
	public String value;// 1:会员价，2：普通价格
	public String classType;
	public String typeDesc;

	public FormatType() {
		super();
	}

	public FormatType(String sort, String value, String classType,
			String typeDesc) {
		super();
		this.sort = sort;
		this.value = value;
		this.classType = classType;
		this.typeDesc = typeDesc;
	}

}
