/*
 * Shows a prize's details in a WebView and lets the user redeem it. init builds the page address
 * from the img, info and code extras and keeps the campaign and prize ids for the request. The
 * type extra decides the button: "0" makes it start redemption, and "1" or "2" grays it with an
 * exchanged or expired label. An active button opens a yes/no PromptDialog, and confirming calls
 * cashMyPrize. On resCode "0" it returns result 1018 to the caller and closes. Other replies are
 * shown through getErrCodeMsg.
 */
package com.nornetra.ejy.trace;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.webservice.GiftGameRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity {

	private WebView mywebView;
	private ImageView btn_left;
	private TextView tv_title;
	private Button btn;
	/**
	 * init appends the query values to this field, so each call to init extends it further.
	 */
	private String url = "http://prizes.example:8099/html/prizeInfo.html?url=";
	private String userId, during_id, prize_id, during_prize_id, type;
	private Dialog backdialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangeactivity_layout);
		setActionBarLayout(findViewById(R.id.actionBar));
		init();
	}

	@Override
	public void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_left = (ImageView) findViewById(R.id.btn_left);
		btn = (Button) findViewById(R.id.btn);

		// 获取WebView控件
		mywebView = (WebView) findViewById(R.id.mywebView);
		// 使能JS
		mywebView.getSettings().setJavaScriptEnabled(true);
		// 设置WebChromeClient
		mywebView.setWebChromeClient(webChromeClient);

		tv_title.setText("物品详情");
		userId = SharedPreferencesUtil.getUserId(ExchangeActivity.this);
		// Extras are joined as given: img becomes the url parameter, info becomes get_info and
		// code becomes get_code. A missing extra appears as the text "null", because Java string
		// concatenation writes null that way.
		url += getIntent().getStringExtra("img") + "&get_info="
				+ getIntent().getStringExtra("info") + "&get_code="
				+ getIntent().getStringExtra("code");
		mywebView.loadUrl(url);

		during_id = getIntent().getStringExtra("during_id");
		prize_id = getIntent().getStringExtra("prize_id");
		during_prize_id = getIntent().getStringExtra("during_prize_id");
		type = getIntent().getStringExtra("type");

		// Only type "0" gets a click listener. For "1", "2" or any other value, pressing the
		// button does nothing.
		if ("0".equals(type)) {
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getGiftDialog();
				}
			});
		}
		if ("1".equals(type)) {
			btn.setText("已兑换");
			btn.setBackgroundResource(R.drawable.btn_gray_no_click);
		}
		if ("2".equals(type)) {
			btn.setText("已过期");
			btn.setBackgroundResource(R.drawable.btn_gray_no_click);
		}
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExchangeActivity.this.finish();
			}
		});
	}

	/**
	 * All three overrides defer to the base WebChromeClient, so alert, confirm and prompt keep its
	 * default handling.
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		/**
		 * 对应js的alert函数
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		/**
		 * 对应js的confirm函数
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		/**
		 * 对应js的prompt函数
		 */
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	};

	public void getGiftDialog() {
		// The listener reaches backdialog through the field. The field is assigned before show, so
		// it is set by the time either button can be pressed.
		backdialog = new PromptDialog(ExchangeActivity.this, R.style.mycall,
				"是否要立即兑换？", "是", "否", new PromptDialog.MyDialogListener() {

					@Override
					public void ok() {
						backdialog.dismiss();
						cashMyPrize();

					}

					@Override
					public void cancel() {
						backdialog.dismiss();
					}
				});
		backdialog.show();
	}

	private void cashMyPrize() {
		// The loading indicator started here is dismissed in both callbacks, on success and on
		// network failure.
		showLoading(false);
		GiftGameRequest.getInstance().cashMyPrize(ExchangeActivity.this,
				during_id, prize_id, userId, during_prize_id,
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showShortToast("网络服务异常！");
						dismLoading();
					}

					@Override
					public void onResponse(String response) {
						dismLoading();
						Log.e("ExchangeActivity-cashMyPrize", response);
						try {
							JSONObject obj = new JSONObject(response);
							// optString returns an empty string when resCode is missing, so such a
							// reply takes the error branch.
							if ("0".equals(obj.optString("resCode"))) {
								showShortToast("兑换成功！");
								// Result code 1018 is set before finish, so it is delivered to the
								// starting activity.
								ExchangeActivity.this.setResult(1018);
								ExchangeActivity.this.finish();
							} else {
								showShortToast(getErrCodeMsg(obj
										.optString("errCode")));
							}
						} catch (JSONException e) {
							// A reply that is not valid JSON is logged and reported to the user.
							// Loading is already dismissed.
							e.printStackTrace();
							showShortToast("网络服务异常！");
						}
					}
				});
	}

	/**
	 * Turns an error-code string into a user message. For example, "1070" parses to 1070 and gives
	 * the prizes-run-out text. "abc" or an empty string makes parseInt throw, the exception is
	 * ignored, and the initial failure text is returned. Any unlisted code, such as 1004, also
	 * returns the failure text.
	 */
	private String getErrCodeMsg(String errCode) {
		String msg = "失败";
		try {
			int code = Integer.parseInt(errCode);
			switch (code) {
			case 1001:
				msg = "系统错误";
				break;
			case 1002:
				msg = "参数空值";
				break;
			case 1003:
				msg = "Hash错误";
				break;
			case 1006:
				msg = "字段超出长度";
				break;
			case 1068:
				msg = "活动或奖品信息不存在";
				break;
			case 1069:
				msg = "已领取过奖品";
				break;
			case 1070:
				msg = "奖品被领完了";
				break;
			case 1071:
				msg = "活动结束了";
				break;
			case 1072:
				msg = "活动没开始";
				break;
			case 1073:
				msg = "没有奖品可以兑换";
				break;
			case 1074:
				msg = "已超过截止兑换时间";
				break;
			default:
				msg = "失败";
				break;
			}
		} catch (Exception e) {

		}
		return msg;
		

	}
}
