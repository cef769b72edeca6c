/*
 * Groups two lists of points of interest, type15 and type16, each paired with its own time string.
 */
package com.nornetra.ejy.home.scenery.model;

import com.nornetra.ejy.home.model.POIAll;
import com.nornetra.ejy.home.model.POICommon;

import java.util.ArrayList;

public class Scenery {
	public String time15;
	public String time16;
	public ArrayList<POICommon> type15 = new ArrayList<POICommon>();
	public ArrayList<POIAll> type16 = new ArrayList<POIAll>();
}
