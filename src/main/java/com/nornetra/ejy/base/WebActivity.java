/*
 * Shows a web page in a WebView, with its title and content taken from the intent extras "title",
 * "webUrl" and "type". Type 0 loads webUrl as a URL, type 1 renders webUrl itself as HTML, and
 * type 2 fetches webUrl with a Volley GET and renders the resData field of the JSON reply. Any
 * type other than 1 or 2 gets the full browser setup: storage, a geolocation prompt, a loading
 * indicator, link handling with a tel: dialog, and a slow-load timer. That timer is started in
 * onPageStarted and posts message 17 after timeout ms, and the handler shows a toast if the page
 * is still below 100% progress. The back key walks the WebView history before leaving the screen.
 */
package com.nornetra.ejy.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.VolleyListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;
	private TextView mTitle;
	private Dialog telDialog;
	private Dialog geolocationDialog;
	private WebSettings settings;
	
	//type 0:mWebView.loadUrl; 1:mWebView.loadDataWithBaseURL; 2:GET请求后加载返回的resData
	private int type = 0;

	private String title,webUrl;
	
	/**
	 * Holds one Timer per page load. It is replaced in onPageStarted and cancelled on page finish,
	 * in the slow-load handler and in onDestroy.
	 */
	private Timer timer;
	/**
	 * Slow-load threshold in milliseconds, so the warning comes 5 seconds after a page starts.
	 */
	private long timeout = 5000l;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		init();
	}
	
	@Override
	protected void onDestroy() {
		// The timer is cancelled first so no new message 17 can be posted. removeMessages then
		// drops any already queued, so the handler never reads mWebView after destroy().
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		handler.removeMessages(17);
		if (mWebView!=null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		mTitle = (TextView)findViewById(R.id.tv_title);
		mWebView = (WebView)findViewById(R.id.webview_web);

		final Intent intent = getIntent();
		title = intent.getStringExtra("title");
		webUrl = intent.getStringExtra("webUrl");
		type = intent.getIntExtra("type", 0);
		
		mTitle.setText(title);
		
		settings = mWebView.getSettings();
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		// Types 1 and 2 render supplied HTML with plain clients. That means no loading indicator,
		// no slow-load timer and no tel: handling, and links load inside the WebView.
		if (type == 1 || type == 2) {
			settings.setSupportZoom(false);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			
			mWebView.setWebViewClient(new WebViewClient());
			mWebView.setWebChromeClient(new WebChromeClient());
			mWebView.requestFocus();
		} else {
			settings.setJavaScriptCanOpenWindowsAutomatically(true); 
			settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放。
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			
			settings.setLoadWithOverviewMode(true);  
			settings.setAppCacheEnabled(true);  
			//设置缓存模式
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);  
			//开启database storage API功能  
			settings.setDatabaseEnabled(true);  
			// getDir creates the app-private "database" directory if it is missing, and
			// geolocation data is stored there.
			String cacheDirPath =  getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
			settings.setGeolocationDatabasePath(cacheDirPath);
			settings.setGeolocationEnabled(true);
			// 开启DOM storage API 功能  
			settings.setDomStorageEnabled(true);
			
			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedIcon(WebView view, Bitmap icon) {
					super.onReceivedIcon(view, icon);
				}

				@Override
				public void onGeolocationPermissionsShowPrompt(final String origin,final GeolocationPermissions.Callback callback) {
					// The page gets the location only once the user allows it; the answer is not kept.
					geolocationDialog = new PromptDialog(WebActivity.this, R.style.mycall, origin + " 请求获取您的位置",
							"允许", "拒绝", new PromptDialog.MyDialogListener() {
								@Override
								public void ok() {
									geolocationDialog.dismiss();
									callback.invoke(origin, true, false);
								}
								@Override
								public void cancel() {
									geolocationDialog.dismiss();
									callback.invoke(origin, false, false);
								}
							});
					geolocationDialog.show();
					super.onGeolocationPermissionsShowPrompt(origin, callback);
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The loading indicator is shown on every progress update below 100 and hidden
					// only when progress reaches 100.
					if (newProgress == 100) {
						dismLoading();
					} else {
						showLoading(false);
					}
				}

			});

			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Always returning true means the WebView never navigates on its own. http and
					// https links are loaded explicitly, tel: links go to the call dialog, and
					// strings starting with "<" are rendered as HTML. Anything else, such as
					// "mailto:", is dropped.
					if (url.startsWith("tel:")) {
						showTelDialog(url);
					} else if (url.startsWith("http:")|| url.startsWith("https:")) {
						view.loadUrl(url);
					}else if (url.startsWith("<")) {
						view.loadDataWithBaseURL("", url, "text/html", "utf-8", null);
					}
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					
					// Cancelling the previous timer means only the latest page load can raise the
					// slow-load warning. The task runs on the Timer's own thread, so it hands the
					// check to handler instead of touching the WebView directly.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					timer = new Timer();
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							handler.sendMessage(handler.obtainMessage(17));
						}
					};
					timer.schedule(tt, timeout);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// A page that finishes before the timeout cancels the timer, so no warning
					// appears.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
				}
			});
		}
		
	    // Only a title exactly equal to "租车" is blocked, and only below API 19. In that case a
	    // toast is shown and nothing is loaded.
	    if(Build.VERSION.SDK_INT < 19 && "租车".equals(title)){
		    showShortToast("系统版本过低，无法使用该服务！");
		}else{
			// View.post runs the load later on the UI thread, after init has finished setting up
			// the WebView.
			mWebView.post(new Runnable() {
				
				@Override
				public void run() {
					if (type == 0) {
						mWebView.loadUrl(webUrl);
					}else if (type == 1) {
						mWebView.loadDataWithBaseURL("", webUrl, "text/html", "utf-8", null);
					}else if (type == 2) {
						// The reply must be JSON whose resCode is "0", and then resData is
						// rendered as HTML. Any other resCode shows the message mapped from
						// errCode, and a parse failure shows the same toast as a network error.
						MyVolleyUtils.get(WebActivity.this, webUrl, new VolleyListener() {

							@Override
							public void onErrorResponse(VolleyError volleyError) {
								showShortToast("网络服务异常");
							}

							@Override
							public void onResponse(String json) {
								try {
									JSONObject jsonObj = new JSONObject(json);
									String resCode = jsonObj.optString("resCode");
									if ("0".equals(resCode)) {
										mWebView.loadDataWithBaseURL("", jsonObj.optString("resData"), "text/html", "utf-8", null);
									}else{
										showShortToast(BaseRequestUtils.getRrrCodeMsg(jsonObj.optString("errCode")));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showShortToast("网络服务异常");
								}
							}
							
						});
						
					}
				}
			});
			
		}
		
		findViewById(R.id.btn_left).setOnClickListener(this);
	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	boolean flag = false;
        // When there is page history, the back key goes back one page and the event is consumed.
        // Otherwise the activity's default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack(); //goBack()表示返回WebView的上一页面  
            flag = true;
        } else {
        	flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    } 
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * The dialog shows the service_tel string rather than the tapped number. Confirming fires
	 * ACTION_CALL with the original tel: URI, which places the call directly and needs the
	 * CALL_PHONE permission.
	 */
	public void showTelDialog(final String  url) {
		telDialog = new PromptDialog(WebActivity.this, R.style.mycall,
				getResources().getString(R.string.service_tel), "拨打","取消", new PromptDialog.MyDialogListener() {
					@Override
					public void ok() {
						telDialog.dismiss();
						Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
						startActivity(callIntent);
					}
					@Override
					public void cancel() {
						telDialog.dismiss();
					}
				});
		telDialog.show();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 17:
					// The warning appears only if the page is still below 100% when the timer
					// fires. The timer is then stopped, so the toast shows at most once per page
					// load.
					if (mWebView.getProgress()<100) {
						showShortToast("当前网络加载很慢");
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
					}
					break;
				default:
					break;
			}
		}
	};
}
