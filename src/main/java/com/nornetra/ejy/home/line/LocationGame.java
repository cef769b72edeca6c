/*
 * Runs a map-based prize hunt: once the map loads, up to four activity areas are drawn as
 * polygons, the first becomes the current area, and a background loop checks every second how far
 * the device is from each prize in that area that can still be taken. A prize within the area's
 * prize distance is claimed through a server post. Otherwise the nearest distance goes to the
 * main-thread handler, which draws a radius circle and plays a proximity sound through the bound
 * music service. The shared isPause flag gates the loop and the handler; it is cleared when the
 * service binds, after an area switch and after a claim settles. A broadcast receiver applies
 * pushed tips, prizes taken by others and plan changes, and each finished camera move re-clusters
 * the remaining prize markers.
 */
package com.nornetra.ejy.home.line;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.LocationService;
import com.nornetra.ejy.app.MarkerOptionsManager;
import com.nornetra.ejy.base.BaseRequest;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.data.Userbean;
import com.nornetra.ejy.dialog.PrizeDialog;
import com.nornetra.ejy.dialog.TipsDialog;
import com.nornetra.ejy.home.location.EntityManager;
import com.nornetra.ejy.home.location.model.GetEntities;
import com.nornetra.ejy.line.ManageMemberActivity;
import com.nornetra.ejy.model.DuringInfo;
import com.nornetra.ejy.model.PrizeBean;
import com.nornetra.ejy.trace.WinnersActivity;
import com.nornetra.ejy.trace.model.GaodePolymerization;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.CarHorizontalScrollView;
import com.nornetra.ejy.widget.ZoomControlsView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A map fragment that adds view clicks, camera callbacks from the custom zoom control, and marker
 * taps to the location behaviour of BaseLocation.
 */
public class LocationGame extends BaseLocation implements View.OnClickListener, ZoomControlsView.OnCameraChangeListener, AMap.OnMarkerClickListener {

    /**
     * The current area. Only updateDuring sets it, and the distance loop and the tips, rules and
     * winners buttons read it. It stays null until onMapLoaded selects the first area, so those
     * buttons check for null.
     */
    private DuringInfo duringInfo;

    private Circle circle;

    /**
     * Starts true, so no detection or sound happens until onServiceConnected supplies the music
     * binder. It is written from the worker loop, the main thread and the network callbacks of
     * postPrizeInfo.
     */
    private boolean isPause = true;

    /**
     * volatile because the worker thread started by message 5555 polls it as its only exit
     * condition; onDestroy sets it.
     */
    private volatile boolean isDestroyed = false;

    /**
     * Created again on each onResume and reused by onPause to unbind and stop the same service.
     */
    private Intent service;

    /**
     * Markers for prizes in the current area that are still claimable, titled with during_prize_id
     * so a claimed prize can be found and removed by title; resetMarks reads this list.
     */
    private ArrayList<MarkerOptions> markerOptionsAll = new ArrayList<>();
    /**
     * The part of markerOptionsAll kept at the current zoom; resetMarks clears and refills it
     * before clustering.
     */
    private ArrayList<MarkerOptions> markerOptionsSee = new ArrayList<>();

    /**
     * Banner labels indexed by an area's position (0 to 3) in activity.mList, which matches the
     * four-area cap in onMapLoaded and onClick.
     */
    private String[] duringNameArray = new String[]{
            " 活动A  区域", " 活动B  区域", " 活动C  区域", " 活动D  区域"
    };
    /**
     * Main-thread dispatcher keyed by message codes: 5555 starts tracking, 6666 gives proximity
     * feedback, 9988 and 9989 flash a tip and restore the label, 8888 shows the hunter count, and
     * 9999 and 9998 show the area banner and then revert it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5555:
                    // Starts entity tracking with the activity's user, release and route ids; the
                    // result comes back through listEntity.
                    EntityManager.getInstance().startEntity("b", activity.userId, activity.releaseId, activity.rlId, null);
                    // The per-second checks and the sleep run off the main thread so they never
                    // block the UI, and they hand results back through handler messages. The loop
                    // runs until isDestroyed is set.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (!isDestroyed) {
                                // nearest starts at 101 metres. When no prize qualifies, the 6666
                                // message therefore lands in the above-100 branch, which clears
                                // the circle and pauses the music.
                                float distance, nearest = 101;
                                for (PrizeBean prize : duringInfo.duringPrizeList) {
                                    // The same availability filter that updateDuring uses for
                                    // markers: not taken, flag not 1, and prize_num parsing above
                                    // zero.
                                    if (!prize.isGet &&
                                            prize.flag != 1 &&
                                            Integer.parseInt(prize.prize_num) > 0) {
                                        // A prize is skipped when there is no location fix yet,
                                        // while paused, or before the music service has bound.
                                        if (LocationUtils.myLocation != null && !isPause && mBinder != null) {
                                            // calculateLineDistance returns metres. LatLng takes
                                            // latitude first, so gYaxis is used as latitude and
                                            // gXaxis as longitude.
                                            distance = AMapUtils.calculateLineDistance(
                                                    new LatLng(prize.gYaxis, prize.gXaxis),
                                                    new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude())
                                            );
                                            // Pausing before the claim keeps this loop and the
                                            // handler from firing again while the request is in
                                            // flight, and break ends the scan for this tick.
                                            // Example: with prize_distance 10, a distance of 8
                                            // triggers a claim and one of 12 only updates nearest.
                                            if (distance <= duringInfo.prize_distance) {
                                                isPause = true;
                                                mBinder.pauseMusic();
                                                postPrizeInfo(prize);
                                                break;
                                            } else if (distance < nearest) {
                                                nearest = distance;
                                            }
                                        }
                                    }
                                }
                                // Checked again because a claim made in this tick has just set
                                // isPause, and the proximity message must then be skipped.
                                if (!isPause) {
                                    handler.sendMessage(handler.obtainMessage(6666, nearest));
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                    break;
                // Maps the nearest distance to a band: up to 20 gives a 20 m circle and the short
                // clip, over 20 up to 50 gives 50 m and the middle clip, over 50 up to 100 gives
                // 100 m and the long clip, and anything else clears both. Example: 35.2 gives the
                // 50 m ring with the middle clip. isPause is checked again because state can
                // change between posting and handling.
                case 6666:
                    if (!isPause && mBinder != null) {
                        // msg.obj is the Float autoboxed from the loop's float when the message
                        // was built.
                        float nearest = (float) msg.obj;
                        if (nearest <= 20) {
                            addCircle(20);
                            mBinder.playMusic(R.raw.find_prize_short);
                        } else if (nearest > 20 && nearest <= 50) {
                            addCircle(50);
                            mBinder.playMusic(R.raw.find_prize_middle);
                        } else if (nearest > 50 && nearest <= 100) {
                            addCircle(100);
                            mBinder.playMusic(R.raw.find_prize_long);
                        } else {
                            clearCircle();
                            mBinder.pauseMusic();
                        }
                    }
                    break;
                case 9988:
                    // Dropping a pending restore first means an older 9989 cannot cut a newer tip
                    // short; each tip stays up for the full 500 ms.
                    handler.removeMessages(9989);
                    ObjectAnimator.ofFloat(imgTips, "rotation", 0F, 360F).setDuration(500).start();
                    tvTips.setText((String) msg.obj);
                    handler.sendEmptyMessageDelayed(9989, 500);
                    break;
                case 9989:
                    // The tvTips click handler looks for this exact label, so the rules page opens
                    // only when no tip is being shown.
                    tvTips.setText("查看游戏规则");
                    break;
                case 8888:
                    // Fully opaque white text for the hunter count posted from listEntity.
                    tvMsg.setTextColor(0xFFFFFFFF);
                    tvMsg.setText((String) msg.obj);
                    break;
                case 9998:
                    tvMember.setVisibility(View.GONE);
                    tvMsg.setVisibility(View.VISIBLE);
                    break;
                case 9999:
                    // Removing the pending 9998 restarts the one-second window when the user
                    // switches areas quickly, so the banner is not hidden early.
                    handler.removeMessages(9998);
                    tvMember.setText((String) msg.obj);
                    tvMsg.setVisibility(View.GONE);
                    tvMember.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(9998, 1000);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Handles push messages and plan-change broadcasts. It is registered once in onCreateView and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ejy.ACTION_PUSH_MSG".equals(action)) {
                // push_type 0 carries plain text that is only flashed as a tip. Any other type
                // carries a JSON object whose msg field is flashed and whose other fields may
                // report a prize taken.
                int type = intent.getIntExtra("push_type", 0);
                String msg = intent.getStringExtra("push_msg");
                if (type == 0) {
                    handler.sendMessage(handler.obtainMessage(9988, msg));
                } else {
                    try {
                        JSONObject data = new JSONObject(msg);
                        handler.sendMessage(handler.obtainMessage(9988, data.optString("msg")));
                        int flag = data.optInt("flag");
                        // Only flag 0 with prize_num 0 from a different user marks the prize as
                        // taken; the current user's own claims are handled in postPrizeInfo. All
                        // areas in activity.mList are searched, not only the current one.
                        if (flag == 0) {
                            String duringId = data.optString("during_id");
                            String prizeId = data.optString("prize_id");
                            String _userId = data.optString("userId");
                            int prizeNum = data.optInt("prize_num");
                            if (prizeNum == 0) {
                                if (!activity.userId.equals(_userId)) {
                                    for (DuringInfo duringInfo : activity.mList) {
                                        if (duringInfo.during_id.equals(duringId)) {
                                            for (PrizeBean prizeBean : duringInfo.duringPrizeList) {
                                                if (prizeBean.prize_id.equals(prizeId)) {
                                                    prizeBean.isGet = true;
                                                    // The marker is removed by its during_prize_id
                                                    // title; the map shows the change at the next
                                                    // resetMarks.
                                                    Iterator<MarkerOptions> iterator = markerOptionsAll.iterator();
                                                    while (iterator.hasNext()) {
                                                        MarkerOptions next = iterator.next();
                                                        if (next.getTitle().equals(prizeBean.during_prize_id)) {
                                                            iterator.remove();
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            } else if ("com.ejy.ACTION_TRAVEL_MODIFY".equals(action)) {
                getFormatPlan();
            }
        }
    };

    //绑定服务service
    private LocationService.MusicBinder mBinder;
    /**
     * Binding supplies the music binder, and connecting clears isPause so detection and sound can
     * start. Disconnection leaves mBinder as it is.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (LocationService.MusicBinder) service;
            isPause = false;
        }
    };

    private CarHorizontalScrollView hsv;
    private TextView tvMsg, tvMember, btnMore, tvTips;
    private ImageView imgTips, btnTips;
    private Button btnLocation;

    private TipsDialog tisDialog;
    private PrizeDialog dialog;
    private ZoomControlsView zcvMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, map and receiver are set up only while no layout is cached. Later calls return
        // the cached view, so the receiver is registered only once, which matches the single
        // unregister in onDestroy.
        if (mLayout == null) {
            mLayout = inflater.inflate(R.layout.layout_line_location_game, container, false);
            init();
            initMap(savedInstanceState);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.ejy.ACTION_PUSH_MSG");
            filter.addAction("com.ejy.ACTION_TRAVEL_MODIFY");
            mActivity.registerReceiver(receiver, filter);
        }
        return mLayout;
    }

    @Override
    protected void init() {
        setActionBarLayout(mLayout.findViewById(R.id.actionBar));
        hsv = (CarHorizontalScrollView) mLayout.findViewById(R.id.horizontalScrollView);
        tvMsg = (TextView) mLayout.findViewById(R.id.tvMsg);
        tvMember = (TextView) mLayout.findViewById(R.id.tvMember);
        btnMore = (TextView) mLayout.findViewById(R.id.btn_more);
        imgTips = (ImageView) mLayout.findViewById(R.id.imgTips);
        tvTips = (TextView) mLayout.findViewById(R.id.tvTips);
        btnTips = (ImageView) mLayout.findViewById(R.id.btnTips);
        btnLocation = (Button) mLayout.findViewById(R.id.location_map);
    }

    @Override
    protected void initMap(Bundle savedInstanceState) {
        mapView = (MapView) mLayout.findViewById(R.id.mapView);
        zcvMap = (ZoomControlsView) mLayout.findViewById(R.id.zcv_map);

        // The MapView must get the saved state before getMap and the other map calls are made.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        mManager = new MarkerOptionsManager(mActivity, aMap);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // The fragment is its own location source: activate and deactivate store and clear the
        // listener that onLocationChanged feeds.
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.setOnMapLoadedListener(this);
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);

        UiSettings mUiSettings = aMap.getUiSettings();
        // The built-in controls are turned off; zcvMap supplies zoom and reports camera changes
        // back through this fragment.
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setMyLocationButtonEnabled(false);
        zcvMap.setMapView(mapView, this);
        aMap.setOnMarkerClickListener(this);

        btnLocation.setOnClickListener(this);
        mLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        btnMore.setOnClickListener(this);
        tvTips.setOnClickListener(this);
        btnTips.setOnClickListener(this);
        mLayout.findViewById(R.id.btnPrize).setOnClickListener(this);
        ((CheckBox) mLayout.findViewById(R.id.btn_maptype)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows satellite imagery and unchecked shows the normal map.
                if (b) {
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else {
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
            }
        });
        ((CheckBox) mLayout.findViewById(R.id.btn_traffice)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                aMap.setTrafficEnabled(b);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service is started and bound on every resume; detection resumes only once
        // onServiceConnected runs.
        service = new Intent(mActivity, LocationService.class);
        mActivity.startService(service);
        mActivity.bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        // The pause is set before unbinding so the loop and handler stop using mBinder; the
        // service is stopped as well as unbound.
        isPause = true;
        mActivity.unbindService(conn);
        mActivity.stopService(service);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Setting the flag ends the worker loop at its next check, and clearing queued messages
        // keeps any pending message from touching views after destroy.
        isDestroyed = true;
        handler.removeCallbacksAndMessages(null);
        mActivity.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The zoom control and locate button show only in portrait and are hidden in landscape.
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
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    @Override
    public void onMapLoaded() {
        // Only creatorType "0" with flag "0" labels the button for management; in both cases the
        // click opens ManageMemberActivity when formatId is set.
        if ("0".equals(activity.creatorType) && "0".equals(activity.flag)) {
            btnMore.setText("管理");
        } else {
            btnMore.setText("更多");
        }

        int[] icons = new int[]{R.drawable.during_a, R.drawable.during_b, R.drawable.during_c, R.drawable.during_d};
        // Translucent fills with alpha 60 of 255, indexed by area position like the icons.
        int[] colors = new int[]{
                Color.argb(60, 255, 87, 75),
                Color.argb(60, 255, 204, 0),
                Color.argb(60, 26, 157, 241),
                Color.argb(60, 44, 227, 108)
        };
        String during_id = "";
        LinkedList<Userbean> duringInfos = new LinkedList<>();
        DuringInfo during = null;
        String[] _locations, pos;
        List<LatLng> positions;
        // Capped at four because icons, colors and duringNameArray have four entries each.
        int size = activity.mList.size() >= 4 ? 4 : activity.mList.size();
        for (int i = 0; i < size; i++) {
            during = activity.mList.get(i);
            try {
                positions = new ArrayList<>();
                // gcollection_xy holds "lng,lat" pairs joined by "|", so pos[0] is longitude and
                // pos[1] latitude. Example: "116.40,39.90|116.41,39.91" gives two vertices. A
                // malformed area gets no polygon but still appears in the scroller.
                _locations = during.gcollection_xy.split("\\|");
                for (String s : _locations) {
                    pos = s.split("\\,");
                    positions.add(new LatLng(Double.parseDouble(pos[1]), Double.parseDouble(pos[0])));
                }
                mManager.addPolygon(positions, colors[i], Color.RED, 1);
            } catch (Exception e) {
            }
            // The first area becomes current, and its id preselects the matching head image in the
            // scroller.
            if (i == 0) {
                during_id = during.during_id;
                updateDuring(during);
            }
            // Each entry carries the area's id, name and icon, and this fragment is passed along
            // with them.
            duringInfos.add(new Userbean(during.during_id, during.during_name, icons[i], this));
        }
        hsv.addHeadImageList(duringInfos, mActivity, during_id);
        // Starts entity tracking and the detection loop once the areas and the current area are in
        // place.
        handler.sendEmptyMessage(5555);
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null && mListener != null) {
            // The bearing is cleared before the fix goes to the map's location layer.
            location.setBearing(0);
            mListener.onLocationChanged(location);
            // The camera centres at zoom 18 only on the first fix; later fixes leave the camera to
            // the user.
            if (isFirstLocation) {
                isFirstLocation = false;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Each finished camera move re-clusters the prize markers for the new zoom and projection.
        resetMarks();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Brings the tapped marker to the front; returning true consumes the tap, so the map's
        // default marker handling does not run.
        marker.setToTop();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.location_map:
                if (LocationUtils.myLocation != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()),
                            18));
                }
                break;
            case R.id.btn_more:
                if (!TextUtils.isEmpty(activity.formatId)) {
                    Intent intent = new Intent(mActivity, ManageMemberActivity.class);
                    intent.putExtra("formatid", activity.formatId);
                    intent.putExtra("releaseId", activity.releaseId);
                    startActivityForResult(intent, 1018);
                }
                break;
            case R.id.head_image:
                // The tag holds the area's during_id. Matching it among the first four areas gives
                // index i for the banner label and switches the current area through updateDuring.
                String during_id = (String) view.getTag();
                hsv.reset();
                hsv.resetScrollWidth(during_id);
                int size = activity.mList.size() < 4 ? activity.mList.size() : 4;
                for (int i = 0; i < size; i++) {
                    if (during_id.equals(activity.mList.get(i).during_id)) {
                        handler.sendMessage(handler.obtainMessage(9999, "当前在" + duringNameArray[i]));
                        updateDuring(activity.mList.get(i));
                        break;
                    }
                }
                break;
            case R.id.btn_close:
                activity.finish();
                break;
            case R.id.btnTips:
                if (duringInfo != null) {
                    tisDialog = new TipsDialog(mActivity, R.style.MyMoreDialog);
                    tisDialog.setMsg(duringInfo.clues);
                    tisDialog.show();
                }
                break;
            case R.id.tvTips:
                // Acts only while the label shows the default rules text, not a pushed tip, and
                // shows a toast when the area has no rules page.
                if (duringInfo != null && "查看游戏规则".equals(tvTips.getText().toString())) {
                    if (TextUtils.isEmpty(duringInfo.during_html)) {
                        showShortToast("暂无游戏规则说明");
                    } else {
                        Intent intent = new Intent(mActivity, WebActivity.class);
                        intent.putExtra("title", "游戏规则");
                        intent.putExtra("webUrl", duringInfo.during_html);
                        mActivity.startActivity(intent);
                    }
                }
                break;
            case R.id.btnPrize:
                if (duringInfo != null) {
                    Intent intent = new Intent(mActivity, WinnersActivity.class);
                    intent.putExtra("during_id", duringInfo.during_id);
                    // during_type "0" is sent with the current area's id to the winners screen.
                    intent.putExtra("during_type", "0");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void listEntity(int status, String message) {
        // Counts are shown only for status 0 with a release id set. The text goes through the
        // handler so tvMsg is updated on the handler's thread.
        if (status == 0 && !TextUtils.isEmpty(activity.releaseId)) {
            GetEntities list = GsonUtils.parseJSON(message, GetEntities.class);
            handler.sendMessage(handler.obtainMessage(8888, "有" + list.entities.size() + "人正在寻宝 "));
        }
    }

    /**
     * Makes the given area current. It pauses detection, collects the boundary vertices plus a
     * small closed triangle around each prize for the camera span, rebuilds the claimable markers,
     * and then resumes. Any vertex or prize that fails to parse is skipped on its own.
     */
    private void updateDuring(DuringInfo duringInfo) {
        this.duringInfo = duringInfo;
        isPause = true;

        String[] _locations = duringInfo.gcollection_xy.split("\\|");
        ArrayList<LatLng> positions = new ArrayList<>();
        String[] pos;
        LatLng latlng, llA;
        for (String s : _locations) {
            try {
                pos = s.split("\\,");
                latlng = new LatLng(Double.parseDouble(pos[1]), Double.parseDouble(pos[0]));
                positions.add(latlng);
            } catch (Exception e) {
            }
        }

        markerOptionsAll.clear();
        for (PrizeBean bean : duringInfo.duringPrizeList) {
            try {
                llA = new LatLng(bean.gYaxis, bean.gXaxis);
                LatLng postion1, postion2, postion3;
                List<LatLng> postions = new ArrayList<>();
                // Three points at the same 0.005 offset at 0, 120 and 240, closed by repeating the
                // first, widen the span so prizes near the boundary stay in view.
                postion1 = LocationUtils.convertDistanceToLogLat(0.005f, llA.latitude, llA.longitude, 0);
                postion2 = LocationUtils.convertDistanceToLogLat(0.005f, llA.latitude, llA.longitude, 120);
                postion3 = LocationUtils.convertDistanceToLogLat(0.005f, llA.latitude, llA.longitude, 240);
                postions.add(postion1);
                postions.add(postion2);
                postions.add(postion3);
                postions.add(postion1);
                positions.addAll(postions);
                if (!bean.isGet &&
                        bean.flag != 1 &&
                        Integer.parseInt(bean.prize_num) > 0) {
                    // Only claimable prizes get a marker, titled with during_prize_id and using
                    // default marker hue 240.
                    markerOptionsAll.add(new MarkerOptions().position(llA).title(bean.during_prize_id).icon(BitmapDescriptorFactory.defaultMarker(240f)));
                }
            } catch (Exception e) {
            }
        }
        // Fits the camera to all boundary and prize points with a padding of 5.
        mManager.zoomToSpan(positions, 5);
        isPause = false;
    }

    /**
     * Only one proximity ring exists at a time: the old one is removed first. The ring is centred
     * on the last known position, and nothing is drawn without a fix.
     */
    private void addCircle(int radius) {
        if (LocationUtils.myLocation != null) {
            LatLng center = new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude());
            if (circle != null) {
                circle.remove();
            }
            circle = mManager.addCircle(center, radius, Color.argb(60, 168, 48, 255), Color.RED, 2);
        }
    }

    /**
     * Removes the ring and nulls the field, so repeated calls with no ring do nothing.
     */
    private void clearCircle() {
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }

    /**
     * Posts the claim. On resCode "0" it marks the prize taken, removes its marker and shows the
     * prize dialog, and detection stays paused until the dialog is dismissed. On errCode 1069 or
     * above it shows the matching message and also marks the prize taken. Any other reply, or a
     * network error, just resumes detection.
     */
    private void postPrizeInfo(final PrizeBean prizeBean) {
        String url = "http://api.example/CarFormat_Server/prizeRecord/addMyPrize";
        Map<String, String> params = new HashMap<>();
        params.put("during_id", prizeBean.during_id);
        params.put("prize_id", prizeBean.prize_id);
        params.put("userId", activity.userId);
        params.put("during_prize_id", prizeBean.during_prize_id);
        // The hash is computed before it is added to params, so it covers only the four claim
        // fields.
        String hash = HttpUtils.getHash(params, "HASH_SALT_PLACEHOLDER");
        params.put("hash", hash);
        MyVolleyUtils.post(mActivity, url, params, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showShortToast("网络服务异常");
                isPause = false;
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String resCode = jsonObj.optString("resCode");
                    if ("0".equals(resCode)) {
                        prizeBean.isGet = true;
                        Iterator<MarkerOptions> iterator = markerOptionsAll.iterator();
                        while (iterator.hasNext()) {
                            MarkerOptions next = iterator.next();
                            if (next.getTitle().equals(prizeBean.during_prize_id)) {
                                iterator.remove();
                            }
                        }
                        int color = mActivity.getResources().getColor(R.color.default_color);
                        // Any earlier prize dialog is closed first, so at most one is shown.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = new PrizeDialog(mActivity, R.style.PrizeDialog, prizeBean.prize_name, prizeBean.prize_img, color);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                isPause = false;
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // stay paused until the prize dialog is dismissed
                        return;
                    } else {
                        int errCode = jsonObj.optInt("errCode");
                        if (errCode >= 1069) {
                            showShortToast(BaseRequest.getErrorMsgByCode(errCode));
                            prizeBean.isGet = true;
                            Iterator<MarkerOptions> iterator = markerOptionsAll.iterator();
                            while (iterator.hasNext()) {
                                MarkerOptions next = iterator.next();
                                if (next.getTitle().equals(prizeBean.during_prize_id)) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // An unparseable reply leaves the prize claimable, so a later tick within
                    // range can try the claim again.
                    prizeBean.isGet = false;
                }
                // Reached on every path except success, which returned early to stay paused.
                isPause = false;
            }
        });
    }

    /**
     * Keeps the markers for the current zoom and groups them greedily: each marker joins the first
     * cluster whose bounds contain its position, or else starts a new cluster of size 50 around
     * itself. The result therefore depends on list order. The finished clusters then go to the
     * marker manager.
     */
    private synchronized void resetMarks() {
        markerOptionsSee.clear();
        Projection projection = aMap.getProjection();
        for (MarkerOptions mp : markerOptionsAll) {
            // Above zoom 18.5 nothing is kept, so the map gets an empty cluster list and shows no
            // prize markers.
            if (aMap.getCameraPosition().zoom > 18.5f) {
                continue;
            }
            markerOptionsSee.add(mp);
        }

        boolean isIn;
        ArrayList<GaodePolymerization> clustersMarker = new ArrayList<>();
        for (MarkerOptions mp : markerOptionsSee) {
            if (clustersMarker.size() == 0) {
                clustersMarker.add(new GaodePolymerization(mActivity, mp, projection, 50));
            } else {
                isIn = false;
                for (GaodePolymerization cluster : clustersMarker) {
                    if (cluster.getBounds().contains(mp.getPosition())) {
                        cluster.addMarker(mp);
                        isIn = true;
                        break;
                    }
                }
                if (!isIn) {
                    clustersMarker.add(new GaodePolymerization(mActivity, mp, projection, 50));
                }
            }
        }

        for (GaodePolymerization mmc : clustersMarker) {
            // Each cluster sets its final position and icon from the markers it gathered before
            // all are handed to the map.
            mmc.setpositionAndIcon();
        }
        mManager.updatePrizesToMap(clustersMarker);
    }

}
