/*
 * Response wrapper holding a result code, an error code and a list of FormatPlan entries that
 * starts empty.
 */
package com.nornetra.ejy.line;

import com.nornetra.ejy.data.FormatPlan;

import java.util.ArrayList;

public class GetFormatPlanList {

	public String resCode;
	public String errCode;
	public ArrayList<FormatPlan> resData = new ArrayList<FormatPlan>();

}
