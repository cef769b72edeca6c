/*
 * Response envelope with result, error and service codes and a list of RedWallet entries.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * 优惠券【我的红包】
 */
public class RedWalletBase {
	public String resCode;
	public ArrayList<RedWallet> resData;
	public String errCode;
	public String serviceCode;
}
