/*
 * Holds result, error and service codes with a GroupPlan list that starts empty rather than null.
 */
package com.nornetra.ejy.home.location.model;

import java.util.ArrayList;

public class GetGroupPlanList {
	public String resCode;	
	public String errCode;
	public String serviceCode;
	public ArrayList<GroupPlan> resData = new ArrayList<GroupPlan>();

}
