/*
 * Places and clears overlays on an AMap map: markers, polylines, circles and polygons, plus
 * fitting the camera to a set of points. The low-level add methods build option objects and return
 * null when no map was given. Each update method first removes the overlays it drew last time,
 * kept in its own list or map field, then draws the new data and may move the camera to fit it.
 * The update groups keep separate state, so refreshing one leaves the others on the map.
 */
package com.nornetra.ejy.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.nornetra.ejy.R;
import com.nornetra.ejy.home.location.model.FormatPlan;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.location.model.GroupPlan;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.trace.model.GaodePolymerization;
import com.nornetra.ejy.utils.ViewToBitmaputil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MarkerOptionsManager {
    private AMap mAMap;
    private Context mContext;

    /**
     * A null map is accepted; the add methods then return null instead of drawing.
     */
    public MarkerOptionsManager(Context context, AMap mAMap) {
        this.mContext = context;
        this.mAMap = mAMap;
    }

    public Marker addMarker(final LatLng latLng, final String markName,
                            final String snippet, final boolean draggable, final boolean flat,
                            final BitmapDescriptor bitmap) {
        // The default anchor (0.5, 1.0) puts the bottom centre of the icon on the position, as for
        // a pin.
        return addMarker(latLng, markName, snippet, draggable, flat, bitmap, 0.5f, 1.0f);
    }

    public Marker addMarker(final LatLng latLng, final String markName,
                            final String snippet, final boolean draggable, final boolean flat,
                            final BitmapDescriptor bitmap, float anchorU, float anchorV) {
        MarkerOptions markerOptions = new MarkerOptions().position(latLng)
                .title(markName).snippet(snippet)
                // 设置Marker是否可拖动
                .draggable(draggable)
                // 设置Marker是否贴地显示
                .setFlat(flat).anchor(anchorU, anchorV).icon(bitmap);
        // With no map the options are built and then discarded.
        if (mAMap != null)
            return mAMap.addMarker(markerOptions);
        else return null;
    }

    public Polyline addPolyline(final Iterable<LatLng> points, final int color,
                                final float width, final boolean dottedLine) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .addAll(points).color(color).width(width).setDottedLine(dottedLine);
        if (mAMap != null)
            return mAMap.addPolyline(polylineOptions);
        else return null;
    }

    public Circle addCircle(final LatLng center, final double radius,
                            final int fillColor, final int strokeColor, final float strokeWidth) {
        CircleOptions circleOptions = new CircleOptions().center(center)
                .radius(radius).fillColor(fillColor).strokeColor(strokeColor)
                .strokeWidth(strokeWidth);
        if (mAMap != null)
            return mAMap.addCircle(circleOptions);
        else return null;
    }

    public Polygon addPolygon(final Iterable<LatLng> points,
                              final int frillColor, final int strokeColor, final float strokeWidth) {
        PolygonOptions polygonOptions = new PolygonOptions().addAll(points)
                .fillColor(frillColor).strokeColor(strokeColor)
                .strokeWidth(strokeWidth);
        if (mAMap != null)
            return mAMap.addPolygon(polygonOptions);
        else return null;
    }

    /**
     * Fits the camera to the bounding box of the points and returns true only if it moved.
     * upLatitude and leftLongitude track the minimum latitude and longitude, downLatitude and
     * rigthLongitude the maximum, starting from 90, 180, 0 and 0. For points (30, 120) and (31,
     * 121) the box runs from southwest (30, 120) to northeast (31, 121).
     */
    public boolean zoomToSpan(Iterable<LatLng> latLngs, int padding) {

        Iterator<LatLng> iter = latLngs.iterator();
        double upLatitude = 90.0;
        double downLatitude = 0;
        double leftLongitude = 180.0;
        double rigthLongitude = 0;

        while (iter.hasNext()) {
            LatLng latLon = iter.next();
            upLatitude = (upLatitude < latLon.latitude) ? upLatitude
                    : latLon.latitude;
            downLatitude = (downLatitude > latLon.latitude) ? downLatitude
                    : latLon.latitude;
            leftLongitude = (leftLongitude < latLon.longitude) ? leftLongitude
                    : latLon.longitude;
            rigthLongitude = (rigthLongitude > latLon.longitude) ? rigthLongitude
                    : latLon.longitude;
        }
        // Both spans must be positive, so an empty list (90 stays above 0), a single point, or
        // points sharing one latitude or one longitude return false without moving the camera.
        if (downLatitude > upLatitude && rigthLongitude > leftLongitude) {
            LatLngBounds bounds = new LatLngBounds(new LatLng(upLatitude,
                    leftLongitude), new LatLng(downLatitude, rigthLongitude));
            if (mAMap != null) {
                mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        padding));
                return true;
            }
        }
        return false;
    }

    /**
     * Converts dp to pixels using the screen density and truncates; at density 2.0, 3 dp gives 6
     * px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mContext.getResources().getDisplayMetrics());
    }

    private ArrayList<Marker> poiInfoList = new ArrayList<>();

    /**
     * Old markers are removed from the map and the list even when poilist is null, so null simply
     * clears them. Each new marker carries its POIInfo through setObject, so the source item can
     * be read back from the marker.
     */
    public void updatePOIInfoList(ArrayList<GetPoiInfoList.POIInfo> poilist, BitmapDescriptor bb, boolean isZoomToSpan) {
        for (Marker poiInfo : poiInfoList) {
            poiInfo.remove();
        }
        poiInfoList.clear();
        if (poilist != null) {
            // A null icon falls back to the default POI drawable.
            if (bb == null)
                bb = BitmapDescriptorFactory.fromResource(R.drawable.icon_poi_marker);
            ArrayList<LatLng> latlnglist = new ArrayList<>();
            for (int i = 0, j = poilist.size(); i < j; i++) {
                GetPoiInfoList.POIInfo poiInfo = poilist.get(i);
                // LatLng takes latitude first, so gYaxis is the latitude and gXaxis the longitude.
                LatLng latLng = new LatLng(poiInfo.gYaxis, poiInfo.gXaxis);
                Marker marker = this.addMarker(latLng, poiInfo.poiName, "", false, false, bb);
                marker.setObject(poiInfo);
                poiInfoList.add(marker);
                latlnglist.add(latLng);
            }
            if (isZoomToSpan)
                this.zoomToSpan(latlnglist, 5);
        }
    }

    /**
     * Prize markers keyed by position, so at most one marker is kept per coordinate.
     */
    public Map<LatLng, Marker> markerPrizes = new HashMap<>();

    /**
     * Synchronized so two refreshes cannot interleave clearing and filling markerPrizes; a null
     * list leaves the current prize markers in place.
     */
    public synchronized void updatePrizesToMap(ArrayList<GaodePolymerization> gaodePrizes) {
        if (gaodePrizes != null) {
            //首先删除之前的Markers并清空存储Markers的Links
            Set<LatLng> oldLatLng = markerPrizes.keySet();
            Iterator<LatLng> iter = oldLatLng.iterator();
            // Removing through the keySet iterator also deletes the map entry, so the map is empty
            // before new markers are added.
            while (iter.hasNext()) {
                markerPrizes.get(iter.next()).remove();
                iter.remove();
            }

            for (GaodePolymerization prize : gaodePrizes) {
                LatLng latLng = prize.getOptions().getPosition();
                Marker marker = mAMap.addMarker(prize.getOptions());
                // When two prizes share a position, the later marker replaces the earlier one in
                // the map, and the earlier one is taken off the view.
                Marker previous = markerPrizes.put(latLng, marker);
                if (previous != null)
                    previous.remove();
            }
            System.gc();
        }

    }


    // 行程路线轨迹中的所有poi点集合
    private ArrayList<Marker> lineTravelList = new ArrayList<>();
    private Polyline polyline;

    /**
     * Removes the previous route line and stop markers, then adds one marker per usable stop and
     * joins the stops in list order with a single line.
     */
    public void updateLineTravel(final ArrayList<FormatPlan> mFormatPlans) {
        if (polyline != null) {
            polyline.remove();
        }
        Iterator<Marker> iter = lineTravelList.iterator();
        while (iter.hasNext()) {
            Marker marker = iter.next();
            marker.remove();
            iter.remove();
        }
        if (mFormatPlans != null) {
            ArrayList<LatLng> latlnglist = new ArrayList<>();
            FormatPlan tripData;
            for (int i = 0, s = mFormatPlans.size(); i < s; i++) {
                tripData = mFormatPlans.get(i);
                // Stops with a blank or exactly "0" coordinate string are skipped, so they get no
                // marker and do not bend the line; other strings go to Double.parseDouble, which
                // throws on non-numeric text.
                if (TextUtils.isEmpty(tripData.gXaxis) || TextUtils.isEmpty(tripData.gYaxis)
                        || "0".equals(tripData.gXaxis) || "0".equals(tripData.gYaxis))
                    continue;
                double Xaxis = Double.parseDouble(tripData.gXaxis);
                double Yaxis = Double.parseDouble(tripData.gYaxis);
                LatLng latLng = new LatLng(Yaxis, Xaxis);
                latlnglist.add(latLng);
                String NumberStr = tripData.getIndex();
                Bitmap bm = null;
                // The icon is rendered from a view showing the day number and the stop's index
                // over the flag drawable.
                bm = ViewToBitmaputil.ViewToBitmap(mContext, tripData.daysNo, NumberStr,
                        R.drawable.qizi, "normal");
                Marker marker = this.addMarker(latLng, tripData.placeName, "", false, false, BitmapDescriptorFactory.fromBitmap(bm));
                marker.setObject(tripData);
                lineTravelList.add(marker);
            }
            // 0xAAFF0000 is ARGB, red at alpha 0xAA, drawn 4 px wide; if every stop was skipped
            // the line is empty and zoomToSpan returns false.
            polyline = this.addPolyline(latlnglist, 0xAAFF0000, 4, false);
            this.zoomToSpan(latlnglist, 5);
        }
    }

    private Polyline groupPolyline;
    private ArrayList<Marker> groupPlanList = new ArrayList<>();

    /**
     * Like updateLineTravel for group plans, but coordinates are already numbers, no entry is
     * skipped and markers are numbered from 1 in list order.
     */
    public void updateGroupPlanList(ArrayList<GroupPlan> planlist) {
        if (groupPolyline != null)
            groupPolyline.remove();
        Iterator<Marker> iter = groupPlanList.iterator();
        while (iter.hasNext()) {
            Marker marker = iter.next();
            marker.remove();
            iter.remove();
        }
        if (planlist != null) {
            GroupPlan groupPlan;
            ArrayList<LatLng> lineList = new ArrayList<>();
            for (int i = 0, j = planlist.size(); i < j; i++) {
                groupPlan = planlist.get(i);
                double Xaxis = groupPlan.xaxis;
                double Yaxis = groupPlan.yaxis;
                LatLng latLng = new LatLng(Yaxis, Xaxis);
                String str = String.valueOf(i + 1);
                BitmapDescriptor bb = BitmapDescriptorFactory.fromBitmap(ViewToBitmaputil.ViewToBitmap2(mContext, str));
                // Title is the start date and snippet the place; anchor v 0.9 puts the position at
                // 90% of the icon's height instead of its bottom edge.
                Marker marker = this.addMarker(latLng, groupPlan.startDate, groupPlan.group_place, false, false, bb, 0.5f, 0.9f);
                marker.setObject(groupPlan);
                groupPlanList.add(marker);
                lineList.add(latLng);
            }
            // Line width is 3 dp converted to pixels in the theme colour, and the camera fit uses
            // 100 px padding.
            groupPolyline = this.addPolyline(lineList, mContext.getResources().getColor(R.color.themeColor), dp2px(3), false);
            this.zoomToSpan(lineList, 100);
        }
    }

    private ArrayList<Marker> poiList = new ArrayList<>();

    /**
     * Same replace-and-draw cycle as updatePOIInfoList, for POIInfo items titled with formatname,
     * with 100 px padding when zooming.
     */
    public void updatePOIList(ArrayList<POIInfo> scenerylist, BitmapDescriptor bb, boolean isZoomToSpan) {
        for (Marker poiInfo : poiList) {
            poiInfo.remove();
        }
        poiList.clear();
        if (scenerylist != null) {
            if (bb == null)
                bb = BitmapDescriptorFactory.fromResource(R.drawable.icon_poi_marker);
            ArrayList<LatLng> latlnglist = new ArrayList<>();
            for (int i = 0, j = scenerylist.size(); i < j; i++) {
                POIInfo sceneryInfo = scenerylist.get(i);
                LatLng latLng = new LatLng(sceneryInfo.gYaxis, sceneryInfo.gXaxis);
                Marker marker = this.addMarker(latLng, sceneryInfo.formatname, "", false, false, bb);
                marker.setObject(sceneryInfo);
                poiList.add(marker);
                latlnglist.add(latLng);
            }
            if (isZoomToSpan)
                this.zoomToSpan(latlnglist, 100);
        }
    }
}
