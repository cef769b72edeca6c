/*
 * Gson-mapped reply envelope holding a result code, an error code and a ProductList payload, each
 * readable only through a getter.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

public class GetProductList {
	@Expose
	private String resCode;
	@Expose
	private String errCode;
	@Expose
	private ProductList resData;

	public String getResCode() {
		return resCode;
	}

	public String getErrCode() {
		return errCode;
	}

	public ProductList getResData() {
		return resData;
	}
}
