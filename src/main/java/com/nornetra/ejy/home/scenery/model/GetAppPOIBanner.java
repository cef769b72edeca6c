/*
 * Holds a banner response: service, result and error codes, and a list of banner entries with
 * image, link and format fields.
 */
package com.nornetra.ejy.home.scenery.model;

import java.util.ArrayList;

public class GetAppPOIBanner {

	public String serviceCode;
	public String resCode;
	public String errCode;
	public ArrayList<POIBanner> resData = new ArrayList<POIBanner>();
	public class POIBanner{
		public String bannerType;
		public String bannerImg;
		public String bannerUrl;
		public String formatId;
		public String formatType;
	}
}
