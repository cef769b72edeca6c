/*
 * Holds result, error and service codes with a FormatPlan list that starts empty.
 */
package com.nornetra.ejy.home.location.model;

import java.util.ArrayList;

public class GetFormatPlanList {
	
	  public String resCode;
	  public String errCode;
	  public String serviceCode;
	  public ArrayList<FormatPlan> resData = new ArrayList<FormatPlan>();

}
