/*
 * Gson-mapped reply envelope holding a result code, an error code and a ShopList payload, each
 * readable only through a getter.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

public class GetShopList {
	@Expose
	private String resCode;
	@Expose
	private String errCode;
	@Expose
	private ShopList resData;

	public String getResCode() {
		return resCode;
	}

	public String getErrCode() {
		return errCode;
	}

	public ShopList getResData() {
		return resData;
	}
}
