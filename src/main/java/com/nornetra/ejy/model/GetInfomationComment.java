/*
 * Holds a total count, two codes and a resData list of Comment. totalcount is a separate field,
 * not taken from the list size, and the list starts empty.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetInfomationComment {
    public int totalcount;
    public String errCode;
    public String resCode;
    public ArrayList<Comment> resData = new ArrayList<>();

    public GetInfomationComment() {
    }

    public GetInfomationComment(int totalcount, String errCode, String resCode, ArrayList<Comment> resData) {
        this.totalcount = totalcount;
        this.errCode = errCode;
        this.resCode = resCode;
        this.resData = resData;
    }
}
