/*
 * Holds a result code, an error code, a service code and one LowerList payload. That payload is
 * null after the no-argument constructor.
 */
package com.nornetra.ejy.model;

public class GetLowerList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public LowerList resData;

    public GetLowerList() {
    }

    public GetLowerList(String resCode, String errCode, String serviceCode, LowerList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
