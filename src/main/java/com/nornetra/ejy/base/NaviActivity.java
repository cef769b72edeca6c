/*
 * Runs turn-by-turn driving navigation to a destination taken from the launching intent, and at
 * the same time shares member locations and push-to-talk voice inside a group assigned by the
 * server. Once the navigation view loads, the code looks up a group or joins one by code; tapping
 * btnStart can also create one. Handler message 1008 then logs into the voice meeting through
 * MeetingManager and starts location sharing through EntityManager, and each of their callbacks
 * posts the next handler message. Member positions arrive as JSON and become animated map markers
 * keyed by entity name, and the same data fills the name lookup the broadcast receiver uses to
 * show who is talking. A nearby-service popup loads service types from the server or a local
 * SQLite cache and searches POIs around the current location.
 */
package com.nornetra.ejy.base;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.DirectionView;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.TrafficBarView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;
import com.amap.api.navi.view.ZoomInIntersectionView;
import com.android.volley.VolleyError;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseNaviActivity;
import com.nornetra.ejy.app.MarkerOptionsManager;
import com.nornetra.ejy.data.Userbean;
import com.nornetra.ejy.dialog.CountDownDialog;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.location.EntityManager;
import com.nornetra.ejy.home.location.MeetingManager;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.GetEntities;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.location.model.GroupPlan;
import com.nornetra.ejy.home.service.model.ServiceGroup;
import com.nornetra.ejy.home.service.model.ServiceType;
import com.nornetra.ejy.model.GetPoiInfoMap;
import com.nornetra.ejy.share.WXSDKCoreHelper;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.DeviceUtil;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.AdaptiveGridView;
import com.nornetra.ejy.widget.RoundImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneControlMicMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for marker clicks, info windows, meeting login, logout and mic
 * state, entity sharing, view clicks and share responses, so every one of these callbacks lands on
 * this instance and works on its fields.
 */
public class NaviActivity extends BaseNaviActivity implements AMap.OnMarkerClickListener, MeetingManager.LoginListener,
		View.OnClickListener, MeetingManager.LogoutListener, EntityManager.StartListener, EntityManager.StopListener,
		EntityManager.EntityListener, MeetingManager.MicStateListener, AMap.InfoWindowAdapter, IWXAPIEventHandler {

	/**
	 * Id of the member the receiver last reported as holding the mic: "other" when the broadcast
	 * carried no id, and empty after a release message.
	 */
	private volatile String mSpeaker = "";
	/**
	 * Drawables passed, in this order, to NextTurnTipView.setCustomIconTypes in initMap.
	 */
	private int[] customIconTypes = { R.drawable.sou2, R.drawable.sou3, R.drawable.sou4, R.drawable.sou5,
			R.drawable.sou6, R.drawable.sou7, R.drawable.sou8, R.drawable.sou9, R.drawable.sou10, R.drawable.sou11,
			R.drawable.sou12, R.drawable.sou13, R.drawable.sou14, R.drawable.sou15, R.drawable.sou16, R.drawable.sou17,
			R.drawable.sou18, R.drawable.sou19 };

	private Button btnStart;
	/**
	 * groupId and rlId come from whichever group request succeeds and are passed to the meeting
	 * login. mMeetingNo is set only by a successful login and is the handle for every mic call.
	 * shareGroup and shareUrl feed the share popup and the SMS text.
	 */
	private String groupId, rlId, mMeetingNo, poiId, groupCode, shareGroup, shareUrl;
	private String userId;
	private double latitude, longitude;
	/**
	 * Launch mode from the intent; it picks the routing strategy in onInitNaviSuccess and
	 * onNewIntent (1 and 2 are special cases, any other value gets the default).
	 */
	private int mode = 0;
	/**
	 * Passed unchanged to MeetingManager.login in message 1001.
	 */
	private int groupType = 1;
	/**
	 * isFirstLogin selects the fresh-login branch of message 1008. isQuick is true while a mic
	 * grab or release request is waiting for its callback. isSpeak is true from the press that
	 * requests the mic until a release succeeds or the grab fails.
	 */
	private boolean isFirstLogin = true, isQuick = false, isSpeak = false;
	/** 抢麦结果返回前已松手，需在返回后放麦 */
	private boolean isReleasePending = false;
	private CheckBox cbOpen;
	private TextView tvMsg;
	private LinearLayout msgBg;
	private RoundImageView headLocation;
	private ImageView btnSpeak;
	private Marker showMarker;
	/**
	 * POIs from the latest nearby search; they are handed to the marker manager once the icon
	 * image finishes or fails to load.
	 */
	private ArrayList<GetPoiInfoList.POIInfo> listData;
	/**
	 * Member markers keyed by entity_name. updateEntitiesToMap adds and prunes them, and
	 * unchecking cbOpen removes them all.
	 */
	private Map<String, Marker> markerMap = new HashMap<>();
	/**
	 * oldIds is assigned markerMap.keySet(), which is a live view, so removing through its
	 * iterator also deletes the entry from markerMap. newIds collects the ids kept during the
	 * current update.
	 */
	private Set<String> oldIds, newIds = new HashSet<>();
	/**
	 * Keyed by an entity's other_info. The broadcast receiver reads it to turn a speaker id into a
	 * name and head image.
	 */
	private Map<String, Userbean> memberMap = new HashMap<>();
	/**
	 * Entity names whose head image is loading. Set.add returns false for a duplicate, which
	 * blocks a second load for the same member until a callback removes the name.
	 */
	private Set<String> loadingIds = new HashSet<>();

	private ServiceAdapter serviceAdapter;
	private ImageView btnNearby;
	private LinearLayout layoutNavi;
	private PopupWindow popupWinService, popupWinShare;

	private AMapNaviPath naviPath;
	private DirectionView mDirectionView;
	private OverviewButtonView mOverviewButtonView;
	private TrafficBarView mTrafficBarView;
	private ZoomButtonView mZoomButtonView;

	// 返回
	private PromptDialog backDialog;
	// 用来处理handler的消息
	private Handler handler = new Handler() {
		// Routes each step of the meeting and location-sharing sequence by message code. Callers
		// can delay a step with sendEmptyMessageDelayed or cancel it with removeMessages before it
		// runs, and the steps touch views only on the main thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1001 joins the voice meeting with the current rlId and groupId; the result arrives
			// in login(boolean, String).
			case 1001:
				MeetingManager.getInstance().login(rlId, groupId, groupType, NaviActivity.this);
				break;
			// 1002 is posted by the stopEntity() callback. It gives up the mic if held, then logs
			// out with this activity as listener, so logout() logs in again through 1001.
			case 1002:
				if (isSpeak) {
					MeetingManager.getInstance().releasePhone(mMeetingNo);
				}
				MeetingManager.getInstance().logout(NaviActivity.this);
				break;
			// 1003 follows a successful login and starts location sharing; the startEntity()
			// callback ends the sequence by dismissing the loading indicator.
			case 1003:
				EntityManager.getInstance().startEntity("a", userId, groupId, rlId, NaviActivity.this);
				break;
			// 1004 stops location sharing; the stopEntity() callback continues the chain with
			// 1002.
			case 1004:
				EntityManager.getInstance().stopEntity(NaviActivity.this);
				break;
			// 1006 fires 25 s after the mic is granted. It shows a five-second countdown and
			// schedules the forced release 1007, so one hold lasts about 30 s at most.
			// onReleaseMicState and a failed grab remove both messages.
			case 1006:
				handler.sendEmptyMessageDelayed(1007, 5000);
				showCountDownDialog();
				break;
			// Forced release once the countdown ends.
			case 1007:
				MeetingManager.getInstance().releasePhone(mMeetingNo);
				break;
			// 1008 is posted 2 s after a group request succeeds. The first time it initialises
			// EntityManager and logs in 500 ms later. On later calls it restarts with the new
			// group: 1004 stops sharing, stopEntity() posts 1002 to log out, logout() posts 1001
			// to log in, and login posts 1003.
			case 1008:
				if (isFirstLogin) {
					isFirstLogin = false;
					EntityManager.getInstance().init(NaviActivity.this);
					handler.sendEmptyMessageDelayed(1001, 500);
				} else {
					handler.sendEmptyMessage(1004);
				}
				break;
			// 9000 carries the raw JSON forwarded by listEntity; it is parsed and turned into
			// markers here on the main thread.
			case 9000:
				GetEntities list = GsonUtils.parseJSON((String) msg.obj, GetEntities.class);
				updateEntitiesToMap(list.entities);
				break;
			// 9999 carries either "nobody" or an "imageUrl,label" pair built by the receiver.
			// Index 0 of the split is the head image and index 1 the text, and an empty label
			// hides the bar.
			case 9999:
				// 正在说话
				String mesgs = (String) msg.obj;
				if ("nobody".equals(mesgs)) {
					msgBg.setVisibility(View.GONE);
				} else {
					String[] messages = mesgs.split(",");
					tvMsg.setTextColor(Color.parseColor("#2dcf75"));
					if (!TextUtils.isEmpty(messages[1])) {
						msgBg.setVisibility(View.VISIBLE);
						tvMsg.setText(messages[1]);
						ImageLoaderUtils.getInstance().loadHeadImage(headLocation, messages[0]);
					} else {
						msgBg.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new dialog on every warning with a count of 5, matching the 5 s delay before
	 * message 1007. onReleaseMicState dismisses it if it is still showing.
	 */
	private void showCountDownDialog() {
		countDownDialog = new CountDownDialog(NaviActivity.this, R.style.MyMoreDialog, 5, null);
		countDownDialog.show();
	}

	/**
	 * The layout must be set before init and initMap because both look up views. The receiver
	 * registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_navi_layout);
		init();
		initMap(savedInstanceState);
		// 注册监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.nornetra.ejy.receiveinterphonemeetingmsg");
		registerReceiver(receiver, filter);
	}

	/**
	 * Handles interphone broadcasts only while a meeting number is set. A speaker extra or a
	 * CONTROL_MIC message shows who is talking, RELEASE_MIC clears the bar, and OVER gives up the
	 * mic if this user holds it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.nornetra.ejy.receiveinterphonemeetingmsg".equals(action)) {
				if (TextUtils.isEmpty(mMeetingNo)) {
					return;
				}

				// Pending 9999 messages are dropped first so an older label cannot overwrite the
				// newest speaker.
				if (intent.hasExtra("speaker")) {
					String speaker = intent.getStringExtra("speaker");
					// 移出消息队列
					handler.removeMessages(9999);
					// 设置声音最大
					DeviceUtil.setVolumeMax(NaviActivity.this);
					// A missing id becomes "other", which has no memberMap entry, so the fallback
					// label is used for both the name and the image part.
					mSpeaker = TextUtils.isEmpty(speaker) ? "other" : speaker;
					Userbean userbean = memberMap.get(mSpeaker);
					String memberName = userbean == null ? "有人" : userbean.name;
					String s1 = userbean == null ? "有人" : userbean.headUrl;
					// The text is packed as image URL, a comma, then the quoted name; the 9999
					// case splits it back apart on the comma.
					handler.sendMessage(handler.obtainMessage(9999, s1 + ",“" + memberName + "”正在说话"));
				} else if (intent.hasExtra("msg")) {
					ECInterPhoneMeetingMsg msg = intent.getParcelableExtra("msg");
					ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType type = msg.getMsgType();
					// On OVER the code releases only when holding the mic; isSpeak is left for
					// onReleaseMicState to clear.
					if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.OVER) {
						// 当前会议结束
						if (isSpeak) {
							MeetingManager.getInstance().releasePhone(mMeetingNo);
						}
					} else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.CONTROL_MIC) {
						// 控麦消息直接显示
						// 设置声音最大
						DeviceUtil.setVolumeMax(NaviActivity.this);
						String speaker = ((ECInterPhoneControlMicMsg) msg).getWho();
						mSpeaker = TextUtils.isEmpty(speaker) ? "other" : speaker;
						Userbean userbean = memberMap.get(mSpeaker);
						String memberName = userbean == null ? "有人" : userbean.name;
						String s1 = userbean == null ? "有人" : userbean.headUrl;
						handler.sendMessage(handler.obtainMessage(9999, s1 + ",“" + memberName + "”正在说话"));
					} else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.RELEASE_MIC) {
						// 有人释麦
						mSpeaker = "";
						handler.sendMessage(handler.obtainMessage(9999, "nobody"));
					}
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void init() {
		// Reads the views and launch extras. Latitude and longitude default to 0 when the extras
		// are missing, and userId comes from shared preferences rather than the intent.
		setActionBarLayout(findViewById(R.id.layoutNavi));
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		tvRoad_next = (TextView) findViewById(R.id.tvRoad_next);
		cbOpen = (CheckBox) findViewById(R.id.cbOpen);
		msgBg = (LinearLayout) findViewById(R.id.msg_bg);
		btnStart = (Button) findViewById(R.id.btnStart);
		btnSpeak = (ImageView) findViewById(R.id.btnSpeak);
		layoutNavi = (LinearLayout) findViewById(R.id.layoutNavi);
		headLocation = (RoundImageView) findViewById(R.id.headview_location);
		btnNearby = (ImageView) findViewById(R.id.btnNearby);
		Intent intent = this.getIntent();
		poiId = intent.getStringExtra("poiId");
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		groupCode = intent.getStringExtra("groupCode");
		mode = intent.getIntExtra("mode", 0);
		userId = SharedPreferencesUtil.getUserId(this);
		btnNearby.setOnClickListener(this);
	}

	/**
	 * Hides the navigation view's own layout so that the custom widgets registered below through
	 * the setLazy calls are shown instead. mManager is created here right after aMap is obtained,
	 * so every later marker call depends on initMap having run.
	 */
	@Override
	protected void initMap(Bundle savedInstanceState) {
		// 导航view
		naviView = (AMapNaviView) this.findViewById(R.id.navi_view);

		// 初始化导航地图
		naviView.onCreate(savedInstanceState);
		AMapNaviViewOptions naviVieOp = naviView.getViewOptions();
		// 不显示默认的导航界面布局
		naviVieOp.setLayoutVisible(false);
		// 是否显示与路况相关的视图
		naviVieOp.setTrafficBarEnabled(false);
		naviView.setViewOptions(naviVieOp);
		naviView.setAMapNaviViewListener(this);

		naviView.setNaviMode(0);
		aMap = naviView.getMap();
		mManager = new MarkerOptionsManager(this, aMap);
		// 不显示实时交通信息
		aMap.setTrafficEnabled(false);
		aMap.setOnMarkerClickListener(this);
		// 设置自定义窗口样式
		aMap.setInfoWindowAdapter(this);
		// Tapping empty map hides the info window of showMarker when one is set.
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if (showMarker != null)
					showMarker.hideInfoWindow();
			}
		});

		/*************** 各种按钮控件 ******************/
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		tvTime = (TextView) findViewById(R.id.tvTime);
		btnGoOn = (TextView) findViewById(R.id.btnGoOn);
		tvRoad = (TextView) findViewById(R.id.tvRoad);
		tvDistance1 = (TextView) findViewById(R.id.tvDistance1);
		tvDistance2 = (TextView) findViewById(R.id.tvDistance2);
		// 下一路口提示view
		NextTurnTipView myNextTurnView = (NextTurnTipView) findViewById(R.id.myNextTurnView);
		myNextTurnView.setCustomIconTypes(this.getResources(), customIconTypes);

		// 放大的路口view
		mZoomInIntersectionView = (ZoomInIntersectionView) findViewById(R.id.myZoomInIntersectionView);
		// Must run after mZoomInIntersectionView is looked up, because it resizes that view.
		initwidthandHeight();

		// 路况查询按钮
		TrafficButtonView mTrafficButtonView = (TrafficButtonView) findViewById(R.id.myTrafficButtonView);
		Bitmap bmp1 = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_lukuang_pre);
		Bitmap bmp2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_lukuang);
		mTrafficButtonView.reDrawBackground(bmp1, bmp2);
		mTrafficButtonView.setIsTrafficOpen(false);

		mDirectionView = (DirectionView) findViewById(R.id.myDirectionView);

		mOverviewButtonView = (OverviewButtonView) findViewById(R.id.myOverviewButtonView);

		mZoomButtonView = (ZoomButtonView) findViewById(R.id.myZoomButtonView);

		// Hands the custom widgets to the navigation view so it drives them during guidance.
		naviView.setLazyNextTurnTipView(myNextTurnView);
		naviView.setLazyTrafficButtonView(mTrafficButtonView);
		naviView.setLazyDirectionView(mDirectionView);
		naviView.setLazyOverviewButtonView(mOverviewButtonView);
		naviView.setLazyZoomButtonView(mZoomButtonView);

		btnGoOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the camera to locked follow mode; onLockMap then hides this button
				// again.
				naviView.recoverLockMode();
			}
		});

		// The start point is added only when a last location is known; otherwise sList stays
		// empty.
		if (LocationUtils.myLocation != null) {
			sList.add(new NaviLatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()));
		}
		// The destination is always added, at 0,0 if the intent carried no coordinates.
		eList.add(new NaviLatLng(latitude, longitude));

		findViewById(R.id.btnExit).setOnClickListener(this);
		// Push-to-talk. The handler returns true for every event, so the button keeps receiving
		// the matching ACTION_UP after a press.
		btnSpeak.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// A grab is requested only when none is in flight and the mic is not held. isSpeak
				// is set before the answer arrives so that a quick release can be tracked, and any
				// stale pending release is cleared. The feedback sound's player releases itself on
				// completion.
				case MotionEvent.ACTION_DOWN:
					if (!isQuick && !isSpeak) {
						isSpeak = true;
						isQuick = true;
						isReleasePending = false;
						MeetingManager.getInstance().controlPhone(mMeetingNo);
						MediaPlayer mediaPlayer = MediaPlayer.create(NaviActivity.this, R.raw.speak_open_close);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mediaPlayer.start();
					}
					break;
				// If the grab has already been answered (isQuick false) and the mic is held,
				// release now. If the grab is still in flight, mark the release as pending so
				// onControlMicState performs it once the answer arrives.
				case MotionEvent.ACTION_UP:
					if (!isQuick && isSpeak) {
						isQuick = true;
						MeetingManager.getInstance().releasePhone(mMeetingNo);
					} else if (isSpeak) {
						isReleasePending = true;
					}
					break;
				}
				return true;
			}
		});

		btnStart.setOnClickListener(this);
		// Checking the box joins directly through 1001 and sets isFirstLogin false, skipping the
		// 1008 path. Unchecking stops sharing with a null listener, so the stopEntity() re-login
		// chain does not run, then logs out with a dedicated listener.
		cbOpen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					isFirstLogin = false;
					showLoading(false);
					handler.sendEmptyMessage(1001);
				} else {
					showLoading(false);
					EntityManager.getInstance().stopEntity(null);
					if (isSpeak) {
						MeetingManager.getInstance().releasePhone(mMeetingNo);
					}
					MeetingManager.getInstance().logout(new MeetingManager.LogoutListener() {
						@Override
						public void logout() {
							// Resets state so the next 1008 takes the fresh-login branch. Clearing
							// mMeetingNo also makes the receiver ignore further broadcasts.
							isFirstLogin = true;
							mMeetingNo = null;
							handler.sendMessage(handler.obtainMessage(9999, "nobody"));
							btnSpeak.setImageResource(R.drawable.selector_drawable_of_btn_talk);
							btnSpeak.setVisibility(View.GONE);
							// Walks the live key set, removing each marker from the map and its
							// entry from markerMap at the same step.
							oldIds = markerMap.keySet();
							for (Iterator<String> iterator = oldIds.iterator(); iterator.hasNext();) {
								String id = iterator.next();
								markerMap.get(id).remove();
								iterator.remove();
							}

							dismLoading();
						}
					});
				}
			}
		});
	}

	/**
	 * Sizes the enlarged-intersection view to the full screen width at a 4:3 ratio; for example, a
	 * 1080 px wide screen gives 1080 by 810.
	 */
	private void initwidthandHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		ViewGroup.LayoutParams layoutParams = mZoomInIntersectionView.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = screenWidth * 3 / 4;

		mZoomInIntersectionView.setLayoutParams(layoutParams);
	}

	/**
	 * Asks for confirmation; only the positive button finishes the activity.
	 */
	private void logOut() {
		backDialog = new PromptDialog(this, R.style.mycall, "是否退出导航?", "是", "否", new PromptDialog.MyDialogListener() {
			public void ok() {
				backDialog.dismiss();
				finish();
			}

			public void cancel() {
				backDialog.dismiss();
			}
		});
		backDialog.show();
	}

	/**
	 * Clears isQuick so the talk button accepts a press again after the activity returns to the
	 * foreground. It also registers this activity as the entity and mic listener on the shared
	 * managers each time it starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isQuick = false;
		LocationUtils.reStart();
		EntityManager.getInstance().setEntityListener(this);
		MeetingManager.getInstance().setMicStateListener(this);// 控麦回调

		WXSDKCoreHelper.register(this, getString(R.string.WEIXIN_APP_ID), this);
	}

	/**
	 * Gives up the mic only if it is held, so a hold does not stay open while the activity is
	 * stopped.
	 */
	@Override
	protected void onStop() {
		WXSDKCoreHelper.unregister();
		// 释放麦
		if (isSpeak) {
			MeetingManager.getInstance().releasePhone(mMeetingNo);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes every queued message and posted runnable first, so delayed logins, forced
		// releases and the map-type post cannot run after destroy.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(receiver);
		// Logs out only when a login succeeded; the listener clears the group ids and stops
		// location sharing.
		if (mMeetingNo != null) {
			MeetingManager.getInstance().logout(new MeetingManager.LogoutListener() {
				@Override
				public void logout() {
					rlId = null;
					mMeetingNo = null;
					groupId = null;
					// 停止位置共享
					EntityManager.getInstance().stopEntity(null);
				}
			});
		}
		super.onDestroy();
	}

	/**
	 * Reuses the running activity for a new destination. It stops the current navigation, re-reads
	 * the extras, rebuilds the start and end lists, recalculates the route and repeats the group
	 * lookup from onNaviViewLoaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mAMapNavi.stopNavi();
		poiId = intent.getStringExtra("poiId");
		latitude = intent.getDoubleExtra("latitude", 0);
		longitude = intent.getDoubleExtra("longitude", 0);
		groupCode = intent.getStringExtra("groupCode");
		mode = intent.getIntExtra("mode", 0);
		userId = SharedPreferencesUtil.getUserId(this);

		sList.clear();
		if (LocationUtils.myLocation != null) {
			sList.add(new NaviLatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()));
		}
		eList.clear();
		eList.add(new NaviLatLng(latitude, longitude));

		// Mode 1 sets only the first strategyConvert flag, mode 2 only the second, and any other
		// mode none. If strategyConvert throws, strategy stays 0.
		int strategy = 0;
		try {
			if (mode == 1) {
				strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
			} else if (mode == 2) {
				strategy = mAMapNavi.strategyConvert(false, true, false, false, false);
			} else {
				strategy = mAMapNavi.strategyConvert(false, false, false, false, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);

		if (TextUtils.isEmpty(poiId) || TextUtils.isEmpty(userId)) {
			btnStart.setVisibility(View.GONE);
		} else {
			btnStart.setVisibility(View.VISIBLE);
			// 开启位置共享
			if (TextUtils.isEmpty(groupCode)) {
				getPoiInterimGroup();
			} else {
				addGroupToCode();
			}
		}
	}

	// AMapNaviViewListener
	@Override
	public void onNaviViewLoaded() {
		// Group setup needs both poiId and userId. Without a groupCode it looks for an existing
		// group at the POI, and creating one waits for a tap on btnStart; with a code it joins
		// that group.
		if (TextUtils.isEmpty(poiId) || TextUtils.isEmpty(userId)) {
			btnStart.setVisibility(View.GONE);
		} else {
			btnStart.setVisibility(View.VISIBLE);
			// 开启位置共享
			if (TextUtils.isEmpty(groupCode)) {
				getPoiInterimGroup();
			} else {
				addGroupToCode();
			}
		}
		// 6点到18点用普通地图，其余时间用夜间地图
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hour >= 6 && hour < 18) {
			aMap.setMapType(1);
		} else {
			aMap.setMapType(3);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					aMap.setMapType(3);
				}
			}, 500);
		}
	}

	// AMapNaviViewListener接口
	@Override
	public void onNaviCancel() {
		finish();
	}

	// AMapNaviViewListener
	@Override
	public boolean onNaviBackClick() {
		return false;
	}

	// AMapNaviViewListener
	@Override
	public void onNaviMapMode(int isLock) {

	}

	// AMapNaviViewListener
	@Override
	public void onNaviTurnClick() {
	}

	// AMapNaviViewListener
	@Override
	public void onLockMap(boolean isLock) {
		// While the map is locked to the vehicle, the zoom buttons and the continue button are
		// hidden; once unlocked they reappear so the user can zoom or return.
		if (isLock) {
			mZoomButtonView.setVisibility(View.INVISIBLE);
			btnGoOn.setVisibility(View.INVISIBLE);
		} else {
			mZoomButtonView.setVisibility(View.VISIBLE);
			btnGoOn.setVisibility(View.VISIBLE);
		}
	}

	// AMapNaviViewListener
	@Override
	public void onNextRoadClick() {
	}

	// AMapNaviViewListener
	@Override
	public void onScanViewButtonClick() {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
		// The first route calculation uses the literal strategies 4, 2 and 0 for modes 1, 2 and
		// any other, while onNewIntent derives its strategy from strategyConvert.
		int strategy = 0;
		try {
			if (mode == 1) {
				strategy = 4;
			} else if (mode == 2) {
				strategy = 2;
			} else {
				strategy = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onCalculateRouteSuccess() {
		// Keeps the path so onTrafficStatusUpdate can read its total length, requests traffic for
		// the whole route from 0 to that length, then starts navigation with type 1.
		if (mAMapNavi != null) {
			naviPath = mAMapNavi.getNaviPath();
		}

		int routeDis = naviPath.getAllLength();
		int start = 0;
		mAMapNavi.getTrafficStatuses(start, routeDis);

		mAMapNavi.startNavi(1);
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		// text 为当前语音播报文字 type 类型
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		// 定位信息更新
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
		// 经过某个途径点
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onNaviSetting() {
	}

	@Override
	public void onCalculateRouteFailure(int arg0) {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
	}

	private int pathRetainDistance, pathRetainTime;

	@Override
	public void onTrafficStatusUpdate() {
		// The range starts at the distance already travelled; for example, a total of 10000 m with
		// 4000 m remaining queries 6000 to 10000.
		int end = naviPath.getAllLength();
		int start = end - pathRetainDistance;
		mAMapNavi.getTrafficStatuses(start, end);
	}

	private TextView btnGoOn, tvRoad, tvDistance1, tvDistance2, tvRoad_next;
	private TextView tvDistance, tvTime;

	/**
	 * Formats the remaining distances and time shown on screen. pathRetainDistance and
	 * pathRetainTime are also kept in fields for onTrafficStatusUpdate.
	 */
	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
		pathRetainDistance = naviinfo.getPathRetainDistance();
		pathRetainTime = naviinfo.getPathRetainTime();
		tvRoad.setText(naviinfo.getCurrentRoadName());
		tvRoad_next.setText(naviinfo.getNextRoadName());
		int distance = naviinfo.getCurStepRetainDistance();
		if (distance > 1000) {
			// Integer division drops the last two digits before scaling; for example, 2345 m gives
			// 23, then 2.3 km. Exactly 1000 m still shows as meters.
			double dis = (distance / 100) / 10.0;
			tvDistance1.setText(String.valueOf(dis));
			tvDistance2.setText("公里后");
		} else {
			tvDistance1.setText(String.valueOf(distance));
			tvDistance2.setText("米");
		}

		// Same formatting for the whole remaining route, with the unit appended to the number.
		if (pathRetainDistance > 1000) {
			double dis = (pathRetainDistance / 100) / 10.0;
			tvDistance.setText(dis + "公里");
		} else {
			tvDistance.setText(pathRetainDistance + "米");
		}
		// The field is divided in place, and the next update overwrites it with fresh seconds. For
		// example, 5430 s gives 90 minutes, which shows 1 hour and 30 minutes; exactly 3600 s
		// shows the hour only.
		if (pathRetainTime >= 3600) {
			pathRetainTime /= 60;
			String h = (pathRetainTime / 60) + "小时";
			String min = pathRetainTime % 60 > 0 ? (pathRetainTime % 60) + "分钟" : "";
			tvTime.setText(h + min);
		} else if (pathRetainTime >= 60) {
			// Seconds are dropped in this range; for example, 150 s shows 2 minutes.
			String s = pathRetainTime / 60 > 0 ? pathRetainTime / 60 + "分钟" : "";
			tvTime.setText(s);
		} else {
			// Zero seconds shows empty text.
			String s = pathRetainTime > 0 ? pathRetainTime + "秒" : "";
			tvTime.setText(s);
		}
	}

	private ZoomInIntersectionView mZoomInIntersectionView;

	@Override
	public void hideCross() {
		mZoomInIntersectionView.setVisibility(View.GONE);
	}

	@Override
	public void showCross(AMapNaviCross aMapNaviCross) {
		// The bitmap is always updated. If the share popup is open it is dismissed and the cross
		// view stays hidden for this call; otherwise the cross view is shown.
		mZoomInIntersectionView.setImageBitmap(aMapNaviCross.getBitmap());
		// 收起
		if (popupWinShare != null && popupWinShare.isShowing()) {
			popupWinShare.dismiss();
		} else {
			mZoomInIntersectionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideLaneInfo() {
	}

	@Override
	public void showLaneInfo(AMapLaneInfo[] laneInfoList, byte[] currentLaneInfo,
			byte[] currentLineSelectInfo) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Brings the marker to the front. Returning false for entities, group plans and POIs lets
		// the map show the window built in getInfoWindow, while true consumes clicks on any other
		// marker.
		marker.setToTop();
		final Object object = marker.getObject();
		if (object != null) {
			if (object instanceof Entity || object instanceof GroupPlan || object instanceof GetPoiInfoList.POIInfo) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
	}

	@Override
	public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
	}

	@Override
	public void notifyParallelRoad(int i) {
	}

	@Override
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo arg0) {
	}

	@Override
	@Deprecated
	public void onArriveDestination(NaviStaticInfo arg0) {

	}

	@Override
	public void onArriveDestination(AMapNaviStaticInfo arg0) {

	}

	@Override
	public void onCalculateMultipleRoutesSuccess(int[] arg0) {

	}

	@Override
	public void onEndEmulatorNavi() {

	}

	@Override
	@Deprecated
	public void OnUpdateTrafficFacility(TrafficFacilityInfo arg0) {

	}

	/** 查询该地点的临时群组 */
	private void getPoiInterimGroup() {
		// Sends a GET with userId, poiId and the hash. A resCode of 0 with a non-empty groupId
		// stores the ids and share data, broadcasts MeetingShareLogout and posts 1008 two seconds
		// later; the early return keeps the loading indicator up for the login chain. Any other
		// result dismisses the loading indicator and leaves groupId empty, so btnStart then
		// creates a group.
		showLoading(false);
		String url = "http://navi-api.example/CarFormat_Server/locationSharing/getPoiInterimGroup";

		Map<String, String> map = new HashMap<>();
		map.put("userId", userId);
		map.put("poiId", poiId);

		// The hash is computed over userId and poiId only, before the hash entry itself is added
		// to the map.
		String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
		map.put("hash", hash);

		String URL = HttpUtils.getURL(map, url);
		MyVolleyUtils.get(this, URL, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObj.optJSONObject("resData");
						groupId = resData.optString("groupId");
						if (!TextUtils.isEmpty(groupId)) {
							rlId = resData.optString("rl_id");
							shareGroup = resData.optString("group");
							shareUrl = resData.optString("url");
							sendBroadcast(new Intent("com.nornetra.ejy.location.MeetingShareLogout"));
							handler.sendEmptyMessageDelayed(1008, 2000);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}

	/** 创建临时群组 */
	private void addInterimGroup() {
		// Creates a group at the POI with a POST. On resCode 0 it stores the ids and share data,
		// opens the share popup on btnStart, then follows the same broadcast and 1008 path as the
		// lookup.
		showLoading(false);
		String url = "http://navi-api.example/CarFormat_Server/locationSharing/addInterimGroup";

		Map<String, String> map = new HashMap<>();
		map.put("userId", userId);
		map.put("poiId", poiId);

		String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
		map.put("hash", hash);

		MyVolleyUtils.post(this, url, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObj.optJSONObject("resData");
						rlId = resData.optString("rl_id");
						groupId = resData.optString("groupId");
						shareGroup = resData.optString("group");
						shareUrl = resData.optString("url");
						showSharePopWin(btnStart);
						sendBroadcast(new Intent("com.nornetra.ejy.location.MeetingShareLogout"));
						handler.sendEmptyMessageDelayed(1008, 2000);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}

	/** 通过群组码加入群组 */
	private void addGroupToCode() {
		// Joins an existing group by code with a POST. Success stores groupId, rlId and shareUrl
		// (shareGroup is not set here) and continues with 1008; a network error shows a toast.
		showLoading(false);
		String url = "http://navi-api.example/CarFormat_Server/locationSharing/addGroupToCode";

		Map<String, String> map = new HashMap<>();
		map.put("userId", userId);
		map.put("groupCode", groupCode);

		String hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
		map.put("hash", hash);

		MyVolleyUtils.post(this, url, map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObj.optJSONObject("resData");
						groupId = resData.optString("groupId");
						rlId = resData.optString("rl_id");
						shareUrl = resData.optString("url");
						sendBroadcast(new Intent("com.nornetra.ejy.location.MeetingShareLogout"));
						handler.sendEmptyMessageDelayed(1008, 2000);
						return;

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}

	@Override
	public void stopEntity() {
		// Sharing has stopped, so the chain continues with the logout step on the main handler.
		handler.sendEmptyMessage(1002);
	}

	@Override
	public void startEntity() {
		// The last step of the join sequence.
		dismLoading();
	}

	@Override
	public void logout() {
		// Called after the 1002 logout. It hides the talk, toggle and speaker controls, keeps the
		// loading indicator up and logs in again through 1001.
		btnSpeak.setImageResource(R.drawable.selector_drawable_of_btn_talk);
		btnSpeak.setVisibility(View.GONE);
		cbOpen.setVisibility(View.GONE);
		msgBg.setVisibility(View.GONE);
		showLoading(false);
		handler.sendEmptyMessage(1001);
	}

	@Override
	public void login(boolean success, String arg) {
		// On success arg is the meeting number; sharing starts through 1003, the loudspeaker is
		// enabled unless a wired headset is plugged in, and the toggle and talk button appear. On
		// failure only the loading indicator is dismissed.
		if (success) {
			// arg == meetingNo
			mMeetingNo = arg;
			handler.sendEmptyMessage(1003);
			// 自动开启扬声模式
			AudioManager localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			boolean isHead = localAudioManager.isWiredHeadsetOn();
			if (!isHead) {
				ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
			} else {
				ECDevice.getECVoIPSetupManager().enableLoudSpeaker(false);
			}
			cbOpen.setVisibility(View.VISIBLE);
			btnSpeak.setVisibility(View.VISIBLE);
		} else {
			if ("1066".equals(arg)) {
			}
			dismLoading();
		}
	}

	@Override
	public void onClick(View v) {
		// btnStart creates a group when none is known and otherwise opens the share popup. The
		// three share buttons act only once the popup exists, closing it before sharing.
		switch (v.getId()) {
		case R.id.btnExit:
			logOut();
			break;
		case R.id.btnStart:
			if (TextUtils.isEmpty(groupId)) {
				addInterimGroup();
			} else {
				showSharePopWin(v);
			}
			break;
		case R.id.btnNearby:
			btnNearby.setSelected(true);
			showServicePopWin(layoutNavi);
			break;
		case R.id.bt_weixin:
			if (popupWinShare != null) {
				popupWinShare.dismiss();
				WXSDKCoreHelper.sendImage(this, shareGroup, shareUrl, false);
			}
			break;
		case R.id.bt_wxpyq:
			if (popupWinShare != null) {
				popupWinShare.dismiss();
				WXSDKCoreHelper.sendImage(this, shareGroup, shareUrl, true);
			}
			break;
		case R.id.bt_duanxin:
			if (popupWinShare != null) {
				popupWinShare.dismiss();
				sendSMS(shareGroup);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void listEntity(int reason, String obj) {
		// Forwards the JSON only for reason 0 while a group is set; it is handled on the main
		// thread as message 9000.
		if (reason == 0 && !TextUtils.isEmpty(groupId)) {
			handler.sendMessage(handler.obtainMessage(9000, obj));
		}
	}

	@Override
	public void onControlMicState(ECError reason, String msg) {
		// Error code 200 means the grab succeeded: the talking animation starts, the 25 s limit is
		// scheduled, and the device vibrates and raises the volume. Any other code clears isSpeak
		// and cancels both timers.
		if (reason.errorCode == 200) {
			// 成功
			// 开麦的动画打开放在开始之后
			btnSpeak.setImageResource(R.drawable.anim_talking_button);
			AnimationDrawable anim = (AnimationDrawable) btnSpeak.getDrawable();
			anim.start();
			// 延迟消息
			handler.sendEmptyMessageDelayed(1006, 25000);
			// 震动提醒
			DeviceUtil.shakeControlMic(true);
			DeviceUtil.setVolumeMax(this);
		} else {
			isSpeak = false;
			handler.removeMessages(1006);
			handler.removeMessages(1007);
		}
		// If the button was released while the grab was in flight, release right away when the
		// grab succeeded. For example: press, release before the answer, answer 200, then release
		// is sent at once. After a failed answer isSpeak is false and nothing is sent.
		isQuick = false;
		if (isReleasePending) {
			isReleasePending = false;
			if (isSpeak) {
				isQuick = true;
				MeetingManager.getInstance().releasePhone(mMeetingNo);
			}
		}
	}

	@Override
	public void onReleaseMicState(ECError reason) {
		// Code 200 resets the button, clears isSpeak, cancels both timers and closes the
		// countdown. The cast fails and is caught when the button is not showing the talking
		// animation. Any other code leaves isSpeak true, so a later ACTION_UP or onStop sends the
		// release again.
		if (reason.errorCode == 200) {
			// 成功
			try {
				AnimationDrawable anim = (AnimationDrawable) btnSpeak.getDrawable();
				anim.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			btnSpeak.setImageResource(R.drawable.selector_drawable_of_btn_talk);
			isSpeak = false;
			handler.removeMessages(1006);
			handler.removeMessages(1007);

			if (countDownDialog != null && countDownDialog.isShowing()) {
				countDownDialog.dismiss();
			}
		}
		isQuick = false;
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Shows a toast for the share result; every code other than success and user cancel counts
		// as a failure.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// 分享成功
			showShortToast("分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 取消
			showShortToast("分享取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showShortToast("分享失败");
			break;
		default:
			showShortToast("分享失败");
			break;
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Builds the window for POI and entity markers; every other marker type gets null.
		View view = null;
		final Object object = marker.getObject();
		if (object != null) {
			if (object instanceof GetPoiInfoList.POIInfo) {
				final GetPoiInfoList.POIInfo markerResult = (GetPoiInfoList.POIInfo) object;
				view = this.getLayoutInflater().inflate(R.layout.popwin_of_group_trip, null);
				TextView tvName = ((TextView) view.findViewById(R.id.tvName));
				tvName.setText(markerResult.poiName);
				view.findViewById(R.id.btnTripNav).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a meeting the route screen receives the poiId, and with one it
						// receives the meeting number instead. Both pass gYaxis as latitude and
						// gXaxis as longitude, and this activity finishes after launching.
						if (TextUtils.isEmpty(mMeetingNo)) {
							// 导航
							Intent intent = new Intent(NaviActivity.this, RoutePlanningActivity.class);
							intent.putExtra("poiId", markerResult.poiId);
							intent.putExtra("latitude", markerResult.gYaxis);
							intent.putExtra("longitude", markerResult.gXaxis);
							startActivity(intent);
						} else {
							Intent intent = new Intent(NaviActivity.this, RoutePlanningActivity.class);
							intent.putExtra("meetingNo", mMeetingNo);
							intent.putExtra("latitude", markerResult.gYaxis);
							intent.putExtra("longitude", markerResult.gXaxis);
							startActivity(intent);
						}
						marker.hideInfoWindow();
						finish();
					}
				});
			} else if (object instanceof Entity) {
				final Entity entity = (Entity) object;
				view = this.getLayoutInflater().inflate(R.layout.track_details_layout, null);
				RoundImageView trackImg = (RoundImageView) view.findViewById(R.id.iv_track_img);
				TextView trackName = (TextView) view.findViewById(R.id.tv_track_name);
				ImageButton trackNav = (ImageButton) view.findViewById(R.id.iv_map);
				trackName.setText(entity.name);
				ImageLoaderUtils.getInstance().loadHeadImage(trackImg, entity.picture);
				trackNav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NaviActivity.this, RoutePlanningActivity.class);
						intent.putExtra("meetingNo", mMeetingNo);
						// The entity location is expected as "lat,lng". A malformed string throws
						// while the tap is handled.
						String[] location = entity.location.split(",");
						intent.putExtra("latitude", Double.parseDouble(location[0]));
						intent.putExtra("longitude", Double.parseDouble(location[1]));
						startActivity(intent);
						marker.hideInfoWindow();
						finish();
					}
				});
			}
		}
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Shows one row per run of consecutive service types with the same group_name, each row
	 * holding a grid of that run's items.
	 */
	class ServiceAdapter extends BaseAdapter {
		private Map<Integer, ArrayList<ServiceType>> mMap = new HashMap<Integer, ArrayList<ServiceType>>();

		/**
		 * Splits only consecutive runs, so the order of the list matters. For example, names
		 * A,A,B,A give 0:[A,A], 1:[B], 2:[A]: the change at index 2 stores the A run, and the last
		 * index stores the run still open. A null or empty list leaves the map empty.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ArrayList<ServiceType> list = getItem(position);
			// The first item of each run supplies the row's colour and title. An unparseable
			// group_color makes Color.parseColor throw, and the backgrounds must be
			// GradientDrawable shapes for the casts to succeed.
			ServiceType item = list.get(0);
			if (convertView == null) {
				convertView = LayoutInflater.from(NaviActivity.this).inflate(R.layout.list_item_of_poi_all, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			int color = Color.parseColor(item.group_color);
			GradientDrawable grad = (GradientDrawable) holder.line.getBackground();
			GradientDrawable grad1 = (GradientDrawable) holder.oval1.getBackground();
			GradientDrawable grad2 = (GradientDrawable) holder.oval2.getBackground();
			grad1.setColor(color);
			grad2.setColor(color);
			holder.tvGroup.setText(item.group_name);
			grad.setColor(color);
			holder.adapter.setList(list);
			return convertView;
		}
	}

	/**
	 * Stores itself as the row's tag, so getView finds it through getTag. Each row owns its own
	 * grid adapter.
	 */
	class ViewHolder {
		ServiceItemAdapter adapter = new ServiceItemAdapter();
		View oval1, oval2, line;
		TextView tvGroup;
		GridView gridView;

		public ViewHolder(View convertView) {
			oval1 = convertView.findViewById(R.id.oval1);
			oval2 = convertView.findViewById(R.id.oval2);
			line = convertView.findViewById(R.id.line);
			tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
			gridView = (AdaptiveGridView) convertView.findViewById(R.id.gridview);
			gridView.setAdapter(adapter);
			// 136 out of 255, a little over half opacity.
			oval1.getBackground().setAlpha(136);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (popupWinService != null) {
						popupWinService.dismiss();
						ServiceType selectService = adapter.getItem(position);
						// The popup always closes; only services whose se_type is "1" start a
						// nearby POI search.
						if ("1".equals(selectService.se_type)) {
							getPoiInfoMap(selectService);
						}
					}
				}
			});
			convertView.setTag(this);
		}
	}

	class ServiceItemAdapter extends BaseAdapter {
		private ArrayList<ServiceType> mList;

		@SuppressWarnings("unchecked")
		public void setList(ArrayList<ServiceType> list) {
			if (list != null) {
				// A shallow copy, so later changes to the passed list do not change this grid's
				// rows.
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
			if (convertView == null) {
				convertView = LayoutInflater.from(NaviActivity.this).inflate(R.layout.grid_item_of_poi_item, null);
				new ServiceItemViewHolder(convertView);
			}
			ServiceItemViewHolder holder = (ServiceItemViewHolder) convertView.getTag();
			// Images appear only for the first three positions. The right divider is hidden at
			// positions 2, 5, 8 and so on, the last cell of each group of three.
			if (position < 3) {
				holder.img.setVisibility(View.VISIBLE);
				ImageLoaderUtils.getInstance().loadIconImage(holder.img, item.se_img);
			} else {
				holder.img.setVisibility(View.GONE);
			}
			if ((position + 1) % 3 == 0) {
				holder.lineRight.setVisibility(View.INVISIBLE);
			} else {
				holder.lineRight.setVisibility(View.VISIBLE);
			}
			holder.name.setText(item.se_name);
			return convertView;
		}
	}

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
	 * The flat service list shared by the server parse, the cache read and the adapter.
	 */
	private ArrayList<ServiceType> mList = new ArrayList<>();
	/**
	 * Keeps the service cache in step with the server: 1000 writes the cache, 1001 reads it, and
	 * 1002 updates the list on the main thread. The database work runs on a new thread each time.
	 */
	private Handler handlerservice = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Saves the server's time14 stamp, which getAllService sends on its next request, then
			// replaces every row of type14 with the contents of mList.
			case 1000:
				// 存数据库
				final String time14 = (String) msg.obj;
				// 设置最终获取数据的时间
				SharedPreferencesUtil.setTime14(NaviActivity.this, time14);
				new Thread(new Runnable() {
					@Override
					public void run() {
						AppSQLite appSQLite = new AppSQLite(NaviActivity.this);
						SQLiteDatabase mDB = appSQLite.getWritableDatabase();
						// 删除
						mDB.delete("type14", null, null);

						for (ServiceType serviceType : mList) {
							ContentValues values = new ContentValues();
							values.put("group_name", serviceType.group_name);
							values.put("group_color", serviceType.group_color);
							values.put("group_sort", serviceType.group_sort);
							values.put("group_id", serviceType.group_id);

							values.put("se_groupId", serviceType.se_groupId);
							values.put("se_name", serviceType.se_name);
							values.put("se_img", serviceType.se_img);
							values.put("se_val", serviceType.se_val);
							values.put("se_id", serviceType.se_id);

							values.put("url", serviceType.url);
							values.put("se_sort", serviceType.se_sort);
							values.put("se_type", serviceType.se_type);
							values.put("se_show", serviceType.se_show);
							values.put("se_icon", serviceType.se_icon);
							values.put("poi_type", serviceType.poi_type);
							mDB.insert("type14", null, values);
						}
						mDB.close();
						handlerservice.sendEmptyMessage(1002);
					}
				}).start();
				break;
			// Fallback path used when the server call fails or returns nothing usable.
			case 1001:
				new Thread(new Runnable() {
					@Override
					public void run() {
						AppSQLite appSQLite = new AppSQLite(NaviActivity.this);
						SQLiteDatabase mDB = appSQLite.getWritableDatabase();
						// 查询数据库
						Cursor cursor = mDB.query("type14", null, null, null, null, null, "_id DESC");
						// 游标是否大于0(有数据)
						if (cursor.getCount() > 0) {
							// The query sorts _id descending but the loop walks from last to
							// first, so rows are read in ascending _id order, which is insertion
							// order. They are appended to mList without clearing it.
							for (boolean toLast = cursor.moveToLast(); toLast; toLast = cursor.moveToPrevious()) {
								// 取到数据
								int iGroup_name = cursor.getColumnIndex("group_name");
								int iGroup_color = cursor.getColumnIndex("group_color");
								int iGroup_sort = cursor.getColumnIndex("group_sort");
								int iGroup_id = cursor.getColumnIndex("group_id");

								int iSe_groupId = cursor.getColumnIndex("se_groupId");
								int iSe_name = cursor.getColumnIndex("se_name");
								int iSe_img = cursor.getColumnIndex("se_img");
								int iSe_val = cursor.getColumnIndex("se_val");
								int iSe_id = cursor.getColumnIndex("se_id");

								int iUrl = cursor.getColumnIndex("url");
								int iSe_sort = cursor.getColumnIndex("se_sort");
								int iSe_type = cursor.getColumnIndex("se_type");
								int iSe_show = cursor.getColumnIndex("se_show");
								int iSe_icon = cursor.getColumnIndex("se_icon");
								int iPoi_type = cursor.getColumnIndex("poi_type");

								String group_name = cursor.getString(iGroup_name);
								String group_color = cursor.getString(iGroup_color);
								String group_sort = cursor.getString(iGroup_sort);
								String group_id = cursor.getString(iGroup_id);

								String se_groupId = cursor.getString(iSe_groupId);
								String se_name = cursor.getString(iSe_name);
								String se_img = cursor.getString(iSe_img);
								String se_val = cursor.getString(iSe_val);
								String se_id = cursor.getString(iSe_id);

								String url = cursor.getString(iUrl);
								String se_sort = cursor.getString(iSe_sort);
								String se_type = cursor.getString(iSe_type);
								String se_show = cursor.getString(iSe_show);
								String se_icon = cursor.getString(iSe_icon);
								String poi_type = cursor.getString(iPoi_type);

								mList.add(new ServiceType(se_groupId, se_name, se_img, se_val, se_id, url, se_sort,
										se_type, se_show, se_icon, poi_type, group_name, group_color, group_sort,
										group_id));
							}
						}
						cursor.close();
						// 关闭
						mDB.close();
						handlerservice.sendEmptyMessage(1002);
					}
				}).start();
				break;
			case 1002:
				// Runs on the main thread once either database thread finishes.
				serviceAdapter.setList(mList);
				dismLoading();
				break;
			default:
				break;
			}
		}
	};

	private void getAllService() {
		// Sends the stored time14 with the request. A resCode of 0 with a non-empty list refreshes
		// the cache through 1000; an error, another code, an empty list or any exception falls
		// back to the cache through 1001.
		showLoading(false);
		BaseRequestUtils.getInstance().validate(this, "type14", SharedPreferencesUtil.getTime14(this),
				new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 从数据库拿
						handlerservice.sendEmptyMessage(1001);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							JSONObject resData = jsonObj.optJSONObject("resData");
							if ("0".equals(resCode)) {
								Type type = new TypeToken<ArrayList<ServiceGroup>>() {
								}.getType();
								// Flattens the groups into one list, copying each group's name,
								// colour, sort and id into every item so the cache rows and
								// ServiceAdapter can regroup them.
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
									// 数据库操作
									handlerservice.sendMessage(handlerservice.obtainMessage(1000,
											resData.optString("time14")));
								} else {
									handlerservice.sendEmptyMessage(1001);
								}
							} else {
								handlerservice.sendEmptyMessage(1001);
							}
						} catch (Exception e) {
							handlerservice.sendEmptyMessage(1001);
							e.printStackTrace();
						}
					}
				});
	}

	private void showServicePopWin(final View parent) {
		// The popup, its adapter and its listeners are built once, and services are fetched only
		// on that first open.
		if (popupWinService == null) {
			View serviceView = LayoutInflater.from(this).inflate(R.layout.popwin_layout_service_navi, null);
			popupWinService = new PopupWindow(serviceView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ListView listView = (ListView) serviceView.findViewById(R.id.listView);
			serviceAdapter = new ServiceAdapter();
			listView.setAdapter(serviceAdapter);
			serviceView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWinService != null)
						popupWinService.dismiss();
				}
			});
			serviceView.findViewById(R.id.bg_dialog).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWinService != null)
						popupWinService.dismiss();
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
		// Every open clears the POI markers from the previous search.
		mManager.updatePOIInfoList(null, null, true);
		popupWinService.setFocusable(true);
		popupWinService.setAnimationStyle(R.style.PopupWindowAnimation);
		// 设置可以触摸弹出框以外的区域
		popupWinService.setOutsideTouchable(true);
		// 点击空白处时，隐藏掉pop窗口
		ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_bg_black));
		popupWinService.setBackgroundDrawable(dw);
		// From API 24 on, the popup is placed at the anchor's window y plus its height, right
		// below the anchor; older versions use showAsDropDown.
		if (Build.VERSION.SDK_INT >= 24) {
			int[] a = new int[2];
			parent.getLocationInWindow(a);
			popupWinService.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0,
					a[1] + parent.getHeight());
		} else {
			popupWinService.showAsDropDown(parent, 0, 0);
		}
		parent.setSelected(true);
	}

	private CountDownDialog countDownDialog;

	private void sendSMS(String shareGroup) {
		// The body holds the nickname, falling back to the user name, followed by shareUrl with
		// the nickname URL-encoded as UTF-8. The encoding exception is caught and nothing is sent.
		try {
			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			String nickName = SharedPreferencesUtil.getNickName(this);
			if (TextUtils.isEmpty(nickName)) {
				nickName = SharedPreferencesUtil.getUserName(this);
			}
			sendIntent.putExtra("sms_body", "hi！我是【" + nickName + "】，正在使用位置共享导航，快来加入吧！--e驾游" + shareUrl
					+ URLEncoder.encode(nickName, "utf-8"));
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivityForResult(sendIntent, 1002);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void showSharePopWin(final View parent) {
		// Built once; each share button reuses this activity's onClick.
		if (popupWinShare == null) {
			View shareView = this.getLayoutInflater().inflate(R.layout.popwin_layout_navi_share, null);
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
		// 设置可以触摸弹出框以外的区域
		popupWinShare.setOutsideTouchable(true);
		// 点击空白处时，隐藏掉pop窗口
		popupWinShare.setBackgroundDrawable(new ColorDrawable());
		// For example, at density 3 with a 150 px anchor the y offset is -(270 + 150) / 2 = -210
		// px, and the x offset is -540 px.
		popupWinShare.showAsDropDown(parent, -dp2px(180), -(dp2px(90) + parent.getHeight()) / 2);
		parent.setSelected(true);
	}

	private void getPoiInfoMap(final ServiceType service) {
		// Needs both a service and a known location. The current position is passed as both
		// coordinate pairs, with longitude as x and latitude as y.
		if (service == null || LocationUtils.myLocation == null) {
			return;
		}
		showLoading(false);
		double xAxis = LocationUtils.myLocation.getLongitude();
		double yAxis = LocationUtils.myLocation.getLatitude();
		POIRequestUtils.getInstance().getPoiInfoMap(this, service.poi_type, "", SharedPreferencesUtil.getCityName(this),
				xAxis, yAxis, xAxis, yAxis, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("网络服务异常");
						dismLoading();
					}

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							if ("0".equals(jsonObject.optString("resCode"))) {
								GetPoiInfoMap getPoiInfoMap = GsonUtils.parseJSON(json, GetPoiInfoMap.class);
								listData = getPoiInfoMap.resData;
								ImageView imgSmall = new ImageView(NaviActivity.this);
								// A 26 dp view holding the service icon becomes the marker image
								// through fromView. If the load fails the manager gets a null icon
								// instead.
								int size = dp2px(26);
								ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(size, size);
								imgSmall.setLayoutParams(mParams);

								ImageLoaderUtils.getInstance().loadImageListener(imgSmall, service.se_icon,
										R.drawable.icon_poi_marker, new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(String s, View view) {

											}

											@Override
											public void onLoadingFailed(String s, View view, FailReason failReason) {
												mManager.updatePOIInfoList(listData, null, true);
												dismLoading();
											}

											@Override
											public void onLoadingComplete(String s, View view, Bitmap bitmap) {
												mManager.updatePOIInfoList(listData,
														BitmapDescriptorFactory.fromView(imgSmall), true);
												dismLoading();
											}

											@Override
											public void onLoadingCancelled(String s, View view) {
											}
										});
								// Runs right after the image load starts, so the toast does not
								// wait for the markers.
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

	/**
	 * Places the fetched members on the map: markers already present move, new members get a
	 * marker once their head image loads, and markers missing from this update are removed. A null
	 * or empty list leaves the map unchanged.
	 */
	private synchronized void updateEntitiesToMap(final ArrayList<Entity> entities) {
		if (entities == null || entities.isEmpty())
			return;
		oldIds = markerMap.keySet();
		newIds.clear();
		for (final Entity entity : entities) {
			if (entity == null) {
				continue;
			}
			double latitude = 0, longitude = 0;
			try {
				String[] location = entity.location.split(",");
				latitude = Double.parseDouble(location[0]);
				longitude = Double.parseDouble(location[1]);
			} catch (Exception e) {
				continue;
			}
			// 更新用户信息
			final Userbean userbean = new Userbean(entity.other_info, entity.name, entity.entity_name, entity.picture);
			memberMap.put(entity.other_info, userbean);
			final LatLng latLng = new LatLng(latitude, longitude);
			// An existing marker is kept and slides to the new point over 2.5 s, then its position
			// is set at the end of the animation.
			if (oldIds.contains(entity.entity_name)) {
				// 移动
				newIds.add(entity.entity_name);
				TranslateAnimation translateAnimation = new TranslateAnimation(latLng);
				translateAnimation.setDuration(2500);
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart() {
					}

					@Override
					public void onAnimationEnd() {
						if (markerMap.get(entity.entity_name) != null) {
							markerMap.get(entity.entity_name).setPosition(latLng);
						}
					}
				});
				markerMap.get(entity.entity_name).setAnimation(translateAnimation);
				markerMap.get(entity.entity_name).startAnimation();
			} else {
				// 图片请求加载
				if (!userId.equals(entity.entity_name) && loadingIds.add(entity.entity_name)) {
					// 初始化头像布局
					final View trackLayout = getLayoutInflater().inflate(R.layout.layout_entity, null);
					// Reached only for other members whose image is not already loading; the
					// entity whose entity_name equals userId never gets a marker. Success and
					// failure both create the marker, so a missing picture still shows the member.
					ImageLoaderUtils.getInstance().loadImageListener(
							(RoundImageView) trackLayout.findViewById(R.id.picture), entity.picture,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									// 加载失败
									loadingIds.remove(entity.entity_name);
									Marker marker = mManager.addMarker(latLng, entity.name, "", false, false,
											BitmapDescriptorFactory.fromView(trackLayout));
									marker.setObject(entity);
									marker.setVisible(true);
									Animation animation = new ScaleAnimation(0, 1, 0, 1);
									animation.setInterpolator(new LinearInterpolator());
									animation.setDuration(1000);
									marker.setAnimation(animation);
									marker.startAnimation();
									markerMap.put(entity.entity_name, marker);
									newIds.add(entity.entity_name);
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// 加载成功
									loadingIds.remove(entity.entity_name);
									Marker marker = mManager.addMarker(latLng, entity.name, "", false, false,
											BitmapDescriptorFactory.fromView(trackLayout));
									marker.setObject(entity);
									marker.setVisible(true);
									Animation animation = new ScaleAnimation(0, 1, 0, 1);
									animation.setInterpolator(new LinearInterpolator());
									animation.setDuration(1000);
									marker.setAnimation(animation);
									marker.startAnimation();
									markerMap.put(entity.entity_name, marker);
									newIds.add(entity.entity_name);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
									// A cancelled load only frees the name, so the next update
									// tries the image again.
									loadingIds.remove(entity.entity_name);
								}
							});
				}
			}
		}

		// Ids not seen in this update are removed from the map, and through the live key set from
		// markerMap too.
		for (Iterator<String> iterator = oldIds.iterator(); iterator.hasNext();) {
			final String id = iterator.next();
			if (!newIds.contains(id)) {
				// 移出
				markerMap.get(id).remove();
				iterator.remove();
			}
		}
		System.gc();
	}
}
