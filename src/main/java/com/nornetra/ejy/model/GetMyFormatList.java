/*
 * Holds a result code, an error code, a service code and one MyFormatList payload. That payload is
 * null until the full constructor or an assignment sets it.
 */
package com.nornetra.ejy.model;

public class GetMyFormatList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public MyFormatList resData;

    public GetMyFormatList() {
    }

    public GetMyFormatList(String resCode, String errCode, String serviceCode, MyFormatList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
