/*
 * Holds WeChat Pay order parameters: prepay id, timestamp, nonce, signature, app id, partner id
 * and package strings.
 */
package com.nornetra.ejy.model;

public class WechatPayOrder {
	public String prepayid;
	public String timestamp;
	public String noncestr;
	public String sign;
	public String appid;
	public String partnerid;
	public String packages;
}
