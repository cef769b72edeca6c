/*
 * Shows a scrolling list of tour lines for a departure city, with a banner pager and a horizontal
 * menu strip placed as the list's header. init() picks the city from the ACache "lastCity" entry
 * and BaseApplication.cityName, shows cached banners and lines or fetches them, and wires
 * pull-to-refresh, pull-up paging, header fading and clicks. Network callbacks fill clubFormats or
 * mBannerList and then post numbered messages to the Handler, which passes the data to the
 * adapters, restarts from page 1, builds the banner adapter or shows toasts. The paging state
 * (pages, isloading, isFirst, startPlace) is shared by all these paths, and pull-to-refresh and
 * pull-up paging both check isloading before starting a request.
 */
package com.nornetra.ejy.line;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.data.BannerInfo;
import com.nornetra.ejy.data.FormatType;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.home.adapter.LineTabAdapter;
import com.nornetra.ejy.home.scenery.BannerItemFragment;
import com.nornetra.ejy.model.AppBanner;
import com.nornetra.ejy.model.ClubFormat;
import com.nornetra.ejy.model.ClubFormatList;
import com.nornetra.ejy.model.GetAppBannerList;
import com.nornetra.ejy.model.GetClubFormatList;
import com.nornetra.ejy.model.NavMenu;
import com.nornetra.ejy.model.RedWallet;
import com.nornetra.ejy.model.RedWalletBase;
import com.nornetra.ejy.order.MyTicketActivity;
import com.nornetra.ejy.poi.SelectCityActivity;
import com.nornetra.ejy.search.GlobalSearchActivity;
import com.nornetra.ejy.theme.ThemeLinearlayout;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.Indicator;
import com.nornetra.ejy.widget.RedWalletAnim;
import com.nornetra.ejy.widget.RentalsSunHeaderView;
import com.nornetra.widget.LQRRecyclerView;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TourismLineFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Cast once in onCreateView; onResume reads and clears its cityChange flag.
	 */
	private MainActivity activity;
	private PtrClassicFrameLayout mPtrFrame;
	private ListView mListView;
	private LinearLayout titleBar, realactionBar;
	private RelativeLayout rel;
	private TextView tvCity1, tvCity2, tvTitle, money, name;
	private View mHeadView, redDialogView;
	private ViewPager mBanner;
	private LQRRecyclerView mRv;
	private Indicator mIndicator;
	private ImageView mBtnBack;
	private TourismLineAdapter mAdapter;
	private LineTabAdapter lineAdapter;
	/**
	 * Holds every line loaded so far across pages. List view position i maps to index i - 1 here,
	 * because the header view takes position 0.
	 */
	private ArrayList<ClubFormat> clubFormats = new ArrayList<ClubFormat>();
	private ArrayList<NavMenu> type6 = new ArrayList<NavMenu>();
	/**
	 * Stays null until the cache or a banner response fills it, so every reader checks for null or
	 * empty first.
	 */
	private ArrayList<AppBanner> mBannerList;
	private ACache mCache;
	private ThemeLinearlayout actionBar;
	/**
	 * The page number the next line request asks for. It starts at 1, is incremented by message 34
	 * after a page arrives, and is set to 2 when the cached first page is shown.
	 */
	private int pages = 1;
	/**
	 * True from the start of a line request until its callback finishes; pull-to-refresh and
	 * pull-up paging do nothing while it is set.
	 */
	private boolean isloading = false;
	private String startPlace;
	private boolean showBackTop = true;
	private boolean haveBackTop = false;
	/**
	 * Built at field initialisation because getAnimation touches no views; showBackTop reuses
	 * these two objects.
	 */
	private final ScaleAnimation aniWiden = getAnimation(true);
	private final ScaleAnimation aniNarrow = getAnimation(false);
	private boolean isScrollBottom = false;
	/**
	 * True only for the first automatic load from init. If that load finds no lines, the fragment
	 * falls back once to all cities (empty startPlace).
	 */
	private boolean isFirst = false;
	/**
	 * The list position of the last opened item, header included; onActivityResult subtracts 1 to
	 * find the same ClubFormat.
	 */
	private int mPosition = -1;
	private MoreAlertDialog redDialog;
	/**
	 * True only when a cached city exists and the located city is empty or equal to it; only then
	 * are the cached lines reused.
	 */
	private boolean isSameCity = false;
	/**
	 * Vertical finger travel since ACTION_DOWN, used by the pull-up paging check in the touch
	 * listener.
	 */
	private float yDistance, yLast;
	private String userId;
	/**
	 * Starts true so the first onResume checks for coupons. The sign-in broadcast sets it again so
	 * the next onResume checks once more.
	 */
	private boolean isFirstLogin = true;
	/**
	 * Every UI change requested from network callbacks, the receiver and lifecycle methods goes
	 * through this handler on the main thread, keyed by msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sent by getFormatList when the line request itself fails.
			case 0:
				showShortToast("网络服务异常！");
				break;
			// The new page is already in clubFormats, so the whole list is handed over; then pages
			// moves on, for example from 1 to 2, for the next pull-up.
			case 34:
				mAdapter.setList(clubFormats);
				pages++;
				break;
			case 51:
				showShortToast("没有更多线路！");
				break;
			// No lines were found on a load other than the first. With a city set, it drops the
			// city and reloads from page 1 for all cities. isFirst stays false, so a second empty
			// answer lands in the else branch instead of looping.
			case 68:
				mAdapter.clearList();
				if (startPlace != null && !"".equals(startPlace)) {
					showLongToast("当前城市暂无线路");
					startPlace = "";
					pages = 1;
					isloading = true;
					isFirst = false;
					getFormatList(true);
					mListView.setSelection(0);
				} else {
					showShortToast("暂无线路！");
				}
				break;
			case 17:
				// msg.obj carries the server's errCode string.
				String errCode = (String) msg.obj;
				showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
				break;
			// Restart from page 1; msg.obj is the Boolean that decides whether getFormatList shows
			// the loading dialog. The old rows stay until a successful page 1 response clears
			// clubFormats.
			case 153:

				pages = 1;
				isloading = true;
				isFirst = false;
				getFormatList((Boolean) msg.obj);
				mListView.setSelection(0);
				break;
			// Sizes the banner to 3/10 of the screen width, for example 1080 px wide gives 324 px
			// high, then attaches a new adapter.
			case 102:
				int width = screenWidth();
				int height = width * 3 / 10;
				ViewGroup.LayoutParams layoutParams = mBanner.getLayoutParams();
				layoutParams.height = height;
				mBanner.setLayoutParams(layoutParams);
				BannerAdapter bannerAdapter = new BannerAdapter(
						getChildFragmentManager());
				mBanner.setAdapter(bannerAdapter);
				mIndicator.setNum(mBannerList.size());
				if (mBannerList.size() >= 2) {
					mIndicator.setVisibility(View.VISIBLE);
				} else {
					mIndicator.setVisibility(View.INVISIBLE);
				}
				// Mirrors BannerAdapter.getCount. With more than 3 banners the pager has
				// Integer.MAX_VALUE / 2 pages so it can loop. It starts at page 200 to leave room
				// to swipe backwards; that page shows banner 200 modulo the list size, which is
				// the first banner for 4 or 5 banners.
				max = mBannerList == null ? 0 : mBannerList.size() <= 3 ? mBannerList
						.size() : Integer.MAX_VALUE / 2;
				mBanner.setCurrentItem(max > 3 ? 200 : 0);
				isDragging = false;
				// Only banner loads started from init pass true, so a refresh rebuilds the pages
				// without starting a second timer loop.
				if ((Boolean) msg.obj) {
					autoScroll();
				}
				break;
			// Refresh path: isDragging pauses auto scrolling until message 102 or a banner failure
			// path clears it again.
			case 136:
				isDragging = true;
				getBannerData(false);
				getNavMenu();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Seconds left before the next automatic banner move. autoScroll counts it down once per
	 * second and resets it to 6, and a drag also resets it.
	 */
	private int scrollTime = 6;
	private boolean isDragging = false;
	private boolean stopAutoScroll = false;
	private int max;
	/**
	 * Incremented by each BannerAdapter so that every adapter gets its own item id range.
	 */
	private int bannerGeneration = 0;
	/**
	 * True between onResume and onPause; autoScroll only moves the pager while it is set.
	 */
	private boolean isShown = false;
	/**
	 * 接收广播
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// CREATEFORMAT reloads the lines from page 1 with the loading dialog. The sign-in
			// action rereads userId and, if it is non-empty, arms isFirstLogin so the next
			// onResume fetches coupons.
			String action = intent.getAction();
			if (action.equals("CREATEFORMAT")) {
				handler.sendMessage(handler.obtainMessage(
						153, true));
			} else if (action
					.equals("EJY_VIP_USER_SIGN_BROADCAST")) {
				userId = SharedPreferencesUtil.getUserId(mActivity);
				if (!TextUtils.isEmpty(userId)) {
					isFirstLogin = true;
				}
			}
		}
	};

	/**
	 * mLayout survives view recreation, so init and receiver registration run only once per
	 * fragment instance; the matching unregister is in onDestroy.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mLayout == null) {
			activity = (MainActivity) mActivity;
			mLayout = inflater.inflate(R.layout.fragment_tourism_line,
					container, false);
			init();
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("EJY_VIP_USER_SIGN_BROADCAST");// vip用户登录
			myIntentFilter.addAction("CREATEFORMAT"); // 创建格式划成功
			mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
		return mLayout;
	}

	/**
	 * Finds the views, chooses startPlace, shows cached data or starts requests, and installs all
	 * listeners. It runs once, from onCreateView.
	 */
	@SuppressLint("InflateParams")
	public void init() {

		actionBar = (ThemeLinearlayout) mLayout.findViewById(R.id.actionBar);
		realactionBar = (LinearLayout) mLayout.findViewById(R.id.realactionBar);
		tvCity1 = (TextView) realactionBar.findViewById(R.id.tvCity);
		tvTitle = (TextView) realactionBar.findViewById(R.id.tvTitle);
		mBtnBack = (ImageView) mLayout.findViewById(R.id.btn_back_top);
		mListView = (ListView) mLayout.findViewById(R.id.listview);
		// Inflated without a parent because it becomes the list's header view, which is why item
		// positions are shifted by one.
		mHeadView = mInflater.inflate(R.layout.list_head_tourism_line, null);
		mBanner = (ViewPager) mHeadView.findViewById(R.id.viewpager_banner);
		mIndicator = (Indicator) mHeadView.findViewById(R.id.indicator);
		mRv = (LQRRecyclerView) mHeadView.findViewById(R.id.slidingTabs);
		titleBar = (LinearLayout) mHeadView.findViewById(R.id.titleBar);
		tvCity2 = (TextView) titleBar.findViewById(R.id.tvCity);
		titleBar.findViewById(R.id.tvTitle).setVisibility(View.INVISIBLE);
		mPtrFrame = (PtrClassicFrameLayout) mLayout
				.findViewById(R.id.rotate_header_list_view_frame);
		// The pull header receives both the real action bar and the in-header title bar so it can
		// adjust them while pulling.
		final RentalsSunHeaderView header = new RentalsSunHeaderView(mActivity);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, dp2px(15), 0, dp2px(10));
		header.setPtrFrameLayout(mPtrFrame);
		header.setActionBar(realactionBar, titleBar);
		setActionBarLayout(actionBar, realactionBar, titleBar);

		mPtrFrame.setLoadingMinTime(1000);
		mPtrFrame.setDurationToCloseHeader(1500);
		mPtrFrame.setHeaderView(header);
		mPtrFrame.addPtrUIHandler(header);
		mCache = ACache.get(mActivity);
		userId = SharedPreferencesUtil.getUserId(mActivity);
		// Four cases: no cached city and no location gives "城市" with an empty startPlace; no
		// cached city with a location uses the location; a cached city without a location uses the
		// cached city and marks it the same; a cached city plus a different location switches to
		// the location.
		String oldCity = mCache.getAsString("lastCity");
		if (TextUtils.isEmpty(oldCity)) {// 判断缓存为空
			if (TextUtils.isEmpty(BaseApplication.cityName)) {// 定位失败，没有上次缓存城市
				tvCity1.setText("城市");
				tvCity2.setText("城市");
				BaseApplication.cityName = "";
				startPlace = "";
			} else {// 定位成功，没有上次缓存城市，获取定位城市展示线路
				tvCity1.setText(BaseApplication.cityName);
				tvCity2.setText(BaseApplication.cityName);
				startPlace = BaseApplication.cityName;
			}
			isSameCity = false;

		} else {
			tvCity1.setText(oldCity);
			tvCity2.setText(oldCity);
			if (TextUtils.isEmpty(BaseApplication.cityName)) {// 定位失败，有上次缓存城市，获取上次缓存城市线路
				BaseApplication.cityName = oldCity;
				startPlace = BaseApplication.cityName;
				isSameCity = true;
			} else {
				if (!oldCity.equals(BaseApplication.cityName)) {// 定位城市不与上次缓存城市相同
					startPlace = BaseApplication.cityName;
					tvCity1.setText(BaseApplication.cityName);
					tvCity2.setText(BaseApplication.cityName);
					isSameCity = false;
				} else {
					startPlace = BaseApplication.cityName;
					isSameCity = true;
				}
			}

		}

		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeadView);
		mAdapter = new TourismLineAdapter(mActivity, "1");
		mListView.setAdapter(mAdapter);

		lineAdapter = new LineTabAdapter(mActivity);
		mRv.setAdapter(lineAdapter);
		mListView.setSelection(0);

		// Banners cached by getBannerData under the lifetime value 21600; a cache hit builds the
		// pager immediately and starts auto scrolling.
		mBannerList = (ArrayList<AppBanner>) mCache.getAsObject("GetAppBannerList");

		if (mBannerList != null && !mBannerList.isEmpty()) {
			handler.sendMessage(handler.obtainMessage(
					102, true));
		} else {
			getBannerData(true);
		}
		getNavMenu();

		// Cached lines are shown only for the same city; pages becomes 2 so the next pull-up asks
		// for page 2. Otherwise the list starts empty and page 1 is fetched as the first load.
		clubFormats = (ArrayList<ClubFormat>) mCache
				.getAsObject("GetClubFormatList");

		if (clubFormats != null && !clubFormats.isEmpty()) {

			if (isSameCity) {
				mAdapter.setList(clubFormats);
				isloading = false;
				pages = 2;
			} else {
				clubFormats = new ArrayList<ClubFormat>();
				isFirst = true;
				isloading = true;
				getFormatList(true);
			}
		} else {
			clubFormats = new ArrayList<ClubFormat>();
			isFirst = true;
			isloading = true;
			getFormatList(true);
		}

		tvCity1.setOnClickListener(this);
		tvCity2.setOnClickListener(this);
		realactionBar.findViewById(R.id.btnSearch).setOnClickListener(this);
		titleBar.findViewById(R.id.btnSearch).setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mHeadView.findViewById(R.id.btnAll).setOnClickListener(this);
		// While a load is running, the refresh header closes at once. Otherwise it reloads the
		// lines from page 1 (message 153) and then the banners and menu (message 136).
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (isloading) {
					mPtrFrame.refreshComplete();
				} else {
					handler.sendMessage(handler.obtainMessage(
							153, true));
					handler.sendMessage(handler
							.obtainMessage(136));
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		mBanner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float percent, int arg2) {
				// Maps a virtual page to a real banner, for example page 201 with 4 banners gives
				// index 1.
				if (mBannerList == null || mBannerList.isEmpty())
					return;
				int i = position % mBannerList.size();
				mIndicator.updateOffset(i, percent);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// These are ViewPager's idle, dragging and settling states. Dragging resets the
				// countdown, so auto scrolling waits a full 6 seconds after the user touches the
				// banner.
				switch (state) {
				case 0:// 宣示完成，停止
					isDragging = false;
					break;
				case 1:// 正在进行中
					isDragging = true;
					scrollTime = 6;
					break;
				case 2:// 宣示结束，释放
					isDragging = false;
					break;
				}
			}
		});

		// Pull-up paging: if the finger ends more than 240 px above where it went down (for
		// example down at 900 and last move at 600 gives -300), the list is at the bottom and
		// nothing is loading, the next page loads without a dialog. It returns false so the list
		// still scrolls normally.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					yDistance = 0.0f;
					yLast = ev.getY();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					final float yCurrent = ev.getY();
					yDistance = yCurrent - yLast;
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (yDistance < -240 && !isloading && isScrollBottom) {
						isFirst = false;
						isloading = true;
						getFormatList(false);
					}
					break;
				}
				}
				return false;
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// haveBackTop is true only while the user drags or flings, so the back-to-top
				// button appears for active scrolling and not for programmatic moves.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					haveBackTop = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					haveBackTop = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					haveBackTop = true;
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The fade range is the banner height minus the action bar height. With a range of
				// 300, the bar stays transparent below 150, is at alpha 0.5 at 225, and is opaque
				// from 300.
				int height1 = mHeadView.findViewById(R.id.layout_banner)
						.getHeight();
				int height2 = actionBar.getMeasuredHeight();
				int scrollHeight = getScrollY();
				int height = height1 - height2;
				Log.e("onScroll", "scrollHeight:" + scrollHeight + "height:"
						+ height);
				if (scrollHeight < height) {
					float alpha;
					if (scrollHeight < height / 2) {
						alpha = 0;
					} else {
						alpha = (scrollHeight - height / 2.0f) * 2 / height;
					}
					Log.e("onScroll", "alpha:" + alpha);
					actionBar.setAlpha(alpha);
					mBtnBack.clearAnimation();
					mBtnBack.setVisibility(View.GONE);
					if (tvTitle.getVisibility() == View.VISIBLE) {
						tvTitle.setVisibility(View.INVISIBLE);
					}
				} else {
					actionBar.setAlpha(1);
					if (tvTitle.getVisibility() == View.INVISIBLE) {
						tvTitle.setVisibility(View.VISIBLE);
					}
					if (haveBackTop) {
						showBackTop();
					}
				}

				// True when the last adapter row is visible; the touch listener requires it before
				// pull-up paging.
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					isScrollBottom = true;
				} else {
					isScrollBottom = false;
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view and is ignored. The result comes back to
				// onActivityResult with request code 1039.
				if (position > 0) {
					mPosition = position;
					Intent intent = new Intent(mActivity,
							TourItineraryActivity.class);
					intent.putExtra("formatid", mAdapter.getItem(position - 1).formatId);
					startActivityForResult(intent, 1039);
				}
			}
		});

	}
	/**
	 * Supplies BannerItemFragment pages. Virtual positions wrap onto mBannerList with modulo, so
	 * the same banner can appear at many positions.
	 */
	class BannerAdapter extends FragmentPagerAdapter {

		private final long generation;

		public BannerAdapter(FragmentManager fm) {
			super(fm);
			// Each adapter built by message 102 takes the next generation value.
			generation = bannerGeneration++;
		}

		@Override
		public long getItemId(int position) {
			// Each adapter gets its own id range (the first one keeps the plain positions), so
			// pages built for an earlier banner list are not reattached.
			return (generation << 32) | position;
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment receives the raw pager position and a BannerInfo built from the wrapped
			// banner, for example page 205 with 4 banners uses banner 1.
			Fragment fragment = new BannerItemFragment();
			AppBanner appBanner = mBannerList.get(position
					% mBannerList.size());
			Bundle args = new Bundle();
			args.putInt("position", position);
			args.putSerializable(
					"info",
					new BannerInfo(appBanner.formatId,appBanner.bannerType,appBanner.bannerType,
							appBanner.bannerImg, appBanner.bannerUrl, "线路轮播图"));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// Three banners or fewer give one page each with no wrapping; more give a very large
			// count for endless looping; a null list gives 0.
			return mBannerList == null ? 0 : mBannerList.size() <= 3 ? mBannerList
					.size() : Integer.MAX_VALUE / 2;
		}
	};
	/**
	 * 获取网络数据 Banner
	 */
	private void getBannerData(final boolean isFirst) {

		// The isFirst parameter shadows the field and only decides whether message 102 starts
		// autoScroll. Every failure path clears isDragging so auto scrolling resumes after a
		// refresh.
		BaseRequestUtils.getInstance().getAppBannerList(mActivity,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						isDragging = false;
					}

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							if ("0".equals(resCode)) {
								GetAppBannerList getAppBannerList = GsonUtils
										.parseJSON(json, GetAppBannerList.class);
								ArrayList<AppBanner> list = getAppBannerList.resData;
								if (list != null && !list.isEmpty()) {
									mBannerList = list;
									mCache.put("GetAppBannerList", mBannerList, 
											21600);
									handler.sendMessage(handler
											.obtainMessage(
													102,
													isFirst));
								} else {
									isDragging = false;
								}
							} else {
								isDragging = false;
							}
						} catch (JSONException e) {
							isDragging = false;
							e.printStackTrace();
						}
					}
				});
	}

	private void getNavMenu() {

		// Requests the "type6" menu and replaces the strip only with a non-empty list. Any
		// failure, including a missing resData or type6 array, is caught or ignored and leaves the
		// current menu shown.
		BaseRequestUtils.getInstance().validate(mActivity,
				"type6", "", new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							JSONObject resData = jsonObj.optJSONObject("resData");
							if ("0".equals(resCode)) {
								Type type = new TypeToken<ArrayList<NavMenu>>() {
								}.getType();
								ArrayList<NavMenu> list = (ArrayList<NavMenu>) GsonUtils.parseJSONArray(
										resData.optJSONArray("type6").toString(), type);
								if (list != null && !list.isEmpty()) {
									type6 = list;
									lineAdapter.setList(type6);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 获取线路数据
	 */
	private void getFormatList(boolean showLoading) {

		if (showLoading) {
			showLoading(false);
		}
		// Asks for one page of lines for startPlace and the current pages value; the other filters
		// are passed empty.
		ClubFormatInfoUtils.getInstance().getList(mActivity, "", "1",
				startPlace, "", "", "", pages, new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// A failure ends the load the same way a response does: a toast, the
						// dialog and refresh header closed, and isloading cleared.
						handler.sendMessage(handler
								.obtainMessage(0));
						dismLoading();
						mPtrFrame.refreshComplete();
						isloading = false;
					}

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonobj = new JSONObject(json);
							String resCode = jsonobj.optString("resCode");
							if ("0".equals(resCode)) {
								// Page 1 replaces the earlier rows, and only after a successful
								// response, so a failed reload keeps the old list.
								if (pages == 1)
									clubFormats.clear();
								GetClubFormatList myGroupList = GsonUtils
										.parseJSON(json, GetClubFormatList.class);
								ClubFormatList formatList = myGroupList.resData;
								

								int count = Integer.parseInt(formatList.count);
								if (count > 0) {
									ArrayList<ClubFormat> list = formatList.list;
									if (list.size() > 0) {
										// Only the first page is cached, together with the current
										// BaseApplication.cityName as lastCity; init compares that
										// value on the next start to decide isSameCity.
										if (pages == 1) {
											mCache.put("lastCity",
													BaseApplication.cityName);
											mCache.put(
													"GetClubFormatList",
													list, 21600);
										}

										clubFormats.addAll(list);
										handler.sendMessage(handler.obtainMessage(
												34));
									} else {
										// A positive count with an empty list means paging ran
										// past the end; pages is not advanced.
										handler.sendMessage(handler.obtainMessage(
												51));
									}
								} else {
									// A count of 0 on the first automatic load falls back to all
									// cities through message 153. Any later count of 0 goes to
									// message 68.
									if (isFirst) {
										isFirst = false;
										startPlace = "";
										showShortToast("您所在城市当前没有线路，正在为您推荐线路...");
										handler.sendMessage(handler
												.obtainMessage(
														153,
														true));
									} else {
										handler.sendMessage(handler
												.obtainMessage(68));
									}
								}
							} else {
								handler.sendMessage(handler.obtainMessage(
										17,
										jsonobj.optString("errCode")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every response, including parse failures. When message 153
						// was just posted, this clears isloading first and the handler then sets
						// it again.
						dismLoading();
						mPtrFrame.refreshComplete();
						isloading = false;
					}

				});
	}

	/**
	 * A runnable posted on mIndicator ticks every second and reposts itself until onDestroy sets
	 * stopAutoScroll. Every sixth tick it advances one page if the user is not dragging and the
	 * fragment is shown.
	 */
	private void autoScroll() {
		mIndicator.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollTime--;
				if (scrollTime == 0) {
					scrollTime = 6;
					if (!isDragging && isShown) {
						int position = mBanner.getCurrentItem() + 1;
						// Past the last page it jumps back to 0 without animation, for example
						// with 3 banners max is 3, so page 2 moves to page 0.
						if (position < max) {
							try {
								mBanner.setCurrentItem(position);
							} catch (Exception e) {
								mBanner.setCurrentItem(0, false);
							}
						} else {
							mBanner.setCurrentItem(0, false);
						}
					}
				}
				if (!stopAutoScroll) {
					mIndicator.postDelayed(this, 1000);
				}
			}
		}, 1000);
	}

	/**
	 * listview item滑动距离
	 */
	public int getScrollY() {
		int top = 0;
		View c = mListView.getChildAt(1);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		top = mHeadView.getTop();

		return -top + firstVisiblePosition * c.getHeight();
	}

	/**
	 * 动画
	 */
	private ScaleAnimation getAnimation(boolean isScale) {

		ScaleAnimation animation;
		if (isScale) {
			animation = new ScaleAnimation(0, 1, 0, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			animation = new ScaleAnimation(1, 0, 1, 0,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		animation.setDuration(500);// 设置动画持续时间
		animation.setFillAfter(false);

		return animation;
	}

	/**
	 * 显示BackTop
	 */
	private void showBackTop() {
		// The flag lets one show-and-hide cycle run at a time: the button appears, disappears
		// after 2000 ms, and only then can show again, so calls during those 2 seconds are
		// ignored.
		if (showBackTop) {
			showBackTop = false;
			mBtnBack.setVisibility(View.VISIBLE);
			mBtnBack.setAnimation(aniWiden);
			aniWiden.startNow();
			mBtnBack.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBtnBack.setAnimation(aniNarrow);
					aniNarrow.startNow();
					mBtnBack.setVisibility(View.GONE);
					showBackTop = true;
				}
			}, 2000);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the support Fragment's private mChildFragmentManager to null by reflection; if
			// the field is absent or inaccessible, the exception is only printed.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		isShown = true;
		// MainActivity raises cityChange for a city picked elsewhere; it is consumed here and the
		// lines reload from page 1 for the new city.
		if (activity.cityChange) {
			activity.cityChange = false;
			startPlace = BaseApplication.cityName;
			tvCity1.setText(BaseApplication.cityName);
			tvCity2.setText(BaseApplication.cityName);
			handler.sendMessage(handler.obtainMessage(
					153, true));
		}
		// Coupons are fetched on the first resume and again after a sign-in broadcast, not on
		// every resume.
		if (isFirstLogin) {
			isFirstLogin = false;
			getCoupon();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		isShown = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The auto scroll runnable stops reposting at its next tick. The unregister call pairs
		// with the single registration in onCreateView.
		stopAutoScroll = true;
		isShown = false;
		mActivity.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		// Both bars use the same btnSearch and tvCity ids, so one case serves the copy in the
		// action bar and the copy in the list header.
		switch (v.getId()) {
		case R.id.btnSearch:
			Intent intent = new Intent(mActivity, GlobalSearchActivity.class);
			intent.putExtra("searchType", "");
			intent.putExtra("city", BaseApplication.cityName);
			intent.putExtra("position", 0);
			startActivityForResult(intent, 5555);
			break;
		case R.id.btnAll:
			Intent intent2 = new Intent(mActivity, TourismLineTypeActivity.class);
			intent2.putExtra("city", BaseApplication.cityName);
			// The "type7" list comes from the cache and can be null when it has not been stored.
			ArrayList<FormatType> formatTypes = (ArrayList<FormatType>) mCache
					.getAsObject("type7");
			intent2.putExtra("types", formatTypes);
			startActivityForResult(intent2, 5555);
			break;
		case R.id.tvCity:
			Intent locationIntent = new Intent(mActivity,
					SelectCityActivity.class);
			startActivityForResult(locationIntent, 1037);
			break;
		case R.id.btn_back_top:
			mListView.setSelection(0);
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog and its view are built on the first call and reused afterwards. Each call sets
	 * the texts, shows the dialog full screen with a transparent background, and adds a new
	 * RedWalletAnim to rel and starts it.
	 */
	private void showRedWallet(String redPrice, String item_name) {
		if (redDialog == null) {
			redDialog = new MoreAlertDialog(mActivity, R.style.dialog);
			redDialogView = mInflater.inflate(R.layout.dialog_red_wallet, null);
			rel = (RelativeLayout) redDialogView.findViewById(R.id.rel);
			money = (TextView) redDialogView.findViewById(R.id.money);
			name = (TextView) redDialogView.findViewById(R.id.name);

			redDialogView.findViewById(R.id.img_del).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							redDialog.dismiss();
						}
					});
			redDialogView.findViewById(R.id.showTicket).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							redDialog.dismiss();
							Intent intent = new Intent(mActivity,
									MyTicketActivity.class);
							startActivityForResult(intent,
									5555);
						}
					});
		}

		money.setText(redPrice);
		name.setText(item_name);
		redDialog.show();
		// The window background and size are set after show(), once the dialog window exists.
		redDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		redDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		redDialog.setContentView(redDialogView);
		RedWalletAnim anim = new RedWalletAnim(mActivity);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		anim.setLayoutParams(params);
		rel.addView(anim);
		anim.startAnimation();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// City picker result: 1018 with data carries the chosen "city", which becomes the new
		// start place and triggers a reload.
		if (requestCode == 1037) {
			if (resultCode == 1018 && data != null) {

				BaseApplication.cityName = data.getStringExtra("city");
				startPlace = BaseApplication.cityName;
				tvCity1.setText(BaseApplication.cityName);
				tvCity2.setText(BaseApplication.cityName);
				handler.sendMessage(handler.obtainMessage(
						153, true));
			}
		} else if (requestCode == 1039) {
			if (resultCode == 1018) {
				if (data != null) {
					// mPosition - 1 finds the opened line again. Without an "interested_num" extra
					// the count moves by one, for example "12" becomes "13" for 1018 and "11" for
					// 1017.
					ClubFormat clubFormat = clubFormats.get(mPosition - 1);
					clubFormat.interested_num = String.valueOf(data.getIntExtra(
							"interested_num" ,Integer.parseInt(clubFormat.interested_num)+1));
					mAdapter.setList(clubFormats);
				}
			}else if (resultCode == 1017) {
				if (data != null) {
					ClubFormat clubFormat = clubFormats.get(mPosition - 1);
					clubFormat.interested_num = String.valueOf(data.getIntExtra(
							"interested_num" ,Integer.parseInt(clubFormat.interested_num)-1));
					mAdapter.setList(clubFormats);
				}
			}
		}
	}

	private void getCoupon() {
		// Only a signed-in user is checked. A single coupon shows its money value with "元"
		// (skipped when it is empty); several coupons show their count with "张".
		if (!TextUtils.isEmpty(userId)) {
			ClubFormatInfoUtils.getInstance().getCoupon(mActivity, userId,
					new VolleyListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							showShortToast("网络异常");
						}

						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String resCode = obj.optString("resCode");
								if ("0".equals(resCode)) {
									RedWalletBase red = GsonUtils
											.parseJSON(response,
													RedWalletBase.class);
									ArrayList<RedWallet> list = red.resData;
									if (list.size() > 0) {
										if (list.size() == 1) {
											RedWallet wallet = list.get(0);
											if (!"".equals(wallet.money)) {
												showRedWallet(wallet.money
														+ "元", "优惠券");
											}
										} else {
											showRedWallet(list.size() + "张", "优惠券");
										}
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

}
