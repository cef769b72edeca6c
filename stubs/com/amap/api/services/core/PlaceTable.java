// Stand-in helper (no AMap counterpart): the place table (amap/places.txt) the search stand-ins answer from.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceTable {
	public static final class Place {
		public final String id, name, type, province, city, district, township, address, tel;
		public final LatLonPoint point;

		Place(String id, String[] f) {
			this.id = id;
			name = f[0];
			type = f[1];
			province = f[2];
			city = f[3];
			district = f[4];
			township = f[5];
			address = f[6];
			point = new LatLonPoint(Double.parseDouble(f[7]), Double.parseDouble(f[8]));
			tel = f.length > 9 ? f[9] : "";
		}

		public PoiItem toPoiItem() {
			PoiItem item = new PoiItem(id, point, name, address);
			item.cityName = city;
			item.adName = district;
			item.tel = tel;
			return item;
		}
	}

	private static List<Place> places;

	private PlaceTable() {
	}

	/**
	 * Loads once and caches the result: skips blank and '#' lines, splits the others on '|'
	 * keeping empty fields, and numbers ids P1, P2… in line order; any failure throws
	 * IllegalStateException.
	 */
	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					PlaceTable.class.getResourceAsStream("/amap/places.txt"), "UTF-8"))) {
				for (String line; (line = in.readLine()) != null; )
					if (!line.trim().isEmpty() && !line.startsWith("#"))
						list.add(new Place("P" + (list.size() + 1), line.split("\\|", -1)));
			} catch (Exception e) {
				throw new IllegalStateException("amap/places.txt is not on the class path", e);
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** Metres along the great circle. */
	public static double distance(LatLonPoint a, LatLonPoint b) {
		double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
		double dp = p2 - p1, dl = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
