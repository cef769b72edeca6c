/*
 * Abstract map fragment base that shows the user's position and loads route and point markers into
 * the map through mManager. Location updates and a wake lock run only between onResume and
 * onPause. Each resume also re-registers this fragment as the EntityManager listener and restyles
 * the location marker once aMap exists. getFormatPlan and getPoiInfoMap are protected helpers for
 * subclasses; each shows a loader, sends a request, parses the JSON reply and hands the list to
 * mManager. The host activity must be a LocationActivity, whose formatId the route request reads.
 */
package com.nornetra.ejy.home.line;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.MyLocationStyle;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseMapFragment;
import com.nornetra.ejy.home.location.EntityManager;
import com.nornetra.ejy.home.location.model.FormatPlan;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.model.GetPoiInfoMap;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.RoundImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLocation extends BaseMapFragment implements LocationSource, AMap.OnMapLoadedListener, EntityManager.EntityListener {
	/**
	 * Set by casting the host in onCreate, so placing this fragment in any other activity throws a
	 * ClassCastException there.
	 */
	protected LocationActivity activity;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Last route parsed by getFormatPlan, with per-day indices filled in.
	 */
	private ArrayList<FormatPlan> planList;
	/**
	 * Last POI list from getPoiInfoMap, replaced on each successful reply.
	 */
	private ArrayList<GetPoiInfoList.POIInfo> listData;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (LocationActivity) mActivity;
		PowerManager powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
		// Created once here, then acquired in onResume and released in onPause so the two calls
		// stay paired across every pause and resume.
		wakeLock = powerManager.newWakeLock(6, "My Lock");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		wakeLock.acquire();
		isFirstLocation = true;
		LocationUtils.start(1000, false, this);
		EntityManager.getInstance().onResume();
		EntityManager.getInstance().setEntityListener(this);
		// On an early resume the map may not exist yet, so the marker style is applied only when
		// aMap is non-null.
		if (aMap != null) {
			locationStyle();
		}
	}
	
	@Override
	public void onPause() {
		// Updates stop before the wake lock is released and super runs last, the reverse of
		// onResume.
		LocationUtils.stop();
		wakeLock.release();
		super.onPause();
	}
	
	/**
	 * 获取标准线路.
	 */
	protected void getFormatPlan(){
		showLoading(false);
			ClubFormatInfoUtils.getInstance().getFormatPlan(mActivity, activity.formatId, new VolleyListener() {
				
				@SuppressWarnings({ "rawtypes", "unchecked" })
				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String resCode = jsonObj.optString("resCode");
						// Only resCode "0" is handled; any other code leaves planList and the map
						// unchanged and just hides the loader.
						if("0".equals(resCode)){
							Type type = new TypeToken<ArrayList<FormatPlan>>(){}.getType();
							planList = (ArrayList) GsonUtils.parseJSONArray(jsonObj.optJSONArray("resData").toString(), type);
							if(planList != null && !planList.isEmpty()){
								String daysNo = "";
								// Stop counter within one day; stops without coordinates get no
								// index and do not advance it.
								int i = 1;
								for(FormatPlan item : planList){
									// A stop whose coordinates are empty or "0" has no map
									// position, so it is left out of the numbering.
									if(!"".equals(item.gXaxis) && !"0".equals(item.gXaxis) && !"".equals(item.gYaxis) && !"0".equals(item.gYaxis)){
										// Numbering restarts at 1 whenever daysNo differs from the
										// previous positioned stop, e.g. days 1, 1, 2, 2 get
										// indices 1, 2, 1, 2.
										if(daysNo.equals(item.daysNo))
											item.setIndex(String.valueOf(i));
										else{
											daysNo = item.daysNo;
											i = 1;
											item.setIndex(String.valueOf(i));
										}
										i++;
									}
								}
							}
							// If mManager is still null when the reply arrives, the parsed route
							// is kept in planList but not drawn.
							if(mManager != null)
								mManager.updateLineTravel(planList);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after both parsed and malformed replies, so the loader closes either
					// way.
					dismLoading();
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					showShortToast("网络服务异常");
					dismLoading();
				}
			});
	}
	
	/**
	 * 根据类型获取所需的点标记.美食，厕所，景点或其他等.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	protected void getPoiInfoMap(String type){
		// Without a known fix the call does nothing at all: no loader, no request and no message.
		if(LocationUtils.myLocation != null){
			showLoading(false);
			final double xAxis = LocationUtils.myLocation.getLongitude();
			final double yAxis = LocationUtils.myLocation.getLatitude();
			// The current position is sent as both coordinate pairs of the request, along with the
			// saved city name and an empty string.
			POIRequestUtils.getInstance().getPoiInfoMap(mActivity, type, "", SharedPreferencesUtil.getCityName(mActivity), xAxis, yAxis,xAxis,yAxis, new VolleyListener() {
				
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json=new JSONObject(response);
						String resCode=json.optString("resCode");
						if(!"0".equals(resCode)){
							showShortToast("找不到这样的点");
						}else{
							GetPoiInfoMap getPoiInfoMap = GsonUtils.parseJSON(response, GetPoiInfoMap.class);
							listData = getPoiInfoMap.resData;
							// The list is handed to the map even when empty, before the
							// empty-result toast.
							mManager.updatePOIInfoList(listData,null, true);
							if(listData.isEmpty()){
								showShortToast("附近找不到这样的点");
							}
						}
					} catch (JSONException e) {
						dismLoading();
						e.printStackTrace();
					}
					dismLoading();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					showShortToast("网络服务异常");
					dismLoading();
				}
			});
		}
	}
	
	
	/**
	 * 设置定位标记样式和数据.
	 */
	private void locationStyle(){
		// The marker view is inflated anew each time the style is applied; the image loader then
		// fills its avatar.
		final View myLocation = mInflater.inflate(R.layout.layout_entity_m, null);
		RoundImageView headView = (RoundImageView) myLocation.findViewById(R.id.picture);
		String userImg = SharedPreferencesUtil.getUserImg(mActivity);
		ImageLoaderUtils.getInstance().loadImageListener(headView, userImg, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String url, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String url, View view, FailReason reason) {
				// Failure still sets the style, so the marker appears even without the avatar; a
				// zero stroke width and an alpha-0 fill hide the accuracy circle.
				MyLocationStyle myLocationStyle = new MyLocationStyle()
				.strokeColor(Color.argb(180, 3, 145, 255))
				.strokeWidth(0)
				.radiusFillColor(Color.argb(0, 0, 0, 180))
				.myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));
				aMap.setMyLocationStyle(myLocationStyle);
			}
			
			@Override
			public void onLoadingComplete(String url, View view, Bitmap bitmap) {
				// Identical to the failure branch; it only runs once the avatar load has finished.
				MyLocationStyle myLocationStyle = new MyLocationStyle()
				.strokeColor(Color.argb(180, 3, 145, 255))
				.strokeWidth(0)
				.radiusFillColor(Color.argb(0, 0, 0, 180))
				.myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));
				aMap.setMyLocationStyle(myLocationStyle);
			}
			
			@Override
			public void onLoadingCancelled(String url, View view) {
				
			}
		});
	}
}
