/*
 * Shows the user's shopping cart as a paged, swipeable list with per-item and select-all
 * checkboxes, a running total and a checkout button. Pages are fetched with getTrolleyList, and
 * the response is routed through the handler by message code: a page with items appends to
 * listData and hands a copy to the adapter, an empty cart clears it, and one error code triggers
 * getToken, which then restarts loading from page one. checkMap is shared by the activity and its
 * inner adapter and maps list positions to selected items; selectList recomputes the total and
 * count from it after every selection change. Deleting by swipe menu or long press, and returning
 * from checkout with the matching result code, all reload from page one.
 */
package com.nornetra.ejy.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.model.GetTrolleyList;
import com.nornetra.ejy.model.SwipeMenuItem;
import com.nornetra.ejy.model.Trolley;
import com.nornetra.ejy.model.TrolleyList;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.ShopAreaUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.BaseSwipListAdapter;
import com.nornetra.ejy.widget.SwipeMenu;
import com.nornetra.ejy.widget.SwipeMenuCreator;
import com.nornetra.ejy.widget.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：订单管理-购物车
 */
public class ShopCartActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Holds the long-press confirmation dialog so that its ok and cancel callbacks can dismiss it.
	 */
	private Dialog dialog;
	private TextView mTitle;
	private SwipeMenuListView mListView;
	private CheckBox mCheckBoxAll;
	private TextView mTotalPrice;
	private Button mSubmit;

	private ShopCartAdapter mAdapter;

	/**
	 * token and userId come from the launching Intent and are sent with every cart request;
	 * getToken replaces token.
	 */
	private String token;
	private String userId;
	private String userlevel;

	/**
	 * Every item loaded so far, across all fetched pages; the adapter only sees it through the
	 * copy made in setList, so changes here appear only after the handler processes message 51.
	 */
	private ArrayList<Trolley> listData;
	/**
	 * Selected items keyed by their list position; getView reads it to restore checkbox state, and
	 * checkout sends it as the shopMap extra.
	 */
	private HashMap<Integer, Trolley> checkMap;
	/**
	 * Next page to request, starting at 1; it advances only when a page actually adds items
	 * (message 51), so a failed or empty response asks for the same page next time.
	 */
	private int curPageId = 1;
	private int pageSize = 5;

	/**
	 * Total of the selected items as last computed by selectList, passed on to checkout.
	 */
	private double totalPrice;
	/**
	 * While false, the select-all listener ignores changes; item checkboxes clear it around their
	 * own programmatic updates of the select-all box.
	 */
	private boolean isCheckAll = true;
	/**
	 * Starts true so no pull-up load can begin before the first page answers; every getTrolleyList
	 * response or failure clears it.
	 */
	private boolean isloading = true;
	private boolean isScrollBottom = false; // 是否滑动到底部
	/**
	 * Set at touch-down only if the list was already at the bottom, so a drag that merely reaches
	 * the bottom does not load.
	 */
	private boolean canLoadMore = false; // 是否允许加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_car);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void init() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mListView = (SwipeMenuListView) findViewById(R.id.listview);
		mListView.setSwipeDirection(1);

		// 设置Item菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(ShopCartActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3f, 0x25)));
				deleteItem.setWidth(dp2px(65));
				deleteItem.setTitleSize(14);
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitle("删除");
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);

		mCheckBoxAll = (CheckBox) findViewById(R.id.cb_select_all);
		mTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		mSubmit = (Button) findViewById(R.id.btn_submit);
		mTitle.setText("购物车(0)");

		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		userId = intent.getStringExtra("userId");
		userlevel = SharedPreferencesUtil.getlevelDesc(this);
		
		mAdapter = new ShopCartAdapter(this);
		mListView.setAdapter(mAdapter);

		// Both collections must exist before getTrolleyList, because its response clears and fills
		// them.
		listData = new ArrayList<Trolley>();
		checkMap = new HashMap<Integer, Trolley>();
		curPageId = 1;
		getTrolleyList();

		findViewById(R.id.btn_left).setOnClickListener(this);
		mSubmit.setOnClickListener(this);

		mCheckBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skipped while an item checkbox is setting this box itself; otherwise unchecking
				// one item would untick this box, and this branch would then clear every
				// selection.
				if (isCheckAll) {
					if (isChecked) {
						// Select-all keys every loaded item by its index: with 3 items loaded, the
						// keys are 0, 1 and 2, which match the positions getView looks up.
						int j = listData.size();
						for (int i = 0; i < j; i++) {
							checkMap.put(i, listData.get(i));
						}
					} else {
						checkMap.clear();
					}

					selectList();
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		// 滑动到底部加载下一页
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Also true when the list is empty or fits on screen, e.g. 0 + 0 == 0.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isScrollBottom = true;
				} else {
					isScrollBottom = false;
				}
			}
		});

		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each gesture measures its drag from its own touch-down point.
					yDistance = 0;
					yLast = ev.getY();
					if (isScrollBottom) {
						canLoadMore = true;
					} else {
						canLoadMore = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					float yMove = ev.getY();
					// The offset from touch-down in pixels; a negative value means the finger
					// moved up.
					yDistance = yMove - yLast;
					break;
				case MotionEvent.ACTION_UP:
					// Loads the next page only for an upward drag of more than 80 pixels that
					// started and ended at the bottom while no request is in flight; isloading is
					// set first so repeated gestures do not stack requests.
					if (yDistance < -80 && canLoadMore && !isloading && isScrollBottom) {
						isloading = true;
						getTrolleyList();
					}
					break;
				}
				// Returning false leaves the event to the list, so scrolling and swiping still
				// work.
				return false;
			}
		});
		
		//单个删除购物车商品
		mListView.setOnItemLongClickListener(this);
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
						
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				showLoading(false);
				// Deletes by the row's productSkuId; on success, message 34 reloads from page one,
				// and that response clears checkMap so stale position keys are dropped.
				ShopAreaUtils.getInstance().deleteTrolleyById(ShopCartActivity.this, token, userId, mAdapter.getItem(position).productSkuId, new VolleyListener() {

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonobj = new JSONObject(json);
							String resCode = jsonobj.optString("resCode");
							if ("0".equals(resCode)) {
								handler.sendMessage(handler.obtainMessage(34));
							}else{
								showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(jsonobj.optString("errCode")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						dismLoading();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler.obtainMessage(0));				
					}
				});
				return false;
			}
		});
	}

	/**
	 * Vertical drag state for the touch listener: yLast is the touch-down Y and yDistance is the
	 * latest move's offset from it.
	 */
	private float yDistance, yLast;

	// 请求购物车商品
	private void getTrolleyList() {
		// Requests page curPageId of size pageSize; the callback only appends, so pages must
		// arrive in order and page 1 resets the list.
		ShopAreaUtils.getInstance().getTrolleyList(this, token, userId, curPageId, pageSize, new VolleyListener() {

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					// 返回业务代码
					String resCode = jsonobj.optString("resCode");
					if ("0".equals(resCode)) {
						// A first-page response replaces everything: stale items and selections
						// are dropped, and the total and count reset to zero before the new page
						// is added.
						if (curPageId == 1) {
							listData.clear();
							checkMap.clear();
							selectList();
						}
						GetTrolleyList getTrolleyList = GsonUtils.parseJSON(json, GetTrolleyList.class);
						TrolleyList trolleyList = getTrolleyList.resData;
						// count is the server's item total, parsed from a string; zero means an
						// empty cart, while a positive count with an empty page means paging has
						// run past the end.
						int count = Integer.parseInt(trolleyList.count);
						if (count > 0) {
							ArrayList<Trolley> list = trolleyList.shopTrolleyList;
							if (list.size() > 0) {
								// Items are appended here in the network callback, but the adapter
								// and title update only when the handler processes message 51.
								listData.addAll(list);
								handler.sendMessage(handler.obtainMessage(51));
							} else {
								handler.sendMessage(handler.obtainMessage(68));
							}
						} else {
							handler.sendMessage(handler.obtainMessage(85));
						}
					} else {
						String errCode = jsonobj.optString("errCode");
						if ("1003".equals(errCode)) {// token过期重新请求
							handler.sendMessage(handler.obtainMessage(17));
						} else {
							showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cleared even after parse errors or error codes, so the next pull-up can try
				// again.
				isloading = false;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				isloading = false;
				handler.sendMessage(handler.obtainMessage(0));
			}
		});
	}

	/**
	 * Fetches a fresh token; on success it stores the token and sends message 34, which restarts
	 * the cart load from page one. A non-zero result code sends no message at all.
	 */
	private void getToken() {
		ShopAreaUtils.getInstance().getToken(this, new VolleyListener() {

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						token = jsonObject.optString("resData");
						handler.sendMessage(handler.obtainMessage(34));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
			}
		});
	}

	/**
	 * Runs the UI updates for network results keyed by msg.what: 0 shows the failure toast, 17
	 * refreshes the token, 34 reloads fully, 51 shows an appended page, 68 reports no more pages
	 * and 85 shows an empty cart.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络请求异常
			case 0:
				showShortToast("网络服务异常！");
				dismLoading();
				break;

			case 17:
				getToken();
				break;

			// 切换token重新发送请求
			case 34:
				// With isCheckAll true, unticking select-all also clears checkMap and resets the
				// total before the reload starts.
				mCheckBoxAll.setChecked(false);
				curPageId = 1;
				isloading = true;
				getTrolleyList();
				break;

			case 51:
				mTitle.setText("购物车(" + listData.size() + ")");
				mAdapter.setList(listData);
				// Because the page number advances only here, the next pull-up asks for the page
				// after the one just shown.
				curPageId++;
				break;

			case 68:
				showShortToast("没有更多数据！");
				break;

			// 购物车为空
			case 85:
				mTitle.setText("购物车(0)");
				mAdapter.clearList();
				showShortToast("购物车还是空的！");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Sums vipPrice times productCount over every selected item; e.g. selected items at 12.5 × 2
	 * and 3.0 × 1 give 28.00 and a button count of 2, while an empty map gives 0.00 and a count of
	 * 0.
	 */
	private void selectList() {
		totalPrice = 0.00;
		int count = 0;
		Trolley item;
		Iterator<Map.Entry<Integer, Trolley>> iter = checkMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Trolley> entry = iter.next();
			item = entry.getValue();
			count++;
			totalPrice += (Float.parseFloat(item.vipPrice) * Integer.parseInt(item.productCount));
		}

		mTotalPrice.setText("总价：￥" + String.format("%.2f", totalPrice));
		mSubmit.setText("结算" + "(" + count + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Checkout needs at least one selection; the map is sent as the shopMap extra,
			// together with the total from the last selectList call.
			if (checkMap != null && !checkMap.isEmpty()) {
				Intent intent = new Intent(this, ShopAddOrderActivity.class);
				intent.putExtra("token", token);
				intent.putExtra("userId", userId);
				intent.putExtra("totalPrice", totalPrice);
				intent.putExtra("shopMap", checkMap);
				// Request code 1016 is matched in onActivityResult.
				startActivityForResult(intent, 1016);
			} else {
				showShortToast("您还未选择商品");
			}
			break;

		case R.id.btn_left:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1018 from that checkout triggers a reload; any other result leaves the
		// cart and its selections unchanged.
		if (requestCode == 1016 && resultCode == 1018) {
			handler.sendMessage(handler.obtainMessage(34));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		//确认删除商品		
		dialog = new PromptDialog(ShopCartActivity.this, R.style.mycall, "确定删除该商品?", "是", "否", new PromptDialog.MyDialogListener() {

			@Override
			public void ok() {
				dialog.dismiss();
				showLoading(false);
				// Same delete path as the swipe menu: success reloads from page one, and other
				// result codes show a toast with the mapped error text.
				ShopAreaUtils.getInstance().deleteTrolleyById(ShopCartActivity.this, token, userId, mAdapter.getItem(position).productSkuId, new VolleyListener() {

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonobj = new JSONObject(json);
							String resCode = jsonobj.optString("resCode");
							if ("0".equals(resCode)) {
								handler.sendMessage(handler.obtainMessage(34));
							}else{
								showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(jsonobj.optString("errCode")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						dismLoading();
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendMessage(handler.obtainMessage(0));				
					}
				});
			}

			@Override
			public void cancel() {
				dialog.dismiss();				
			}
		});
		dialog.show();
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
	
	/**
	 * Renders the activity's copy of the cart with a checkbox per row, and reads and writes the
	 * outer checkMap and select-all box directly.
	 */
	class ShopCartAdapter extends BaseSwipListAdapter {

		private ArrayList<Trolley> mList;
		private Context context;

		public ShopCartAdapter(Context context) {
			this.context = context;
		}

		public void setList(ArrayList<Trolley> list) {
			if (list != null) {
				// A shallow copy, so later appends to listData stay hidden until setList is called
				// again.
				mList = (ArrayList<Trolley>) list.clone();
				notifyDataSetChanged();
			}
		}

		public void clearList() {
			if (mList != null) {
				mList.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Trolley getItem(int position) {
			// mList is null until setList runs, but getCount reports 0 in that case, so the list
			// itself does not ask for rows then.
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Trolley item = getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_shop_cart, null);
				// The holder stores itself as the view's tag, so the new instance need not be kept
				// here.
				new ViewHolder(convertView);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tvName.setText(item.productName);
			ImageLoaderUtils.getInstance().loadShopImage(holder.imgShop, item.smallImg);
			// The description is split on commas into colour and size: red,XL shows the colour
			// label with red, then the size label with XL and a closing bracket; red alone puts
			// only the closing bracket in the second view.
			if (!"".equals(item.attributeOptionsDesc)) {
				String[] str = item.attributeOptionsDesc.split("\\,");
				holder.tvType1.setText("(颜色分类:" + str[0]);
				holder.tvType2.setText(str.length < 2 ? ")" : "尺码:" + str[1] + ")");
			}else {
				holder.tvType1.setText("");
				holder.tvType2.setText("");
			}
			holder.vipPrice.setText(context.getString(R.string.shop_vip_price, item.vipPrice));		
			holder.price.setText(context.getString(R.string.shop_price, item.price));
			holder.count.setText(context.getString(R.string.shop_count, item.productCount));

			// The old listener is removed first, so setting the recycled checkbox's state does not
			// fire it and change checkMap for another position.
			holder.checkBox.setOnCheckedChangeListener(null);
			final Trolley trolley = checkMap.get(position);
			if (trolley != null) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			final int pos = position;
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheckAll = false; // 避免改动全选框时触发全选逻辑

					if (isChecked) {
						checkMap.put(pos, item);
						// Checking the last unchecked row ticks select-all; because isCheckAll is
						// false, its listener leaves checkMap alone.
						if (checkMap.size() == getCount()) {
							mCheckBoxAll.setChecked(true);
						}
					} else {
						checkMap.remove(pos);
						// Unchecking any row unticks select-all without clearing the other
						// selections, for the same reason.
						mCheckBoxAll.setChecked(false);
					}

					isCheckAll = true;
					selectList();
				}
			});

			return convertView;
		}

		@Override
		public boolean getSwipEnableByPosition(int position) {
			return true;
		}
	}

	/**
	 * Row views looked up once per inflated layout; the constructor attaches the holder as the
	 * view's tag, and getView reads it back.
	 */
	class ViewHolder {
		private CheckBox checkBox;
		private ImageView imgShop;
		private TextView tvName;
		private TextView tvType1;
		private TextView tvType2;
		private TextView vipPrice;
		private TextView price;
		private TextView count;

		public ViewHolder(View convertView) {
			checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
			imgShop = (ImageView) convertView.findViewById(R.id.img_shop);
			tvName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			tvType1 = (TextView) convertView.findViewById(R.id.tv_shop_type1);
			tvType2 = (TextView) convertView.findViewById(R.id.tv_shop_type2);
			vipPrice = (TextView) convertView.findViewById(R.id.tv_vip_price);
			price = (TextView) convertView.findViewById(R.id.tv_price);
			count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(this);
		}

	}

}
