/*
 * Holds a result code, an error code, a service code and a resData list of plain strings. The list
 * starts empty; the full constructor may replace it with null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetHotLabel {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public ArrayList<String> resData = new ArrayList<>();

    public GetHotLabel() {
    }

    public GetHotLabel(String resCode, String errCode, String serviceCode, ArrayList<String> resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
