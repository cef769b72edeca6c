/*
 * Serializable flat record for one service item. It also carries copies of its group's id, name,
 * color and sort, so the item can be used without its ServiceGroup.
 */
package com.nornetra.ejy.home.service.model;

import java.io.Serializable;

/**
 * 服务分类-分类项目
 * 
 */
public class ServiceType implements Serializable {

    /**
     * Fixed serial version. Changing it stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 201702161136L;
    public String se_groupId;
    public String se_name;
    public String se_img;
    public String se_val;
    public String se_id;
    public String url;
    public String se_sort;
    public String se_type;
    public String se_show;
    public String se_icon;
    public String poi_type;
    public String group_name;
    public String group_color;
    public String group_sort;
    public String group_id;

    /**
     * The only constructor: it assigns each of the fifteen arguments to the field of the same
     * name. All parameters are Strings, so the compiler cannot catch two swapped arguments.
     */
    public ServiceType(String se_groupId, String se_name, String se_img,
            String se_val, String se_id, String url, String se_sort,
            String se_type, String se_show, String se_icon, String poi_type,
            String group_name, String group_color, String group_sort,
            String group_id) {
        super();
        this.se_groupId = se_groupId;
        this.se_name = se_name;
        this.se_img = se_img;
        this.se_val = se_val;
        this.se_id = se_id;
        this.url = url;
        this.se_sort = se_sort;
        this.se_type = se_type;
        this.se_show = se_show;
        this.se_icon = se_icon;
        this.poi_type = poi_type;
        this.group_name = group_name;
        this.group_color = group_color;
        this.group_sort = group_sort;
        this.group_id = group_id;
    }

}
