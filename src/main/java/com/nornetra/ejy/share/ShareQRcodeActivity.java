/*
 * Shows a QR code for a shared-location command and lets the user share an invite link to it. The
 * image is cached as a file named after the command; if that file can't be decoded, a background
 * thread builds and saves the code, then shows it on the UI thread. The share button opens a
 * popup, and each of the four targets sends the same title, text and link built from the command
 * and the URL-encoded nickname. A push broadcast for this group with flag "3" closes the screen.
 */
package com.nornetra.ejy.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.utils.FileUtil;
import com.nornetra.ejy.utils.QRCodeUtil;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.widget.SelectShareWindow;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareQRcodeActivity extends BaseActivity {
	private ImageView mQRCode;

	private ImageView btnShare;

	/**
	 * command and groupId come from the launching intent; nickname comes from stored preferences.
	 */
	private String command;
	private String groupId;
	private String nickname;
	private String filePath;
	
	private SelectShareWindow mPopwindow;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only runs while this screen
	 * exists.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {

	        String action = intent.getAction();
	        
	        if("com.ejy.ACTION_PUSH_MSG".equals(action)){
                //从intent获取定义的标记值
                int type = intent.getIntExtra("push_type", 1);
                String push_msg = intent.getStringExtra("push_msg");
                
                // Only push type 1 (also the default when the extra is absent) is parsed; a
                // message must hold both flag and groupId.
                if(type == 1){
                    try {
                        JSONObject jsonObj = new JSONObject(push_msg);
                        if(jsonObj.has("flag") && jsonObj.has("groupId")){
                            String flag = jsonObj.optString("flag");
                            String groupId = jsonObj.optString("groupId");
                            // optString gives "" for a missing value, so equals is never called on
                            // null; a message for another group is skipped.
                            if(groupId.equals(ShareQRcodeActivity.this.groupId)){
                                if ("3".equals(flag)){
                                    finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
	        }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_qrcode);
		init();
		
		IntentFilter filter=new IntentFilter("com.ejy.ACTION_PUSH_MSG");  
        registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void init() {
		setActionBarLayout(findViewById(R.id.actionBar));
		
		((TextView) findViewById(R.id.tv_title)).setText("二维码分享");

		mQRCode = (ImageView) findViewById(R.id.img_ejy_qr_code);
		
		btnShare = (ImageView) findViewById(R.id.btn_right);
		btnShare.setImageResource(R.drawable.share_btn);
		btnShare.setVisibility(View.VISIBLE);
		
		Intent intent = getIntent();
		command = intent.getStringExtra("command");
		groupId = intent.getStringExtra("groupId");
		nickname = SharedPreferencesUtil.getNickName(this);
		
		// Falls back to the user name when no nickname is stored, so the invite text always
		// carries a name.
		if (TextUtils.isEmpty(nickname)) {
			nickname = SharedPreferencesUtil.getUserName(this);
		}
		
		// Cache path is the app file root plus "a", the command and ".jpg"; command 1234 gives
		// root/a1234.jpg.
		filePath = FileUtil.getFileRoot(this) + File.separator + "a" + command +".jpg";
		
		// decodeFile returns null when the file is absent or can't be decoded, which triggers
		// generation.
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if(bitmap == null){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// Builds an 800x800 code with the launcher icon as logo and writes it to
						// filePath; a false result leaves the image empty.
						boolean result = QRCodeUtil.createQRImage(
								"http://share.example/ejywx/html/plan/index.html?command=" + command + "&nickname=" + URLEncoder.encode(nickname, "utf-8"), 
								800, 
								800, 
								BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), 
								filePath);
						if(result){
							// View updates must run on the UI thread, so the saved file is decoded
							// and set there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mQRCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
								}
							});
						}
					} catch (UnsupportedEncodingException e) {
						showShortToast("生成我的二维码失败");
						e.printStackTrace();
					}
				}
			}).start();
			
		}else{
			mQRCode.setImageBitmap(bitmap);
		}
		
		
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				try {
					// A new popup is built on every tap and shown at the bottom center of the
					// screen.
					mPopwindow = new SelectShareWindow(ShareQRcodeActivity.this, itemsOnClick);
					mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} catch (Exception e) {
					showShortToast("分享失败");
					e.printStackTrace();
				}
			}
		});
	}
	
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is closed and the window's background alpha set back to 1 before sharing.
			mPopwindow.dismiss();
			mPopwindow.backgroundAlpha(ShareQRcodeActivity.this, 1f);
			// Passes the inherited loading field to the share library's config.
			Config.dialog = loading;
			UMImage image = new UMImage(ShareQRcodeActivity.this, "https://imgs.example/logo_80.png"); // 网络图片
			
			// Cases differ only in the target platform; any exception while building or sending
			// the share shows a failure toast. Ids not listed fall through to default and do
			// nothing.
			switch (v.getId()) {
			case R.id.weixinhaoyou:
				try {
					new ShareAction(ShareQRcodeActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN)
						.withTitle("hi！我是【" + nickname + "】，正在使用位置共享，口令“" + command + "”，快来加入吧！")
						.withText("车行无忧，畅享生活，尽在e驾游")
						.withMedia(image)
						.withTargetUrl("http://share.example/ejywx/html/plan/index.html?command=" + command + "&nickname=" + URLEncoder.encode(nickname, "utf-8"))
						.setCallback(umShareListener)
						.share();
				} catch (Exception e) {
					showShortToast("分享失败");
					e.printStackTrace();
				}
				break;
			case R.id.pengyouquan:
				try {
					new ShareAction(ShareQRcodeActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.withTitle("hi！我是【" + nickname + "】，正在使用位置共享，口令“" + command + "”，快来加入吧！")
						.withText("车行无忧，畅享生活，尽在e驾游")
						.withMedia(image)
						.withTargetUrl("http://share.example/ejywx/html/plan/index.html?command=" + command + "&nickname=" + URLEncoder.encode(nickname, "utf-8"))
						.setCallback(umShareListener)
						.share();
				} catch (Exception e) {
					showShortToast("分享失败");
					e.printStackTrace();
				}
				break;
			case R.id.qqhaoyou:
				try {
					new ShareAction(ShareQRcodeActivity.this)
						.setPlatform(SHARE_MEDIA.QQ)
						.withTitle("hi！我是【" + nickname + "】，正在使用位置共享，口令“" + command + "”，快来加入吧！")
						.withText("车行无忧，畅享生活，尽在e驾游")
						.withMedia(image)
						.withTargetUrl("http://share.example/ejywx/html/plan/index.html?command=" + command + "&nickname=" + URLEncoder.encode(nickname, "utf-8"))
						.setCallback(umShareListener)
						.share();
				} catch (Exception e) {
					showShortToast("分享失败");
					e.printStackTrace();
				}
				break;
			case R.id.qqkongjian:
				try {
					new ShareAction(ShareQRcodeActivity.this)
						.setPlatform(SHARE_MEDIA.QZONE)
						.withTitle("hi！我是【" + nickname + "】，正在使用位置共享，口令“" + command + "”，快来加入吧！")
						.withText("车行无忧，畅享生活，尽在e驾游")
						.withMedia(image)
						.withTargetUrl("http://share.example/ejywx/html/plan/index.html?command=" + command + "&nickname=" + URLEncoder.encode(nickname, "utf-8"))
						.setCallback(umShareListener)
						.share();
				} catch (Exception e) {
					showShortToast("分享失败");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Turns the share library's success, error and cancel callbacks into toasts.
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
}
