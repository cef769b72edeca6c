/*
 * Sets up a WebView for a payment page through one lazily created shared instance. initWebView
 * turns on JavaScript, DOM storage, UTF-8 as the default text encoding and wide-viewport overview
 * scaling, then installs clients so that links open inside the same view.
 */
package com.nornetra.ejy.order.cmbcpay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 民生支付网页的WebView设置：启用脚本和本地存储，页面内的链接在本WebView中打开
 */
public class WebViewUtil {

	private static WebViewUtil instance;

	/**
	 * Synchronized so that two threads calling at the same time cannot both see null and create
	 * two instances.
	 */
	public static synchronized WebViewUtil getInstance() {
		if (instance == null) {
			instance = new WebViewUtil();
		}
		return instance;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView(Activity activity, WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// Together with the next setting, the page honours its viewport meta tag and is first
		// shown zoomed out to fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every tapped link inside this
				// WebView rather than handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
	}
}
