/*
 * Holds result, error and service codes and an initially empty list of RlUser entries giving each
 * user's id, names, head-portrait address and sharing-related keys.
 */
package com.nornetra.ejy.home.location.model;

import java.util.ArrayList;

public class GetRlUserList {
	public String resCode;
	  public String errCode;
	  public String serviceCode;
	  public ArrayList<RlUser> resData = new ArrayList<RlUser>();

	  public class RlUser
	  {
	   public String user_Id;
	   public String user_Name;
	   public String nickName;
	   public String headPortrait;//头像地址
	   public String vo_Id;//可见对象主键
	   public String releaseId;//分享动态主键
	   public String state;
	   public String upperLimit;
	}
}
