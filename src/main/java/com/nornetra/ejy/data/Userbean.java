package com.nornetra.ejy.data;

import android.view.View;

/**
 * 组队成员（头像栏的一项）
 */
public class Userbean {

	public String rl_id;// 对讲账号
	public String name;
	public String id;
	public String headUrl;
	public double lat;
	public double lon;
	public int ico_id;// 本地图标，大于0时代替头像
	public View.OnClickListener lister;

	public Userbean(String rl_id, String name, String id, String headUrl) {
		this.rl_id = rl_id;
		this.name = name;
		this.id = id;
		this.headUrl = headUrl;
	}

	public Userbean(String rl_id, String name, String id, String headUrl, double lat, double lon,
			View.OnClickListener lister) {
		this(rl_id, name, id, headUrl);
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
