package com.nornetra.ejy.home.model;

import java.util.ArrayList;

/**
 * One top-level category and the menu items under it. menulist starts empty, never null.
 */
public class POIAll {
	public String model_id; //大类id
	public String model_name; //大类名称
	public short model_type = 0; //类型：1 系统 2二级分类
	public String model_color; //颜色
	public ArrayList<POIItem> menulist = new ArrayList<POIItem>(); //菜单列表
	private String model_sort; //显示序号
	private short model_kind = 0; //层级 0.一级分类  1.二级分类
}
