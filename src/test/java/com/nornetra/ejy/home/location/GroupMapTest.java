/*
 * Exercises two parts of the group map. The service button searches for places of one kind around
 * the position and draws POIInfo markers. The camera controls are fit all, locate and follow, and
 * the traffic checkbox. The @After clears amap.location so a moved position does not reach later
 * tests.
 */
package com.nornetra.ejy.home.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Jobs: nearby services on the group map, and its controls (follow me, fit all, traffic). */
public class GroupMapTest extends GroupTestSupport {

	@After
	public void backHome() {
		System.clearProperty("amap.location");
	}

	@Test
	public void aServiceShowsItsPlacesAroundMe() {
		openGroupMap();
		map.findViewById(R.id.btnService).performClick();
		clickText(popup(), "加油站");
		waitFor("the filling stations", () -> !markers(map, GetPoiInfoList.POIInfo.class).isEmpty());
		List<Marker> found = markers(map, GetPoiInfoList.POIInfo.class);
		for (Marker m : found) {
			assertTrue(m.getTitle(), m.getTitle().contains("加油站"));
		}
		// A second tap on the service button must clear every place marker.
		map.findViewById(R.id.btnService).performClick();
		assertTrue(markers(map, GetPoiInfoList.POIInfo.class).isEmpty());
	}

	@Test
	public void fitAllShowsFarMembersAndLocateFollowsMe() {
		openNewGroup(newUser());
		AMap amap = mapOf(map);
		((CheckBox) map.findViewById(R.id.btn_traffice)).performClick();
		assertTrue(amap.isTrafficEnabled());

		memberJoinsAt("22.6000", "114.1000");
		waitFor("the count", () -> text(map, R.id.tvMsg).equals("当前共有2人共享"));
		// The member at 22.6000,114.1000 is counted but has no marker at the start, and one
		// appears only after fit all.
		assertTrue(markers(map, Entity.class).isEmpty());
		map.findViewById(R.id.btnAll).performClick();
		waitFor("everyone on the map", () -> markers(map, Entity.class).size() == 1);

		map.findViewById(R.id.location_map).performClick();
		// Locate centres on the default position 22.5431,114.0579 at zoom 18. The far member's
		// marker then drops out of the list again.
		assertEquals(new LatLng(22.5431, 114.0579), amap.getCameraPosition().target);
		assertEquals(18f, amap.getCameraPosition().zoom, 0);
		assertTrue(markers(map, Entity.class).isEmpty());
		// Changing the property moves the position, and the camera must follow it without another
		// click.
		System.setProperty("amap.location", "22.5440,114.0590");
		waitFor("the map to follow me", () -> amap.getCameraPosition().target.equals(new LatLng(22.5440, 114.0590)));
		((CheckBox) map.findViewById(R.id.btn_traffice)).performClick();
		assertFalse(amap.isTrafficEnabled());
	}
}
