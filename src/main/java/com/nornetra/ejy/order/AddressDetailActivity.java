/*
 * Shows one delivery address, lets the user edit or delete it, and reports the result back to the
 * screen that opened it. Every network callback posts a numbered message to the shared handler,
 * which does all UI work. The flow is: fetch a token, then message 17 loads the address, then
 * message 18 fills the form. Save first runs Validate, which splits the region text on "-", and
 * then sends the update. Delete sends the id straight away. A three-wheel popup picks province,
 * city and county from the AddressData arrays. It writes its choice into the region field in the
 * same "-"-joined form that Validate later parses.
 */
package com.nornetra.ejy.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.config.AddressData;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.ShopAreaUtils;
import com.nornetra.ejy.utils.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址详情
 */
@SuppressLint("HandlerLeak")
public class AddressDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Matches "1" followed by exactly ten digits, 11 in all: "10000000000" passes and "1000000000"
	 * fails.
	 */
	private String VALID_PHONENUM = "^1\\d{10}$";
	/**
	 * Matches six digits whose first digit is 1 to 9: "100000" passes and "012345" fails.
	 */
	private String VALID_POSTENCO = "^[1-9][0-9]{5}$";

	/**
	 * Screen size read in init; the popup uses the full width and one third of the height, and the
	 * height also sets its vertical offset.
	 */
	int width, height;
	RelativeLayout add_pop_layout;
	ImageView btn_back;// 导航返回键

	Button save_address = null;// 保存地址按钮
	TextView delete = null;// 删除按钮
	TextView diqu;
	EditText text_name;
	EditText text_phone;
	EditText text_address;
	EditText text_zipcode;
	EditText detail;
	/**
	 * Taken from the launching intent in init and sent with the fetch, update and delete requests.
	 */
	String deliveryAddressId = "";
	/**
	 * Filled by Validate; elements 0, 1 and 2 go to the update as province, city and town.
	 */
	String[] u_province;
	/**
	 * Set by the token callback before message 17 is posted; save and delete read it later.
	 */
	String token = "";

	/**
	 * Message codes: 17 means the token arrived, so load the address; 18 fills the form; 22 is
	 * delete success; 23 is update success; 68 only hides the loading view; 1092 is a failure
	 * whose obj may carry the server errCode.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 17:
				getAddressInfo((String) msg.obj);

				break;
			case 18:
				dismLoading();
				// The region is joined with "-" in the same format Validate splits, so a loaded
				// address can be saved unchanged.
				diqu.setText(province + "-" + city + "-" + county);
				text_name.setText(name);
				text_phone.setText(phone);
				text_zipcode.setText(zipCode);
				text_address.setText(detailAddress);

				break;
			case 1092:
				// 网络或解析错误时没有错误码
				String tishi = (String) msg.obj;
				// Only the codes listed here show a toast. A null obj, as sent from network and
				// parse failures, and any other code show nothing.
				if ("1001".equals(tishi)) {
					showShortToast("\u7cfb\u7edf\u9519\u8bef");
				} else if ("1002".equals(tishi)) {

					showShortToast("hash\u9519\u8bef");
				} else if ("1003".equals(tishi)) {

					showShortToast("token\u9519\u8bef");
				} else if ("1008".equals(tishi)) {
					showShortToast("\u9ed8\u8ba4\u5730\u5740\u5df2\u5b58\u5728");
				} else if ("1009".equals(tishi)) {
					showShortToast("\u9ed8\u8ba4\u5730\u5740\u5df2\u5b58\u5728");
				}
				break;
			case 22:
				showShortToast("\u5220\u9664\u6210\u529f");
				Intent intnt1 = new Intent();
				// Update success (case 23) and delete success both return result code 822 and
				// close the screen with the same slide animation.
				setResult(822, intnt1);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();
				break;

			case 23:
				showShortToast("\u4fee\u6539\u6210\u529f");
				Intent it = new Intent();
				setResult(822, it);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				finish();

				break;
			case 68:

				dismLoading();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Written on the fetch callback and read by case 18; message 18 is posted only after all of
	 * them are assigned.
	 */
	String zipCode = "";
	String name = "";
	String detailAddress = "";
	String city = "";
	String county = "";
	String province = "";
	String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must find the views before setListener attaches to them. The token request comes
		// last because its chain ends by writing into those views.
		setContentView(R.layout.area_address_detail_update);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
		setListener();
		getAgent_token();
	}

	/**
	 * 获取token
	 */
	private void getAgent_token() {
		// Only resCode "0" stores the token and starts the address fetch; any other code stops the
		// chain without a message.
		ShopAreaUtils.getInstance().getToken(this, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(68));
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						token = jsonObj.optString("resData");
						handler.sendMessage(handler.obtainMessage(17, token));
					}
				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(68));
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取地址详情
	 */
	private void getAddressInfo(String token) {
		// The loading view shown here is hidden by message 18 on success or message 68 on error.
		showLoading(false);
		ShopAreaUtils.getInstance().getAddressInfo(this, token, SharedPreferencesUtil.getUserId(this), deliveryAddressId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(68));
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject jsonObject = jsonObj.optJSONObject("resData");

						phone = jsonObject.optString("phone");
						county = jsonObject.optString("county");
						name = jsonObject.optString("name");
						province = jsonObject.optString("province");
						zipCode = jsonObject.optString("zipCode");
						detailAddress = jsonObject.optString("detailAddress");
						city = jsonObject.optString("city");

					}
					// Posted outside the if, so a non-zero resCode still fills the form with the
					// current field values, which are empty at first.
					handler.sendMessage(handler.obtainMessage(18));
				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(68));
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// 对对象进行判断
		switch (v.getId()) {
		case R.id.btn_left:// 顶部导航返回
			finish();
			break;
		case R.id.business_name:// 地址所在地区
			PopupWindow pop = makePopupWindow(AddressDetailActivity.this);// 地址滑动所在地区

			int[] xy = new int[2];
			add_pop_layout.getLocationOnScreen(xy);

			// Anchored at the bottom centre of the window, with the y offset set to minus the
			// screen height.
			pop.showAtLocation(add_pop_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 - height);
			break;
		case R.id.save_address:// 保存地址按钮

			if (Validate()) {
				// The u_ values and u_province were just set by Validate; the street argument is
				// always an empty string.
				Update_AddressMethod(token, SharedPreferencesUtil.getUserId(this), deliveryAddressId, u_name, u_phone, u_address, u_province[0], u_province[1], u_province[2], "", u_zipcode);
			}
			break;
		case R.id.btn_right:// 删除

			Delete_AddressMethod(token, SharedPreferencesUtil.getUserId(this), deliveryAddressId);
			break;
		}
	}

	// 保存地址按钮校验

	String u_name = "";
	String u_phone = "";
	String u_address = "";
	String u_diqu = "";
	String u_zipcode = "";

	public boolean Validate() {
		// Every field is read into its u_ member before any check. The checks then run in order,
		// and the first failure shows one message and returns false.
		u_name = text_name.getText().toString().trim();
		u_phone = text_phone.getText().toString().trim();
		u_address = text_address.getText().toString().trim();
		u_diqu = diqu.getText().toString().trim();
		// "A-B-C" splits into 3 parts and passes; "A-B" gives 2 parts and is rejected by the
		// length check below.
		u_province = u_diqu.split("\\-");
		u_zipcode = text_zipcode.getText().toString().trim();
		boolean valid = false;
		if (u_name.equals("")) {
			showShortToast("\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (u_name.length() > 10) {
			showShortToast("\u6536\u8d27\u4eba\u540d\u5b57\u8fc7\u957f");
		} else if (u_phone.equals("")) {
			showShortToast("\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (u_address.equals("")) {
			showShortToast("\u4fee\u6539\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (u_diqu.equals("")) {
			showShortToast("\u5730\u533a\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (u_province.length < 3) {
			showShortToast("\u5730\u533a\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (u_zipcode.equals("")) {
			showShortToast("\u90ae\u7f16\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (!u_phone.matches(VALID_PHONENUM)) {
			text_phone.setError("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801");
		} else if (!u_zipcode.matches(VALID_POSTENCO)) {
			text_zipcode.setError("\u90ae\u653f\u7f16\u7801\u683c\u5f0f\u4e0d\u6b63\u786e");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * 修改地址
	 */
	private void Update_AddressMethod(String app_token, String customerId, String deliveryAddressId, String name, String phone, String detailAddress, String province, String city, String town, String street, String zipCode) {

		ShopAreaUtils.getInstance().updateAddressById(this, app_token, customerId, deliveryAddressId, name, phone, detailAddress, province, city, town, street, zipCode, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(1092));
			}

			@Override
			public void onResponse(String json) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(json);

					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						handler.sendMessage(handler.obtainMessage(23));
					} else {
						// The server errCode is passed as the message obj so case 1092 can choose
						// a toast.
						handler.sendMessage(handler.obtainMessage(1092, jsonObj.optString("errCode")));
					}

				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(1092));
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 删除地址
	 */
	private void Delete_AddressMethod(String app_token, String customerId, String deliveryAddressId) {

		ShopAreaUtils.getInstance().deleteAddressById(this, app_token, customerId, deliveryAddressId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(1092));
			}

			@Override
			public void onResponse(String json) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						handler.sendMessage(handler.obtainMessage(22));
					} else {
						handler.sendMessage(handler.obtainMessage(1092, jsonObj.optString("errCode")));
					}

				} catch (JSONException e) {
					handler.sendMessage(handler.obtainMessage(1092));
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void init() {
		width = screenWidth();
		height = screenHeight();
		// getStringExtra returns null when the launching intent has no such extra.
		deliveryAddressId = getIntent().getStringExtra("deliveryAddressId");
		add_pop_layout = (RelativeLayout) findViewById(R.id.add_pop_layout);
		diqu = (TextView) findViewById(R.id.business_name);
		text_address = (EditText) findViewById(R.id.text_address);
		text_name = (EditText) findViewById(R.id.text_name);
		text_phone = (EditText) findViewById(R.id.text_phone);
		text_zipcode = (EditText) findViewById(R.id.text_zipcode);
		btn_back = (ImageView) findViewById(R.id.btn_left);

		save_address = (Button) findViewById(R.id.save_address);
		delete = (TextView) findViewById(R.id.btn_right);
	}

	public void setListener() {
		delete.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		save_address.setOnClickListener(this);
		delete.setOnClickListener(this);
		diqu.setOnClickListener(this);
		// TYPE_NULL keeps the keyboard away, so a tap on the region field only opens the picker
		// through onClick.
		diqu.setInputType(InputType.TYPE_NULL);
	}

	// 地区滑动控件

	/**
	 * 地址选择弹出窗口
	 */
	private PopupWindow makePopupWindow(Context cx) {
		// Builds three linked wheels. The province index selects a row of CITIES, and the province
		// and city indexes together select a row of COUNTIES, so the three arrays must stay
		// aligned.
		final PopupWindow window = new PopupWindow(cx);

		View view = LayoutInflater.from(this).inflate(R.layout.cities_layout, null);
		window.setContentView(view);

		final WheelView country = (WheelView) view.findViewById(R.id.country);
		country.setVisibleItems(0);
		country.setViewAdapter(new CountryAdapter(this));

		final String cities[][] = AddressData.CITIES;
		final String ccities[][][] = AddressData.COUNTIES;

		final WheelView city = (WheelView) view.findViewById(R.id.city);
		city.setVisibleItems(0);

		country.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// While a wheel is being dragged, changes are ignored; the dependent wheel is
				// rebuilt once in onScrollingFinished.
				if (!scrolling) {
					updateCities(city, cities, newValue);
				}
			}
		});

		country.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updateCities(city, cities, country.getCurrentItem());
				// Only the province is written here, so Validate rejects the region until the city
				// and county wheels are moved or OK is pressed.
				diqu.setText(AddressData.PROVINCES[country.getCurrentItem()]);

			}
		});

		final WheelView ccity = (WheelView) view.findViewById(R.id.ccity);
		ccity.setVisibleItems(0);

		city.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!scrolling) {
					updatecCities(ccity, ccities, country.getCurrentItem(), newValue);
				}
			}
		});

		city.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				updatecCities(ccity, ccities, country.getCurrentItem(), city.getCurrentItem());
				// Writes province-city, two parts, which Validate still rejects.
				diqu.setText(AddressData.PROVINCES[country.getCurrentItem()] + "-" + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()]);
			}
		});

		ccity.addScrollingListener(new OnWheelScrollListener() {

			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;

				diqu.setText(AddressData.PROVINCES[country.getCurrentItem()] + "-" + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()] + "-"
						+ AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()]);
			}
		});

		// Starts the province wheel on its second entry, index 1.
		country.setCurrentItem(1);
		Button button_ok = (Button) view.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK always writes the full province-city-county text from the wheels' current
				// items and then closes the popup.
				diqu.setText(AddressData.PROVINCES[country.getCurrentItem()] + "-" + AddressData.CITIES[country.getCurrentItem()][city.getCurrentItem()] + "-"
						+ AddressData.COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()]);

				window.dismiss();
			}
		});
		window.setWidth(width);
		window.setHeight(height / 3);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	// 市级滑动
	private void updateCities(WheelView city, String cities[][], int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		// Centres the selection on the middle entry; 7 cities select index 3.
		city.setCurrentItem(cities[index].length / 2);
	}

	// 县级滑动
	private void updatecCities(WheelView city, String ccities[][][], int index, int index2) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, ccities[index][index2]);
		adapter.setTextSize(18);
		city.setViewAdapter(adapter);
		city.setCurrentItem(ccities[index][index2].length / 2);
	}

	/**
	 * 省级滑动
	 */
	private class CountryAdapter extends AbstractWheelTextAdapter {
		/**
		 * Items come from AddressData.PROVINCES, so wheel index i lines up with CITIES[i] and
		 * COUNTIES[i].
		 */
		private String countries[] = AddressData.PROVINCES;

		protected CountryAdapter(Context context) {
			super(context, R.layout.country_layout, NO_RESOURCE);

			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);

			return view;
		}

		@Override
		public int getItemsCount() {
			return countries.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return countries[index];
		}
	}

	/**
	 * One flag shared by all three wheels; any wheel that is scrolling suppresses the change
	 * handling of the others.
	 */
	private boolean scrolling = false;
}
