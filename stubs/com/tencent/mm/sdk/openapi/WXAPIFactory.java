// Stand-in for the old WeChat SDK's WXAPIFactory: a WeChat client in which the user cancels every request.
// sendReq keeps the request and starts "<app package>.wxapi.WXEntryActivity" (if the app has it) with an
// extra naming the request; handleIntent turns that extra into a BaseResp with ERR_USER_CANCEL for the handler.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	private static final String EXTRA_TRANSACTION = "_wxapi_standin_transaction";
	private static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	/** The last request sent to WeChat, or null. */
	public static BaseReq getLastReq() {
		return lastReq;
	}

	private static class Api implements IWXAPI {

		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public void unregisterApp() {
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			lastReq = req;
			String entry = context.getPackageName() + ".wxapi.WXEntryActivity";
			try {
				Class.forName(entry, false, context.getClassLoader());
			} catch (ClassNotFoundException e) {
				return true;
			}
			final Intent intent = new Intent().setClassName(context, entry);
			intent.putExtra(EXTRA_TRANSACTION, req.transaction == null ? "" : req.transaction);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					context.startActivity(intent);
				}
			});
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TRANSACTION)) {
				return false;
			}
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
