/*
 * Pairs a time string with a list of scenery labels that starts empty.
 */
package com.nornetra.ejy.home.scenery.model;

import java.util.ArrayList;

public class GetType10 {

	public String time10;
	public ArrayList<SceneryLabel> type10 = new ArrayList<SceneryLabel>();
}
