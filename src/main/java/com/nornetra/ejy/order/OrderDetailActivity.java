/*
 * Shows one order's details and lets the user cancel, refund or pay for it. init reads the order
 * number and a type code from the launching Intent, then getOrder fetches the order. The response
 * fills the header views and the shared items list behind ItemAdapter, and stores state, which
 * decides the status text, which buttons show and what btnOrder does. Only type 0 (OrderLineInfo)
 * and type 2 (OrderPOIInfo) are rendered. The confirm dialogs lead to refundOrder or delOrder,
 * which close the screen with result 1017 on success; payOrder hands off to PaymentActivity.
 */
package com.nornetra.ejy.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.dialog.PromptInforDialog;
import com.nornetra.ejy.home.model.PoiOrderVisitor;
import com.nornetra.ejy.home.scenery.model.OrderItem;
import com.nornetra.ejy.home.scenery.model.OrderLineInfo;
import com.nornetra.ejy.home.scenery.model.OrderPOIInfo;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView tvName;
	private TextView tvStatue;
	private TextView tvOrderId;
	private TextView tvTime;
	private TextView tvCustomer;
	private TextView tvPhone;
	private TextView tvPayType;
	private TextView tvRemark;
	private TextView tvPrice;
	private TextView btnPay;
	private TextView btnOrder;
	private ListView mListView;
	private LinearLayout layoutPeople;
	private ListView itemListView;
	
	/**
	 * Both come from the launching Intent and are sent with every request; type defaults to 0 when
	 * the extra is absent.
	 */
	private String orderNo;
	private short type;	
	
	private String userId;
	/**
	 * Status code from the last successful getOrder (0 to 4, see the switch below); it stays 0
	 * until a response sets it, and onClick reads it to choose refund or cancel.
	 */
	private short state;
	
	private ItemAdapter mAdapter;
	private OrderLineInfo lineOrderInfo;
	private OrderPOIInfo poiOrderInfo;
	
	/**
	 * Backing list for ItemAdapter, rebuilt in place on each successful getOrder so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<OrderItem> items = new ArrayList<OrderItem>();
	
	/**
	 * Held in fields so each dialog's own listener can dismiss it; each show method replaces the
	 * previous instance.
	 */
	private Dialog telDialog;
	private Dialog cancelDialog;
	private Dialog deleteDialog;
	private Dialog inforDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		init();
	}
	
	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderNo");
		type = intent.getShortExtra("type", (short)0);
		userId = SharedPreferencesUtil.getUserId(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvStatue = (TextView) findViewById(R.id.tvStatue);
		btnOrder = (TextView) findViewById(R.id.btnOrder);
		btnPay = (TextView) findViewById(R.id.btnPay);
		
		mListView = (ListView) findViewById(R.id.listView);
		layoutPeople = (LinearLayout) findViewById(R.id.layoutPeople);
		itemListView = (ListView) findViewById(R.id.itemListView);
		
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvOrderId = (TextView) findViewById(R.id.tvOrderId);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvCustomer = (TextView) findViewById(R.id.tvCustomer);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvPayType = (TextView) findViewById(R.id.tvPayType);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		
		mAdapter = new ItemAdapter();
		mListView.setAdapter(mAdapter);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		btnOrder.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		getOrder();
	}
	
	private void getOrder(){
		showLoading(false);
		String url = "http://api.example/CarFormat_Server/order/getOrderInfo";
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderNo", orderNo);
		map.put("type", String.valueOf(type));
		
		// The hash is computed over the parameters before it is added, so the "hash" entry is not
		// part of its own input; for this GET the whole map, hash included, goes into the query
		// string.
		String hash = HttpUtils.getHash(map, "YOUR_HASH_SECRET");
		map.put("hash", hash);
		url = HttpUtils.getURL(map, url);
		
		MyVolleyUtils.get(OrderDetailActivity.this, url, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {				
				showShortToast("网络服务异常");
				dismLoading();
			}
			
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						String payType;
						// Clearing first means a repeated load replaces rows instead of appending
						// duplicates.
						items.clear();
						// Line orders get rows for adults and children only when their count is
						// nonzero, then one row per extra item, then an always-present coupon row
						// and the trip-date row; e.g. adultSum 2, childSum 0 and one extra item
						// give four rows: adult, extra, coupon, date.
						if (type == 0) {
							lineOrderInfo = GsonUtils.parseJSON(jsonObj.optJSONObject("resData").toString(), OrderLineInfo.class);
							layoutPeople.setVisibility(View.GONE);
							if (lineOrderInfo.adultSum != 0) {
								items.add(new OrderItem("成人", lineOrderInfo.adultSum, lineOrderInfo.adultPrice));
							}							
							if (lineOrderInfo.childSum != 0) {
								items.add(new OrderItem("儿童", lineOrderInfo.childSum, lineOrderInfo.childPrice));
							}							
							for (OrderLineInfo.OrderLineItem item : lineOrderInfo.item) {
								items.add(new OrderItem(item.item_name, item.num, item.days, item.unit, item.total));
							}
							items.add(new OrderItem("优惠券抵扣", lineOrderInfo.discount_amount));
							tvName.setText(lineOrderInfo.formatName);
							tvPrice.setText(getString(R.string.price, String.format("%.2f",lineOrderInfo.totalPrice)));
							tvOrderId.setText(lineOrderInfo.orderNo);
							tvTime.setText(lineOrderInfo.createDate);
							tvCustomer.setText(lineOrderInfo.userName);
							tvPhone.setText(lineOrderInfo.userTel);
							tvRemark.setText(lineOrderInfo.userDesc);
							items.add(new OrderItem("行程时间：", lineOrderInfo.startDate+" 至 "+lineOrderInfo.endDate));
							state = lineOrderInfo.state;
							payType = lineOrderInfo.payType;
						}else if(type == 2){
							poiOrderInfo = GsonUtils.parseJSON(jsonObj.optJSONObject("resData").toString(), OrderPOIInfo.class);
							if (poiOrderInfo.touristList == null || poiOrderInfo.touristList.isEmpty()) {
								layoutPeople.setVisibility(View.GONE);
							}else {
								layoutPeople.setVisibility(View.VISIBLE);
								itemListView.setAdapter(new PeopleAdapter());
							}
							items.add(new OrderItem(poiOrderInfo.itemDesc, poiOrderInfo.countNo,poiOrderInfo.totalPrice));
							tvName.setText(poiOrderInfo.poiName);
							tvPrice.setText(getString(R.string.price, String.format("%.2f",poiOrderInfo.totalPrice)));
							tvOrderId.setText(poiOrderInfo.orderId);
							tvTime.setText(poiOrderInfo.orderDate);
							tvCustomer.setText(poiOrderInfo.name);
							tvPhone.setText(poiOrderInfo.phone);
							tvRemark.setText(poiOrderInfo.orderDesc);
							items.add(new OrderItem("行程时间：", poiOrderInfo.beginDate+" 至 "+poiOrderInfo.endDate));
							state = poiOrderInfo.state;
							payType = poiOrderInfo.payType;
						}else {
							dismLoading();
							return;
						}
						// Status mapping per the comment below: 0 shows both buttons with btnOrder
						// as cancel, 1 shows only btnOrder as refund, 2 to 4 hide both, and any
						// other value leaves the views as they were.
						mAdapter.notifyDataSetChanged();
//						0待支付，1已支付，2申请退款中，3已退款，4已取消
						switch (state) {
						case 0:
							tvStatue.setText("待支付");
							btnOrder.setText("取消订单");
							btnOrder.setVisibility(View.VISIBLE);
							btnPay.setVisibility(View.VISIBLE);
							break;
						case 1:
							tvStatue.setText("已支付");
							btnOrder.setText("申请退款");
							btnOrder.setVisibility(View.VISIBLE);
							btnPay.setVisibility(View.GONE);
							break;
						case 2:
							tvStatue.setText("申请退款中");
							btnOrder.setVisibility(View.GONE);
							btnPay.setVisibility(View.GONE);
							break;
						case 3:
							tvStatue.setText("已退款");
							btnOrder.setVisibility(View.GONE);
							btnPay.setVisibility(View.GONE);
							break;
						case 4:
							tvStatue.setText("已取消");
							btnOrder.setVisibility(View.GONE);
							btnPay.setVisibility(View.GONE);
							break;

						default:
							break;
						}
						// Pay-type codes "0", "1" and "2" map to three fixed labels; any other
						// value, including a missing one, clears the field.
						if ("0".equals(payType)) {
							tvPayType.setText("支付宝");
						}else {
							if ("1".equals(payType)) {
								tvPayType.setText("微信");
							}else if ("2".equals(payType)) {
								tvPayType.setText("银行卡");
							}else {
								tvPayType.setText("");
							}
						}
					}else {
						// A non-"0" resCode leaves the views untouched and only shows the message
						// looked up from errCode.
						showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// dismLoading below runs after every parse outcome, so the loading indicator
					// never stays up after a response.
					showShortToast("网络服务异常");
				}
				dismLoading();
			}
		});
	}
	
	/**
	 * Sends userId, type and orderNo as a signed POST; only offered from cancelDialog when state
	 * is 1.
	 */
	private void refundOrder() {
		showLoading(false);
		String url = "http://api.example/CarFormat_Server/order/refundOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("type", String.valueOf(type));
		map.put("orderNo", orderNo);
		
		String hash = HttpUtils.getHash(map, "YOUR_HASH_SECRET");
		map.put("hash", hash);
		MyVolleyUtils.post(OrderDetailActivity.this, url, map, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
				showShortToast("网络服务异常");
			}
			
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					// Result 1017 tells the caller the order changed before this screen closes;
					// delOrder uses the same code.
					if ("0".equals(resCode)) {
						showShortToast("申请退款成功");
						setResult(1017);
						finish();
					}else {
						String errCode = jsonObj.optString("errCode");
						// Error code 3011 opens the info dialog with a call option; other codes
						// show their mapped message as a toast.
						if ("3011".equals(errCode)) {
							showInforDialog();
						}else {
							showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
						}						
					}
				} catch (JSONException e) {
					// A parse failure here is only logged, with no toast, unlike getOrder.
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}
	
	/**
	 * Same signed-POST pattern as refundOrder, reached from deleteDialog when state is 0.
	 */
	private void delOrder() {
		showLoading(false);
		String url = "http://api.example/CarFormat_Server/order/delOrder";
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", userId);
		map.put("type", String.valueOf(type));
		map.put("orderNo", orderNo);
		
		String hash = HttpUtils.getHash(map, "YOUR_HASH_SECRET");
		map.put("hash", hash);
		MyVolleyUtils.post(OrderDetailActivity.this, url, map, new VolleyListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
				showShortToast("网络服务异常");
			}
			
			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						showShortToast("取消订单成功");
						setResult(1017);
						finish();
					}else {
						showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}
	
	/**
	 * Uses whichever model the last load filled; if it is still null, nothing starts. The price is
	 * passed as a String, and PaymentActivity returns under request code 1011.
	 */
	private void payOrder(){
		Intent payIntent = new Intent(this, PaymentActivity.class);
		switch (type) {
		case 0:
			if (lineOrderInfo != null) {
				payIntent.putExtra("tPrice", String.valueOf(lineOrderInfo.totalPrice));
				payIntent.putExtra("formatName", lineOrderInfo.formatName);
				payIntent.putExtra("orderNO", orderNo);
				// type is a short field, so the extra is stored as a short and must be read back
				// with getShortExtra.
				payIntent.putExtra("type", type);
				startActivityForResult(payIntent, 1011);
			}
			break;

		case 2:
			if (poiOrderInfo != null) {
				payIntent.putExtra("tPrice", String.valueOf(poiOrderInfo.totalPrice));
				payIntent.putExtra("formatName", poiOrderInfo.poiName);
				payIntent.putExtra("orderNO", orderNo);
				payIntent.putExtra("type", type);
				startActivityForResult(payIntent, 1011);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The action bar's left button closes the screen and its right one offers the service number.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			showTelDialog();
			break;
		case R.id.btnOrder:
			// btnOrder has two meanings tied to state: 1 asks for a refund, 0 asks to cancel, any
			// other state does nothing.
			if (state == 1) {
				cancelDialog();
			}else if(state == 0){
				deleteDialog();
			}
			break;
		case R.id.btnPay:
			payOrder();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The body is HTML markup passed to PromptInforDialog; "拨打" dials the number from
	 * R.string.service_tel, not the one shown in the markup.
	 */
	public void showInforDialog() {
		inforDialog = new PromptInforDialog(this, R.style.mycall, "退款失败",
				"<font color='#666666' size='30'>&nbsp;&nbsp;&nbsp;&nbsp;详情请看购票须知，如有其他问题请致电</font>"
				+"<font color='#666666' size='30'><nobr>客服：</nobr></font>"
						+ "<font color='#2b82ec' size='30'><nobr><u>400-000-0000</u></nobr></font>", "拨打", "取消",
				new PromptInforDialog.MyDialogListener() {
					@Override
					public void ok() {
						inforDialog.dismiss();
						// ACTION_CALL starts the call directly instead of opening the dialer with
						// the number filled in.
						Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ getResources().getString(R.string.service_tel)));
						startActivity(callIntent);
					}

					@Override
					public void cancel() {
						inforDialog.dismiss();
					}

				});
		inforDialog.show();
	}
	
	/**
	 * Shows the service number from resources and dials it on confirm, like the info dialog's
	 * confirm.
	 */
	public void showTelDialog() {
		telDialog = new PromptDialog(this, R.style.mycall,
				getResources().getString(R.string.service_tel), "拨打", "取消",
				new PromptDialog.MyDialogListener() {
					@Override
					public void ok() {
						telDialog.dismiss();
						Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ getResources().getString(R.string.service_tel)));
						startActivity(callIntent);
					}

					@Override
					public void cancel() {
						telDialog.dismiss();
					}

				});
		telDialog.show();
	}
	
	/**
	 * Despite its name, this confirms a refund request and calls refundOrder on "是".
	 */
	public void cancelDialog(){
		cancelDialog = new PromptDialog(OrderDetailActivity.this, R.style.mycall, "你是否要申请退款？", "是", "否", 
				new PromptDialog.MyDialogListener() {
					@Override
					public void ok() {
						cancelDialog.dismiss();
						refundOrder();
					}
					@Override
					public void cancel() {
						cancelDialog.dismiss();
					}
				});
		cancelDialog.show();
	}
	
	/**
	 * Confirms cancelling an unpaid order; "是" calls delOrder, which posts the order number and
	 * type.
	 */
	public void deleteDialog(){
		deleteDialog = new PromptDialog(OrderDetailActivity.this, R.style.mycall, "你是否要取消该订单？", "是", "否", 
				new PromptDialog.MyDialogListener() {
					@Override
					public void ok() {
						deleteDialog.dismiss();
						delOrder();
					}
					@Override
					public void cancel() {
						deleteDialog.dismiss();;
					}
				});
		deleteDialog.show();
	}
	
//	出游人adapter
	class PeopleAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Returns 0 while no POI order is loaded or it has no touristList, so the list can be
			// attached early.
			return poiOrderInfo == null ? 0: poiOrderInfo.touristList == null ? 0: poiOrderInfo.touristList.size();
		}

		@Override
		public PoiOrderVisitor getItem(int position) {
			PoiOrderVisitor item = null;
			try {
				// A null model or list, or an index out of range, makes this return null instead
				// of throwing.
				item = poiOrderInfo == null ? null: poiOrderInfo.touristList == null ? null:poiOrderInfo.touristList.get(position);
			} catch (IndexOutOfBoundsException e) {
//				越界时返回 null
			}
			return item;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PoiOrderVisitor item = getItem(position);
			PeopleViewHolder holder = null;
			// Only a fresh view is inflated and given a holder; the holder constructor stores
			// itself as the tag, so the getTag read below works for new and recycled views alike.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.list_item_of_order_people_ticket, null);
				holder = new PeopleViewHolder(convertView);
			}
			holder = (PeopleViewHolder) convertView.getTag();
			// One-digit numbers get a space before them so labels keep the same width: position 0
			// shows a space and 1, position 9 shows 10 with no space.
			holder.itemName.setText("出游人"+(position < 9 ? " " : "" )+(position+1) +"：");
			holder.tvName.setText(item.visitName);
			holder.tvIdCard.setText(item.visitCerno);
			return convertView;
		}
	}
	
//	出游人ViewHolder
	class PeopleViewHolder{
		TextView itemName;
		TextView tvName;
		TextView tvIdCard;
		/**
		 * Stores itself as the view's tag so getView can fetch the bound TextViews without looking
		 * them up again.
		 */
		PeopleViewHolder(View convertView){
			itemName = (TextView) convertView.findViewById(R.id.itemName);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvIdCard = (TextView) convertView.findViewById(R.id.tvIdCard);
			convertView.setTag(this);
		}
	}
	
	/**
	 * Renders items with one of four layouts chosen by OrderItem.type: 1, 2, 3, or a default for
	 * any other value.
	 */
	class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The null check is defensive; items is set at construction and never reassigned.
			return items == null ? 0 : items.size();
		}

		@Override
		public OrderItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// ListView only recycles views between rows of the same view type, and getItemViewType
			// must return a value from 0 to 3, so every OrderItem.type must stay in that range.
			return 4;
		}
		
		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderItem item = getItem(position);
			ViewHolder holder = null;
			// The layout is picked only when inflating; a recycled convertView already matches
			// item.type because ListView reuses views by view type.
			if(convertView==null){
				switch (item.type) {
				case 1:
					convertView = getLayoutInflater().inflate(R.layout.list_item_of_order_details_additional_item, null);
					break;
					
				case 2:
					convertView = getLayoutInflater().inflate(R.layout.list_item_of_order_details_date_item, null);
					break;
					
				case 3:
					convertView = getLayoutInflater().inflate(R.layout.list_item_of_order_details_discount_item, null);
					break;

				default:
					convertView = getLayoutInflater().inflate(R.layout.list_item_of_order_details_item, null);
					break;
				}
				holder = new ViewHolder(convertView);
			}
			holder = (ViewHolder) convertView.getTag();
			holder.tvName.setText(item.name);
			switch (item.type) {
			case 1:
				// Type 1 rows show days, then " x", then num and unit: days 3 and num 2 give "3天
				// x2" followed by the unit, with total formatted to two decimals.
				holder.tvNum.setText(item.days+"天"+" x"+item.num+item.unit);
				holder.tvTotal.setText(getString(R.string.price, String.format("%.2f",item.total)));
				break;

			case 2:
				holder.tvDate.setText(item.date);
				break;

			case 3:
				// Type 3 rows only set tvTotal, formatted through R.string.reduction_price instead
				// of R.string.price.
				holder.tvTotal.setText(getString(R.string.reduction_price, String.format("%.2f",item.total)));
				break;
				
			default:
				// Default rows show "x" and the count, e.g. num 2 gives "x2", and the total to two
				// decimals, e.g. 12.5 becomes "12.50".
				holder.tvNum.setText("x"+item.num);
				holder.tvTotal.setText(getString(R.string.price, String.format("%.2f",item.total)));
				break;
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Shared by all four item layouts; each lookup yields null when a layout lacks that id, so
	 * getView only touches the fields its type's layout provides.
	 */
	class ViewHolder{
		TextView tvName;
		TextView tvPrice;
		TextView tvDate;
		TextView tvNum;
		TextView tvDays;
		TextView tvTotal;
		
		public ViewHolder(View convertView){
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			tvDays = (TextView) convertView.findViewById(R.id.tvDays);
			tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
			convertView.setTag(this);
		}
	}
}
