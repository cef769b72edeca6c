/*
 * Shows one shop product: a banner carousel, a detail tab of text and images, an attribute tab and
 * a comment tab. It also has a bottom popup for choosing attribute options and a quantity, then
 * adding to the cart or ordering. init reads the token and productId extras and either starts four
 * requests or first fetches a token. Each request callback fills shared fields and lists, or on
 * errCode "1003" posts message 0 with a retry type; the handler then fetches a token and, through
 * message 34, repeats only that request. The popup writes the chosen SKU id, stock, prices and
 * quantity into activity fields that onClick later reads to save to the cart or build the order
 * intent.
 */
package com.nornetra.ejy.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.data.AreaAttributeItem;
import com.nornetra.ejy.gallery.SpaceImageDetailActivity;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.model.AreaComment;
import com.nornetra.ejy.model.AreaProductInfo;
import com.nornetra.ejy.model.AttributeOption;
import com.nornetra.ejy.model.Trolley;
import com.nornetra.ejy.order.ShopAddOrderActivity;
import com.nornetra.ejy.order.ShopCartActivity;
import com.nornetra.ejy.theme.ThemeSegmentedGroup;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.ShopAreaUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.AdaptiveGridView;
import com.nornetra.ejy.widget.AdaptiveListView;
import com.nornetra.ejy.widget.Indicator;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityDetailsActivity extends BaseActivity implements OnClickListener {
	private ViewPager mBanner;
	private TextView mTvProductDetails;
	private TextView mTvProductNum;
	private TextView mtvProductName;
	private TextView mtvPrice;
	private TextView mtvVipPrice;
	private Indicator mIndicator;
	private TextView mtvVolume;
	private RadioGroup segmented;
	private RadioButton mBtnDetails;
	private BannerAdapter mBAdapter;
	/**
	 * Banner image URLs split from the product's comma-separated listImg. It stays null until
	 * message 17 arrives, and BannerAdapter, autoScroll, the popup thumbnail and the order Trolley
	 * all index into it.
	 */
	private String[] mImgList = null;
	/**
	 * Flags read by the autoScroll runnable: isDragging skips a step while the user drags, isShown
	 * skips it while the activity is not resumed, and stopAutoScroll, set only in onDestroy, ends
	 * the reposting chain.
	 */
	private boolean isDragging = false;
	private boolean stopAutoScroll = false;
	private boolean isShown = false;
	private LinearLayout listDetails;
	private TextView tvDetail;
	private AdaptiveListView listAttribute;
	private ListView listComment;
	private String token;
	private String productId;
	private String productName = "";
	private String price = "";
	private String vipPrice = "";
	/**
	 * Stock of the chosen SKU kept as a string; the quantity buttons and the add and buy actions
	 * parse it with Integer.parseInt each time they run, and "0" is written back whenever a lookup
	 * finds no SKU.
	 */
	private String stock = "0";
	/**
	 * An empty string means no SKU has been resolved; saveTrolleyById then tries the "000000"
	 * entry of productSkuList before sending.
	 */
	private String productSkuId = "";
	private String[] mImgDetails=null;
	/**
	 * Purchase quantity shared by the popup's buttons and text field and by the cart and order
	 * actions; the popup sets it to 1 when it is first built.
	 */
	private int number = 1;
	/**
	 * color_name and code_name hold the option keys of the first and second attribute, used to
	 * build productSkuList and optionRelation lookups, while colorName and codeName hold the
	 * display strings. "----" marks an unchosen attribute, and quick buy tests the joined pair
	 * "----,----" to decide whether to open the popup first.
	 */
	private String color_name = "----";
	private String code_name = "----";
	private String colorName = "----";
	private String codeName = "----";
	/**
	 * Maps an option key to a comma-separated list of keys of the other attribute that may be
	 * combined with it; the grid click handlers use it to enable or disable items in the opposite
	 * grid.
	 */
	private JSONObject optionRelation;
	/**
	 * Maps "firstKey,secondKey", a single first key, or "000000" to an object with stock,
	 * productSkuId, price and vipPrice. It is null until getProduct succeeds, and
	 * showPopWindowAddCar does nothing while it is null.
	 */
	private JSONObject productSkuList;
	private List<AttributeOption> attributeOptions;
	private TextView tvPrice;
	private TextView tvVipPrice;
	private View view;
	private PopupWindow popupWindow;
	private TextView tvStock;
	private AdaptiveGridView gridview1;
	private AdaptiveGridView gridview2;
	private EditText edtNumber;
	private AttributeOptionsAdapter adapter1, adapter2;
	private List<AreaAttributeItem> attributeItems1, attributeItems2;
	private Button btnAdd;
	/**
	 * getComment sends these as page 1 with size 50; neither value is changed anywhere in this
	 * class.
	 */
	private int curPageId = 1;
	private int pageSize = 50;
	/**
	 * Cleared by a network error in getToken or getProduct and not set back to true in this class;
	 * while false, showPopWindowAddCar does nothing.
	 */
	private boolean isNetWorkOK = true;
	private AttributeAdapter attributeAdapter;
	private AreaCommentAdapter commentAdapter;
	private List<AreaProductInfo> productInfos;
	private List<AreaComment> comments;
	/**
	 * Created on the main thread, so network callbacks post what-codes here to run UI work there.
	 * 0 fetches a token with a retry type, 17 builds the banner, 68 and 102 redraw the attribute
	 * and comment lists, 85 appends detail images, and 34 replays the request named by the retry
	 * type.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String listImgs;
			switch (msg.what) {
			case 0:// 获取token
				// msg.obj is the retry type chosen by the failing request; getToken hands it on so
				// message 34 knows which request to replay.
				getToken((Integer)msg.obj);
				break;
			case 17:// 轮播图
				listImgs = (String) msg.obj;
				// An empty listImg splits into one empty entry, so the indicator still gets a
				// count of 1 and the banner one blank page.
				mImgList = listImgs.split("\\,");
				mIndicator.setNum(mImgList.length);
				mBAdapter = new BannerAdapter(CommodityDetailsActivity.this);
				mBanner.setAdapter(mBAdapter);
				mBAdapter.setList(mImgList);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// The banner height is half the screen width, so a 1080 px wide screen gives a 540
				// px tall banner, a 2:1 frame for the center-cropped images.
				int height = dm.widthPixels / 2;
				LayoutParams layoutParams = mBanner.getLayoutParams();
				layoutParams.height = height;
				mBanner.setLayoutParams(layoutParams);
				mIndicator.postDelayed(new Runnable() {
					@Override
					public void run() {
						mIndicator.setVisibility(View.VISIBLE);
					}
				}, 499);
				// The auto-scroll loop starts only here, because its runnable reads
				// mImgList.length and mImgList is first assigned just above.
				autoScroll();
				break;
			case 68:
				attributeAdapter.notifyDataSetChanged();
				break;
			case 85:
				listImgs = (String) msg.obj;
				mImgDetails = listImgs.split("\\,");
				View mImageView;
				ImageView imgView;
				// Each detail URL gets its own inflated row appended to listDetails after its
				// existing children, tvDetail among them. The URL is stored as the ImageView tag
				// so the default branch of onClick can open it full screen.
				int j = mImgDetails.length;
				for (int i = 0; i < j; i++) {
					mImageView = getLayoutInflater().inflate(R.layout.prodoct_list_item, null);
					imgView = (ImageView) mImageView.findViewById(R.id.imgview);
					ImageLoaderUtils.getInstance().loadShopImage(imgView, mImgDetails[i]);
					imgView.setTag(mImgDetails[i]);
					imgView.setOnClickListener(CommodityDetailsActivity.this);
					android.view.ViewGroup.LayoutParams param = new android.view.ViewGroup.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					listDetails.addView(mImageView, param);
				}
				break;
			case 102:
				commentAdapter.notifyDataSetChanged();
				break;
			case 34:// token更新后按类型重新发起请求
				// The retry type: 0 replays all four initial loads, 1 getProduct, 2 getShopInfo, 3
				// getProductImg, 4 getComment and 5 saveTrolleyById.
				int type = (Integer) msg.obj;
				switch (type) {
				case 0:
					getProduct();
					getShopInfo();
					getProductImg();
					getComment();
					break;
				case 1:
					getProduct();
					break;
				case 2:
					getShopInfo();
					break;
				case 3:
					getProductImg();
					break;
				case 4:
					getComment();
					break;
				case 5:
					saveTrolleyById();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_details);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void onResume() {
		// autoScroll advances the banner only while this is true; its runnable keeps reposting
		// itself while the activity is paused, so scrolling resumes without a restart.
		isShown = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		isShown = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the autoScroll chain at its next run; a post already queued still runs once, but
		// it skips advancing because isShown is false.
		stopAutoScroll = true;
		isShown = false;
		super.onDestroy();
	}

	@Override
	public void init() {
		mBanner = (ViewPager) findViewById(R.id.viewpager_banner);
		mIndicator = (Indicator) findViewById(R.id.indicator);
		mTvProductDetails = (TextView) findViewById(R.id.tv_product_details);
		mTvProductNum = (TextView) findViewById(R.id.tv_product_num);
		mtvProductName = (TextView) findViewById(R.id.tv_product_name);
		mtvVipPrice = (TextView) findViewById(R.id.tv_price_vip);
		mtvPrice = (TextView) findViewById(R.id.tv_price);
		mtvVolume = (TextView) findViewById(R.id.tv_volume);
		segmented = (ThemeSegmentedGroup) findViewById(R.id.segmented_group);
		mBtnDetails = (RadioButton) findViewById(R.id.rBtn_1);
		listDetails = (LinearLayout) findViewById(R.id.listview_details);
		// tvDetail lives inside listDetails, so the detail images appended by message 85 appear
		// below the description text.
		tvDetail = (TextView) listDetails.findViewById(R.id.tv_detail_context);
		listAttribute = (AdaptiveListView) findViewById(R.id.listview_attribute);
		listComment = (ListView) findViewById(R.id.listview_comment);
		// The first tab is checked before the change listener is attached, so this call triggers
		// no visibility switch.
		mBtnDetails.setChecked(true);
		token = getIntent().getStringExtra("token");
		productId = getIntent().getStringExtra("productId");
		attributeOptions = new ArrayList<AttributeOption>();
		productInfos = new ArrayList<AreaProductInfo>();
		// Both list adapters wrap the same list objects that the request callbacks clear and
		// refill. Those lists must be changed in place and never reassigned, or the adapters would
		// keep showing the old data.
		attributeAdapter = new AttributeAdapter(productInfos);
		listAttribute.setAdapter(attributeAdapter);
		comments = new ArrayList<AreaComment>();
		commentAdapter = new AreaCommentAdapter(comments);
		listComment.setAdapter(commentAdapter);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.btn_add_car).setOnClickListener(this);
		findViewById(R.id.btn_buy_quick).setOnClickListener(this);
		mTvProductDetails.setOnClickListener(this);
		segmented.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rBtn_1:
					listDetails.setVisibility(View.VISIBLE);
					listAttribute.setVisibility(View.GONE);
					listComment.setVisibility(View.GONE);
					break;
				case R.id.rBtn_2:
					listAttribute.setVisibility(View.VISIBLE);
					listDetails.setVisibility(View.GONE);
					listComment.setVisibility(View.GONE);
					break;
				case R.id.rBtn_3:
					listComment.setVisibility(View.VISIBLE);
					listDetails.setVisibility(View.GONE);
					listAttribute.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});
		// onPageScrolled moves the indicator with the fractional scroll offset. The state callback
		// keeps isDragging true only while the user drags the pager, so autoScroll skips a step
		// during a manual swipe.
		mBanner.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float percent, int offsetPixels) {
				mIndicator.updateOffset(position, percent);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					isDragging = false;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					isDragging = true;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					isDragging = false;
					break;
				default:
					break;
				}
			}
		});
		// Without a token from the intent, getToken(0) runs first, and its message 34 with type 0
		// starts the same four loads.
		if (TextUtils.isEmpty(token)) {
			getToken(0);
		} else {
			getProduct();
			getShopInfo();
			getProductImg();
			getComment();
		}
	}

	/**
	 * Fetches a token. On resCode "0" it stores the token and posts message 34 with the given type
	 * so the waiting request is repeated. Other result codes and parse failures end silently, and
	 * a network error only clears isNetWorkOK, so nothing is retried.
	 */
	private void getToken(final int type) {
		ShopAreaUtils.getInstance().getToken(this, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isNetWorkOK=false;
			}
			
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						token = jsonObject.optString("resData");
						handler.sendMessage(handler.obtainMessage(34, type));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the main product record behind a loading indicator. It posts the banner URL list, sets
	 * name, prices and monthly volume, keeps optionRelation and productSkuList for the popup, and
	 * rebuilds attributeOptions. errCode "1003" posts message 0 with type 1, so only this call is
	 * retried after the token refresh.
	 */
	private void getProduct() {
		showLoading(false);
		ShopAreaUtils.getInstance().getProduct(this, token, productId, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isNetWorkOK=false;
				showShortToast("网络服务异常！");
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObject.optJSONObject("resData");
						// 产品主图
						handler.sendMessage(handler.obtainMessage(17, resData.optString("listImg")));
						// 产品名称
						productName = resData.optString("productName");
						mtvProductName.setText(productName);
						// vip价格
						vipPrice = resData.optString("vipPrice");
						mtvVipPrice.setText("VIP价：￥" + vipPrice);
						// price
						price = resData.optString("price");
						mtvPrice.setText("京东价：￥" + price);
						// 月销量
						mtvVolume.setText("月销量：" + resData.optString("volume"));
						// optionRelation
						optionRelation = resData.optJSONObject("optionRelation");
						// productSkuList
						productSkuList = resData.optJSONObject("productSkuList");
						// attributeOptions
						JSONArray attList = resData.optJSONArray("attributeOptionList");
						// Cleared before refilling so a repeated load leaves one entry per
						// attribute. Each entry keeps the attribute name and its raw
						// comma-separated option string, which the popup splits later.
						attributeOptions.clear();
						int j = attList.length();
						JSONObject object2;
						for (int i = 0; i < j; i++) {
							object2 = attList.optJSONObject(i);
							attributeOptions.add(new AttributeOption(object2.optString("attributeName"), object2
									.optString("attributeOptions")));
						}
					} else {
						String errCode = jsonObject.optString("errCode");
						if ("1003".equals(errCode)) {
							handler.sendMessage(handler.obtainMessage(0, 1));
						} else {
							showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, a server error code and a JSON parse failure alike, so
				// the loading indicator always closes once a response arrives.
				dismLoading();
			}
		});
	}

	/**
	 * Loads the rows for the attribute tab. A null parse result leaves the list empty, message 68
	 * redraws it either way, and a network error is ignored.
	 */
	private void getShopInfo() {
		ShopAreaUtils.getInstance().getShopInfo(this, token, productId, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						Type type = new TypeToken<ArrayList<AreaProductInfo>>() {
						}.getType();
						List<AreaProductInfo> list = (List<AreaProductInfo>) GsonUtils.parseJSONArray(jsonObj.optJSONArray("resData").toString(), type);
						// 适配器持有同一列表，需原地更新
						productInfos.clear();
						if (list != null) {
							productInfos.addAll(list);
						}
						handler.sendMessage(handler.obtainMessage(68));
					} else {
						String errCode = jsonObj.optString("errCode");
						if ("1003".equals(errCode)) {
							handler.sendMessage(handler.obtainMessage(0, 2));
						} else {
							showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets the detail description directly, then posts the comma-separated detail image URLs as
	 * message 85 so one image row is appended per URL.
	 */
	private void getProductImg() {
		ShopAreaUtils.getInstance().getProductImg(this, token, productId, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObject.optJSONObject("resData");
						tvDetail.setText(resData.optString("detailContext"));
						handler.sendMessage(handler.obtainMessage(85, resData.optString("detailListImg")));
					} else {
						String errCode = jsonObject.optString("errCode");
						if ("1003".equals(errCode)) {
							handler.sendMessage(handler.obtainMessage(0, 3));
						} else {
							showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the first page of comments into the shared comments list and posts message 102 to
	 * redraw it; errCode "1003" retries with type 4.
	 */
	private void getComment() {
		ShopAreaUtils.getInstance().getComment(this, token, productId, curPageId, pageSize, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						Type type = new TypeToken<ArrayList<AreaComment>>() {
						}.getType();
						List<AreaComment> list = (List<AreaComment>) GsonUtils.parseJSONArray(jsonObj.optJSONArray("resData").toString(), type);
						// 适配器持有同一列表，需原地更新
						comments.clear();
						if (list != null) {
							comments.addAll(list);
						}
						handler.sendMessage(handler.obtainMessage(102));
					} else {
						String errCode = jsonObj.optString("errCode");
						if ("1003".equals(errCode)) {
							handler.sendMessage(handler.obtainMessage(0, 4));
						} else {
							showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adds number units of productSkuId to the stored user's cart. With no SKU resolved it first
	 * takes the id from the "000000" entry; if that entry is missing, the empty id is sent
	 * unchanged. errCode "1003" posts message 0 with type 5, so the add is repeated once a token
	 * arrives.
	 */
	private void saveTrolleyById() {
		if ("".equals(productSkuId)) {
			JSONObject object = productSkuList.optJSONObject("000000");
			if (object != null) {
				productSkuId = object.optString("productSkuId");
			}
		}
		ShopAreaUtils.getInstance().saveTrolleyById(this, token, SharedPreferencesUtil.getUserId(this), productId,
				productSkuId, number, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							String resCode = jsonObject.optString("resCode");
							if ("0".equals(resCode)) {
								showShortToast("加入购物车成功！");
							} else {
								String errCode = jsonObject.optString("errCode");
								if ("1003".equals(errCode)) {
									handler.sendMessage(handler.obtainMessage(0, 5));
								} else {
									showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Every 4 seconds advances the banner one page and jumps back to page 0 without animation
	 * after the last, so 3 images cycle 0, 1, 2, 0. A step is skipped while dragging or hidden,
	 * but the runnable keeps reposting itself on mIndicator until stopAutoScroll is set.
	 */
	private void autoScroll() {
		mIndicator.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isDragging && isShown) {
					int position = mBanner.getCurrentItem() + 1;
					if (position < mImgList.length) {
						mBanner.setCurrentItem(position);
					} else {
						mBanner.setCurrentItem(0, false);
					}
				}
				if (!stopAutoScroll) {
					mIndicator.postDelayed(this, 4000);
				}
			}
		}, 4000);
	}

	@SuppressLint("InflateParams")
	private void showPopWindowAddCar(View parent, final int type) {
		if(isNetWorkOK && productSkuList != null){
			if (popupWindow == null) {
				view = getLayoutInflater().inflate(R.layout.area_buy_add_car, null);
				popupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				if (mImgList != null) {
					ImageLoaderUtils.getInstance().loadShopImage((ImageView) view.findViewById(R.id.img_pic), mImgList[0]);
				}
				view.findViewById(R.id.btn_cancle).setOnClickListener(this);
				tvPrice = (TextView) view.findViewById(R.id.tv_price);
				tvVipPrice = (TextView) view.findViewById(R.id.tv_vipprice);
				final TextView tips_prompt = (TextView) view.findViewById(R.id.tips_prompt);
				final TextView tvAttributeName1 = (TextView) view.findViewById(R.id.tv_attribute_name1);
				final TextView tvAttributeName2 = (TextView) view.findViewById(R.id.tv_attribute_name2);
				tvStock = (TextView) view.findViewById(R.id.tv_stock);
				gridview1 = (AdaptiveGridView) view.findViewById(R.id.gridview1);
				gridview2 = (AdaptiveGridView) view.findViewById(R.id.gridview2);
				edtNumber = (EditText) view.findViewById(R.id.edt_number);
				// 属性处理
				int j = attributeOptions.size();
				if (j > 0) {
					String[] options;
					String attribute;
					AttributeOption attributeOption;
					for (int i = 0; i < j; i++) {
						attributeOption = attributeOptions.get(i);
						// Each comma-separated option is cut at its last colon, and the parts
						// before and after it become the two strings of an AreaAttributeItem.
						options = attributeOption.attributeOptions.split("\\,");
						if (i == 0) {
							tvAttributeName1.setVisibility(View.VISIBLE);
							tvAttributeName1.setText(attributeOption.attributeName);
							attributeItems1 = new ArrayList<AreaAttributeItem>();
							int l = options.length;
							for (int k = 0; k < l; k++) {
								attribute = options[k];
								int indexOf = attribute.lastIndexOf(":");
								attributeItems1.add(new AreaAttributeItem(0, attribute.substring(indexOf + 1), attribute.substring(
										0, indexOf)));
							}
							adapter1 = new AttributeOptionsAdapter(attributeItems1);
							gridview1.setVisibility(View.VISIBLE);
							gridview1.setAdapter(adapter1);
							gridview1.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Item types follow setSelectItem and getView: 0 selectable, 1
									// selected, -1 unavailable. A tap on anything but a type-0
									// item is ignored.
									AreaAttributeItem item = adapter1.getItem(position);
									if (item.getType() == 0) {
										// 获取选中的产品参数
										color_name = item.getAreaKey();
										colorName = item.getAreaName();
										adapter1.setSelectItem(position);
										adapter1.notifyDataSetChanged();
										// 变更参数1关联参数2的选中效果
										String[] relations = optionRelation.optString(item.getAreaKey()).split("\\,");
										if (adapter2 != null) {
											if (relations != null && relations.length > 0) {
												List<String> keyList = new ArrayList<String>();
												int n = relations.length;
												for (int m = 0; m < n; m++) {
													keyList.add(relations[m]);
												}
												int l = adapter2.getCount();
												AreaAttributeItem areaAttributeItem;
												for (int k = 0; k < l; k++) {
													areaAttributeItem = adapter2.getItem(k);
													if (!keyList.contains(areaAttributeItem.getAreaKey())) {
														areaAttributeItem.setType(-1);
													} else if (areaAttributeItem.getType() != 1) {
														areaAttributeItem.setType(0);
													}
												}
												// Stock and prices are looked up only once a second
												// option is also chosen, with the key
												// "firstKey,secondKey", for example "c1,s2". A
												// missing combination zeroes stock and clears
												// productSkuId but leaves the last prices on screen.
												if(!"----".equals(code_name)){
													// 根据参数获取库存、产品code
													JSONObject object = productSkuList.optJSONObject(color_name + "," + code_name);
													if (object != null) {
														stock = object.optString("stock");
														productSkuId = object.optString("productSkuId");
														price = object.optString("price");
														vipPrice = object.optString("vipPrice");
														tvPrice.setText("京东价：￥" + price);
														tvVipPrice.setText("VIP价：￥" + vipPrice);
														tvStock.setText("（库存" + stock + "）");
													} else {
														stock = "0";
														productSkuId = "";
														tvStock.setText("（库存0）");
													}
												}
											} else {
												int l = adapter2.getCount();
												for (int k = 0; k < l; k++) {
													adapter2.getItem(k).setType(-1);
												}
												stock = "0";
												productSkuId = "";
												tvStock.setText("（库存0）");
											}
											adapter2.notifyDataSetChanged();
										} else {
											// With no second grid, SKUs are looked up by the first
											// option's key alone.
											JSONObject object = productSkuList.optJSONObject(color_name);
											if (object != null) {
												stock = object.optString("stock");
												productSkuId = object.optString("productSkuId");
												price = object.optString("price");
												vipPrice = object.optString("vipPrice");
												tvPrice.setText("京东价：￥" + price);
												tvVipPrice.setText("VIP价：￥" + vipPrice);
												tvStock.setText("（库存" + stock + "）");
											}
										}
										// The summary line on the main page shows only the first
										// name until a second option has been picked, then both
										// names joined by a comma.
										if ("----".equals(codeName)) {
											mTvProductDetails.setText(colorName);
										} else {
											mTvProductDetails.setText(colorName + "," + codeName);
										}
									}
								}
							});
							// 默认第一个选中
							if (adapter1.getCount() > 0) {
								// Item 0 of the first grid is selected as soon as the grid is
								// built, and its single-key SKU entry, if present, fills stock,
								// prices and the summary text.
								AreaAttributeItem item = adapter1.getItem(0);
								JSONObject object;
								color_name = item.getAreaKey();
								colorName = item.getAreaName();
								adapter1.setSelectItem(0);
								adapter1.notifyDataSetChanged();
								// 根据参数获取库存、产品code、价格
								object = productSkuList.optJSONObject(color_name);
								if (object != null) {
									stock = object.optString("stock");
									productSkuId = object.optString("productSkuId");
									price = object.optString("price");
									vipPrice = object.optString("vipPrice");
									tvPrice.setText("京东价：￥" + price);
									tvVipPrice.setText("VIP价：￥" + vipPrice);
									tvStock.setText("（库存" + stock + "）");
									mTvProductDetails.setText(colorName);
								}
							}
						} else if (i == 1) {
							tvAttributeName2.setVisibility(View.VISIBLE);
							tvAttributeName2.setText(attributeOption.attributeName);
							attributeItems2 = new ArrayList<AreaAttributeItem>();
							int k = 0, l = options.length;
							for (; k < l; k++) {
								attribute = options[k];
								int indexOf = attribute.lastIndexOf(":");
								attributeItems2.add(new AreaAttributeItem(0, attribute.substring(indexOf + 1), attribute.substring(
										0, indexOf)));
							}
							adapter2 = new AttributeOptionsAdapter(attributeItems2);
							gridview2.setVisibility(View.VISIBLE);
							gridview2.setAdapter(adapter2);
							gridview2.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Mirrors the first grid's handler: picking a second option
									// filters the first grid through optionRelation and loads the
									// combined SKU if a first option is set. Unlike the first
									// handler, a missing combination here leaves stock,
									// productSkuId and prices unchanged.
									AreaAttributeItem item = adapter2.getItem(position);
									if (item.getType() == 0) {
										// 获取选中的产品参数
										code_name = item.getAreaKey();
										codeName = item.getAreaName();
										adapter2.setSelectItem(position);
										adapter2.notifyDataSetChanged();
										// 变更参数2关联参数1的选中效果
										String[] relations = optionRelation.optString(item.getAreaKey()).split("\\,");
										if (adapter1 != null) {
											if (relations != null && relations.length > 0) {
												List<String> keyList = new ArrayList<String>();
												int n = relations.length;
												for (int m = 0; m < n; m++) {
													keyList.add(relations[m]);
												}
												int l = adapter1.getCount();
												AreaAttributeItem areaAttributeItem;
												for (int k = 0; k < l; k++) {
													areaAttributeItem = adapter1.getItem(k);
													if (!keyList.contains(areaAttributeItem.getAreaKey())) {
														areaAttributeItem.setType(-1);
													} else if(areaAttributeItem.getType() != 1){
														areaAttributeItem.setType(0);
													}
												}
												if(!"----".equals(color_name)){
													// 根据参数获取库存、产品code、价格
													JSONObject object = productSkuList.optJSONObject(color_name + "," + code_name);
													if (object != null) {
														stock = object.optString("stock");
														productSkuId = object.optString("productSkuId");
														price = object.optString("price");
														vipPrice = object.optString("vipPrice");
														tvPrice.setText("京东价：￥" + price);
														tvVipPrice.setText("VIP价：￥" + vipPrice);
														tvStock.setText("（库存" + stock + "）");
													}
												}
											} else {
												int l = adapter1.getCount();
												for (int k = 0; k < l; k++) {
													adapter1.getItem(k).setType(-1);
												}
												stock = "0";
												productSkuId = "";
												tvPrice.setText("京东价：￥" + price);
												tvVipPrice.setText("VIP价：￥" + vipPrice);
												tvStock.setText("（库存0）");
											}
											adapter1.notifyDataSetChanged();
										}
										mTvProductDetails.setText(colorName + "," + codeName);
									}
								}
							});
							// 默认第一个选中
							if (adapter2.getCount() > 0) {
								JSONObject object;
								// The default second choice comes from the relations of the first
								// grid's item 0. The first key listed there is marked selected,
								// other listed keys stay selectable and unlisted ones become
								// unavailable. For example, relation "s1,s2" selects s1, enables
								// s2 and disables the rest.
								AreaAttributeItem item = adapter1.getItem(0);
								String relation = optionRelation.optString(item.getAreaKey());
								String[] relations = relation.split("\\,");
								if (relations != null && relations.length > 0) {
									List<String> keyList = new ArrayList<String>();
									int n = relations.length;
									for (int m = 0; m < n; m++) {
										keyList.add(relations[m]);
									}
									String key0 = keyList.get(0);
									k = 0;
									l = adapter2.getCount();
									for (; k < l; k++) {
										AreaAttributeItem item2 = adapter2.getItem(k);
										if (keyList.contains(item2.getAreaKey())) {
											if (key0.equals(item2.getAreaKey())) {
												item2.setType(1);
												// 获取选中的产品参数
												code_name = item2.getAreaKey();
												codeName = item2.getAreaName();
												if(!"----".equals(color_name)){
													// 根据参数获取库存、产品code、价格
													object = productSkuList.optJSONObject(color_name + "," + code_name);
													if (object != null) {
														stock = object.optString("stock");
														productSkuId = object.optString("productSkuId");
														price = object.optString("price");
														vipPrice = object.optString("vipPrice");
														tvPrice.setText("京东价：￥" + price);
														tvVipPrice.setText("VIP价：￥" + vipPrice);
														tvStock.setText("（库存" + stock + "）");
													}
												}
											} else {
												item2.setType(0);
											}
										} else {
											item2.setType(-1);
										}
									}
								} else {
									k = 0;
									l = adapter2.getCount();
									AreaAttributeItem areaAttributeItem;
									for (; k < l; k++) {
										areaAttributeItem = adapter2.getItem(k);
										areaAttributeItem.setType(-1);
									}
									stock = "0";
									productSkuId = "";
									tvPrice.setText("京东价：￥" + price);
									tvVipPrice.setText("VIP价：￥" + vipPrice);
									tvStock.setText("（库存0）");
								}
								adapter2.notifyDataSetChanged();
								mTvProductDetails.setText(colorName + "," + codeName);
							}
						}
					}
				} else {
					// Without attributes, the SKU, stock and prices come from the "000000" entry
					// of productSkuList; if it is absent, stock becomes 0 and productSkuId empty
					// while the prices from getProduct stay shown.
					tips_prompt.setText("请选择购买数量");
					mTvProductDetails.setText("选择数量");
					JSONObject object = productSkuList.optJSONObject("000000");
					if (object != null) {
						stock = object.optString("stock");
						productSkuId = object.optString("productSkuId");
						price = object.optString("price");
						vipPrice = object.optString("vipPrice");
						tvPrice.setText("京东价：￥" + price);
						tvVipPrice.setText("VIP价：￥" + vipPrice);
						tvStock.setText("（库存" + stock + "）");
					} else {
						stock = "0";
						productSkuId = "";
						tvPrice.setText("京东价：￥" + price);
						tvVipPrice.setText("VIP价：￥" + vipPrice);
						tvStock.setText("（库存0）");
					}
				}
				// Runs only when the popup is first built; reopening the popup keeps whatever
				// quantity was last set.
				number = 1;
				edtNumber.setText(String.valueOf(number));
				mTvProductNum.setText("x" + number);
				view.findViewById(R.id.btn_num_reduce).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A quantity above a positive stock is pulled down to the stock; otherwise
						// it drops by one but not below 1. With stock 3, number 5 becomes 3 and
						// number 2 becomes 1.
						if (number > Integer.parseInt(stock) && Integer.parseInt(stock) > 0) {
							number = Integer.parseInt(stock);
						} else if (number > 1) {
							number--;
						}
						edtNumber.setText(String.valueOf(number));
						mTvProductNum.setText("x" + number);
					}
				});
				view.findViewById(R.id.btn_num_add).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Increments while below stock. At or above stock it warns and sets the
						// quantity to the stock, or to 1 when stock is 0 or less, so stock 0
						// always leaves a quantity of 1.
						if (number < Integer.parseInt(stock)) {
							number++;
						} else {
							showShortToast("购买数量达到库存上限");
							number=Integer.parseInt(stock);
							if(Integer.parseInt(stock)<1){
								number=1;
							}
						}
						edtNumber.setText(String.valueOf(number));
						mTvProductNum.setText("x" + number);
					}
				});
				btnAdd = (Button) view.findViewById(R.id.btn_add);
				btnAdd.setOnClickListener(this);
				view.findViewById(R.id.btn_buy).setOnClickListener(this);
				edtNumber.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// A typed value above 0 becomes the quantity without a stock check, which
						// the add and buy actions perform later. An empty or zero entry resets the
						// text to "1", which runs this watcher again and sets number to 1.
						if (s != null && s.length() > 0 && Integer.parseInt(s.toString().trim()) > 0) {
							number = Integer.parseInt(s.toString().trim());
						}else{
							edtNumber.setText("1");
						}
						mTvProductNum.setText("x" + number);
					}
				});
			}
			// The add button is built once but its visibility is reset on every show, so quick buy
			// (type 2) hides it even if an earlier call showed it.
			if (type == 1) {
				btnAdd.setVisibility(View.VISIBLE);
			} else {
				btnAdd.setVisibility(View.GONE);
			}
			// Focusable and outside-touchable together with a background drawable let a tap
			// outside the sheet or the back key dismiss it.
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.color_bg_black));
			popupWindow.setBackgroundDrawable(dw);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:// 跳转购物车
			if ("".equals(SharedPreferencesUtil.getUserId(this))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ShopCartActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("userId", SharedPreferencesUtil.getUserId(this));
				startActivity(intent);
			}
			break;
		case R.id.btn_add_car:// 加入购物车
			if ("".equals(SharedPreferencesUtil.getUserId(this))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				showPopWindowAddCar(v, 1);
			}
			break;
		case R.id.tv_product_details://选择商品参数
			if ("".equals(SharedPreferencesUtil.getUserId(this))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				showPopWindowAddCar(v, 1);
			}
			break;
		case R.id.btn_buy_quick: {// 直接购买
			if ("".equals(SharedPreferencesUtil.getUserId(this))) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				// With no option picked, quick buy opens the popup without the add button. A
				// product without attributes never changes colorName or codeName, so for it quick
				// buy always goes through the popup and its buy button.
				if ("----,----".equals(colorName + "," + codeName)) {
					showPopWindowAddCar(v, 2);
				} else {
					if (number > Integer.parseInt(stock)) {
						showShortToast("购买数量达到库存上限");
					} else {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						Intent intent = new Intent(this, ShopAddOrderActivity.class);
						intent.putExtra("token", token);
						intent.putExtra("userId", SharedPreferencesUtil.getUserId(this));
						// totalPrice is vipPrice times the quantity; "12.50" and 3 give 37.5. The
						// order receives a one-entry map at key 0 holding a Trolley built from the
						// product fields, the chosen SKU and the joined option names.
						intent.putExtra("totalPrice", Double.parseDouble(vipPrice) * number);
						Map<Integer, Trolley> checkMap = new HashMap<Integer, Trolley>();
						checkMap.put(
								0,
								new Trolley(productId, productName, mImgList[0], vipPrice, price, String.valueOf(number),
										productSkuId, colorName + "," + codeName, "0"));
						intent.putExtra("shopMap", (HashMap<Integer, Trolley>) checkMap);// HashMap为Map的子类才能强行转换
						startActivity(intent);
					}
				}
			}
		}
			break;
		case R.id.btn_cancle:
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.btn_add:
			// Only the quantity is checked against stock here; saveTrolleyById then sends whatever
			// productSkuId the popup last resolved.
			if (number > Integer.parseInt(stock)) {
				showShortToast("购买数量达到库存上限");
			} else {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				saveTrolleyById();
			}
			break;
		case R.id.btn_buy:// 直接购买
			// The popup's own buy button builds the same order intent as quick buy, without the
			// unchosen-option check.
			if (number > Integer.parseInt(stock)) {
				showShortToast("购买数量达到库存上限");
			} else {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				Intent intent = new Intent(CommodityDetailsActivity.this, ShopAddOrderActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("userId", SharedPreferencesUtil.getUserId(this));
				intent.putExtra("totalPrice", Double.parseDouble(vipPrice) * number);
				Map<Integer, Trolley> checkMap = new HashMap<Integer, Trolley>();
				checkMap.put(
						0,
						new Trolley(productId, productName, mImgList[0], vipPrice, price, String.valueOf(number), productSkuId,
								colorName + "," + codeName, "0"));
				intent.putExtra("shopMap", (HashMap<Integer, Trolley>) checkMap);// HashMap为Map的子类才能强行转换
				startActivity(intent);
			}
			break;
		default:
			// Detail images carry their URL as the view tag. Their screen position and size are
			// passed to the image viewer, and the default activity transition is switched off.
			if (v instanceof ImageView) {
				if (v.getTag() != null) {
					String url = (String) v.getTag();
					Intent intent = new Intent(this, SpaceImageDetailActivity.class);
					int[] location = new int[2];
					intent.putExtra("imgPath", url);
					intent.putExtra("imgType", "1");
					intent.putExtra("imgDesc", "图文详情");
					intent.putExtra("msgType", "");
					v.getLocationOnScreen(location);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", v.getWidth());
					intent.putExtra("height", v.getHeight());
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
			break;
		}
	}
	
	/**
	 * 产品属性显示
	 */
	class AttributeAdapter extends BaseAdapter{
		/**
		 * Shares productInfos with the activity; getShopInfo refills that list in place and
		 * message 68 redraws it.
		 */
		private List<AreaProductInfo> mList;
		public AttributeAdapter(List<AreaProductInfo> mList){
			this.mList = mList;
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public AreaProductInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			AreaProductInfo item = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_product_attribute, null);
				// The holder stores itself as the view's tag in its constructor, so the result of
				// new need not be kept and getTag below returns it.
				new AttributeViewHolder(convertView);
			}
			AttributeViewHolder holder = (AttributeViewHolder) convertView.getTag();
			holder.textView1.setText(item.subjectName + ":");
			holder.textView2.setText(item.context);
			return convertView;
		}

		class AttributeViewHolder {
			TextView textView1, textView2;

			public AttributeViewHolder(View view) {
				textView1 = (TextView) view.findViewById(R.id.tv_attribute_name);
				textView2 = (TextView) view.findViewById(R.id.tv_attribute_options);
				view.setTag(this);
			}
		}
	}
	
	/**
	 * 评价显示
	 */
	class AreaCommentAdapter extends BaseAdapter{
		private List<AreaComment> mList;
		public AreaCommentAdapter(List<AreaComment> mList){
			this.mList = mList;
		}
		@Override
		public int getCount() {
			return mList==null?0:mList.size();
		}
		@Override
		public AreaComment getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaComment item = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.area_comment_list_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String commentpeople = item.commentpeople;
			// 手机号中间四位隐藏显示
			if (commentpeople.matches("^1[3-9][0-9]\\d{8}$")) {
				holder.tv_comm_name.setText(commentpeople.substring(0,4)+"****"+commentpeople.substring(8));
			} else {
				holder.tv_comm_name.setText(commentpeople);
			}
			// Only "1" and "2" show a level; any other flag clears the level text.
			if("1".equals(item.vipflag)){
				holder.tv_comm_level.setText("VIP会员");
			}else if("2".equals(item.vipflag)){
				holder.tv_comm_level.setText("普通会员");
			}else{
				holder.tv_comm_level.setText("");
			}
			holder.tv_comm_time.setText(item.commentdate);
			holder.tv_comm_content.setText(item.context);
			return convertView;
		}
		
		class ViewHolder{
			TextView 
			tv_comm_name,
			tv_comm_level,
			tv_comm_time,
			tv_comm_content;
			
			public ViewHolder(View convertView) {
				tv_comm_name=(TextView) convertView.findViewById(R.id.tv_comm_name);
				tv_comm_level=(TextView) convertView.findViewById(R.id.tv_comm_level);
				tv_comm_time=(TextView) convertView.findViewById(R.id.tv_comm_time);
				tv_comm_content=(TextView) convertView.findViewById(R.id.comment_content);
				convertView.setTag(this);	
			}
		}
	}

	/**
	 * 商品参数适配器
	 *
	 */
	class AttributeOptionsAdapter extends BaseAdapter {
		private List<AreaAttributeItem> options;

		public AttributeOptionsAdapter(List<AreaAttributeItem> options) {
			this.options = options;
		}

		@Override
		public int getCount() {
			return options == null ? 0 : options.size();
		}

		@Override
		public AreaAttributeItem getItem(int position) {
			return options.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Marks position as selected (1) and every other enabled item as 0, leaving -1 items
		 * untouched. With types [0, -1, 1] and position 0 the result is [1, -1, 0]; a position
		 * whose item is -1 stays unavailable.
		 */
		public void setSelectItem(int position){
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (getItem(i).getType() != -1) {// 不可用的跳过
					getItem(i).setType(0);
					if (position == i)
						getItem(i).setType(1);
				}
			}
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AreaAttributeItem item = getItem(position);
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.leixing_adapter_item, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Unavailable items use the same light color for text and background, so their label
			// is effectively hidden while the cell remains.
			if (item.getType() == 0) {// 未选择的
				holder.nametext.setBackgroundColor(getResources().getColor(R.color.light));
				holder.nametext.setTextColor(getResources().getColor(R.color.gray));
			} else if (item.getType() == 1) {// 已选择的
				holder.nametext.setBackgroundColor(getResources().getColor(R.color.orange));
				holder.nametext.setTextColor(Color.WHITE);
			} else if(item.getType() == -1){
				holder.nametext.setBackgroundColor(getResources().getColor(R.color.light));
				holder.nametext.setTextColor(getResources().getColor(R.color.light));
			}
			holder.nametext.setText(item.getAreaName());
			return convertView;
		}

		class ViewHolder {
			TextView nametext;
			public ViewHolder(View convertView) {
				nametext = (TextView) convertView.findViewById(R.id.nametext);
				convertView.setTag(this);
			}
		}
	}
	
	/**
	 * 轮播图片适配器
	 *
	 */
	class BannerAdapter extends PagerAdapter {
		private Context mContext;
		/**
		 * One ImageView per URL is created up front by setList and reused as the page view;
		 * instantiateItem reloads the image each time a page is attached.
		 */
		private ArrayList<ImageView> images = new ArrayList<ImageView>();

		public BannerAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		public void setList(String[] list) {
			if (list != null) {
				images.clear();
				int size = list.length;
				ImageView imageView;
				for (int i = 0; i < size; i++) {
					imageView = new ImageView(mContext);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
					images.add(imageView);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = images.get(position);
			// The URL is read from the activity's mImgList by position, so setList must be given
			// that same array, as message 17 does.
			ImageLoaderUtils.getInstance().loadImage(imageView, mImgList[position]);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager; it stays in images so the same page can be
			// attached again later.
			if (position < images.size()) {
				ImageView view = images.get(position);
				if (view != null) {
					container.removeView(view);
				}
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so a new setList
			// replaces the shown images.
			return POSITION_NONE;
		}
	}
}
