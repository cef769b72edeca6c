/*
 * Holds a result code, an error code and one InvitationList payload, which stays null unless it is
 * passed in.
 */
package com.nornetra.ejy.model;

public class GetInvitationList {
    public String resCode;
    public String errCode;
    public InvitationList resData;

    public GetInvitationList() {
    }

    public GetInvitationList(String resCode, String errCode, InvitationList resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.resData = resData;
    }
}
