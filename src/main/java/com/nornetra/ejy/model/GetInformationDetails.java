/*
 * Holds a result code, an error code and one InformationDetails payload, which stays null after
 * the no-argument constructor.
 */
package com.nornetra.ejy.model;

public class GetInformationDetails {
    public String resCode;
    public String errCode;
    public InformationDetails resData;

    public GetInformationDetails() {
    }

    public GetInformationDetails(String resCode, String errCode, InformationDetails resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.resData = resData;
    }
}
