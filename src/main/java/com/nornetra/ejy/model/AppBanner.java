/*
 * Banner entry with an image, a link, a type code and a format id, kept Serializable.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

public class AppBanner implements Serializable{

	private static final long serialVersionUID = 201603281503L;

	public String bannerImg;

	public String bannerUrl;
	
	public String bannerType;//1图文2html
	
	public String formatId;
	
}
