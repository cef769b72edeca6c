/*
 * Response envelope with result and error codes and a list of OtherService items.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

/**
 * @description 其他服务bean
 */
public class OtherServiceBase {
	public String resCode;
	public String errCode;
	public ArrayList<OtherService> resData;
}
