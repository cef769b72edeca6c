/*
 * Serializable banner record whose public string fields are set by the constructor. imgType
 * carries one of the codes listed in the class comment, stored as a string rather than a number.
 */
package com.nornetra.ejy.data;

import java.io.Serializable;

/**
 * 轮播图：imgType 1 H5页面，2 线路，3 资讯，4 商品，5 景点
 */
public class BannerInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String imgId;
	public String imgType;
	public String bannerType;
	public String imgPath;// 图片地址
	public String imgUrl;// 链接地址
	public String imgDesc;

	public BannerInfo(String imgId, String imgType, String bannerType, String imgPath, String imgUrl,
			String imgDesc) {
		this.imgId = imgId;
		this.imgType = imgType;
		this.bannerType = bannerType;
		this.imgPath = imgPath;
		this.imgUrl = imgUrl;
		this.imgDesc = imgDesc;
	}
}
