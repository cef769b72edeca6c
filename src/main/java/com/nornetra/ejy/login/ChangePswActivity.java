/*
 * Lets a signed-in user change their password. init wires the back and submit buttons and two
 * checkboxes that toggle plain-text display of the password fields. onClick validates the three
 * entries before sending the old and new passwords through UserUtils.updateUserInfo, with a
 * loading indicator shown for the request. On a "0" result code the stored user profile is wiped,
 * a sign-out broadcast is sent and the login screen opens; any other outcome leaves the user here
 * with a toast.
 */
package com.nornetra.ejy.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePswActivity extends BaseActivity implements View.OnClickListener{
	private EditText edt_old_pwd = null;
	private EditText edt_new_pwd1 = null;
	private EditText edt_new_pwd2 = null;
	private Button btn_submit = null;
	private TextView mTitle;
	
	/**
	 * Six to twelve letters, digits or underscores, applied to both the old and the new password.
	 */
	private String VALID_PWD = "^[a-zA-Z0-9_]{6,12}$";
	private CheckBox oldPwdVisibleCheck;
	private CheckBox newPwdVisibleCheck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		init();
	}

	@Override
	protected void init() {
		// Must run after setContentView, since every lookup here reads the inflated layout.
		setActionBarLayout(findViewById(R.id.actionBar));
		mTitle = ((TextView)findViewById(R.id.tv_title));
		edt_old_pwd = (EditText) findViewById(R.id.edt_old_pwd);
		edt_new_pwd1 = (EditText) findViewById(R.id.edt_new_pwd1);
		edt_new_pwd2 = (EditText) findViewById(R.id.edt_new_pwd2);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		oldPwdVisibleCheck = (CheckBox) findViewById(R.id.xianshifou_old);
		newPwdVisibleCheck = (CheckBox) findViewById(R.id.xianshifou);
		
		
		mTitle.setText("\u4fee\u6539\u5bc6\u7801");
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		
		oldPwdVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the checkbox rather than isChecked, and both agree inside this callback.
				// HideReturnsTransformationMethod shows the text and PasswordTransformationMethod
				// masks it.
				if(oldPwdVisibleCheck.isChecked()){
					edt_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					edt_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
			});
		
		newPwdVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(newPwdVisibleCheck.isChecked()){
					// One checkbox governs both new-password fields, so the entry and its
					// confirmation are shown or masked together.
					edt_new_pwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					edt_new_pwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					edt_new_pwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					edt_new_pwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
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
		case R.id.btn_submit:
			// Trimmed, so surrounding spaces are neither counted toward length nor sent.
			String old_psw = edt_old_pwd.getText().toString().trim();
			String new_psw = edt_new_pwd1.getText().toString().trim();
			String psw1 = edt_new_pwd2.getText().toString().trim();
			
			// Checks run in order, and the first failure shows its toast and stops. For example, a
			// new "abc12" with a matching confirmation passes the empty and match checks and stops
			// at the six-character minimum.
			if(old_psw.equals("")){
				showShortToast("\u539f\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				break ;
			}
			
			if(new_psw.equals("")){
				showShortToast("\u65b0\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a");
				break ;
			}
			
			// Only the first new field is sent; the second exists just for this comparison.
			if(!new_psw.equals(psw1)){
				showShortToast("\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165");
				break;
			}
			
			if(!(old_psw.length() >= 6 && new_psw.length() >=6)){
				showShortToast("\u60a8\u8f93\u5165\u7684\u5bc6\u7801\u5c11\u4e8e6\u4f4d\u54e6");
				break;
			}
			
			if(!(old_psw.length()<= 12 && new_psw.length() <=12)){
				showShortToast("\u60a8\u8f93\u5165\u7684\u5bc6\u7801\u8d85\u8fc7\u4e8612\u4f4d\u54e6\uff01");
				break;
			}
			
			// Length is already 6 to 12 here, so this catches characters outside the class, such
			// as the hyphen in "abc-123".
			if(!(old_psw.matches(this.VALID_PWD) && new_psw.matches(this.VALID_PWD))){
				showShortToast("\u8bf7\u8f93\u5165\u6570\u5b57\u3001\u5b57\u6bcd\u6216\u4e0b\u5212\u7ebf\uff01");
				break;
			}
			
			// Every callback path ends in dismLoading(). onErrorResponse shows the failure toast.
			showLoading(false);
			// Empty strings fill the other profile fields this call can update.
			UserUtils.getInstance().updateUserInfo(this, SharedPreferencesUtil.getUserId(this), old_psw, new_psw, "", "", "", "", "", new VolleyListener() {
				
				@Override
				public void onResponse(String reusltStr) {
					try {
						JSONObject jsonobj = new JSONObject(reusltStr);
						String resCode = jsonobj.getString("resCode");
						// Only "0" counts as success. A body that is not JSON, or one with no
						// resCode, throws JSONException and lands in the catch.
						if("0".equals(resCode)){
							showShortToast("\u4fee\u6539\u5bc6\u7801\u6210\u529f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
							SharedPreferencesUtil.setUserId(ChangePswActivity.this, "");
							SharedPreferencesUtil.setUserName(ChangePswActivity.this, "");
							SharedPreferencesUtil.setNickName(ChangePswActivity.this, "");
							// The level description is reset to "A", not cleared like the other
							// fields.
							SharedPreferencesUtil.setlevelDesc(ChangePswActivity.this,"A");
							SharedPreferencesUtil.setUserImg(ChangePswActivity.this, "");
							SharedPreferencesUtil.setPlateNumber(ChangePswActivity.this,"");
							SharedPreferencesUtil.setVehicleBrand(ChangePswActivity.this, "");
							SharedPreferencesUtil.setCarModel(ChangePswActivity.this, "");
							
							// Carries an empty userId so receivers of this action can treat the
							// user as signed out.
							Intent intent = new Intent("EJY_VIP_USER_SIGN_BROADCAST");
							intent.putExtra("userId", "");
							sendBroadcast(intent );
							Intent goTo = new Intent();
							goTo.setClass(ChangePswActivity.this, LoginActivity.class);
							goTo.putExtra("M", "M");
							// CLEAR_TOP removes activities above an existing LoginActivity in the
							// task instead of stacking another.
							goTo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The result code is set before finish so the caller receives it.
							setResult(1018);
							startActivity(goTo);
							ChangePswActivity.this.finish();
						}else{
							// optString yields an empty string when errCode is absent, and that
							// empty string is still passed to the lookup.
							String errCode = jsonobj.optString("errCode");
							showShortToast(UserUtils.getRrrCodeMsg(errCode));
						}
					} catch (JSONException e) {
						showShortToast("\u4fee\u6539\u5bc6\u7801\u5931\u8d25");
						e.printStackTrace();
					}

					// Also reached after the success branch calls finish, so the indicator is
					// dismissed either way.
					dismLoading();
				}
				
				@Override
				public void onErrorResponse(VolleyError error) {
					showShortToast("\u4fee\u6539\u5bc6\u7801\u5931\u8d25");
					dismLoading();
				}
			}) ;
			
			break;

		default:
			break;
		}
	}

}
