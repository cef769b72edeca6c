/*
 * Lets a user pick adult and child counts for a dated tour format, add optional services, fill in
 * contact details and move on to order confirmation. onCreate reads prices and limits from the
 * launching Intent, fills the views and asks ClubFormatInfoUtils whether any extra services exist.
 * onClick keeps the running total in step with the counters. onActivityResult folds the services
 * chosen in OtherServiceActivity into the total, and passes a result code 18 from
 * ConfirmOrderActivity back up the stack. Prices are summed as strings in three parts: tPrice1 for
 * people, tPrice2 for services and tPrice for their sum.
 */
package com.nornetra.ejy.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.OtherService;
import com.nornetra.ejy.model.OtherServiceBase;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.uploading.LoadingDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoActivity extends BaseActivity implements View.OnClickListener {

	ImageView img, btn_left;
	LinearLayout add_service;
	TextView name,tourDate, totalPrice, cPrice, aPrice, leftnum, adult_num, child_num, pay;
	LinearLayout  linear_ser,childLineear,minus1,minus2,add1,add2 ;
	private ScrollView svParent;
	private TextView itemname, day, num, tv_title, btn_right;

	EditText userName, userTel, userIdcard, userDesc;
	private LoadingDialog dialog;

	/**
	 * tPrice1, tPrice2 and tPrice hold two-decimal strings produced by get2Double, and are parsed
	 * back to doubles whenever the total is recomputed.
	 */
	String imgSrc, formatName, formatId, releaseId, clubId, adultPrice, childPrice, leaderId, date, userId, tPrice, tPrice1,tPrice2;

	//增加游玩项目
	private ArrayList<OtherService> mlist;
	
	/**
	 * JSON array text of the chosen services, or empty when none are chosen; forwarded unchanged
	 * to ConfirmOrderActivity.
	 */
	private String services = "";

	/**
	 * adult starts at 1 and minus2 never lowers it below 1. adult + child is kept below leftNum by
	 * the add buttons.
	 */
	int adult = 1, child, leftNum;

	double aprice, cprice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_info);
		setActionBarLayout(findViewById(R.id.actionBar));
		mlist = new ArrayList<OtherService>();
		formatId = getIntent().getStringExtra("formatId");
		formatName = getIntent().getStringExtra("formatName");
		releaseId = getIntent().getStringExtra("releaseId");
		clubId = getIntent().getStringExtra("clubId");

		adultPrice = getIntent().getStringExtra("adultPrice");
		childPrice = getIntent().getStringExtra("childPrice");

		imgSrc = getIntent().getStringExtra("imgSrc");
		leaderId = getIntent().getStringExtra("leaderId");
		date = getIntent().getStringExtra("date");
		// Falls back to 20 seats when the caller sends no leftNum.
		leftNum = getIntent().getIntExtra("leftNum", 20);

		userId = SharedPreferencesUtil.getUserId(this);

		initView();
		// Only the text before the first slash is parsed, so a price such as "120.00/..." yields
		// 120.0; a missing adultPrice extra would throw here.
		aprice = Double.parseDouble(adultPrice.split("\\/")[0]);
		// An empty or "0.00" child price hides the child counter, and cprice stays 0, so children
		// add nothing to the total.
		if(!"".equals(childPrice) && !"0.00".equals(childPrice)) {
			cprice = Double.parseDouble(childPrice.split("\\/")[0]);
		} else {
			childLineear.setVisibility(View.GONE);
			cPrice.setVisibility(View.GONE);
		}
		tPrice = "0";
		tPrice1 = "0";
		tPrice2 = "0";
		
		ImageLoaderUtils.getInstance().loadImage(img,imgSrc);
		aPrice.setText(getString(R.string.price, adultPrice));
		cPrice.setText(getString(R.string.price, childPrice));
		leftnum.setText(getString(R.string.left_num, leftNum+""));
		tourDate.setText(getString(R.string.tour_date, date));
		name.setText(formatName);
		// Prices are scaled by 1000 before summing and scaled back afterwards; e.g. aprice 99.5,
		// adult 2, cprice 50, child 1 gives (199000 + 50000) / 1000 = 249.0, shown as "249.00".
		tPrice = get2Double((aprice * 1000 * adult + cprice * 1000 * child) / 1000);
		tPrice1 = get2Double((aprice * 1000 * adult + cprice * 1000 * child) / 1000);
		
		totalPrice.setText(getString(R.string.price, tPrice));
		
		// The loading dialog opened here is closed by both callbacks of getItem.
		showLoading(false);
		
		getItem();
	}
	
	/**
	 * Formats with at least one integer digit and exactly two decimals, e.g. 0.5 becomes "0.50"
	 * and 249 becomes "249.00".
	 */
	private String get2Double(double value) {
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(value);
	}

	private void initView() {
		svParent = (ScrollView) findViewById(R.id.sv_parent_view);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.take_pay);
		btn_right = (TextView) findViewById(R.id.btn_right);

		pay = (TextView) findViewById(R.id.pay);
		child_num = (TextView) findViewById(R.id.child_num);
		adult_num = (TextView) findViewById(R.id.adult_num);
		leftnum = (TextView) findViewById(R.id.leftnum);
		aPrice = (TextView) findViewById(R.id.aPrice);
		cPrice = (TextView) findViewById(R.id.cPrice);
		
		minus1 = (LinearLayout) findViewById(R.id.minus1);
		minus2 = (LinearLayout) findViewById(R.id.minus2);
		add1 = (LinearLayout) findViewById(R.id.add1);
		add2 = (LinearLayout) findViewById(R.id.add2);
		childLineear = (LinearLayout) findViewById(R.id.child);
		add_service = (LinearLayout) findViewById(R.id.add_service);
		linear_ser = (LinearLayout) findViewById(R.id.linear_ser);
		img = (ImageView) findViewById(R.id.img);
		tourDate = (TextView) findViewById(R.id.tourDate);
		totalPrice = (TextView) findViewById(R.id.totalPrice);
		name = (TextView) findViewById(R.id.name);

		itemname = (TextView) findViewById(R.id.itemname);
		day = (TextView) findViewById(R.id.day);
		num = (TextView) findViewById(R.id.num);
		
		userName = (EditText) findViewById(R.id.userName);
		userTel = (EditText) findViewById(R.id.userTel);
		// The stored name is prefilled only when it differs from the default member label.
		if(!"普通会员".equals(SharedPreferencesUtil.getUserName(this).trim())) {
			userName.setText(SharedPreferencesUtil.getUserName(this));
		}
		userTel.setText(SharedPreferencesUtil.getPhone(this));
		userIdcard = (EditText) findViewById(R.id.userIdcard);
		userDesc = (EditText) findViewById(R.id.userDesc);

		pay.setOnClickListener(this);
		minus1.setOnClickListener(this);
		minus2.setOnClickListener(this);
		add1.setOnClickListener(this);
		add2.setOnClickListener(this);
		
		btn_left.setOnClickListener(this);
		add_service.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each counter case recomputes tPrice1 from the new counts, then adds the unchanged
		// service subtotal tPrice2 to get tPrice.
		switch (v.getId()){
		case R.id.btn_left:
			finish();
			break;
		case R.id.minus2:
			if (adult > 1) {
				adult--;
				adult_num.setText(adult + "");
				tPrice1 = get2Double((aprice * 1000 * adult + cprice * 1000 * child) / 1000);
				tPrice = get2Double((Double.parseDouble(tPrice1) * 1000 + Double.parseDouble(tPrice2) * 1000) / 1000);
				totalPrice.setText(getString(R.string.price, tPrice));
			}
			break;
		case R.id.add2:
			// The check uses the counts before the increment, so the sum can reach leftNum but
			// never exceed it.
			if (adult + child < leftNum) {
				adult++;
				adult_num.setText(adult + "");
				tPrice1 = get2Double((aprice * 1000 * adult + cprice * 1000 * child) / 1000);
				tPrice = get2Double((Double.parseDouble(tPrice1) * 1000 + Double.parseDouble(tPrice2) * 1000) / 1000);
				totalPrice.setText(getString(R.string.price, tPrice));
			} else {
				showShortToast("人数达到上限！");
			}
			break;
		case R.id.minus1:
			if (child > 0) {
				child--;
				child_num.setText(child + "");
				tPrice1 = get2Double((aprice * 1000 * adult + cprice * 1000 * child) / 1000);
				tPrice = get2Double((Double.parseDouble(tPrice1) * 1000 + Double.parseDouble(tPrice2) * 1000) / 1000);
				totalPrice.setText(getString(R.string.price, tPrice));
			}
			break;
		case R.id.add1:
			if (child + adult < leftNum) {
				child++;
				child_num.setText(child + "");
				tPrice1 = get2Double((aprice * 1000 * adult + cprice * 1000 * child) / 1000);
				tPrice = get2Double((Double.parseDouble(tPrice1) * 1000 + Double.parseDouble(tPrice2) * 1000) / 1000);
				totalPrice.setText(getString(R.string.price, tPrice));
			} else {
				showShortToast("人数达到上限！");
			}
			break;
		case R.id.add_service:
			Intent intent = new Intent(this, OtherServiceActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("releaseId", releaseId);
			// The current selection is sent along so the service screen can show it; its answer
			// arrives in onActivityResult under request code 18.
			bundle.putParcelableArrayList("mlist", mlist);
			intent.putExtras(bundle);
			startActivityForResult(intent, 18);
			break;
		case R.id.pay:
			// The checks run in order and stop at the first failure with a toast, so only one
			// problem is reported per tap. The ID card number is optional and is checked only when
			// not blank.
			if(adult < 1) {
				showShortToast("请至少选择1名成人");
				return;
			}
			if ("".equals(userName.getText().toString().trim())) {
				showShortToast(getResources().getString(R.string.input_real_name));
				return;
			}
			if ("".equals(userTel.getText().toString().trim())) {
				showShortToast(getResources().getString(R.string.input_phone_num));
				return;
			}
			if (!isMobile(userTel.getText().toString().trim())) {
				showShortToast("请输入正确的手机号码");
				return;
			}
			if (!"".equals(userIdcard.getText().toString().trim())) {
				if (!isCardId(userIdcard.getText().toString().trim())) {
					showShortToast("请输入正确的身份证号码");
					return;
				}
			}
			Intent intent2 = new Intent(this, ConfirmOrderActivity.class);
			intent2.putExtra("releaseId", releaseId);
			intent2.putExtra("formatId", formatId);
			intent2.putExtra("formatName", formatName);
			intent2.putExtra("clubId", clubId);
			intent2.putExtra("userId", userId);
			intent2.putExtra("leaderId", leaderId);
			// Like onCreate, only the numeric part before the slash is forwarded; the counts are
			// sent as strings.
			intent2.putExtra("adultPrice", adultPrice.split("\\/")[0]);
			intent2.putExtra("childPrice", childPrice.split("\\/")[0]);
			intent2.putExtra("adult", adult+"");
			intent2.putExtra("child", child+"");
			intent2.putExtra("tPrice", tPrice);
			intent2.putExtra("userName", userName.getText().toString().trim());
			intent2.putExtra("userTel", userTel.getText().toString().trim());
			intent2.putExtra("userIdcard", userIdcard.getText().toString().trim());
			intent2.putExtra("userDesc", userDesc.getText().toString().trim());
			intent2.putExtra("services", services);
			Bundle b = new Bundle();
			b.putParcelableArrayList("mlist", mlist);
			intent2.putExtras(b);
			startActivityForResult(intent2, 17);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 18 from ConfirmOrderActivity closes this screen too and hands the same
		// code to whatever started it.
		if (requestCode == 17 && resultCode == 18) {
			setResult(18);
			finish();
		}
		// This branch does not check requestCode; any child returning RESULT_OK with an "mlist"
		// extra replaces the selection.
		if(resultCode == RESULT_OK) {
			mlist = data.getExtras().getParcelableArrayList("mlist");
			JSONArray mArray = new JSONArray();
			double price = 0.00;
			int a = 0;
			for (OtherService service : mlist) {
				if(service.checked) {
					a++;
					// Each checked service adds price × days (num2) × count (num1); e.g. price
					// "30", num2 2, num1 3 adds 180.
					price = (price * 1000 + Double.parseDouble(service.price) * 1000 * service.num2 * service.num1) / 1000;
					try {
						JSONObject object = new JSONObject();
						object.put("item_no", service.item_id);
						object.put("days", service.num2 + "");
						object.put("num", service.num1 + "");
						mArray.put(object);
						
						// Only the first checked service fills the summary row; further ones count
						// towards the price and the JSON only.
						if(a == 1) {
							itemname.setText(service.item_name);
							day.setText(service.num2 + "天");
							num.setText(service.num1 + service.unit);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The summary row is made INVISIBLE rather than GONE when nothing is chosen, so it
			// still takes up layout space.
			if(mArray.length() > 0) {
				services = mArray.toString();
				//显示细节
				linear_ser.setVisibility(View.VISIBLE);
			} else {
				services = "";
				linear_ser.setVisibility(View.INVISIBLE);
			}
			// The new service subtotal is combined with the unchanged people subtotal tPrice1 to
			// refresh the total.
			tPrice2 = get2Double(price);
			tPrice = get2Double((Double.parseDouble(tPrice1) * 1000 + Double.parseDouble(tPrice2) * 1000) / 1000);
			totalPrice.setText(getString(R.string.price, tPrice));
		}
	}
	
	/**
	 * 验证手机号码
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
	    // Accepts exactly 11 digits starting with 13, 15, 18, 145, 147, 170, 176, 177 or 178; e.g.
	    // "13812345678" matches and "12812345678" does not.
	    Pattern p = Pattern.compile("^((1[358][0-9])|(14[57])|(17[0678]))\\d{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
	
	/**
	 * 验证身份证（15位或18位）
	 * @param idCard
	 * @return
	 */
	public static boolean isCardId(String idCard) {
		// Accepts 15 digits, 18 digits, or 17 digits followed by X or x; no checksum is
		// calculated.
		Pattern p = Pattern.compile("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$");
		Matcher matcher = p.matcher(idCard);
		boolean b = matcher.matches();
		Log.e("pay", b+"  ");
		return b;
	}
	
	/**
	 * 获取游玩项目
	 */
	private void getItem() {
		// The response is read only to decide whether the add-service entry becomes visible; the
		// local list shadows the field mlist and is not stored.
		ClubFormatInfoUtils.getInstance().getItemList(this, releaseId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismLoading();
				showShortToast("网络服务异常");
				// Both callbacks scroll back to the top once the request ends.
				svParent.scrollTo(0, 0);
			}

			@Override
			public void onResponse(String response) {
				dismLoading();
				Log.e("OtherServiceActivity-getItem", response);
				Gson gson = new Gson();
				OtherServiceBase other = gson.fromJson(response, OtherServiceBase.class);
				// Any resCode other than "0", or an empty resData, leaves add_service in whatever
				// visibility the layout gave it.
				if("0".equals(other.resCode)) {
					ArrayList<OtherService> mlist = other.resData;
					if (!mlist.isEmpty()) {
						add_service.setVisibility(View.VISIBLE);
					}
				}
				svParent.scrollTo(0, 0);
			}
		});
	}

	@Override
	public void init() {
	}
}
