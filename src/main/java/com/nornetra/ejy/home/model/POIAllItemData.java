/*
 * Serializable flat record of one menu entry together with its first-level parent's id, name,
 * colour and type, so a single object carries both levels. The constructor takes every field in
 * declaration order and assigns it unchanged.
 */
package com.nornetra.ejy.home.model;

import java.io.Serializable;

public class POIAllItemData implements Serializable {

	private static final long serialVersionUID = 201704131039L;
	
	public String menu_id; //菜单ID
	public String menu_name; //菜单名称
	public String menu_img; //菜单图标
	public String menu_color; //菜单颜色
	public short menu_type = 0; //类型：1 业务 2系统
	public String menu_url; //链接地址
	public String menu_icon; //图标类型
	public String parent_id; //父级ID
	public String parent_name; //一级名称
	public String parent_color; //一级颜色
	public short parent_type = 0; //类型：1 系统 2二级分类
	
	/**
	 * Argument order matches the field order. The two short type codes are positional, so swapping
	 * menu_type and parent_type still compiles.
	 */
	public POIAllItemData(String menu_id, String menu_name, String menu_img,
			String menu_color, short menu_type, String menu_url,
			String menu_icon, String parent_id, String parent_name,
			String parent_color, short parent_type) {
		this.menu_id = menu_id;
		this.menu_name = menu_name;
		this.menu_img = menu_img;
		this.menu_color = menu_color;
		this.menu_type = menu_type;
		this.menu_url = menu_url;
		this.menu_icon = menu_icon;
		this.parent_id = parent_id;
		this.parent_name = parent_name;
		this.parent_color = parent_color;
		this.parent_type = parent_type;
	}
}
