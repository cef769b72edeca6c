/*
 * Holds a result code, an error code, a service code and one SearchList payload. That payload is
 * null after the no-argument constructor.
 */
package com.nornetra.ejy.model;

public class GetSearchList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public SearchList resData;

    public GetSearchList() {
    }

    public GetSearchList(String resCode, String errCode, String serviceCode, SearchList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
