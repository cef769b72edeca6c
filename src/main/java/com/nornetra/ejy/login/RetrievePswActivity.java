/*
 * Resets a forgotten password in two steps: the user asks for an SMS code for the typed phone
 * number, then submits phone, code and a new password. onClick checks the input and then calls
 * getCode or submit. Each of those sends a request through UserUtils and reads the JSON reply in a
 * VolleyListener. The flags haveGot, isStop and haveSubmit refuse repeat requests while one is
 * pending or the resend countdown runs, and isShow stops the countdown once the activity is
 * destroyed.
 */
package com.nornetra.ejy.login;

import android.os.Bundle;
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
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 找回密码
 *
 */
public class RetrievePswActivity extends BaseActivity implements View.OnClickListener{
	
	
	private EditText edt_phone;
	private EditText edt_sms_code;
	private EditText edt_new_psw;
	private CheckBox cb;
	
	private Button btnGetCode;
	
	/**
	 * Cleared in onDestroy so the countdown Runnable stops re-posting itself.
	 */
	private boolean isShow = true;
	private boolean haveSubmit = false;
	/**
	 * True from the moment a code request is sent until its reply or error arrives.
	 */
	private boolean haveGot = false;
	/**
	 * True while no resend countdown runs; a successful code reply sets it false and the countdown
	 * sets it back when it reaches zero.
	 */
	private boolean isStop = true;
	
	/**
	 * Seconds left in the resend countdown; the countdown sets it back to 60 when it finishes.
	 */
	private int seconds = 60;
	
	private String phone = "";
	private String sms_code = "";
	private String new_psw = "";
	
	
	private String resData = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_psw);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	protected void init() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_sms_code = (EditText) findViewById(R.id.edt_sms_code);
		edt_new_psw = (EditText) findViewById(R.id.edt_new_psw);
		
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		
		cb = (CheckBox) findViewById(R.id.xianshifou);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		btnGetCode.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				// Unchecked shows the new password as plain text, checked masks it.
				if(isChecked==false){
		        	edt_new_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		        }else{
		        	edt_new_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
		        }
			}
		});
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_submit:
			phone = edt_phone.getText().toString().trim();
			sms_code = edt_sms_code.getText().toString().trim();
			new_psw = edt_new_psw.getText().toString().trim();
			phone = edt_phone.getText().toString().trim();
			if("".equals(phone)||"".equals(sms_code)||"".equals(new_psw)){
				showShortToast("请输入正确信息！");
				return;
			}
			// Accepts 11 digits starting with 1 and then 3 to 9, e.g. "13812345678" passes and
			// "12812345678" fails.
			if(!phone.matches("^1[3-9][0-9]\\d{8}$")){
				showShortToast("手机号错误！");
				return;
			}
			// Allows 6 to 12 letters, digits or underscores, so "abc12" (5 characters) is refused.
			if(!new_psw.matches("^[a-zA-Z0-9_]{6,12}$")){
				showShortToast("密码格式错误！");
				return;
			}
			// haveSubmit stays true from submit() until the reply or error arrives, so a second
			// tap cannot send a second request.
			if(haveSubmit){
				showShortToast("请稍等片刻...");
				return;
			}
			submit();
			break;
			
		case R.id.btn_left:
			finish();
			break;
			
		case R.id.btn_get_code:
			phone = edt_phone.getText().toString().trim();
			if("".equals(phone)){
				showShortToast("手机号不能为空！");
				return;
			}
			if(!phone.matches("^1[3-9][0-9]\\d{8}$")){
				showShortToast("手机号错误！");
				return;
			}
			// A code is requested only when no request is pending (haveGot false) and no countdown
			// runs (isStop true); any other state shows the wait toast.
			if(!(haveGot || !isStop)){//未获取到验证码且倒计时已经停止
				getCode();
			}else{
				showShortToast("请稍等片刻...");
			}
			break;
		}
	}

	private void getCode() {

		// Set before the request so taps during loading are refused; both callbacks clear it
		// again.
		haveGot = true;
		
		showLoading(false);

		UserUtils.getInstance().getSMSCode(RetrievePswActivity.this, phone, "1",
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						haveGot = false;

						showShortToast("网络服务异常！");

						dismLoading();
					}

					@Override
					public void onResponse(String json) {

						try {

							JSONObject obj = new JSONObject(json);

							String resCode = obj.optString("resCode");

							if ("0".equals(resCode)) {

								isStop = false;

								// Each tick runs one second after the last: 60 becomes 59 on the
								// first tick and 0 on the sixtieth. The next tick sees 0 and
								// restores the button text and flags, so a resend is possible
								// after about 61 seconds.
								btnGetCode.postDelayed(new Runnable() {

									@Override
									public void run() {
										if(seconds==0){
											btnGetCode.setText("获取验证码");
											seconds = 60;
											isStop = true;
											haveGot = false;
										} else {
											seconds--;
											btnGetCode.setText(seconds + "秒后重新发送");
											if(isShow){
												btnGetCode.postDelayed(this, 1000);
											}
										}
									}
								}, 1000);

								showShortToast("验证码已发送，请注意查收！");

								resData = obj.optString("resData");

							} else {

								String errCode = obj.optString("errCode");

								showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));

							}

						} catch (JSONException e) {
							e.printStackTrace();
							showShortToast("网络服务异常！");
						}
						// Cleared on every reply, so after a successful send only isStop being
						// false keeps getCode from running again during the countdown.
						haveGot = false;
						dismLoading();
					}
				});
	}
	
	private void submit() {
		haveSubmit = true;
		
		showLoading(false);
		// 修改密码
		UserUtils.getInstance().updatePassword(this, phone, new_psw, sms_code, new VolleyListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						haveSubmit = false;
						
						showShortToast("网络服务异常，请稍后重试！");

						dismLoading();
					}

					@Override
					public void onResponse(String json) {

						try {

							JSONObject obj = new JSONObject(json);

							String resCode = obj.optString("resCode");

							if ("0".equals(resCode)) {

								showShortToast("修改密码成功,请重新登录！");
								// A successful reset clears the stored user id, phone, image and
								// password but saves the phone as the name, leaving the user to
								// log in again with the new password.
								SharedPreferencesUtil.setUserId(RetrievePswActivity.this,"");
								SharedPreferencesUtil.setPhone(RetrievePswActivity.this,"");
								SharedPreferencesUtil.setUserImg(RetrievePswActivity.this,"");
								SharedPreferencesUtil.setName(RetrievePswActivity.this,phone);
								SharedPreferencesUtil.setPassword(RetrievePswActivity.this,"");
								finish();
								overridePendingTransition(0,0);

							} else {

								String errCode = obj.optString("errCode");

								showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));

							}

						} catch (JSONException e) {
							e.printStackTrace();
							showShortToast("网络服务异常，请稍后重试！");
						}

						haveSubmit = false;
						
						dismLoading();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown chain; a Runnable already posted still runs once but does not post
		// again.
		isShow = false;
		super.onDestroy();
	}

}
