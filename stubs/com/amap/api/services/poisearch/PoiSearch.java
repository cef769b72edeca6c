// Stand-in for AMap's PoiSearch (a server): pages of the place table by keyword, type, city or radius (page 0 first).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PlaceTable.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		private final String keyword, type, city;
		private int pageSize = 20, pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword.trim();
			this.type = type == null ? "" : type.trim();
			this.city = city == null ? "" : city.trim();
		}

		/**
		 * Ignored in this stub: a given city always limits the results, whereas AMap with city
		 * limit off may also return places elsewhere.
		 */
		public void setCityLimit(boolean limit) {
		}

		public void setPageSize(int size) {
			pageSize = Math.max(1, size);
		}

		public void setPageNum(int num) {
			pageNum = Math.max(0, num);
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			radius = radiusInMeters;
			distanceSort = isDistanceSort;
		}
	}

	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	/**
	 * Unlike AMap, whose search goes to its server, this stub filters the place table on the main
	 * thread and always reports CODE_AMAP_SUCCESS, even for an empty page.
	 */
	public void searchPOIAsyn() {
		final Query q = query;
		final SearchBound b = bound;
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null)
					l.onPoiSearched(search(q, b), AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}

	private static PoiResult search(Query q, final SearchBound b) {
		String city = q.city.endsWith("市") ? q.city.substring(0, q.city.length() - 1) : q.city;
		List<Place> found = new ArrayList<>();
		for (Place p : PlaceTable.all()) {
			String text = p.name + p.type + p.province + p.city + p.district + p.township + p.address;
			if (!q.keyword.isEmpty() && !text.contains(q.keyword))
				continue;
			if (!q.type.isEmpty() && !anyIn(p.type, q.type))
				continue;
			if (!city.isEmpty() && !city.equals("全国") && !(p.province + p.city + p.district).contains(city))
				continue;
			if (b != null && PlaceTable.distance(b.center, p.point) > b.radius)
				continue;
			found.add(p);
		}
		if (b != null && b.distanceSort)
			Collections.sort(found, new Comparator<Place>() {
				public int compare(Place x, Place y) {
					return Double.compare(PlaceTable.distance(b.center, x.point), PlaceTable.distance(b.center, y.point));
				}
			});
		ArrayList<PoiItem> page = new ArrayList<>();
		for (int i = q.pageNum * q.pageSize; i < found.size() && page.size() < q.pageSize; i++)
			page.add(found.get(i).toPoiItem());
		return new PoiResult(q, page);
	}

	private static boolean anyIn(String placeType, String types) {
		for (String t : types.split("\\|"))
			if (!t.isEmpty() && placeType.contains(t))
				return true;
		return false;
	}
}
