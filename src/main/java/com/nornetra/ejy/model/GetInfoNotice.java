/*
 * Holds a total count, two codes and a list of InfoNotice. totalcount defaults to 0, and resData
 * stays null until it is set.
 */
package com.nornetra.ejy.model;

import java.util.List;

public class GetInfoNotice {
    public int totalcount;
    public String errCode;
    public String resCode;
    public List<InfoNotice> resData;

    public GetInfoNotice() {
    }

    public GetInfoNotice(int totalcount, String errCode, String resCode, List<InfoNotice> resData) {
        this.totalcount = totalcount;
        this.errCode = errCode;
        this.resCode = resCode;
        this.resData = resData;
    }
}
