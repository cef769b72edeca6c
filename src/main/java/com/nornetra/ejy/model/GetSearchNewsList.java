/*
 * Holds a result code, an error code, a service code and one SearchNewsList payload. That payload
 * stays null until it is assigned.
 */
package com.nornetra.ejy.model;

public class GetSearchNewsList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public SearchNewsList resData;

    public GetSearchNewsList() {
    }

    public GetSearchNewsList(String resCode, String errCode, String serviceCode, SearchNewsList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
