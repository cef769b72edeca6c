/*
 * Receives the results of WeChat SDK requests: onCreate and onNewIntent pass the incoming intent
 * to the SDK, which calls back onReq or onResp. onResp shows tip followed by success, cancel or
 * failure, resets tip to its default, broadcasts the error code under ACTION_WX_RESP and closes
 * the screen.
 */
package com.nornetra.ejy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.nornetra.ejy.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调页：提示微信返回的结果（tip为所做的事，如“登录”“支付”，提示后恢复为“分享”），
 * 并以广播ACTION_WX_RESP（extra "errCode"）告知等待结果的页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String ACTION_WX_RESP = "com.nornetra.ejy.wxapi.ACTION_WX_RESP";

	/**
	 * Static and shared: callers set it before starting a WeChat action, and onResp resets it
	 * after one result.
	 */
	public static String tip = "分享";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getString(R.string.WEIXIN_APP_ID), false);
		// An intent the SDK does not handle closes the screen at once.
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		// Only OK and user cancel are told apart; every other code counts as a failure.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消";
			break;
		default:
			result = "失败";
			break;
		}
		Toast.makeText(this, tip + result, Toast.LENGTH_SHORT).show();
		tip = "分享";
		sendBroadcast(new Intent(ACTION_WX_RESP).putExtra("errCode", resp.errCode));
		finish();
	}
}
