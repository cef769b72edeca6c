/*
 * Collects a delivery address: name, phone, detail address, postcode, and a province-city-county
 * region picked from three linked wheels in a popup. On start it requests a token from the server,
 * which save() later sends with the address. The region is kept as three indexes into the
 * AddressData tables. save() checks the fields in a fixed order, stops at the first failure, and
 * only then submits.
 */
package com.nornetra.ejy.order;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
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
 * 新增收货地址，成功后返回结果码822
 */
public class Add_AddressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Exactly eleven digits starting with 1: "12345678901" passes, while "1234567890" (ten digits)
	 * and "22345678901" fail.
	 */
	private static final String VALID_PHONENUM = "^1\\d{10}$";
	/**
	 * Six digits whose first is not zero: "100080" passes, while "012345" and "10008" fail.
	 */
	private static final String VALID_POSTENCO = "^[1-9][0-9]{5}$";

	private TextView diqu;
	private EditText textName, textPhone, textAddress, textZipcode;
	/**
	 * Stays an empty string until getToken's reply arrives with resCode "0"; a save made before
	 * that sends the empty value.
	 */
	private String token = "";
	/**
	 * Indexes into PROVINCES, CITIES[province] and COUNTIES[province][city]. They start at 0 and
	 * change only when the popup's OK button is pressed.
	 */
	private int province, city, county;
	/**
	 * save() submits the indexes only once this is true, so the default zeros are not sent as a
	 * chosen region.
	 */
	private boolean regionChosen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_address_detail_update);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
		getToken();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_title)).setText("新增地址");
		findViewById(R.id.btn_right).setVisibility(View.GONE);
		diqu = (TextView) findViewById(R.id.business_name);
		textName = (EditText) findViewById(R.id.text_name);
		textPhone = (EditText) findViewById(R.id.text_phone);
		textAddress = (EditText) findViewById(R.id.text_address);
		textZipcode = (EditText) findViewById(R.id.text_zipcode);
		diqu.setInputType(InputType.TYPE_NULL);
		diqu.setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.save_address).setOnClickListener(this);
	}

	private void getToken() {
		ShopAreaUtils.getInstance().getToken(this, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showShortToast("网络服务异常");
			}

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					// Only a "0" result code stores the token; any other reply, or JSON that fails
					// to parse, leaves it empty without telling the user.
					if ("0".equals(jsonObj.optString("resCode"))) {
						token = jsonObj.optString("resData");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.business_name:
			showRegionWindow();
			break;
		case R.id.save_address:
			save();
			break;
		}
	}

	private void save() {
		String name = textName.getText().toString().trim();
		String phone = textPhone.getText().toString().trim();
		String address = textAddress.getText().toString().trim();
		String zipcode = textZipcode.getText().toString().trim();
		// Emptiness checks come first and show a toast; the two format checks run last and mark
		// the field with an error instead. For example, an empty name together with a badly formed
		// phone reports only the name.
		if ("".equals(name)) {
			showShortToast("姓名不能为空");
		} else if (name.length() > 10) {
			showShortToast("收货人名字过长");
		} else if ("".equals(phone)) {
			showShortToast("号码不能为空");
		} else if ("".equals(address)) {
			showShortToast("详细地址不能为空");
		} else if (!regionChosen) {
			showShortToast("地区不能为空");
		} else if ("".equals(zipcode)) {
			showShortToast("邮编不能为空");
		} else if (!phone.matches(VALID_PHONENUM)) {
			textPhone.setError("请输入正确的手机号码");
		} else if (!zipcode.matches(VALID_POSTENCO)) {
			textZipcode.setError("邮政编码格式不正确");
		} else {
			showLoading(false);
			ShopAreaUtils.getInstance().addAddress(this, token, SharedPreferencesUtil.getUserId(this), name, phone,
					address, AddressData.PROVINCES[province], AddressData.CITIES[province][city],
					AddressData.COUNTIES[province][city][county], "", zipcode, new VolleyListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismLoading();
							showShortToast("网络服务异常");
						}

						@Override
						public void onResponse(String json) {
							dismLoading();
							try {
								JSONObject jsonObj = new JSONObject(json);
								// On failure, errCode is turned into a message by ShopAreaUtils. A
								// reply that is not JSON only logs the exception, and the loading
								// indicator has already been dismissed.
								if ("0".equals(jsonObj.optString("resCode"))) {
									showShortToast("添加成功");
									setResult(822);
									finish();
								} else {
									showShortToast(ShopAreaUtils.getInstance().getRrrCodeMsg(jsonObj.optString("errCode")));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	/**
	 * 省、市、区三级滚轮
	 */
	private void showRegionWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.cities_layout, null);
		final PopupWindow window = new PopupWindow(view, screenWidth(), screenHeight() / 3, true);
		window.setOutsideTouchable(true);
		final WheelView wProvince = (WheelView) view.findViewById(R.id.country);
		final WheelView wCity = (WheelView) view.findViewById(R.id.city);
		final WheelView wCounty = (WheelView) view.findViewById(R.id.ccity);
		wProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, AddressData.PROVINCES));
		// Each province change swaps in that province's city list and resets the city wheel to 0,
		// which in turn fires the city listener below.
		wProvince.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wCity.setViewAdapter(new ArrayWheelAdapter<String>(Add_AddressActivity.this, AddressData.CITIES[newValue]));
				wCity.setCurrentItem(0);
			}
		});
		wCity.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// City indexes only have meaning within the current province, so the county table
				// is looked up with the province wheel's position.
				wCounty.setViewAdapter(new ArrayWheelAdapter<String>(Add_AddressActivity.this,
						AddressData.COUNTIES[wProvince.getCurrentItem()][newValue]));
				wCounty.setCurrentItem(0);
			}
		});
		// Listeners are attached first so these calls cascade. A fresh adapter leaves each wheel
		// without a current item, so setting the province always fires a change, which rebuilds
		// the city and county wheels at 0. The next two calls then restore the saved city and
		// county; saved indexes 3, 2, 1 end as 3, 2, 1.
		wProvince.setCurrentItem(province);
		wCity.setCurrentItem(city);
		wCounty.setCurrentItem(county);
		view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				province = wProvince.getCurrentItem();
				city = wCity.getCurrentItem();
				county = wCounty.getCurrentItem();
				regionChosen = true;
				diqu.setText(AddressData.PROVINCES[province] + "-" + AddressData.CITIES[province][city] + "-"
						+ AddressData.COUNTIES[province][city][county]);
				window.dismiss();
			}
		});
		window.showAtLocation(diqu, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
