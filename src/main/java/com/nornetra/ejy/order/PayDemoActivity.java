/*
 * Payment screen that reuses PaymentActivity's layout, receiver and WeChat flow. It builds its own
 * order number and display from different extras and hides the bank-card choice.
 */
package com.nornetra.ejy.order;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nornetra.ejy.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 商城购物支付（微信支付）。extras：money 金额，type 专区名，body 商品名，flag 业务标识。
 * 付款成功才返回结果码273
 */
public class PayDemoActivity extends PaymentActivity {

	public static final int RESULT_PAID = 273;

	@Override
	public void init() {
		Intent intent = getIntent();
		String flag = intent.getStringExtra("flag");
		// The order number is the flag (empty if absent), then a 14-digit local timestamp, then a
		// number from 1000 to 9999, since nextInt(9000) gives 0 to 8999.
		orderNO = (flag == null ? "" : flag) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ (new Random().nextInt(9000) + 1000);
		((TextView) findViewById(R.id.tv_pay_name)).setText(intent.getStringExtra("type") + "：" + intent.getStringExtra("body"));
		((TextView) findViewById(R.id.tv_pay_order)).setText("订单号：" + orderNO);
		((TextView) findViewById(R.id.tv_pay_price)).setText(String.format(Locale.CHINA, "¥%.2f", intent.getDoubleExtra("money", 0)));
		rgPayWay = (RadioGroup) findViewById(R.id.rg_pay_way);
		findViewById(R.id.rb_pay_cmbc).setVisibility(View.GONE);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
	}

	@Override
	int resultPaid() {
		return RESULT_PAID;
	}
}
