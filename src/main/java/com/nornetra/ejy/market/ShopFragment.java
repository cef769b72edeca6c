/*
 * Shows one shop's products as a paged, pull-to-refresh list and opens a detail screen for a
 * tapped product. init reads the token and shopId from the fragment arguments. It then either
 * shows the cached first page for that shop or requests page 1. getProductList sends the request
 * through ShopAreaUtils, and its callbacks only fill listData and post numbered messages. handler
 * turns those messages into adapter updates, page advances, token renewal and toasts. The
 * callbacks, the handler and the refresh and load-more listeners all share curPageId, listData and
 * isCache.
 */
package com.nornetra.ejy.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragment;
import com.nornetra.ejy.model.GetProductList;
import com.nornetra.ejy.model.ProductList;
import com.nornetra.ejy.order.Product;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.ShopAreaUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.pulltorefresh.PullToRefreshLayout;
import com.nornetra.pulltorefresh.PullableListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {

	private View mLayout;
	/**
	 * Kept from onCreateView because the adapter inflates its rows with it.
	 */
	private LayoutInflater mInflater;
	private PullableListView mListView;
	private PullToRefreshLayout pullToRefreshLayout;

	private ACache mCache;
	private ShopAreaAdapter mAdapter;
	private TextView mBtnClass, mBtnPrice;

	/**
	 * Rows gathered so far across pages; the adapter shows a copy of this list, replaced on each
	 * message 17.
	 */
	private ArrayList<Product> listData = new ArrayList<Product>();

	/**
	 * Next page to request, starting at 1. It advances only when a page with rows arrives, so
	 * after page 1 succeeds a load-more asks for page 2. Page 1 is also the only page that clears
	 * listData and writes the cache.
	 */
	private int curPageId = 1;
	private int pageSize = 10;

	private String token;
	private String shopId;
	private String shopTypeId = "";
	private String shopTypeSubId = "";
	private String productName = "";
	private String priceSort = "1";//1，价格从低到高，2，价格从高到低
	private int mPosition = -1;

	/**
	 * Set when the rows on screen came from the cache; message 17 clears it and then silently
	 * fetches the following page.
	 */
	private boolean isCache = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are built only while no rows are held; once listData has rows, the kept mLayout,
		// detached in onDestroyView, is returned unchanged.
		if (listData == null || listData.size() < 1) {
			if (mLayout == null) {
				mInflater = inflater;
				mLayout = inflater.inflate(R.layout.fragment_shop, container, false);
			}
			init();
		}
		return mLayout;
	}

	@Override
	public void init() {

		mBtnClass = (TextView) mLayout.findViewById(R.id.btn_shop_classification);
		mBtnPrice = (TextView) mLayout.findViewById(R.id.btn_shop_price);

		pullToRefreshLayout = (PullToRefreshLayout) mLayout.findViewById(R.id.refresh_view);
		mListView = (PullableListView) mLayout.findViewById(R.id.listview_shop);

		mCache = ACache.get(getActivity());

		// The arguments must be set, since mData is used without a null check.
		Bundle mData = getArguments();
		mPosition = mData.getInt("position");

		token = mData.getString("token");
		shopId = mData.getString("shopId");

		mAdapter = new ShopAreaAdapter();
		mListView.setAdapter(mAdapter);

		// Only the first page of each shop is stored, under the same key that getProductList
		// writes.
		listData = (ArrayList<Product>) mCache.getAsObject("getProductList" + shopId);
		if (listData != null && !listData.isEmpty()) {
			isCache = true;
			mAdapter.setList(listData);
		}
		else {
			listData = new ArrayList<Product>();
			curPageId = 1;
			// An empty type asks for a silent load, which finishes no spinner and toasts no server
			// error.
			getProductList("");
		}

		mBtnClass.setOnClickListener(this);
		mBtnPrice.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		pullToRefreshLayout.setOnRefreshListener(this);
	}

	/**
	 * type selects how the pull-to-refresh widget is closed: "1" ends a refresh, "0" ends a
	 * load-more, and any other value such as "" touches neither. The request carries the current
	 * filters, priceSort, curPageId and pageSize.
	 */
	private void getProductList(final String type) {
		ShopAreaUtils
				.getInstance()
				.getProductList(getActivity(), token, shopId, shopTypeId, shopTypeSubId,
						productName, "", priceSort, curPageId, pageSize, new VolleyListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A network failure is toasted through message 153 and still
								// closes any open spinner.
								handler.sendMessage(handler.obtainMessage(153));
								if ("1".equals(type)) {
									pullToRefreshLayout.refreshFinish(0);
								}
								if ("0".equals(type)) {
									pullToRefreshLayout.loadmoreFinish(0);
								}
							}

							@Override
							public void onResponse(String json) {
								try {
									JSONObject jsonobj = new JSONObject(json);
									String resCode = jsonobj.optString("resCode");
									// A resCode of "0" means success. On page 1 the old rows are
									// dropped first, so a refresh replaces the list instead of
									// appending to it.
									if ("0".equals(resCode)) {
										if (curPageId == 1)
											listData.clear();
										
										GetProductList getProductList = GsonUtils.parseJSON(json, GetProductList.class);
										ProductList resData = getProductList.getResData();
										// A count of 0 posts message 51, which empties the
										// adapter. A positive count with an empty page posts 68,
										// the no-more-rows case that load-more reaches past the
										// last page.
										int count = Integer.parseInt(resData.getCount());
										if (count > 0) {
											ArrayList<Product> list = resData.getProductList();
											if (list.size() > 0) {
												if (curPageId == 1) {
													// Only page 1 is cached, with a time argument of
													// 86400, so the next init for this shopId can show
													// it at once.
													mCache.put("getProductList" + shopId, list, 86400);
												}
												listData.addAll(list);
												handler.sendMessage(handler.obtainMessage(17));
											}
											else {
												handler.sendMessage(handler.obtainMessage(68));
											}
										}
										else {
											handler.sendMessage(handler.obtainMessage(51));
										}

									}
									else {
										String errCode = jsonobj.optString("errCode");
										// errCode "1003" starts token renewal through message 0;
										// getToken then posts 34, which restarts from page 1 with
										// the new token.
										if ("1003".equals(errCode)) {
											handler.sendMessage(handler.obtainMessage(0));
										}
										else {
											// Other server errors are toasted only for pull
											// actions, so a silent load fails quietly.
											if(!"".equals(type))
												showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(51));
								}

								// The spinner is closed after the reply whatever its result code
								// was.
								if ("1".equals(type)) {
									pullToRefreshLayout.refreshFinish(0);
								}
								if ("0".equals(type)) {
									pullToRefreshLayout.loadmoreFinish(0);
								}
							}
						});

	}

	private void getToken() {

		ShopAreaUtils.getInstance().getToken(getActivity(), new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(153));
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						// On success resData is the token string itself; any other resCode keeps
						// the old token and posts nothing.
						token = jsonObject.optString("resData");
						handler.sendMessage(handler.obtainMessage(34));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onDestroyView() {
		// Detaching the kept layout lets onCreateView return the same View for a new container,
		// since a View still attached to a parent cannot be added to another.
		ViewGroup parent = (ViewGroup) mLayout.getParent();
		parent.removeView(mLayout);
		super.onDestroyView();

	}

	/**
	 * The no-argument Handler runs on the looper of the thread that created the fragment, so the
	 * network callbacks reach the adapter and toasts through it. Code 0 renews the token, 17 shows
	 * rows and advances the page, 34 restarts from page 1, 51 clears the list, 68 reports no more
	 * rows and 153 reports a network error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getToken();
				break;
			case 17:
				mAdapter.setList(listData);
				curPageId++;
				// Example: after a cached start, curPageId is 1 and a load-more fetches page 1
				// again. This case raises curPageId to 2, clears isCache and silently fetches page
				// 2.
				if (isCache) {
					isCache = false;
					getProductList("");
				}
				break;
			case 34:
				curPageId = 1;
				getProductList("");
				break;
			case 51:
				mAdapter.clearList();
				isCache = false;
				showShortToast("获取商品数据失败！");
				break;
			case 68:
				showShortToast("无更多商品！");
				break;
			case 153:
				showShortToast("网络服务异常！");
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Holds its own copy of the rows, so callbacks can change listData without the ListView seeing
	 * it before the next setList.
	 */
	class ShopAreaAdapter extends BaseAdapter {
		private ArrayList<Product> mList;

		public void setList(ArrayList<Product> list) {
			if(list != null){
				// The clone is shallow: the Product objects are shared and only the list is
				// copied. A null list is ignored and the old rows stay.
				mList = (ArrayList<Product>) list.clone();
				notifyDataSetChanged();
			}
		}

		public ShopAreaAdapter() {
		}

		public void clearList() {
			if (mList != null)
				mList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports no rows until setList has received a list.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Product getItem(int position) {

			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Product item = getItem(position);

			// The ViewHolder constructor stores itself as the view's tag, so the getTag below
			// finds it for new and recycled rows alike.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.area_su_fruit_child, null);

				new ViewHolder(convertView);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.s_name.setText(item.getProductName());
			holder.price1.setText("￥" + item.getVipPrice());
			holder.price2.setText("￥" + item.getPrice());
			holder.buy_number.setText(item.getVolume() + "人付款");
			holder.buy_Introduction.setText(item.getIsFreight());

			// With a null or empty URL, nothing is loaded, and the row's image is cleared.
			holder.image.setTag(item.getSmallImg());

			if (item.getSmallImg() != null && !"".equals(item.getSmallImg())) {
				ImageLoaderUtils.getInstance().loadShopImage(holder.image, item.getSmallImg());
			}
			else {
				holder.image.setImageDrawable(null);
			}

			return convertView;
		}
	}

	class ViewHolder {
		ImageView image;
		TextView s_name, price1, price2, buy_number, buy_Introduction;

		public ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.shops_item_imgView);
			s_name = (TextView) view.findViewById(R.id.s_name);
			price1 = (TextView) view.findViewById(R.id.price1);
			price2 = (TextView) view.findViewById(R.id.price2);
			buy_number = (TextView) view.findViewById(R.id.buy_number);
			buy_Introduction = (TextView) view.findViewById(R.id.buy_Introduction);

			view.setTag(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), CommodityDetailsActivity.class);
		intent.putExtra("token", token);
		intent.putExtra("productId", listData.get(position).getProductId());
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A refresh restarts at page 1 and clears isCache, so the reply replaces the list and then
		// only advances the page.
		isCache = false;
		curPageId = 1;
		getProductList("1");
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Load-more requests curPageId, which the last page that had rows already advanced.
		getProductList("0");
	}
}
