/*
 * Plans up to three driving routes on an AMap view, from the device's cached location to the
 * coordinates passed in the intent. It lists them in a grid, draws the chosen route and passes
 * that choice to a navigation screen. Once the map loads, or a new intent arrives, onMapLoaded or
 * onNewIntent resets state and calls planRoute(0). Each successful callback stores the first path
 * under index and chains the next query, with strategy 0, then 4, then 2. After the third result,
 * or on the first failure, the grid adapter is built with position 0 selected and loading is
 * dismissed. The adapter's getView adds the selected overlay to the map and removes every other
 * one.
 */
package com.nornetra.ejy.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseMapActivity;
import com.nornetra.ejy.app.DrivingRouteOverlay;
import com.nornetra.ejy.home.location.LocationNaviActivity;
import com.nornetra.ejy.utils.LocationUtils;

import java.text.DecimalFormat;

public class RoutePlanningActivity extends BaseMapActivity implements RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener {

    protected TextureMapView mapView;
    protected AMap aMap;
    protected LatLonPoint mStartPoint;
    protected LatLonPoint mEndPoint;
    protected RouteSearch routeSearch;
    private GridView gridView;
    private Button btnNavi;

    /**
     * routeOverlays and ways share the keys 0..2, which match the order of MyAdapter.names and of
     * the chained queries.
     */
    private SparseArray<DrivingRouteOverlay> routeOverlays = new SparseArray<>();
    private SparseArray<DrivePath> ways = new SparseArray<>();
    /**
     * Key of the query now in flight; it is advanced only after a result has been stored under it.
     */
    private int index = 0;

    private String poiId;
    private String groupCode;
    private String meetingNo;
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_planning);
        init();
        initMap(savedInstanceState);
    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.actionBar));

        gridView = (GridView) findViewById(R.id.gridView);
        btnNavi = (Button) findViewById(R.id.btnNavi);

        // The activity itself receives the async results, through onDriveRouteSearched.
        routeSearch = new RouteSearch(RoutePlanningActivity.this);
        routeSearch.setRouteSearchListener(RoutePlanningActivity.this);

        Intent data = getIntent();
        poiId = data.getStringExtra("poiId");
        groupCode = data.getStringExtra("groupCode");
        meetingNo = data.getStringExtra("meetingNo");
        // A missing extra leaves the coordinate at 0, so the end point becomes (0, 0).
        latitude = data.getDoubleExtra("latitude", 0);
        longitude = data.getDoubleExtra("longitude", 0);

        // Without a cached location, mStartPoint stays null here; in onNewIntent it keeps its
        // previous value.
        if (LocationUtils.myLocation != null)
            mStartPoint = new LatLonPoint(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude());
        mEndPoint = new LatLonPoint(latitude, longitude);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoutePlanningActivity.this.finish();
            }
        });

        btnNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until at least one route is stored, or when both meetingNo and
                // poiId are empty. meetingNo takes precedence over poiId.
                if (routeOverlays != null && routeOverlays.size() > 0) {
                    if (!TextUtils.isEmpty(meetingNo)) {
                        Intent to = new Intent(RoutePlanningActivity.this, LocationNaviActivity.class);
                        to.putExtra("meetingNo", meetingNo);
                        to.putExtra("latitude", latitude);
                        to.putExtra("longitude", longitude);
                        // Passes the grid position 0–2, not the query strategy. Picking "时间最短"
                        // sends 1, although its query used strategy 4.
                        to.putExtra("mode", selectPosition);
                        startActivity(to);
                    } else if (!TextUtils.isEmpty(poiId)) {
                        Intent to = new Intent(RoutePlanningActivity.this, NaviActivity.class);
                        to.putExtra("poiId", poiId);
                        to.putExtra("latitude", latitude);
                        to.putExtra("longitude", longitude);
                        to.putExtra("groupCode", groupCode);
                        to.putExtra("mode", selectPosition);
                        startActivity(to);
                    }
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row already selected is ignored. Setting a new adapter reruns
                // getView for every row, which redraws the map so that only the newly selected
                // route shows.
                if (selectPosition != position) {
                    selectPosition = position;
                    gridView.setAdapter(new MyAdapter());
                }
            }
        });
    }

    @Override
    protected void initMap(Bundle savedInstanceState) {
        mapView = (TextureMapView) findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // Keeps an existing map object if initMap is called again on this instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        // Route planning starts from the load callback, so overlays are only drawn after the map
        // is ready.
        aMap.setOnMapLoadedListener(RoutePlanningActivity.this);

        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        poiId = intent.getStringExtra("poiId");
        groupCode = intent.getStringExtra("groupCode");
        meetingNo = intent.getStringExtra("meetingNo");
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);

        if (LocationUtils.myLocation != null)
            mStartPoint = new LatLonPoint(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude());
        mEndPoint = new LatLonPoint(latitude, longitude);

        // Clears the map and both arrays before the chain restarts, so routes from the previous
        // destination are neither shown nor listed.
        index = 0;
        aMap.clear();
        routeOverlays.clear();
        ways.clear();
        planRoute(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // Unlike onNewIntent, this reset does not call aMap.clear().
        index = 0;
        routeOverlays.clear();
        ways.clear();
        planRoute(0);
    }

    /**
     * 开始搜索路径规划方案
     */
    private void planRoute(int mode) {
        // Only the first query in the chain shows the loading indicator. Strategies 4 and 2 run
        // under the same indicator until the chain ends.
        if (mode == 0)
            showLoading(true);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, mode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                // Only the first path of each result is kept; any alternative paths are ignored.
                DrivePath drivePath = result.getPaths().get(0);
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(RoutePlanningActivity.this, aMap, drivePath, result.getStartPos(), result.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisibility(false);
                drivingRouteOverlay.setIsColorfulline(true);// 是否用颜色展示交通拥堵情况

                // Both arrays get the same key, so getView can pair a path with its overlay.
                ways.put(index, drivePath);
                routeOverlays.put(index, drivingRouteOverlay);

                // The chain runs index 0 → strategy 4, then index 1 → strategy 2, then index 2 →
                // show the grid. At most three queries are sent.
                if (index == 0) {
                    index++;
                    planRoute(4);// 时间最短
                } else if (index == 1) {
                    index++;
                    planRoute(2);// 距离最短
                } else {
                    selectPosition = 0;
                    gridView.setAdapter(new MyAdapter());
                    dismLoading();
                }
            } else {
                // An empty result ends the chain early. For example, if the second query returns
                // no path, the grid lists only the single route stored under key 0.
                selectPosition = 0;
                gridView.setAdapter(new MyAdapter());
                dismLoading();
            }
        } else {
            // An error code also ends the chain, and whatever was stored so far is listed.
            selectPosition = 0;
            gridView.setAdapter(new MyAdapter());
            dismLoading();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {

    }

    /**
     * Shared by the grid click handler, getView and the navigation button; it is reset to 0
     * whenever a chain ends.
     */
    private int selectPosition = 0;

    class MyAdapter extends BaseAdapter {

        private String[] names = {"默认规划", "时间最短", "距离最短"};

        @Override
        public int getCount() {
            // Ranges from 0 to 3. Routes are stored in key order and the chain stops at the first
            // failure, so the keys are always 0..count-1 and a grid position can be used directly
            // as a key.
            return ways == null ? 0 : ways.size();
        }

        @Override
        public DrivePath getItem(int position) {
            return ways.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The view is inflated without a parent. The ViewHolder constructor then stores
                // itself as the view's tag, so its reference need not be kept.
                convertView = getLayoutInflater().inflate(R.layout.grid_item_of_route_plan, null);
                new ViewHolder(convertView);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();

            // 赋值
            DrivePath item = getItem(position);
            DrivingRouteOverlay drivingRouteOverlay = routeOverlays.get(position);

            holder.tvName.setText(names[position]);

            // Distance is in metres and duration in seconds.
            float distance = item.getDistance();
            long duration = item.getDuration();

            // 12345 m gives "12.35公里" and 1500 gives "1.50公里". Exactly 1000 is not above the
            // threshold, so it prints as "1000.0米" from the float.
            if (distance > 1000) {
                holder.tvDistance.setText(new DecimalFormat("#.00").format(distance / 1000) + "公里");
            } else {
                holder.tvDistance.setText(distance + "米");
            }
            // 3725 s gives 62 minutes, shown as "1小时2分钟". 7200 s drops the zero remainder and
            // shows "2小时". Leftover seconds are dropped above one minute, so 125 s shows "2分钟". A
            // duration of 0 leaves the text empty.
            if (duration >= 3600) {
                long temp = duration / 60;
                String hour = (temp / 60) + "小时";
                String time = (temp % 60) > 0 ? (temp % 60) + "分钟" : "";
                holder.tvTime.setText(hour + time);
            } else if (duration >= 60) {
                String minutes = (duration / 60) > 0 ? (duration / 60) + "分钟" : "";
                holder.tvTime.setText(minutes);
            } else {
                String seconds = duration > 0 ? duration + "秒" : "";
                holder.tvTime.setText(seconds);
            }

            // Drawing a row also changes the map. The selected route is removed and added again,
            // then zoomed to, while every unselected route is removed.
            if (position == selectPosition) {
                holder.layoutBg.setSelected(true);
                holder.tvName.setSelected(true);
                holder.tvTime.setSelected(true);
                holder.tvDistance.setSelected(true);
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            } else {
                holder.layoutBg.setSelected(false);
                holder.tvName.setSelected(false);
                holder.tvTime.setSelected(false);
                holder.tvDistance.setSelected(false);
                drivingRouteOverlay.removeFromMap();
            }

            return convertView;
        }

    }

    /**
     * Caches a row's child views. The constructor stores the holder as the row's tag, which
     * getView reads back for recycled rows.
     */
    class ViewHolder {
        LinearLayout layoutBg;
        TextView tvName;
        TextView tvTime;
        TextView tvDistance;

        ViewHolder(View convertView) {
            layoutBg = (LinearLayout) convertView.findViewById(R.id.layoutBg);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);

            convertView.setTag(this);
        }
    }
}
