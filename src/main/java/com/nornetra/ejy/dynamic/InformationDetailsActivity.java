/*
 * Shows one news item's detail page: it reads a content id and list position from the launching
 * intent, then fetches the item and its comments over the network and fills the header, counters,
 * web view and comment list. Network callbacks either update views directly or post a message to
 * handler, which shows error toasts, hands comments to the adapter, returns the browse count
 * through setResult and starts follow-up reloads. Collect, praise and comment actions need a
 * non-empty userId and open the login screen otherwise. The shared details field holds the last
 * fetched item, and each click case checks it for null before acting.
 */
package com.nornetra.ejy.dynamic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.dialog.MoreAlertDialog;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.model.Comment;
import com.nornetra.ejy.model.GetInfomationComment;
import com.nornetra.ejy.model.GetInformationDetails;
import com.nornetra.ejy.model.InformationDetails;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.NewsForumUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.AdaptiveListView;
import com.nornetra.ejy.widget.SelectShareWindow;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情
 * 
 */

public class InformationDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes dispatched by handler; callbacks and the web timer post these instead of doing
	 * the follow-up work themselves.
	 */
	private static final int MSG_NETERR = 0;
	private static final int MSG_RESCODE_EXECPTION = 17;
	private static final int MSG_LOAD_SUCCESS = 34;
	private static final int MSG_LOAD_MORE = 51;
	private static final int MSG_CLEAR = 68;
	private static final int MSG_RETURN = 85;
	private static final int MSG_REFRESH = 102;
	private static final int MSG_WEB_TIMER = 119;
	private static final int MSG_REFRESH_COLLECT = 153;

	private TextView mTitle, tvAuthor, tvTime;
	private WebView mWebView;
	private Button edtComment, btnBrowse, btnComment, btnPraise;
	private ImageView btnCollect;
	private ListView mListView;
	private InformationDetails details;
	private ArrayList<Comment> listData;
	private NewsCommentAdapter mAdapter;
	private String userId, contentId;
	/**
	 * Stays -1 when the intent has no "position" extra; it is sent back unchanged in the activity
	 * result.
	 */
	private int mPosition = -1;

	private Timer timer;
	/**
	 * Milliseconds after a page starts loading before handler checks whether it has finished.
	 */
	private long timeout = 5 * 1000;

	/**
	 * Mirrors the collect star, "1" collected and "0" not; onClick uses it to choose between
	 * adding and deleting a collect.
	 */
	private String isSc = "0";
	private MySignReceiver mySignReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_details);
		setActionBarLayout(findViewById(R.id.actionBar));
		mySignReceiver = new MySignReceiver();
		// Registered here and unregistered in onDestroy; the receiver reloads the page data after
		// a sign-in broadcast with this action.
		IntentFilter filter = new IntentFilter("EJY_VIP_USER_SIGN_BROADCAST");
		registerReceiver(mySignReceiver, filter);
		init();
	}

	@Override
	public void init() {
		btnCollect = (ImageView) findViewById(R.id.btn_collect);// 收藏
		mTitle = (TextView) findViewById(R.id.tv_news_title);// 标题
		tvAuthor = (TextView) findViewById(R.id.tv_author);// 作者
		tvTime = (TextView) findViewById(R.id.tv_time);// 时间
		mWebView = (WebView) findViewById(R.id.webview);// 内容
		btnBrowse = (Button) findViewById(R.id.btn_browse);// 浏览量
		btnComment=(Button) findViewById(R.id.btn_comment);
		btnPraise = (Button) findViewById(R.id.btn_praise);// 点赞
		edtComment = (Button) findViewById(R.id.edt_comment);// 我也说说
		mListView = (AdaptiveListView) findViewById(R.id.listview_comment);// 评论列表

		// Web settings and clients are installed before getInfoById can load content into the web
		// view.
		initWebSeting();
		// An empty string means no signed-in user; every login check compares against "".
		userId = SharedPreferencesUtil.getUserId(this);
		Intent intent = getIntent();
		contentId = intent.getStringExtra("contentId");
		mPosition = intent.getIntExtra("position", -1);
		mAdapter = new NewsCommentAdapter(this);
		mListView.setAdapter(mAdapter);

		// "0" lets the response load the content into the web view; the collect refresh passes "1"
		// to update counters and star without reloading the page.
		getInfoById("0");
		getInfomationComment();

		findViewById(R.id.btn_left).setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		btnPraise.setOnClickListener(this);
		edtComment.setOnClickListener(this);
	}

	private void initWebSeting() {
		WebSettings wSet = mWebView.getSettings();
		wSet.setJavaScriptEnabled(true);// 可用JS
		wSet.setTextSize(WebSettings.TextSize.NORMAL);
		wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wSet.setLoadWithOverviewMode(true);// 页面自适应
		mWebView.requestFocus();
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Denies the geolocation request and does not retain the decision.
				callback.invoke(origin, false, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Example: progress 40 keeps the loading indicator up, and only 100 dismisses it.
				if (newProgress == 100) {
					dismLoading();
				} else {
					showLoading(false);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Cancelling the previous timer leaves only the latest page start able to raise
				// the slow-load warning; a cancelled Timer cannot be scheduled again, so a new one
				// is made.
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				TimerTask tt = new TimerTask() {
					@Override
					public void run() {
						// Runs on the timer's own thread, so it only posts a message and leaves
						// view checks to handler.
						handler.sendMessage(handler.obtainMessage(MSG_WEB_TIMER));
					}
				};
				timer.schedule(tt, timeout);
			};

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A page that finishes before the timeout cancels the pending warning.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
			}
		});
	}

	/** 获取资讯详情*/
	private void getInfoById(final String haveSC) {
		// On resCode "0" it parses the whole response into details and fills the views; any other
		// resCode posts the errCode for a toast.
		NewsForumUtils.getInstance().getInfoById(this, contentId, userId, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(MSG_NETERR));
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						GetInformationDetails mGid = GsonUtils.parseJSON(response, GetInformationDetails.class);
						// Replaces details on every successful call; collect, praise, comment and
						// share all read ids and fields from this object.
						details = mGid.resData;
						mTitle.setText(details.title);
						tvAuthor.setText(details.creatorname);
						tvTime.setText(details.createDate);
						btnBrowse.setText(details.browseno);
						btnComment.setText(details.sumcount);
						btnPraise.setText(details.praiseno);
						if ("1".equals(details.issc)) {
							btnCollect.setImageResource(R.drawable.star_on);
							isSc = "1";
						} else {
							btnCollect.setImageResource(R.drawable.star_off);
							isSc = "0";
						}
						// isdz "1" disables the praise button so the same user cannot praise twice
						// from this screen.
						if ("1".equals(details.isdz)) {
							btnPraise.setEnabled(false);
						} else {
							btnPraise.setEnabled(true);
						}

						// The content value is a path appended to a fixed base address; a null or
						// empty value leaves the web view untouched.
						if (details.content != null && !"".equals(details.content)) {
							if ("0".equals(haveSC)) {
								// Posting queues the load on the web view's own message queue
								// rather than calling it inside the response callback.
								mWebView.post(new Runnable() {
									@Override
									public void run() {
										mWebView.loadUrl("http://files.example:8099/forum_html/" + details.content);
									}
								});
							}
						}
						
						// Sent on every successful fetch, so the activity result always carries
						// the latest browse count.
						handler.sendMessage(handler.obtainMessage(MSG_RETURN));
					} else {
						// The errCode string travels as msg.obj and is turned into readable text
						// by ErrCodeUtils.
						handler.sendMessage(handler.obtainMessage(MSG_RESCODE_EXECPTION, jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 获取评论*/
	private void getInfomationComment() {
		NewsForumUtils.getInstance().getInfomationComment(this, userId, contentId, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(MSG_NETERR));
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						GetInfomationComment mGic = GsonUtils.parseJSON(response, GetInfomationComment.class);
						// Keeps a shallow copy of the parsed list, which handler passes to the
						// adapter on MSG_LOAD_SUCCESS.
						listData = (ArrayList<Comment>) mGic.resData.clone();
						handler.sendMessage(handler.obtainMessage(MSG_LOAD_SUCCESS));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_RESCODE_EXECPTION, jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 添加评论*/
	private void addInfomationComment(String content) {
		// Both callbacks dismiss this loading indicator and the comment dialog, so they close once
		// the server answers.
		showLoading(false);
		// Name sent with the comment: phone, then nickname if phone is "", then user name if that
		// is also "".
		String phone = SharedPreferencesUtil.getPhone(this);
		if ("".equals(phone)) {
			phone = SharedPreferencesUtil.getNickName(this);
		}
		if ("".equals(phone)) {
			phone = SharedPreferencesUtil.getUserName(this);
		}
		// Reached only from the comment dialog, which onClick opens only after details is loaded.
		NewsForumUtils.getInstance().addInfomationComment(this, userId, details.id, phone, content, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(MSG_NETERR));
				dismLoading();
				commentDialog.dismiss();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						showShortToast("评论成功！");
						// MSG_REFRESH refetches the whole comment list, so the new comment appears
						// without a local insert.
						handler.sendMessage(handler.obtainMessage(MSG_REFRESH));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_RESCODE_EXECPTION, jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, an error code or unparsable JSON alike.
				dismLoading();
				commentDialog.dismiss();
			}
		});
	}

	/** 收藏*/
	private void addInfomationCollect() {
		// On success MSG_REFRESH_COLLECT calls getInfoById("1"), which refetches issc and the
		// counters and sets the star from the server.
		NewsForumUtils.getInstance().addInfomationCollect(this, userId, details.id, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(MSG_NETERR));
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						showShortToast("收藏成功！");
						handler.sendMessage(handler.obtainMessage(MSG_REFRESH_COLLECT));
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_RESCODE_EXECPTION, jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 取消收藏*/
	private void delInfomationCollect() {
		// Deleting uses details.isId rather than details.id, and the star is reset locally with no
		// refetch.
		NewsForumUtils.getInstance().delInfomationCollect(this, userId, details.isId, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(MSG_NETERR));
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						btnCollect.setImageResource(R.drawable.star_off);
						isSc = "0";
						showShortToast("已取消收藏！");
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_RESCODE_EXECPTION, jsonObj.optString("errCode")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 点赞*/
	private void setGood() {
		// Without a user id it opens login instead of sending the praise request.
		if ("".equals(userId)) {
			Intent order = new Intent(this, LoginActivity.class);
			startActivity(order);
		} else {
			NewsForumUtils.getInstance().editInfomationContent(this, userId, details.id, 0, 1, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					handler.sendMessage(handler.obtainMessage(MSG_NETERR));
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						String resCode = jsonObj.optString("resCode");
						if ("0".equals(resCode)) {
							// Updates the count locally from the fetched value, e.g. praiseno "12"
							// shows 13; details.praiseno itself is left as is.
							int goodTemp = Integer.parseInt(details.praiseno) + 1;
							btnPraise.setText(String.valueOf(goodTemp));
							btnPraise.setEnabled(false);
						} else {
							handler.sendMessage(handler.obtainMessage(MSG_RESCODE_EXECPTION, jsonObj.optString("errCode")));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Recreated by every showCommentDialog call; the comment callbacks dismiss whichever dialog is
	 * current.
	 */
	private MoreAlertDialog commentDialog;

	private void showCommentDialog() {// 评论弹出框
		commentDialog = new MoreAlertDialog(this, R.style.dialog);
		View commentDialogView = View.inflate(this, R.layout.news_comment_dialog, null);
		final EditText editText = (EditText) commentDialogView.findViewById(R.id.et_comment);
		final ImageView iv_close = (ImageView) commentDialogView.findViewById(R.id.iv_close);
		final Button btn_submit = (Button) commentDialogView.findViewById(R.id.btn_submit);

		// The close icon is routed to the activity's onClick, whose iv_close case dismisses
		// commentDialog.
		iv_close.setOnClickListener(this);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Accepts non-empty text of at most 255 characters, counted before trimming; e.g.
				// 256 characters gets a toast and nothing is sent.
				if (!TextUtils.isEmpty(editText.getText())) {
					if (editText.getText().length() <= 255) {
						addInfomationComment(editText.getText().toString().trim());
					} else {
						showShortToast("评论内容超过255个字数，请去除部分内容");
					}
				} else {
					showShortToast("请输入评论内容");
				}
			}
		});

		commentDialog.show();
		commentDialog.setContentView(commentDialogView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			finish();
			break;
		case R.id.btn_collect:// 收藏
			if (details != null) {
				if ("".equals(userId)) {
					Intent order = new Intent(this, LoginActivity.class);
					startActivity(order);
				} else {
					// isSc decides the request: "0" adds a collect, anything else deletes it.
					if ("0".equals(isSc)) {
						addInfomationCollect();
					} else {
						delInfomationCollect();
					}
				}
			}
			break;
		case R.id.btn_share:// 分享
			if (details != null) {
				// A new share window is built on each click; its item clicks go to itemsOnClick.
				mPopwindow = new SelectShareWindow(this, itemsOnClick);
				mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		case R.id.btn_praise:// 点赞
			if (details != null) {
				// isdz comes from the last fetch; "1" shows a toast and keeps the button disabled.
				if ("1".equals(details.isdz)) {
					showShortToast("您已经点赞过了哦！");
					btnPraise.setEnabled(false);
				} else {
					btnPraise.setEnabled(true);
					setGood();
				}
			}
			break;
		case R.id.edt_comment:// 写评论
			if (details != null) {
				if ("".equals(userId)) {
					Intent order = new Intent(this, LoginActivity.class);
					startActivity(order);
				} else {
					showCommentDialog();
				}
			}
			break;
		case R.id.iv_close:
			if (commentDialog != null) {
				commentDialog.dismiss();
			}
			break;
		}
	}

	private SelectShareWindow mPopwindow;
	/**
	 * Share outcomes only produce a toast for success, failure or cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			showShortToast("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showShortToast("分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showShortToast("分享取消");
		}
	};

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Closes the share window and restores full background alpha before starting a share.
		public void onClick(View v) {
			mPopwindow.dismiss();
			mPopwindow.backgroundAlpha(InformationDetailsActivity.this, 1f);

			// All four platforms share the same image, title, text and target address built from
			// details; only the platform differs.
			UMImage image = new UMImage(InformationDetailsActivity.this, "http://files.example:8099/forum_html/img/" + details.img);
			// Gives the share library the activity's loading dialog to show while sharing.
			Config.dialog = loading;
			switch (v.getId()) {
			case R.id.qqhaoyou:
				new ShareAction(InformationDetailsActivity.this).setPlatform(SHARE_MEDIA.QQ).withTitle(details.title).withText("车行无忧，畅享生活，尽在e驾游").withTargetUrl("http://files.example:8099/forum_html/" + details.content)
						.withMedia(image).setCallback(umShareListener).share();
				break;
			case R.id.qqkongjian:
				new ShareAction(InformationDetailsActivity.this).setPlatform(SHARE_MEDIA.QZONE).withTitle(details.title).withText("车行无忧，畅享生活，尽在e驾游").withTargetUrl("http://files.example:8099/forum_html/" + details.content)
						.withMedia(image).setCallback(umShareListener).share();
				break;
			case R.id.weixinhaoyou:
				new ShareAction(InformationDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withTitle(details.title).withText("车行无忧，畅享生活，尽在e驾游").withTargetUrl("http://files.example:8099/forum_html/" + details.content)
						.withMedia(image).setCallback(umShareListener).share();
				break;
			case R.id.pengyouquan:
				new ShareAction(InformationDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withTitle(details.title).withText("车行无忧，畅享生活，尽在e驾游").withTargetUrl("http://files.example:8099/forum_html/" + details.content)
						.withMedia(image).setCallback(umShareListener).share();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(mySignReceiver);
		// Stops a pending slow-load check so the timer does not post after destruction.
		if (timer != null) {
			timer.cancel();
		}
		if (mWebView != null) {
			mWebView.destroy();
		}
		// Drops queued messages of these kinds so they are not handled after the activity is gone.
		handler.removeMessages(MSG_NETERR);
		handler.removeMessages(MSG_RESCODE_EXECPTION);
		handler.removeMessages(MSG_REFRESH);
		handler.removeMessages(MSG_WEB_TIMER);
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WEB_TIMER:
				// Warns only if the page is still below 100 percent when the timeout fires, then
				// stops the timer.
				if (mWebView.getProgress() < 100) {
					showShortToast("当前网络加载很慢");
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
				}
				break;
			case MSG_RETURN:
				Intent data=new Intent();
				data.putExtra("position", mPosition);
				// Returns the list position and the browse count as an int, e.g. browseno "57"
				// gives 57, under result code 1018.
				data.putExtra("browseno", Integer.parseInt(details.browseno));
				setResult(1018,data);
				break;
			case MSG_NETERR:// 网络出错
				showShortToast("网络服务异常！");
				break;
			case MSG_RESCODE_EXECPTION:// 错误码错误
				String err1 = (String) msg.obj;
				showShortToast(ErrCodeUtils.getRrrCodeMsg(err1));
				break;
			case MSG_LOAD_SUCCESS:// 加载成功
				// Replaces the adapter's list with the newly fetched comments.
				mAdapter.setList(listData);
				break;
			case MSG_LOAD_MORE:
				mAdapter.setList(listData);
				break;
			case MSG_CLEAR:// 清空评论
				mAdapter.clearList();
				break;
			case MSG_REFRESH:// 刷新评论
				getInfomationComment();
				break;
			case MSG_REFRESH_COLLECT://刷新收藏
				// Refetches details with "1" so counters and star update while the web view keeps
				// its page.
				getInfoById("1");
				break;
			default:
				break;
			}
		};
	};

	/** 用户登录广播接收器 */
	class MySignReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rereads the id after sign-in and reloads details and comments only if a user is now
			// present.
			userId = SharedPreferencesUtil.getUserId(InformationDetailsActivity.this);
			if (!"".equals(userId)) {
				getInfoById("0");
				getInfomationComment();
			}
		}
	}
}
