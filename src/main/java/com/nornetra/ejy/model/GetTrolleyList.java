/*
 * Holds a result code, an error code and one TrolleyList payload, which is null after the
 * no-argument constructor.
 */
package com.nornetra.ejy.model;

public class GetTrolleyList {
    public String resCode;
    public String errCode;
    public TrolleyList resData;

    public GetTrolleyList() {
    }

    public GetTrolleyList(String resCode, String errCode, TrolleyList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.resData = resData;
    }
}
