/*
 * Holds a result code, an error code, a service code and a resData list of PoiImg. The list starts
 * empty; the full constructor may replace it with null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetPoiImgById {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public ArrayList<PoiImg> resData = new ArrayList<>();
    public GetPoiImgById() {
    }

    public GetPoiImgById(String resCode, String errCode, String serviceCode, ArrayList<PoiImg> resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
