/*
 * Shows one scenic spot's details, whose id comes from the "sceneryId" intent extra. init binds
 * the views and click handlers, sizes the banner to 16:9 and calls getSceneryInfo. That call sends
 * a signed GET request and, when resCode is "0", stores the parsed result in sceneryInfo and fills
 * the header, the optional rows and the ShopAdapter. Almost every button checks sceneryInfo for
 * null, so taps do nothing until a load succeeds. Coming back from the comment screen (request
 * 1011) loads the data again. Item purchase and ticket notices are handled by the adapter, and
 * sharing goes through a popup and Umeng ShareAction.
 */
package com.nornetra.ejy.home.scenery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.scenery.model.GetSceneryInfo;
import com.nornetra.ejy.home.scenery.model.GetSceneryInfo.ShopItem;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.poi.ImagePagerActivity;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.ObservableScrollView;
import com.nornetra.ejy.widget.SelectShareWindow;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 景点详情
 */
public class SceneryDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stored in a field so the dialog's own ok and cancel callbacks can dismiss it.
	 */
	private Dialog telDialog;

	/**
	 * Its background alpha is driven by the scroll position, from 0 at the top up to 255 once the
	 * banner has scrolled past.
	 */
	private View actionBar;
	private ListView mListView;
	private ShopAdapter shopAdapter;

	private ObservableScrollView scrollView;
	// 详情
	private ImageView img;
	private TextView tvPicNum;
	private TextView tvTitle;
	private TextView tvLabel;
	private TextView tvAddress;
	private View lineTime;
	private LinearLayout btnTime;
	private TextView tvTime;
	private View linePayShop;
	private LinearLayout btnPayShop;
	private TextView tvNum;

	private ImageView btnTop;

	/* 景点id */
	private String sceneryId;
	/**
	 * Null until the first successful load; most click handlers do nothing while it is null.
	 */
	private GetSceneryInfo sceneryInfo;

	/**
	 * Set from sceneryInfo.ascription on each load. It changes the item description text, whether
	 * tapping it opens a ticket notice page, and the "tuniu" extra passed when ordering.
	 */
	private boolean isTuNiu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scenery_details);

		init();
	}

	@Override
	protected void init() {
		sceneryId = getIntent().getStringExtra("sceneryId");

		actionBar = findViewById(R.id.actionBar);
		// 设置透明度
		actionBar.getBackground().setAlpha(0);
		setActionBarLayout(actionBar);

		mListView = (ListView) findViewById(R.id.listView);
		shopAdapter = new ShopAdapter();
		mListView.setAdapter(shopAdapter);

		scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
		img = (ImageView) findViewById(R.id.img);
		tvPicNum = (TextView) findViewById(R.id.tvPicNum);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLabel = (TextView) findViewById(R.id.tvLabel);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		lineTime = findViewById(R.id.lineTime);
		btnTime = (LinearLayout) findViewById(R.id.btnTime);
		tvTime = (TextView) btnTime.findViewById(R.id.tvTime);
		linePayShop = findViewById(R.id.linePayShop);
		btnPayShop = (LinearLayout) findViewById(R.id.btnPayShop);
		tvNum = (TextView) findViewById(R.id.tvNum);

		btnTop = (ImageView) findViewById(R.id.btnTop);

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
		tvPicNum.setOnClickListener(this);
		findViewById(R.id.btnNavi).setOnClickListener(this);
		findViewById(R.id.btnTel).setOnClickListener(this);
		findViewById(R.id.btnSpecial).setOnClickListener(this);
		btnPayShop.findViewById(R.id.btnPay).setOnClickListener(
				SceneryDetailsActivity.this);
		findViewById(R.id.btnComment).setOnClickListener(this);
		findViewById(R.id.btnInfor).setOnClickListener(this);
		btnTop.setOnClickListener(this);

		// 滑动
		scrollView
				.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
					@Override
					public void onScrollChanged(ObservableScrollView scrollView,
							int x, int y, int oldx, int oldy) {
						// Alpha rises linearly with the scroll offset: with a banner height of 540
						// and y = 270, alpha is 270*255/540 = 127. Any y at or past the banner
						// height gives 255. A zero height with y >= 0 takes the else branch, so
						// the division is never reached in that case.
						int height = img.getHeight();
						if (y < height) {
							actionBar.getBackground()
									.setAlpha((y * 255) / height);
						} else {
							actionBar.getBackground().setAlpha(255);
						}
					}
				});

		// 根据屏幕大小设置banner高度
		int height = screenWidth() * 9 / 16;
		ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
		layoutParams.height = height;
		img.setLayoutParams(layoutParams);

		// Without an id no request is sent, so the page stays empty and every guarded button is
		// inert.
		if (!TextUtils.isEmpty(sceneryId)) {
			getSceneryInfo();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnShare: {// 分享
			if (sceneryInfo != null) {
				// 判断有没有登录
				String userId = SharedPreferencesUtil
						.getUserId(SceneryDetailsActivity.this);
				// An empty user id means no one is logged in. The login screen opens and the
				// method returns before the share window is created.
				if ("".equals(userId)) {
					intent = new Intent(SceneryDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
					return;
				}

				// 分享
				mPopwindow = new SelectShareWindow(SceneryDetailsActivity.this,
						itemsOnClick);
				// 显示窗口
				mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		}
		case R.id.btnPay: {// 预付订金
			if (sceneryInfo != null) {
				// 判断有没有登录
				String userId = SharedPreferencesUtil
						.getUserId(SceneryDetailsActivity.this);
				if ("".equals(userId)) {
					intent = new Intent(SceneryDetailsActivity.this,
							LoginActivity.class);
					startActivity(intent);
					return;
				}

				// Deposit payment takes the spot's id, its name and its poi_discount, passed under
				// the key "discount".
				intent = new Intent(SceneryDetailsActivity.this,
						PayShopActivity.class);
				intent.putExtra("poiId", sceneryInfo.poiId);
				intent.putExtra("poiName", sceneryInfo.poiName);
				intent.putExtra("discount", sceneryInfo.poi_discount);
				startActivity(intent);
			}
			break;
		}
		case R.id.btnNavi: {// 导航
			if (sceneryInfo != null) {
				intent = new Intent(SceneryDetailsActivity.this,
						RoutePlanningActivity.class);
				intent.putExtra("poiId", sceneryInfo.poiId);
				// The latitude extra is read from gYaxis and the longitude extra from gXaxis.
				intent.putExtra("latitude", sceneryInfo.gYaxis);
				intent.putExtra("longitude", sceneryInfo.gXaxis);
				startActivity(intent);
			}
			break;
		}
		case R.id.tvPicNum: {
			// The image pager opens only when images exist, and it always starts at the first one.
			if (sceneryInfo != null && !sceneryInfo.imgList.isEmpty()) {
				intent = new Intent(SceneryDetailsActivity.this,
						ImagePagerActivity.class);
				int[] location = new int[2];

				intent.putExtra("imgList", sceneryInfo.imgList);
				intent.putExtra("position", 0);
				// The banner's on-screen coordinates and size are sent along with the image list.
				img.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);
				intent.putExtra("width", img.getWidth());
				intent.putExtra("height", img.getHeight());
				startActivity(intent);
				// Turns off the default activity transition for this launch.
				overridePendingTransition(0, 0);
			}
			break;
		}
		case R.id.btnTel: {// 电话
			if (sceneryInfo != null) {

				telPhone();
			}
			break;
		}
		case R.id.btnSpecial: {
			if (sceneryInfo != null) {
				intent = new Intent(SceneryDetailsActivity.this,
						WebActivity.class);
				intent.putExtra("title", "介绍");
				intent.putExtra("type", 1);
				intent.putExtra("webUrl", sceneryInfo.poiIntroduce);
				startActivity(intent);
			}
			break;
		}
		case R.id.btnComment: {// 评价
			if (sceneryInfo != null) {
				intent = new Intent(SceneryDetailsActivity.this,
						SceneryCommentActivity.class);
				intent.putExtra("poiId", sceneryInfo.poiId);
				// The request code 1011 is matched in onActivityResult, which reloads the details,
				// including the comment count.
				startActivityForResult(intent, 1011);
			}
			break;
		}
		case R.id.btnInfor: {// 预订须知
			if (sceneryInfo != null) {
				intent = new Intent(SceneryDetailsActivity.this,
						WebActivity.class);
				intent.putExtra("title", "预订须知");
				intent.putExtra("type", 1);
				intent.putExtra("webUrl", sceneryInfo.tips);
				startActivity(intent);
			}
			break;
		}
		case R.id.btnTop:// 顶部
			scrollView.scrollTo(0, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload runs whatever resultCode the comment screen returns.
		if (requestCode == 1011) {
			if (!TextUtils.isEmpty(sceneryId)) {
				getSceneryInfo();
			}
		}
	}

	/**
	 * Shows the loading dialog and builds the parameters type (empty) and poiId. The hash is
	 * computed over those two and only then added, so it never covers itself. A resCode other than
	 * "0" only dismisses the loading dialog. A network failure dismisses it and shows a toast.
	 */
	private void getSceneryInfo() {
		showLoading(false);

		Map<String, String> params = new HashMap<String, String>();
		String url = "http://api.example/CarFormat_Server/poiInfo/getPoiInfo";
		params.put("type", "");
		params.put("poiId", sceneryId);
		String hash = HttpUtils.getHash(params, "HASH_SALT_PLACEHOLDER");
		params.put("hash", hash);

		String URL = HttpUtils.getURL(params, url);
		MyVolleyUtils.get(SceneryDetailsActivity.this, URL,
				new VolleyListener() {
					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							if ("0"
									.equals(jsonObj.optString("resCode"))) {
								sceneryInfo = GsonUtils.parseJSON(
										jsonObj.optJSONObject(
												"resData").toString(),
										GetSceneryInfo.class);
								if (sceneryInfo != null) {
									// 根据屏幕大小设置banner高度
									int height = screenWidth() * 9 / 16;
									ViewGroup.LayoutParams layoutParams = img
											.getLayoutParams();
									layoutParams.height = height;
									img.setLayoutParams(layoutParams);

									// 图片
									ImageLoaderUtils.getInstance().loadImage(
											img, sceneryInfo.thumbnail);

									// isTuNiu is decided before shopAdapter.setList is called
									// further down, so the item rows bind with the correct mode.
									if ("2".equals(sceneryInfo.ascription)) {
										isTuNiu = true;
									} else {
										isTuNiu = false;
									}

									// 景点详情
									tvPicNum.setText(String
											.valueOf(sceneryInfo.imgList.size()));
									tvTitle.setText(sceneryInfo.poiName);
									if (!TextUtils
											.isEmpty(sceneryInfo.attributes)) {
										// Commas in the attribute list become spaces, so "a,b"
										// shows as "a b". An empty value leaves the label
										// unchanged.
										tvLabel.setText(sceneryInfo.attributes
												.replace(",", " "));
									}
									tvAddress.setText(sceneryInfo.poiAddress);
									// 停止售票时间
									if (sceneryInfo.isPay != 0
											&& !TextUtils
													.isEmpty(sceneryInfo.poi_stopBuyTime)) {
										tvTime.setText(sceneryInfo.poi_stopBuyTime
												+ "停止售票");
										lineTime.setVisibility(View.VISIBLE);
										btnTime.setVisibility(View.VISIBLE);
									} else {
										lineTime.setVisibility(View.GONE);
										btnTime.setVisibility(View.GONE);
									}

									// 预付订金
									if (sceneryInfo.pay_flag == 1) {
										linePayShop.setVisibility(View.VISIBLE);
										btnPayShop.setVisibility(View.VISIBLE);
									} else {
										linePayShop.setVisibility(View.GONE);
										btnPayShop.setVisibility(View.GONE);
									}
									// 用户评论
									tvNum.setText(sceneryInfo.commentCount
											+ "条");
									// 商品列表
									shopAdapter.setList(sceneryInfo.itemList);

									// 滚动
									scrollView.scrollTo(0, 0);
								}
							}
						} catch (JSONException e) {
							// A malformed response is only logged, and the views keep their
							// previous contents.
							e.printStackTrace();
						}
						// Reached on both the success and the parse-failure paths, so the loading
						// dialog always closes after a response.
						dismLoading();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						dismLoading();
						showShortToast("网络服务异常");
					}
				});
	}

	/**
	 * 电话
	 */
	private void telPhone() {
		// Number priority is phoneNo (flag "1"), then telNo (flag "2"), then a fixed hotline (flag
		// "3").
		if (!TextUtils.isEmpty(sceneryInfo.phoneNo)) {
			tellphone(sceneryInfo.phoneNo, "1");
		} else {
			if (!TextUtils.isEmpty(sceneryInfo.telNo)) {
				tellphone(sceneryInfo.telNo, "2");
			} else {
				tellphone("40000-00000", "3");
			}
		}
	}

	private void tellphone(final String phone, String flag) {
		String prompt;
		// Only flag "1" uses the merchant wording. Flags "2" and "3" share the customer-service
		// wording.
		if ("1".equals(flag)) {
			prompt = "是否拨打商户电话 " + phone;
		} else {
			prompt = "是否拨打客服电话  " + phone;
		}

		telDialog = new PromptDialog(SceneryDetailsActivity.this,
				R.style.mycall, prompt, "拨打", "取消",
				new PromptDialog.MyDialogListener() {
					public void ok() {
						TelephonyManager manager = (TelephonyManager) SceneryDetailsActivity.this
								.getSystemService(Context.TELEPHONY_SERVICE);
						// 1 表示没有sim卡
						int absent = manager.getSimState();
						// 1 equals TelephonyManager.SIM_STATE_ABSENT. In that case a toast
						// replaces the call; any other state places the call directly with
						// ACTION_CALL. The dialog closes either way.
						if (1 == absent) {
							showShortToast("请确认sim卡是否插入或者sim卡暂时不可用！");
						} else {
							Uri uri = Uri.parse("tel:" + phone);
							Intent call1 = new Intent(Intent.ACTION_CALL, uri);
							startActivity(call1);
						}
						telDialog.dismiss();
					}

					public void cancel() {
						telDialog.dismiss();
					}
				});
		telDialog.show();
	}

	/**
	 * 景点商品
	 */
	class ShopAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Holds a shallow copy of the list passed to setList, so later changes to the caller's
		 * list leave the rows as they were.
		 */
		private ArrayList<ShopItem> mList;

		public void setList(ArrayList<ShopItem> list) {
			if (null != list) {
				// A null list clears the adapter, and getCount then returns 0.
				this.mList = (ArrayList) list.clone();
			} else {
				this.mList = null;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public ShopItem getItem(int position) {
			// No bounds check; positions come from the ListView or from a tag set in getView.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopItem item = getItem(position);
			ViewHolder holder;
			// Views are recycled. The ViewHolder constructor stores itself as the view's tag,
			// which the else branch reads back.
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_of_scenery_shop, null);
				holder = new ViewHolder(convertView);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(item.itemDesc);
			if (isTuNiu) {
				// In isTuNiu mode the description shows a fixed link label and a tap opens the
				// ticket notice. Otherwise it shows item.explain, and onClick ignores taps on it.
				holder.tvDesc.setText("票种说明 >");
			} else {
				holder.tvDesc.setText(item.explain);
			}
			// The price strings must be numeric. They are formatted to two decimals ("12.5"
			// becomes "12.50") and inserted into R.string.price.
			holder.tvPrice.setText(getString(R.string.price,
					String.format("%.2f", Float.valueOf(item.vipPrice))));
			holder.tvOriginal.setText(getString(R.string.price,
					String.format("%.2f", Float.valueOf(item.price))));

			// Tags carry the data onClick needs: the item id on the description and the list
			// position on the buy button. Both are reset on every bind because the views are
			// recycled.
			holder.tvDesc.setTag(item.id);
			holder.btnBuy.setTag(position);
			holder.tvDesc.setOnClickListener(this);
			holder.btnBuy.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Not logged in opens the login screen. Otherwise the order screen gets both the
			// spot-level fields and the chosen item's id, name, price and vipPrice.
			if (v.getId() == R.id.btnBuy) {
				if (sceneryInfo != null) {
					// 判断有没有登录
					String userId = SharedPreferencesUtil
							.getUserId(SceneryDetailsActivity.this);
					if ("".equals(userId)) {
						Intent intent = new Intent(SceneryDetailsActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						// 预订景点
						ShopItem item = getItem((Integer) v.getTag());
						Intent intent = new Intent(SceneryDetailsActivity.this,
								SceneryOrderActivity.class);
						intent.putExtra("tuniu", isTuNiu);
						intent.putExtra("poiId", sceneryInfo.poiId);
						intent.putExtra("tips", sceneryInfo.tips);
						intent.putExtra("poi_stopBuyTime",
								sceneryInfo.poi_stopBuyTime);
						intent.putExtra("poiAddress", sceneryInfo.poiAddress);
						intent.putExtra("isIdCard", sceneryInfo.isIdCard);

						intent.putExtra("poiItemId", item.id);
						intent.putExtra("itemDesc", item.itemDesc);
						intent.putExtra("price", item.price);
						intent.putExtra("vipPrice", item.vipPrice);
						startActivity(intent);
					}
				}
			} else if (v.getId() == R.id.tvDesc) {
				if (isTuNiu) {
					// Builds a signed URL for the item's ticket notice, using the item id stored
					// in the view's tag and the same hash scheme as getSceneryInfo. It opens in
					// WebActivity with type 2, while the introduction and booking notes use type
					// 1.
					Map<String, String> params = new HashMap<String, String>();
					String url = "http://api.example/CarFormat_Server/poiInfo/getDyfooTicketNotice";
					params.put("poiItemId", (String) v.getTag());
					String hash = HttpUtils.getHash(params, "HASH_SALT_PLACEHOLDER");
					params.put("hash", hash);
					Intent intent = new Intent(SceneryDetailsActivity.this,
							WebActivity.class);
					intent.putExtra("title", "票种说明");
					intent.putExtra("type", 2);
					intent.putExtra("webUrl", HttpUtils.getURL(params, url));
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * The constructor looks up the row's child views and tags the row with itself for later reuse.
	 */
	class ViewHolder {
		TextView tvName;
		TextView tvDesc;
		TextView tvPrice;
		TextView tvOriginal;
		LinearLayout btnBuy;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			tvOriginal = (TextView) convertView.findViewById(R.id.tvOriginal);
			btnBuy = (LinearLayout) convertView.findViewById(R.id.btnBuy);
			convertView.setTag(this);
		}
	}

	/**
	 * A new window is created on each share click, and itemsOnClick dismisses it.
	 */
	private SelectShareWindow mPopwindow;
	/**
	 * Reports each share outcome (success, failure or cancel) with a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			showShortToast("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showShortToast("分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showShortToast("分享取消");
		}
	};

	// 为弹出窗口实现监听类
	private android.view.View.OnClickListener itemsOnClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			// The popup is closed and the activity background alpha is set back to 1.0 before
			// sharing starts.
			mPopwindow.dismiss();
			mPopwindow.backgroundAlpha(SceneryDetailsActivity.this, 1.0f);

			UMImage image = new UMImage(SceneryDetailsActivity.this,
					sceneryInfo.thumbnail);

			// 用自己的loading替代友盟默认的loading
			Config.dialog = loading;

			// All four platforms share the spot's name as the title, the same fixed text, the
			// thumbnail image and sceneryInfo.url as the target. Any other view id does nothing.
			switch (v.getId()) {
			case R.id.qqhaoyou:// qq好友
				new ShareAction(SceneryDetailsActivity.this)
						.setPlatform(SHARE_MEDIA.QQ)// 传入平台
						.withTitle(sceneryInfo.poiName)// 设置标题
						.withText("车行无忧，畅想生活，尽在e驾游")// 设置文本
						.withMedia(image)
						.withTargetUrl(sceneryInfo.url)
						.setCallback(umShareListener)// 回调监听器
						.share();
				break;
			case R.id.qqkongjian:// qq空间
				new ShareAction(SceneryDetailsActivity.this)
						.setPlatform(SHARE_MEDIA.QZONE).withTitle(sceneryInfo.poiName)
						.withText("车行无忧，畅想生活，尽在e驾游").withMedia(image)
						.withTargetUrl(sceneryInfo.url)
						.setCallback(umShareListener).share();
				break;
			case R.id.weixinhaoyou:// 微信好友
				new ShareAction(SceneryDetailsActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN).withTitle(sceneryInfo.poiName)
						.withText("车行无忧，畅想生活，尽在e驾游").withMedia(image)
						.withTargetUrl(sceneryInfo.url)
						.setCallback(umShareListener).share();
				break;
			case R.id.pengyouquan:// 微信朋友圈
				new ShareAction(SceneryDetailsActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.withTitle(sceneryInfo.poiName)
						.withText("车行无忧，畅想生活，尽在e驾游").withMedia(image)
						.withTargetUrl(sceneryInfo.url)
						.setCallback(umShareListener).share();
				break;
			default:
				break;
			}
		}
	};
}
