/*
 * Response envelope: one ManageFormatInfo payload plus result and error code strings.
 */
package com.nornetra.ejy.model;

/**
 * @功能描述: 管理行程
 */
public class ManageFormat {

	public ManageFormatInfo resData;
	public String resCode;
	public String errCode;
}
