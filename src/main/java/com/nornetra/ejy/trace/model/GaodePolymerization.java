/*
 * One cluster of map markers. The constructor turns the first marker into a screen point through
 * the given Projection and stores a lat/lng box reaching gridSize pixels from it in each
 * direction; getBounds exposes that box, and addMarker adds further markers to the group.
 * setpositionAndIcon must run before getOptions, which returns null until then. The box is fixed
 * by the projection at construction time.
 */
package com.nornetra.ejy.trace.model;

import android.content.Context;
import android.graphics.Point;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.nornetra.ejy.utils.ViewToBitmaputil;

import java.util.ArrayList;

/**
 * 奖品标记的网格聚合：以第一个标记在屏幕上的位置为中心、上下左右各gridSize像素的方框为一组，
 * 落在框内的标记并成一个，位于各标记的中心，图标上显示个数
 */
public class GaodePolymerization {

	private Context mContext;
	private LatLngBounds mBounds;
	private ArrayList<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private MarkerOptions mOptions;

	public GaodePolymerization(Context context, MarkerOptions first, Projection projection, int gridSize) {
		mContext = context;
		Point point = projection.toScreenLocation(first.getPosition());
		// Screen y grows downward, so south-west is (x-g, y+g) and north-east is (x+g, y-g). For
		// example, point (100,200) with gridSize 50 gives (50,250) and (150,150).
		LatLng southWest = projection.fromScreenLocation(new Point(point.x - gridSize, point.y + gridSize));
		LatLng northEast = projection.fromScreenLocation(new Point(point.x + gridSize, point.y - gridSize));
		mBounds = new LatLngBounds(southWest, northEast);
		mMarkers.add(first);
	}

	public LatLngBounds getBounds() {
		return mBounds;
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
	}

	/**
	 * 定下聚合后的位置和图标：只有一个标记时就用它本身
	 */
	public void setpositionAndIcon() {
		int size = mMarkers.size();
		// A single marker keeps its own options, including its icon.
		if (size == 1) {
			mOptions = mMarkers.get(0);
			return;
		}
		// A plain average of latitudes and longitudes. For example, (30.0,120.0) and (30.2,120.4)
		// give (30.1,120.2); the title comes from the first marker and the icon shows the count.
		double lat = 0, lng = 0;
		for (MarkerOptions options : mMarkers) {
			lat += options.getPosition().latitude;
			lng += options.getPosition().longitude;
		}
		mOptions = new MarkerOptions().position(new LatLng(lat / size, lng / size))
				.title(mMarkers.get(0).getTitle())
				.icon(BitmapDescriptorFactory.fromBitmap(ViewToBitmaputil.ViewToBitmap2(mContext, String.valueOf(size))));
	}

	public MarkerOptions getOptions() {
		return mOptions;
	}
}
