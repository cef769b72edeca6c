package com.nornetra.ejy.home.model;

import java.util.ArrayList;

/**
 * A menu entry together with its second-level list. menuList starts empty rather than null. The
 * route fields hold a third level.
 */
public class POICommon {
	public String menu_id; //菜单ID
	public String menu_name; //菜单名称
	public String menu_img; //菜单图标
	public String menu_color; //菜单颜色
	public short menu_type = 0; //类型：1 业务 2系统
	public String menu_url; //链接地址
	public String menu_icon; //图标类型
	public String route_name; //三级名称
	public String route_url; //三级地址
	public ArrayList<POIItem> menuList = new ArrayList<POIItem>(); //二级列表权限
	private String model_id;
	private short model_kind = 0;
	private String menu_sort; //显示序号
	private String parent_id;
}
