/*
 * One service category group with its display fields and its child ServiceType items. The child
 * item list starts empty.
 */
package com.nornetra.ejy.home.service.model;

import java.util.ArrayList;

/**
 * 服务分类-所有分类
 * 
 */
public class ServiceGroup {
    public String group_id;
    public String group_name;
    public String group_color;
    public String group_sort;
    public ArrayList<ServiceType> appServiceList = new ArrayList<ServiceType>();// 子项集合
}
