/*
 * Holds a result code, an error code, a service code and one MyGroupList payload. The fields are
 * private and are read and written only through the constructor and accessors.
 */
package com.nornetra.ejy.model;

import com.google.gson.annotations.Expose;

public class GetMyGroupList {
    @Expose
    private String resCode;
    @Expose
    private String errCode;
    @Expose
    private String serviceCode;
    @Expose
    private MyGroupList resData;

    public GetMyGroupList() {
    }

    public GetMyGroupList(String resCode, String errCode, String serviceCode, MyGroupList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public MyGroupList getResData() {
        return resData;
    }

    public void setResData(MyGroupList resData) {
        this.resData = resData;
    }
}
