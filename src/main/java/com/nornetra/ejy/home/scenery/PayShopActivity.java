/*
 * Lets the user pay a merchant an entered amount in two steps. Typing updates totalPrice. The
 * first submit sends that amount with the user's profile to the server, which creates an order and
 * returns the payable and discount amounts; the screen then freezes the input and shows the
 * breakdown. A second submit, now that orderNO is set, hands the order number and server price to
 * the payment screen and closes this one.
 */
package com.nornetra.ejy.home.scenery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.order.PaymentActivity;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.POIRequestUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.CashierInputFilter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayShopActivity extends BaseActivity implements View.OnClickListener {
    private String poiId;
    private String poiName;
    /**
     * Percentage of the full price to charge, where 100 means no discount. It drives only the
     * label and the discount row's visibility, while the server computes the amounts.
     */
    private int discount;
    private TextView tvName, tvDiscount, tvTotal, tvPrice;
    private EditText editPrice;
    private LinearLayout layoutDiscount, layoutActual;
    private CheckBox cbDiscount;

    /**
     * Null until the server creates an order. Its presence switches the submit button from
     * ordering to paying.
     */
    private String orderNO;
    /**
     * Amount typed by the user, sent as the order price.
     */
    private float totalPrice;
    /**
     * Payable amount returned by the server, forwarded to the payment screen.
     */
    private float price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_shop);
        init();
    }

    @Override
    protected void init() {
        setActionBarLayout(findViewById(R.id.actionBar));

        Intent intent = getIntent();
        poiId = intent.getStringExtra("poiId");
        poiName = intent.getStringExtra("poiName");
        // Defaults to 100, so a caller that omits the extra gets no discount row.
        discount = intent.getIntExtra("discount", 100);

        tvName = (TextView) findViewById(R.id.tvName);
        editPrice = (EditText) findViewById(R.id.editPrice);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        layoutDiscount = (LinearLayout) findViewById(R.id.layoutDiscount);
        tvDiscount = (TextView) layoutDiscount.findViewById(R.id.tvDiscount);
        cbDiscount = (CheckBox) layoutDiscount.findViewById(R.id.cbDiscount);
        layoutActual = (LinearLayout) findViewById(R.id.layoutActual);
        tvPrice = (TextView) layoutActual.findViewById(R.id.tvPrice);

        tvName.setText(poiName);

        InputFilter[] filters = { new CashierInputFilter() };
        editPrice.setFilters(filters);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);

        editPrice.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                String ps = s.toString().trim();
                // Cleared or blank input resets the amount to zero, which addOrder treats as
                // nothing to submit.
                if (TextUtils.isEmpty(ps)) {
                    totalPrice = 0.00f;
                } else {
                    totalPrice = Float.parseFloat(s.toString().trim());
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            finish();
            break;
        case R.id.btnSubmit:
            // The first tap only creates the order. Paying needs a second tap after the response
            // has filled orderNO.
            if (TextUtils.isEmpty(orderNO)) {
                addOrder();
            } else {
                Intent intent = new Intent(this, PaymentActivity.class);
                intent.putExtra("orderNO", orderNO);
                intent.putExtra("tPrice", String.valueOf(price) );
                intent.putExtra("formatName", poiName);
                // The type is passed as a short, so the payment screen must read it back with a
                // short getter.
                intent.putExtra("type", (short)2);
                startActivity(intent);
                finish();
            }
            break;
        }
    }

    private void addOrder() {
        // Zero or negative amounts return silently, with no message.
        if (totalPrice <= 0) {
            return;
        }
        final String phone = SharedPreferencesUtil.getPhone(this);
        if (TextUtils.isEmpty(phone)) {
            showShortToast("请绑定手机号");
            return;
        }
        showLoading(false);

        String url = "https://shop-api.example/CarFormat_Server/poiOrder/storePayOrder";
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", SharedPreferencesUtil.getUserId(this));
        params.put("itemDesc", poiName + "（到店支付）");
        params.put("phone", phone);
        params.put("price", String.valueOf(totalPrice));
        params.put("poiId", poiId);
        String nickName = SharedPreferencesUtil.getNickName(this);
        if (TextUtils.isEmpty(nickName)) {
            nickName = SharedPreferencesUtil.getUserName(this);
        }
        params.put("name", nickName);
        params.put("idNumber", SharedPreferencesUtil.getIdCard(this));

        // The hash covers every parameter put so far, so any new parameter must be added before
        // this line to be included. The hash itself goes in last.
        String hash = HttpUtils.getHash(params, "HASH_KEY_PLACEHOLDER");
        params.put("hash", hash);

        MyVolleyUtils.post(this, url, params, new VolleyListener() {
            public void onErrorResponse(VolleyError error) {
                showShortToast("网络服务异常");
                dismLoading();
            }

            public void onResponse(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String resCode = jsonObj.optString("resCode");
                    // A resCode of "0" is success. Any other value shows a message looked up from
                    // errCode.
                    if ("0".equals(resCode)) {// resCode 0:正常
                        JSONObject resData = jsonObj.optJSONObject("resData");
                        orderNO = resData.optString("orderId");
                        price = Float.parseFloat(resData.optString("totalPrice"));
                        float dis_price = Float.parseFloat(resData.optString("dis_price"));

                        // Hiding the input once the order exists keeps the shown amount equal to
                        // the one already ordered.
                        editPrice.setVisibility(View.GONE);
                        tvTotal.setText(getString(R.string.price, String.format("%.2f", totalPrice)));
                        tvTotal.setVisibility(View.VISIBLE);
                        // Whole tenths print without a decimal: 80 becomes "8折", while 85 becomes
                        // "8.5折".
                        if (discount % 10 == 0) {
                            tvDiscount.setText(discount / 10 + "折");
                        } else {
                            tvDiscount.setText(String.format("%.1f", discount / 10f) + "折");
                        }
                        tvPrice.setText(getString(R.string.price, String.format("%.2f", price)));
                        cbDiscount.setText("-" + getString(R.string.price, String.format("%.2f", dis_price)));
                        // INVISIBLE rather than GONE keeps the row's space in the layout when
                        // there is no discount.
                        if (discount >= 100) {
                            layoutDiscount.setVisibility(View.INVISIBLE);
                        } else {
                            layoutDiscount.setVisibility(View.VISIBLE);
                        }
                        layoutActual.setVisibility(View.VISIBLE);
                    } else {
                        String errCode = jsonObj.optString("errCode");
                        showShortToast(POIRequestUtils.getRrrCodeMsg(errCode));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the loading indicator is still
                    // dismissed below.
                    e.printStackTrace();
                }
                dismLoading();
            }
        });
    }
}
