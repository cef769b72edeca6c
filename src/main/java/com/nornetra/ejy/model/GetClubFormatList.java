/*
 * Holds a result code, an error code, a service code and one ClubFormatList payload. That payload
 * is null after the no-argument constructor until it is assigned.
 */
package com.nornetra.ejy.model;

public class GetClubFormatList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public ClubFormatList resData;

    public GetClubFormatList() {
    }

    public GetClubFormatList(String resCode, String errCode, String serviceCode, ClubFormatList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
