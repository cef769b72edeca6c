package com.nornetra.ejy.data;

import java.io.Serializable;

/**
 * 行程类型（validate 接口 type7 的一项）
 */
public class FormatType implements Serializable {

	private static final long serialVersionUID = 1L;
	public String key;// 类型id
	public String value;// 类型名称
	public String img;// 类型图标

}
