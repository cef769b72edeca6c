/*
 * Shows one trip's stops on an AMap map and, on request, nearby POIs around a chosen point.
 * onCreate sets up the views and then the map. When the map finishes loading, onMapLoaded zooms to
 * 16, reveals the more button and posts message 513. The handler then fetches the plan for the
 * "formatId" extra, drops stops without coordinates, numbers the stops within each day and passes
 * them to the marker manager. The more dialog reports back through the same handler with message
 * 4, whose POI query replaces poiList and redraws the markers; getInfoWindow builds a popup
 * according to whether a marker carries a POI or a plan stop.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseMapActivity;
import com.nornetra.ejy.app.MarkerOptionsManager;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.dialog.MoreMenuDialog;
import com.nornetra.ejy.home.location.model.FormatPlan;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.model.GetPoiInfoMap;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.ZoomControlsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程地图
 */
@SuppressLint("HandlerLeak")
public class TourismLineMapActivity extends BaseMapActivity implements
        LocationSource, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,ZoomControlsView.OnCameraChangeListener {

    /**
     * Starts hidden and is only shown in onMapLoaded, so no POI request can be posted before the
     * map is ready.
     */
    private ImageView btMore;// 更多按钮
    private MoreMenuDialog dialogMore;//更多弹出框

    private TextView mTitle;
    private ZoomControlsView zcvMap;// 地图缩放视图
    /**
     * Set only by the message 4 response; the refresh button prefers these markers over the trip
     * stops whenever the list is non-empty.
     */
    private ArrayList<GetPoiInfoList.POIInfo> poiList;//周边游列表
    /**
     * Cleared and refilled on each successful plan response, so markers never mix stops from two
     * responses.
     */
    private ArrayList<FormatPlan>  travelList=new ArrayList<FormatPlan>();
    /**
     * Toggled by the refresh button: true means the next press zooms in on the user, false means
     * it restores the earlier view.
     */
    private boolean zoomFlag = true;//控制是否地图缩放，默认缩放
    /**
     * Holds the zoom from before the zoom-in, so the second press returns to it, e.g. 16 after
     * onMapLoaded.
     */
    private float myzoom;//记录用户地图缩放时倍数
    /**
     * Read from the intent extra "formatId" and sent with the 513 plan request.
     */
    private String formatId;//行程ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourism_line_map);
        // init must run first because initMap attaches a listener to btMore, which init looks up;
        // reversing them would leave btMore null.
        init();
        initMap(savedInstanceState);

    }

    /**
     * 控件初始化
     */
    public void init() {
        setActionBarLayout(findViewById(R.id.actionBar));
        mTitle = (TextView) findViewById(R.id.tv_title);
        btMore = (ImageView) findViewById(R.id.bt_more);
        btMore.setVisibility(View.INVISIBLE);
        formatId=getIntent().getStringExtra("formatId");
        // The loading view shown here is dismissed by the plan request's success or error
        // callback.
        showLoading();
        mTitle.setText("行程地图");
    }

    /**
     * 地图初始化
     *
     * @param savedInstanceState
     */
    public void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.mapView);
        // 创建地图
        mapView.onCreate(savedInstanceState);
        zcvMap = (ZoomControlsView) findViewById(R.id.zcv_map);
        aMap = mapView.getMap();
        // Every marker change in this class goes through this manager, which is bound to this map
        // instance.
        mManager = new MarkerOptionsManager(this, aMap);// 初始化标注管理类
        // Stroke width 0 and a fill with alpha 0 hide the accuracy circle, so only the gps_point
        // icon marks the user.
        MyLocationStyle myLocationStyle = new MyLocationStyle().myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.gps_point)).strokeColor(Color.argb(180, 3, 145, 255)).strokeWidth(0)
                .radiusFillColor(Color.argb(0, 0, 0, 180));// 自定义系统定位小蓝点
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置地图模式为普通模式
        aMap.setTrafficEnabled(false);// 关闭交通状况
        // Registering this class as the location source makes the map call activate and
        // deactivate, which set and clear mListener.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
        aMap.setInfoWindowAdapter(this);
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setScaleControlsEnabled(true);//比例尺
        mUiSettings.setZoomControlsEnabled(false);//缩放放大缩小按钮
        mUiSettings.setCompassEnabled(false); 
        mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        zcvMap.setMapView(mapView, this);//缩放视图
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManager.updatePOIInfoList(null, null, true);
                // The dialog is created once and reused; it is given the handler, through which
                // menu choices reach handleMessage.
                if (dialogMore == null)
                    dialogMore = new MoreMenuDialog(TourismLineMapActivity.this,
                            R.style.MyMoreDialog, handler);
                dialogMore.show();
            }
        });
        aMap.setOnMapLoadedListener(this);// 地图载入监听
        aMap.setOnMapClickListener(this);// 地图点击监听
        aMap.setOnMarkerClickListener(this);// marker点击监听
        aMap.setOnInfoWindowClickListener(this);
        // 刷新定位
        findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips even when LocationUtils.myLocation is null and the camera stays
                // put, so the next press still takes the restore branch.
                if (zoomFlag) {
                    zoomFlag = false;
                    myzoom = aMap.getCameraPosition().zoom;
                    if (LocationUtils.myLocation != null)
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtils.myLocation.getLatitude(),
                            LocationUtils.myLocation.getLongitude()), aMap.getMaxZoomLevel()));
                } else {
                    zoomFlag = true;
                    // Restores the saved zoom, then redraws POI markers if any were loaded,
                    // otherwise the trip stops.
                    aMap.moveCamera( CameraUpdateFactory.zoomTo(myzoom));
                    if (poiList != null && !poiList.isEmpty()) {
                        mManager.updatePOIInfoList(poiList, null, true);
                    } else if(travelList!=null && travelList.size()>0){
                    	mManager.updateLineTravel(travelList);
                    }
                }
            }
        });
    }

    
    
    
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Location updates are forwarded only while the map has activated this source; after
        // deactivate mListener is null and they are dropped.
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Always null, because getInfoWindow supplies the whole popup view.
        return null;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getInfoWindow(final Marker marker) {
        // Stays null for markers whose object is missing or is neither a POIInfo nor a FormatPlan.
        View view = null;
        if (marker.getObject() != null) {//周边游点或行程点
        	if(marker.getObject() instanceof GetPoiInfoList.POIInfo){//周边游信息
        		final GetPoiInfoList.POIInfo poiInfo = (GetPoiInfoList.POIInfo) marker.getObject();
                view = getLayoutInflater().inflate(R.layout.pop_layout, null);
                TextView tv_loc_nam = (TextView) view.findViewById(R.id.tv_loc_nam);
                TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
                tv_loc_nam.setText(" " + poiInfo.poiName);
                tv_address.setText(" 地址:" + poiInfo.poiAddress);
                ImageView detail = (ImageView) view.findViewById(R.id.detail);
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        marker.hideInfoWindow();
                        // An isDetail of "1" opens the scenery detail page by poiId; any other
                        // value opens route planning with gYaxis as latitude and gXaxis as
                        // longitude.
                        if ("1".equals(poiInfo.isDetail)) {
                            Intent intent = new Intent(TourismLineMapActivity.this,
                                    SceneryDetailsActivity.class);
                            intent.putExtra("sceneryId", poiInfo.poiId);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(TourismLineMapActivity.this, RoutePlanningActivity.class);
                            intent.putExtra("poiId", poiInfo.poiId);
                            intent.putExtra("latitude", poiInfo.gYaxis);
                            intent.putExtra("longitude", poiInfo.gXaxis);
                            startActivity(intent);
                        }
                    }
                });
                // Tapping the popup body outside the detail icon only closes the popup.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        marker.hideInfoWindow();
                    }
                });
        	}else if(marker.getObject() instanceof FormatPlan){//Trip
        		final FormatPlan trip = (FormatPlan) marker.getObject();
        		view = getLayoutInflater().inflate(R.layout.activity_help_pop, null);
        		TextView tvDayNo =(TextView) view.findViewById(R.id.tvDayNo);
        		TextView tvAddr =(TextView) view.findViewById(R.id.tvAddr);
        		ImageView ivDL =(ImageView) view.findViewById(R.id.daohang);
        		tvDayNo.setText(convertDay(trip.daysNo));	
        		tvAddr.setText(trip.placeSort+"."+trip.placeName);
                ivDL.setOnClickListener(new View.OnClickListener() {//开始规划路径
                    @Override
                    public void onClick(View v) {
                    	Intent intent = new Intent(TourismLineMapActivity.this, RoutePlanningActivity.class);
                        // The coordinate strings are parsed here; the 513 loop already skipped
                        // empty and "0" values, but non-numeric text would throw
                        // NumberFormatException.
                        intent.putExtra("latitude",Double.parseDouble(trip.gYaxis));
                        intent.putExtra("longitude", Double.parseDouble(trip.gXaxis));
                        startActivity(intent);
                    }
                });
        	}
        } 
        return view;
    }

	/**
	 * 转换天数
	 * @param dayNo
	 * @return
	 */
	private String convertDay(String dayNo) {
		// Returned as 第一天 when dayNo has neither one nor two characters, e.g. an empty string; a
		// null dayNo throws at the length check.
		String no = "一";

		HashMap<String,String> map=new HashMap<String,String>();
		map.put("1", "一");
		map.put("2", "二");
		map.put("3", "三");
		map.put("4", "四");
		map.put("5", "五");
		map.put("6", "六");
		map.put("7", "七");
		map.put("8", "八");
		map.put("9", "九");
		map.put("0", "零");

		// A single digit maps directly, e.g. "7" gives 七 and so 第七天.
		if(dayNo.length()==1){
			no=map.get(dayNo);
		}else if(dayNo.length()==2){
			//第一位数字
			String dayNo1 = dayNo.substring(0, 1);
			//第二位数字
			String dayNo2 = dayNo.substring(1, 2);
			String dayNo21 = map.get(dayNo2);
			
			// A tens digit of "1" is dropped so that "12" gives 十二, not 一十二; "25" gives 二十五, "20"
			// gives 二十 and "10" gives 十.
			no="1".equals(dayNo1) ? "" : map.get(dayNo1);

			//如果第二位是零只加上"十"
			if("零".equals(dayNo21)){
				no+="十";
			}
			//如果第二位不是零
			else{
				no+="十"+dayNo21;
			}
		}

		return  "第"+no+"天";
	}

    
	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted by onMapLoaded once the map is ready.
			case 513://请求行程点
				showLoading(false);
				ClubFormatInfoUtils.getInstance().getFormatPlan(TourismLineMapActivity.this,formatId,new VolleyListener() {
					
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							if ("0".equals(jsonObj.optString("resCode"))) {
								travelList.clear();
								JSONArray resData=jsonObj.optJSONArray("resData");
								// A missing resData array counts as zero stops, so the manager is
								// called with an empty list.
								int count = resData == null ? 0 : resData.length();
								String daysNo = "";
								int j = 1;
					    		for(int i = 0; i<count; i++){
					    			String gXaxis = resData.optJSONObject(i).optString("gXaxis");
					    			String gYaxis = resData.optJSONObject(i).optString("gYaxis");
					    			// Stops with empty or "0" coordinates are skipped before
					    			// numbering, so they use no sequence number.
					    			if("".equals(gXaxis)||"0".equals(gXaxis)||"".equals(gYaxis)||"0".equals(gYaxis)){
					    				continue;
					    			}
					    			// The index restarts at 1 whenever daysNo changes, so days
					    			// 1,1,2 give indexes 1,2,1; this assumes entries arrive
					    			// grouped by day.
					    			if(!daysNo.equals(resData.optJSONObject(i).optString("daysNo"))){
					    				j = 1;
					    				daysNo = resData.optJSONObject(i).optString("daysNo");
					    			}
					    			FormatPlan  travelbean = new FormatPlan();
					    			travelbean.address = resData.optJSONObject(i).optString("address");
					    			travelbean.arriveTime = resData.optJSONObject(i).optString("arriveTime");
					    			travelbean.gXaxis = gXaxis;
					    			travelbean.gYaxis = gYaxis;
					    			travelbean.daysNo = resData.optJSONObject(i).optString("daysNo");
					    			travelbean.placeName = resData.optJSONObject(i).optString("placeName");
					    			travelbean.placeSort = resData.optJSONObject(i).optString("placeSort");
					    			travelbean.placeType = resData.optJSONObject(i).optString("placeType");
					    			travelbean.planDesc = resData.optJSONObject(i).optString("planDesc");
					    			travelbean.planId = resData.optJSONObject(i).optInt("planId");
					    			travelbean.planType = resData.optJSONObject(i).optInt("planType");
					    			travelbean.setIndex(String.valueOf(j));
					    			travelList.add(travelbean);
					    			j++;
					    		}
					    		 mManager.updateLineTravel(travelList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after both success and a JSON parse failure, so the loading view is
						// always dismissed.
						dismLoading();
					}
					
					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
					}
				});
				break;
			// The params map must hold numeric "xAxis" and "yAxis" strings plus "type" and "city";
			// a missing or non-numeric coordinate throws before any request is sent.
			case 4://更多
				showLoading(false);
				@SuppressWarnings("unchecked")
				Map<String, String> params = (HashMap<String, String>) msg.obj;
				double xAxis = Double.parseDouble(params.get("xAxis"));
				double yAxis = Double.parseDouble(params.get("yAxis"));
				// The same x/y pair is passed in both coordinate slots.
				POIRequestUtils.getInstance().getPoiInfoMap(
						TourismLineMapActivity.this, params.get("type"), "",
						params.get("city"), xAxis, yAxis, xAxis, yAxis,
						new VolleyListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								showShortToast("网络服务异常");
								dismLoading();
							}

							@Override
							public void onResponse(String response) {
								try {
									JSONObject jsonObj = new JSONObject(response);
									if ("0".equals(jsonObj.optString("resCode"))) {
										GetPoiInfoMap getPoiInfoMap = GsonUtils
												.parseJSON(response, GetPoiInfoMap.class);
										// Replacing poiList makes the refresh button redraw these
										// POIs instead of the trip stops.
										poiList = getPoiInfoMap.resData;
										mManager.updatePOIInfoList(poiList, null, true);
									} else {
										// A resCode other than "0" shows the message mapped from
										// errCode, and the markers are left unchanged.
										showShortToast(POIRequestUtils.getRrrCodeMsg(jsonObj
												.optString("errCode")));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								dismLoading();
							}
						});
				break;
			}
		}
	};

    @Override
    public void onCameraChange(CameraPosition position) {
       
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // showMarker is set in onMarkerClick, so tapping empty map closes the last tapped marker's
        // popup.
        if (showMarker != null) {
            showMarker.hideInfoWindow();
        }
    }

    @Override
    public void onMapLoaded() {
    	aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
    	 btMore.setVisibility(View.VISIBLE);
    	 handler.sendEmptyMessage(513);//请求行程点
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.setToTop();
        showMarker = marker;
        // Returning false lets the map's default marker-click handling run as well.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }
    
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
    	
    }

    
}
