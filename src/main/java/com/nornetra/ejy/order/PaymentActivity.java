/*
 * Offers two ways to pay an order. The bank-card choice opens WebViewActivity with the order
 * number; any other choice runs payByWeChat, which fetches a prepay order from the server and
 * hands it to the WeChat SDK. The WeChat result comes back as a broadcast caught by wxReceiver,
 * registered in onCreate and removed in onDestroy. Only a success code sets the result from
 * resultPaid() and closes the screen. Subclasses override init() and resultPaid() and share
 * orderNO and rgPayWay.
 */
package com.nornetra.ejy.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.model.WechatPayOrder;
import com.nornetra.ejy.order.cmbcpay.activities.WebViewActivity;
import com.nornetra.ejy.utils.ClubFormatInfoUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 订单支付：微信支付（先向服务器取预支付单）或民生银行卡支付（网页）。
 * extras：tPrice 金额，formatName 名称，orderNO 订单号，type（short）0线路订单 2景点订单
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Package-private so a subclass's init() can set it; onClick reads it for either payment path.
	 */
	String orderNO;
	RadioGroup rgPayWay;

	private BroadcastReceiver wxReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing errCode counts as a user cancel, so only an explicit ERR_OK closes the
			// screen; failures and cancels leave it open for another try.
			if (intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL) == BaseResp.ErrCode.ERR_OK) {
				PaymentActivity.this.setResult(resultPaid());
				PaymentActivity.this.finish();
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
		orderNO = intent.getStringExtra("orderNO");
		short type = intent.getShortExtra("type", (short) 0);
		((TextView) findViewById(R.id.tv_pay_name)).setText(
				(type == 2 ? "景点订单：" : "线路订单：") + intent.getStringExtra("formatName"));
		((TextView) findViewById(R.id.tv_pay_order)).setText("订单号：" + orderNO);
		((TextView) findViewById(R.id.tv_pay_price)).setText("¥" + intent.getStringExtra("tPrice"));
		rgPayWay = (RadioGroup) findViewById(R.id.rg_pay_way);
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
			// Any other state, including no button checked, falls through to WeChat.
			if (rgPayWay.getCheckedRadioButtonId() == R.id.rb_pay_cmbc) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("orderNO", orderNO);
				startActivity(intent);
			} else {
				payByWeChat(this, orderNO);
			}
			break;
		}
	}

	/**
	 * 付款成功时返回的结果码
	 */
	int resultPaid() {
		return RESULT_OK;
	}

	/**
	 * 向服务器取微信预支付单并调起微信支付；结果由WXEntryActivity广播
	 */
	static void payByWeChat(final BaseActivity activity, String orderNo) {
		// The method is static and takes any BaseActivity, so other screens can start this flow.
		// The loading indicator is dismissed on both the error path and the response path.
		activity.showLoading(false);
		ClubFormatInfoUtils.getInstance().getPrepayOrder(activity, orderNo, getIp(), new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				activity.dismLoading();
				activity.showShortToast("网络服务异常");
			}

			@Override
			public void onResponse(String json) {
				activity.dismLoading();
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (!"0".equals(jsonObj.optString("resCode"))) {
						activity.showShortToast(ErrCodeUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
						return;
					}
					WechatPayOrder order = GsonUtils.parseJSON(jsonObj.optString("resData"), WechatPayOrder.class);
					// The SDK object uses the app id from resources, while registration and the
					// request use the appid returned by the server.
					IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getString(R.string.WEIXIN_APP_ID), false);
					if (!api.isWXAppInstalled()) {
						activity.showShortToast("请先安装微信");
						return;
					}
					api.registerApp(order.appid);
					PayReq req = new PayReq();
					req.appId = order.appid;
					req.partnerId = order.partnerid;
					req.prepayId = order.prepayid;
					req.packageValue = order.packages;
					req.nonceStr = order.noncestr;
					req.timeStamp = order.timestamp;
					req.sign = order.sign;
					WXEntryActivity.tip = "支付";
					api.sendReq(req);
				} catch (Exception e) {
					activity.showShortToast("获取支付订单失败");
				}
			}
		});
	}

	private static String getIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
}
