/*
 * Holds a result code, an error code, a service code and one SearchPOIList payload. That payload
 * is null until it is set.
 */
package com.nornetra.ejy.model;

public class GetSearchPOIList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public SearchPOIList resData;

    public GetSearchPOIList() {
    }

    public GetSearchPOIList(String resCode, String errCode, String serviceCode, SearchPOIList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
