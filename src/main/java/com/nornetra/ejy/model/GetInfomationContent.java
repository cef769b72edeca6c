/*
 * Holds a total count, two codes and a resData list of InfomationContent. totalcount is set on its
 * own and can differ from resData.size(); the list starts empty.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetInfomationContent {
    public int totalcount;
    public String errCode;
    public String resCode;
    public ArrayList<InfomationContent> resData = new ArrayList<>();

    public GetInfomationContent() {
    }

    public GetInfomationContent(int totalcount, String errCode, String resCode, ArrayList<InfomationContent> resData) {
        this.totalcount = totalcount;
        this.errCode = errCode;
        this.resCode = resCode;
        this.resData = resData;
    }
}
