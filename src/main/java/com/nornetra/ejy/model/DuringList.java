/*
 * Response envelope with result and error codes; resData holds a count and a list of DuringInfo.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class DuringList {
	
	public String resCode;
	public String errCode;
	public PrizeInfos resData;
	
	public class PrizeInfos{
		public int count;
		public ArrayList<DuringInfo> list = new ArrayList<>();
	}
}
