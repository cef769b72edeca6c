/*
 * Flat search-hit record for a POI, sharing many field names with SearchData and adding a distance
 * string and string coordinates.
 */
package com.nornetra.ejy.model;

/**
 * 搜索--POI
 *
 */
public class SearchPOI {
	public String solr_type_id;
	public String _version_;
	public String startplace;
	public String createdate;
	public String totaldays;
	public String formatid;
	public String endplace;
	public String type_id;
	public String distance;
	public String id;
	public String imgsmall;
	public String formatname;
	public String gXaxis;
	public String gYaxis;
}
