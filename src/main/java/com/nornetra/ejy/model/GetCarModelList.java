/*
 * Holds a result code, an error code, a service code and a resData list of CarModel. resData
 * starts empty unless the full constructor replaces it, possibly with null.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetCarModelList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public ArrayList<CarModel> resData = new ArrayList<>();

    public GetCarModelList() {
    }

    public GetCarModelList(String resCode, String errCode, String serviceCode, ArrayList<CarModel> resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
