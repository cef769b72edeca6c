/*
 * Plain serializable holder for one image's id, URL and description strings.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

/**
 * 景点图片
 */
public class PoiImg implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imgId;
	public String imgUrl;
	public String imgDesc;
}
