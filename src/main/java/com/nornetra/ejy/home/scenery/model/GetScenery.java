/*
 * Wraps one Scenery payload together with its result and error codes.
 */
package com.nornetra.ejy.home.scenery.model;

public class GetScenery {
	public String resCode;
	public Scenery resData;
	public String errCode;
}
