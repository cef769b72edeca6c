/*
 * A flat record of gift fields, all strings with no behaviour. Dates, codes and ids are kept as
 * text, so anything that sorts or compares them must parse them first.
 */
package com.nornetra.ejy.model;

public class GiftInfo {
    public String createDate;
    public String creatorId;
    public String get_code;
    public String get_date;
    public String get_type;
    public String during_id;
    public String during_name;
    public String during_type;
    public String prize_name;
    public String prize_id;
    public String prize_img;
    public String prize_bigimg;
    public String during_prize_id;
    public String prize_info;
    public String releaseId;
    public String command;
    public String prize_properties1;
    public String prize_properties2;
    public String prize_properties3;
    public String formatName;
}
