/*
 * Drives the location-sharing map screen: it shows the user's own position, other group members as
 * animated head markers, the group's trip-plan points and service POIs, and reflects the group's
 * intercom state in a status line. Broadcasts from sign-in, push messages and the intercom arrive
 * in the receiver, which updates labels, reloads the plan or calls logout. EntityManager delivers
 * member positions through listEntity, which posts message 9000 so that updateEntitiesToMap runs
 * on the handler. Joining and creating a group go through LocationSharingUtils requests and end by
 * writing the group fields on MainActivity and calling its changeGroup. The same handler also
 * switches between follow and locate modes (9003 and 9001) and either caches fresh service data in
 * the type14 SQLite table or reloads it from there.
 */
package com.nornetra.ejy.home.location;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseMapFragment;
import com.nornetra.ejy.app.MarkerOptionsManager;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.data.Userbean;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.GetEntities;
import com.nornetra.ejy.home.location.model.GetGroupPlanList;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.location.model.GroupPlan;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.home.service.model.ServiceGroup;
import com.nornetra.ejy.home.service.model.ServiceType;
import com.nornetra.ejy.model.GetMyGroupList;
import com.nornetra.ejy.model.GetPoiInfoMap;
import com.nornetra.ejy.model.MyGroup;
import com.nornetra.ejy.model.MyGroupList;
import com.nornetra.ejy.model.SwipeMenuItem;
import com.nornetra.ejy.share.WXSDKCoreHelper;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.DeviceUtil;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationSharingUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.AdaptiveGridView;
import com.nornetra.ejy.widget.BaseSwipListAdapter;
import com.nornetra.ejy.widget.CarHorizontalScrollView;
import com.nornetra.ejy.widget.NumericKeyboard;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.ejy.widget.SwipeMenu;
import com.nornetra.ejy.widget.SwipeMenuCreator;
import com.nornetra.ejy.widget.SwipeMenuListView;
import com.nornetra.ejy.widget.ZoomControlsView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneControlMicMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneExitMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneJoinMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置分享
 * 
 */
public class LocationShare extends BaseMapFragment implements LocationSource, AMap.OnMapLoadedListener,
		View.OnClickListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
		AMap.OnMapClickListener, ZoomControlsView.OnCameraChangeListener, EntityManager.EntityListener,
		MeetingManager.MicStateListener, IWXAPIEventHandler {

	/**
	 * Texture-backed map view. initMap assigns it, and onResume, onPause and onDestroy forward the
	 * lifecycle to it, so initMap must run before any of those.
	 */
	protected TextureMapView mapView;

	/**
	 * Host activity, cast once in onCreateView. Its public fields groupId, command, creatorId,
	 * rlId, mMeetingNo and isSpeak serve as the group state that this fragment reads and rewrites.
	 */
	private MainActivity activity;

	/**
	 * Signed-in user id. init reads it from preferences and the sign-in broadcast replaces it; an
	 * empty value from that broadcast triggers logout. It is compared with entity names so the
	 * user's own marker is skipped.
	 */
	private String userId;

	private CarHorizontalScrollView hsv;

	/**
	 * Views of the four-digit join-code dialog. showJoinPsw builds them on its first call and
	 * reuses them afterwards; edtPsw is null until then, which onClick checks before deleting a
	 * digit.
	 */
	private View pswView;
	private TextView edtPsw;
	private NumericKeyboard nk;
	private MoreAlertDialog pswdialog;

	/**
	 * tvTig shows the group code and tvMsg the member count or current speaker. tvMember shows a
	 * short join or exit notice that replaces tvMsg for one second. btnTrip's label depends on
	 * whether the user created the group.
	 */
	private TextView tvTig;
	private TextView tvMsg;
	private TextView tvMember;
	private TextView btnTrip;

	/**
	 * Id of the member holding the intercom mic: "other" when the reported speaker id is empty,
	 * and "" when nobody speaks. While it is non-empty, updateEntitiesToMap does not replace the
	 * speaker text with the member count. It is volatile, so a write is seen by any thread that
	 * reads it next.
	 */
	private volatile String mSpeaker = "";

	/**
	 * Members shown in the head strip. updateEntitiesToMap rebuilds it on each update; without a
	 * group, onMapLoaded fills it with only the current user.
	 */
	private LinkedList<Userbean> memberList = new LinkedList<Userbean>();
	/**
	 * Maps a member's other_info value to their Userbean, used to name the speaker and to recentre
	 * the map when a head is tapped. The intercom broadcast clears it; otherwise updates only
	 * overwrite entries.
	 */
	private Map<String, Userbean> memberMap = new HashMap<String, Userbean>();
	/**
	 * Member markers keyed by entity_name. The current user gets no entry because the map's own
	 * location layer shows them.
	 */
	private Map<String, Marker> markerMap = new HashMap<String, Marker>();

	// 成员实体
	private ArrayList<Entity> entities;
	/**
	 * Assigned markerMap.keySet(), a live view, so removing through its iterator also removes the
	 * entry from markerMap.
	 */
	private Set<String> oldIds;
	/**
	 * Entity names seen in the latest update, and any old id missing from it loses its marker.
	 * Markers drawn for new members add their id from the image-loading callback.
	 */
	private Set<String> newIds = new HashSet<String>();

	// 行程计划
	private ArrayList<GroupPlan> planlist = new ArrayList<GroupPlan>();

	/**
	 * True while the location layer follows the user. Message 9001 clears it and 9003 sets it
	 * again; a touch-down cancels a pending 9003 and a touch-up schedules one 20 seconds later.
	 */
	private boolean isFollowMe = true;
	/**
	 * Set while the camera fits all plan points and members. While it is set, message 9003 cannot
	 * switch back to follow mode; a touch, the locate button, a head tap, onResume or a reloaded
	 * plan clears it.
	 */
	private boolean isShowAll = false;
	/**
	 * Full wake lock created in onCreateView, acquired in onResume and released in onPause, so the
	 * screen stays on while the map is shown.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Service and share popups. Each is created on its first show and dismissed in onPause.
	 */
	private PopupWindow popupWinService;
	private PopupWindow popupWinShare;

	// 群组列表上拉加载的触摸位移
	private float yDistance;
	/**
	 * Y of the last touch-down on the group list. yDistance is the drag from that point; releasing
	 * with yDistance below -240 pixels (an upward drag) at the bottom of the list loads the next
	 * page.
	 */
	private float yLast;

	/**
	 * Handles the broadcasts whose actions onCreateView registers. An empty userId on sign-in logs
	 * out. Push type 1 with flag "2" for the current group reloads the plan, and flag "3" logs
	 * out. The MeetingManager action refreshes the code label and trip button and reloads the
	 * plan. The logout action logs out. Intercom messages update the speaker and the notices.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("EJY_VIP_USER_SIGN_BROADCAST".equals(action)) {
				userId = intent.getStringExtra("userId");
				if (TextUtils.isEmpty(userId)) {
					logout();
				}
			} else if ("com.ejy.ACTION_PUSH_MSG".equals(action)) {
				// A missing push_type defaults to 1, so such a push is parsed as a group message.
				int type = intent.getIntExtra("push_type", 1);
				String push_msg = intent.getStringExtra("push_msg");
				if (type == 1) {
					try {
						JSONObject jsonObj = new JSONObject(push_msg);
						// Both flag and groupId must be present and groupId must match the active
						// group, so pushes for other groups are ignored.
						if (jsonObj.has("flag") && jsonObj.has("groupId")) {
							String flag = jsonObj.optString("flag");
							if (jsonObj.optString("groupId").equals(activity.groupId)) {
								if ("2".equals(flag)) {
									getGroupPlanList();
								} else if ("3".equals(flag)) {
									showLongToast("该群组已经解散，正在退出...");
									logout();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if ("com.nornetra.ejy.location.MeetingManager".equals(action)) {
				// After this clear, speaker and join names use the generic fallback until the next
				// member update refills the map.
				memberMap.clear();
				tvTig.setText("口令：" + intent.getStringExtra("command"));
				// The creator gets the edit-trip label and everyone else the view-trip label.
				// activity.creatorId must be set before this broadcast arrives, because equals is
				// called on it.
				if (activity.creatorId.equals(userId)) {
					btnTrip.setText("行程安排");
				} else {
					btnTrip.setText("查看行程");
				}
				getGroupPlanList();
			} else if ("com.nornetra.ejy.location.MeetingShareLogout".equals(action)) {
				logout();
			} else if ("com.nornetra.ejy.receiveinterphonemeetingmsg".equals(action)) {
				// Intercom messages are ignored while no meeting number is set, for example after
				// logout has cleared it.
				if (!TextUtils.isEmpty(activity.mMeetingNo)) {
					if (intent.hasExtra("speaker")) {
						String speaker = intent.getStringExtra("speaker");
						// Removing any queued 9999 first stops an older speaker text from
						// overwriting this one.
						handler.removeMessages(9999);
						DeviceUtil.setVolumeMax(mActivity);
						// An empty speaker id is stored as "other" so that mSpeaker stays
						// non-empty and the strip still marks a speaker. memberMap has no such
						// key, so the generic name is shown.
						mSpeaker = TextUtils.isEmpty(speaker) ? "other" : speaker;
						hsv.resetScrollWidth(mSpeaker);
						Userbean userbean = memberMap.get(mSpeaker);
						String who = userbean == null ? "有人" : userbean.name;
						handler.sendMessage(handler.obtainMessage(9999, who + "正在说话"));
					} else if (intent.hasExtra("msg")) {
						ECInterPhoneMeetingMsg msg = (ECInterPhoneMeetingMsg) intent.getParcelableExtra("msg");
						ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType type = msg.getMsgType();
						// When the meeting ends while this user holds the mic, MeetingManager
						// releases it.
						if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.OVER) {
							if (activity.isSpeak) {
								MeetingManager.getInstance().releasePhone(activity.mMeetingNo);
							}
						} else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.JOIN) {
							String who = ((ECInterPhoneJoinMsg) msg).getWho();
							Userbean userbean = memberMap.get(who);
							who = userbean == null ? "有人" : userbean.name;
							handler.sendMessage(handler.obtainMessage(9988, who + "加入实时对讲"));
						} else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.CONTROL_MIC) {
							DeviceUtil.setVolumeMax(mActivity);
							String speaker = ((ECInterPhoneControlMicMsg) msg).getWho();
							mSpeaker = TextUtils.isEmpty(speaker) ? "other" : speaker;
							hsv.resetScrollWidth(mSpeaker);
							Userbean userbean = memberMap.get(mSpeaker);
							String who = userbean == null ? "有人" : userbean.name;
							handler.sendMessage(handler.obtainMessage(9999, who + "正在说话"));
						} else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.RELEASE_MIC) {
							// Clearing mSpeaker lets the next member update show the member count
							// again.
							mSpeaker = "";
							hsv.reset();
						} else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.EXIT) {
							String who = ((ECInterPhoneExitMsg) msg).getWho();
							Userbean userbean = memberMap.get(who);
							who = userbean == null ? "有人" : userbean.name;
							handler.sendMessage(handler.obtainMessage(9988, who + "退出实时对讲"));
						}
					}
				}
			}
		}
	};

	/**
	 * Shows msg in the speaker colour only when nobody is speaking. It claims mSpeaker for this
	 * user's rlId, so later member updates don't overwrite the text until the speaker is cleared.
	 */
	public void setMsg(String msg) {
		if (TextUtils.isEmpty(mSpeaker)) {
			mSpeaker = activity.rlId;
			handler.sendMessage(handler.obtainMessage(9999, msg));
		}
	}

	/**
	 * Builds the view only once. mLayout is kept between calls, so init, initMap and receiver
	 * registration run only on the first call. On API 33 and above the receiver is registered as
	 * not exported.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (mLayout == null) {
			activity = (MainActivity) mActivity;
			mLayout = inflater.inflate(R.layout.layout_location_share, container, false);

			// 激活唤醒锁
			PowerManager pm = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

			init();
			initMap(savedInstanceState);
			IntentFilter filter = new IntentFilter();
			filter.addAction("EJY_VIP_USER_SIGN_BROADCAST");
			filter.addAction("com.ejy.ACTION_PUSH_MSG");
			filter.addAction("com.nornetra.ejy.location.MeetingManager");
			filter.addAction("com.nornetra.ejy.location.MeetingShareLogout");
			filter.addAction("com.nornetra.ejy.receiveinterphonemeetingmsg");
			if (Build.VERSION.SDK_INT >= 33) {
				mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mActivity.registerReceiver(receiver, filter);
			}
		}
		return mLayout;
	}

	/**
	 * Restarts location updates through LocationUtils and re-arms the first-fix camera jump. Once
	 * the map exists, it re-applies the avatar location icon and leaves show-all mode. It then
	 * attaches this fragment as the entity, mic and share-SDK listener; onPause detaches only the
	 * share SDK.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
		// 获取唤醒锁
		wakeLock.acquire();

		isFirstLocation = true;
		LocationUtils.start(1000, false, this);
		if (aMap != null) {
			locationStyle();
			isShowAll = false;
		}
		EntityManager.getInstance().onResume();
		EntityManager.getInstance().setEntityListener(this);
		MeetingManager.getInstance().setMicStateListener(this);
		WXSDKCoreHelper.register(activity, activity.getString(R.string.WEIXIN_APP_ID), this);
	}

	/**
	 * Reverses onResume: it drops a pending switch to follow mode (9003), stops location, closes
	 * all three popups and releases the wake lock, then pauses the map.
	 */
	@Override
	public void onPause() {
		WXSDKCoreHelper.unregister();
		handler.removeMessages(9003);
		LocationUtils.stop();
		if (popupWinService != null) {
			popupWinService.dismiss();
		}
		if (popupWinGroup != null) {
			popupWinGroup.dismiss();
		}
		if (popupWinShare != null) {
			popupWinShare.dismiss();
		}
		wakeLock.release();
		mapView.onPause();
		super.onPause();
	}

	/**
	 * Unregisters the receiver and destroys the map before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		mActivity.unregisterReceiver(receiver);
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Binds the toolbar buttons to onClick, lets the traffic checkbox toggle the map's traffic
	 * layer, and reads the stored userId.
	 */
	@Override
	protected void init() {
		setActionBarLayout(mLayout.findViewById(R.id.actionBar));
		hsv = (CarHorizontalScrollView) mLayout.findViewById(R.id.horizontalScrollView);
		tvMsg = (TextView) mLayout.findViewById(R.id.tvMsg);
		tvMember = (TextView) mLayout.findViewById(R.id.tvMember);
		tvTig = (TextView) mLayout.findViewById(R.id.tvTig);
		btnTrip = (TextView) mLayout.findViewById(R.id.btnTrip);

		mLayout.findViewById(R.id.btn_close).setOnClickListener(this);
		mLayout.findViewById(R.id.btn_more).setOnClickListener(this);
		mLayout.findViewById(R.id.btnShare).setOnClickListener(this);
		mLayout.findViewById(R.id.btnService).setOnClickListener(this);
		((CheckBox) mLayout.findViewById(R.id.btn_traffice))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				aMap.setTrafficEnabled(isChecked);
			}
		});
		mLayout.findViewById(R.id.btnGroup).setOnClickListener(this);
		btnTrip.setOnClickListener(this);
		mLayout.findViewById(R.id.btnAll).setOnClickListener(this);
		mLayout.findViewById(R.id.location_map).setOnClickListener(this);

		userId = SharedPreferencesUtil.getUserId(mActivity);
	}

	/**
	 * Creates the map from the saved state. It installs this fragment as location source and as
	 * marker, info-window and map-click handler, and hides the built-in controls in favour of
	 * ZoomControlsView. Sending 9001 starts the map in locate mode; follow mode begins only when a
	 * touch-up or the locate button posts 9003.
	 */
	@Override
	protected void initMap(Bundle savedInstanceState) {
		mapView = (TextureMapView) mLayout.findViewById(R.id.mapView);
		ZoomControlsView zcvMap = (ZoomControlsView) mLayout.findViewById(R.id.zcv_map);
		mapView.onCreate(savedInstanceState);// 必须要写

		aMap = mapView.getMap();
		mManager = new MarkerOptionsManager(activity, aMap);

		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		handler.sendEmptyMessage(9001);
		aMap.setOnMapLoadedListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		UiSettings mUiSettings = aMap.getUiSettings();// 实例化UiSettings类
		mUiSettings.setScaleControlsEnabled(false);
		mUiSettings.setZoomControlsEnabled(false);// 隐藏默认的放大缩小按钮
		mUiSettings.setCompassEnabled(false);// 隐藏默认的指南针
		mUiSettings.setMyLocationButtonEnabled(false);// 隐藏默认的定位按钮
		zcvMap.setMapView(mapView, this);

		// A touch-down leaves show-all mode and cancels a pending return to follow mode. If the
		// map was following, it switches to locate mode so the user can pan. A touch-up schedules
		// 9003, so the map follows the user again 20 seconds after the last touch unless show-all
		// has been chosen since.
		aMap.setAMapGestureListener(new AMapGestureListener() {
			@Override
			public void onDoubleTap(float x, float y) {
			}

			@Override
			public void onDown(float x, float y) {
				isShowAll = false;
				handler.removeMessages(9003);
				if (isFollowMe) {
					handler.sendEmptyMessage(9001);
				}
			}

			@Override
			public void onFling(float x, float y) {
			}

			@Override
			public void onLongPress(float x, float y) {
			}

			@Override
			public void onMapStable() {
			}

			@Override
			public void onScroll(float x, float y) {
			}

			@Override
			public void onSingleTap(float x, float y) {
			}

			@Override
			public void onUp(float x, float y) {
				handler.sendEmptyMessageDelayed(9003, 20 * 1000);
			}
		});

		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnMapClickListener(this);
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
	}

	/**
	 * Inflates the avatar layout, loads the user's image into it and sets the layout as the
	 * location icon, with zero stroke width and a fill of zero alpha around it. The failure and
	 * success branches set the same style, so the icon is applied either way with whatever the
	 * head view shows at that moment.
	 */
	private void locationStyle() {
		final View myLocation = mInflater.inflate(R.layout.layout_entity_m, null);
		RoundImageView headView = (RoundImageView) myLocation.findViewById(R.id.picture);
		String userImg = SharedPreferencesUtil.getUserImg(mActivity);
		ImageLoaderUtils.getInstance().loadImageListener(headView, userImg, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				MyLocationStyle myLocationStyle = new MyLocationStyle()
						.strokeColor(Color.argb(180, 3, 145, 255))
						.strokeWidth(0)
						.radiusFillColor(Color.argb(0, 0, 0, 180))
						.myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));
				aMap.setMyLocationStyle(myLocationStyle);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				MyLocationStyle myLocationStyle = new MyLocationStyle()
						.strokeColor(Color.argb(180, 3, 145, 255))
						.strokeWidth(0)
						.radiusFillColor(Color.argb(0, 0, 0, 180))
						.myLocationIcon(BitmapDescriptorFactory.fromView(myLocation));
				aMap.setMyLocationStyle(myLocationStyle);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * 地图加载完成的时候
	 */
	@Override
	public void onMapLoaded() {
		// With an active group, this shows the group code and loads the trip plan. Otherwise the
		// head strip shows only the current user, using the user name when the nickname is empty.
		if (!TextUtils.isEmpty(activity.groupId)) {
			tvTig.setText("口令：" + activity.command);
			getGroupPlanList();
		} else {
			memberList.clear();
			String userName = SharedPreferencesUtil.getNickName(mActivity);
			if ("".equals(userName)) {
				userName = SharedPreferencesUtil.getUserName(mActivity);
			}
			String userImg = SharedPreferencesUtil.getUserImg(mActivity);
			memberList.add(new Userbean("", userName, userId, userImg));
			hsv.addHeadImageList(memberList, mActivity, mSpeaker);
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Bearing is set to 0 before the fix is passed to the map. Only the first fix after
		// onResume moves the camera, to zoom 18 centred on the user.
		if (amapLocation != null && mListener != null) {
			amapLocation.setBearing(0);
			mListener.onLocationChanged(amapLocation);
			// 位置更改
			if (isFirstLocation) {
				isFirstLocation = false;
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()), 18f));
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The map supplies this listener. onLocationChanged forwards fixes only while it is
		// non-null, so after deactivate fixes are dropped.
		mListener = listener;
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Clicking the window only hides it; the actions sit on its buttons.
		marker.hideInfoWindow();// 隐藏infowindow
	}

	/**
	 * 监听自定义infowindow窗口的infocontents事件回调,填充InfoWindow的数据
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Consulted only when getInfoWindow returns null, which happens for markers without a
		// member, plan or POI object.
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的infowindow事件回调,填充InfoWindow的样式
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Builds the popup from the marker's attached object. A member gets a name, an avatar and
		// a route button; a plan point or POI gets its name and a navigate button. The marker is
		// stored in showMarker so that a map click or a button can hide the window. Any other
		// object gives null.
		View popView = null;
		showMarker = marker;
		Object object = marker.getObject();
		if (object instanceof Entity) {
			final Entity entity = (Entity) object;
			popView = mInflater.inflate(R.layout.track_details_layout, null);

			RoundImageView trackImg = (RoundImageView) popView.findViewById(R.id.iv_track_img);
			TextView trackName = (TextView) popView.findViewById(R.id.tv_track_name);
			ImageButton trackNav = (ImageButton) popView.findViewById(R.id.iv_map);

			trackName.setText(entity.name);
			ImageLoaderUtils.getInstance().loadHeadImage(trackImg, entity.picture);

			trackNav.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
					intent.putExtra("meetingNo", activity.mMeetingNo);

					// Entity locations are "lat,lng" strings: "30.5,114.3" gives latitude 30.5 and
					// longitude 114.3.
					String[] location = entity.location.split(",");
					intent.putExtra("latitude", Double.parseDouble(location[0]));
					intent.putExtra("longitude", Double.parseDouble(location[1]));
					getRootFragment().startActivityForResult(intent, 5555);
					showMarker.hideInfoWindow();
				}
			});
		} else if (object instanceof GroupPlan) {
			final GroupPlan plan = (GroupPlan) object;
			popView = mInflater.inflate(R.layout.popwin_of_group_trip, null);

			TextView tvName = (TextView) popView.findViewById(R.id.tvName);
			tvName.setText(plan.group_place);

			popView.findViewById(R.id.btnTripNav).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
					intent.putExtra("meetingNo", activity.mMeetingNo);
					// Plan points store latitude in yaxis and longitude in xaxis.
					intent.putExtra("latitude", plan.yaxis);
					intent.putExtra("longitude", plan.xaxis);
					getRootFragment().startActivityForResult(intent, 5555);
					showMarker.hideInfoWindow();
				}
			});
		} else if (object instanceof GetPoiInfoList.POIInfo) {
			final GetPoiInfoList.POIInfo poi = (GetPoiInfoList.POIInfo) object;
			popView = mInflater.inflate(R.layout.popwin_of_group_trip, null);

			TextView tvName = (TextView) popView.findViewById(R.id.tvName);
			tvName.setText(poi.poiName);

			popView.findViewById(R.id.btnTripNav).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isDetail "2" opens route planning. It passes the POI id outside a meeting
					// and the meeting number inside one. Any other value opens the scenery details
					// for that id.
					if ("2".equals(poi.isDetail)) {
						if (TextUtils.isEmpty(activity.mMeetingNo)) {
							Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
							intent.putExtra("poiId", poi.poiId);
							intent.putExtra("latitude", poi.gYaxis);
							intent.putExtra("longitude", poi.gXaxis);
							getRootFragment().startActivityForResult(intent, 5555);
						} else {
							Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
							intent.putExtra("meetingNo", activity.mMeetingNo);
							intent.putExtra("latitude", poi.gYaxis);
							intent.putExtra("longitude", poi.gXaxis);
							getRootFragment().startActivityForResult(intent, 5555);
						}
					} else {// 景点详情
						Intent intent = new Intent(mActivity, SceneryDetailsActivity.class);
						intent.putExtra("sceneryId", poi.poiId);
						getRootFragment().startActivityForResult(intent, 5555);
					}
					showMarker.hideInfoWindow();
				}
			});
		}
		return popView;
	}

	/**
	 * 监听点击marker事件回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Raises the marker, then returns false for members, plan points and POIs so the map shows
		// their info window. It returns true (event consumed) for any other marker or one without
		// an object.
		marker.setToTop();
		Object obj = marker.getObject();
		return obj == null || !(obj instanceof Entity) && !(obj instanceof GroupPlan)
				&& !(obj instanceof GetPoiInfoList.POIInfo);
	}

	/**
	 * 监听点击地图事件回调
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		// A tap on empty map hides the last opened info window.
		if (showMarker != null) {
			showMarker.hideInfoWindow();
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition positon) {
	}

	@Override
	public void listEntity(int status, String message) {
		// Ignored when status is non-zero or no group is active. The parsed entities are stored
		// and drawing is deferred to the handler through 9000, so it runs on the handler's thread.
		if (status == 0 && !TextUtils.isEmpty(activity.groupId)) {
			GetEntities list = GsonUtils.parseJSON(message, GetEntities.class);
			entities = list.entities;
			handler.sendEmptyMessage(9000);
		}
	}

	// 夺麦成功
	@Override
	public void onControlMicState(ECError reason, String speaker) {
		// The host activity is notified first. On code 200 this user becomes the speaker, with
		// DeviceUtil's mic cue, maximum volume and the speaker text.
		activity.onControlMicState(reason, speaker);
		if (reason.errorCode == 200) {
			DeviceUtil.shakeControlMic(true);
			DeviceUtil.setVolumeMax(mActivity);
			mSpeaker = activity.rlId;
			hsv.resetScrollWidth(mSpeaker);
			handler.sendMessage(handler.obtainMessage(9999, "我正在说话"));
		}
	}

	// 释放麦克风
	@Override
	public void onReleaseMicState(ECError reason) {
		// On code 200 the speaker is cleared and the head strip reset.
		activity.onReleaseMicState(reason);
		if (reason.errorCode == 200) {
			mSpeaker = "";
			hsv.reset();
		}
	}

	/**
	 * Dispatches the clicks this fragment registers for itself: toolbar buttons, the code dialog's
	 * delete and back keys, and the share popup's three targets.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (pswdialog != null) {
				pswdialog.dismiss();
			}
			break;
		case R.id.location_map:
			// Needs a known fix. It jumps to zoom 18 on the fix and posts 9003 at once to resume
			// follow mode.
			if (LocationUtils.myLocation != null) {
				handler.removeMessages(9003);
				isShowAll = false;
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtils.myLocation.getLatitude(),
						LocationUtils.myLocation.getLongitude()), 18f));
				handler.sendEmptyMessage(9003);
			}
			break;
		case R.id.btnShare:
			if (!TextUtils.isEmpty(activity.command)) {
				showSharePopWin(v);
			}
			break;
		case R.id.btnAll:
			// Runs once until something clears isShowAll. It switches to locate mode, then after
			// one second fits the camera to all plan points and parseable member positions with
			// padding 100. With exactly one plan point the user's fix is added, so the span still
			// covers two points.
			if (!isShowAll) {
				isShowAll = true;
				showLoading(false);
				handler.removeMessages(9003);
				handler.sendEmptyMessage(9001);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						ArrayList<LatLng> list = new ArrayList<LatLng>();
						if (planlist != null && !planlist.isEmpty()) {
							int size = planlist.size();
							for (int i = 0; i < size; i++) {
								GroupPlan groupPlan = planlist.get(i);
								list.add(new LatLng(groupPlan.yaxis, groupPlan.xaxis));
							}
							if (size <= 1 && LocationUtils.myLocation != null) {
								list.add(new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation
										.getLongitude()));
							}
						}
						if (entities != null && !entities.isEmpty()) {
							for (Entity entity : entities) {
								// Members whose location does not parse are left out of the span.
								try {
									String[] location = entity.location.split(",");
									double yaxis = Double.parseDouble(location[0]);
									double xaxis = Double.parseDouble(location[1]);
									list.add(new LatLng(yaxis, xaxis));
								} catch (Exception e) {
								}
							}
						}
						mManager.zoomToSpan(list, 100);
						dismLoading();
					}
				}, 1000);
			}
			break;
		case R.id.btn_more:
			if (!TextUtils.isEmpty(activity.groupId)) {
				Intent intent = new Intent(mActivity, LocationDetailsActivity.class);
				intent.putExtra("groupId", activity.groupId);
				intent.putExtra("creatorId", activity.creatorId);
				getRootFragment().startActivityForResult(intent, 1010);
			}
			break;
		case R.id.btn_delete:
			// Removes the last digit of the trimmed code, so "123" becomes "12"; an empty field is
			// left alone.
			if (edtPsw != null && edtPsw.getText().toString().trim().length() > 0) {
				edtPsw.setText(edtPsw.getText().toString().trim()
						.substring(0, edtPsw.getText().toString().trim().length() - 1));
			}
			break;
		case R.id.btn_close:
			logout();
			break;
		case R.id.btnService:
			showServicePopWin(v);
			break;
		case R.id.btnGroup:
			showGroupPopWin(v);
			break;
		case R.id.btnTrip:
			if (!TextUtils.isEmpty(activity.groupId)) {
				Intent intent = new Intent(mActivity, SetTripRouteActivity.class);
				intent.putExtra("groupId", activity.groupId);
				intent.putExtra("creatorId", activity.creatorId);
				getRootFragment().startActivityForResult(intent, 5555);
			}
			break;
		// Each share target closes the popup and sends the group code; the two SDK buttons differ
		// only in the last argument.
		case R.id.bt_weixin:
			if (popupWinShare != null) {
				popupWinShare.dismiss();
				WXSDKCoreHelper.sendImage(mActivity, activity.command, false);
			}
			break;
		case R.id.bt_wxpyq:
			if (popupWinShare != null) {
				popupWinShare.dismiss();
				WXSDKCoreHelper.sendImage(mActivity, activity.command, true);
			}
			break;
		case R.id.bt_duanxin:
			if (popupWinShare != null) {
				popupWinShare.dismiss();
				sendSMS(activity.command);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 1010 comes from the group details screen. Result 1010 leaves the active group
		// and 1011 dissolves it, using the same requests as the swipe menu.
		if (requestCode == 1010) {
			if (resultCode == 1010) {// 退出群组
				updateGroupUser(activity.groupId);
			} else if (resultCode == 1011) {// 解散群组
				deleteGroup(activity.groupId);
			}
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the share SDK's result to a toast; denied and unrecognised codes both report
		// failure.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showShortToast("分享失败");
			break;
		case BaseResp.ErrCode.ERR_OK:
			showShortToast("分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			showShortToast("分享取消");
			break;
		default:
			showShortToast("分享失败");
			break;
		}
	}

	/**
	 * 获取群组计划列表
	 */
	public void getGroupPlanList() {
		// Fetches the plan for activity.groupId. On resCode "0" it replaces planlist, redraws the
		// plan markers through mManager and clears show-all, since the fitted span no longer
		// matches. Loading is dismissed after either response.
		showLoading(false);
		LocationSharingUtils.getInstance().getGroupPlanList(mActivity, activity.groupId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				GetGroupPlanList getGroupPlanList = GsonUtils.parseJSON(json, GetGroupPlanList.class);
				if ("0".equals(getGroupPlanList.resCode)) {
					isShowAll = false;
					planlist = getGroupPlanList.resData;
					mManager.updateGroupPlanList(planlist);
				}
				dismLoading();
			}
		});
	}

	/**
	 * 分享
	 * 
	 * @param parent
	 */
	private void showSharePopWin(final View parent) {
		// The popup is built once and later calls only show it again. The button stays selected
		// while the popup is open and the dismiss listener deselects it. The ColorDrawable
		// background lets outside touches dismiss the popup.
		if (popupWinShare == null) {
			View shareView = mInflater.inflate(R.layout.popwin_layout_share, null);
			popupWinShare = new PopupWindow(shareView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			shareView.findViewById(R.id.bt_weixin).setOnClickListener(this);
			shareView.findViewById(R.id.bt_wxpyq).setOnClickListener(this);
			shareView.findViewById(R.id.bt_duanxin).setOnClickListener(this);

			popupWinShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					parent.setSelected(false);
				}
			});
		}
		popupWinShare.setFocusable(true);
		popupWinShare.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWinShare.setOutsideTouchable(true);
		popupWinShare.setBackgroundDrawable(new ColorDrawable());
		popupWinShare.showAsDropDown(parent, 0, 0);
		parent.setSelected(true);
	}

	/**
	 * 服务
	 * 
	 * @param parent
	 */
	private void showServicePopWin(final View parent) {
		// The popup and its grouped list are built once, and the service data is requested only on
		// that first build. Every show clears the POI markers through updatePOIInfoList(null,
		// null, true). On API 24 and above the popup is placed just below the button: a button at
		// window y 200 with height 48 puts the popup's top at 248. Older APIs use showAsDropDown.
		if (popupWinService == null) {
			View serviceView = mInflater.inflate(R.layout.popwin_layout_service, null);
			popupWinService = new PopupWindow(serviceView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			ListView listView = (ListView) serviceView.findViewById(R.id.listView);
			serviceAdapter = new ServiceAdapter();
			listView.setAdapter(serviceAdapter);

			serviceView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWinService != null) {
						popupWinService.dismiss();
					}
				}
			});
			serviceView.findViewById(R.id.bg_dialog).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWinService != null) {
						popupWinService.dismiss();
					}
				}
			});
			popupWinService.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					parent.setSelected(false);
				}
			});
			getAllService();
		}
		mManager.updatePOIInfoList(null, null, true);
		popupWinService.setFocusable(true);
		popupWinService.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWinService.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_bg_black));
		popupWinService.setBackgroundDrawable(dw);
		if (Build.VERSION.SDK_INT >= 24) {
			int[] location = new int[2];
			parent.getLocationInWindow(location);
			popupWinService.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
					location[1] + parent.getHeight());
		} else {
			popupWinService.showAsDropDown(parent, 0, 0);
		}
		parent.setSelected(true);
	}

	/**
	 * Created together with the service popup. Message 1002 uses it, and getAllService runs only
	 * after it exists.
	 */
	private ServiceAdapter serviceAdapter;
	/**
	 * Flat service items, each carrying its group's name, colour, sort and id. ServiceAdapter
	 * regroups consecutive items that share a group_name.
	 */
	private ArrayList<ServiceType> mList = new ArrayList<ServiceType>();

	/**
	 * POI全部
	 */
	private void getAllService() {
		// Requests the "type14" data with the stored time14 stamp. On success with a non-empty
		// list it rebuilds mList, and message 1000 saves the new stamp and rewrites the cache
		// table. An error, a non-"0" code, an empty list or a parse exception sends 1001, which
		// reads the cached table instead.
		showLoading(false);
		BaseRequestUtils.getInstance().validate(mActivity, "type14",
				SharedPreferencesUtil.getTime14(mActivity), new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(1001);
					}

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							JSONObject resData = jsonObj.optJSONObject("resData");
							if ("0".equals(resCode)) {
								Type type = new TypeToken<ArrayList<ServiceGroup>>() {
								}.getType();
								ArrayList<ServiceGroup> list = (ArrayList<ServiceGroup>) GsonUtils.parseJSONArray(
										resData.optJSONArray("type14").toString(), type);
								if (list != null && !list.isEmpty()) {
									mList.clear();
									for (ServiceGroup group : list) {
										for (ServiceType item : group.appServiceList) {
											mList.add(new ServiceType(item.se_groupId, item.se_name, item.se_img,
													item.se_val, item.se_id, item.url, item.se_sort, item.se_type,
													item.se_show, item.se_icon, item.poi_type, group.group_name,
													group.group_color, group.group_sort, group.group_id));
										}
									}
									handler.sendMessage(handler
											.obtainMessage(1000, resData.optString("time14")));
								} else {
									handler.sendEmptyMessage(1001);
								}
							} else {
								handler.sendEmptyMessage(1001);
							}
						} catch (Exception e) {
							handler.sendEmptyMessage(1001);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 发送短信
	 * 
	 * @param text
	 */
	private void sendSMS(String text) {
		try {
			// Opens the SMS composer with an invitation that holds the user's nickname, or the
			// user name when the nickname is empty, and the group code. The nickname is
			// URL-encoded as UTF-8 for the link.
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			String nickName = SharedPreferencesUtil.getNickName(mActivity);
			if (TextUtils.isEmpty(nickName)) {
				nickName = SharedPreferencesUtil.getUserName(mActivity);
			}
			sendIntent.putExtra("sms_body", "hi！我是【" + nickName + "】，正在使用位置共享，快来加入吧！"
					+ "口令“" + text + "”--e驾游" + "http://share.example/wx/html/plan/index.html?" + "command="
					+ text + "&nickname=" + URLEncoder.encode(nickName, "utf-8"));
			sendIntent.setType("vnd.android-dir/mms-sms");
			getRootFragment().startActivityForResult(sendIntent, 1002);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 群组
	private PopupWindow popupWinGroup;
	private GroupAdapter groupAdapter;
	private ArrayList<MyGroup> groups = new ArrayList<MyGroup>();
	/**
	 * Blocks overlapping page loads. It starts true, and the error response and each branch of the
	 * response handling clear it.
	 */
	private boolean isloading = true;
	/**
	 * True while the last list row is visible, as tracked by the scroll listener.
	 */
	private boolean isScrollBottom = false;

	/**
	 * Builds the group history popup once, with swipe actions, row selection, add and create
	 * buttons, and pull-up paging. Each show resets to page 1, reloads the list and places the
	 * popup below the button the same way as the service popup.
	 */
	private void showGroupPopWin(final View parent) {
		if (popupWinGroup == null) {
			View groupView = mInflater.inflate(R.layout.popwin_layout_history_group, null);
			popupWinGroup = new PopupWindow(groupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			groupAdapter = new GroupAdapter();
			SwipeMenuListView listView = (SwipeMenuListView) groupView.findViewById(R.id.listview);

			listView.setSwipeDirection(1);
			// step 1. create a MenuCreator
			SwipeMenuCreator creator = new SwipeMenuCreator() {

				@Override
				public void create(SwipeMenu menu) {
					// create item
					SwipeMenuItem menuItem = new SwipeMenuItem(mActivity);
					// set item background
					menuItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
					// set item width
					menuItem.setWidth(dp2px(50));
					// set item title fontsize
					menuItem.setTitleSize(14);
					// set item title font color
					menuItem.setTitleColor(Color.WHITE);
					// View type 0 (a group this user created, from GroupAdapter.getItemViewType)
					// gets the dissolve action; type 1 gets the leave action.
					switch (menu.getViewType()) {
					case 0:// 创建者
						menuItem.setTitle("解散");
						break;
					case 1:// 成员
						menuItem.setTitle("退出");
						break;
					}
					// add to menu
					menu.addMenuItem(menuItem);
				}
			};
			// set creator
			listView.setMenuCreator(creator);
			// 设置适配器
			listView.setAdapter(groupAdapter);
			groupView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWinGroup != null) {
						popupWinGroup.dismiss();
						showJoinPsw();
					}
				}
			});
			groupView.findViewById(R.id.btn_creat).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWinGroup != null) {
						popupWinGroup.dismiss();
						insertGroup();
					}
				}
			});
			groupView.findViewById(R.id.bg_dialog).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWinGroup != null) {
						popupWinGroup.dismiss();
					}
				}
			});
			// Choosing a group copies its creator, rl_id, code and id into the activity before
			// changeGroup switches to it.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (popupWinGroup != null) {
						popupWinGroup.dismiss();
						MyGroup item = groupAdapter.getItem(position);
						activity.creatorId = item.creatorId;
						activity.rlId = item.rl_id;
						activity.command = item.command;
						activity.groupId = item.groupId;

						activity.changeGroup(false);
					}
				}
			});
			// The swipe action follows the row's view type: creators dissolve the group, members
			// leave it.
			listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					if (popupWinGroup != null) {
						popupWinGroup.dismiss();
					}
					MyGroup item = groupAdapter.getItem(position);
					int viewType = menu.getViewType();
					if (viewType == 0) {// 创建者
						deleteGroup(item.groupId);
					} else {// 成员
						updateGroupUser(item.groupId);
					}
					return false;
				}
			});
			// 列表滑动
			listView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						yDistance = 0;
						yLast = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						float yMove = event.getY();
						yDistance = yMove - yLast;
						break;
					case MotionEvent.ACTION_UP:
						// Loads the next page when the drag went more than 240 pixels upward, the
						// list is at its bottom and no load is running. A touch-down at y 900 and
						// a last move at y 600 give yDistance -300, which qualifies.
						if (yDistance < -240 && !isloading && isScrollBottom) {
							isloading = true;
							getGroupList();
						}
						break;
					default:
						break;
					}
					return false;
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// The list is at its bottom when the visible rows reach the last item, e.g.
					// first 5 plus 6 visible equals 11 in total; an empty list (0 + 0 == 0) also
					// counts.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						isScrollBottom = true;
					} else {
						isScrollBottom = false;
					}
				}
			});
			popupWinGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					parent.setSelected(false);
				}
			});
		}
		pages = 1;
		isloading = true;
		getGroupList();
		popupWinGroup.setFocusable(true);
		popupWinGroup.setAnimationStyle(R.style.PopupWindowAnimation);
		popupWinGroup.setOutsideTouchable(true);
		popupWinGroup.setBackgroundDrawable(new ColorDrawable());
		if (Build.VERSION.SDK_INT >= 24) {
			int[] location = new int[2];
			parent.getLocationInWindow(location);
			popupWinGroup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
					location[1] + parent.getHeight());
		} else {
			popupWinGroup.showAsDropDown(parent, 0, 0);
		}
		parent.setSelected(true);
	}

	/**
	 * Next page to request. It is reset to 1 on each popup show and advanced only when a page
	 * returns rows.
	 */
	private int pages;

	private void getGroupList() {
		// Page 1 replaces groups and later pages append to it. A count of zero, a non-"0" code or
		// a caught parse error empties the adapter. A positive count with an empty page only
		// reports that everything is loaded.
		showLoading(false);
		LocationSharingUtils.getInstance().getGroupList(mActivity, userId, "", pages, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				isloading = false;
				dismLoading();
				showShortToast("网络服务异常");
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						if (pages == 1) {
							groups.clear();
						}
						GetMyGroupList myGroupList = GsonUtils.parseJSON(json, GetMyGroupList.class);
						MyGroupList groupList = myGroupList.getResData();
						int count = Integer.parseInt(groupList.getCount());
						List<MyGroup> list = groupList.getList();
						if (count > 0) {
							if (list.size() > 0) {
								groups.addAll(list);
								groupAdapter.setList(groups);
								isloading = false;
								pages++;
							} else {
								showShortToast("数据已加载完毕");
								isloading = false;
							}
						} else {
							groupAdapter.setList(null);
							isloading = false;
						}
					} else {
						groupAdapter.setList(null);
						isloading = false;
					}
				} catch (JSONException e1) {
					groupAdapter.setList(null);
					isloading = false;
					e1.printStackTrace();
				} catch (IndexOutOfBoundsException e2) {
					groupAdapter.setList(null);
					isloading = false;
					e2.printStackTrace();
				}
				dismLoading();
			}
		});
	}

	private void updateGroupUser(final String groupId) {
		// Removes this user from groupId. When that is the active group, a successful response
		// also logs out of it.
		LocationSharingUtils.getInstance().updateGroupUser(mActivity, groupId, userId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						showShortToast("退出群组成功");
						if (groupId.equals(activity.groupId)) {
							logout();
						}
					} else {
						showShortToast("退出群组失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 解散群组
	 * 
	 * @param groupId
	 */
	private void deleteGroup(final String groupId) {
		// Only reports the result in a toast; unlike updateGroupUser it does not call logout.
		LocationSharingUtils.getInstance().deleteGroup(mActivity, groupId, userId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						showShortToast("解散群组成功");
					} else {
						showShortToast("群组解散失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 口令
	 */
	private void showJoinPsw() {
		// Builds the dialog once. The number pad appends digits up to four, and the text watcher
		// calls addUserToGroup as soon as four digits are present. The field is cleared on every
		// show, so each entry starts empty. The content view is set after show, and the window is
		// then placed at the bottom at full size.
		if (pswdialog == null) {
			pswdialog = new MoreAlertDialog(mActivity, R.style.dialog);
			pswView = mInflater.inflate(R.layout.dialog_location_psw_join, null);
			edtPsw = (TextView) pswView.findViewById(R.id.edt_psw);
			nk = (NumericKeyboard) pswView.findViewById(R.id.nk);
			nk.setOnNumberClick(new NumericKeyboard.OnNumberClick() {

				@Override
				public void onNumberReturn(int number) {
					if (edtPsw.getText().toString().trim().length() < 4) {
						edtPsw.setText(edtPsw.getText().toString().trim() + number);
					}
				}
			});
			pswView.findViewById(R.id.btn_delete).setOnClickListener(this);
			pswView.findViewById(R.id.btn_back).setOnClickListener(this);
			edtPsw.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (pswdialog != null) {
						String input = s.toString().trim();
						if (input.length() == 4) {
							addUserToGroup(input);
						}
					}
				}
			});
		}
		edtPsw.setText(null);
		Window pswWindow = pswdialog.getWindow();
		pswWindow.getAttributes();
		pswdialog.setCanceledOnTouchOutside(true);
		pswdialog.show();
		pswWindow.setContentView(pswView);
		pswWindow.setGravity(Gravity.BOTTOM);
		pswWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void insertGroup() {
		// Creates a group owned by this user. On resCode "0" it switches to the new group using
		// the returned command, groupId and rl_id; other codes show the message from ErrCodeUtils.
		showLoading(false);
		LocationSharingUtils.getInstance().insertGroup(mActivity, userId, new VolleyListener() {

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
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObj.optJSONObject("resData");

						activity.creatorId = userId;
						activity.command = resData.optString("command");
						activity.groupId = resData.optString("groupId");
						activity.rlId = resData.optString("rl_id");

						activity.changeGroup(false);
					} else {
						showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addUserToGroup(final String input) {
		showLoading(false);
		// Joins a group by the four-digit code. On success the activity takes the returned
		// creator, rl_id and groupId plus the typed code, the dialog closes and changeGroup runs.
		// errCode "1021" gets the group-full message; other errors use ErrCodeUtils.
		LocationSharingUtils.getInstance().addUserToGroup(mActivity, userId, input, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObject.optJSONObject("resData");

						activity.creatorId = resData.optString("creatorId");
						activity.rlId = resData.optString("rl_id");
						activity.command = input;
						activity.groupId = resData.optString("groupId");
						dismLoading();
						pswdialog.dismiss();
						activity.changeGroup(false);
					} else {
						String errCode = jsonObject.optString("errCode");
						if ("1021".equals(errCode)) {
							showShortToast("该群组人数已满，请选择新的群组");
						} else {
							showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
						}
						dismLoading();
					}
				} catch (JSONException e) {
					showShortToast("加入失败");
					dismLoading();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 更新成员实体
	 * 
	 * @param list
	 */
	private synchronized void updateEntitiesToMap(ArrayList<Entity> list) {
		// Matches the member markers to the new list. Existing ids animate to their new position
		// over 2500 ms. New ids other than the user get a marker once their avatar loads, growing
		// in over 1000 ms. Old ids missing from the list lose their marker. When nobody speaks,
		// the status shows the marker count plus one for the user, so three markers give 4. A null
		// or empty list changes nothing.
		if (list != null && !list.isEmpty()) {
			oldIds = markerMap.keySet();
			newIds.clear();

			memberList.clear();
			for (final Entity entity : list) {
				if (entity != null) {
					final LatLng latLng;
					try {
						String[] location = entity.location.split(",");
						double yaxis = Double.parseDouble(location[0]);
						double xaxis = Double.parseDouble(location[1]);
						latLng = new LatLng(yaxis, xaxis);
					} catch (Exception e) {
						// A member whose location does not parse is left out of the strip and of
						// newIds this round, so the loop below removes their old marker.
						continue;
					}
					// The Userbean is keyed by other_info in memberMap, while markers are keyed by
					// entity_name. headlistener recentres the map when the head is tapped.
					Userbean userbean = new Userbean(entity.other_info, entity.name, entity.entity_name,
							entity.picture, latLng.latitude, latLng.longitude, headlistener);
					memberList.add(userbean);
					memberMap.put(entity.other_info, userbean);
					if (oldIds.contains(entity.entity_name)) {
						newIds.add(entity.entity_name);
						TranslateAnimation animation = new TranslateAnimation(latLng);
						animation.setDuration(2500);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart() {
							}

							@Override
							public void onAnimationEnd() {
								// The marker is looked up again when the animation ends and moved
								// only if markerMap still holds it.
								if (markerMap.get(entity.entity_name) != null) {
									markerMap.get(entity.entity_name).setPosition(latLng);
								}
							}
						});
						markerMap.get(entity.entity_name).setAnimation(animation);
						markerMap.get(entity.entity_name).startAnimation();
					} else {
						// The user's own entity gets no marker, because the location layer already
						// shows them.
						if (!userId.equals(entity.entity_name)) {
							final View trackLayout = mInflater.inflate(R.layout.layout_entity, null);
							ImageLoaderUtils.getInstance().loadImageListener(
									(RoundImageView) trackLayout.findViewById(R.id.picture), entity.picture,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View trackHead) {
										}

										@Override
										public void onLoadingFailed(String imageUri, View trackHead,
												FailReason failReason) {
											Marker marker = mManager.addMarker(latLng, entity.name, "", false, false,
													BitmapDescriptorFactory.fromView(trackLayout));
											marker.setObject(entity);
											marker.setVisible(true);
											Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
											scaleAnimation.setInterpolator(new LinearInterpolator());
											scaleAnimation.setDuration(1000);
											marker.setAnimation(scaleAnimation);
											marker.startAnimation();
											// put returns any marker already stored for this id;
											// removing it means a member never has two markers at
											// once.
											Marker oldMarker = markerMap.put(entity.entity_name, marker);
											if (oldMarker != null) {
												oldMarker.remove();
											}
											newIds.add(entity.entity_name);
										}

										@Override
										public void onLoadingComplete(String imageUri, View trackHead, Bitmap bitmap) {
											Marker marker = mManager.addMarker(latLng, entity.name, "", false, false,
													BitmapDescriptorFactory.fromView(trackLayout));
											marker.setObject(entity);
											marker.setVisible(true);
											Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
											scaleAnimation.setInterpolator(new LinearInterpolator());
											scaleAnimation.setDuration(1000);
											marker.setAnimation(scaleAnimation);
											marker.startAnimation();
											Marker oldMarker = markerMap.put(entity.entity_name, marker);
											if (oldMarker != null) {
												oldMarker.remove();
											}
											newIds.add(entity.entity_name);
										}

										@Override
										public void onLoadingCancelled(String imageUri, View trackHead) {
										}
									});
						}
					}
				}
			}
			hsv.addHeadImageList(memberList, mActivity, mSpeaker);
			// Removing through the keySet view's iterator deletes both the map marker and its
			// markerMap entry.
			Iterator<String> iterator = oldIds.iterator();
			while (iterator.hasNext()) {
				String id = iterator.next();
				if (!newIds.contains(id)) {
					markerMap.get(id).remove();
					iterator.remove();
				}
			}
			if (TextUtils.isEmpty(mSpeaker)) {// 当前共有
				handler.sendMessage(handler.obtainMessage(8888, "当前共有" + (markerMap.size() + 1) + "人共享"));
			}
			System.gc();
		}
	}

	/**
	 * POIs from the last service query. mManager receives them once the service icon has loaded or
	 * failed to load.
	 */
	private ArrayList<GetPoiInfoList.POIInfo> listData;

	private void getPoiInfoMap(final ServiceType service) {
		// Needs a service and a known fix. It queries POIs of the service's poi_type in the stored
		// city around the user, passing the same point for both coordinate pairs. Markers are
		// drawn after the icon load: with the loaded icon on success, or with a null descriptor on
		// failure.
		if (service != null && LocationUtils.myLocation != null) {
			showLoading(false);
			double xAxis = LocationUtils.myLocation.getLongitude();
			double yAxis = LocationUtils.myLocation.getLatitude();
			POIRequestUtils.getInstance().getPoiInfoMap(mActivity, service.poi_type, "",
					SharedPreferencesUtil.getCityName(mActivity), xAxis, yAxis, xAxis, yAxis, new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							showShortToast("网络服务异常");
							dismLoading();
						}

						@Override
						public void onResponse(String json) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								String resCode = jsonObject.optString("resCode");
								if ("0".equals(resCode)) {
									GetPoiInfoMap getPoiInfoMap = GsonUtils.parseJSON(json, GetPoiInfoMap.class);
									listData = getPoiInfoMap.resData;

									// A 26 dp ImageView receives the icon, so fromView renders the
									// marker at that size.
									final ImageView imgSmall = new ImageView(mActivity);
									int size = dp2px(26);
									ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(size, size);
									imgSmall.setLayoutParams(mParams);
									ImageLoaderUtils.getInstance().loadImageListener(imgSmall, service.se_icon,
											R.drawable.icon_poi_marker, new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(String imageUri, View view) {
												}

												@Override
												public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
													mManager.updatePOIInfoList(listData, null, true);
													dismLoading();
												}

												@Override
												public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
													mManager.updatePOIInfoList(listData,
															BitmapDescriptorFactory.fromView(imgSmall), true);
													dismLoading();
												}

												@Override
												public void onLoadingCancelled(String imageUri, View view) {
												}
											});
									// An empty result only adds this toast; the icon load above
									// still runs and dismisses the loading indicator.
									if (listData.isEmpty()) {
										showShortToast("附近找不到这样的点");
									}
								} else {
									showShortToast("找不到这样的点");
									dismLoading();
								}
							} catch (JSONException e) {
								dismLoading();
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 退出
	 */
	private void logout() {
		// Does nothing without an active group. Otherwise it releases the mic if held, clears the
		// code and creator, stops entity updates and drops queued member and speaker messages so
		// that none redraws after leaving. The meeting ids, the labels and all markers are cleared
		// only when MeetingManager reports that its logout has finished.
		if (!TextUtils.isEmpty(activity.groupId)) {
			showLoading();
			if (activity.isSpeak) {
				MeetingManager.getInstance().releasePhone(activity.mMeetingNo);
			}
			activity.command = null;
			activity.creatorId = null;
			EntityManager.getInstance().stopEntity(null);
			handler.removeMessages(8888);
			handler.removeMessages(9000);
			handler.removeMessages(9988);
			handler.removeMessages(9999);
			MeetingManager.getInstance().logout(new MeetingManager.LogoutListener() {

				@Override
				public void logout() {
					activity.rlId = null;
					activity.mMeetingNo = null;
					activity.groupId = null;
					mSpeaker = "";
					tvTig.setText(null);
					tvMsg.setText(null);
					mManager.updateGroupPlanList(null);
					memberList.clear();
					hsv.addHeadImageList(memberList, mActivity, mSpeaker);
					oldIds = markerMap.keySet();
					Iterator<String> iterator = oldIds.iterator();
					while (iterator.hasNext()) {
						String id = iterator.next();
						markerMap.get(id).remove();
						iterator.remove();
					}
					dismLoading();
				}
			});
		}
	}

	/**
	 * Message hub bound to the thread that created the fragment. Codes: 8888 count text, 9000
	 * redraw members, 9001 locate mode, 9002 rotate mode, 9003 follow mode unless show-all is set,
	 * 9988/9989 a one-second join or exit notice, 9999 speaker text, 1000 save fresh service data,
	 * 1001 load cached service data, 1002 show the service list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8888:// 人数
				tvMsg.setTextColor(Color.WHITE);
				tvMsg.setText((String) msg.obj);
				break;
			case 9000:// 更新成员位置
				updateEntitiesToMap(entities);
				break;
			case 9001:// 停止跟随用户
				isFollowMe = false;
				aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
				break;
			case 9002:
				aMap.setMyLocationType(AMap.LOCATION_TYPE_MAP_ROTATE);
				break;
			case 9003:// 跟随用户
				if (!isShowAll) {
					isFollowMe = true;
					aMap.setMyLocationType(AMap.LOCATION_TYPE_FOLLOW);
				}
				break;
			case 9988:// 加入 //退出
				// A newer notice cancels the pending 9989, so it gets its full second.
				handler.removeMessages(9989);
				tvMember.setText((String) msg.obj);
				tvMsg.setVisibility(View.GONE);
				tvMember.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(9989, 1000);
				break;
			case 9989:
				tvMember.setVisibility(View.GONE);
				tvMsg.setVisibility(View.VISIBLE);
				break;
			case 9999:// 说话
				tvMsg.setTextColor(Color.parseColor("#2dcf75"));
				tvMsg.setText((String) msg.obj);
				break;
			case 1000:
				final String time14 = (String) msg.obj;
				SharedPreferencesUtil.setTime14(mActivity, time14);
				// Writes on a background thread: the type14 table is emptied and refilled from
				// mList, then 1002 refreshes the list through the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						AppSQLite appSQLite = new AppSQLite(mActivity);
						SQLiteDatabase mDB = appSQLite.getWritableDatabase();
						mDB.delete("type14", null, null);
						for (ServiceType item : mList) {
							ContentValues values = new ContentValues();
							values.put("group_name", item.group_name);
							values.put("group_color", item.group_color);
							values.put("group_sort", item.group_sort);
							values.put("group_id", item.group_id);
							values.put("se_groupId", item.se_groupId);
							values.put("se_name", item.se_name);
							values.put("se_img", item.se_img);
							values.put("se_val", item.se_val);
							values.put("se_id", item.se_id);
							values.put("url", item.url);
							values.put("se_sort", item.se_sort);
							values.put("se_type", item.se_type);
							values.put("se_show", item.se_show);
							values.put("se_icon", item.se_icon);
							values.put("poi_type", item.poi_type);
							mDB.insert("type14", null, values);
						}
						mDB.close();
						handler.sendEmptyMessage(1002);
					}
				}).start();
				break;
			case 1001:
				// Cache fallback on a background thread. The query orders by _id descending and
				// the loop walks from the last row backwards, so items are added in ascending _id
				// order.
				new Thread(new Runnable() {

					@Override
					public void run() {
						SQLiteDatabase mDB = new AppSQLite(mActivity).getWritableDatabase();
						Cursor cursor = mDB.query("type14", null, null, null, null, null, "_id DESC");
						if (cursor.getCount() > 0) {
							for (boolean toLast = cursor.moveToLast(); toLast; toLast = cursor.moveToPrevious()) {
								String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
								String group_color = cursor.getString(cursor.getColumnIndex("group_color"));
								String group_sort = cursor.getString(cursor.getColumnIndex("group_sort"));
								String group_id = cursor.getString(cursor.getColumnIndex("group_id"));
								String se_groupId = cursor.getString(cursor.getColumnIndex("se_groupId"));
								String se_name = cursor.getString(cursor.getColumnIndex("se_name"));
								String se_img = cursor.getString(cursor.getColumnIndex("se_img"));
								String se_val = cursor.getString(cursor.getColumnIndex("se_val"));
								String se_id = cursor.getString(cursor.getColumnIndex("se_id"));
								String url = cursor.getString(cursor.getColumnIndex("url"));
								String se_sort = cursor.getString(cursor.getColumnIndex("se_sort"));
								String se_type = cursor.getString(cursor.getColumnIndex("se_type"));
								String se_show = cursor.getString(cursor.getColumnIndex("se_show"));
								String se_icon = cursor.getString(cursor.getColumnIndex("se_icon"));
								String poi_type = cursor.getString(cursor.getColumnIndex("poi_type"));

								mList.add(new ServiceType(se_groupId, se_name, se_img, se_val, se_id, url, se_sort,
										se_type, se_show, se_icon, poi_type, group_name, group_color, group_sort,
										group_id));
							}
						}
						cursor.close();
						mDB.close();
						handler.sendEmptyMessage(1002);
					}
				}).start();
				break;
			case 1002:
				// Regroups mList into rows; the adapter exists because the service popup creates
				// it before any load starts.
				serviceAdapter.setList(mList);
				dismLoading();
				break;
			}
		}
	};

	/**
	 * 头像监听
	 */
	private View.OnClickListener headlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped head's tag holds the member's other_info key. The camera moves to that
			// member's last known position and keeps the current zoom.
			isShowAll = false;
			String uid = (String) v.getTag();
			Userbean usberbean = memberMap.get(uid);
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(usberbean.lat, usberbean.lon), aMap
					.getCameraPosition().zoom));
		}
	};

	/**
	 * Groups the flat service list into rows, one for each run of consecutive items that share a
	 * group_name. Each row shows the group colour and title and a grid of its items.
	 */
	class ServiceAdapter extends BaseAdapter {

		private Map<Integer, ArrayList<ServiceType>> mMap = new HashMap<Integer, ArrayList<ServiceType>>();

		/**
		 * Only adjacent items merge: names A, A, B, A give row 0 [A,A], row 1 [B] and row 2 [A].
		 * The last run is stored when i reaches size-1. An empty list gives no rows and null
		 * clears them.
		 */
		public void setList(ArrayList<ServiceType> list) {
			if (list != null) {
				mMap.clear();
				int position = 0;
				String group_name = null;
				ArrayList<ServiceType> items = new ArrayList<ServiceType>();

				int size = list.size();
				for (int i = 0; i < size; i++) {
					ServiceType item = list.get(i);
					if (i == 0) {
						group_name = item.group_name;
					}
					if (item.group_name.equals(group_name)) {
						items.add(item);
						if (i == size - 1) {
							mMap.put(position, items);
						}
					} else {
						mMap.put(position, items);
						items = new ArrayList<ServiceType>();
						position++;

						group_name = item.group_name;
						items.add(item);
						if (i == size - 1) {
							mMap.put(position, items);
						}
					}
				}
			} else {
				mMap.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMap == null ? 0 : mMap.size();
		}

		@Override
		public ArrayList<ServiceType> getItem(int position) {
			return mMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The row colour comes from the first item's group_color and is applied to both ovals and
		 * the line. The inner grid adapter receives the row's items.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ArrayList<ServiceType> list = getItem(position);
			ServiceType item = list.get(0);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_of_poi_all, null);
				viewHolder = new ViewHolder(convertView);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			int color = Color.parseColor(item.group_color);

			GradientDrawable grad = (GradientDrawable) viewHolder.line.getBackground();
			GradientDrawable grad1 = (GradientDrawable) viewHolder.oval1.getBackground();
			GradientDrawable grad2 = (GradientDrawable) viewHolder.oval2.getBackground();
			grad1.setColor(color);
			grad2.setColor(color);
			viewHolder.tvGroup.setText(item.group_name);
			grad.setColor(color);
			viewHolder.adapter.setList(list);

			return convertView;
		}
	}

	/**
	 * Created for each new row view and stored as its tag. The oval background's alpha is set to
	 * 136 (180 - 44). A grid tap closes the service popup and, for se_type "1" items, loads POIs
	 * for that service.
	 */
	class ViewHolder {
		View oval1;
		View oval2;
		View line;
		TextView tvGroup;
		GridView gridView;
		ServiceItemAdapter adapter = new ServiceItemAdapter();

		public ViewHolder(View convertView) {
			oval1 = convertView.findViewById(R.id.oval1);
			oval2 = convertView.findViewById(R.id.oval2);
			line = convertView.findViewById(R.id.line);
			tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
			gridView = (AdaptiveGridView) convertView.findViewById(R.id.gridview);
			gridView.setAdapter(adapter);

			oval1.getBackground().setAlpha(180 - 44);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (popupWinService != null) {
						popupWinService.dismiss();
						ServiceType selectService = adapter.getItem(position);
						if ("1".equals(selectService.se_type)) {
							getPoiInfoMap(selectService);
						}
					}
				}
			});
			convertView.setTag(this);
		}
	}

	/**
	 * setList works on a shallow copy, so later changes to the caller's list do not affect the
	 * grid.
	 */
	class ServiceItemAdapter extends BaseAdapter {

		private ArrayList<ServiceType> mList;

		public void setList(ArrayList<ServiceType> list) {
			if (list != null) {
				mList = (ArrayList<ServiceType>) list.clone();
			} else {
				mList = null;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public ServiceType getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ServiceType item = getItem(position);
			ServiceItemViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item_of_poi_item, null);
				viewHolder = new ServiceItemViewHolder(convertView);
			}
			viewHolder = (ServiceItemViewHolder) convertView.getTag();
			// Only the first three cells show an icon. Cells at positions 2, 5, 8 and so on hide
			// their right divider, which closes each row of three.
			if (position < 3) {
				viewHolder.img.setVisibility(View.VISIBLE);
				ImageLoaderUtils.getInstance().loadIconImage(viewHolder.img, item.se_img);
			} else {
				viewHolder.img.setVisibility(View.GONE);
			}
			if ((position + 1) % 3 == 0) {
				viewHolder.lineRight.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.lineRight.setVisibility(View.VISIBLE);
			}
			viewHolder.name.setText(item.se_name);
			return convertView;
		}
	}

	/**
	 * Binds a grid cell's icon, name and divider and attaches itself as the view's tag.
	 */
	class ServiceItemViewHolder {
		ImageView img;
		TextView name;
		View lineRight;

		public ServiceItemViewHolder(View convertView) {
			img = (ImageView) convertView.findViewById(R.id.img);
			name = (TextView) convertView.findViewById(R.id.name);
			lineRight = convertView.findViewById(R.id.lineRight);
			convertView.setTag(this);
		}
	}

	/**
	 * Swipeable list of the user's groups, working on a copy of the list given to setList. View
	 * type 0 marks groups this user created and 1 the rest, and the type picks the swipe action.
	 */
	class GroupAdapter extends BaseSwipListAdapter {

		private ArrayList<MyGroup> mList;

		public void setList(ArrayList<MyGroup> list) {
			if (list != null) {
				mList = (ArrayList<MyGroup>) list.clone();
			} else {
				mList = null;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public MyGroup getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			MyGroup item = getItem(position);
			// A group whose creatorId is null or differs from userId counts as type 1.
			return userId.equals(item.creatorId) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyGroup item = getItem(position);
			GroupViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_share_group, null);
				viewHolder = new GroupViewHolder(convertView);
			}
			viewHolder = (GroupViewHolder) convertView.getTag();
			ImageLoaderUtils.getInstance().loadHeadImage(viewHolder.img, item.headPortrait);
			viewHolder.tvNumber.setText("群成员：" + item.count + "人");
			viewHolder.tvPsw.setText("群口令：" + item.command);
			viewHolder.tvTime.setText("创建时间：" + item.createDate);
			return convertView;
		}

		@Override
		public boolean getSwipEnableByPosition(int position) {
			return true;
		}
	}

	/**
	 * Holds a group row's avatar and its member-count, code and creation-time lines, and attaches
	 * itself as the row's tag.
	 */
	class GroupViewHolder {
		ImageView img;
		TextView tvNumber;
		TextView tvPsw;
		TextView tvTime;

		public GroupViewHolder(View convertView) {
			img = (ImageView) convertView.findViewById(R.id.img);
			tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			tvPsw = (TextView) convertView.findViewById(R.id.tv_psw);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(this);
		}
	}
}
