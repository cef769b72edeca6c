/*
 * Lets the user bind a phone number to the user id stored in preferences: the number is checked
 * locally, an SMS code is requested, a resend countdown runs, and the number and code are
 * submitted together. The SMS receiver is registered in onResume and unregistered in onPause,
 * while its static autofill listener is set in onCreate and cleared in onDestroy. A successful
 * code request posts handler message 17 and records the send time; a successful bind saves the
 * phone and closes the screen.
 */
package com.nornetra.ejy.home.mine;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.receiver.SmsReceiver;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneActivity extends BaseActivity implements
		View.OnClickListener, SmsReceiver.AutoFillListener {

	private EditText edtPhoneNumber;

	private EditText edtSMSCode;

	private Button tvSMSCode;

	private Button mBtnSubmit;

	/**
	 * Cleared in onDestroy so the countdown stops rescheduling itself once the activity is gone.
	 */
	private boolean isShow = true;

	private SmsReceiver smsReceiver;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent only after a code request succeeds; starts a countdown that ticks once a second
			// on the button's own queue.
			case 17:
				tvSMSCode.postDelayed(new Runnable() {

					// i starts at 120 and is decremented before display, so the first tick, one
					// second after the message, shows 119, and the button unlocks on the 120th
					// tick when i reaches 0.
					private int i = 120;

					public void run() {
						i--;
						tvSMSCode.setClickable(false);
						tvSMSCode.setText(i + "秒后可重新发送");

                        if (i == 0) {
                            tvSMSCode.setClickable(true);
                            tvSMSCode.setText("重新获取验证码");
                        } else {
                            if (isShow)
                                tvSMSCode.postDelayed(this, 1000);
                        }
					}
				}, 1000);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding_phone);
		smsReceiver = new SmsReceiver();
		// The receiver reports codes through this static field, so only the latest instance to set
		// it gets autofill; it is set before init, which is why autofill checks for a null field.
		SmsReceiver.autoFillListener = this;
		init();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		edtPhoneNumber = ((EditText) findViewById(R.id.edt_phone_number));
		edtSMSCode = ((EditText) findViewById(R.id.edt_sms_code));
		tvSMSCode = ((Button) findViewById(R.id.btn_code));
		mBtnSubmit = ((Button) findViewById(R.id.btn_submit));
		findViewById(R.id.btnBack).setOnClickListener(this);
		tvSMSCode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		// Priority 800 ranks this receiver ahead of lower-priority receivers of the ordered
		// SMS_RECEIVED broadcast.
		filter.setPriority(800); 
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, filter);
		super.onResume();
		MobclickAgent.onPageStart("注册页面");
		MobclickAgent.onResume(getApplicationContext());
	}

	protected void onPause() {
		unregisterReceiver(smsReceiver);
		super.onPause();
		MobclickAgent.onPageEnd("注册页面");
		MobclickAgent.onPause(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
        isShow = false;
        // Cleared only when it still points here, so a newer instance that has already taken the
        // listener keeps it.
        if (SmsReceiver.autoFillListener == this)
            SmsReceiver.autoFillListener = null;
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btn_code:
			// Disabled first to block repeated taps; every failure path below re-enables it, while
			// success leaves it locked until the countdown reaches 0.
			tvSMSCode.setClickable(false);
			if (getSMSCode()) {
				final String phone = edtPhoneNumber.getText().toString()
						.trim();
				UserUtils.getInstance().getSMSCode(this, phone, "0",
						new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("网络服务异常！");
						tvSMSCode.setClickable(true);
					}

					@Override
                                                            public void onResponse(String json) {
						try {
							JSONObject jsonobj = new JSONObject(json);
							// getString throws when resCode is absent, which lands in the catch
							// and re-enables the button.
							String resCode = jsonobj.getString("resCode");
							if ("0".equals(resCode)) {
								handler.sendMessage(handler
										.obtainMessage(17));
								// Saved in whole seconds, e.g. 1234567 ms is stored as 1234.
								SharedPreferencesUtil.setCode(
										BindingPhoneActivity.this, System
										.currentTimeMillis() / 1000);
							} else {
								String errCode = jsonobj
										.optString("errCode");
								showShortToast(ErrCodeUtils
										.getRrrCodeMsg(errCode));
								tvSMSCode.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							tvSMSCode.setClickable(true);
						}
					}
				});
			}
			break;

		case R.id.btn_submit:
			if (submitNext()) {
				// Every path of both callbacks below ends in dismLoading, including the success
				// path after finish.
				showLoading(false);
				final String phone = edtPhoneNumber.getText().toString()
						.trim();
				String sms_code = edtSMSCode.getText().toString().trim();
				UserUtils.getInstance().bindPhone(
						this,
						SharedPreferencesUtil.getUserId(this)
						, phone,sms_code, new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								showShortToast("网络服务异常！");
								dismLoading();
							}

							@Override
                                                                     public void onResponse(String response) {
								try {
									JSONObject jsonObj = new JSONObject(response);
									String resCode = jsonObj
											.getString("resCode");
									if ("0".equals(resCode)) {
										SharedPreferencesUtil.setPhone(BindingPhoneActivity.this, phone);
										finish();
									} else {
										// optString returns an empty string if errCode is missing,
										// so the toast is still shown.
										String errCode = jsonObj.optString("errCode");
										showShortToast(UserUtils
												.getRrrCodeMsg(errCode));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showShortToast("网络服务异常！");
								}
								dismLoading();
							}
						});
			}
			break;
		}
	}

	/**
	 * Validates the phone field and re-enables the code button on each rejection, since onClick
	 * disabled it beforehand. The pattern needs 11 digits starting with 1 and a second digit of 3
	 * to 9, e.g. 13912345678 passes while 12912345678 fails.
	 */
	private boolean getSMSCode() {
		boolean result = false;
		String phone = edtPhoneNumber.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showShortToast("请输入手机号！");
			tvSMSCode.setClickable(true);
		} else if (!phone.matches("^1[3-9][0-9]\\d{8}$")) {
			showShortToast("手机号码错误！");
			tvSMSCode.setClickable(true);
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Checks for an empty phone, then an empty code, then the same 11-digit pattern, toasting only
	 * the first problem; unlike getSMSCode it changes no button state.
	 */
	private boolean submitNext() {
		boolean result = false;
		String phone = edtPhoneNumber.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			showShortToast("请输入手机号！");
		} else {
			String sms_code = edtSMSCode.getText().toString().trim();
			if (TextUtils.isEmpty(sms_code)) {
				showShortToast("请输入验证码！");
			} else if (!phone.matches("^1[3-9][0-9]\\d{8}$")) {
				showShortToast("手机号码错误！");
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void autofill(String code) {
		if (null != edtSMSCode)
			edtSMSCode.setText(code);
	}
}
