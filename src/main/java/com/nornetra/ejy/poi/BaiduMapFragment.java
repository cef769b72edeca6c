/*
 * Lets the user pick a place on an AMap map, either by typing a query or by panning the map, then
 * name it and hand it back to the hosting activity. Typed text runs a keyword POI search in the
 * current city, the hits fill a popup list, and tapping one opens the naming dialog. When the
 * camera stops and no search, dialog or first load is active, the map centre is reverse-geocoded
 * and its address opens the same dialog. The flags isSearch, isShowDialog and isFirst decide which
 * path runs. Confirming the dialog sets result code 12344 with an OverLayInfo extra and finishes
 * the activity, while a broadcast re-runs a search when this page's city changes.
 */
package com.nornetra.ejy.poi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.dialog.UpdateDialog;
import com.nornetra.ejy.model.OverLayInfo;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.widget.ZoomControlsView;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapFragment extends BaseFragment implements
        PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Child map fragment; aMap is read from it in onResume, so aMap stays null until the first
     * resume after init.
     */
    private SupportMapFragment mMap;
    private AMap aMap;
    private ZoomControlsView zcvZomm;
    private PoiSearch poiSearch;
    private GeocodeSearch geocoderSearch;
    /**
     * Latest POI query; onPoiSearched drops any reply whose query is not equal to this one, so
     * replies to earlier keystrokes are ignored.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private PopupWindow popupWindow;
    private ListView lv_group;
    private MyReceiver myReceiver;
    private String cityName;
    private RelativeLayout searchTop;
    /**
     * Page index that is compared with the broadcast "position" extra; it is overwritten from the
     * arguments in onCreateView.
     */
    private int mPosition = 8;
    /**
     * Stays true until one second after the map loads, so camera moves during start-up do not
     * trigger reverse geocoding.
     */
    private boolean isFirst = true;


    private EditText address;
    private ImageView sousuo;
    /**
     * True while a typed search or its popup is active; it blocks reverse geocoding on camera
     * moves and makes onPoiSearched show the popup instead of only moving the camera.
     */
    private boolean isSearch = false;
    /**
     * True while the naming dialog is showing, so camera moves made behind it are not
     * reverse-geocoded.
     */
    private boolean isShowDialog = false;
    private String saddress = "";// 搜索框的值
    /**
     * Point of the current selection; the dialog's ok refuses to return a result while this is
     * null.
     */
    private LatLonPoint latLng;// 经纬度对象
    /**
     * Prefix put in front of the place name or address in the dialog text.
     */
    private String head = "";
    /**
     * Parsed with Integer.valueOf whenever a result is built, so the "typeValue" argument must be
     * integer text.
     */
    private String type;
    private UpdateDialog mDialog;// 对话框

    private List<OverLayInfo> groups = new ArrayList<OverLayInfo>();// listview 需要展示的内容
    private String mAddress;// 所获得的地址信息
    private double longitude, latitude;// 经纬度信息
    private String messege;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built and init runs only once per fragment instance; later calls reuse
        // mLayout. Arguments must be present or getString fails.
        if (mLayout == null) {
            Bundle bundle = getArguments();
            type = bundle.getString("typeValue");
            head = bundle.getString("head");
            cityName = bundle.getString("city");
            mPosition = bundle.getInt("position");
            mLayout = inflater.inflate(R.layout.fragment_map, null);
            init();
        }

        //广播注册
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter("POI_NORNETRA_VIEWPAGER_REFRESH_BROADCAST");
        mActivity.registerReceiver(myReceiver, intentFilter);

        return mLayout;
    }


    @Override
    public void init() {
        // The map fragment is added through a transaction committed asynchronously, which is why
        // the AMap object is fetched later in onResume.
        mMap = SupportMapFragment.newInstance();
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.map, mMap, "map_fragment");
        transaction.commit();
        zcvZomm = (ZoomControlsView) mLayout.findViewById(R.id.zcv_map_zoom);

        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);

        address = (EditText) mLayout.findViewById(R.id.address);
        sousuo = (ImageView) mLayout.findViewById(R.id.sousuo);
        searchTop = (RelativeLayout) mLayout.findViewById(R.id.search_top);

        mLayout.findViewById(R.id.location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres the map on the last known location at zoom 16; nothing happens if there
                // is no fix yet or the map is not ready.
                if (LocationUtils.myLocation != null && aMap != null) {
                    LatLng latLng = new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
                }
            }
        });

        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saddress = address.getText().toString().trim();
                if (!TextUtils.isEmpty(saddress)) {
                    isSearch = true;
                    query = new PoiSearch.Query(saddress, "", cityName);
                    query.setPageSize(10);
                    query.setPageNum(0);
                    poiSearch = new PoiSearch(getActivity(), query);
                    poiSearch.setOnPoiSearchListener(BaiduMapFragment.this);
                    poiSearch.searchPOIAsyn();
                }
            }
        });

        sousuo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saddress = address.getText().toString().trim();
                if (!TextUtils.isEmpty(saddress)) {
                    isSearch = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        // The keyboard is shown and then hidden right away, which leaves it closed
                        // before the search runs.
                        imm.showSoftInput(address, InputMethodManager.SHOW_FORCED);
                        imm.hideSoftInputFromWindow(address.getWindowToken(), 0); //强制隐藏键盘
                    }
                    query = new PoiSearch.Query(saddress, "", cityName);
                    query.setPageSize(10);
                    query.setPageNum(0);
                    poiSearch = new PoiSearch(getActivity(), query);
                    poiSearch.setOnPoiSearchListener(BaiduMapFragment.this);
                    poiSearch.searchPOIAsyn();
                } else {
                    showShortToast("输入的内容不能为空!");
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // aMap is fetched only once; later resumes only reapply the UI settings and listeners.
        if (aMap == null && mMap != null) {
            aMap = mMap.getMap();
        }
        if (aMap != null) {
            // Built-in location and zoom buttons are turned off because location_btn and
            // ZoomControlsView take their place.
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    if (LocationUtils.myLocation != null) {
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(LocationUtils.myLocation.getLatitude(), LocationUtils.myLocation.getLongitude()), 16));
                    }

                    // The flag is cleared one second after load, after the initial moveCamera has
                    // finished, so only later user pans reach the reverse geocoder.
                    mLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isFirst = false;
                        }
                    }, 1000);
                }
            });
            zcvZomm.setAMap(aMap, new ZoomControlsView.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // Reverse geocoding runs only when idle. It uses the camera target with a 100
                    // m search radius in "autonavi" coordinates, and the reply arrives in
                    // onRegeocodeSearched.
                    if (cameraPosition != null && !isSearch && !isShowDialog && !isFirst) {
                        latLng = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        RegeocodeQuery query = new RegeocodeQuery(latLng, 100, "autonavi");
                        geocoderSearch.getFromLocationAsyn(query);
                    }
                }
            });
        }
    }


    @Override
    public void onDestroyView() {
        // Matches the registration made in onCreateView.
        mActivity.unregisterReceiver(myReceiver);
        super.onDestroyView();
    }

    /**
     * Hides the keyboard, moves the camera to the first hit at zoom 16, fills groups from the hits
     * and shows them in a popup under parent; a tap on a row opens the naming dialog.
     */
    protected void showPopwindow(final List<OverLayInfo> infos, View parent) {

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(address.getWindowToken(), 0); //强制隐藏键盘

        // The popup and its list are built once and reused; dismissing it clears isSearch so
        // panning geocodes again.
        if (popupWindow == null) {
            View view = mInflater.inflate(R.layout.activity_custom_popwindow_group_list, null);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);
            popupWindow = new PopupWindow(view, parent.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isSearch = false;
                }
            });
        }
        groups.clear();
        for (int i = 0, size = infos.size(); i < size; i++) {
            OverLayInfo poiInfo = infos.get(i);
            if (i == 0) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(poiInfo.lat, poiInfo.lng), 16));
            }
            // Rows are rebuilt with this fragment's type and index 0. Clicks read infos by
            // position, which stays aligned because both lists have the same order and size.
            groups.add(new OverLayInfo(Integer.valueOf(type)
                    , 0, poiInfo.name, "", poiInfo.address, poiInfo.lat, poiInfo.lng, poiInfo.messege));
        }
        GroupAdapter groupAdapter = new GroupAdapter(getActivity(), groups);
        lv_group.setAdapter(groupAdapter);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // On API 24 and above the popup is placed at the bottom edge of parent in window
        // coordinates; for example, parent at y=200 with height 96 gives a popup top at 296. Older
        // versions use a drop-down anchored to parent.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            parent.getLocationInWindow(location);
            popupWindow.showAtLocation(mActivity.getWindow().getDecorView(), 0, 0, location[1] + parent.getHeight());
        } else {
            popupWindow.showAsDropDown(parent, 0, 0);
        }

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Stores the picked place as the pending selection before the dialog opens. The
                // camera move happens while isShowDialog is already true, so it causes no reverse
                // geocoding.
                OverLayInfo poiInfo = infos.get(position);
                mAddress = poiInfo.address;
                longitude = poiInfo.lng;
                latitude = poiInfo.lat;
                messege = poiInfo.messege;
                latLng = new LatLonPoint(latitude, longitude);
                showDialog(head + poiInfo.name);
                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            }
        });

    }

    /*
     * 显示dialog
	 */
    private void showDialog(String address) {
        // Set before showing so camera-finish events are ignored; the dismiss listener clears it
        // on any close, including ok.
        isShowDialog = true;
        // The dialog is created once. Its callbacks read the fields at click time, so a reused
        // dialog always returns the latest selection.
        if (mDialog == null) {
            mDialog = new UpdateDialog(getActivity(), R.style.mycall,
                    "修改名称", "输入名称100字以内", "确定", "取消",
                    new UpdateDialog.MyDialogListener() {

                        // 确定
                        @Override
                        public void ok(String msg) {
                            // Empty or over-100-character names only show a toast and keep the
                            // dialog open; a valid name is returned with the stored address,
                            // coordinates and messege under code 12344.
                            if ("".equals(msg)) {
                                showShortToast("您尚未输入名称！");
                            } else if (msg.length() > 100) {
                                showShortToast("您输入的内容应在100字以内！");
                            } else if (latLng != null) {
                                mDialog.dismiss();

                                OverLayInfo info = new OverLayInfo(Integer.valueOf(type), 0, msg, "", mAddress, latitude, longitude, messege);
                                Intent intent = new Intent();
                                intent.putExtra("info", info);
                                getActivity().setResult(12344, intent);
                                getActivity().finish();
                            } else {
                                showShortToast("未获取到位置信息！");
                            }
                        }

                        // 取消
                        @Override
                        public void cancel() {
                            mDialog.dismiss();
                        }
                    });
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isShowDialog = false;
                }
            });
        }

        mDialog.show();
        // Selects the text after the first 【…】 group, so the user can retype the name; for
        // "【Home】Park Road" the remainder "Park Road" starts at index 6, giving selection 6 to 15.
        // Without a bracket the whole text is selected.
        mDialog.tvMessage.setText(address);
        Spannable content = (Spannable) mDialog.tvMessage.getText();
        String txt_all = content.toString();
        String txt_selected = txt_all.replaceFirst("【(.*?)】", "");
        Selection.setSelection(content, txt_all.indexOf(txt_selected), txt_all.length());
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Only a successful reply to the current query with at least one hit is used. Every other
        // outcome clears isSearch so panning works again.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 返回成功
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                if (result.getQuery().equals(query)) {// 是否是同一条
                    if (result.getPois() != null && !result.getPois().isEmpty()) {
                        ArrayList<OverLayInfo> infos = new ArrayList<OverLayInfo>();
                        for (int i = 0, size = result.getPois().size(); i < size; i++) {
                            PoiItem poiInfo = result.getPois().get(i);
                            // Each hit becomes an OverLayInfo with type 1, its list index, the
                            // title, the area name as the address and the phone number as messege.
                            infos.add(new OverLayInfo(1, i, poiInfo.getTitle(), ""
                                    , poiInfo.getAdName(), poiInfo.getLatLonPoint().getLatitude(), poiInfo.getLatLonPoint().getLongitude(), poiInfo.getTel()));
                        }
                        // Typed searches open the popup; a search started by the city broadcast
                        // only moves the camera to the first hit at zoom 16.
                        if (isSearch) {
                            showPopwindow(infos, searchTop);
                        } else {
                            OverLayInfo poiInfo = infos.get(0);
                            aMap.moveCamera(CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(
                                            poiInfo.lat, poiInfo.lng), 16));
                        }
                    } else {
                        isSearch = false;
                    }
                } else {
                    isSearch = false;
                }
            } else {
                isSearch = false;
            }
        } else {
            isSearch = false;
        }
    }


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On success with a formatted address, stores that address, the queried point and the
        // district as the pending selection, then opens the dialog; otherwise it shows a not-found
        // toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
            if (result != null && regeocodeAddress != null && regeocodeAddress.getFormatAddress() != null) {
                mAddress = regeocodeAddress.getFormatAddress();
                // Uses the point carried by the query this result answers.
                LatLonPoint point = result.getRegeocodeQuery().getPoint();
                longitude = point.getLongitude();
                latitude = point.getLatitude();
                messege = regeocodeAddress.getDistrict();
                showDialog(head + mAddress);
            } else {
                showShortToast("抱歉，未能找到结果!");
            }
        } else {
            showShortToast("抱歉，未能找到结果!");
        }
    }

    //接收页面刷新广播，城市变化时重新搜索
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String city = intent.getStringExtra("city");
            int position = intent.getIntExtra("position", -1);
            // Acts only for this page's position and a changed city; cityName must be non-null
            // because equals is called on it.
            if (mPosition == position && (!cityName.equals(city))) {
                cityName = city;
                isSearch = false;
                // Searches with the city name as both keyword and city, with isSearch false, so
                // the reply recentres the map instead of opening the popup.
                query = new PoiSearch.Query(cityName, "", cityName);
                query.setPageSize(10);
                query.setPageNum(0);
                poiSearch = new PoiSearch(getActivity(), query);
                poiSearch.setOnPoiSearchListener(BaiduMapFragment.this);
                poiSearch.searchPOIAsyn();
            }
        }
    }

}
