/*
 * Flat record for one search result with lowercase field names: type and record ids, a version
 * string, start and end places, adult and child prices, creation, start and end dates, total days,
 * upper limit, format id, image and name, all strings.
 */
package com.nornetra.ejy.model;

/**
 * 搜索--承接返回数据
 *
 */
public class SearchData {
	public String solr_type_id;
	public String _version_;
	public String startplace;
	public String childprice;
	public String createdate;
	public String totaldays;
	public String upperlimit;
	public String formatid;
	public String endplace;
	public String type_id;
	public String id;
	public String imgsmall;
	public String formatname;
	public String startdate;
	public String adultprice;
	public String enddate;

	public SearchData() {
	}

	/**
	 * Sixteen string arguments in field order; swapping two compiles silently, so match positions
	 * against the field list when calling.
	 */
	public SearchData(String solr_type_id, String _version_, String startplace, String childprice, String createdate,
			String totaldays, String upperlimit, String formatid, String endplace, String type_id, String id,
			String imgsmall, String formatname, String startdate, String adultprice, String enddate) {
		super();
		this.solr_type_id = solr_type_id;
		this._version_ = _version_;
		this.startplace = startplace;
		this.childprice = childprice;
		this.createdate = createdate;
		this.totaldays = totaldays;
		this.upperlimit = upperlimit;
		this.formatid = formatid;
		this.endplace = endplace;
		this.type_id = type_id;
		this.id = id;
		this.imgsmall = imgsmall;
		this.formatname = formatname;
		this.startdate = startdate;
		this.adultprice = adultprice;
		this.enddate = enddate;
	}

}
