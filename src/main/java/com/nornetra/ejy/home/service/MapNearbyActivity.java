/*
 * Shows points of interest of one category near the user's location on a map, with a bottom drawer
 * list that slides open and closed. Once the map has loaded, a paged request is sent. It is built
 * from the query of the category's URL plus the location, a radius and a page size. Each page of
 * results is added to a flat list for the adapter and also stored by page index. The Handler's
 * message codes run all follow-up UI work: restarting paging, loading the next page, showing
 * errors and redrawing markers for the page scrolled to in the list. Tapping a marker switches the
 * list to that POI's details and replaces the marker with an enlarged icon; tapping it again or
 * the map goes back to the list.
 */
package com.nornetra.ejy.home.service;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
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
import com.nornetra.ejy.home.adapter.POIDetailsAdapter;
import com.nornetra.ejy.home.adapter.POIListAdapter;
import com.nornetra.ejy.home.model.POIAllItemData;
import com.nornetra.ejy.home.model.POIInfo;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.DrawerLinearLayout;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.ejy.widget.ZoomControlsView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MapNearbyActivity extends BaseMapActivity implements
		View.OnClickListener, AMap.OnMapLoadedListener, LocationSource,
		AMap.OnMarkerClickListener, AMap.OnMapClickListener,
		ZoomControlsView.OnCameraChangeListener {
	protected TextureMapView mapView;
	/**
	 * The tapped list marker, hidden while its enlarged copy showMarker is on the map; it is made
	 * visible again whenever details close.
	 */
	private Marker miniMarker;
	private POIAllItemData poiItem;
	private Button btnSee;
	private DrawerLinearLayout layoutList;
	private ListView mListView;
	private POIListAdapter mAdapter;
	/**
	 * True while the list shows one POI's details instead of the paged list; it stops page-change
	 * marker redraws.
	 */
	private boolean showDetails = false;
	/**
	 * Every POI loaded so far across all pages, in load order; it backs the list adapter.
	 */
	private ArrayList<POIInfo> mData = new ArrayList<POIInfo>();
	/**
	 * Next page number to request, 1-based; message 1112 increments it after each successful load.
	 */
	private int pages = 1;
	private String cityName;
	/**
	 * Set by the touch listener when a next-page load starts, so another upward drag cannot start
	 * a second load before this one finishes.
	 */
	private boolean isloading = false;
	private boolean isScrollBottom = false;
	/**
	 * Touch tracking for the list: yLast is the y of ACTION_DOWN and yDistance is the signed drag
	 * since then, negative when dragging up.
	 */
	private float yLast;
	private float yDistance;
	/**
	 * Items from each loaded page, keyed by 0-based page index, so the map only has to draw one
	 * page's markers at a time.
	 */
	private SparseArray<ArrayList<POIInfo>> mPage = new SparseArray<ArrayList<POIInfo>>();
	/**
	 * 0-based index of the page whose markers are on the map, taken from the list's first visible
	 * position.
	 */
	private int page = 0;
	boolean isService = false;
	private ZoomControlsView zcvMap;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 1111 restarts from page 1, 1113 loads the next page, 1112 follows a
			// successful page, 1110 a failed or empty first page, 1109 a failed or empty later
			// page, 1114 redraws markers.
			switch (msg.what) {
			case 1110:
				// The first page failed, so the drawer closes and all POI markers are cleared; the
				// adapter is reset to whatever mData holds.
				showLayoutList(false);
				if (showMarker != null) {
					showMarker.remove();
					showMarker = null;
				}
				mAdapter.setList(mData);
				mManager.updatePOIList(null, null, true);
				showShortToast((String) msg.obj);
				dismLoading();
				isloading = false;
				break;
			case 1111:
				// Resets both counters so the response is treated as page 1 and replaces earlier
				// results.
				pages = 1;
				page = 0;
				getPoiInfoList(true);
				break;
			case 1112:
				showLayoutList(true);
				if (showMarker != null) {
					showMarker.remove();
					showMarker = null;
				}
				// The callback reads pages before this increment, so the response for page n is
				// stored under n-1 before pages moves to n+1.
				pages = pages + 1;
				isloading = false;
				break;

			case 1113:
				// Passing false skips the loading dialog for next-page loads.
				getPoiInfoList(false);
				break;
			case 1109:
				// A later page failed or was empty: only a toast appears, and the markers and list
				// already shown stay as they are.
				showShortToast((String) msg.obj);
				dismLoading();
				isloading = false;
				break;
			case 1114:
				// Redraw the markers of the currently visible page
				if (showDetails) {
					mListView.setAdapter(mAdapter);
					showDetails = false;
					if (miniMarker != null) {
						miniMarker.setVisible(true);
						miniMarker = null;
					}
					if (showMarker != null) {
						showMarker.remove();
						showMarker = null;
					}
				}
				// The marker icon is a 26dp view filled with the category icon, falling back to
				// the default POI drawable; if the image fails, the page is drawn with no
				// descriptor.
				final ImageView imgSmall = new ImageView(MapNearbyActivity.this);
				int w = dp2px(26);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, w);
				imgSmall.setLayoutParams(lp);
				ImageLoaderUtils.getInstance().loadImageListener(imgSmall,
						poiItem.menu_icon, R.drawable.icon_poi_marker,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String url, View img) {

							}

							@Override
							public void onLoadingFailed(String url, View img,
									FailReason reason) {
								mManager.updatePOIList(mPage.get(page), null,
										true);
								dismLoading();
							}

							@Override
							public void onLoadingComplete(String url,
									View img, Bitmap bitmap) {
								mManager.updatePOIList(mPage.get(page),
										BitmapDescriptorFactory
												.fromView(imgSmall), true);
								dismLoading();
							}

							@Override
							public void onLoadingCancelled(String url,
									View img) {

							}
						});
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_nearby);
		// init must run first because initMap uses the views it looks up (zcvMap, btnSee,
		// layoutList, mListView).
		init();
		initMap(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		Intent i = getIntent();
		// The "poi" extra is required: its menu_name is read two lines down, so a missing extra
		// throws here.
		poiItem = (POIAllItemData) i.getSerializableExtra("poi");
		isService = i.getBooleanExtra("isService", false);
		cityName = i.getStringExtra("city");
		((TextView) findViewById(R.id.tv_title)).setText(poiItem.menu_name);
		zcvMap = (ZoomControlsView) findViewById(R.id.zcv_map);
		layoutList = (DrawerLinearLayout) findViewById(R.id.layoutList);
		// Half the screen height is the drawer's fully open height; the drawer starts open at that
		// height.
		height = screenHeight() / 2;
		layoutList.getLayoutParams().height = height;
		layoutList.requestLayout();
		mListView = (ListView) layoutList.findViewById(R.id.listview);
		btnSee = (Button) findViewById(R.id.btnSee);
		mAdapter = new POIListAdapter(this, isService);
		mListView.setAdapter(mAdapter);
		layoutList.setAssociatedListView(mListView);
	}

	@Override
	protected void initMap(Bundle savedInstanceState) {
		mapView = (TextureMapView) findViewById(R.id.mapView);
		// The MapView must receive onCreate with the saved state before getMap is called.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		mManager = new MarkerOptionsManager(this, aMap);
		locationStyle();
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		aMap.setOnMapLoadedListener(this);
		aMap.setLocationSource(this);
		// Enabling my-location with this as the LocationSource makes the map call activate with a
		// listener that receives fixes.
		aMap.setMyLocationEnabled(true);
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setMyLocationButtonEnabled(false);
		zcvMap.setMapView(mapView, this);
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return true;
			}
		});
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.location_map).setOnClickListener(this);
		btnSee.setOnClickListener(this);
		layoutList
				.setOnPullDownListener(new DrawerLinearLayout.OnPullDownListener() {
					@Override
					public void pullDown(boolean layoutPull) {
						// The pull-down gesture closes the drawer only when it is fully open.
						if (layoutList.getHeight() >= height) {
							showLayoutList(false);
						}
					}

					@Override
					public void pullUp(boolean pull, int firstV) {
						isScrollBottom = pull;
						// 10 items per page
						int temp = firstV / 10;
						if (temp != page && !showDetails) {
							page = temp;
							handler.sendEmptyMessage(1114);
						}
					}
				});
		// Pulling up at the bottom of the list loads the next page
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					yDistance = 0;
					yLast = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					final float yMove = ev.getY();
					yDistance = yMove - yLast;
					break;
				case MotionEvent.ACTION_UP:
					// A next-page load needs three things: an upward drag of more than 20dp, the
					// list at its bottom and no load already running.
					if (yDistance < -dp2px(20) && !isloading && isScrollBottom) {
						isloading = true;
						handler.sendEmptyMessage(1113);
					}
					break;
				default:
					break;
				}
				// Returns false so the ListView still gets the touch and scrolls as usual.
				return false;
			}
		});
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {
		mListener = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null) {
			// The bearing is set to zero before the fix is passed on to the map's location
			// listener.
			amapLocation.setBearing(0);
			mListener.onLocationChanged(amapLocation);
			if (isFirstLocation) {
				isFirstLocation = false;
			}
		}
	}

	@Override
	public void onMapLoaded() {
		if (LocationUtils.myLocation != null) {
			// Centres on the last known location at zoom 18, then starts the first page load;
			// getPoiInfoList does nothing while no location is known.
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(LocationUtils.myLocation.getLatitude(),
							LocationUtils.myLocation.getLongitude()), 18));
		}
		handler.sendEmptyMessage(1111);
	}

	@Override
	public void onCameraChange(CameraPosition cp) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cp) {
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Only markers that carry a POIInfo react; the method always returns true, so the map's
		// default marker-click behaviour is consumed.
		Object object = marker.getObject();
		if (object != null && object instanceof POIInfo) {
			// A marker other than the enlarged one opens its details; tapping the enlarged marker
			// falls to the else branch and closes them.
			if (!marker.equals(showMarker)) {
				showDetails = true;
				POIInfo poi = (POIInfo) object;
				POIDetailsAdapter adapter = new POIDetailsAdapter(this, poi);
				mListView.setAdapter(adapter);
				showLayoutList(true);
				if (miniMarker != null) {
					miniMarker.setVisible(true);
					miniMarker = null;
				}
				if (showMarker != null) {
					showMarker.remove();
					showMarker = null;
				}
				// The tapped marker is hidden and remembered so it can be shown again when another
				// marker is chosen or the details close.
				marker.setVisible(false);
				miniMarker = marker;
				// The enlarged icon is 46dp, against 26dp for page markers.
				final ImageView imgBig = new ImageView(this);
				int w = dp2px(46);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, w);
				imgBig.setLayoutParams(lp);
				ImageLoaderUtils.getInstance().loadImageListener(imgBig,
						poiItem.menu_icon, R.drawable.icon_poi_marker,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String url, View img) {

							}

							@Override
							public void onLoadingFailed(String url, View img,
									FailReason reason) {
								// If the icon cannot load, the original marker comes back and is
								// no longer held as miniMarker.
								marker.setVisible(true);
								if (marker.equals(miniMarker))
									miniMarker = null;
								dismLoading();
							}

							@Override
							public void onLoadingComplete(String url,
									View img, Bitmap bitmap) {
								POIInfo poi = (POIInfo) marker.getObject();
								// gYaxis is used as latitude and gXaxis as longitude, as the
								// LatLng constructor's argument order shows.
								aMap.animateCamera(CameraUpdateFactory
										.newLatLngZoom(new LatLng(poi.gYaxis,
												poi.gXaxis), 18));
								showMarker = mManager.addMarker(
										marker.getPosition(), poi.formatname,
										"", false, false, BitmapDescriptorFactory.fromView(imgBig));
								// Attaching the POI lets a tap on the enlarged marker pass the
								// POIInfo check and match showMarker.
								showMarker.setObject(poi);
								showMarker.setToTop();
							}

							@Override
							public void onLoadingCancelled(String url,
									View img) {

							}
						});
			} else {
				mListView.setAdapter(mAdapter);
				showDetails = false;
				if (miniMarker != null) {
					miniMarker.setVisible(true);
					miniMarker = null;
				}
				if (showMarker != null) {
					showMarker.remove();
					showMarker = null;
				}
				showLayoutList(true);
			}
		}
		return true;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Map taps do nothing until at least one page has loaded.
		if (mPage == null || mPage.size() <= 0)
			return;
		// Toggles the drawer: a fully open drawer closes and leaves details; a fully closed one
		// opens; one in mid-animation is left alone.
		if (layoutList.getHeight() >= height) {
			mListView.setAdapter(mAdapter);
			showDetails = false;
			if (miniMarker != null) {
				miniMarker.setVisible(true);
				miniMarker = null;
			}
			if (showMarker != null) {
				showMarker.remove();
				showMarker = null;
			}
			showLayoutList(false);
		} else if (layoutList.getHeight() <= 0) {
			showLayoutList(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.location_map:
			if (LocationUtils.myLocation != null) {
				// Re-centres on the user but keeps the current zoom, unlike onMapLoaded, which
				// uses 18.
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						LocationUtils.myLocation.getLatitude(),
						LocationUtils.myLocation.getLongitude()),
						aMap.getCameraPosition().zoom));
			}
			break;
		case R.id.btnSee:
			showLayoutList(true);
			break;
		default:
			break;
		}
	}

	private void locationStyle() {
		// With no stored user id, a fixed GPS-point icon is used; otherwise the icon is an
		// inflated layout showing the user's picture.
		if (TextUtils.isEmpty(SharedPreferencesUtil.getUserId(this))) {
			MyLocationStyle myLocationStyle = new MyLocationStyle()
					.myLocationIcon(
							BitmapDescriptorFactory
									.fromResource(R.drawable.gps_point))

					.strokeColor(Color.argb(180, 3, 145, 255))
					.strokeWidth(0F)
					.radiusFillColor(Color.argb(0, 0, 0, 180));
			aMap.setMyLocationStyle(myLocationStyle);
		} else {
			final View myLocation = getLayoutInflater().inflate(
					R.layout.layout_entity_m, null);
			final RoundImageView headView = (RoundImageView) myLocation
					.findViewById(R.id.picture);
			String userImg = SharedPreferencesUtil.getUserImg(this);
			// The style is set after the picture has loaded or failed, and both use the same
			// inflated view, so the icon is rendered once the image attempt has ended.
			ImageLoaderUtils.getInstance().loadImageListener(headView, userImg,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String url, View img) {
						}

						@Override
						public void onLoadingFailed(String url, View img,
								FailReason reason) {
							MyLocationStyle myLocationStyle = new MyLocationStyle()
									.strokeColor(Color.argb(180, 3, 145, 255))
									.strokeWidth(0F)
									.radiusFillColor(Color.argb(0, 0, 0, 180))
									.myLocationIcon(BitmapDescriptorFactory
											.fromView(myLocation));
							aMap.setMyLocationStyle(myLocationStyle);
						}

						@Override
						public void onLoadingComplete(String url, View img,
								Bitmap bitmap) {
							MyLocationStyle myLocationStyle = new MyLocationStyle()
									.strokeColor(Color.argb(180, 3, 145, 255))
									.strokeWidth(0F)
									.radiusFillColor(Color.argb(0, 0, 0, 180))
									.myLocationIcon(BitmapDescriptorFactory
											.fromView(myLocation));
							aMap.setMyLocationStyle(myLocationStyle);
						}

						@Override
						public void onLoadingCancelled(String url, View img) {
						}
					});
		}
	}

	/**
	 * Open height of the drawer, set in init to half the screen height and used as the animation
	 * end point.
	 */
	private int height = 0;

	/**
	 * Animates the drawer height between 0 and height over 500ms; it returns early when the drawer
	 * is already at the target, which also skips the marker redraw below.
	 */
	private void showLayoutList(final boolean show) {
		ValueAnimator scaleAnimation;
		if (show) {
			zcvMap.setVisibility(View.GONE);
			btnSee.setVisibility(View.GONE);
			if (layoutList.getHeight() >= height)
				return;
			scaleAnimation = ValueAnimator.ofInt(0, height);
		} else {
			// The reopen button appears on close only when there are results to show.
			if (mData != null && !mData.isEmpty())
				btnSee.setVisibility(View.VISIBLE);
			else
				btnSee.setVisibility(View.GONE);
			zcvMap.setVisibility(View.VISIBLE);
			if (layoutList.getHeight() <= 0)
				return;
			scaleAnimation = ValueAnimator.ofInt(height, 0);
		}
		scaleAnimation.addUpdateListener(updateListener);
		scaleAnimation.setDuration(500);
		scaleAnimation.setInterpolator(new DecelerateInterpolator());
		scaleAnimation.start();
		// Any pending redraw is dropped and a new one queued for 500ms, the animation's length, so
		// markers are drawn after the drawer settles, unless details are open.
		handler.removeMessages(1114);
		if (!showDetails)
			handler.sendEmptyMessageDelayed(1114, 500);
	}

	private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			// This local height is the animated value at this step and hides the field of the same
			// name.
			int height = (Integer) valueAnimator.getAnimatedValue();
			layoutList.getLayoutParams().height = height;
			layoutList.requestLayout();
		}
	};

	/**
	 * about is true for first-page loads and shows the loading dialog; the method returns with no
	 * request if the category or the location is missing.
	 */
	private void getPoiInfoList(boolean about) {
		if (poiItem == null || LocationUtils.myLocation == null)
			return;
		String httpurl = poiItem.menu_url;
		// Takes the query after the first "?"; example: "p?a=1&hash=x" gives "a=1&hash=x". With no
		// "?", indexOf gives -1 and the whole URL is used.
		String data = httpurl.substring(httpurl.indexOf("?") + 1);
		if (!TextUtils.isEmpty(data)) {
			if (about)
				showLoading(false);
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				String[] datas = data.split("\\&");
				for (String parm : datas) {
					if (parm != null && parm.contains("="))
					{
						// Split at the first "=" only, so a value may hold "=". A pair with an
						// empty value, such as "tag=", is stored as an empty string.
						String[] split = parm.split("\\=", 2);
						if (split.length < 2) {
							params.put(split[0], "");
						} else {
							params.put(split[0], split[1]);
						}
					}
				}
				// The URL's own hash is dropped and a new one is computed over the final
				// parameters.
				params.remove("hash");
				// Kept raw so it can be URL-encoded after hashing, like city.
				String poi_labels = params.get("poi_labels");
				String url = httpurl.split("\\?")[0];
				params.put("city", cityName);
				params.put("xAxis", String.valueOf(LocationUtils.myLocation
						.getLongitude()));
				params.put("yAxis", String.valueOf(LocationUtils.myLocation
						.getLatitude()));
				// The radius is fixed, and the page size of 10 matches the division by 10 in
				// pullUp.
				params.put("distance", "5000");
				params.put("pages", String.valueOf(pages));
				params.put("count", "10");
				// The hash is computed over the unencoded values
				String hash = HttpUtils.getHash(params, "HASH_SECRET_PLACEHOLDER");
				// Only city and poi_labels are URL-encoded; every other value is sent as it is.
				params.put("city", URLEncoder.encode(cityName, "utf-8"));
				if (poi_labels != null) {
					params.put("poi_labels",
							URLEncoder.encode(poi_labels, "utf-8"));
				}
				params.put("hash", hash);
				url = HttpUtils.getURL(params, url);
				MyVolleyUtils.get(this, url, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error on page 1 closes the drawer and clears markers; on a
						// later page it only shows a toast.
						handler.sendMessage(handler.obtainMessage(
								pages == 1 ? 1110 : 1109, "网络服务异常"));
						isloading = false;
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObj = new JSONObject(response);
							String resCode = jsonObj.optString("resCode");
							if ("0".equals(resCode)) {
								// A successful page 1 replaces all earlier results in both mData
								// and mPage.
								if (pages == 1) {
									mData.clear();
									mPage.clear();
								}
								JSONObject resData = jsonObj
										.optJSONObject("resData");
								if (resData != null && resData.has("list")) {
									Type type = new TypeToken<ArrayList<POIInfo>>() {
									}.getType();
									ArrayList<POIInfo> list = (ArrayList) GsonUtils.parseJSONArray(resData.optJSONArray("list")
											.toString(), type);
									if (list != null && !list.isEmpty()) {
										mData.addAll(list);
										// Page n is stored under index n-1; example: page 3's
										// items sit at key 2, which pullUp reaches when the first
										// visible item is 20 to 29.
										mPage.put(pages - 1, list);
										mAdapter.setList(mData);
										// On the first page, the markers for page 0 are drawn and
										// the list leaves any details view.
										if (pages == 1) {
											page = 0;
											handler.sendEmptyMessage(1114);
											mListView.setAdapter(mAdapter);
											showDetails = false;
										}
										handler.sendEmptyMessage(1112);
									} else {
										// An empty list is treated like a failure: code 1110 for
										// page 1, otherwise 1109.
										if (pages == 1) {
											handler.sendMessage(handler
													.obtainMessage(1110,
															"暂无数据，请稍后再试"));
										} else {
											handler.sendMessage(handler
													.obtainMessage(1109,
															"没有更多数据"));
										}
									}
								} else {
									// A response without "list", a non-zero resCode, a parse error
									// and an encoding error are all handled the same way as an
									// empty list.
									if (pages == 1) {
										handler.sendMessage(handler
												.obtainMessage(1110, "暂无数据，请稍后再试"));
									} else {
										handler.sendMessage(handler
												.obtainMessage(1109, "没有更多数据"));
									}
								}
							} else {
								if (pages == 1) {
									handler.sendMessage(handler.obtainMessage(
											1110, "暂无数据，请稍后再试"));
								} else {
									handler.sendMessage(handler.obtainMessage(
											1109, "没有更多数据"));
								}
							}
						} catch (JSONException e) {
							if (pages == 1) {
								handler.sendMessage(handler.obtainMessage(1110,
										"暂无数据，请稍后再试"));
							} else {
								handler.sendMessage(handler.obtainMessage(1109,
										"没有更多数据"));
							}
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				if (pages == 1) {
					handler.sendMessage(handler
							.obtainMessage(1110, "暂无数据，请稍后再试"));
				} else {
					handler.sendMessage(handler.obtainMessage(1109, "没有更多数据"));
				}
				e.printStackTrace();
			}
		}
	}
}
