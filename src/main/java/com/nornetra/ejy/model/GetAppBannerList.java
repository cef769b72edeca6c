/*
 * Holds a result code, an error code and a resData list of AppBanner entries. The no-argument
 * constructor leaves resData as an empty list, not null.
 */
package com.nornetra.ejy.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAppBannerList implements Serializable{
    /**
     * Keeps the serialized form readable across compatible edits; changing it rejects data stored
     * earlier.
     */
    private static final long serialVersionUID = 201603281502L;
    public String resCode;
    public String errCode;
    public ArrayList<AppBanner> resData = new ArrayList<>();
    public GetAppBannerList() {
    }

    public GetAppBannerList(String resCode, String errCode, ArrayList<AppBanner> resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.resData = resData;
    }
}
