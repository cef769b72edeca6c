/*
 * Shows a payment page for one order in a WebView. The page is either a URL built from the order
 * number and an MD5 digest, or a URL saved earlier for that same order. onCreate builds the URL
 * and opens the preferences before calling setContentView, because the base class's setContentView
 * calls findView, and findView reads both. The address field and button load whatever URL the user
 * types and store it under the order number. Back presses step through the web history before
 * closing the activity.
 */
package com.nornetra.ejy.order.cmbcpay.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import cn.com.cmbc_keyboardjar.util.KeyBoardInit;

import com.nornetra.ejy.R;
import com.nornetra.ejy.order.MD5;
import com.nornetra.ejy.order.cmbcpay.fatherContext.FatherOfAllActivity;
import com.nornetra.ejy.order.cmbcpay.utils.WebViewUtil;

public class WebViewActivity extends FatherOfAllActivity {

	private WebView mywebView;
	private EditText wangzhi;
	private Button webok;
	private String url;
	private String orderNO;
	private SharedPreferences webViewUrl=null;
	private KeyBoardInit keyBoardInit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderNO=getIntent().getStringExtra("orderNO");
		// The digest is taken over the order number followed by a fixed suffix, and both values go
		// into the query string.
		url="http://api.example/CMBCPay/payorder?orderNo="+orderNO+"&hash="+MD5.getMessageDigest((orderNO+"HASH_SALT_PLACEHOLDER").getBytes());
		webViewUrl=getSharedPreferences("webViewUrl", Context.MODE_PRIVATE);
		// Android only accepts requestWindowFeature before any content is added, so it has to run
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webviewactivity_layout);
		setActionBarLayout(findViewById(R.id.titleVisible));
	}

	@Override
	protected void findView() {
		
		
		this.mywebView=(WebView)findViewById(R.id.mywebView);
		this.wangzhi=(EditText)findViewById(R.id.wangzhi);
		this.webok=(Button)findViewById(R.id.webok);
	
		keyBoardInit = KeyBoardInit.getInstance();
		keyBoardInit.initThirtyPartMethord(this,mywebView);
		WebViewUtil.getInstance().initWebView(this,mywebView);
		// The empty default means nothing has been saved for this order yet, so the built URL is
		// used instead.
		String saveWebUrl=webViewUrl.getString(orderNO, "");
		if (saveWebUrl.equals("")) {
			mywebView.loadUrl(url);
		wangzhi.setText(url);
		}else{
			mywebView.loadUrl(saveWebUrl);
			wangzhi.setText(saveWebUrl);
		}
	}

	@Override
	protected void initDatas() {
		titleStr="民生支付";
	}

	@Override
	protected void initAction() {
		this.webok.setOnClickListener(this);
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		// The base class registers the title bar's back view with this listener, so that view's
		// clicks arrive here.
		case R.id.fanhui:
			if (mywebView.canGoBack()) {
				mywebView.goBack();
			}else{
			finish();
			}
			break;
		case R.id.webok:
			String myurl=wangzhi.getText().toString();
			mywebView.loadUrl(myurl);
			// After a URL is submitted, the input row is hidden for the rest of this activity's
			// life.
			wangzhi.setVisibility(View.GONE);
			webok.setVisibility(View.GONE);
			Editor URLedit=webViewUrl.edit();
			URLedit.putString(orderNO, myurl);
			// commit writes synchronously, so the next visit for this order reopens the URL the
			// user entered.
			URLedit.commit();
			break;
		default:
			break;
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key only leaves the activity once the WebView has no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mywebView.canGoBack()) {
			mywebView.goBack();
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void init() {
		
	}
	/**
	 * 返回键
	 */
	public void doItRetuen(){
		finish();
	}
}
