/*
 * Settings screen that shows the stored avatar, nickname, app version and external cache size, and
 * routes each row tap to its action. Those actions include opening the profile, feedback, about,
 * style and share screens, clearing the cache, checking for updates and logging out. When
 * PersonalCenterActivity returns 1018, message 17 reloads the nickname and avatar from
 * SharedPreferences, and the same result code is passed back to this screen's caller. Sharing goes
 * through a SelectShareWindow whose item clicks start a Umeng ShareAction, and umShareListener
 * reports the outcome.
 */
package com.nornetra.ejy.usercenter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.base.WebActivity;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.theme.StylesSettingActivity;
import com.nornetra.ejy.utils.DataCleanManager;
import com.nornetra.ejy.utils.HttpRequestUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UpgradeUtils;
import com.nornetra.ejy.widget.RoundImageView;
import com.nornetra.ejy.widget.SelectShareWindow;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class SettingActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView tvTitle, mtvNickName, mtvCache, mtvVersion;
	private RoundImageView mImgHead;
	private Dialog backdialog;
	private SelectShareWindow mPopwindow;

	private String userId;

	/**
	 * Message 17 re-reads the nickname and avatar from SharedPreferences, since the profile screen
	 * may have changed them.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				mtvNickName.setText(SharedPreferencesUtil
						.getNickName(SettingActivity.this));

				String userImg = SharedPreferencesUtil
						.getUserImg(SettingActivity.this);
				if (!"".equals(userImg)) {
					ImageLoaderUtils.getInstance().loadHeadImage(mImgHead,
							userImg);
				}

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		init();
	}

	@Override
	public void init() {

		setActionBarLayout(findViewById(R.id.actionBar));

		tvTitle = (TextView) findViewById(R.id.tv_title);
		mImgHead = (RoundImageView) findViewById(R.id.img_round_head);
		mtvNickName = (TextView) findViewById(R.id.tv_nick_name);
		mtvCache = (TextView) findViewById(R.id.tv_cache);
		mtvVersion = (TextView) findViewById(R.id.tv_version);

		tvTitle.setText("设置");

		// Forwarded unchanged to PersonalCenterActivity.
		userId = getIntent().getStringExtra("userId");

		String userImg = SharedPreferencesUtil.getUserImg(this);
		if (!"".equals(userImg)) {
			ImageLoaderUtils.getInstance().loadHeadImage(mImgHead, userImg);
		}

		mtvNickName.setText(SharedPreferencesUtil.getNickName(this));
		mtvVersion.setText("v" + HttpRequestUtils.getVersionName(this));
		// Failure to measure the cache is only logged, and the cache label keeps its layout text.
		try {
			String cacheSize = DataCleanManager
					.getCacheSize(getApplicationContext().getExternalCacheDir());
			mtvCache.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.layout_user_head).setOnClickListener(this);
		findViewById(R.id.layout_feedback).setOnClickListener(this);
		findViewById(R.id.layout_tell_friends).setOnClickListener(this);
		findViewById(R.id.layout_about_us).setOnClickListener(this);
		findViewById(R.id.layout_optional_style).setOnClickListener(this);
		findViewById(R.id.layout_clean_cache).setOnClickListener(this);
		findViewById(R.id.layout_version_update).setOnClickListener(this);
		findViewById(R.id.btn_log_out).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.layout_user_head:
			Intent intent1 = new Intent(this, PersonalCenterActivity.class);
			intent1.putExtra("userId", userId);
			startActivityForResult(intent1, 1026);
			break;
		case R.id.layout_feedback:
			Intent intent2 = new Intent(this, FeedbackActivity.class);
			startActivity(intent2);
			break;
		case R.id.layout_tell_friends:
			// A new popup is built on each tap, and itemsOnClick dismisses it.
			mPopwindow = new SelectShareWindow(this, itemsOnClick);
			mPopwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			break;
		case R.id.layout_about_us:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "关于e驾游");
			intent.putExtra("webUrl",
					"http://app-info.example:9529/store/info.html");
			startActivity(intent);
			break;
		case R.id.layout_optional_style:
			Intent intent3 = new Intent(this, StylesSettingActivity.class);
			startActivity(intent3);
			break;
		case R.id.layout_clean_cache:
			showLoading(false);

			ImageLoaderUtils.clearCache();
			DataCleanManager.cleanExternalCache(getApplicationContext());

			// The size is re-read one second after clearing, on the same handler. The loading
			// indicator stays up until then.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						String cacheSize = DataCleanManager
								.getCacheSize(getApplicationContext()
										.getExternalCacheDir());
						mtvCache.setText(cacheSize);
					} catch (Exception e) {
						e.printStackTrace();
					}

					dismLoading();
				}
			}, 1000);

			break;
		case R.id.layout_version_update:
			UpgradeUtils.check(this, false, 1);

			break;
		case R.id.btn_log_out:
			logOut();

			break;
		}
	}

	private void logOut() {
		// A new dialog is built on each logout request. Confirming resets the stored profile,
		// notifies listeners and closes this screen.
		backdialog = new PromptDialog(this, R.style.mycall, "是否退出登录?", "是",
				"否", new PromptDialog.MyDialogListener() {
					@Override
					public void ok() {
						backdialog.dismiss();

						SharedPreferencesUtil.setUserId(SettingActivity.this,
								"");
						SharedPreferencesUtil.setUserName(
								SettingActivity.this, "");
						SharedPreferencesUtil.setNickName(
								SettingActivity.this, "");
						// The level is reset to "A" rather than to an empty string like the other
						// fields.
						SharedPreferencesUtil.setlevelDesc(
								SettingActivity.this, "A");
						SharedPreferencesUtil
								.setUserImg(SettingActivity.this, "");
						SharedPreferencesUtil.setPlateNumber(
								SettingActivity.this, "");
						SharedPreferencesUtil.setVehicleBrand(
								SettingActivity.this, "");
						SharedPreferencesUtil.setCarModel(
								SettingActivity.this, "");

						// The broadcast carries an empty userId to signal the signed-out state.
						Intent intent = new Intent("EJY_VIP_USER_SIGN_BROADCAST");
						intent.putExtra("userId", "");
						sendBroadcast(intent);
						
						finish();
					}

					@Override
					public void cancel() {
						backdialog.dismiss();
					}
				});
		backdialog.show();
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			mPopwindow.dismiss();

			mPopwindow.backgroundAlpha(SettingActivity.this, 1f);

			// Hands the inherited loading dialog to Umeng before any share starts.
			Config.dialog = loading;

			// The image is decoded on every popup click, including clicks that match no share
			// platform.
			UMImage image = new UMImage(SettingActivity.this,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.bg_ejy_qr_code));

			// Each item picks a share platform; title, text, image, target and callback are the
			// same for all four.
			switch (v.getId()) {
			case R.id.qqkongjian:
				new ShareAction(SettingActivity.this)
						.setPlatform(SHARE_MEDIA.QZONE)
						.withTitle("车行无忧，畅享生活，尽在e驾游")
						.withText("车行无忧，畅享生活，尽在e驾游").withMedia(image)
						.withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy")
						.setCallback(umShareListener).share();
				break;
			case R.id.qqhaoyou:
				new ShareAction(SettingActivity.this)
						.setPlatform(SHARE_MEDIA.QQ)
						.withTitle("车行无忧，畅享生活，尽在e驾游")
						.withText("车行无忧，畅享生活，尽在e驾游").withMedia(image)
						.withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy")
						.setCallback(umShareListener).share();
				break;
			case R.id.weixinhaoyou:
				new ShareAction(SettingActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN)
						.withTitle("车行无忧，畅享生活，尽在e驾游")
						.withText("车行无忧，畅享生活，尽在e驾游").withMedia(image)
						.withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy")
						.setCallback(umShareListener).share();
				break;
			case R.id.pengyouquan:
				new ShareAction(SettingActivity.this)
						.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.withTitle("车行无忧，畅享生活，尽在e驾游")
						.withText("车行无忧，畅享生活，尽在e驾游").withMedia(image)
						.withTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.nornetra.ejy")
						.setCallback(umShareListener).share();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows one toast for a successful, failed or cancelled share.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Refreshes the header and passes 1018 on, so the screen that opened settings can also
		// react to the profile change.
		if (requestCode == 1026 && resultCode == 1018) {
            handler.sendMessage(handler.obtainMessage(17));
			setResult(1018);
		}
	}
}
