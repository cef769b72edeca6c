/*
 * Hosts the app's five-tab home screen and drives the group push-to-talk feature on the team tab.
 * It also opens deep-linked routes and itineraries, and downloads and installs app updates.
 * Joining a group runs as a chain of steps. A group is fetched or joined over HTTP, then codes
 * posted to the handler run the conference login, the group-monitoring start and the creator's
 * timestamp update. MeetingManager and EntityManager callbacks carry that chain forward. The
 * fields groupId, rlId, mMeetingNo, command and creatorId hold the current group. The flags
 * isSpeak, isQuick and isReleasePending track the talk button's state across its touch events and
 * the async microphone results.
 */
package com.nornetra.ejy.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.BaseFragmentActivity;
import com.nornetra.ejy.base.BaseApplication;
import com.nornetra.ejy.base.RoutePlanningActivity;
import com.nornetra.ejy.base.SlidingmenuFragment;
import com.nornetra.ejy.data.VersionInfo;
import com.nornetra.ejy.dialog.CountDownDialog;
import com.nornetra.ejy.dialog.DownUpdateDialog;
import com.nornetra.ejy.dialog.PromptDialog;
import com.nornetra.ejy.home.location.EntityManager;
import com.nornetra.ejy.home.location.LocationShare;
import com.nornetra.ejy.home.location.MeetingManager;
import com.nornetra.ejy.home.scenery.SceneryFragemnt;
import com.nornetra.ejy.home.service.ServiceFragment;
import com.nornetra.ejy.line.TourItineraryActivity;
import com.nornetra.ejy.line.TourismLineFragment;
import com.nornetra.ejy.login.LoginActivity;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.ErrCodeUtils;
import com.nornetra.ejy.utils.HttpRequestUtils;
import com.nornetra.ejy.utils.JGPushHelper;
import com.nornetra.ejy.utils.LocationSharingUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.UpgradeUtils;
import com.nornetra.ejy.utils.VolleyListener;
import com.nornetra.ejy.widget.FragmentTabHost;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.zxinsight.mlink.annotation.MLinkDefaultRouter;
import com.zxinsight.mlink.annotation.MLinkRouter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@MLinkDefaultRouter
@MLinkRouter(keys = "ejiayou")
public class MainActivity extends BaseFragmentActivity implements ECDevice.InitListener, View.OnClickListener,
		MeetingManager.LoginListener, MeetingManager.LogoutListener, EntityManager.StartListener,
		EntityManager.StopListener {

	/**
	 * Serves as the push-to-talk button while the team tab is showing and as the menu button on
	 * other tabs; onTabChanged swaps its image, and its postDelayed also times the back-press
	 * window.
	 */
	public ImageView btnMenu;
	private ImageView imgGuide;
	private FragmentTabHost mTabHost;
	public TabWidget mTabWidget;
	/**
	 * Mirrors the current tab, updated in onTabChanged; index 2 is the team (LocationShare) tab,
	 * the only tab where the talk button grabs the microphone.
	 */
	private int mIndex = 0;
	private DownUpdateDialog dialog = null;
	/**
	 * An empty value means no user is signed in; the talk button and deep links check this before
	 * acting.
	 */
	private String userId = "";
	public boolean cityChange = false;
	/** 群组ID，集合点ID，加入集合命令，集合点创建者ID，电话会议号码 */
	public String rlId, groupId, command, creatorId, mMeetingNo;
	/**
	 * Passed unchanged to MeetingManager.login with rlId and groupId when a group is joined.
	 */
	public int groupType = 1;
	/**
	 * True while a microphone grab or release request is in flight, so a second touch cannot send
	 * another request before the result arrives; the mic result callbacks reset it to false.
	 */
	private boolean isQuick = false;
	/**
	 * Set as soon as a grab is requested, before the result, and cleared on grab failure or
	 * successful release; while true, tab clicks are ignored.
	 */
	public boolean isSpeak = false;
	/** 抢麦结果返回前已松手，需在返回后放麦 */
	private boolean isReleasePending = false;
	/**
	 * Armed by the first back press and cleared 1.5 seconds later; a second press inside that
	 * window exits.
	 */
	private boolean isExit = false;
	/**
	 * Lets the first visit to the team tab without a group fetch the user's recent group once;
	 * later visits do not.
	 */
	private boolean isFirstLocation = true;

	/** 通过广播接收登录状态的刷新及耳机插拔 */
	private BroadcastReceiver mySignReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Two actions share this receiver: a sign-in broadcast that replaces userId, and the
			// system headset plug event.
			String action = intent.getAction();
			if ("EJY_VIP_USER_SIGN_BROADCAST".equals(action)) {
				userId = intent.getStringExtra("userId");
			}
			if ("android.intent.action.HEADSET_PLUG".equals(action) && intent.hasExtra("state")) {
				ECVoIPSetupManager setupManager = ECDevice.getECVoIPSetupManager();
				if (setupManager == null) {
					return;
				}
				// The HEADSET_PLUG state extra is 0 when unplugged and 1 when plugged, so audio
				// moves to the loudspeaker only while no wired headset is in.
				if (intent.getIntExtra("state", 0) == 0) {
					setupManager.enableLoudSpeaker(true);
				} else if (intent.getIntExtra("state", 0) == 1) {
					setupManager.enableLoudSpeaker(false);
				}
			}
		}
	};

	/**
	 * Shows loading and starts the join chain. A first join logs straight into the conference
	 * (1001). Switching groups stops monitoring (1004), then logs out (1002), and the logout()
	 * callback posts 1001 to log into the new group.
	 */
	public void changeGroup(boolean isFirst) {
		showLoading(false);
		if (isFirst) {
			handler.sendEmptyMessage(1001);
		} else {
			// 先退出群组
			handler.sendEmptyMessage(1004);
			// Messages are handled in posting order, so monitoring stops before the old conference
			// session is left.
			handler.sendEmptyMessage(1002);
		}
	}

	private CountDownDialog countDownDialog;
	/**
	 * Every group and microphone step is run through this main-thread handler by message code;
	 * delayed codes 1006 and 1007 carry the talk time limit and are cleared when the mic is
	 * released, on grab failure and in onDestroy.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				VersionInfo verInfo = (VersionInfo) msg.obj;
				showUpdateDialog(verInfo);
				break;
			case 1001:
				isQuick = false;
				// 登录电话会议，加入群组
				MeetingManager.getInstance().login(rlId, groupId, groupType, MainActivity.this);
				break;
			case 1002:
				// A held microphone is released before logout so the old conference is not left
				// with this user as speaker.
				if (isSpeak) {
					MeetingManager.getInstance().releasePhone(mMeetingNo);
				}
				MeetingManager.getInstance().logout(MainActivity.this);
				break;
			case 1003:
				EntityManager.getInstance().startEntity("a", userId, groupId, rlId, MainActivity.this);
				break;
			case 1004:
				EntityManager.getInstance().stopEntity(MainActivity.this);
				break;
			case 1005:
				LocationSharingUtils.getInstance().updateLastTime(MainActivity.this, creatorId, groupId, null);
				break;
			case 1006:
				// Fires 25 seconds into a grant: shows the 5-second countdown and schedules the
				// forced release, which caps one turn at about 30 seconds.
				handler.sendEmptyMessageDelayed(1007, 5000);
				showCountDownDialog();
				break;
			case 1007:
				// 倒计时结束，释放麦
				MeetingManager.getInstance().releasePhone(mMeetingNo);
				break;
			}
		}
	};
	private Dialog updateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		init();
	}

	@Override
	protected void init() {

		Intent intent = getIntent();
		String poiId = intent.getStringExtra("poi");
		command = intent.getStringExtra("command");
		// Starts from the stored user id; the sign-in broadcast can replace it later.
		userId = SharedPreferencesUtil.getUserId(this);
		AMapLocation myLocation = LocationUtils.myLocation;
		if (myLocation != null && myLocation.getCity() != null) {
			BaseApplication.cityName = myLocation.getCity();
			// Drops the city suffix character from the last location's city, e.g. "杭州市" becomes
			// "杭州", before storing it app-wide.
			if (!TextUtils.isEmpty(BaseApplication.cityName) && BaseApplication.cityName.endsWith("市")) {
				BaseApplication.cityName = BaseApplication.cityName.substring(0, BaseApplication.cityName.lastIndexOf("市"));
			}
		}
		// 初始化推送服务
		JPushInterface.init(this);
		// Registers the user id as the push alias; the group is added later as a push tag on
		// conference login.
		JGPushHelper.getInstance(this).setAlias(userId);
		// 设置云通讯事件监听
		MeetingManager.getInstance().initial(this, this);
		// 初始化聚合监控的实体
		EntityManager.getInstance().init(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("EJY_VIP_USER_SIGN_BROADCAST");
		filter.addAction("android.intent.action.HEADSET_PLUG");
		// Unregistered in onDestroy; both actions above arrive through this one filter.
		registerReceiver(mySignReceiver, filter);

		btnMenu = (ImageView) findViewById(R.id.btnMenu);
		imgGuide = (ImageView) findViewById(R.id.imgGuide);
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Must run before addTab, since tabs are added into this host's content container.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		/** 旅游项目 */
		addTab(R.string.tag3, R.string.tab3, R.drawable.selector_drawable_tab_3, SceneryFragemnt.class);
		/** 工具服务 */
		addTab(R.string.tag2, R.string.tab2, R.drawable.selector_drawable_tab_2, ServiceFragment.class);
		/** 进入组队 */
		addTab(R.string.tag, R.string.menu, R.drawable.ic_launcher, LocationShare.class);
		/** 线路服务 */
		addTab(R.string.tag1, R.string.tab1, R.drawable.selector_drawable_tab_1, TourismLineFragment.class);
		/** 个人中心 */
		addTab(R.string.tag4, R.string.tab4, R.drawable.selector_drawable_tab_4, SlidingmenuFragment.class);
		// mIndex starts at 0, so the first-added tab (scenery) is shown first.
		mTabHost.setCurrentTab(mIndex);
		/** 按下对讲按钮 */
		btnMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A grab starts only on the team tab, inside a group, with no request in
					// flight and the mic not already held. Both flags are set before the result so
					// a fast second touch is ignored.
					if (mIndex == 2 && !TextUtils.isEmpty(groupId) && !isQuick && !isSpeak) {
						isSpeak = true;
						isQuick = true;
						isReleasePending = false;
						Log.e("MeetingManager", "controlPhone抢麦");
						MeetingManager.getInstance().controlPhone(mMeetingNo);
						LocationShare locationShare = (LocationShare) getSupportFragmentManager()
								.findFragmentByTag(getString(R.string.tag));
						if (locationShare != null) {
							locationShare.setMsg("抢麦中...");
						}
						// Plays a short cue on each grab; the player frees itself when the sound
						// completes.
						final MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, R.raw.speak_open_close);
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mediaPlayer.start();

					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing the button does three things: asks an anonymous user to sign in,
					// moves to the team tab from elsewhere, or on the team tab releases the mic.
					if (TextUtils.isEmpty(userId)) {
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivityForResult(intent, 5555);
					} else {
						if (mIndex != 2) {
							mIndex = 2;
							mTabHost.setCurrentTab(2);
							// 如果当前不在群组中并且是第一次定位，就获取用户的最近群组，设置默认为当前群组
							if (TextUtils.isEmpty(groupId) && isFirstLocation) {
								// Cleared before the request, so a failing fetch is not retried on
								// later visits.
								isFirstLocation = false;
								getRecentGroup();
							}
						} else {
							// Release now if speaking and no request is pending. If the grab
							// result has not arrived yet, isReleasePending defers the release to
							// onControlMicState.
							if (!isQuick && isSpeak) {
								isQuick = true;
								Log.e("MeetingManager", "放麦releasePhone");
								MeetingManager.getInstance().releasePhone(mMeetingNo);
							} else if (isSpeak) {
								isReleasePending = true;
							}
						}
					}
					break;
				}
				// Consumes every touch so no click events are generated from this view.
				return true;
			}
		});

		mTabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSpeak) {
					mTabHost.setCurrentTab(0);
				}
			}
		});
		mTabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isSpeak) {
					mTabHost.setCurrentTab(1);
				}
			}
		});
		// The team tab ignores direct taps; it is entered only through the talk button's release.
		mTabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mTabHost.getTabWidget().getChildTabViewAt(3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSpeak) {
					mTabHost.setCurrentTab(3);
				}
			}
		});
		mTabHost.getTabWidget().getChildTabViewAt(4).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isSpeak) {
					mTabHost.setCurrentTab(4);
				}
			}
		});
		/** 底部Tab页面的切换监听 */
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tag) {
				// Keeps mIndex in step with the host so the touch handler knows which tab is
				// active.
				mIndex = mTabHost.getCurrentTab();
				if (getString(R.string.tag).equals(tag)) {
					btnMenu.setImageResource(R.drawable.selector_drawable_of_btn_talk);
					// Each guide image is shown at most once: its preference flag is cleared right
					// after it is displayed, and a tap on the image hides it via onClick.
					if (SharedPreferencesUtil.getLocationGuide(MainActivity.this)) {
						imgGuide.setImageResource(R.drawable.location_guide_image_one);
						imgGuide.setVisibility(View.VISIBLE);
						imgGuide.setOnClickListener(MainActivity.this);
						SharedPreferencesUtil.setLocationGuide(MainActivity.this, false);
					}
				} else {
					btnMenu.setImageResource(R.drawable.icon_btn_menu);
					if (getString(R.string.tag2).equals(tag)) {
						if (SharedPreferencesUtil.getServiceGuide(MainActivity.this)) {
							imgGuide.setImageResource(R.drawable.location_guide_image_11);
							imgGuide.setVisibility(View.VISIBLE);
							imgGuide.setOnClickListener(MainActivity.this);
							SharedPreferencesUtil.setServiceGuide(MainActivity.this, false);
						}
					}
				}
			}
		});

		// A launch intent with a poi opens route planning for signed-in users; otherwise a
		// formatid opens an itinerary. A command extra is handled later in onInitialized, once the
		// voice SDK is ready.
		if (!TextUtils.isEmpty(poiId)) {
			if (!TextUtils.isEmpty(userId)) {
				String location = intent.getStringExtra("location");
				// The location extra is "lat,lng", e.g. "30.25,120.16" gives latitude 30.25 and
				// longitude 120.16.
				String[] split = location.split("\\,");
				double latitude = Double.parseDouble(split[0]);
				double longitude = Double.parseDouble(split[1]);
				String groupCode = intent.getStringExtra("group");
				Intent to = new Intent(this, RoutePlanningActivity.class);
				to.putExtra("poiId", poiId);
				to.putExtra("latitude", latitude);
				to.putExtra("longitude", longitude);
				to.putExtra("groupCode", groupCode);
				startActivityForResult(to, 5555);
			} else {
				showShortToast("请先登录");
			}
		} else {
			String formatid = intent.getStringExtra("formatid");
			if (!TextUtils.isEmpty(formatid)) {
				Intent to = new Intent(this, TourItineraryActivity.class);
				to.putExtra("formatid", formatid);
				startActivityForResult(to, 5555);
			}
		}
		// 验证是否需要更新
		UpgradeUtils.check(this, false, 0);
	}

	/** 验证版本信息 */
	@SuppressWarnings("unused")
	private void validateVersion() {

		BaseRequestUtils.getInstance().getAppVersion(MainActivity.this, HttpRequestUtils.getVersionName(MainActivity.this),
				new VolleyListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}

					@Override
					public void onResponse(String json) {

						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							if ("0".equals(resCode)) {
								JSONObject resData = jsonObj.optJSONObject("resData");
								if (resData != null) {
									String verid = resData.optString("versionId");
									String verurl = resData.optString("apkloadpath");
									String verdate = resData.optString("versionDate");
									String verdesc = resData.optString("versionDesc");
									String verFlag = resData.optString("flag");
									int versionId = Integer.parseInt(HttpRequestUtils.getVersionName(MainActivity.this)
											.replace(".", ""));
									if (Integer.parseInt(verid.replace(".", "")) > versionId) {

										Log.e("打印出来的版本号1", Integer.parseInt(verid.replace(".", "")) + "");
										Log.e("打印出来的版本号2", versionId + "");
										VersionInfo verInfo = new VersionInfo(verid, verurl, verdate, verdesc, verFlag);
										handler.sendMessage(handler.obtainMessage(1000, verInfo));
									}
								}
							}
						} catch (JSONException | NumberFormatException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Yes dismisses and starts the download; No only dismisses.
	 */
	public void showUpdateDialog(final VersionInfo verInfo) {

		updateDialog = new PromptDialog(MainActivity.this, R.style.mycall, "发现新版本，是否选择更新？", "是", "否",
				new PromptDialog.MyDialogListener() {

					@Override
					public void ok() {
						updateDialog.dismiss();
						downloadApp(verInfo);
					}

					@Override
					public void cancel() {
						updateDialog.dismiss();
					}
				});
		updateDialog.show();
	}

	public void downloadApp(final VersionInfo verInfo) {

		String strURL = verInfo.getVerurl();
		// Uses the URL's last path segment, lower-cased, as the file name, e.g.
		// ".../files/EJY_2.1.apk" gives "ejy_2.1.apk".
		String apk_name = verInfo.getVerurl().substring(strURL.lastIndexOf("/") + 1, strURL.length()).toLowerCase();
		final MyTask mTask = new MyTask(apk_name);
		mTask.execute(strURL);
		dialog = new DownUpdateDialog(MainActivity.this, R.style.MyDialog, new DownUpdateDialog.MyDialogListener() {

			@Override
			public void onClick(View v) {

				// The dialog's button cancels the running download and closes the dialog.
				mTask.cancel(true);
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		dialog.show();
	}

	/**
	 * The reported content length in bytes, kept as a float so the progress division is not
	 * integer division.
	 */
	private float fileSize;

	private class MyTask extends AsyncTask<String, Integer, String> {

		/**
		 * Target folder under external storage; openFile rebuilds this same path to find the
		 * finished file.
		 */
		String sdpath = Environment.getExternalStorageDirectory() + "/download/";
		String apk_name;

		public MyTask(String apk_name) {
			this.apk_name = apk_name;
		}

		@Override
		protected void onPreExecute() {

			try {
				// Removes any leftover file of the same name before downloading again.
				new File(sdpath + apk_name).delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showLongToast("开始下载,请稍后...");
		}

		@Override
		protected String doInBackground(String... params) {

			InputStream in = null;
			OutputStream out = null;
			HttpURLConnection conn = null;
			File dir = new File(sdpath);
			try {
				if (!dir.exists()) {
					dir.mkdirs();
				}
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(6 * 1000);
				conn.connect();
				in = conn.getInputStream();
				out = new FileOutputStream(sdpath + apk_name);
				fileSize = conn.getContentLength();
				byte[] bytes = new byte[512];
				int count = 0;
				int temp = -1;
				while ((temp = in.read(bytes)) != -1) {
					out.write(bytes, 0, temp);
					count += temp;
					// Percentage from bytes written so far, e.g. 256000 of 1024000 bytes gives 25,
					// passed to the progress dialog.
					publishProgress((int) ((count / fileSize) * 100));
					out.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A non-null result is the error text shown in onPostExecute; null means success.
				return "下载失败";
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (in != null) {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
			dialog.update(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			dialog.dismiss();
			// On failure the partial file is deleted and the error shown; on success the
			// first-open flag is set and install is attempted.
			if (result != null) {
				new File(sdpath + apk_name).delete();
				showShortToast(result);
				return;
			}
			// 设置下载完成
			SharedPreferencesUtil.setFristOpenApp(MainActivity.this, true);
			openFile(apk_name);
		}

		@Override
		protected void onCancelled() {

		}
	}

	private void openFile(String apk_name) {
		SharedPreferencesUtil.setUpdateTime(MainActivity.this, "");
		File apkfile = new File(Environment.getExternalStorageDirectory() + "/download/" + apk_name);
		if (!apkfile.exists()) {
			return;
		}
		// The download is deleted rather than installed unless its package name and signatures
		// match the running app.
		if (!isSignedLikeThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/** 校验安装包与当前应用的包名及签名一致 */
	private boolean isSignedLikeThisApp(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// Rejects an archive that cannot be parsed, carries no signatures or names another
			// package.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Compares the two full signature arrays element by element, in order.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Handles links delivered to the running activity in priority order: poi, then formatid, then
	 * a join command. A command here is applied at once, since the SDK is already initialized.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		String poiId = intent.getStringExtra("poi");
		String formatid = intent.getStringExtra("formatid");
		String comm = intent.getStringExtra("command");

		if (!TextUtils.isEmpty(poiId)) {
			if (!TextUtils.isEmpty(userId)) {
				String location = intent.getStringExtra("location");
				String[] split = location.split("\\,");
				double latitude = Double.parseDouble(split[0]);
				double longitude = Double.parseDouble(split[1]);
				String groupCode = intent.getStringExtra("group");
				Intent to = new Intent(this, RoutePlanningActivity.class);
				to.putExtra("poiId", poiId);
				to.putExtra("latitude", latitude);
				to.putExtra("longitude", longitude);
				to.putExtra("groupCode", groupCode);
				startActivityForResult(to, 5555);
			} else {
				showShortToast("请先登录");
			}
		} else if (!TextUtils.isEmpty(formatid)) {
			Intent to = new Intent(this, TourItineraryActivity.class);
			to.putExtra("formatid", formatid);
			startActivityForResult(to, 5555);
		} else if (!TextUtils.isEmpty(comm)) {
			if (!TextUtils.isEmpty(userId)) {
				command = comm;
				mTabHost.setCurrentTab(2);
				// isFirst is false, so any current group is left before the new one is joined.
				addUserToGroup(command, false);
			} else {
				showShortToast("请先登录");
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Pending messages are dropped first so a delayed countdown or forced release cannot run
		// after teardown.
		handler.removeCallbacksAndMessages(null);
		if (isSpeak) {
			MeetingManager.getInstance().releasePhone(mMeetingNo);
		}
		// Uses its own listener rather than this activity, so the logout() override does not start
		// a new login. It clears the group state, stops monitoring and shuts down the conference
		// manager.
		MeetingManager.getInstance().logout(new MeetingManager.LogoutListener() {

			@Override
			public void logout() {

				rlId = null;
				mMeetingNo = null;
				groupId = null;
				command = null;
				creatorId = null;
				// 停止聚合监控
				EntityManager.getInstance().stopEntity(null);
				MeetingManager.getInstance().unInitial();
			}
		});
		unregisterReceiver(mySignReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only a back key-down is intercepted: the first shows a hint, and a second within 1.5
		// seconds is passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isExit) {
				isExit = true;
				showShortToast("再按一次退出应用");
				btnMenu.postDelayed(new Runnable() {

					@Override
					public void run() {

						isExit = false;
					}
				}, 1500);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@SuppressWarnings("unused")
	private void handleResult(Fragment frag, int requestCode, int resultCode, Intent data) {

		frag.onActivityResult(requestCode & 0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null) {
					handleResult(f, requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Clears the guide image and hides it after a tap.
		switch (v.getId()) {
		case R.id.imgGuide:
			imgGuide.setImageResource(0);
			imgGuide.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Fetches the user's most recent group and joins it as a first join. The user is recorded as
	 * creator, so the creator-only timestamp update runs after login.
	 */
	private void getRecentGroup() {

		showLoading(false);
		LocationSharingUtils.getInstance().getRecentGroup(MainActivity.this, userId, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				showShortToast("网络服务异常");
				dismLoading();
			}

			@Override
			public void onResponse(String json) {
				dismLoading();
				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObject.optJSONObject("resData");
						rlId = resData.optString("rl_id");
						groupId = resData.optString("groupId");
						creatorId = userId;
						command = resData.optString("command");
						changeGroup(true);
					}
				} catch (JSONException e) {
					dismLoading();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Joins the group named by a join command. isFirst chooses between a direct login and leaving
	 * the current group first.
	 */
	private void addUserToGroup(final String input, final boolean isFirst) {

		showLoading(false);
		LocationSharingUtils.getInstance().addUserToGroup(MainActivity.this, userId, input, new VolleyListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				showShortToast("网络服务异常");
				dismLoading();
			}

			@Override
			public void onResponse(String json) {

				try {
					JSONObject jsonObject = new JSONObject(json);
					String resCode = jsonObject.optString("resCode");
					if ("0".equals(resCode)) {
						JSONObject resData = jsonObject.optJSONObject("resData");
						rlId = resData.optString("rl_id");
						groupId = resData.optString("groupId");
						command = input;
						creatorId = resData.optString("creatorId");
						changeGroup(isFirst);
					} else {
						String errCode = jsonObject.optString("errCode");
						// Error code 1021 gets its own group-full message; other codes are mapped
						// through ErrCodeUtils.
						if ("1021".equals(errCode)) {
							showShortToast("该群组人数已满，请选择新的群组");
						} else {
							showShortToast(ErrCodeUtils.getRrrCodeMsg(errCode));
						}
						dismLoading();
					}
				} catch (JSONException e) {
					showShortToast("加入失败");
					dismLoading();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The tag string is both the tab key and the fragment tag later used to find LocationShare.
	 * The team tab gets its own indicator layout.
	 */
	private void addTab(int tagRes, int strRes, int drawableRes, Class<?> arg) {

		String tag = getString(tagRes);
		View view = null;
		if (getString(R.string.tag).equals(tag)) {
			view = getLayoutInflater().inflate(R.layout.layout_tab_menu, null);
		} else {
			view = getLayoutInflater().inflate(R.layout.layout_tab_item, null);
		}
		TextView tabName = (TextView) view.findViewById(R.id.tab_name);
		ImageView tabImg = (ImageView) view.findViewById(R.id.tab_img);
		tabName.setText(getString(strRes));
		tabImg.setImageDrawable(getResources().getDrawable(drawableRes));
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(view);
		mTabHost.addTab(tabSpec, arg, null);
	}

	/**
	 * Runs when the voice SDK reports it is initialized; a join command from the launch intent is
	 * applied only then, as a first join.
	 */
	@Override
	public void onInitialized() {

		if (!TextUtils.isEmpty(command)) {
			if (!TextUtils.isEmpty(userId)) {
				mTabHost.setCurrentTab(2);
				addUserToGroup(command, true);
			} else {
				showShortToast("请先登录");
			}
		}
	}

	@Override
	public void onError(Exception exception) {
	}

	/**
	 * Conference login result. On success msg holds the meeting number used for later grab and
	 * release calls, and the chain goes on to start monitoring. On failure loading is just
	 * dismissed.
	 */
	@Override
	public void login(final boolean success, String msg) {

		if (success) {
			// 保存登录后的会议号
			mMeetingNo = msg;
			handler.sendEmptyMessage(1003);
			// 广播当前集合命令
			Intent intent = new Intent("com.nornetra.ejy.location.MeetingManager");
			// Sends the group's join command to any receiver listening on this action.
			intent.putExtra("command", command);
			sendBroadcast(intent);

			Set<String> tagSet = new LinkedHashSet<String>();
			// Tags the device with "a" plus the group id so pushes can target group members.
			tagSet.add("a" + groupId);
			JPushInterface.setTags(this, tagSet, null);
			// Only the group's creator refreshes the group's last-used time.
			if (creatorId.equals(userId)) {
				handler.sendEmptyMessage(1005);
			}
			AudioManager localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Picks the speaker route once at login; later plug changes are handled by the
			// receiver.
			boolean isHead = localAudioManager.isWiredHeadsetOn();
			if (!isHead) {
				ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
			} else {
				ECDevice.getECVoIPSetupManager().enableLoudSpeaker(false);
			}
		} else {
			if ("1066".equals(msg)) {
			}
			dismLoading();
		}
	}

	@Override
	public void logout() {
		// Called after the old group's logout during a switch; it continues the chain by logging
		// into the new group.
		showLoading(false);
		handler.sendEmptyMessage(1001);
	}

	/** 开始监控 */
	@Override
	public void startEntity() {
		// Ends the loading indicator shown at the start of the join chain.
		dismLoading();
	}

	/** 停止监控 */
	@Override
	public void stopEntity() {
	}

	/**
	 * Shows a 5-second countdown, matching the 5-second delay of the forced release posted with
	 * it.
	 */
	private void showCountDownDialog() {
		countDownDialog = new CountDownDialog(MainActivity.this, R.style.MyMoreDialog, 5, null);
		countDownDialog.show();
	}

	/**
	 * 抢麦结果
	 */
	public void onControlMicState(ECError reason, String speaker) {
		// Result of a grab. Code 200 starts the talking animation and the 25-second timer; any
		// other code clears isSpeak and the timers.
		if (reason.errorCode == 200) {
			btnMenu.setImageResource(R.drawable.anim_talking_button);
			AnimationDrawable anim = (AnimationDrawable) btnMenu.getDrawable();
			anim.start();
			handler.sendEmptyMessageDelayed(1006, 25000);
		} else {
			isSpeak = false;
			handler.removeMessages(1006);
			handler.removeMessages(1007);
		}
		isQuick = false;
		// If the button was released while the grab was pending and the grab succeeded, the mic is
		// released now, with isQuick set again for that request.
		if (isReleasePending) {
			isReleasePending = false;
			if (isSpeak) {
				isQuick = true;
				MeetingManager.getInstance().releasePhone(mMeetingNo);
			}
		}
	}

	/**
	 * 释放麦
	 */
	public void onReleaseMicState(ECError reason) {
		// On code 200 the animation stops, the talk icon returns, the timers and countdown are
		// cleared and isSpeak becomes false. On other codes isSpeak stays true, so the user can
		// try releasing again.
		if (reason.errorCode == 200) {
			AnimationDrawable anim = (AnimationDrawable) btnMenu.getDrawable();
			anim.stop();
			btnMenu.setImageResource(R.drawable.selector_drawable_of_btn_talk);
			isSpeak = false;
			handler.removeMessages(1006);
			handler.removeMessages(1007);
			if (countDownDialog != null && countDownDialog.isShowing()) {
				countDownDialog.dismiss();
			}
		}
		isQuick = false;
	}
}
