/*
 * Flat record for one news-style search hit: type and record ids, name, image, version, browse
 * count, creation date, model id and format id, all strings.
 */
package com.nornetra.ejy.model;

/**
 * 搜索--承接Bean
 *
 */
public class SearchNews {
	public String solr_type_id;
	public String id;
	public String formatname;
	public String imgsmall;
	public String _version_;
	public String browseno;
	public String createdate;
	public String modelid;
	public String formatid;

	public SearchNews() {
	}

	/**
	 * Nine string arguments in field order; mismatched positions still compile.
	 */
	public SearchNews(String solr_type_id, String id, String formatname, String imgsmall, String _version_,
			String browseno, String createdate, String modelid, String formatid) {
		super();
		this.solr_type_id = solr_type_id;
		this.id = id;
		this.formatname = formatname;
		this.imgsmall = imgsmall;
		this._version_ = _version_;
		this.browseno = browseno;
		this.createdate = createdate;
		this.modelid = modelid;
		this.formatid = formatid;
	}

}
