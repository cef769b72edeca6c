/*
 * Shows group members' live positions on a map and runs a push-to-talk intercom on the same
 * screen. onCreateView builds the views and the map, registers a broadcast receiver, and logs into
 * the meeting. The login callback stores the meeting number and starts entity tracking. Entity
 * lists arrive through listEntity and reach updateEntitiesToMap by way of handler message 9000,
 * where markers are matched to entities by entity_name. Mic requests begin in the speak button's
 * touch listener and finish in onControlMicState and onReleaseMicState. isSpeak, isQuick and
 * isReleasePending are the shared flags that keep those steps in order.
 */
package com.nornetra.ejy.home.line;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.MarkerOptionsManager;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.data.Userbean;
import com.nornetra.ejy.dialog.CountDownDialog;
import com.nornetra.ejy.dialog.MoreMenuDialog;
import com.nornetra.ejy.home.location.EntityManager;
import com.nornetra.ejy.home.location.MeetingManager;
import com.nornetra.ejy.home.location.model.Entity;
import com.nornetra.ejy.home.location.model.FormatPlan;
import com.nornetra.ejy.home.location.model.GetEntities;
import com.nornetra.ejy.home.location.model.GetPoiInfoList;
import com.nornetra.ejy.home.scenery.SceneryDetailsActivity;
import com.nornetra.ejy.line.ManageMemberActivity;
import com.nornetra.ejy.utils.DeviceUtil;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.CarHorizontalScrollView;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.ejy.widget.ZoomControlsView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneControlMicMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneExitMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneJoinMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * 实时位置分享,即时对讲等功能
 *
 */
public class LocationShare extends BaseLocation implements View.OnClickListener,
        ZoomControlsView.OnCameraChangeListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener,
        AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, MeetingManager.MicStateListener,
        MeetingManager.LoginListener, EntityManager.StartListener {

    /** 成员头像滚动条 */
    private CarHorizontalScrollView hsv;
    /** 状态提示 */
    private TextView tvMsg;
    /** 成员加入退出提示 */
    private TextView tvMember;
    /** 管理or更多 */
    private TextView btnMore;
    /** 回到逸游车当前位置 */
    private Button btnLocation;
    /** 对讲按钮 */
    private ImageView btnSpeak;
    /** 放大缩小按钮 */
    private ZoomControlsView zcvMap;
    /** 更多服务菜单 */
    private MoreMenuDialog dialogMore;
    /** 抢麦倒计时 */
    private CountDownDialog countDownDialog;
    /** 会议ID */
    private String mMeetingNo;
    /** 讲话者,如果为other就是其他成员 */
    private volatile String mSpeaker = "";
    /** 所有参加者图标 */
    private LinkedList<Userbean> memberList = new LinkedList<>();
    /** 所有成员映射 */
    private Map<String, Userbean> memberMap = new HashMap<String, Userbean>();
    /** 所有聚合Id和控件关联集合 */
    private Map<String, Marker> markerMap = new HashMap<String, Marker>();
    /** 老的集合 */
    private Set<String> oldIds;
    /** 新的集合 */
    private Set<String> newIds = new HashSet<String>();
    /**
     * Entity names whose head image is still loading. A second update that arrives mid-load is
     * skipped because add returns false. Each image callback removes the name, so a later update
     * can create the marker.
     */
    private Set<String> loadingIds = new HashSet<String>();
    /** 防止点击过快 */
    private boolean isQuick = false;
    /** 正在讲话标志 */
    private boolean isSpeak = false;
    /** 抢麦结果返回前已松手，需在返回后放麦 */
    private boolean isReleasePending = false;
    /** 是否跟随用户 */
    private boolean isFollowMe = true;

    /**
     * 接收推送广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        // Dispatches on the action. Only headset and intercom actions touch audio or speaker
        // state.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.ejy.ACTION_PUSH_MSG".equals(action)) {
                // 推送消息不做处理
            } else if ("com.ejy.ACTION_TRAVEL_MODIFY".equals(action)) {
                // A change to the travel plan reloads the plan markers through the inherited
                // getFormatPlan.
                getFormatPlan();
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

                // Headset state 0 turns the loudspeaker on and 1 turns it off. A missing extra, or
                // any other value, leaves the output unchanged.
                if (intent.hasExtra("state")) {

                    ECVoIPSetupManager ecVoIPSetupManager = ECDevice.getECVoIPSetupManager();
                    if (null != ecVoIPSetupManager) {

                        if (intent.getIntExtra("state", 0) == 0) {
                            ecVoIPSetupManager.enableLoudSpeaker(true);
                        } else if (intent.getIntExtra("state", 0) == 1) {
                            ecVoIPSetupManager.enableLoudSpeaker(false);
                        }
                    }
                }

            } else if ("com.nornetra.ejy.receiveinterphonemeetingmsg".equals(action)) {

                // Intercom broadcasts are ignored until login has stored a meeting number, and
                // again after logout has cleared it.
                if (TextUtils.isEmpty(mMeetingNo)) {
                    return;
                }

                if (intent.hasExtra("speaker")) {

                    String speaker = intent.getStringExtra("speaker");
                    // Drops queued speaker texts that have not been shown yet, so the newest
                    // speaker's text is the one displayed.
                    handler.removeMessages(9999);
                    DeviceUtil.setVolumeMax(mActivity);
                    // An empty speaker becomes "other". That key is not in memberMap, so the
                    // status falls back to the generic "有人" name.
                    mSpeaker = TextUtils.isEmpty(speaker) ? "other" : speaker;
                    hsv.resetScrollWidth(mSpeaker);
                    Userbean userbean = memberMap.get(mSpeaker);
                    handler.sendMessage(handler.obtainMessage(9999, ((userbean == null) ? "有人" : userbean.name) + "正在说话"));
                } else if (intent.hasExtra("msg")) {

                    // Meeting events carry a parcelable message, and its type selects the branch
                    // below.
                    ECInterPhoneMeetingMsg msg = intent.getParcelableExtra("msg");
                    ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType type = msg.getMsgType();
                    if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.JOIN) {
                        // 有人加入了实时对讲
                        String joiner = ((ECInterPhoneJoinMsg) msg).getWho();
                        Userbean userbean = memberMap.get(joiner);
                        handler.sendMessage(handler.obtainMessage(9988, ((userbean == null) ? "有人" : userbean.name)
                                + "加入实时对讲"));

                    } else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.CONTROL_MIC) {
                        // 控麦成功消息，提升音量，进行其他一些操作
                        DeviceUtil.setVolumeMax(mActivity);
                        mSpeaker = TextUtils.isEmpty(((ECInterPhoneControlMicMsg) msg).getWho()) ? "other"
                                : ((ECInterPhoneControlMicMsg) msg).getWho();
                        hsv.resetScrollWidth(mSpeaker);
                        Userbean userbean = memberMap.get(mSpeaker);
                        handler.sendMessage(handler.obtainMessage(9999, ((userbean == null) ? "有人" : userbean.name)
                                + "正在说话"));
                    } else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.RELEASE_MIC) {
                        // 有人放麦，恢复界面状态
                        mSpeaker = "";
                        // Releasing the mic clears the speaker, so updateEntitiesToMap can show
                        // the member count again.
                        hsv.reset();
                    } else if (type == ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType.EXIT) {
                        // 有人退出实时对讲
                        String joiner = ((ECInterPhoneExitMsg) msg).getWho();
                        Userbean userbean = memberMap.get(joiner);
                        String s = userbean == null ? "有人" : userbean.name;
                        handler.sendMessage(handler.obtainMessage(9988, s + "退出实时对讲"));

                    }

                }
            }
        }
    };

    /**
     * Central UI message hub. The what code selects the action, and several timers are delayed
     * messages on this handler that the mic callbacks cancel.
     */
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {

        @SuppressWarnings("cast")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // obj must be a map with String keys. Its "type" entry is passed to getPoiInfoMap.
                case 4:
                    Map<String, String> map = (HashMap<String, String>) msg.obj;
                    getPoiInfoMap(map.get("type"));
                    break;
                // Posted 25 s after the mic is granted. It schedules a forced release 5 s later
                // and shows the matching 5-second countdown, so one turn lasts at most 25 + 5 = 30
                // s.
                case 1006:

                    handler.sendEmptyMessageDelayed(1007, 5000);
                    showCountDownDialog();
                    break;

                case 1007:

                    MeetingManager.getInstance().releasePhone(mMeetingNo);
                    break;
                // Stops following the user. Gesture handling and the location button send 9003
                // later to resume following.
                case 9001:

                    isFollowMe = false;
                    aMap.setMyLocationType(1);
                    break;

                case 9002:

                    aMap.setMyLocationType(3);
                    break;

                case 9003:

                    isFollowMe = true;
                    aMap.setMyLocationType(2);
                    break;

                case 9000:
                    // obj is the JSON string passed from listEntity.
                    GetEntities list = GsonUtils.parseJSON((String) msg.obj, GetEntities.class);
                    updateEntitiesToMap(list.entities);
                    break;

                case 9999:

                    // Green status text, used for speaker and mic-request messages.
                    tvMsg.setTextColor(Color.parseColor("#2dcf75"));
                    tvMsg.setText((String) msg.obj);
                    break;

                case 9988:

                    // A join or exit notice replaces the status line for 1 s. Removing the pending
                    // restore first gives each new notice its own full second.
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
                case 8888:

                    // White status text, used for the member-count line.
                    tvMsg.setTextColor(Color.WHITE);
                    tvMsg.setText((String) msg.obj);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 显示抢麦倒计时
     */
    private void showCountDownDialog() {

        // The 5 here matches the 5000 ms delay before message 1007 forces the release.
        countDownDialog = new CountDownDialog(mActivity, R.style.MyMoreDialog, 5, null);
        countDownDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout is kept and reused. Setup, receiver registration and meeting login
        // therefore run once per instance, which pairs with the single unregister in onDestroy.
        if (null == mLayout) {
            mLayout = inflater.inflate(R.layout.layout_line_location_share, container, false);
            init();
            initMap(savedInstanceState);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ejy.ACTION_PUSH_MSG");
            filter.addAction("com.ejy.ACTION_TRAVEL_MODIFY");
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction("com.nornetra.ejy.receiveinterphonemeetingmsg");
            mActivity.registerReceiver(receiver, filter);
            // Passing this routes the result to login(boolean, String) below.
            MeetingManager.getInstance().login(activity.rlId, activity.releaseId, activity.groupType, this);
        }
        return mLayout;
    }

    protected void init() {

        super.setActionBarLayout(mLayout.findViewById(R.id.actionBar));
        hsv = (CarHorizontalScrollView) mLayout.findViewById(R.id.horizontalScrollView);
        tvMsg = (TextView) mLayout.findViewById(R.id.tvMsg);
        tvMember = (TextView) mLayout.findViewById(R.id.tvMember);
        btnMore = (TextView) mLayout.findViewById(R.id.btn_more);
        btnLocation = (Button) mLayout.findViewById(R.id.location_map);
        btnSpeak = (ImageView) mLayout.findViewById(R.id.btnSpeak);

        mLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        btnMore.setOnClickListener(this);
        mLayout.findViewById(R.id.btnService).setOnClickListener(this);
        ((CheckBox) mLayout.findViewById(R.id.btn_traffice)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The traffic layer follows the checkbox state.
                aMap.setTrafficEnabled(isChecked);
            }
        });

        btnLocation.setOnClickListener(this);

        btnSpeak.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // The mic is requested only when no request is in flight and the user is
                        // not already speaking. isSpeak is set before the result arrives, and the
                        // callback clears it on refusal.
                        if (!isQuick && !isSpeak) {

                            isSpeak = true;
                            isQuick = true;
                            isReleasePending = false;
                            MeetingManager.getInstance().controlPhone(mMeetingNo);
                            // Plays the cue sound. Each player releases itself when playback
                            // completes.
                            final MediaPlayer mediaPlayer = MediaPlayer.create(mActivity, R.raw.speak_open_close);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mediaPlayer.start();
                            handler.sendMessage(handler.obtainMessage(9999, "抢麦中..."));
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        // If the grant result is back, the mic is released at once. If the request
                        // is still in flight, the release is deferred. For example, the finger
                        // lifts 100 ms after touching down, before the reply, so isReleasePending
                        // becomes true. onControlMicState then releases right after a grant, or
                        // does nothing after a refusal.
                        if (!isQuick && isSpeak) {
                            isQuick = true;
                            MeetingManager.getInstance().releasePhone(mMeetingNo);
                        } else if (isSpeak) {
                            isReleasePending = true;
                        }
                        break;
                    default:
                        break;
                }

                // Every touch is consumed, so the button gets no click or long-press handling.
                return true;
            }
        });
    }

    protected void initMap(Bundle savedInstanceState) {

        mapView = (MapView) mLayout.findViewById(R.id.mapView);
        zcvMap = (ZoomControlsView) mLayout.findViewById(R.id.zcv_map);
        // The MapView has to receive onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        this.aMap = mapView.getMap();
        mManager = new MarkerOptionsManager(activity, aMap);

        /** 设置为高德经典模式 */
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Posted as a message, so non-follow mode is applied after setup finishes.
        handler.sendEmptyMessage(9001);
        aMap.setOnMapLoadedListener(this);
        /** 设置定位监听 */
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);

        /** 隐藏地图自带的控件 */
        UiSettings mUiSettings = aMap.getUiSettings();
        /** 设置是否显示比例尺，默认不显示 */
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);

        zcvMap.setMapView(mapView, this);

        // A touch on the map suspends following. Lifting the finger schedules following to resume
        // 20 s later.
        aMap.setAMapGestureListener(new AMapGestureListener() {

            @Override
            public void onUp(float x, float y) {
                handler.sendEmptyMessageDelayed(9003, 20000);
            }

            @Override
            public void onSingleTap(float x, float y) {
            }

            @Override
            public void onScroll(float distanceX, float distanceY) {
            }

            @Override
            public void onLongPress(float x, float y) {
            }

            @Override
            public void onFling(float velocityX, float velocityY) {
            }

            @Override
            public void onDown(float x, float y) {

                /** 防止同时点击地图和定位按钮 */
                handler.removeMessages(9003);
                // Resending 9001 only while following avoids repeating the mode switch on every
                // touch.
                if (isFollowMe) {
                    handler.sendEmptyMessage(9001);
                }
            }

            @Override
            public void onDoubleTap(float x, float y) {
            }

            @Override
            public void onMapStable() {
            }
        });
        // Marker clicks, map clicks and info windows are all handled by this class.
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Clears a request lock left over from before the pause, so the speak button works again.
        // The listeners are re-registered on every resume.
        isQuick = false;

        EntityManager.getInstance().setEntityListener(this);
        MeetingManager.getInstance().setMicStateListener(this);
    }

    @Override
    public void onPause() {

        // Gives the mic back when the screen leaves the foreground while the user is talking.
        if (isSpeak) {
            MeetingManager.getInstance().releasePhone(mMeetingNo);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Releases the mic, stops entity tracking and logs out. The logout callback clears the
        // meeting number, which makes later intercom broadcasts be ignored.
        if (isSpeak) {
            MeetingManager.getInstance().releasePhone(mMeetingNo);
        }
        EntityManager.getInstance().stopEntity(null);
        MeetingManager.getInstance().logout(new MeetingManager.LogoutListener() {

            @Override
            public void logout() {

                mMeetingNo = null;
            }
        });

        // Pairs with the registration in onCreateView.
        mActivity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Landscape hides the zoom and location buttons, and portrait shows them again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            zcvMap.setVisibility(View.VISIBLE);
            btnLocation.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            zcvMap.setVisibility(View.GONE);
            btnLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {

        // Stores the map's listener. onLocationChanged forwards fixes only while this is set.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {

        // Once cleared, incoming fixes are dropped.
        mListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        if (aMapLocation != null && mListener != null) {
            // Bearing is forced to 0 before the fix is forwarded to the map.
            aMapLocation.setBearing(0.0f);
            mListener.onLocationChanged(aMapLocation);

            // Only the first fix moves the camera, to the user at zoom 18.
            if (isFirstLocation) {
                isFirstLocation = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 18));
            }
        }
    }

    @Override
    public void onMapLoaded() {

        // Seeds the avatar strip with the current user alone. updateEntitiesToMap later replaces
        // the list with the tracked entities.
        memberList.clear();
        String userName = SharedPreferencesUtil.getNickName(mActivity);
        // An empty nickname falls back to the user name.
        if ("".equals(userName)) {
            userName = SharedPreferencesUtil.getUserName(mActivity);
        }
        String userImg = SharedPreferencesUtil.getUserImg(mActivity);
        memberList.add(new Userbean("", userName, activity.userId, userImg));
        hsv.addHeadImageList(memberList, mActivity, mSpeaker);

        // The button reads "管理" only when both creatorType and flag are "0".
        if ("0".equals(activity.creatorType) && "0".equals(activity.flag)) {

            btnMore.setText("管理");
        } else {

            btnMore.setText("更多");
        }

        getFormatPlan();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        // Clicking an info window only closes it.
        marker.hideInfoWindow();
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow supplies the whole window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // Builds the window from the marker's attached object. For other object types popView
        // stays null.
        View popView = null;
        // Remembered so the navigation buttons and map clicks can close this window.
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
                    intent.putExtra("meetingNo", mMeetingNo);
                    // location is a "latitude,longitude" string. For example, "30.5,114.3" sends
                    // 30.5 as latitude.
                    String[] location = entity.location.split(",");
                    intent.putExtra("latitude", Double.parseDouble(location[0]));
                    intent.putExtra("longitude", Double.parseDouble(location[1]));
                    startActivity(intent);
                    showMarker.hideInfoWindow();
                }
            });

        } else if (object instanceof FormatPlan) {

            final FormatPlan plan = (FormatPlan) object;

            popView = LayoutInflater.from(activity).inflate(R.layout.activity_help_pop, null);
            TextView tvDayNo = (TextView) popView.findViewById(R.id.tvDayNo);
            TextView tvAddr = (TextView) popView.findViewById(R.id.tvAddr);
            ImageView ivDL = (ImageView) popView.findViewById(R.id.daohang);

            // daysNo is turned into a day label by convertDay. gYaxis is sent as latitude and
            // gXaxis as longitude.
            tvDayNo.setText(convertDay(plan.daysNo));
            tvAddr.setText(plan.placeSort + "." + plan.placeName);

            ivDL.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
                    intent.putExtra("meetingNo", mMeetingNo);
                    intent.putExtra("latitude", Double.parseDouble(plan.gYaxis));
                    intent.putExtra("longitude", Double.parseDouble(plan.gXaxis));
                    startActivity(intent);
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

                    // isDetail "2" opens route planning, passing the meeting number when one
                    // exists and the POI id otherwise. Any other value opens the scenery details
                    // page.
                    if ("2".equals(poi.isDetail)) {

                        if (TextUtils.isEmpty(mMeetingNo)) {
                            Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
                            intent.putExtra("poiId", poi.poiId);
                            intent.putExtra("latitude", poi.gYaxis);
                            intent.putExtra("longitude", poi.gXaxis);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(mActivity, RoutePlanningActivity.class);
                            intent.putExtra("meetingNo", mMeetingNo);
                            intent.putExtra("latitude", poi.gYaxis);
                            intent.putExtra("longitude", poi.gXaxis);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(mActivity, SceneryDetailsActivity.class);
                        intent.putExtra("sceneryId", poi.poiId);
                        startActivity(intent);
                    }
                    showMarker.hideInfoWindow();
                }
            });
        }
        return popView;
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Tapping the map closes the last info window, if one was shown.
        if (null != showMarker) {
            showMarker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Brings the marker above overlapping ones. The result is true for markers with no object
        // or an unknown object, so AMap treats the click as consumed. For the three known types it
        // returns false, so the info window opens.
        marker.setToTop();
        Object object = marker.getObject();
        return (null == object || (!(object instanceof Entity) && !(object instanceof FormatPlan) && !(object instanceof GetPoiInfoList.POIInfo)));
    }

    @Override
    public void listEntity(int status, String list) {

        // Lists are accepted only on success status 0 with a release id. The handler hop moves map
        // work onto its message queue.
        if (status == 0 && !TextUtils.isEmpty(activity.releaseId)) {
            handler.sendMessage(handler.obtainMessage(9000, list));
        }
    }

    @Override
    public void login(boolean state, String meetingNo) {

        // Success stores the meeting number, unlocks the speak button and starts entity tracking.
        // Audio goes to the loudspeaker unless a wired headset is plugged in.
        if (state) {
            mMeetingNo = meetingNo;

            isQuick = false;
            EntityManager.getInstance().startEntity("b", activity.userId, activity.releaseId, activity.rlId, this);
            // 根据耳机的插入状态选择音频输出
            AudioManager localAudioManager = (AudioManager) mActivity
                    .getSystemService(Context.AUDIO_SERVICE);
            boolean isHead = localAudioManager.isWiredHeadsetOn();
            if (!isHead) {
                // 切换到扬声器播放
                ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
            } else {
                // 切换到听筒播放
                ECDevice.getECVoIPSetupManager().enableLoudSpeaker(false);
            }
        } else {
            if ("1066".equals(meetingNo)) {
            }
            // On failure only the loading indicator is dismissed. On success, startEntity
            // dismisses it instead.
            dismLoading();
        }
    }

    @Override
    public void startEntity() {

        dismLoading();
    }

    @Override
    public void onControlMicState(ECError reason, String who) {

        // Error code 200 means the mic was granted. The button animates, the 25 s timer to the
        // countdown starts, and the local user becomes the speaker. Any other code undoes the
        // optimistic isSpeak and cancels both timers.
        if (reason.errorCode == 200) {
            btnSpeak.setImageResource(R.drawable.anim_talking_button);
            AnimationDrawable anim = (AnimationDrawable) btnSpeak.getDrawable();
            anim.start();
            handler.sendEmptyMessageDelayed(1006, 25 * 1000);
            // 把自己的声音设置成最大声音
            DeviceUtil.shakeControlMic(true);
            DeviceUtil.setVolumeMax(mActivity);
            mSpeaker = activity.rlId;
            hsv.resetScrollWidth(mSpeaker);
            handler.sendMessage(handler.obtainMessage(9999, "我正在说话"));
        } else {
            isSpeak = false;
            handler.removeMessages(1006);
            handler.removeMessages(1007);
        }
        // The lock is cleared on either result so a new touch can act.
        isQuick = false;
        // A release deferred by an early ACTION_UP runs here, but only if the grant succeeded.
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

        // Code 200 means the release succeeded. The button is restored, the countdown and
        // forced-release timers are cancelled, and the dialog closes. On a failed release isSpeak
        // stays true, so the next ACTION_UP retries.
        if (reason.errorCode == 200) {
            AnimationDrawable anim = (AnimationDrawable) btnSpeak.getDrawable();
            anim.stop();
            btnSpeak.setImageResource(R.drawable.selector_drawable_of_btn_talk);
            isSpeak = false;
            handler.removeMessages(1006);
            handler.removeMessages(1007);
            mSpeaker = "";
            hsv.reset();

            if (null != countDownDialog && countDownDialog.isShowing()) {
                countDownDialog.dismiss();
            }
        }
        isQuick = false;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.location_map:

                // Works only after a fix is known. It cancels a pending follow resume, centers the
                // camera at zoom 18, and resumes following at once.
                if (null != LocationUtils.myLocation) {
                    handler.removeMessages(9003);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LocationUtils.myLocation.getLatitude(),
                            LocationUtils.myLocation.getLongitude()), 18));
                    handler.sendEmptyMessage(9003);
                }

                break;
            case R.id.btn_more:

                // The member screen opens with request code 1018, and only when formatId is
                // non-empty.
                if (!TextUtils.isEmpty(activity.formatId)) {

                    Intent intent = new Intent(mActivity, ManageMemberActivity.class);
                    intent.putExtra("formatid", activity.formatId);
                    intent.putExtra("releaseId", activity.releaseId);
                    startActivityForResult(intent, 1018);
                }

                break;
            case R.id.btn_close:

                activity.finish();
                break;
            case R.id.btnService:

                // The POI list is refreshed before the menu opens. The dialog is built once, given
                // this handler, and reused.
                mManager.updatePOIInfoList(null, null, true);
                if (dialogMore == null) {
                    dialogMore = new MoreMenuDialog(activity, R.style.MyMoreDialog, handler);
                }
                dialogMore.show();
                break;
            default:
                break;
        }
    }

    /**
     * Synchronized because image-load callbacks and handler messages both touch the marker maps
     * and id sets.
     */
    private synchronized void updateEntitiesToMap(final ArrayList<Entity> list) {

        // An empty or null list leaves every existing marker in place.
        if (null == list || list.isEmpty()) {
            return;
        }

        // keySet is a live view of markerMap. It grows when markers are added in image callbacks,
        // and iterator.remove below deletes the map entry itself.
        oldIds = markerMap.keySet();
        newIds.clear();
        // memberList is rebuilt for each update, while memberMap, keyed by other_info, keeps
        // earlier members for name lookups.
        memberList.clear();

        for (final Entity entity : list) {
            if (entity == null) {
                continue;
            }

            // 坐标解析
            double latitude = 0D, longitude = 0D;
            // An entity whose location fails to parse is skipped entirely. Its id stays out of
            // newIds, so an existing marker for it is removed below.
            try {
                String[] location = entity.location.split(",");
                latitude = Double.parseDouble(location[0]);
                longitude = Double.parseDouble(location[1]);
            } catch (Exception e) {
                continue;
            }

            final Userbean userbean = new Userbean(entity.other_info, entity.name, entity.entity_name, entity.picture);
            // 临时保存成员对象，在头部滚动条中使用
            memberList.add(userbean);
            memberMap.put(entity.other_info, userbean);

            final LatLng latLng = new LatLng(latitude, longitude);
            // A known entity glides to its new position over 2.5 s. Its position is set again when
            // the animation ends.
            if (oldIds.contains(entity.entity_name)) {
                newIds.add(entity.entity_name);

                Animation animation = new TranslateAnimation(latLng);
                animation.setDuration(2500);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart() {
                    }

                    @Override
                    public void onAnimationEnd() {
                        if (null != markerMap.get(entity.entity_name)) {
                            markerMap.get(entity.entity_name).setPosition(latLng);
                        }
                    }
                });
                markerMap.get(entity.entity_name).setAnimation(animation);
                markerMap.get(entity.entity_name).startAnimation();

            } else {

                // 排除自己
                if (activity.userId.equals(entity.entity_name) || !loadingIds.add(entity.entity_name)) {
                    continue;
                }

                // The marker icon is a snapshot of this layout, taken in the image callbacks. Both
                // a failed and a successful load create the marker. A cancelled load only clears
                // the loading flag, so the next update tries again.
                final View trackLayout = mInflater.inflate(R.layout.layout_entity, null);

                ImageLoaderUtils.getInstance().loadImageListener((RoundImageView) trackLayout.findViewById(R.id.picture), entity.picture,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                                // 头像加载失败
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
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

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
                            public void onLoadingCancelled(String s, View view) {
                                loadingIds.remove(entity.entity_name);
                            }
                        });
            }
        }

        hsv.addHeadImageList(memberList, mActivity, mSpeaker);

        // Removes the markers of entities absent from this update, taking them off the map and out
        // of markerMap.
        Iterator<String> iterator = oldIds.iterator();
        while (iterator.hasNext()) {

            String id = iterator.next();
            if (!newIds.contains(id)) {
                markerMap.get(id).remove();
                iterator.remove();
            }
        }

        // The count adds 1 for the current user, who has no marker. With 3 markers it reads
        // "当前共有4人共享". It is shown only while nobody is speaking.
        if (TextUtils.isEmpty(mSpeaker)) {
            handler.sendMessage(handler.obtainMessage(8888, "当前共有" + (markerMap.size() + 1) + "人共享"));
        }
        System.gc();
    }

    /**
     * Turns a one- or two-digit day number into a label. For example, "3" gives "第三天", "12" gives
     * "第十二天" and "20" gives "第二十天". Any other length keeps the default "一".
     */
    private String convertDay(String num) {

        String numString = "一";
        HashMap<String, String> daysMap = new HashMap<String, String>();
        daysMap.put("1", "一");
        daysMap.put("2", "二");
        daysMap.put("3", "三");
        daysMap.put("4", "四");
        daysMap.put("5", "五");
        daysMap.put("6", "六");
        daysMap.put("7", "七");
        daysMap.put("8", "八");
        daysMap.put("9", "九");
        daysMap.put("0", "零");

        if (num.length() == 1) {
            numString = daysMap.get(num);
        } else if (num.length() == 2) {
            String bre = num.substring(0, 1);
            String dre = num.substring(1, 2);
            String res = daysMap.get(dre);
            // A leading "1" is dropped, so "10" gives "十" rather than "一十".
            String res2 = "1".equals(bre) ? "" : daysMap.get(bre);
            if ("零".equals(res)) {
                numString = res2 + "十";
            } else {
                numString = res2 + "十" + res;
            }
        }
        return "第" + numString + "天";
    }
}
