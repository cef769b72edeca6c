/*
 * Lets a group's creator build an ordered list of trip stops on an AMap map and submit it, while
 * other members only view the stops. The pin at the screen centre drives the flow: each finished
 * camera move stores the centre in searchLatlonPoint and reverse-geocodes it into firstItem. For
 * the creator it then runs a nearby POI search whose results, headed by that geocoded place, fill
 * the list. The adapter's click callback appends a GroupPlan to plans, and refrash redraws the
 * markers and polyline and renumbers group_sort to match list order, which the edit, delete, move
 * and save handlers rely on. The list is loaded from the server when the map loads, sent back
 * whole on submit, and reloaded (or the screen closed) when a push broadcast for this group
 * arrives.
 */
package com.nornetra.ejy.home.location;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseMapFragmentActivity;
import com.nornetra.ejy.app.MarkerOptionsManager;
import com.nornetra.ejy.home.location.model.GetGroupPlanList;
import com.nornetra.ejy.home.location.model.GroupPlan;
import com.nornetra.ejy.home.location.model.PoiInfo;
import com.nornetra.ejy.utils.FormatDateUtil;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.LocationSharingUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.KCalendar;
import com.nornetra.ejy.widget.ZoomControlsView;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置行程
 * 
 */
public class SetTripRouteActivity extends BaseMapFragmentActivity implements AMap.OnMapLoadedListener, LocationSource,
		ZoomControlsView.OnCameraChangeListener, View.OnClickListener, AMap.OnMapClickListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMapLocationListener,
		TimePickerDialog.OnTimeSetListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener,
		SearchResultAdapter.Callback {

	/**
	 * Tag under which onClick shows the time picker dialog fragment.
	 */
	private static final String TIMEPICKER_TAG = "timepicker";
	/**
	 * Source of truth for the trip: list order is trip order, and refrash copies each index into
	 * group_sort. getGroupPlanList replaces it wholesale and updateGroupPlan serialises all of it.
	 */
	private ArrayList<GroupPlan> plans = new ArrayList<GroupPlan>();// 行程点list
	/**
	 * Markers drawn by refrash; the next refrash removes each of them from the map before drawing
	 * again.
	 */
	private ArrayList<Marker> trips = new ArrayList<Marker>();// marker显示行程点
	/**
	 * Storage format of GroupPlan.startDate. getInfoWindow parses it and splits it into formatDate
	 * and formatTime text, and btnSave rebuilds it by joining the date and time button texts with
	 * a space.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
	private boolean isCreator = false;// 当前用户是否是创建者
	/**
	 * Reorder mode, toggled by checkEdit: middle markers use the big icon, the info window shows
	 * the move buttons, and click() refuses to add stops.
	 */
	private boolean isEditPlan = false;// 是否置为编辑状态
	/**
	 * True while showMarker's info window shows the editable popEdit form; btnSubmit is refused
	 * until the form is saved, deleted or closed.
	 */
	private boolean isEditTrip = false;// 是否置为编辑状态

	private String groupId;// 当前活动ID
	private String userId;// 当前用户Id
	private String creatorId;// 创建者ID

	private Marker locationMarker;
	private ImageView imgGuide;
	private CheckBox checkEdit;
	private LinearLayout btnSearch;
	private Button btnTime;
	private Button btnDate;
	private EditText edtAddress;
	/**
	 * Stop most recently created by click(); it is added to plans at the moment it is created.
	 */
	private GroupPlan addPlan;// 待保存行程点
	/**
	 * Inflated once in init and reused by getInfoWindow for every edit, so its fields hold the
	 * values of the stop most recently opened for editing.
	 */
	private View popEdit;
	private View dateView;// 日历
	private Button btnOverview;// 概览
	private GeocodeSearch geocoderSearch;

	private ListView listView;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private SearchResultAdapter searchResultAdapter;
	private ArrayList<PoiInfo> poiInfos;// 地址列表

	/**
	 * Set by the first location fix and by every finished camera move; geoAddress and
	 * doSearchQuery issue no request while it is null.
	 */
	private LatLonPoint searchLatlonPoint; // 周边搜索中心点
	/**
	 * doSearchQuery resets this to 0, so only the first page of results is requested.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	/**
	 * Set just before a camera move caused by picking a list entry, so onCameraChangeFinish skips
	 * reverse geocoding and the bounce instead of rebuilding the list and losing the pick; cleared
	 * after each finished move.
	 */
	private boolean isItemClickAction;

	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;

	private PopupWindow popWinDate;
	private TextView showDate;// 显示当前日期
	private TimePickerDialog timePickerDialog;
	/**
	 * Reverse-geocoded place at the search centre; onPoiSearched always puts it at list position
	 * 0.
	 */
	private PoiItem firstItem;
	private List<Tip> autoTips;
	private TextView SearchName;
	private TextView tvTitle;

	private KCalendar calendar;
	/**
	 * Date text in yyyy-MM-dd, read from the date button when the calendar opens and replaced by
	 * the tapped day.
	 */
	private String startDate;

	private Polyline addPolyline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_trip_route);
		// init must run first: initMap reads isCreator, btnSearch, tvTitle and listView, which
		// init sets.
		init();
		initMap(savedInstanceState);
		IntentFilter filter = new IntentFilter("com.ejy.ACTION_PUSH_MSG");
		// Push broadcasts update viewers live; onDestroy unregisters this same receiver.
		registerReceiver(receiver, filter);
		// Sends no query while no search centre exists yet; the first location fix or camera move
		// supplies one.
		geoAddress();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 * 
	 */
	@Override
	protected void init() {
		// 头部布局中添加id为actionBar的布局文件
		setActionBarLayout(findViewById(R.id.actionBar));
		Calendar calendar = Calendar.getInstance();
		// Built once, seeded with the current hour and minute; the chosen time arrives in
		// onTimeSet.
		timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), false, false);
		// 头部布局中添加id为actionBar的布局文件
		setActionBarLayout(findViewById(R.id.actionBar));
		userId = SharedPreferencesUtil.getUserId(this);
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId");
		creatorId = intent.getStringExtra("creatorId");
		// isCreator decides the whole screen mode: only a creator gets the search bar, result
		// list, submit button, map click listener and centre pin.
		if (userId.equals(creatorId)) {
			isCreator = true;
		} else {
			isCreator = false;
		}

		tvTitle = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.listview);
		searchResultAdapter = new SearchResultAdapter(SetTripRouteActivity.this, SetTripRouteActivity.this);
		listView.setAdapter(searchResultAdapter);
		listView.setOnItemClickListener(onItemClickListener);

		btnOverview = (Button) findViewById(R.id.overview);
		btnOverview.setOnClickListener(this);

		SearchName = (TextView) findViewById(R.id.tv_search);
		imgGuide = (ImageView) findViewById(R.id.imgGuide);
		btnSearch = (LinearLayout) findViewById(R.id.btnSearch);

		findViewById(R.id.btnBack).setOnClickListener(this);
		// The edit form is inflated once and reused; its save, clear and delete views share this
		// activity's onClick.
		popEdit = getLayoutInflater().inflate(R.layout.popwin_of_edit_trip, null);
		btnDate = (Button) popEdit.findViewById(R.id.btnDate);
		btnTime = (Button) popEdit.findViewById(R.id.btnTime);
		edtAddress = (EditText) popEdit.findViewById(R.id.edtAddress);

		btnDate.setOnClickListener(this);
		btnTime.setOnClickListener(this);

		popEdit.findViewById(R.id.btnSave).setOnClickListener(this);
		popEdit.findViewById(R.id.delete).setOnClickListener(this);
		popEdit.findViewById(R.id.btnDelete).setOnClickListener(this);
	}

	/**
	 * 初始化地图
	 * 
	 */
	@Override
	protected void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mapView);
		ZoomControlsView zcvMap = (ZoomControlsView) findViewById(R.id.zcv_map);
		mapView.onCreate(savedInstanceState);

		// 初始化地图
		aMap = mapView.getMap();
		// 初始化标记管理
		mManager = new MarkerOptionsManager(SetTripRouteActivity.this, aMap);
		MyLocationStyle myLocationStyle = new MyLocationStyle()// 设置定位蓝点的Style
				.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point)).strokeColor(Color.argb(180, 3, 145, 255))// 设置圆形的边框颜色
				.strokeWidth(0)// 设置圆形的边框粗细
				.radiusFillColor(Color.argb(0, 0, 0, 180));// 设置圆形的填充颜色
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置地图将定位到用户的位置。地图视图并不会跟着手机的移动而移动
		aMap.setOnMapLoadedListener(this);
		// Enabling the location layer makes the map call activate, which starts the one-shot fix.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true); // 是否可触发定位并显示定位层
		UiSettings mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true); // 设置比例尺是否可见
		mUiSettings.setZoomControlsEnabled(false);// 设置缩放按钮是否可见
		mUiSettings.setCompassEnabled(false);// 设置指南针是否显示
		mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		// Registers this activity as the zoom control's camera listener, which is where
		// onCameraChange and onCameraChangeFinish come from.
		zcvMap.setMapView(mapView, this);
		findViewById(R.id.location_map).setOnClickListener(this);
		// 设置监听
		aMap.setOnMarkerClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnInfoWindowClickListener(this);
		// 逆向地理编码
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		// Viewers keep a read-only map: no list, submit, search or centre pin.
		if (isCreator) {
			TextView btnSubmit = (TextView) findViewById(R.id.btnSubmit);
			checkEdit = (CheckBox) findViewById(R.id.checkEdit);
			btnSearch.setVisibility(View.VISIBLE);
			tvTitle.setText("设置行程点");
			listView.setVisibility(View.VISIBLE);
			btnSubmit.setVisibility(View.VISIBLE);
			checkEdit.setVisibility(View.INVISIBLE);
			btnSearch.setVisibility(View.VISIBLE);

			btnSubmit.setOnClickListener(this);
			btnSearch.setOnClickListener(this);
			checkEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Turning edit mode on needs at least one stop; turning it off is always
					// allowed because isEditPlan is then true. Otherwise the box is forced back
					// unchecked.
					if ((plans != null && !plans.isEmpty()) || isEditPlan) {
						isEditPlan = isChecked;
						if (isChecked) {
							checkEdit.setText("新增");
						} else {
							checkEdit.setText("修改");
						}
						refrash();
					} else {
						checkEdit.setChecked(false);
						checkEdit.setText("修改");
						showShortToast("请先设置行程");
					}

				}
			});
			aMap.setOnMapClickListener(this);

			// The guide overlay shows only once: the preference is cleared as soon as it is
			// displayed.
			if (SharedPreferencesUtil.getTripRouteGuide(this)) {
				imgGuide.setVisibility(View.VISIBLE);
				imgGuide.setOnClickListener(this);
				SharedPreferencesUtil.setTripRouteGuide(this, false);
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Each good fix feeds the blue dot; only the first one recentres the map.
		if (mListener != null && location != null) {
			if (location != null && location.getErrorCode() == 0) {
				mListener.onLocationChanged(location);// 显示系统小蓝点
				if (isFirstLocation) {
					isFirstLocation = false;
					LatLng curLatlng = new LatLng(location.getLatitude(), location.getLongitude());
					searchLatlonPoint = new LatLonPoint(curLatlng.latitude, curLatlng.longitude);
					// Moving the camera ends in onCameraChangeFinish, which starts reverse
					// geocoding and, for creators, the nearby search.
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16));
				}
			} else {
				// Failures are only logged; no camera move happens, so the search chain waits for
				// a manual pan.
				String errText = "定位失败," + location.getErrorCode() + ": " + location.getErrorInfo();
				Log.e("AmapErr", errText);
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The client is created once; deactivate destroys it and nulls the field so the next
		// activate builds a fresh one.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption.setOnceLocation(true);// 单次定位
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 高精度定位模式
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onMapLoaded() {
		// Uses the location cached in LocationUtils, if any, before this screen's own fix arrives.
		if (LocationUtils.myLocation != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()), 18));
		}
		// The server's stop list is requested each time the map finishes loading; the centre pin
		// is added only for creators.
		getGroupPlanList();
		if (isCreator) {
			addMarkerInScreenCenter(null);
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// The new centre becomes the search centre whether or not a search follows.
		searchLatlonPoint = new LatLonPoint(position.target.latitude, position.target.longitude);
		if (!isItemClickAction) {
			geoAddress();
			startJumpAnimation();
		}
		isItemClickAction = false;
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		showLoading();
		currentPage = 0;
		// Empty keyword, type and city: only the 1000 m circle around the search centre limits the
		// results.
		query = new PoiSearch.Query("", "", "");// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
		query.setCityLimit(true);// 设置是否只返回指定城市的数据
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		if (searchLatlonPoint != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(searchLatlonPoint, 1000, true));// 设置搜索区域为以lp点为圆心，其周围1000米范围
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	@Override
	public void onPoiSearched(PoiResult poiResult, int resultCode) {
		// A new list is built on every callback, including failures, so the old results are always
		// replaced.
		poiInfos = new ArrayList<PoiInfo>();
		if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
			if (poiResult != null && poiResult.getQuery() != null) {
				// query is replaced on each search, so answers to older searches are dropped and
				// then only the geocoded first entry is shown.
				if (poiResult.getQuery().equals(query)) {// 是否是同一条
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					Log.e("返回回来的结果", poiResult.getPois() + "");
					if (poiItems != null && poiItems.size() > 0) {
						int size = poiItems.size();
						for (int i = 0; i < size; i++) {
							PoiItem item = poiItems.get(i);
							// Address text joins city, district and snippet; coordinates go in as
							// longitude then latitude, matching gXaxis and gYaxis.
							poiInfos.add(new PoiInfo(item.getTitle(), item.getCityName() + item.getAdName()
									+ item.getSnippet(), item.getLatLonPoint().getLongitude(), item.getLatLonPoint().getLatitude(),
									(short) 1));
						}
					}
				}
			}
		}
		// When the camera move came from SearchPOIActivity, the name it returned replaces the
		// geocoded snippet; both flags are one-shot and reset here.
		poiInfos.add(0,
				new PoiInfo(firstItem.getTitle(), isRusult ? snips: firstItem.getSnippet(), firstItem.getLatLonPoint().getLongitude(),
						firstItem.getLatLonPoint().getLatitude(), (short) 1));
		isRusult = false;
		snips = "";
		searchResultAdapter.setSelectedPosition(0);// 默认选中第一条
		searchResultAdapter.setData(poiInfos);
		dismLoading();
	}

	@Override
	public void onPoiItemSearched(PoiItem poiItem, int i) {

	}

	/**
	 * 开始设置行程点
	 */
	@Override
	public void click(View v) {
		// Closes any open info window and leaves the edit form, so the new stop's window can be
		// opened by refrash.
		if (showMarker != null) {
			showMarker.hideInfoWindow();
			isEditTrip = false;
		}

		// The adapter stores the row position in the view's tag.
		int position = (Integer) v.getTag();
		PoiInfo poiItem = searchResultAdapter.getItem(position);
		// No stops can be added while reordering.
		if (isEditPlan) {
			return;
		}

		if (poiItem != null) {
			showLoading(false);
			// group_sort is the current size, so the stop is appended: with 3 stops it gets sort 3
			// and shows as number 4. Longitude goes to x and latitude to y, and the start time
			// defaults to now.
			addPlan = new GroupPlan(groupId, plans.size(), poiItem.startplace, poiItem.gXaxis, poiItem.gYaxis, format
					.format(new Date()), "");
			plans.add(addPlan);
			// Points refrash at the new last stop so its info window opens.
			editPosition = plans.size() - 1;
			isEditTrip = false;

			LatLng curLatlng = new LatLng(poiItem.gYaxis, poiItem.gXaxis);
			// Keeps the camera move from re-geocoding and rebuilding the list under the user.
			isItemClickAction = true;
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16));
			searchResultAdapter.setSelectedPosition(position);// 设置选择位置
			searchResultAdapter.notifyDataSetChanged();// 刷新
			refrash();
			dismLoading();
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void geoAddress() {
		if (searchLatlonPoint != null) {
			// 200 m lookup radius, with coordinates in AMap's own system rather than raw GPS.
			RegeocodeQuery query = new RegeocodeQuery(searchLatlonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);
		}
	}

	/**
	 * 屏幕中心marker 跳动
	 */
	public void startJumpAnimation() {

		if (locationMarker != null) {
			// 根据屏幕距离计算需要移动的目标点
			final LatLng latLng = locationMarker.getPosition();
			// The pin's screen point is moved 125 dp up and mapped back to a LatLng, because
			// TranslateAnimation takes a map position, not pixels.
			Point point = aMap.getProjection().toScreenLocation(latLng);
			point.y -= dip2px(this, 125);
			LatLng target = aMap.getProjection().fromScreenLocation(point);
			// 使用TranslateAnimation,填写一个需要移动的目标点
			Animation animation = new TranslateAnimation(target);
			animation.setInterpolator(new Interpolator() {
				@Override
				public float getInterpolation(float input) {
					// 模拟重加速度的interpolator
					if (input <= 0.5) {
						// Rises along a parabola: input 0 gives 0 and input 0.5 gives 0.5, so the
						// pin reaches half the 125 dp path at mid-time.
						return (float) (0.5f - 2 * (0.5 - input) * (0.5 - input));
					} else {
						// Falls back along a circle arc: input 0.75 gives about 0.067 and input 1
						// gives 0, so the pin ends where it started.
						return (float) (0.5f - Math.sqrt((input - 0.5f) * (1.5f - input)));
					}
				}
			});
			// 整个移动所需要的时间
			animation.setDuration(600);
			locationMarker.setAnimation(animation);
			locationMarker.startAnimation();

		} else {
			Log.e("ama", "screenMarker is null");
		}
	}

	/**
	 * dip转为PX
	 */
	private static int dip2px(Context context, float dipValue) {
		float fontScale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 2.0, 125 dp gives 250.5 and then 250 px.
		return (int) (dipValue * fontScale + 0.5f);
	}

	/**
	 * 给地图中心点添加标记
	 */
	private void addMarkerInScreenCenter(LatLng locationLatLng) {
		// The camera target's screen point is the map centre, where the pin must sit.
		LatLng latLng = aMap.getCameraPosition().target;
		Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
		locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
				BitmapDescriptorFactory.fromResource(R.drawable.icon_location)));
		// 设置Marker在屏幕上,不跟随地图移动
		locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
		locationMarker.setZIndex(1);
	}

	@Override
	public void onMapClick(LatLng latLng) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker-click handling in place.
		marker.setToTop();// 设置当前被点击的marker置于所有marker的上层
		if (!isCreator) {

		}
		return false;
	}

	/**
	 * Index of the stop whose info window refrash opens, or -1 for none; getInfoWindow, delete and
	 * the move buttons keep it in step with plans.
	 */
	private int editPosition = -1;

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The edit, delete, save and move buttons in onClick all act on this marker's GroupPlan.
		showMarker = marker;
		if (marker.getObject() != null && marker.getObject() instanceof GroupPlan) {
			try {
				View popPlan;
				GroupPlan plan = (GroupPlan) marker.getObject();
				// Opening a window makes its stop the one refrash reopens after the next redraw.
				editPosition = plan.group_sort;
				// Edit mode reuses the single popEdit form, filled from this stop.
				if (isEditTrip) {
					((TextView) popEdit.findViewById(R.id.tvNum)).setText(String.valueOf(plan.group_sort + 1));
					btnDate.setText(formatDate.format(format.parse(plan.startDate)));
					btnTime.setText(formatTime.format(format.parse(plan.startDate)));
					edtAddress.setText(plan.group_place);
					popPlan = popEdit;
				} else {
					// Read-only view, inflated fresh for each display.
					popPlan = getLayoutInflater().inflate(R.layout.popwin_of_set_trip, null);
					ImageView btnFront = (ImageView) popPlan.findViewById(R.id.btnFront);
					ImageView btnAfter = (ImageView) popPlan.findViewById(R.id.btnAfter);
					ImageView btnEdit = (ImageView) popPlan.findViewById(R.id.btnEdit);
					ImageView btnDelete = (ImageView) popPlan.findViewById(R.id.btnDelete);
					((TextView) popPlan.findViewById(R.id.tvNum)).setText(String.valueOf(plan.group_sort + 1));
					((TextView) popPlan.findViewById(R.id.tvDate)).setText(formatDate.format(format.parse(plan.startDate)));
					((TextView) popPlan.findViewById(R.id.tvTime)).setText(formatTime.format(format.parse(plan.startDate)));
					((TextView) popPlan.findViewById(R.id.tvAddress)).setText(plan.group_place);

					// Move buttons appear only in reorder mode; edit and delete are hidden for
					// viewers.
					if (isEditPlan) {
						btnFront.setVisibility(View.VISIBLE);
						btnAfter.setVisibility(View.VISIBLE);
					} else {
						btnFront.setVisibility(View.GONE);
						btnAfter.setVisibility(View.GONE);
					}
					btnFront.setOnClickListener(this);
					btnAfter.setOnClickListener(this);
					if (!isCreator) {
						popPlan.findViewById(R.id.line).setVisibility(View.GONE);
						btnEdit.setVisibility(View.GONE);
						btnDelete.setVisibility(View.GONE);
					}
					btnEdit.setOnClickListener(this);
					btnDelete.setOnClickListener(this);
				}
				return popPlan;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the window closes it and abandons the edit form without saving.
		marker.hideInfoWindow();
		isEditTrip = false;
	}

	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		// Zero-pads both fields: hour 9 and minute 5 give "09:05", matching the HH:mm format.
		String hour;
		if (hourOfDay < 10)
			hour = "0" + hourOfDay;
		else
			hour = hourOfDay + "";
		String minu;
		if (minute < 10)
			minu = "0" + minute;
		else
			minu = minute + "";
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Formatting and parsing now drops seconds, so a time in the current minute still
			// counts as not past.
			Date now = df.parse(df.format(new Date()));
			// The picked time is joined with the date button's text. If the date is today and the
			// picked time is before the current minute, it is refused and the button keeps its old
			// time.
			Date targetDate = format.parse(btnDate.getText().toString().trim() + " " + hour + ":" + minu);
			if (targetDate.compareTo(now) < 0) {
				showShortToast("请选择未来的时间");
			} else {
				btnTime.setText(hour + ":" + minu);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
			// Title is province, city, district and township; snippet is the formatted address.
			// The PoiItem uses the current search centre, not a point from the result.
			firstItem = new PoiItem("regeo", searchLatlonPoint, regeocodeAddress.getProvince() + regeocodeAddress.getCity()
					+ regeocodeAddress.getDistrict() + regeocodeAddress.getTownship(), regeocodeAddress.getFormatAddress());
			// Only creators see the list, so only they trigger the nearby search.
			if (isCreator) {
				doSearchQuery();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// A creator must confirm before leaving, because unsent changes live only in plans.
			if (isCreator) {
				showDialogUpdate();
			} else {
				finish();
			}

			break;
		case R.id.imgGuide:
			imgGuide.setImageResource(0);
			imgGuide.setVisibility(View.GONE);
			break;
		case R.id.location_map:
			if (LocationUtils.myLocation != null) {
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()), 18));
			}

			break;
		case R.id.btnSubmit:
			// Submitting while the edit form is open is refused so unsaved form values are not
			// lost.
			if (!isEditTrip) {
				updateGroupPlan();
			} else {
				showShortToast("请先保存数据");
			}

			break;
		case R.id.btnTime:
			timePickerDialog.setVibrate(true);
			timePickerDialog.setCloseOnSingleTapMinute(false);
			timePickerDialog.show(getSupportFragmentManager(), TIMEPICKER_TAG);
			break;
		case R.id.btnDate:
			showPopWindowDate((TextView) v);
			break;
		case R.id.btnSearch:
			Intent intent = new Intent(this, SearchPOIActivity.class);
			// Request code 1001; onActivityResult only accepts result code 1018.
			startActivityForResult(intent, 1001);
			break;
		case R.id.overview:// 显示所有点
			ArrayList<LatLng> list = new ArrayList<LatLng>();
			if (plans != null && !plans.isEmpty()) {
				int size = plans.size();
				for (int i = 0; i < size; i++) {
					GroupPlan groupPlan = plans.get(i);
					list.add(new LatLng(groupPlan.yaxis, groupPlan.xaxis));
				}
				// With a single stop, the user's own location is added so the zoom span has two
				// points.
				if (size <= 1 && LocationUtils.myLocation != null) {
					list.add(new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()));
				}

			}
			mManager.zoomToSpan(list, 100);
			break;
		case R.id.btnDelete:// 删除计划
			// Removes the stop by identity; refrash then renumbers the rest and reopens the new
			// last stop's window.
			GroupPlan planDel = (GroupPlan) showMarker.getObject();
			plans.remove(planDel);
			editPosition = plans.size() - 1;
			isEditTrip = false;
			refrash();
			break;
		case R.id.btnEdit:// 编辑计划
			// Re-showing the window makes getInfoWindow run again, now returning the edit form.
			isEditTrip = true;
			showMarker.showInfoWindow();
			break;

		case R.id.bg_popup:
			if (popWinDate != null) {
				popWinDate.dismiss();
			}

			break;
		case R.id.popupwindow_calendar_last_month:
			if (calendar != null) {
				calendar.lastMonth();
			}
			break;
		case R.id.popupwindow_calendar_next_month:
			if (calendar != null) {
				calendar.nextMonth();
			}
			break;
		case R.id.delete:
			edtAddress.setText(null);
			break;
		case R.id.btnSave:// 保存计划
			String place = edtAddress.getText().toString().trim();
			if (!TextUtils.isEmpty(place)) {
				// The stop is edited in place; plans.set at its group_sort writes it back into the
				// same index, and then refrash redraws it.
				GroupPlan planSave = (GroupPlan) showMarker.getObject();
				planSave.group_place = place;
				planSave.startDate = btnDate.getText().toString().trim() + " " + btnTime.getText().toString().trim();
				isEditTrip = false;
				plans.set(planSave.group_sort, planSave);
				refrash();
			} else {
				showShortToast("请完善行程目的地");
			}
			break;
		case R.id.btnFront:// 计划前移
			GroupPlan planF = (GroupPlan) showMarker.getObject();
			// Example: plans A,B,C with B open (sort 1) gives B,A,C; editPosition goes from 1 to
			// 0, so B's window stays open after refrash renumbers B to 0.
			if (plans.size() > 1 && planF.group_sort > 0) {
				editPosition--;
				Collections.swap(plans, planF.group_sort, planF.group_sort - 1);
				refrash();
			}
			break;
		case R.id.btnAfter:// 计划后移
			GroupPlan planA = (GroupPlan) showMarker.getObject();
			// Mirror of moving a stop earlier: the last stop cannot move later, and editPosition
			// follows the moved stop.
			if (plans.size() > 1 && planA.group_sort < plans.size() - 1) {
				editPosition++;
				Collections.swap(plans, planA.group_sort, planA.group_sort + 1);
				refrash();
			}
			break;
		default:
			break;
		}

	}

	private void showDialogUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SetTripRouteActivity.this);
		// The dialog only closes the screen; nothing is submitted.
		builder.setTitle("提 示").setMessage("您还未提交行程，是否确认返回")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", null);
		;
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Missing coordinates default to 0.
		if (requestCode == 1001 && resultCode == 1018) {
			if (data != null) {
				double longitude = data.getDoubleExtra("longitude", 0);
				double latitude = data.getDoubleExtra("latitude", 0);

				LatLng curLatlng = new LatLng(latitude, longitude);
				// Both values are read by the next onPoiSearched, reached through the camera move
				// below, then geocoding, then the search.
				isRusult = true;
				snips = data.getStringExtra("name");
				Log.e("打印出来的返回值", snips);
				SearchName.setText(snips);
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 18));
			}
		}
	}

	private boolean isRusult = false;
	private String snips = "";

	/**
	 * 获取行程
	 * 
	 */
	private void getGroupPlanList() {
		// Non-cancelable loading while the stops load.
		showLoading(false);
		LocationSharingUtils.getInstance().getGroupPlanList(this, groupId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				dismLoading();
				GetGroupPlanList getGroupPlanList = GsonUtils.parseJSON(json, GetGroupPlanList.class);
				// Any other result code leaves the current stops untouched and shows no message.
				if ("0".equals(getGroupPlanList.resCode)) {
					plans = getGroupPlanList.resData;
					// Order comes from GroupPlan's own compareTo, not from the server's order.
					Collections.sort(plans);
					editPosition = plans.size() - 1;
					isEditTrip = false;
					refrash();
				}
			}

		});
	}

	/**
	 * 提交行程
	 * 
	 */
	private void updateGroupPlan() {
		showLoading(false);
		// The whole list goes up in one request, so deleted stops are simply absent from it.
		String json = GsonUtils.convertJSON(plans);

		LocationSharingUtils.getInstance().updateGroupPlan(this, groupId, userId, json, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				dismLoading();
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Success closes the screen; failure keeps it open so the user can retry.
					if ("0".equals(jsonObj.optString("resCode"))) {
						showShortToast("修改行程成功");
						finish();
					} else {
						showShortToast("修改行程失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 刷新地图绘制
	 * 
	 */
	private void refrash() {
		// Everything is redrawn from plans, so every change to the list must be followed by this
		// call.
		if (addPolyline != null) {
			addPolyline.remove();
		}
		for (Marker trip : trips) {
			trip.remove();
		}
		if (plans != null && !plans.isEmpty()) {
			BitmapDescriptor bpStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_trip_start);
			BitmapDescriptor bpBig = BitmapDescriptorFactory.fromResource(R.drawable.icon_trip_big);
			BitmapDescriptor bpSmall = BitmapDescriptorFactory.fromResource(R.drawable.icon_trip_small);
			BitmapDescriptor bpLast = BitmapDescriptorFactory.fromResource(R.drawable.icon_trip_last);
			ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
			int size = plans.size();
			for (int i = 0; i < size; i++) {
				GroupPlan plan = plans.get(i);
				// Makes group_sort equal the list index, which the save and move handlers use as
				// the stop's position.
				plan.group_sort = i;
				LatLng latLng = new LatLng(plan.yaxis, plan.xaxis);
				latLngs.add(latLng);
				Marker marker;
				// The first branch wins for a single stop, so it gets the start icon, not the last
				// icon.
				if (i == 0) {
					marker = mManager.addMarker(latLng, plan.createDate, plan.group_place, false, false, bpStart);
					marker.setObject(plan);
				} else if (i == size - 1) {
					marker = mManager.addMarker(latLng, plan.createDate, plan.group_place, true, true, bpLast, 0.5f, 0.5f);
					marker.setObject(plan);
				} else {
					if (isEditPlan) {
						marker = mManager.addMarker(latLng, plan.createDate, plan.group_place, true, true, bpBig, 0.5f, 0.5f);
					} else {
						marker = mManager.addMarker(latLng, plan.createDate, plan.group_place, true, true, bpSmall, 0.5f, 0.5f);
					}
					marker.setObject(plan);
				}

				// Only the stop at editPosition gets its window; -1 opens none.
				if (editPosition == i) {
					marker.showInfoWindow();
				}
				trips.add(marker);
			}
			// The route line joins the stops in list order, 3 dp wide.
			addPolyline = mManager.addPolyline(latLngs, getResources().getColor(R.color.themeColor), dp2px(3), false);
		}
	}

	/** 选择日期 */
	@SuppressLint("InflateParams")
	private void showPopWindowDate(final TextView tvDate) {
		// Reads the date button each time so the calendar opens on the current choice.
		startDate = tvDate.getText().toString().trim();
		// Built and wired only on the first call; the click listener keeps the tvDate passed then.
		if (popWinDate == null) {
			dateView = getLayoutInflater().inflate(R.layout.popupwindow_calendar, null);
			popWinDate = new PopupWindow(dateView, AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			showDate = (TextView) dateView.findViewById(R.id.popupwindow_calendar_month);
			calendar = (KCalendar) dateView.findViewById(R.id.popupwindow_calendar);
			showDate.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
			if (!TextUtils.isEmpty(startDate)) {
				Date date;
				try {
					date = formatDate.parse(startDate);
				} catch (ParseException e) {
					date = new Date();
					e.printStackTrace();
				}
				// Date counts years from 1900 and months from 0, so year 124, month 6 becomes 2024
				// and 7.
				int years = date.getYear() + 1900;
				int month = date.getMonth() + 1;
				showDate.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(startDate, R.drawable.calendar_date_focused);
			}
			List<String> list = new ArrayList<String>();
			list.add("2014-04-01");
			list.add("2014-04-02");
			calendar.addMarks(list, 0);
			dateView.findViewById(R.id.bg_popup).setOnClickListener(this);
			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
				@SuppressLint("SimpleDateFormat")
				public void onCalendarClick(int row, int col, String dateFormat) {
					// Takes the text between the first and last dash, so a month part of 07 gives
					// 7.
					int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

					// A tap on a greyed day of the previous or next month flips the page instead
					// of selecting. The -11/+11 case covers the year wrap, e.g. shown month 1 and
					// tapped month 12 gives 1 - 12 = -11. The popup then stays open on the new
					// page.
					if (calendar.getCalendarMonth() - month == 1 || calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();
						return;
					} else if (month - calendar.getCalendarMonth() == 1 || month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();
						return;
					} else {
						calendar.removeAllBgColor();
						calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
						startDate = dateFormat;
					}
					// After a day is picked, startDate holds that day's text, so the empty check
					// applies only when the calendar passes an empty date string.
					if (TextUtils.isEmpty(startDate)) {
						showShortToast("请选择日期！");
					} else {
						try {
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							Date now = df.parse(df.format(new Date()));
							Date targetDate = formatDate.parse(startDate);
							// Past days are refused and the popup stays open; a day that fails to
							// parse is accepted.
							if (targetDate.compareTo(now) < 0) {
								showShortToast("请选择未来的日期！");
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only an accepted date reaches the button, and the popup then closes.
						tvDate.setText(startDate.toString());
						try {
							FormatDateUtil.DateToWeek(startDate + " 00:00:00");
						} catch (ParseException e) {
							e.printStackTrace();
						}
						popWinDate.dismiss();
					}
				}
			});

			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
				public void onCalendarDateChanged(int year, int month) {
					showDate.setText(year + "年" + month + "月");
				}
			});
			dateView.findViewById(R.id.popupwindow_calendar_last_month).setOnClickListener(this);
			dateView.findViewById(R.id.popupwindow_calendar_next_month).setOnClickListener(this);
		}
		// Focus, outside touch and a background drawable together let a tap outside dismiss the
		// popup.
		popWinDate.setFocusable(true);// popWindow获取焦点
		popWinDate.setOutsideTouchable(true);// popWindow点击其它地方会消失
		popWinDate.setBackgroundDrawable(new BitmapDrawable());
		popWinDate.showAtLocation(dateView, Gravity.CENTER, 0, 0);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ejy.ACTION_PUSH_MSG".equals(action)) {
				// Messages without push_type are treated as type 1.
				int type = intent.getIntExtra("push_type", 1);
				String push_msg = intent.getStringExtra("push_msg");
				if (type == 1) {
					try {
						// flag消息类型：2、编辑行程 3、结束活动
						JSONObject jsonObj = new JSONObject(push_msg);
						if (jsonObj.has("flag") && jsonObj.has("groupId")) {
							String flag = jsonObj.optString("flag");
							if (jsonObj.optString("groupId").equals(groupId)) {// 当前活动
								// Creators ignore these messages; viewers reload the stops for
								// flag 2 or leave for flag 3.
								if (!isCreator) {// 不是创建者
									if ("2".equals(flag)) {
										getGroupPlanList();
									} else if ("3".equals(flag)) {
										finish();
									}
								}

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	private boolean isfirstinput = true;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Tapping the already selected row does nothing.
			if (position == searchResultAdapter.getSelectedPosition()) {
				return;
			}
			PoiInfo poiItem = searchResultAdapter.getItem(position);
			LatLng curLatlng = new LatLng(poiItem.gYaxis, poiItem.gXaxis);
			// Only the view and selection change: the flag stops onCameraChangeFinish from
			// geocoding, and no stop is added here.
			isItemClickAction = true;
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 16));
			searchResultAdapter.setSelectedPosition(position);// 设置选择位置
			searchResultAdapter.notifyDataSetChanged();// 刷新
		}
	};
}
