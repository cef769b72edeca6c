/*
 * Serializable bundle of four lists, each paired with a time string: AreaCity entries, plain
 * strings, MoreType entries and FormatType entries; every list starts empty.
 */
package com.nornetra.ejy.model;

import com.nornetra.ejy.data.FormatType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 聊天记录标签实体类
 *
 */
public class Validate implements Serializable {

	private static final long serialVersionUID = 201702141109L;
	/**
	 * Each timeN string sits beside the list typeN with the same number.
	 */
	public String time1;
	public String time2;
	public String time3;
	public String time7;
	public ArrayList<AreaCity> type1 = new ArrayList<AreaCity>();
	public ArrayList<String> type2 = new ArrayList<String>();
	public ArrayList<MoreType> type3 = new ArrayList<MoreType>();
	public ArrayList<FormatType> type7 = new ArrayList<FormatType>();

	/*
	 * time1: 目的地列表：行程服务地
	 * time2: 热门搜索
	 * time3: 初始默认数据
	 * time7：行程类型
	 */
}
