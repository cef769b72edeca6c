/*
 * Serializable prize record: ids, three property strings, image, counts, name, time window, color
 * code, a win flag, a claimed flag and numeric coordinates.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;

public class PrizeBean implements Serializable {
    private static final long serialVersionUID = 201704081555L;
    public String during_prize_id;
    public String prize_properties1;
    public String prize_properties2;
    public String prize_properties3;
    public String prize_id;
    public String prize_img;
    public String prize_count;
    public String prize_num;
    public String prize_name;
    public String start_time;
    public String end_time;
    public String during_id;
    public String color_code;
    public int flag;//判断是否中奖 0:false 1:true
    public boolean isGet = false;//判断是否领取 false|true
    /**
     * Coordinates are doubles here and stay 0.0 when unset.
     */
    public double gXaxis;
    public double gYaxis;

}
