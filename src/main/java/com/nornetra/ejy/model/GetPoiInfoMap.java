/*
 * Holds codes and a list of POIInfo entries taken from GetPoiInfoList; the list starts empty.
 */
package com.nornetra.ejy.model;

import com.nornetra.ejy.home.location.model.GetPoiInfoList;

import java.util.ArrayList;

public class GetPoiInfoMap {
    public String resCode;
    public String errCode;
    public String serviceCode;
    public ArrayList<GetPoiInfoList.POIInfo> resData = new ArrayList<GetPoiInfoList.POIInfo>();
}
