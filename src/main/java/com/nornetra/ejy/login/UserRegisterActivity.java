/*
 * Registers a new user by phone number. The user requests an SMS code, enters it by typing or
 * through SmsReceiver's autofill, adds a password and an optional club id, and submits.
 * TextWatchers copy each field into phone, sms_code, password and club_id as it changes, and the
 * click handlers check those copies before calling UserUtils. Reply callbacks post messages to
 * handler to start the resend countdown or show the success dialog. The SMS receiver is registered
 * only between onResume and onPause, and the static autofill listener points at this activity from
 * onCreate until onDestroy.
 */
package com.nornetra.ejy.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.receiver.SmsReceiver;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	用户注册界面-手机号注册
 */
public class UserRegisterActivity extends BaseActivity implements SmsReceiver.AutoFillListener, View.OnClickListener {

	private CheckBox cb;
	private CheckBox cb_agree;
	
	/**
	 * Created in onCreate and registered or unregistered with each onResume/onPause pair.
	 */
	private SmsReceiver smsReceiver;

	private EditText edtPhoneNumber;
	private EditText edtUserPsw;
	private EditText edtSMSCode;
	private EditText edtClubId;
	
	private Button tvSMSCode;
	private Button mBtnSubmit;
	
	/**
	 * Cleared in onDestroy so the countdown Runnable stops re-posting itself.
	 */
	private boolean isShow = true;

	/**
	 * Filled only by the TextWatchers, so these stay null until the user types, which is why the
	 * checks test for null before empty.
	 */
	private String phone;
	private String password;
	private String sms_code;

	/**
	 * Starts empty, so registration can be submitted without a club id.
	 */
	private String club_id="";
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//注册成功弹窗
				dialog = new Dialog(UserRegisterActivity.this, R.style.mycall);
				dialog.setContentView(R.layout.dialog_register);
				Button btn=(Button) dialog.findViewById(R.id.que);
				btn.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						// Returns result code 1018 to the calling activity before closing.
						setResult(1018);
						finish();
					}
				});
				dialog.show();
				break;
			case 17:
				// Keeps the code button unclickable and counts down once per second: the first
				// tick shows 119, and at 0 the button becomes clickable again, about 120 seconds
				// after the send.
				tvSMSCode.postDelayed(new Runnable() {
					private int i = 120;
					@Override
					public void run() {
						i--;
						tvSMSCode.setClickable(false);
						tvSMSCode.setText(i + "秒后可重新发送");
						if (i == 0) {
							tvSMSCode.setClickable(true);
							tvSMSCode.setText("重新获取验证码");
						} else {
							if(isShow){
								tvSMSCode.postDelayed(this, 1000);
							}
						}
					}
				}, 1000);
				break;
			}
		}
	};
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
		// The receiver calls back through the static autoFillListener, so this activity sets
		// itself there right after creating the receiver.
		smsReceiver = new SmsReceiver();
	    SmsReceiver.autoFillListener = this;
	}

	@Override
	protected void init() {
		edtPhoneNumber = (EditText) findViewById(R.id.edt_phone_number);
		edtSMSCode = (EditText) findViewById(R.id.edt_sms_code);
		edtUserPsw = (EditText) findViewById(R.id.edt_user_psw);
		edtClubId = (EditText) findViewById(R.id.edt_club_id);
		tvSMSCode = (Button) findViewById(R.id.btn_code);
		cb = (CheckBox) findViewById(R.id.xianshifou);
		cb_agree = (CheckBox) findViewById(R.id.cb_agree);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		tvSMSCode.setOnClickListener(this);
		findViewById(R.id.btn_service_provision).setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

		edtPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				phone = s.toString().trim();
			}
		});

		edtSMSCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				sms_code = s.toString().trim();
			}
		});
		
		edtUserPsw.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				password = s.toString().trim();
			}
		});

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				// Unchecked shows the password as plain text, checked masks it.
				if(isChecked==false){
		        	edtUserPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		        }else{
		        	edtUserPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        }
			}
		});
		
		edtClubId.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				club_id = s.toString().trim();
			}
		});
		
	}
	@Override
	public void autofill(String code) {
		// Called from SmsReceiver; the null check covers a callback that arrives before init has
		// found the view.
		if (edtSMSCode != null)
        	edtSMSCode.setText(code);
	}
	
	/**
	 * Checks run in this order: agreement box, then empty phone, password and code, then phone and
	 * password formats. The first failure shows its toast and returns false.
	 */
	private boolean submitNext() {

		if(cb_agree == null || !cb_agree.isChecked()){
			showShortToast("请同意条款！");
			return false;
		}
		
		if(phone==null||"".equals(phone)){
			showShortToast("请输入手机号！");
			return false;
		}
		if(password==null||"".equals(password)){
			showShortToast("请输入密码！");
			return false;
		}
		if(sms_code==null||"".equals(sms_code)){
			showShortToast("请输入验证码！");
			return false;
		}
		// Accepts 11 digits starting with 1 and then 3 to 9, e.g. "13812345678".
		if(!phone.matches("^1[3-9][0-9]\\d{8}$")){
			showShortToast("手机号码错误！");
			return false;
		}
		// Allows 6 to 12 letters, digits or underscores.
		if(!password.matches("^[a-zA-Z0-9_]{6,12}$")){
			showShortToast("密码格式错误！");
			return false;
		}
		if(password.length()<6){
			showShortToast("您输入的密码少于6位哦！");
			return false;
		}
		return true;
	}

	/**
	 * onClick makes the button unclickable before calling this, so each failed check makes it
	 * clickable again.
	 */
	private boolean getSMSCode() {
		if (phone == null || "".equals(phone)) {
			showShortToast("请输入手机号！");
			tvSMSCode.setClickable(true);
			return false;
		}
		if(!phone.matches("^1[3-9][0-9]\\d{8}$")){
			showShortToast("手机号码错误！");
			tvSMSCode.setClickable(true);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_code:
			// Disabled at once so repeated taps cannot send several requests; every failure path
			// below enables it again.
			tvSMSCode.setClickable(false);
			if (getSMSCode()) {
				UserUtils.getInstance().getSMSCode(UserRegisterActivity.this, phone, "0", new VolleyListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("网络服务异常！");
						tvSMSCode.setClickable(true);
					}
					
					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonobj = new JSONObject(json);
							String resCode = jsonobj.getString("resCode");
							if ("0".equals(resCode)) {
								// The countdown runs through the handler, and the button stays
								// unclickable until it finishes.
								handler.sendMessage(handler.obtainMessage(17));
								// Stores the send time in seconds since the epoch.
								SharedPreferencesUtil.setCode(UserRegisterActivity.this,System.currentTimeMillis()/1000);
							} else {
								showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonobj.optString("errCode")));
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
				showLoading(false);
				UserUtils.getInstance().addSMSUser(UserRegisterActivity.this, phone,password, sms_code,club_id, new VolleyListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								showShortToast("网络服务异常！");
								dismLoading();
							}
							@Override
							public void onResponse(String json) {
								try {
									JSONObject jsonobj = new JSONObject(json);
									String resCode = jsonobj.getString("resCode");
									if ("0".equals(resCode)) {
										// Saves phone and password so they are stored before the
										// success dialog appears.
										SharedPreferencesUtil.setName(UserRegisterActivity.this,phone);
										SharedPreferencesUtil.setPassword(UserRegisterActivity.this,password);
										SharedPreferencesUtil.setPhone(UserRegisterActivity.this,phone);
										//注册成功弹窗
										handler.sendMessage(handler.obtainMessage(0));
									} else {
										showShortToast(UserUtils.getRrrCodeMsg(jsonobj.getString("errCode")));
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

		case R.id.btn_left:
			finish();
			break;

		case R.id.btn_login:
			finish();
			break;

		case R.id.btn_service_provision:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("webUrl", "http://203.0.113.10:8099/protocol/protocol.html");
			intent.putExtra("title", "服务条款");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter();
    	// Priority 800 places this receiver ahead of lower-priority receivers of the ordered SMS
    	// broadcast.
    	filter.setPriority(800);
    	filter.addAction("android.provider.Telephony.SMS_RECEIVED");
    	registerReceiver(smsReceiver, filter);
    	
		MobclickAgent.onPageStart("注册页面");
		MobclickAgent.onResume(getApplicationContext());
	}
	
	@Override
	protected void onPause() {
		// Paired with the registration in onResume; Android throws if a receiver that is not
		// registered is unregistered.
		unregisterReceiver(smsReceiver);
		MobclickAgent.onPageEnd("注册页面");
		MobclickAgent.onPause(getApplicationContext());
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		isShow = false;
		// The listener is static and shared, so it is cleared only if it still points at this
		// instance and was not replaced by a newer one.
		if (SmsReceiver.autoFillListener == this) {
			SmsReceiver.autoFillListener = null;
		}
		super.onDestroy();
	}
}
