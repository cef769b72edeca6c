/*
 * Serializable menu entry that also carries a route name and address. It is built in one step by a
 * constructor that copies each of its nine arguments into the same-named field, in declaration
 * order.
 */
package com.nornetra.ejy.home.model;

import java.io.Serializable;

public class POICommonData implements Serializable {

	private static final long serialVersionUID = 201704131039L;
	
	public String menu_id; //菜单ID
	public String menu_name; //菜单名称
	public String menu_img; //菜单图标
	public String menu_color; //菜单颜色
	/**
	 * Unlike the sibling menu records, this type code marks the entry's level rather than business
	 * or system.
	 */
	public short menu_type = 0; //类型：1 二级 2三级
	public String menu_url; //链接地址
	public String menu_icon; //图标类型
	public String route_name; //三级名称
	public String route_url; //三级地址
	
	public POICommonData(String menu_id, String menu_name, String menu_img,
			String menu_color, short menu_type, String menu_url,
			String menu_icon, String route_name, String route_url) {
		this.menu_id = menu_id;
		this.menu_name = menu_name;
		this.menu_img = menu_img;
		this.menu_color = menu_color;
		this.menu_type = menu_type;
		this.menu_url = menu_url;
		this.menu_icon = menu_icon;
		this.route_name = route_name;
		this.route_url = route_url;
	}
}
