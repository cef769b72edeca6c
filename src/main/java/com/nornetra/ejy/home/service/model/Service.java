/*
 * Holds the service-list payload as two POI lists, each paired with a time string by its numeric
 * suffix. Both lists start empty rather than null.
 */
package com.nornetra.ejy.home.service.model;

import com.nornetra.ejy.home.model.POIAll;
import com.nornetra.ejy.home.model.POICommon;

import java.util.ArrayList;

public class Service {
    public ArrayList<POICommon> type17 = new ArrayList<POICommon>();// 一周推荐（精选）
    public ArrayList<POIAll> type18 = new ArrayList<POIAll>();// 周末去哪（服务分类）
    public String time17;
    public String time18;
}
