/*
 * Shows an order confirmation screen for cart items passed in by intent, loads the user's default
 * delivery address, and submits the order only after a payment screen reports success. init reads
 * token, userId, totalPrice and shopMap, fills listData through setData, then calls
 * getDefaultAddress. Network callbacks post message codes to handler, which runs UI updates and
 * follow-up requests on the main looper. The fields name, phone, detailAddress, mMessage and token
 * are shared state: the address callbacks and address picker write them, and saveRecord sends
 * them.
 */
package com.nornetra.ejy.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.data.Product;
import com.nornetra.ejy.model.Area_Address_add;
import com.nornetra.ejy.model.Trolley;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.ShopAreaUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.InnerScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 * 
 */
public class ShopAddOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTitle; // 标题
	private LinearLayout rollBg;
	private ScrollView svParent;
	private InnerScrollView svEdtBg;
	private ListView mListView;
	private ShopCartAdapter mAdapter;

	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvShopCount;
	private TextView tvTotalPrice;

	private EditText mEdtMessage;
	
	private ArrayList<Product> listData;

	/**
	 * Sent unchanged to saveRecord; nothing in this screen changes it.
	 */
	private int payType = 1;
	/**
	 * Sum of productCount over every shopMap entry, accumulated in setData.
	 */
	private int mCount ;
	/**
	 * Taken from the intent rather than recomputed from listData; it is both displayed and passed
	 * as the payment amount.
	 */
	private double totalPrice;
	
	/**
	 * An empty string means "not set yet"; onClick refuses to submit while name or detailAddress
	 * is still empty.
	 */
	private String name = "";
	private String phone = "";
	private String detailAddress = "";
	private String mMessage = "";
	private String token;
	private String userId;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showShortToast("网络服务异常");
				break;
			// Posted when the address request fails with errCode 1003; getToken then posts 34 on
			// success, so the address load is retried with the new token.
			case 17:
				getToken();
				break;
			case 34:
				getDefaultAddress();
				break;
			case 51:
				tvName.setText(name);
				tvPhone.setText(phone);
				tvAddress.setText(detailAddress);
				break;
			// setResult(1018) runs before finish so the calling screen receives that code; the
			// order list opens with position 1.
			case 68:
				showShortToast("提交订单成功");			
				dismLoading();
				Intent intent = new Intent(ShopAddOrderActivity.this, MyOrderActivity.class);
				intent.putExtra("position", 1);
				intent.putExtra("userId", userId);
				setResult(1018);
				startActivity(intent);
				ShopAddOrderActivity.this.finish();
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_add_order);
		setActionBarLayout(findViewById(R.id.actionBar));
		
		init();

	}

	@Override
	public void init() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		svParent = (ScrollView) findViewById(R.id.sv_parent_view);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		mListView = (ListView) findViewById(R.id.listview_shops);
		mEdtMessage = (EditText) findViewById(R.id.edt_shop_message);
		svEdtBg = (InnerScrollView) findViewById(R.id.sv_edt_bg);
		svEdtBg.setParentScrollView(svParent);
		rollBg = (LinearLayout) findViewById(R.id.layout_roll_bg);				
		tvShopCount = (TextView) findViewById(R.id.tv_shop_count);
		tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
		
		mTitle.setText("确认订单");
		Intent intent = getIntent();
		token = intent.getStringExtra("token");
		userId = intent.getStringExtra("userId");
		// Falls back to 0.00 when the caller sent no total.
		totalPrice = intent.getDoubleExtra("totalPrice", 0.00);
		@SuppressWarnings("unchecked")
		HashMap<Integer, Trolley> shopMap = (HashMap<Integer, Trolley>) intent.getSerializableExtra("shopMap");
		
		mAdapter = new ShopCartAdapter(this);
		mListView.setAdapter(mAdapter);
		listData = new ArrayList<Product>();
		// Must run after listData is created and the adapter attached, since it fills listData and
		// hands it to the adapter.
		setData(shopMap);
		// Relies on the token and userId read from the intent above.
		getDefaultAddress();
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.layout_receipt_address).setOnClickListener(this);
		findViewById(R.id.btn_roll_up).setOnClickListener(this);
		findViewById(R.id.btn_roll_down).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		mEdtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes whitespace-only input count as empty, so the scroll buttons stay
				// hidden.
				mMessage = s.toString().trim();
				if (!"".equals(mMessage)) {
					rollBg.setVisibility(View.VISIBLE);
				} else {
					rollBg.setVisibility(View.GONE);
				}
			}
		});

		mListView.setOnItemClickListener(this);
	}

	private void setData(HashMap<Integer, Trolley> shopMap) {
		// The returned value is not used.
		SharedPreferencesUtil.getlevelDesc(ShopAddOrderActivity.this);
		Iterator<Map.Entry<Integer, Trolley>> iter = shopMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Trolley> entry = iter.next();
			Trolley trolley = entry.getValue();
			// Throws NumberFormatException for a non-numeric count. Example: counts "2" and "3"
			// give mCount 5, shown as "5件".
			mCount += Integer.parseInt(trolley.productCount);
			// Each product is listed with its VIP price.
			String price = trolley.vipPrice;
			listData.add(new Product(trolley.productSkuId,trolley.integral, trolley.attributeOptionsDesc, trolley.productId, trolley.productName, trolley.smallImg, price, trolley.productCount));			
		}
		tvShopCount.setText(mCount + "件");
		// Two decimals, e.g. 12.5 becomes "12.50" before being inserted into R.string.price.
		tvTotalPrice.setText(getString(R.string.price, String.format("%.2f", totalPrice)));
		mAdapter.setList(listData);
	}
	
	// 获取token
	private void getToken() {
		showLoading(false);
		ShopAreaUtils.getInstance().getToken(this, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
				dismLoading();
			}

			@Override
			public void onResponse(String data) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					String resCode = jsonObject.optString("resCode");
					// Only resCode "0" stores a new token and retries the address; any other code
					// just dismisses the loading dialog with no message.
					if ("0".equals(resCode)) {
						token = jsonObject.optString("resData");
						handler.sendMessage(handler.obtainMessage(34));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs on every success path, including when parsing threw.
				dismLoading();
			}
		});
	}

	// 获取默认收货地址
	private void getDefaultAddress() {
		showLoading(false);
		ShopAreaUtils.getInstance().getDefaultAddress(this, token, userId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(0));
				dismLoading();
			}

			@Override
			public void onResponse(String data) {
				try {
					JSONObject jsonobj = new JSONObject(data);
					// getString throws JSONException if the key is absent, caught below; getToken
					// uses optString instead.
					String resCode = jsonobj.getString("resCode");
					if ("0".equals(resCode)) {
						JSONObject object = jsonobj.getJSONObject("resData");
						name = object.getString("name");
						phone = object.getString("phone");
						detailAddress = object.getString("detailAddress");
						handler.sendMessage(handler.obtainMessage(51));
					} else {
						String errCode = jsonobj.optString("errCode");
						// 1003 triggers a token refresh via code 17; 1004 asks the user to add an
						// address; other codes are turned into a message by getRrrCodeMsg.
						if ("1003".equals(errCode)) {
							handler.sendMessage(handler.obtainMessage(17));
						} else if ("1004".equals(errCode)) {
							showShortToast("请编辑收货地址！");
						}else{
							showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}
		});
	}

	private void saveRecord() {
		showLoading(false);
		// Sends the current field values, so any address picked in SureAddressActivity and the
		// trimmed message text are what get saved.
		ShopAreaUtils.getInstance().saveRecord(token, userId, name, payType, "1", phone, detailAddress, mMessage, listData, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String json) {
				try {
					JSONObject jsonobj = new JSONObject(json);
					String resCode = jsonobj.getString("resCode");
					if ("0".equals(resCode)) {
						handler.sendMessage(handler.obtainMessage(68));
					} else {
						String errCode = jsonobj.optString("errCode");
						// Unlike getDefaultAddress, an expired token here does not refresh; the
						// screen returns result 1017 and closes.
						if ("1003".equals(errCode)) {
							showShortToast("token令牌已失效，请重新确认订单！");
							setResult(1017);
							finish();
						}else{
							showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(errCode));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismLoading();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.sendMessage(handler.obtainMessage(0));
				dismLoading();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_submit:
			// Both values come from the default-address response or the address picker.
			if(!"".equals(name) && !"".equals(detailAddress)){
				intent = new Intent(this,PayDemoActivity.class);
				intent.putExtra("money", totalPrice);			
				intent.putExtra("type", "会员专区");			
				// Uses only the first product's name as the payment description; an empty listData
				// would throw here.
				intent.putExtra("body", listData.get(0).productName);
				intent.putExtra("flag", "area_pur");
				startActivityForResult(intent, 1016);
			}else{
				showShortToast("您还未选择收货地址！");
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.layout_receipt_address:		
			intent = new Intent();
			intent.setClass(this, SureAddressActivity.class);
			// The chosen address comes back in onActivityResult with result 1075.
			startActivityForResult(intent, 1026);
			break;
		case R.id.btn_roll_up:
			// Scrolls the message box back to its top.
			svEdtBg.scrollTo(0, 0);
			break;
		case R.id.btn_roll_down:
			// Scrolls the inner view down by the EditText's full height to reach the end of long
			// text.
			int mHeight = mEdtMessage.getHeight();
			svEdtBg.scrollTo(0, mHeight);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}


	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1016/273: payment succeeded; 1026/1075: an address was chosen
		if(requestCode == 1016 && resultCode == 273){
			saveRecord();
		}else if (requestCode == 1026 && resultCode == 1075) {
			// Only the first entry of the returned list is used; posting 51 refreshes the three
			// address TextViews.
			if (null != data.getSerializableExtra("addresslist")) {
				List<Area_Address_add> addList = (List<Area_Address_add>) data.getSerializableExtra("addresslist");
				Area_Address_add area_Address_add = addList.get(0);
				name = area_Address_add.name;
				phone = area_Address_add.phone;
				detailAddress = area_Address_add.detailAddress;
				handler.sendMessage(handler.obtainMessage(51));
			}
		}
	}
	
}
