/*
 * Runs AMap driving navigation from the device's current fix to a destination passed in the
 * launching intent, and overlays group features on the navigation map: other members' live
 * positions as animated markers, a push-to-talk intercom button, and a popup of service types that
 * can search nearby points of interest. On creation it reads the intent, builds the start and end
 * lists, binds the custom navigation widgets and registers an intercom broadcast receiver. When
 * the navigator reports it is ready, onInitNaviSuccess plans a route, onCalculateRouteSuccess
 * starts guidance, and onNaviInfoUpdate keeps the distance, time and road panel current. onStart
 * registers this activity with EntityManager and MeetingManager, so member lists arrive through
 * listEntity and microphone results through onControlMicState and onReleaseMicState, while two
 * Handlers carry talk timers, the speaker banner and service-list loading back onto the main
 * thread.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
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
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.data.Userbean;
import com.nornetra.ejy.dialog.CountDownDialog;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.GetEntities;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.location.model.GroupPlan;
import com.nornetra.ejy.home.service.model.ServiceGroup;
import com.nornetra.ejy.home.service.model.ServiceType;
import com.nornetra.ejy.model.GetPoiInfoMap;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.DeviceUtil;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.AdaptiveGridView;
import com.nornetra.ejy.widget.RoundImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneControlMicMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;

import java.lang.reflect.Type;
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
 * Handles map marker clicks and supplies custom info windows, and receives member position lists
 * and microphone grab and release results from the two manager singletons once onStart has
 * registered it.
 */
public class LocationNaviActivity extends BaseNaviActivity implements AMap.OnMarkerClickListener,
        EntityManager.EntityListener, MeetingManager.MicStateListener, AMap.InfoWindowAdapter {
    /**
     * Remaining route length from the latest NaviInfo. onNaviInfoUpdate treats it as metres, since
     * it switches to kilometres above 1000, and onTrafficStatusUpdate also reads it.
     */
    private int pathRetainDistance;
    /**
     * Remaining route time, treated as seconds by onNaviInfoUpdate. That method overwrites it with
     * minutes while formatting times of an hour or more, so between updates it can hold either
     * unit.
     */
    private int pathRetainTime;
    /**
     * Intercom meeting number from the intent. Mic requests are sent with it, the broadcast
     * receiver ignores everything while it is empty, and it decides which extras a POI navigation
     * intent carries.
     */
    private String mMeetingNo;
    private AMapNaviPath naviPath;
    private NextTurnTipView myNextTurnView;
    private DirectionView mDirectionView;
    private TrafficButtonView mTrafficButtonView;
    private ZoomInIntersectionView mZoomInIntersectionView;
    private OverviewButtonView mOverviewButtonView;
    private ZoomButtonView mZoomButtonView;
    private ImageView btnSpeak;
    private TextView tvDistance, tvTime, btnGoOn, tvRoad, tvRoad_next, tvDistance1, tvDistance2, tvMsg;
    private PromptDialog backDialog;
    private String userId;
    /**
     * Id of whoever currently holds the intercom floor, written from the broadcast receiver. It is
     * "other" when a talk notice carries an empty id, and "" after a release notice.
     */
    private volatile String mSpeaker = "";
    private LinearLayout layoutNavi, msgBg;
    private ImageView btnNearby;
    /**
     * Route preference from the intent extra "mode". onInitNaviSuccess maps 1 and 2 to their own
     * planning strategies, and any other value to strategy 0.
     */
    private int mode = 0;
    private PopupWindow popupWinService;
    private ServiceAdapter serviceAdapter;
    /**
     * Eighteen turn-icon drawables handed as one array to the next-turn view in initMap. The view
     * receives them in this order, so adding, removing or reordering entries changes which icon it
     * shows for a given turn.
     */
    private int customIconTypes[] = {
            R.drawable.sou2,
            R.drawable.sou3,
            R.drawable.sou4,
            R.drawable.sou5,
            R.drawable.sou6,
            R.drawable.sou7,
            R.drawable.sou8,
            R.drawable.sou9,
            R.drawable.sou10,
            R.drawable.sou11,
            R.drawable.sou12,
            R.drawable.sou13,
            R.drawable.sou14,
            R.drawable.sou15,
            R.drawable.sou16,
            R.drawable.sou17,
            R.drawable.sou18,
            R.drawable.sou19,
    };
    /**
     * Member markers currently on the map, keyed by entity_name. Entries are added when a new
     * member's avatar load finishes or fails, and removed by the cleanup pass in
     * updateEntitiesToMap.
     */
    private Map<String, Marker> markerMap = new HashMap<>();
    /**
     * Set to markerMap.keySet(), which is a live view of the map's keys, so removing through its
     * iterator also removes the entry from markerMap.
     */
    private Set<String> oldIds;
    /**
     * Ids confirmed during the current entity update. It is cleared at the start of each pass, and
     * any old id missing from it at the end has its marker removed.
     */
    private Set<String> newIds = new HashSet<>();
    /**
     * Member details keyed by other_info, filled from every entity update. The broadcast receiver
     * looks speaker ids up here to show a name and avatar instead of the placeholder "有人".
     */
    private Map<String, Userbean> memberMap = new HashMap<>();
    /**
     * Entity names whose avatar is still loading for a new marker. The add() in
     * updateEntitiesToMap returns false for a name already here, so repeated updates during a slow
     * load do not create duplicate markers.
     */
    private Set<String> loadingIds = new HashSet<>();
    /**
     * The current talk countdown dialog, kept so that a confirmed release in onReleaseMicState can
     * dismiss it.
     */
    private CountDownDialog countDownDialog;
    /**
     * True while a mic grab or release request is outstanding. It blocks a new press until
     * onControlMicState or onReleaseMicState clears it, and onStart also resets it.
     */
    private boolean isQuick = false;
    /**
     * True from the press that starts a grab until the grab fails or a release is confirmed. A
     * lift or a meeting-over notice only sends a release while this is set.
     */
    private boolean isSpeak = false;
    /** 抢麦结果返回前已松手，需在返回后放麦 */
    private boolean isReleasePending = false;

    /**
     * View lookups in init and initMap need the content view set first, and the receiver is
     * registered last, so no broadcast is handled before the views it updates exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_navi_layout);
        init();
        initMap(savedInstanceState);
        registerBroadcast();
    }

    /**
     * Pairs with registerBroadcast in onCreate. The receiver is unregistered before the superclass
     * tears down.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.layoutNavi));

        Intent intent = getIntent();
        mMeetingNo = intent.getStringExtra("meetingNo");
        userId = SharedPreferencesUtil.getUserId(this);
        mode = intent.getIntExtra("mode", 0);
        double latitude = intent.getDoubleExtra("latitude", 0);
        double longitude = intent.getDoubleExtra("longitude", 0);

        // The start point is added only when LocationUtils already has a fix. Otherwise nothing is
        // added to sList here.
        if (LocationUtils.myLocation != null) {
            sList.add(new NaviLatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()));
        }
        // Missing latitude or longitude extras default to 0, so the destination becomes 0,0 rather
        // than the intent being rejected.
        eList.add(new NaviLatLng(latitude, longitude));

        tvMsg = (TextView) findViewById(R.id.tvMsg);
        btnSpeak = (ImageView) findViewById(R.id.btnSpeak);
        btnNearby = (ImageView) findViewById(R.id.btnNearby);
        layoutNavi = (LinearLayout) findViewById(R.id.layoutNavi);
        headLocation = (RoundImageView) findViewById(R.id.headview_location);
        msgBg = (LinearLayout) findViewById(R.id.msg_bg);
        btnSpeak.setVisibility(View.VISIBLE);

        findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });
        // Marks the button selected while the service popup is open. The popup's dismiss listener
        // clears the selection again.
        btnNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNearby.setSelected(true);
                showServicePopWin(layoutNavi);
            }
        });
        // Push-to-talk has three flags. isSpeak means the user holds or is trying to hold the
        // floor, isQuick means a request is in flight, and isReleasePending records a lift that
        // happened before the grab result arrived.
        btnSpeak.setOnTouchListener(new View.OnTouchListener() {//说话
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press starts a grab only when no request is in flight and the user is
                        // not already speaking, so a repeated DOWN while held or mid-request sends
                        // nothing.
                        if (!isQuick && !isSpeak) {
                            isSpeak = true;
                            isQuick = true;
                            // Clears any pending release left from an earlier press, so it cannot
                            // cancel this new grab.
                            isReleasePending = false;
                            MeetingManager.getInstance().controlPhone(mMeetingNo);
                            // Plays the open or close cue once. The player releases itself on
                            // completion, so each press does not leave a MediaPlayer behind.
                            MediaPlayer mediaPlayer = MediaPlayer.create(LocationNaviActivity.this, R.raw.speak_open_close);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mediaPlayer.start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The release is sent while speaking with no request in flight. Lifted while
                        // the mic request is in flight, it is sent once that request returns.
                        if (!isQuick && isSpeak) {
                            isQuick = true;
                            MeetingManager.getInstance().releasePhone(mMeetingNo);
                        } else if (isSpeak) {
                            isReleasePending = true;
                        }
                        break;
                }
                // Returning true consumes the gesture. On Android a view that does not consume
                // ACTION_DOWN is not sent the matching ACTION_UP, and the release path depends on
                // that event.
                return true;
            }
        });
    }

    @Override
    public boolean onMarkerClick(final Marker marker) {
        marker.setToTop();
        Object object = marker.getObject();
        if (object == null) {
            return true;
        } else if (object instanceof Entity || object instanceof GroupPlan || object instanceof GetPoiInfoList.POIInfo) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 隐藏路口放大图
     */
    @Override
    public void hideCross() {
        mZoomInIntersectionView.setVisibility(View.GONE);
    }

    @Override
    public void hideLaneInfo() {

    }

    /**
     * 更新交通设施信息
     */
    @Override
    @Deprecated
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    @Deprecated
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    /**
     * 更新交通设施信息
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    @Deprecated
    public void onArriveDestination(NaviStaticInfo naviStaticInfo) {
    }

    @Override
    public void onArriveDestination(AMapNaviStaticInfo aMapNaviStaticInfo) {
    }

    @Override
    public void onArrivedWayPoint(int waypointid) {
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeId) {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
    }

    /**
     * 算路成功后调用开启导航
     */
    @Override
    public void onCalculateRouteSuccess() {
        if (mAMapNavi != null) {
            naviPath = mAMapNavi.getNaviPath();
        }
        int allLenth_resume = naviPath.getAllLength();
        int allLenth_resume_start = 0;
        mAMapNavi.getTrafficStatuses(allLenth_resume_start, allLenth_resume);
        mAMapNavi.startNavi(1);
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    /**
     * TTS播放
     */
    @Override
    public void onGetNavigationText(int type, String text) {
    }

    /**
     * GPS开关状态回调
     */
    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    /**
     * 初始化失败
     */
    @Override
    public void onInitNaviFailure() {
        showShortToast("初始化导航失败");
    }

    /**
     * 初始化成功
     */
    @Override
    public void onInitNaviSuccess() {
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
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);//算路
    }

    @Override
    @Deprecated
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    /**
     * 位置更新
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
        int allLenth_resume = naviPath.getAllLength();
        int allLenth_resume_start = allLenth_resume - pathRetainDistance;
        mAMapNavi.getTrafficStatuses(allLenth_resume_start, allLenth_resume);
    }


    /**
     * 显示路口放大图
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        mZoomInIntersectionView.setImageBitmap(aMapNaviCross.getBitmap());
        mZoomInIntersectionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStatistics) {
    }

    /**
     * 导航信息更新回调
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo info) {

        pathRetainDistance = info.getPathRetainDistance();//剩余总距离
        pathRetainTime = info.getPathRetainTime();//剩余总时间
        tvRoad.setText(info.getCurrentRoadName());
        tvRoad_next.setText(info.getNextRoadName());
        int CurStepDistance = info.getCurStepRetainDistance();//距离下一个路口
        // Above 1000 m, integer division by 100 truncates to whole hectometres before dividing by
        // 10.0. 1234 m becomes 12, then 1.2 公里. Exactly 1000 m stays "1000 米".
        if (CurStepDistance > 1000) {
            double CurStepDistance_value = (CurStepDistance / 100) / 10.0;
            tvDistance1.setText(String.valueOf(CurStepDistance_value));
            tvDistance2.setText("公里");
        } else {
            tvDistance1.setText(String.valueOf(CurStepDistance));
            tvDistance2.setText("米");
        }
        if (pathRetainDistance > 1000) {
            double pathRetainDistance_value = (pathRetainDistance / 100) / 10.0;
            tvDistance.setText(pathRetainDistance_value + "公里");
        } else {
            tvDistance.setText(pathRetainDistance + "米");
        }
        // From one hour up, the value is first converted to minutes and then split. 5430 s becomes
        // 90 min, shown as 1小时30分钟. 3600 s shows 1小时 with no minutes part.
        if (pathRetainTime >= 3600) {
            pathRetainTime = pathRetainTime / 60;
            String pathRetainTime_time1 = ((pathRetainTime / 60) + "小时");
            String pathRetainTime_time2 = "";
            if (pathRetainTime % 60 > 0) {
                pathRetainTime_time2 = ((pathRetainTime % 60) + "分钟");
            }
            tvTime.setText(pathRetainTime_time1 + pathRetainTime_time2);
        } else if (pathRetainTime >= 60) {
            String pathRetainTime_time1 = "";
            if (pathRetainTime / 60 > 0) {
                pathRetainTime_time1 = ((pathRetainTime / 60) + "分钟");
            }
            tvTime.setText(pathRetainTime_time1);
        } else {
            String pathRetainTime_time1 = "";
            if (pathRetainTime > 0) {
                pathRetainTime_time1 = ((pathRetainTime) + "秒");
            }
            tvTime.setText(pathRetainTime_time1);
        }
    }

    @Override
    public void onLockMap(boolean isLock) {//是否锁地图
        if (isLock) {
            mZoomButtonView.setVisibility(View.INVISIBLE);
            btnGoOn.setVisibility(View.INVISIBLE);
        } else {
            mZoomButtonView.setVisibility(View.VISIBLE);
            btnGoOn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    @Override
    protected void initMap(Bundle savedInstanceState) {
        naviView = (AMapNaviView) findViewById(R.id.navi_view);
        naviView.onCreate(savedInstanceState);
        AMapNaviViewOptions viewOption = naviView.getViewOptions();
        viewOption.setLayoutVisible(false);
        viewOption.setTrafficBarEnabled(false);
        naviView.setViewOptions(viewOption);
        naviView.setAMapNaviViewListener(this);
        naviView.setNaviMode(0);
        aMap = naviView.getMap();
        // Helper that adds member and POI markers onto this map. updateEntitiesToMap and
        // getPoiInfoMap go through it.
        mManager = new MarkerOptionsManager(this, aMap);
        aMap.setTrafficEnabled(false);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);

        tvDistance = (TextView) findViewById(R.id.tvDistance);
        tvTime = (TextView) findViewById(R.id.tvTime);
        btnGoOn = (TextView) findViewById(R.id.btnGoOn);
        tvRoad = (TextView) findViewById(R.id.tvRoad);
        tvRoad_next = (TextView) findViewById(R.id.tvRoad_next);
        tvDistance1 = (TextView) findViewById(R.id.tvDistance1);
        tvDistance2 = (TextView) findViewById(R.id.tvDistance2);
        //转向view
        myNextTurnView = (NextTurnTipView) findViewById(R.id.myNextTurnView);
        myNextTurnView.setCustomIconTypes(getResources(), customIconTypes);//自定义图标
        //放大图view
        mZoomInIntersectionView = (ZoomInIntersectionView) findViewById(R.id.myZoomInIntersectionView);
        // Must run after mZoomInIntersectionView is looked up, because it rewrites that view's
        // layout params.
        initwidthandHeight();
        //路况开关
        mTrafficButtonView = (TrafficButtonView) findViewById(R.id.myTrafficButtonView);
        Bitmap bmpTrafficOn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_lukuang_pre);
        Bitmap bmpTrafficOff = BitmapFactory.decodeResource(getResources(), R.drawable.btn_lukuang);
        // Supplies the on and off backgrounds, then starts the traffic toggle in the off state,
        // matching setTrafficEnabled(false) above.
        mTrafficButtonView.reDrawBackground(bmpTrafficOn, bmpTrafficOff);//实现路况开关背景切换
        mTrafficButtonView.setIsTrafficOpen(false);//实时路况button设为关闭状态
        //方向view
        mDirectionView = (DirectionView) findViewById(R.id.myDirectionView);
        mOverviewButtonView = (OverviewButtonView) findViewById(R.id.myOverviewButtonView);
        mZoomButtonView = (ZoomButtonView) findViewById(R.id.myZoomButtonView);

        // The lazy setters attach the custom widgets to the navigation view so it drives them with
        // its own guidance data.
        naviView.setLazyNextTurnTipView(myNextTurnView);
        naviView.setLazyTrafficButtonView(mTrafficButtonView);
        naviView.setLazyDirectionView(mDirectionView);
        naviView.setLazyOverviewButtonView(mOverviewButtonView);
        naviView.setLazyZoomButtonView(mZoomButtonView);
        btnGoOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naviView.recoverLockMode();
            }
        });
    }

    @Override
    public void onNaviViewLoaded() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 6 && hour < 18) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        } else {
            aMap.setMapType(AMap.MAP_TYPE_NIGHT);
            // The night type is applied a second time 500 ms later through the inherited handler.
            handler.postDelayed(new Runnable() {//延迟后再设置一次夜景地图
                @Override
                public void run() {
                    aMap.setMapType(AMap.MAP_TYPE_NIGHT);
                }
            }, 500);
        }
    }

    @Override
    public void onNaviMapMode(final int naviMode) {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onNaviCancel() {
        finish();
    }

    @Override
    public void onNaviSetting() {
    }

    /**
     * Makes the junction image as wide as the screen with a 4:3 aspect. On a 1080 px wide display
     * that is 1080 by 810.
     */
    private void initwidthandHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        ViewGroup.LayoutParams param = mZoomInIntersectionView.getLayoutParams();
        param.width = mScreenWidth;
        param.height = mScreenWidth * 3 / 4;
        mZoomInIntersectionView.setLayoutParams(param);
    }

    /**
     * Asks for confirmation before leaving navigation. Only "是" finishes the activity, and "否"
     * just closes the dialog.
     */
    private void logOut() {
        backDialog = new PromptDialog(this, R.style.mycall, "是否退出导航?", "是", "否", new PromptDialog.MyDialogListener() {
            @Override
            public void ok() {
                backDialog.dismiss();
                finish();
            }

            @Override
            public void cancel() {
                backDialog.dismiss();
            }
        });
        backDialog.show();
    }

    /**
     * Listens for the intercom broadcast action, which carries either a "speaker" id or an
     * ECInterPhoneMeetingMsg in "msg". onDestroy unregisters it.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nornetra.ejy.receiveinterphonemeetingmsg");
        registerReceiver(receiver, filter);
    }

    /**
     * Turns intercom broadcasts into speaker-banner messages for the main handler. Each banner
     * message is "headUrl,“name”正在说话", or "nobody" to hide the banner. An unknown speaker id falls
     * back to "有人" for both fields. Nothing is handled while mMeetingNo is empty.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.nornetra.ejy.receiveinterphonemeetingmsg".equals(action) && !TextUtils.isEmpty(mMeetingNo)) {
                /** 收到带说话者Id的广播 */
                if (intent.hasExtra("speaker")) {
                    String speaker = intent.getStringExtra("speaker");
                    // Drops any banner update still queued, so only this speaker's notice is
                    // shown.
                    handler.removeMessages(9999);
                    DeviceUtil.setVolumeMax(LocationNaviActivity.this);
                    mSpeaker = TextUtils.isEmpty(speaker) ? "other" : speaker;
                    Userbean userbean = memberMap.get(mSpeaker);
                    speaker = userbean == null ? "有人" : userbean.name;
                    String headUrl = userbean == null ? "有人" : userbean.headUrl;
                    handler.sendMessage(handler.obtainMessage(9999, headUrl + ",“" + speaker + "”" + "正在说话"));
                } else if (intent.hasExtra("msg")) {
                    ECInterPhoneMeetingMsg msg = intent.getParcelableExtra("msg");
                    ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType type = msg.getMsgType();
                    // When the intercom session ends while this user holds the floor, the floor is
                    // released. onReleaseMicState then resets the button.
                    if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.OVER) {
                        // 对讲结束，若正在说话则释放话权
                        if (isSpeak) {
                            MeetingManager.getInstance().releasePhone(mMeetingNo);
                        }
                    } else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.CONTROL_MIC) {
                        /** 收到控麦通知，某人开始说话了 */
                        DeviceUtil.setVolumeMax(LocationNaviActivity.this);
                        String speaker = ((ECInterPhoneControlMicMsg) msg).getWho();
                        mSpeaker = TextUtils.isEmpty(speaker) ? "other" : speaker;
                        Userbean userbean = memberMap.get(mSpeaker);
                        speaker = userbean == null ? "有人" : userbean.name;
                        String headUrl = userbean == null ? "有人" : userbean.headUrl;
                        handler.sendMessage(handler.obtainMessage(9999, headUrl + ",“" + speaker + "”" + "正在说话"));
                    } else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.RELEASE_MIC) {
                        /** 收到释放通知 */
                        mSpeaker = "";
                        handler.sendMessage(handler.obtainMessage(9999, "nobody"));
                    }
                }
            }
        }
    };

    @Override
    public void listEntity(int status, String s) {
        if (status == 0) {
            GetEntities list = GsonUtils.parseJSON(s, GetEntities.class);
            updateEntitiesToMap(list.entities);
        }
    }

    // 实时更新地图上的轨迹点，刷新marker的位置
    private synchronized void updateEntitiesToMap(ArrayList<Entity> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Because this is a live key view, ids added to markerMap by avatar callbacks later are
        // part of it too.
        oldIds = markerMap.keySet();

        newIds.clear();

        for (final Entity entity : list) {
            if (entity != null) {
                final double latitude;
                final double longitude;
                // The location is expected as "lat,lng". A malformed or missing value skips only
                // this entity.
                try {
                    String[] location = entity.location.split(",");
                    latitude = Double.parseDouble(location[0]);
                    longitude = Double.parseDouble(location[1]);
                } catch (Exception e) {
                    continue;
                }

                Userbean userbean = new Userbean(entity.other_info, entity.name, entity.entity_name, entity.picture);
                memberMap.put(entity.other_info, userbean);

                final LatLng latLng = new LatLng(latitude, longitude);
                // For an existing marker, a 2500 ms translate animation moves it. The position is
                // set on animation end so the marker stays at its new place afterwards.
                if (oldIds.contains(entity.entity_name)) {
                    newIds.add(entity.entity_name);
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(latLng);
                    mTranslateAnimation.setDuration(2500);
                    mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                    // 定义 Marker 动画
                    markerMap.get(entity.entity_name).setAnimation(mTranslateAnimation);
                    // 开始动画
                    markerMap.get(entity.entity_name).startAnimation();
                } else {
                    // loadingIds.add returns false while this member's avatar is already loading,
                    // so each member gets at most one pending marker. The user's own entity never
                    // gets a marker.
                    if (!userId.equals(entity.entity_name) && loadingIds.add(entity.entity_name)) {
                        final View trackLayout = getLayoutInflater().inflate(R.layout.layout_entity, null);
                        ImageLoaderUtils.getInstance().loadImageListener((RoundImageView) trackLayout.findViewById(R.id.picture), entity.picture, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            // On failure and on success the same marker is created from the
                            // inflated layout, so a member still appears without an avatar. It
                            // grows in with a 1000 ms linear scale from 0 to 1.
                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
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

                            // A cancelled load only clears the loading flag, so the next update
                            // can try again for this member.
                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                loadingIds.remove(entity.entity_name);
                            }
                        });
                    }
                }
            }
        }
        // 删除本次未更新到的marker
        for (Iterator<String> iterator = oldIds.iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            if (!newIds.contains(id)) {
                markerMap.get(id).remove();
                iterator.remove();
            }
        }
        // 通知JVM做GC操作
        System.gc();
    }

    @Override
    public void onControlMicState(ECError reason, String msg) {
        if (reason.errorCode == 200) {
            btnSpeak.setImageResource(R.drawable.anim_talking_button);
            AnimationDrawable anim = (AnimationDrawable) btnSpeak.getDrawable();
            anim.start();


            // 25秒后显示释放话权倒计时
            handler.sendEmptyMessageDelayed(1006, 25000);

            DeviceUtil.shakeControlMic(true);
            DeviceUtil.setVolumeMax(this);
        } else {
            // A refused grab also means no release is needed, so a pending lift is dropped below
            // without sending anything.
            isSpeak = false;
            handler.removeMessages(1006);
            handler.removeMessages(1007);
        }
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
        if (reason.errorCode == 200) {
            try {
                // The button holds the talking animation only after a successful grab. If it still
                // shows the selector drawable, the cast throws and is caught here.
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

    /**
     * Latest nearby-POI result. The icon-load callbacks read it when they fire after the request
     * returns.
     */
    private ArrayList<GetPoiInfoList.POIInfo> listData;

    //搜旁边
    private void getPoiInfoMap(final ServiceType service) {
        if (service == null || LocationUtils.myLocation == null) {
            return;
        }

        showLoading(false);

        final double xAxis = LocationUtils.myLocation.getLongitude();
        final double yAxis = LocationUtils.myLocation.getLatitude();
        POIRequestUtils.getInstance().getPoiInfoMap(this, service.poi_type, "", SharedPreferencesUtil.getCityName(this),
                xAxis, yAxis, xAxis, yAxis, new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showShortToast("网络服务异常");
                        dismLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String resCode = jsonObj.optString("resCode");
                            // resCode "0" means success. Anything else shows a not-found toast,
                            // and a JSON parse failure only hides the loading indicator.
                            if ("0".equals(resCode)) {
                                GetPoiInfoMap getPoiInfoMap = GsonUtils.parseJSON(response, GetPoiInfoMap.class);
                                listData = getPoiInfoMap.resData;
                                // The icon is loaded into a 26 dp off-screen ImageView and turned
                                // into a marker bitmap from that view. If the load fails, the list
                                // is still shown with a null icon descriptor.
                                final ImageView imgSmall = new ImageView(LocationNaviActivity.this);
                                int size = dp2px(26);
                                ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(size, size);
                                imgSmall.setLayoutParams(mParams);
                                ImageLoaderUtils.getInstance().loadImageListener(imgSmall, service.se_icon, R.drawable.icon_poi_marker, new ImageLoadingListener() {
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
                                        mManager.updatePOIInfoList(listData, BitmapDescriptorFactory.fromView(imgSmall), true);
                                        dismLoading();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                    }
                                });

                                // The empty-result toast appears straight away, while loading is
                                // hidden later by an image callback.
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
     * Holds one service-group row: the group title, colour dots and line, and a grid backed by its
     * own item adapter. Tapping a grid item closes the popup, and only services with se_type "1"
     * start a nearby search.
     */
    class ViewHolder {
        TextView tvGroup;
        GridView gridView;
        View oval1, oval2, line;
        ServiceItemAdapter adapter = new ServiceItemAdapter();

        public ViewHolder(View convertView) {
            oval1 = convertView.findViewById(R.id.oval1);
            oval2 = convertView.findViewById(R.id.oval2);
            line = convertView.findViewById(R.id.line);
            tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
            gridView = (AdaptiveGridView) convertView.findViewById(R.id.gridview);
            gridView.setAdapter(adapter);
            // Sets the first dot's background to alpha 136 out of 255, about half opacity.
            oval1.getBackground().setAlpha(136);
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
     * Caches one grid cell's views on the cell through setTag, so recycled cells skip
     * findViewById.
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
     * Flattened list of every service type with its group fields copied in. It is filled from the
     * server or the SQLite cache, written back to the cache, and grouped into the popup list.
     */
    private ArrayList<ServiceType> mList = new ArrayList<>();

    /**
     * Grid adapter for the services of one group, fed by ServiceAdapter.getView.
     */
    class ServiceItemAdapter extends BaseAdapter {
        private ArrayList<ServiceType> mList;

        public void setList(ArrayList<ServiceType> list) {
            if (list != null) {
                // The list is shallow-copied, so later changes to the caller's list do not change
                // what the grid shows. A null list shows an empty grid.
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
                convertView = LayoutInflater.from(LocationNaviActivity.this).inflate(R.layout.grid_item_of_poi_item, null);
                new ServiceItemViewHolder(convertView);
            }

            ServiceItemViewHolder holder = (ServiceItemViewHolder) convertView.getTag();
            // Only the first three cells of a group show an icon. Later cells hide the image view.
            if (position < 3) {
                holder.img.setVisibility(View.VISIBLE);
                ImageLoaderUtils.getInstance().loadIconImage(holder.img, item.se_img);
            } else {
                holder.img.setVisibility(View.GONE);
            }
            // The right divider is hidden on positions 2, 5, 8 and so on, every third cell.
            if ((position + 1) % 3 == 0) {
                holder.lineRight.setVisibility(View.INVISIBLE);
            } else {
                holder.lineRight.setVisibility(View.VISIBLE);
            }
            holder.name.setText(item.se_name);
            return convertView;
        }
    }

    /**
     * List adapter with one row per service group. The flat service list is split into runs that
     * share group_name, keyed by row position from 0.
     */
    class ServiceAdapter extends BaseAdapter {
        private Map<Integer, ArrayList<ServiceType>> mMap = new HashMap<>();

        /**
         * Grouping works on consecutive runs, not on unique names. For A,A,B,A the result is
         * 0:[A,A], 1:[B], 2:[A]. A one-item list gives 0 holding that item, and an empty or null
         * list gives no rows.
         */
        public void setList(ArrayList<ServiceType> list) {
            if (list != null) {
                mMap.clear();
                int position = 0;
                String group_name = null;
                ArrayList<ServiceType> items = new ArrayList<>();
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
                        items = new ArrayList<>();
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
            ArrayList<ServiceType> list = getItem(position);
            // Each group has at least one item, and the first item supplies the group's title and
            // colour.
            ServiceType item = list.get(0);

            if (convertView == null) {
                convertView = LayoutInflater.from(LocationNaviActivity.this).inflate(R.layout.list_item_of_poi_all, null);
                new ViewHolder(convertView);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // group_color must be a format Color.parseColor accepts, such as "#RRGGBB".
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
     * Shows the service popup just below the given view. The popup and its adapter are built once,
     * and only that first time is the service list requested. On API 24 and above it is placed at
     * the view's bottom edge in window coordinates, and below that level it is shown as a
     * drop-down.
     */
    private void showServicePopWin(final View parent) {
        if (popupWinService == null) {
            View serviceView = LayoutInflater.from(this).inflate(R.layout.popwin_layout_service_navi, null);
            popupWinService = new PopupWindow(serviceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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

        // Each time the popup opens, mManager.updatePOIInfoList is called with a null list before
        // a new service can be picked.
        mManager.updatePOIInfoList(null, null, true);
        popupWinService.setFocusable(true);
        popupWinService.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWinService.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_bg_black));
        popupWinService.setBackgroundDrawable(dw);
        if (Build.VERSION.SDK_INT >= 24) {
            int[] a = new int[2];
            parent.getLocationInWindow(a);
            popupWinService.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, a[1] + parent.getHeight());
        } else {
            popupWinService.showAsDropDown(parent, 0, 0);
        }
        parent.setSelected(true);
    }

    private void getAllService() {
        // Asks the server for the "type14" service list, sending the last saved "time14" value. A
        // successful, non-empty reply fills mList and goes to message 1000, which stores it.
        // Errors, non-zero codes and empty or unparsable replies go to message 1001, which reads
        // the SQLite cache. Both end in 1002, which fills the adapter and hides loading.
        showLoading(false);
        BaseRequestUtils.getInstance().validate(this, "type14", SharedPreferencesUtil.getTime14(this), new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handlerservice.sendEmptyMessage(1001);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String resCode = jsonObj.optString("resCode");
                    JSONObject resData = jsonObj.optJSONObject("resData");
                    if ("0".equals(resCode)) {//成功
                        Type type = new TypeToken<ArrayList<ServiceGroup>>() {
                        }.getType();
                        ArrayList<ServiceGroup> tempList = (ArrayList<ServiceGroup>) GsonUtils.parseJSONArray(resData.optJSONArray("type14").toString(), type);
                        if (tempList == null || tempList.isEmpty()) {
                            handlerservice.sendEmptyMessage(1001);
                        } else {
                            // Each service is rebuilt with its group's name, colour, sort and id
                            // copied in, so the grouped adapter can read them from any item.
                            mList.clear();
                            for (ServiceGroup group : tempList) {
                                ArrayList<ServiceType> list = group.appServiceList;
                                for (ServiceType item : list) {
                                    mList.add(new ServiceType(item.se_groupId, item.se_name, item.se_img, item.se_val, item.se_id, item.url, item.se_sort, item.se_type,
                                            item.se_show, item.se_icon, item.poi_type, group.group_name, group.group_color, group.group_sort, group.group_id));
                                }
                            }
                            handlerservice.sendMessage(handlerservice.obtainMessage(1000, resData.optString("time14")));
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

    /**
     * Runs on the main thread. The database work for 1001 and 1000 is done on new threads, and
     * each thread posts 1002 back here so the adapter is only touched on the main thread.
     */
    private Handler handlerservice = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001: // 从本地数据库读取服务列表
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SQLiteDatabase mDB = new AppSQLite(LocationNaviActivity.this).getWritableDatabase();
                            // Rows come back by _id descending, and walking from the last row back
                            // to the first yields ascending _id, which is the order 1000 inserted
                            // them in.
                            Cursor cursor = mDB.query("type14", null, null, null, null, null, "_id DESC");
                            if (cursor.getCount() > 0) {
                                for (boolean flag = cursor.moveToLast(); flag; flag = cursor.moveToPrevious()) {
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

                                    mList.add(
                                            new ServiceType(
                                                    se_groupId,
                                                    se_name,
                                                    se_img,
                                                    se_val,
                                                    se_id,
                                                    url,
                                                    se_sort,
                                                    se_type,
                                                    se_show,
                                                    se_icon,
                                                    poi_type,
                                                    group_name,
                                                    group_color,
                                                    group_sort,
                                                    group_id)
                                    );
                                }
                            }
                            cursor.close();
                            mDB.close();
                            handlerservice.sendEmptyMessage(1002);
                        }
                    }).start();
                    break;
                case 1000: // 保存新的服务列表到本地数据库
                    final String tm = (String) msg.obj;
                    // The new "time14" value is saved before the cache is rewritten. The table is
                    // cleared and every service in mList is inserted again.
                    SharedPreferencesUtil.setTime14(LocationNaviActivity.this, tm);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AppSQLite appSQLite = new AppSQLite(LocationNaviActivity.this);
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
                            handlerservice.sendEmptyMessage(1002);
                        }
                    }).start();
                    break;
                case 1002: // 刷新列表
                    serviceAdapter.setList(mList);
                    dismLoading();
                    break;
            }
        }

    };

    /**
     * Main-thread handler for talk timing and the speaker banner. 1006 shows the countdown and
     * arms 1007 for 5 s later. 1007 releases the floor. 9999 shows or hides the banner.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1006: { // 显示倒计时
                    handler.sendEmptyMessageDelayed(1007, 5000);
                    showCountDownDialog();
                    break;
                }
                case 1007: { // 倒计时结束，释放话权
                    MeetingManager.getInstance().releasePhone(mMeetingNo);
                    break;
                }
                case 9999: // 更新说话提示
                    String mesgs = (String) msg.obj;
                    if ("nobody".equals(mesgs)) {
                        msgBg.setVisibility(View.GONE);
                    } else {
                        // The banner text is split on commas, with part 0 as the avatar URL and
                        // part 1 as the quoted name with 正在说话. An empty part 1 hides the banner.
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
     * Avatar view in the speaker banner. It is bound in init and loaded by message 9999.
     */
    private RoundImageView headLocation;

    private void showCountDownDialog() {
        // The countdown runs for 5, matching the 5000 ms delay before message 1007 releases the
        // floor.
        countDownDialog = new CountDownDialog(LocationNaviActivity.this, R.style.MyMoreDialog, 5, null);
        countDownDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isQuick = false;
        LocationUtils.reStart();
        EntityManager.getInstance().setEntityListener(this);
        MeetingManager.getInstance().setMicStateListener(this);
    }

    @Override
    protected void onStop() {
        if (isSpeak) {
            MeetingManager.getInstance().releasePhone(mMeetingNo);
        }
        super.onStop();
    }

    @Override
    public View getInfoWindow(final Marker marker) {
        View popView = null;
        Object object = marker.getObject();
        if (object instanceof Entity) {
            final Entity entity = (Entity) object;
            popView = getLayoutInflater().inflate(R.layout.track_details_layout, null);
            RoundImageView trackImg = (RoundImageView) popView.findViewById(R.id.iv_track_img);
            TextView trackName = (TextView) popView.findViewById(R.id.tv_track_name);
            ImageButton trackNav = (ImageButton) popView.findViewById(R.id.iv_map);
            trackName.setText(entity.name);
            ImageLoaderUtils.getInstance().loadHeadImage(trackImg, entity.picture);
            trackNav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LocationNaviActivity.this, RoutePlanningActivity.class);
                    intent.putExtra("meetingNo", mMeetingNo);
                    String[] location = entity.location.split(",");
                    intent.putExtra("latitude", Double.parseDouble(location[0]));
                    intent.putExtra("longitude", Double.parseDouble(location[1]));
                    startActivity(intent);
                    marker.hideInfoWindow();
                    finish();
                }
            });
        } else if (object instanceof GetPoiInfoList.POIInfo) {
            final GetPoiInfoList.POIInfo poi = (GetPoiInfoList.POIInfo) object;
            popView = getLayoutInflater().inflate(R.layout.popwin_of_group_trip, null);
            TextView tvName = (TextView) popView.findViewById(R.id.tvName);
            tvName.setText(poi.poiName);
            popView.findViewById(R.id.btnTripNav).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a meeting the POI id is passed. With a meeting the meeting number is
                    // passed instead. In both cases gYaxis is sent as latitude and gXaxis as
                    // longitude.
                    if (TextUtils.isEmpty(mMeetingNo)) {
                        Intent intent = new Intent(LocationNaviActivity.this, RoutePlanningActivity.class);
                        intent.putExtra("poiId", poi.poiId);
                        intent.putExtra("latitude", poi.gYaxis);
                        intent.putExtra("longitude", poi.gXaxis);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(LocationNaviActivity.this, RoutePlanningActivity.class);
                        intent.putExtra("meetingNo", mMeetingNo);
                        intent.putExtra("latitude", poi.gYaxis);
                        intent.putExtra("longitude", poi.gXaxis);
                        startActivity(intent);
                    }
                    marker.hideInfoWindow();
                    finish();
                }
            });
        }
        return popView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
