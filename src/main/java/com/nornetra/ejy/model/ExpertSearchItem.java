/*
 * Serializable search result item with text content, creator details, ids, flags and a
 * voiceseconds string. It declares no constructor, so it is built with the default one and filled
 * field by field.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

public class ExpertSearchItem implements Serializable{

	private static final long serialVersionUID = 201404251010L;

	public String content;

	public String createdate;

	public String creatorname;

	public String flag;

	public String headportrait;

	public String id;

	public String iszj;

	public String iszx;

	public String phone;

	public String pid;

	public String replystr;

	public String titleid;

	public String type;

	public String userid;

	public String voiceseconds;

}
