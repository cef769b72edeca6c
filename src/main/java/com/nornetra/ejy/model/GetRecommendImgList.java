/*
 * Holds two codes and a resData list of RecommendImgList. Unlike most lists here, it is null until
 * it is set.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetRecommendImgList {
    public String resCode;
    public String errCode;
    public ArrayList<RecommendImgList> resData;

    public GetRecommendImgList() {
    }

    public GetRecommendImgList(String resCode, String errCode, ArrayList<RecommendImgList> resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.resData = resData;
    }
}
