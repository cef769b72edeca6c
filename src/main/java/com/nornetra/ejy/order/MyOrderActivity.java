/*
 * Shows the orders of the user whose id arrives in the launching Intent, in a pull-to-refresh list
 * filtered by order state, and lets the user pay, cancel or request a refund for each order.
 * getOrderList fetches one page of ten orders per request into mData. The Handler then advances
 * pages and redraws the list through OrderAdapter, which binds each order and its action buttons.
 * The filter buttons, a pull-down refresh, a returning payment or detail screen, and a successful
 * cancel or refund all reset pages to 1 and reload, while a pull-up asks for the next page. The
 * type argument of getOrderList decides which progress indicator the callback closes afterwards.
 */
package com.nornetra.ejy.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.dialog.PromptDialog.MyDialogListener;
import com.nornetra.ejy.model.GetShopOrders;
import com.nornetra.ejy.model.GetShopOrders.ShopOrder;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {

	// 数据
	private String userId;
	/**
	 * Orders shown by OrderAdapter; a page-1 response replaces them and later pages are appended.
	 */
	private ArrayList<GetShopOrders.ShopOrder> mData = new ArrayList<GetShopOrders.ShopOrder>();
	/**
	 * Next page to request, starting at 1; only message 17 in the Handler advances it, after a
	 * non-empty page was appended, so after the first ten orders arrive it is 2 and the next
	 * pull-up asks for page 2.
	 */
	private int pages = 1;
	// 适配器
	private OrderAdapter mAdapter;
	// 控件
	private ListView mListview;
	private PullToRefreshLayout mPullToRefreshView;
	/**
	 * State filter sent with each list request; empty means all states, and the radio buttons set
	 * "0", "1", "3" or "4", the same codes getView reads from o_state.
	 */
	private String state="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		init();
	}

	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		userId = getIntent().getStringExtra("userId");
		mPullToRefreshView = (PullToRefreshLayout) findViewById(R.id.main_pull_refresh_view);
		mListview = (ListView) findViewById(R.id.listview);
		mAdapter = new OrderAdapter();
		mListview.setAdapter(mAdapter);
		findViewById(R.id.btn_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		RadioGroup group=(RadioGroup) findViewById(R.id.radioGroup);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id keeps the previous filter but still reaches the reload below.
				switch (checkedId) {
				case R.id.radioAll:
					state="";
					break;
				case R.id.radioWait:
					state="0";
					break;
				case R.id.radioComplete:
					state="1";
					break;
				case R.id.radioRefund:
					state="3";
					break;
				case R.id.radioCancel:
					state="4";
					break;
				default:
					break;
				}
				// Clearing and redrawing at once keeps orders of the old filter from showing while
				// the new page loads.
				mData.clear();
				mAdapter.notifyDataSetChanged();
				pages = 1;
				getOrderList("");
			}
		});
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// The "1" type makes the callback end the pull-down indicator instead of
						// the loading dialog.
						pages = 1;
						getOrderList("1");
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// pages is not changed here because it already points past the last page
						// loaded.
						getOrderList("0");
					}
				});
		mListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GetShopOrders.ShopOrder order=mAdapter.getItem(position);
						Intent intent=new Intent(MyOrderActivity.this, OrderDetailActivity.class);
						intent.putExtra("orderNo", order.orderNo);
						intent.putExtra("type", order.o_type);
						// Request code 1040 lets onActivityResult reload the list when the detail
						// screen returns result code 1017.
						startActivityForResult(intent, 1040);
					}

				});
		pages = 1;
		state="";
		getOrderList("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1011 is the code payOrder uses, so the list reloads whatever result the payment screen
		// returns.
		if(requestCode==1011){
			pages = 1;
			getOrderList("");
		}else if(requestCode==1040 && resultCode==1017){
			pages = 1;
			getOrderList("");
		}
	}

	/**
	 * type picks the progress UI: "" shows the loading dialog and later dismisses it, "1" ends a
	 * pull-down refresh and "0" ends a pull-up load; any other value also ends with the dialog
	 * dismissal.
	 */
	private void getOrderList(final String type) {
		if ("".equals(type)) {
			showLoading(false);
		}
		String url="http://orders.example/CarFormat_Server/order/getOrderList";
		Map<String, String> map=new HashMap<String, String>();
		map.put("userId", userId);
		map.put("name", "");
		map.put("clubId", "");
		map.put("type", "");
		map.put("state", state);
		map.put("poiId", "");
		map.put("pages", pages+"");
		map.put("count", "10");
		// The hash is computed over the parameters before it is added itself, then all of them,
		// hash included, go into the query string built by getURL.
		String hash=HttpUtils.getHash(map, "YOUR_HASH_KEY");
		map.put("hash", hash);
		String URL=HttpUtils.getURL(map, url);
		MyVolleyUtils.get(this, URL, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
				// The error path closes the same indicator the request opened, so neither the
				// layout nor the dialog stays stuck.
				if("1".equals(type))
					mPullToRefreshView.refreshFinish(0);
				else if("0".equals(type))
					mPullToRefreshView.loadmoreFinish(0);
				else 
					dismLoading();
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj=new JSONObject(json);
					String resCode=jsonObj.optString("resCode");
					if("0".equals(resCode)){
						if(pages==1){
							mData.clear();
						}
						GetShopOrders getShopOrders=GsonUtils.parseJSON(json, GetShopOrders.class);
						// A count of zero or less leads to message 51 (no orders); a positive
						// count with an empty list means the page is past the end, message 34.
						if(getShopOrders.resData.count>0){
							ArrayList<ShopOrder> list=getShopOrders.resData.list;
							if(!list.isEmpty()){
								mData.addAll(list);
								// Data is appended here, but the redraw and pages++ wait until the
								// Handler handles message 17.
								handler.sendMessage(handler.obtainMessage(17));
							}else{
								handler.sendMessage(handler.obtainMessage(34));
							}
						}else{
							handler.sendMessage(handler.obtainMessage(51));
						}
					}else{
						// A non-zero resCode leaves mData and pages unchanged and shows the text
						// ErrCodeUtils maps from errCode.
						showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, server error and unparsable JSON alike.
				if("1".equals(type))
					mPullToRefreshView.refreshFinish(0);
				else if("0".equals(type))
					mPullToRefreshView.loadmoreFinish(0);
				else 
					dismLoading();
			}
			
		});
	}
	
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that constructs
	 * the activity; it handles 17 (page appended), 34 (no further page) and 51 (no orders).
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				pages++;
				mAdapter.notifyDataSetChanged();
				break;
			case 34: //没有更多数据
				showShortToast("没有更多数据！");
				break;
			case 51:
				showShortToast("暂无订单");
				break;
			default:
				break;
			}
		};
	};
	
	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public ShopOrder getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 获取数据
			final ShopOrder item = getItem(position);
			// 加载布局并获取View对象
			if (convertView == null) {
				// The ViewHolder constructor stores itself as the view's tag, so the new instance
				// need not be kept; getTag below fetches it for new and recycled rows alike.
				convertView = getLayoutInflater()
						.inflate(R.layout.list_item_of_order, null);
				new ViewHolder(convertView);
			}
			// 获取ViewHolder
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// 设置数据到View对象
			holder.tvOrderId.setText(item.orderNo);
			holder.tvTime.setText(item.createDate);
			// totalPrice is rounded to two decimals before going into the price string, e.g. 12.5
			// becomes "12.50".
			holder.tvTotal.setText(getString(R.string.price, String.format("%.2f", item.totalPrice)));
			// Text, visibility and listeners are set on every bind because a recycled row may
			// still carry the buttons of another order's state.
			switch (item.o_state) {
			case 0:
				holder.tvStatue.setText("待付款");
				holder.btnOrder.setText("取消订单");
				holder.btnOrder.setVisibility(View.VISIBLE);
				holder.btnPay.setVisibility(View.VISIBLE);
				holder.btnOrder.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteDialog(item);
					}
				});
				holder.btnPay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						payOrder(item);
					}
				});
				break;
			case 1:
				holder.tvStatue.setText("已支付");
				holder.btnOrder.setText("申请退款");
				holder.btnOrder.setVisibility(View.VISIBLE);
				holder.btnPay.setVisibility(View.GONE);
				holder.btnOrder.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelDialog(item);
					}
				});
				break;
			case 2:
				holder.tvStatue.setText("申请退款中");
				holder.btnOrder.setVisibility(View.GONE);
				holder.btnPay.setVisibility(View.GONE);
				break;
			case 3:
				holder.tvStatue.setText("已退款");
				holder.btnOrder.setVisibility(View.GONE);
				holder.btnPay.setVisibility(View.GONE);
				break;
			case 4:
				holder.tvStatue.setText("已取消");
				holder.btnOrder.setVisibility(View.GONE);
				holder.btnPay.setVisibility(View.GONE);
				break;
			}
			holder.tvShop.setText(item.o_name);
			switch (item.o_type) {
			case 0:
				// Type 0 shows adultSum plus childSum parsed as integers, e.g. "2" and "1" give 3;
				// both must hold decimal integers or parseInt throws NumberFormatException.
				holder.tvNumber.setText(String.valueOf(Integer.parseInt(item.adultSum)+Integer.parseInt(item.childSum)));
				break;
			case 1:
				holder.tvNumber.setText(item.poiCount);
				break;
			case 2:
				holder.tvNumber.setText(item.poiCount);
			default:
				break;
			}
			return convertView;
		}
	}
	
	/**
	 * Kept in a field so the listener, built before the assignment, can dismiss the dialog; the
	 * field is read at click time.
	 */
	private Dialog cancelDialog;
	//退款提示
	private void cancelDialog(final ShopOrder order){
		cancelDialog=new PromptDialog(MyOrderActivity.this, R.style.mycall, "你是否要申请退款？", "是", "否",
				new MyDialogListener() {

					@Override
					public void ok() {
						cancelDialog.dismiss();
						refundOrder(order);
					}

					@Override
					public void cancel() {
						cancelDialog.dismiss();
					}

				});
		cancelDialog.show();
	}
	
	/**
	 * Same pattern as cancelDialog, leading to delOrder instead of refundOrder.
	 */
	private Dialog deleteDialog;
	//删除提示
	private void deleteDialog(final ShopOrder order){
		deleteDialog=new PromptDialog(MyOrderActivity.this, R.style.mycall, "你是否要取消该订单？", "是", "否",
				new MyDialogListener() {

					@Override
					public void ok() {
						deleteDialog.dismiss();
						delOrder(order);
					}

					@Override
					public void cancel() {
						deleteDialog.dismiss();
					}

				});
		deleteDialog.show();
	}
	
	//Holder模式，用于显示列表
	class ViewHolder {
		TextView tvOrderId;
		TextView tvStatue;
		TextView tvShop;
		TextView tvTime;
		TextView tvNumber;
		TextView tvTotal;
		TextView btnOrder;
		TextView btnPay;

		public ViewHolder(View convertView) {
			tvOrderId = (TextView) convertView.findViewById(R.id.tvOrderId);
			tvStatue = (TextView) convertView.findViewById(R.id.tvStatue);
			tvShop = (TextView) convertView.findViewById(R.id.tvShop);
			tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
			btnOrder = (TextView) convertView.findViewById(R.id.btnOrder);
			btnPay = (TextView) convertView.findViewById(R.id.btnPay);
			convertView.setTag(this);
		}
	}
	
	/**
	 * Starts the payment screen with request code 1011, so onActivityResult reloads page 1 when it
	 * returns.
	 */
	private void payOrder(GetShopOrders.ShopOrder order){
		Intent payIntent=new Intent(MyOrderActivity.this, PaymentActivity.class);
		// The price goes as plain String.valueOf text, not in the two-decimal form shown in the
		// list.
		payIntent.putExtra("tPrice", String.valueOf(order.totalPrice));
		switch (order.o_type) {
		case 0:
			payIntent.putExtra("formatName", order.o_name);
			break;
		case 1:
			payIntent.putExtra("formatName", order.o_name);
			break;
		case 2:
			// Type 2 takes the payment title from poiItemDesc; types 0 and 1 use o_name, and other
			// types send none.
			payIntent.putExtra("formatName", order.poiItemDesc);
		default:
			break;
		}
		payIntent.putExtra("orderNO", order.orderNo);
		payIntent.putExtra("type", order.o_type);
		startActivityForResult(payIntent, 1011);
	}
	
	/**
	 * Posts a refund request for one order; on resCode "0" it reloads page 1 with the current
	 * filter so the order shows its new state, otherwise it shows the mapped error.
	 */
	private void refundOrder(final GetShopOrders.ShopOrder order){
		showLoading(false);
		String url="http://orders.example/CarFormat_Server/order/refundOrder";
		Map<String, String> map=new HashMap<String, String>();
		map.put("userId", userId);
		map.put("type", String.valueOf(order.o_type));
		map.put("orderNo", order.orderNo);
		
		// Signed with the same hash helper as the list request, over userId, type and orderNo
		// only.
		String hash=HttpUtils.getHash(map, "YOUR_HASH_KEY");
		map.put("hash", hash);
		
		MyVolleyUtils.post(this, url, map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
				showShortToast("网络服务异常");
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj=new JSONObject(json);
					String resCode=jsonObj.optString("resCode");
					if("0".equals(resCode)){
						showShortToast("申请退款成功");
						pages = 1;
						getOrderList("");
					}else{
						showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, server error and bad JSON, closing the dialog shown at
				// the start.
				dismLoading();
			}
		});
	}
	
	/**
	 * Cancels an unpaid order with the same signing, response handling and page-1 reload as
	 * refundOrder, but against the delOrder endpoint.
	 */
	private void delOrder(final GetShopOrders.ShopOrder order){
		showLoading(false);
		String url="http://orders.example/CarFormat_Server/order/delOrder";
		Map<String, String> map=new HashMap<String, String>();
		map.put("userId", userId);
		map.put("type", String.valueOf(order.o_type));
		map.put("orderNo", order.orderNo);
		
		String hash=HttpUtils.getHash(map, "YOUR_HASH_KEY");
		map.put("hash", hash);
		
		MyVolleyUtils.post(this, url, map, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
				showShortToast("网络服务异常");
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj=new JSONObject(json);
					String resCode=jsonObj.optString("resCode");
					if("0".equals(resCode)){
						showShortToast("取消订单成功");
						pages = 1;
						getOrderList("");
					}else{
						showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}
	
}
