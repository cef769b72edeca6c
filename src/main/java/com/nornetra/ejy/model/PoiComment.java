/*
 * One comment's content, star level, creation date and author name strings, set directly or via
 * the four-argument constructor.
 */
package com.nornetra.ejy.model;

/**
 * POI评论信息
 *
 */
public class PoiComment {
	public String content;
	public String starLevel;
	public String createDate;
	public String createName;

	public PoiComment() {
	}

	public PoiComment(String content, String starLevel, String createDate, String createName) {
		this.content = content;
		this.starLevel = starLevel;
		this.createDate = createDate;
		this.createName = createName;
	}

}
