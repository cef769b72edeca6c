package com.nornetra.ejy.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 商城购物支付（微信支付）。extras：money 金额，type 专区名，body 商品名，flag 业务标识。
 * 付款成功才返回结果码273
 */
public class PayDemoActivity extends BaseActivity implements View.OnClickListener {

	public static final int RESULT_PAID = 273;

	private String outTradeNo;

	private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL) == BaseResp.ErrCode.ERR_OK) {
				PayDemoActivity.this.setResult(RESULT_PAID);
				PayDemoActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_activity);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
		registerReceiver(wxReceiver, new IntentFilter(WXEntryActivity.ACTION_WX_RESP));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wxReceiver);
		super.onDestroy();
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		String flag = intent.getStringExtra("flag");
		outTradeNo = (flag == null ? "" : flag) + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ (new Random().nextInt(9000) + 1000);
		((TextView) findViewById(R.id.tv_pay_name)).setText(intent.getStringExtra("type") + "：" + intent.getStringExtra("body"));
		((TextView) findViewById(R.id.tv_pay_order)).setText("订单号：" + outTradeNo);
		((TextView) findViewById(R.id.tv_pay_price)).setText(String.format(Locale.CHINA, "¥%.2f", intent.getDoubleExtra("money", 0)));
		findViewById(R.id.rb_pay_cmbc).setVisibility(View.GONE);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_pay:
			PaymentActivity.payByWeChat(this, outTradeNo);
			break;
		}
	}
}
