/*
 * Holds a result code, an error code, a service code and one PoiInfoDetails payload. That payload
 * is null until it is set.
 */
package com.nornetra.ejy.model;

public class GetPoiInfoDetails {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public PoiInfoDetails resData;

    public GetPoiInfoDetails() {
    }

    public GetPoiInfoDetails(String resCode, String errCode, String serviceCode, PoiInfoDetails resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
