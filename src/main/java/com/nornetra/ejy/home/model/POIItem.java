package com.nornetra.ejy.home.model;

/**
 * A leaf menu entry, as held in POIAll.menulist and POICommon.menuList.
 */
public class POIItem {
	public String menu_id; //菜单ID
	public String menu_name; //菜单名称
	private String model_id;
	public String parent_id;
	public String menu_img; //菜单图标
	public String menu_icon; //图标类型
	public String menu_color; //菜单颜色
	public short menu_type = 0; //类型：1 系统 2业务
	public String menu_url; //链接地址
	private String menu_sort; //显示序号
	private short model_kind = 0; //层级 0.一级分类  1.二级分类
}
