/*
 * Screen for choosing a place to add to a schedule: a row of nine category tabs drives a ViewPager
 * whose pages are POI list fragments, with a map fragment on the last tab. onCreate must run
 * initType, initModel and init in that order, because the tab view array is sized, then filled,
 * then wired. The search box, tab changes and the city picker popup all send the same refresh
 * broadcast carrying the city, the search text and the page index. Fragment arguments only carry
 * the values present when each page is created. The chosen city is also stored as the POI city
 * name.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.data.BasicType;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.poi.BaiduMapFragment;
import com.nornetra.ejy.poi.PoiListFragment;
import com.nornetra.ejy.poi.SelectCityAdapter;
import com.nornetra.ejy.poi.SelectItemAdapter;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class AddScheduleActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Tab definitions as (key, label); the key is given to each page as typeValue and the label
     * becomes the tab text. List order is page order.
     */
    private List<BasicType> listData;
    /**
     * One inflated tab view per listData entry at the same index; allocated in initType and filled
     * in initModel.
     */
    private View[] views;
    private LayoutInflater mInflater = null;
    private LinearLayout layout_model;
    private HorizontalScrollView mHScrollView;
    private NoScrollViewPager mPager;
    private MyPagerAdapter mAdapter;
    /**
     * Previous pixel offset seen in onPageScrolled, compared with the new one to tell the drag
     * direction.
     */
    protected int lastOffset;
    /**
     * Index of the selected page, sent with every refresh broadcast.
     */
    private int mPosition = 0;

    private EditText btnSearch;
    private TextView btnPoi;
    private ImageView ivDeleteText;
    private TextView city_name;
    private RelativeLayout rl_search;

    private PopupWindow popupWindow;

    private ListView subListView;
    private ListView listView;
    private SelectItemAdapter areaAdapter;
    private View cityView;
    private ArrayList<City> mSelectCities;
    private SelectCityAdapter cityAdapter;
    private ACache mCache;
    /**
     * Taken from the launching intent and forwarded unchanged to every page.
     */
    private String head = "";
    private String city = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_schedule);

        setActionBarLayout(findViewById(R.id.actionBar));
        mCache = ACache.get(this);

        mInflater = getLayoutInflater();
        listData = new ArrayList<BasicType>();

        head = getIntent().getStringExtra("head");
        city = SharedPreferencesUtil.getPOICityName(this);
        // An empty stored POI city falls back to the general city name.
        if("".equals(city)){
            city = SharedPreferencesUtil.getCityName(this);
        }

        // Order matters: initModel writes into the array that initType allocates, and init reads
        // views[0].
        initType();
        initModel();
        init();
    }

    private void initType() {
        listData.add(new BasicType("5", "酒店"));
        listData.add(new BasicType("1","合作景区"));
        listData.add(new BasicType("2", "农家乐"));
        listData.add(new BasicType("12", "房车"));
        listData.add(new BasicType("16", "自驾营地"));
        listData.add(new BasicType("8", "美食"));
        listData.add(new BasicType("17","加油站"));
        listData.add(new BasicType("18","交通站点"));
        // The last entry gets a BaiduMapFragment from MyPagerAdapter instead of a list page.
        listData.add(new BasicType("7", "自定义"));

        views = new View[listData.size()];
    }

    @Override
    public void init() {
        ((TextView) findViewById(R.id.tv_title)).setText("选择行程");

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        btnPoi = (TextView) findViewById(R.id.btn_poi_map);
        city_name = (TextView) findViewById(R.id.city);
        ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
        btnSearch = (EditText) findViewById(R.id.btnSearch);

        mPager = (NoScrollViewPager) findViewById(R.id.news_tab_pager);
        // With nine pages, a limit of 9 keeps every page alive, so no page is torn down when
        // switching tabs.
        mPager.setOffscreenPageLimit(9);

        List<Integer> list = new ArrayList<Integer>();
        // For nine tabs this is index 8, the map page, which is passed to setNoScroll.
        list.add(listData.size() - 1);
        mPager.setNoScroll(list);

        mHScrollView = (HorizontalScrollView) findViewById(R.id.layout_animation_bg);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mAdapter);

        city_name.setText(city);

        btnSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds text.
                if (s.length() == 0) {
                    ivDeleteText.setVisibility(View.GONE);
                } else {
                    ivDeleteText.setVisibility(View.VISIBLE);
                }

                // Every edit broadcasts the trimmed text together with the current city and page
                // index.
                Intent intent = new Intent("POI_NORNETRA_VIEWPAGER_REFRESH_BROADCAST");
                intent.putExtra("city", city);
                intent.putExtra("name", btnSearch.getText().toString().trim());
                intent.putExtra("position", mPosition);

                sendBroadcast(intent);
            }
        });

        btnPoi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Jumps straight to index 8, the map tab; this literal equals listData.size() - 1
                // only while there are nine tabs.
                mPager.setCurrentItem(8);
            }
        });

        ivDeleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text triggers afterTextChanged, which hides this icon and
                // broadcasts an empty query.
                btnSearch.setText("");
            }
        });

        city_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindowSelectCity(v);
            }
        });

        ((TextView) views[0].findViewById(R.id.btn_select_info)).setTextColor(getResources().getColor(R.color.bg_style_4));
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mPosition = position;

                // The search row and map button are hidden on the map page and shown on every
                // other page.
                if (position == views.length - 1) {
                    btnPoi.setVisibility(View.GONE);
                    rl_search.setVisibility(View.GONE);
                } else {
                    btnPoi.setVisibility(View.VISIBLE);
                    rl_search.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < views.length; i++) {
                    View v = views[i];
                    // Labels are looked up by id i + 1000, which works only because the loop
                    // further down renames them before any page change can fire.
                    TextView pview = (TextView) v.findViewById(i + 1000);
                    if (position == i) {
                        pview.setTextColor(getResources().getColor(R.color.bg_style_4));
                    } else {
                        pview.setTextColor(Color.parseColor("#666666"));
                    }
                }

                // Same broadcast as the search box, so the newly selected page receives the
                // current filters.
                Intent intent = new Intent("POI_NORNETRA_VIEWPAGER_REFRESH_BROADCAST");
                intent.putExtra("city", city);
                intent.putExtra("name", btnSearch.getText().toString().trim());
                intent.putExtra("position", mPosition);

                sendBroadcast(intent);
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
                View chiild = views[0];
                int width = chiild.getWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chiild
                        .getLayoutParams();
                int mLeftMargin = params.leftMargin;
                int mRightMargin = params.rightMargin;
                // One tab's full width including margins. Example: width 120, margins 0, position
                // 4 and fraction 0.5 give dx1 = 60 and scrollTo((4 - 3) * 120 + 60) = 180.
                int targetOffset = width + mLeftMargin + mRightMargin;
                int dx1 = (int) (targetOffset * arg1);

                // This counts as a continuing drag only when two consecutive offsets are non-zero
                // and less than 80 pixels apart; a bigger jump just records the new offset.
                if (Math.abs(lastOffset - arg2) < 80 && lastOffset != 0
                        && arg2 != 0) {
                    // A growing offset means the swipe is heading to the next page; from position
                    // 7 (views.length - 2) that page is the map, so the search row is hidden
                    // before the swipe finishes.
                    if (lastOffset < arg2) {

                        if (position == views.length - 2) {
                            btnPoi.setVisibility(View.GONE);
                            rl_search.setVisibility(View.GONE);
                        } else {
                            btnPoi.setVisibility(View.VISIBLE);
                            rl_search.setVisibility(View.VISIBLE);
                        }

                        // Scrolling starts only from position 3, which keeps the current tab in
                        // the fourth slot from the left.
                        if (position >= 3) {
                            mHScrollView.scrollTo((position - 3) * targetOffset + dx1, 0);
                        }

                    } else if (lastOffset > arg2) {
                        btnPoi.setVisibility(View.VISIBLE);
                        rl_search.setVisibility(View.VISIBLE);

                        // When swiping back, the strip scrolls only below position 5 (views.length
                        // - 4).
                        if (position < views.length - 4) {
                            mHScrollView.scrollTo((position - 3) * targetOffset + dx1, 0);
                        }
                    }
                    lastOffset = arg2;
                } else {
                    lastOffset = arg2;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Tab labels get id = page index + 1000 so onClick can map back to the page
        for (int i = 0; i < views.length; i++) {
            // Still found here by its layout id; after setId, the label is reachable only as i +
            // 1000.
            TextView tv = (TextView) views[i].findViewById(R.id.btn_select_info);
            tv.setId(i + 1000);
            tv.setOnClickListener(this);
        }

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressLint("InflateParams")
    public void showPopWindowSelectCity(View parent) {
        // The popup and its two lists are built once and then reused; later calls only configure
        // and show it again.
        if (popupWindow == null) {
            cityView = getLayoutInflater().inflate(R.layout.pop_city_select, null);
            popupWindow = new PopupWindow(cityView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            listView = (ListView) cityView.findViewById(R.id.listView);
            subListView = (ListView) cityView.findViewById(R.id.subListView);

            areaAdapter = new SelectItemAdapter(this);
            // Province names, hot cities (type2) and all area cities (type1) are read from ACache
            // under these keys.
            final ArrayList<String> provinces = (ArrayList<String>) mCache.getAsObject("provinces");
            // Inserting the hot-cities entry at index 0 shifts every province down by one, so
            // position 0 means hot cities and position p means provinces.get(p). This runs only
            // once because the popup is built only once.
            provinces.add(0, "热门城市");
            areaAdapter.setList(provinces);

            listView.setAdapter(areaAdapter);

            mSelectCities = new ArrayList<City>();

            final ArrayList<City> hotCities = (ArrayList<City>) mCache.getAsObject("type2");
            final ArrayList<City> areaCities = (ArrayList<City>) mCache.getAsObject("type1");

            // Hot cities fill the right-hand list when the popup first opens.
            mSelectCities.addAll(hotCities);

            cityAdapter = new SelectCityAdapter(this);
            cityAdapter.setList(mSelectCities);

            subListView.setAdapter(cityAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    areaAdapter.setSelectedPosition(position);

                    // The same list object stays attached to cityAdapter; it is cleared, refilled
                    // and handed back through setList.
                    mSelectCities.clear();

                    if(position == 0){
                        mSelectCities.addAll(hotCities);
                    } else {
                        String areaName = provinces.get(position);

                        // Cities are matched to the clicked province by areaName.
                        for (int i = 0, size = areaCities.size(); i < size; i++) {
                            City city = areaCities.get(i);

                            if(areaName.equals(city.areaName)){
                                mSelectCities.add(city);
                            }
                        }
                    }

                    cityAdapter.setList(mSelectCities);
                }
            });

            subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    cityAdapter.setSelectedPosition(position);

                    // The position indexes mSelectCities, which holds the filtered list that
                    // cityAdapter is showing.
                    city = mSelectCities.get(position).cityName;
                    city_name.setText(city);

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    Intent intent = new Intent("POI_NORNETRA_VIEWPAGER_REFRESH_BROADCAST");
                    intent.putExtra("city", city);
                    intent.putExtra("name", btnSearch.getText().toString().trim());
                    intent.putExtra("position", mPosition);

                    sendBroadcast(intent);

                    // Stored as the POI city name, which onCreate reads first the next time the
                    // screen opens.
                    SharedPreferencesUtil.setPOICityName(AddScheduleActivity.this, city);
                }
            });
        }

        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);

        // From API 24 on, the popup is placed with showAtLocation just below the anchor's position
        // in the window; older versions use showAsDropDown.
        if (Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            parent.getLocationInWindow(location);

            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + parent.getHeight());
        } else {
            popupWindow.showAsDropDown(parent, 0, 0);
        }
    }

    private void initModel() {
        layout_model = (LinearLayout) findViewById(R.id.layout_all_type);
        layout_model.removeAllViews();
        for (int i = 0; i < listData.size(); i++) {

            // Inflated without a parent and then added with WRAP_CONTENT params; LinearLayout
            // converts these into its own LayoutParams, which onPageScrolled casts back to read
            // the margins.
            View model_item = mInflater.inflate(R.layout.information_model_item, null);
            TextView mTextView = (TextView) model_item.findViewById(R.id.btn_select_info);
            mTextView.setText(listData.get(i).value);
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout_model.addView(model_item, param);
            views[i] = model_item;
        }
    }

    @Override
    public void onClick(View v) {
        // Reverses the i + 1000 id scheme; passing false switches page without animation.
        mPager.setCurrentItem(v.getId() - 1000, false);
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // The last tab is the map page; every other tab is a POI list.
            if (position == listData.size() - 1) {
                fragment = new BaiduMapFragment();
            } else {
                fragment = new PoiListFragment();
            }

            Bundle args = new Bundle();
            // The arguments capture the city as it is when the page is created; after that, city
            // changes are carried only by the refresh broadcast.
            args.putString("typeValue", listData.get(position).key);
            args.putString("head", head);
            args.putString("city", city);
            args.putInt("position", position);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return listData.get(position).value;
        }

        @Override
        public int getCount() {
            return listData.size();
        }
    }

    /**
     * Returns the selected page index kept up to date by onPageSelected.
     */
    public int getmPosition() {
        return mPosition;
    }
}
