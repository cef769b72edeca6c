/*
 * Holds a result code, an error code, a service code and a resData list of CarBrand. The
 * no-argument constructor starts resData empty; the full constructor stores whatever list it is
 * given, null included.
 */
package com.nornetra.ejy.model;

import java.util.ArrayList;

public class GetCarBrandList {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public ArrayList<CarBrand> resData = new ArrayList<>();

    public GetCarBrandList() {
    }

    public GetCarBrandList(String resCode, String errCode, String serviceCode, ArrayList<CarBrand> resData) {
        this.resCode = resCode;
        this.errCode = errCode;
        this.serviceCode = serviceCode;
        this.resData = resData;
    }
}
