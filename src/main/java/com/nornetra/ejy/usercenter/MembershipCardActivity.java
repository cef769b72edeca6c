/*
 * Lets the user fill in and submit a membership card binding: card number, name, ID number, plate
 * number and sex. The form is prefilled from SharedPreferencesUtil, each EditText's watcher copies
 * its trimmed text into a matching field, and the binding button checks those fields in submitNext
 * before bindUserCard sends them with the userId from the launching Intent. A result code of "0"
 * closes the screen; any other reply shows the message UserUtils maps from errCode.
 */
package com.nornetra.ejy.usercenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UserUtils;
import com.nornetra.ejy.utils.VolleyListener;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员卡绑定
 */
public class MembershipCardActivity extends BaseActivity implements View.OnClickListener{

      private TextView tvTitle;
      private EditText edtCardNumber;
      private EditText edtUserName;
      private EditText edtIDCard;
      private EditText edtLicenseNumber;
      private RadioGroup rgSex;
      private RadioButton rbMan;
      private RadioButton rbWoman;

      /**
       * These fields, not the EditTexts, are what gets checked and sent; they change only through
       * the watchers below, setData and the sex listener.
       */
      private String memberShipCard;//会员卡号
      private String name;//姓名
      private String idCard;//身份证号
      private String plateNumber;//车牌号
      /**
       * "0" for the man button and "1" for the woman button, as set by the RadioGroup listener.
       */
      private String sex = "0";//性别
      private String userId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_card);
        init();
        // Must follow init: setData's setText calls fire the watchers registered there, which is
        // the only way idCard and plateNumber get their prefilled values.
        setData();
    }
    @Override
    public void init() {
        setActionBarLayout(findViewById(R.id.actionBar));
        tvTitle = (TextView) findViewById(R.id.tv_title);
        edtCardNumber = (EditText) findViewById(R.id.edt_card_number);
        edtUserName = (EditText) findViewById(R.id.edt_user_name);
        edtIDCard = (EditText) findViewById(R.id.edt_ID_card);
        edtLicenseNumber = (EditText) findViewById(R.id.edt_license_number);
        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        rbMan = (RadioButton) findViewById(R.id.rb_man);
        rbWoman = (RadioButton) findViewById(R.id.rb_woman);

        // Null if the Intent carries no such extra; it is passed to bindUserCard unchanged.
        userId = getIntent().getStringExtra("userId");
        tvTitle.setText("会员卡绑定");
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_binding).setOnClickListener(this);

        edtCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                memberShipCard = s.toString().trim();
            }
        });

        edtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                name = s.toString().trim();
            }
        });
        edtIDCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                idCard = s.toString().trim();
            }
        });

        edtLicenseNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                plateNumber = s.toString().trim();
            }
        });

        rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_man:
                        sex = "0";
                        break;
                    case R.id.rb_woman:
                        sex = "1";
                        break;
                }
            }
        });
    }

    private void setData(){
        memberShipCard = SharedPreferencesUtil.getMemberShipCard(this);
        // This exact stored value is shown as an empty field instead of being prefilled.
        if("0000000000000".equals(memberShipCard)){
            edtCardNumber.setText("");
        }else{
            edtCardNumber.setText(memberShipCard);
        }

        name = SharedPreferencesUtil.getUserName(this);
        // Likewise this stored name is left out of the form rather than prefilled.
        if("普通会员".equals(name)){
            edtUserName.setText("");
        }else{
            edtUserName.setText(name);
        }
        edtIDCard.setText(SharedPreferencesUtil.getIdCard(this));
        edtLicenseNumber.setText(SharedPreferencesUtil.getPlateNumber(this));

        sex = SharedPreferencesUtil.getUseSex(this);
        // Any stored value other than "0", null included, checks the woman button.
        if("0".equals(sex)){
            rbMan.setChecked(true);
        }else{
            rbWoman.setChecked(true);
        }
    }

    private boolean submitNext() throws UnsupportedEncodingException {
        // Checks run in this order and stop at the first failure with one toast; true is returned
        // only when all pass.
        if (memberShipCard == null || "".equals(memberShipCard)) {
            showShortToast("请输入会员卡号！");
        } else if (memberShipCard.getBytes("GBK").length != 13) {
            showShortToast("会员卡号错误！");
        } else if (name == null || "".equals(name)) {
            showShortToast("请输入真实姓名！");
        } else if(idCard == null || "".equals(idCard)){
            showShortToast("请输入身份证号！");
        } else if(!("".equals(idCard)) && !(idCard.matches("^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$"))){
            showShortToast("身份证号错误！");
        } else if(plateNumber == null || "".equals(plateNumber)){
            showShortToast("请输入车牌号！");
        } else{
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left :
                finish();
                break;
            case R.id.btn_binding :
                try {
                    if(submitNext()){
                        bindUserCard();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void bindUserCard(){
        // Loading is dismissed in both callbacks, so it closes whether the request fails or
        // succeeds.
        showLoading(false);
        UserUtils.getInstance().bindUserCard(this, userId, memberShipCard, name,
                                             idCard, plateNumber, sex, new VolleyListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismLoading();
            }
            @Override
            public void onResponse(String response) {
                dismLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "" for a missing key, so a reply without resCode takes the
                    // failure branch.
                    String resCode = jsonObject.optString("resCode");
                    if("0".equals(resCode)){
                        showShortToast("会员卡绑定成功！");
                        finish();
                    }else{
                        String errCode = jsonObject.optString("errCode");
                        showShortToast(UserUtils.getRrrCodeMsg(errCode));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON only logs the stack trace; the screen stays
                    // open with no toast.
                    e.printStackTrace();
                }
            }
        });
    }
}
