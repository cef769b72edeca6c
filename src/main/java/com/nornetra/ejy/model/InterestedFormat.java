/*
 * A flat record of string fields. Numeric-looking values such as refprice, minMoney, totalDays and
 * interested_num must be parsed before any arithmetic.
 */
package com.nornetra.ejy.model;

public class InterestedFormat {
    public String createDate;
    public String endPlace;
    public String creatorId;
    public String volume_temp;
    public String refprice;
    public String formatId;
    public String startPlace;
    public String clubId;
    public String totalDays;
    public String startDate;
    public String interested_num;
    public String minMoney;
    public String creatorType;
    public String formatName;
    public String imgSmall;
    public String label;
    public String line_symbol_type;
    public String line_symbol;
}
