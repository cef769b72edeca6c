/*
 * Response envelope carrying error and result codes with a list of Member records.
 */
package com.nornetra.ejy.model;

import java.util.List;

/**
 * 领队-俱乐部-成员
 *
 */
public class MemberList {
	public String errCode;
	public String resCode;
	public List<Member> resData;

}
