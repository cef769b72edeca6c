/*
 * Holds result code and error code strings with a StrategyList payload; each is marked for Gson
 * and readable only through a getter.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

/**
 * 攻略列表返回
 */
public class GetStrategyList {
	@Expose
	private String resCode;
	@Expose
	private String errCode;
	@Expose
	private StrategyList resData;

	public String getResCode() {
		return resCode;
	}

	public String getErrCode() {
		return errCode;
	}

	public StrategyList getResData() {
		return resData;
	}
}
