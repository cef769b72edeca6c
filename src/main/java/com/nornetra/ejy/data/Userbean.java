/*
 * Team member entry with three constructors: a basic profile, a profile plus coordinates and a
 * click listener, and an icon-only form that leaves userId and headUrl null. Fields are public,
 * and lat, lon and ico_id stay 0 when a constructor does not set them.
 */
package com.nornetra.ejy.data;

import android.view.View;

/**
 * 组队成员（头像栏的一项）
 */
public class Userbean {

	public String id;// 对讲账号（头像的tag，说话人的查找键）
	public String name;
	public String userId;
	public String headUrl;
	public double lat;
	public double lon;
	public int ico_id;// 本地图标，大于0时代替头像
	public View.OnClickListener lister;

	public Userbean(String id, String name, String userId, String headUrl) {
		this.id = id;
		this.name = name;
		this.userId = userId;
		this.headUrl = headUrl;
	}

	public Userbean(String id, String name, String userId, String headUrl, double lat, double lon,
			View.OnClickListener lister) {
		this(id, name, userId, headUrl);
		this.lat = lat;
		this.lon = lon;
		this.lister = lister;
	}

	public Userbean(String id, String name, int ico_id, View.OnClickListener lister) {
		this.id = id;
		this.name = name;
		this.ico_id = ico_id;
		this.lister = lister;
	}
}
