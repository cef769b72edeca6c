/*
 * Holds a result code, an error code, a service code and one PoiCommentList payload. That payload
 * is null after the no-argument constructor.
 */
package com.nornetra.ejy.model;

public class GetPoiCommentList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public PoiCommentList resData;

    public GetPoiCommentList() {
    }

    public GetPoiCommentList(String resCode, String errCode, String serviceCode, PoiCommentList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
