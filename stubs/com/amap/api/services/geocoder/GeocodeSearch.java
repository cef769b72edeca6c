// Stand-in for AMap's GeocodeSearch (a server): reverse geocoding to the nearest place in the place table.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PlaceTable.Place;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike AMap's server lookup, this stub takes the nearest place in the place table, ignoring
	 * the radius, and always reports success.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Place near = null;
				for (Place p : PlaceTable.all())
					if (near == null || PlaceTable.distance(query.point, p.point) < PlaceTable.distance(query.point, near.point))
						near = p;
				RegeocodeAddress a = new RegeocodeAddress(near.province, near.city, near.district, near.township,
						(near.province.equals(near.city) ? "" : near.province) + near.city + near.district + near.township + near.address);
				if (l != null)
					l.onRegeocodeSearched(new RegeocodeResult(query, a), AMapException.CODE_AMAP_SUCCESS);
			}
		});
	}
}
