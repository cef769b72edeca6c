/*
 * Runs the login screen, which offers three ways to sign in: phone number plus password, phone
 * number plus SMS code, or QQ or WeChat authorization through the Umeng share API. onClick opens a
 * loading dialog and hands off to login, loginCode, getSMSCode or the OAuth flow. In login,
 * loginCode and getSMSCode, each validation failure, network error and server reply dismisses that
 * dialog again. A successful login of any kind writes the returned profile fields through
 * SharedPreferencesUtil, broadcasts the user id and closes the screen. An SmsReceiver is
 * registered only between onResume and onPause, and it pushes incoming codes back through
 * autofill.
 */
package com.nornetra.ejy.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.receiver.SmsReceiver;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button it wires up in init and as the autofill target
 * that SmsReceiver calls through its static field.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, SmsReceiver.AutoFillListener {

    private RadioGroup rgLogin;

    private EditText edtName;
    private EditText edtPsw;
    private EditText edtCode;

    private Button btn_code;
    private TextView btn_psw;

    private LinearLayout layout_password;
    private LinearLayout layout_code;
    private LinearLayout bg_psw;
    private LinearLayout bg_code;
    private CheckBox cb;
    /**
     * True while the SMS-code tab is checked; onClick reads it to choose loginCode over login.
     */
    private boolean isloginCode = false;

    /**
     * Cleared only in onDestroy, so the resend countdown in getSMSCode stops rescheduling itself
     * once the screen is gone.
     */
    private boolean isShow = true;
    private UMShareAPI mShareAPI = null;
    /**
     * umAuthListener replaces this with the platform profile map and adds a "type" entry before
     * reading it for authLogin.
     */
    private Map<String, String> info = new HashMap<String, String>();

    private SmsReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mShareAPI = UMShareAPI.get(this);
        init();
        smsReceiver = new SmsReceiver();
        // Also set again in onResume, because onPause clears it.
        SmsReceiver.autoFillListener = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        // SMS_RECEIVED is an ordered broadcast, so a priority of 800 places this receiver ahead of
        // lower-priority receivers.
        filter.setPriority(800);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(smsReceiver, filter);
        // This restores the autofill target that onPause set to null, so received codes reach the
        // screen only while it is in the foreground.
        SmsReceiver.autoFillListener = this;
        MobclickAgent.onPageStart("登录页面");
        MobclickAgent.onResume(this.getApplicationContext());//统计时长
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; every resume registers the same receiver again,
        // so each pause must undo it.
        unregisterReceiver(smsReceiver);
        SmsReceiver.autoFillListener = null;
        MobclickAgent.onPageEnd("登录页面");
        MobclickAgent.onPause(getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1029 is the request code onClick uses to open UserRegisterActivity; any result code
        // other than 1018 from that screen leaves the fields unchanged.
        if (requestCode == 1029) {
            if (resultCode == 1018) {
                // 若注册成功，将用户名及密码写入控件显示
                edtName.setText(SharedPreferencesUtil.getName(this));
                edtPsw.setText(SharedPreferencesUtil.getPassword(this));
            }
        } else {
            // Any other request, such as the QQ or WeChat authorization, goes to the share API so
            // umAuthListener gets its callbacks.
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.actionBar));

        rgLogin = (RadioGroup) findViewById(R.id.rg_login);
        bg_psw = (LinearLayout) findViewById(R.id.bg_psw);
        bg_code = (LinearLayout) findViewById(R.id.bg_code);
        layout_password = (LinearLayout) findViewById(R.id.layout_password);
        layout_code = (LinearLayout) findViewById(R.id.layout_code);
        edtName = (EditText) findViewById(R.id.username);
        edtPsw = (EditText) findViewById(R.id.userpsw);
        edtCode = (EditText) findViewById(R.id.usercode);
        cb = (CheckBox) findViewById(R.id.xianshifou);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_psw = (TextView) findViewById(R.id.btn_retrieve_password);

        // Prefills from saved values; after a password login the saved password is empty, so in
        // that case only the name comes back.
        edtName.setText(SharedPreferencesUtil.getName(this));
        edtPsw.setText(SharedPreferencesUtil.getPassword(this));

        findViewById(R.id.btn_left).setOnClickListener(this);

        // Switching tabs swaps which input group is visible. The hidden panels use INVISIBLE, so
        // they keep their space, while the retrieve-password link becomes GONE in code mode.
        rgLogin.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_psw) {
                    isloginCode = false;
                    bg_psw.setVisibility(View.VISIBLE);
                    layout_password.setVisibility(View.VISIBLE);
                    btn_psw.setVisibility(View.VISIBLE);
                    bg_code.setVisibility(View.INVISIBLE);
                    layout_code.setVisibility(View.INVISIBLE);
                } else if (checkedId == R.id.rb_code) {
                    isloginCode = true;
                    bg_psw.setVisibility(View.INVISIBLE);
                    layout_password.setVisibility(View.INVISIBLE);
                    btn_psw.setVisibility(View.GONE);
                    bg_code.setVisibility(View.VISIBLE);
                    layout_code.setVisibility(View.VISIBLE);
                }
            }
        });

        edtName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the name, or leaving only spaces in it, also wipes the password field;
                // any other edit leaves the password alone.
                String username = s.toString().trim();
                if (username == null || "".equals(username)) {
                    edtPsw.setText("");
                }
            }
        });

        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                // Checked masks the password with dots; unchecked shows it as plain text.
                if (!isChecked) {
                    edtPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        btn_code.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        btn_psw.setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);//快捷登录QQ
        findViewById(R.id.btn_wechat).setOnClickListener(this);//快捷登录微信

        getIntent().getStringExtra("M");
    }

    @Override
    protected void onDestroy() {
        // Stops any resend countdown still in progress from posting further ticks.
        isShow = false;
        super.onDestroy();
    }

    @Override
    public void autofill(String code) {
        // edtCode is assigned in init during onCreate, before this activity is set as the
        // receiver's listener.
        if (edtCode != null) {
            edtCode.setText(code);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                // The dialog opened here is closed by getSMSCode on each validation failure and on
                // each reply.
                showLoading(false);
                getSMSCode(edtName.getText().toString().trim());
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_register:
                Intent intent = new Intent(this, UserRegisterActivity.class);
                // Started for a result so that onActivityResult can copy the newly registered
                // credentials into the fields.
                startActivityForResult(intent, 1029);
                break;
            case R.id.btn_login:
                if (isloginCode) {
                    showLoading(false);
                    loginCode(edtName.getText().toString().trim(), edtCode.getText().toString().trim());
                } else {
                    showLoading(false);
                    login(edtName.getText().toString().trim(), edtPsw.getText().toString().trim());
                }
                break;
            case R.id.btn_retrieve_password:
                Intent found = new Intent(this, RetrievePswActivity.class);
                startActivity(found);
                break;
            case R.id.btn_qq:
                showLoading(false);
                // The share API's Config receives the same loading dialog that showLoading just
                // opened.
                Config.dialog = loading;
                mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
                break;
            case R.id.btn_wechat:
                showLoading(false);
                WXEntryActivity.tip = "登录";
                Config.dialog = loading;
                mShareAPI.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
                break;
            default:
                break;
        }
    }

    /**
     * 登录
     */
    public void login(final String userName, final String password) {
        // Checks run in this order: empty name, phone format, empty password, then a password
        // shorter than 6 characters. Each failure dismisses the dialog and shows its own toast,
        // and no request is sent.
        if (userName != null && !userName.equals("")) {
            // Accepts exactly 11 digits starting with 1 and a second digit from 3 to 9. For
            // example, 13900000000 passes, while 12900000000 fails on its second digit and a
            // 10-digit number fails on length.
            if (userName.matches("^1[3-9][0-9]\\d{8}$")) {
                if (password != null && !password.equals("")) {
                    if (password.length() >= 6) {
                        // Reached only after all four checks pass; the listener below runs when
                        // Volley delivers the reply.
                        UserUtils.getInstance().login(LoginActivity.this, userName, password, new VolleyListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismLoading();
                                showShortToast("网络服务异常");
                            }

                            @Override
                            public void onResponse(String json) {
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String resCode = jsonObject.optString("resCode");
                                    // A resCode of "0" means success; any other value has its
                                    // errCode turned into a toast text by UserUtils.getRrrCodeMsg.
                                    if ("0".equals(resCode)) {
                                        JSONObject jsonObj = jsonObject.optJSONObject("resData");
                                        // The typed name, not a server field, becomes the saved
                                        // login name that init uses to prefill edtName.
                                        SharedPreferencesUtil.setName(LoginActivity.this, userName);
                                        // The password is not kept on the device once it has logged in.
                                        SharedPreferencesUtil.setPassword(LoginActivity.this, "");
                                        String userId = jsonObj.optString("user_id");
                                        SharedPreferencesUtil.setUserId(LoginActivity.this, userId);
                                        SharedPreferencesUtil.setPhone(LoginActivity.this, jsonObj.optString("phone"));
                                        SharedPreferencesUtil.setUserName(LoginActivity.this, jsonObj.optString("name"));
                                        SharedPreferencesUtil.setNickName(LoginActivity.this, jsonObj.optString("nickname"));
                                        SharedPreferencesUtil.setUserImg(LoginActivity.this, jsonObj.optString("headPortrait"));
                                        SharedPreferencesUtil.setMemberShipCard(LoginActivity.this, jsonObj.optString("memberShipCard"));
                                        SharedPreferencesUtil.setlevelDesc(LoginActivity.this, jsonObj.optString("levelDesc"));
                                        SharedPreferencesUtil.setInviteCode(LoginActivity.this, jsonObj.optString("invite_code"));
                                        SharedPreferencesUtil.setCarModel(LoginActivity.this, jsonObj.optString("carModel"));

                                        dismLoading();

                                        // Broadcasts the new user id under this action before
                                        // finish closes the screen; the three login paths each
                                        // send the same broadcast.
                                        Intent intent = new Intent("EJY_VIP_USER_SIGN_BROADCAST");
                                        intent.putExtra("userId", userId);
                                        sendBroadcast(intent);
                                        finish();
                                    } else {
                                        dismLoading();
                                        showShortToast(UserUtils.getRrrCodeMsg(jsonObject.optString("errCode")));
                                    }
                                } catch (JSONException e) {
                                    dismLoading();
                                    showShortToast("登录失败");
                                    e.printStackTrace();
                                }
                            }

                        });

                    } else {
                        dismLoading();
                        showShortToast("密码格式不正确");
                    }
                } else {
                    dismLoading();
                    showShortToast("密码不能为空");
                }
            } else {
                dismLoading();
                showShortToast("手机格式不正确");
            }
        } else {
            dismLoading();
            showShortToast("用户名不能为空");
        }
    }

    /**
     * 打电话
     */
    public void telPhone() {
        // Only an absent SIM blocks the action. Any other SIM state opens the dialer with the
        // number filled in; ACTION_DIAL places no call by itself.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        int simstate = telephonyManager.getSimState();
        if (TelephonyManager.SIM_STATE_ABSENT == simstate) {
            showShortToast("请确认sim卡是否插入或者sim卡暂时不可用");
        } else {
            Uri uri = Uri.parse("tel:400-555-0100");
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Handles both steps of third-party sign-in: finishing authorization and then receiving the
     * platform profile.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Action 0 marks a finished authorization and chains a profile request back into this
            // same listener; that reply arrives as action 2.
            if (action == 0) {
                mShareAPI.getPlatformInfo(LoginActivity.this, platform, umAuthListener);
            } else if (action == 2) {
                info = data;
                showLoading(false);
                // The default sex is "1". QQ's sex value "1" maps to "0", and WeChat's female
                // gender label maps to "0". For example, a QQ profile with sex "2" is sent as "1".
                String sex = "1";
                if (null != info) {
                    // only the field names are logged, the values may hold tokens
                    Log.e("authLogin", info.keySet().toString());
                    if (platform == SHARE_MEDIA.QQ) {
                        // QQ logins are sent with type "2" and the openid as the id; WeChat logins
                        // below use type "1" and the unionid.
                        info.put("type", "2");
                        if ("1".equals(info.get("sex"))) {
                            sex = "0";
                        }

                        authLogin(info.get("openid"), info.get("type"), info.get("profile_image_url"), info
                                .get("screen_name"), sex, info.get("province"), info.get("city"));
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        info.put("type", "1");
                        if ("女".equals(info.get("gender"))) {
                            sex = "0";
                        }
                        authLogin(info.get("unionid"), info.get("type"), info.get("headimgurl"), info.get("nickname"), sex, info.get("province"), info.get("city"));
                    }
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Only a toast is shown here; no login request follows.
            showShortToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            showShortToast("授权取消");
        }
    };

    /**
     * 第三方登录
     */
    public void authLogin(String openId, String type, String headPortrait, String nickName,
                          String sex, String area, String city) {
        // Handles success the same way login does, except that no login name or password is
        // written, so the saved login name stays whatever it was before.
        UserUtils.getInstance().quickLogin(this, openId, type, headPortrait, nickName, sex, area, city, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismLoading();
                showShortToast("网络服务异常");
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String resCode = jsonObject.optString("resCode");
                    if ("0".equals(resCode)) {
                        JSONObject jsonObj = jsonObject.optJSONObject("resData");
                        String userId = jsonObj.optString("user_id");
                        SharedPreferencesUtil.setUserId(LoginActivity.this, userId);
                        SharedPreferencesUtil.setPhone(LoginActivity.this, jsonObj.optString("phone"));
                        SharedPreferencesUtil.setUserName(LoginActivity.this, jsonObj.optString("name"));
                        SharedPreferencesUtil.setNickName(LoginActivity.this, jsonObj.optString("nickname"));
                        SharedPreferencesUtil.setUserImg(LoginActivity.this, jsonObj.optString("headPortrait"));
                        SharedPreferencesUtil.setMemberShipCard(LoginActivity.this, jsonObj.optString("memberShipCard"));
                        SharedPreferencesUtil.setlevelDesc(LoginActivity.this, jsonObj.optString("levelDesc"));
                        SharedPreferencesUtil.setInviteCode(LoginActivity.this, jsonObj.optString("invite_code"));
                        SharedPreferencesUtil.setCarModel(LoginActivity.this, jsonObj.optString("carModel"));

                        dismLoading();

                        Intent intent = new Intent("EJY_VIP_USER_SIGN_BROADCAST");
                        intent.putExtra("userId", userId);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        dismLoading();
                        showShortToast(UserUtils.getRrrCodeMsg(jsonObject.optString("errCode")));
                    }
                } catch (JSONException e) {
                    dismLoading();
                    showShortToast("登录失败");
                    e.printStackTrace();
                }
            }

        });

    }

    //获取验证码

    public void getSMSCode(final String phone) {
        // Checks run in order: empty phone, then the same 11-digit pattern used by login. Either
        // failure dismisses the dialog without sending a request.
        if (phone != null && !"".equals(phone)) {
            if (phone.matches("^1[3-9][0-9]\\d{8}$")) {
                UserUtils.getInstance().getSMSCode(LoginActivity.this, phone, "", new VolleyListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismLoading();
                        showShortToast("网络服务异常");
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // getString throws if resCode is missing, so such a reply ends in the
                            // catch block, which only dismisses the dialog without a toast.
                            String resCode = jsonObject.getString("resCode");
                            if ("0".equals(resCode)) {
                                dismLoading();
                                // The first tick runs 1 second after a successful send. Each tick
                                // decrements before displaying, so the label goes 119, 118 and on
                                // down, one step per second. The 120th tick, about 120 seconds in,
                                // hits 0 and restores the button.
                                btn_code.postDelayed(new Runnable() {
                                    private int i = 120;
                                    @Override
                                    public void run() {
                                        i--;
                                        btn_code.setClickable(false);
                                        btn_code.setText(i + "秒后可重新发送");
                                        // At zero the runnable does not repost, so the countdown
                                        // ends here.
                                        if (i == 0) {
                                            btn_code.setClickable(true);
                                            btn_code.setText("重新获取验证码");
                                        } else {
                                            // Reposts only while the activity has not been
                                            // destroyed; otherwise the chain stops at this tick.
                                            if (isShow) {
                                                btn_code.postDelayed(this,1000);
                                            }
                                        }
                                    }
                                },1000);
                            } else {
                                dismLoading();
                                showShortToast(UserUtils.getRrrCodeMsg(jsonObject.optString("errCode")));
                            }
                        } catch (JSONException e) {
                            dismLoading();
                            e.printStackTrace();
                        }
                    }

                });

            } else {
                dismLoading();
                showShortToast("手机格式不正确");
            }
        } else {
            dismLoading();
            showShortToast("请输入手机号");
        }
    }

    /**
     * Validates in the order empty phone, phone format, empty code; each failure dismisses the
     * dialog and sends nothing.
     */
    public void loginCode(final String phone, String code) {
        if (phone != null && !"".equals(phone)) {
            if (phone.matches("^1[3-9][0-9]\\d{8}$")) {
                if (code != null && !code.equals("")) {
                    UserUtils.getInstance().loginBySmsCode(LoginActivity.this, phone, code, new VolleyListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismLoading();
                            showShortToast("网络服务异常");
                        }

                        @Override
                        public void onResponse(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String resCode = jsonObject.optString("resCode");
                                if ("0".equals(resCode)) {
                                    JSONObject jsonObj = jsonObject.optJSONObject("resData");
                                    // The phone becomes the saved login name, while the saved
                                    // password is left as it was.
                                    SharedPreferencesUtil.setName(LoginActivity.this, phone);

                                    String userId = jsonObj.optString("user_id");
                                    SharedPreferencesUtil.setUserId(LoginActivity.this, userId);
                                    SharedPreferencesUtil.setPhone(LoginActivity.this, jsonObj.optString("phone"));
                                    SharedPreferencesUtil.setUserName(LoginActivity.this, jsonObj.optString("name"));
                                    SharedPreferencesUtil.setNickName(LoginActivity.this, jsonObj.optString("nickname"));
                                    SharedPreferencesUtil.setUserImg(LoginActivity.this, jsonObj.optString("headPortrait"));
                                    SharedPreferencesUtil.setMemberShipCard(LoginActivity.this, jsonObj.optString("memberShipCard"));
                                    SharedPreferencesUtil.setlevelDesc(LoginActivity.this, jsonObj.optString("levelDesc"));
                                    SharedPreferencesUtil.setInviteCode(LoginActivity.this, jsonObj.optString("invite_code"));
                                    SharedPreferencesUtil.setCarModel(LoginActivity.this, jsonObj.optString("carModel"));

                                    dismLoading();

                                    Intent intent = new Intent("EJY_VIP_USER_SIGN_BROADCAST");
                                    intent.putExtra("userId", userId);
                                    sendBroadcast(intent);
                                    finish();
                                } else {
                                    dismLoading();
                                    showShortToast(UserUtils.getRrrCodeMsg(jsonObject.optString("errCode")));
                                }
                            } catch (JSONException e) {
                                dismLoading();
                                showShortToast("登录失败");
                                e.printStackTrace();
                            }
                        }

                    });
                } else {
                    dismLoading();
                    showShortToast("验证码不能为空");
                }
            } else {
                dismLoading();
                showShortToast("手机格式不正确");
            }
        } else {
            dismLoading();
            showShortToast("请输入手机号");
        }
    }

}
