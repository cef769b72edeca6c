/*
 * Shows the launch screen and, when a network is up, starts a data-version check and a cover-image
 * request through the main-thread handler, which drives everything by message code. Code 68 asks
 * the server for versions; on success, codes 2001, 2002, 2003 and 2007 run in that order, each
 * replacing one SQLite table and one ACache entry on a worker thread before posting the next code.
 * Code 51 fetches the cover URL, 1 loads it, 2 runs a two-second countdown, and 0 routes the
 * launch link or opens the guide or main screen and finishes. canSave, cleared by code 0, stops
 * cache steps that have not yet started.
 */
package com.nornetra.ejy.guide;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.nornetra.ejy.R;
import com.nornetra.ejy.app.AppSQLite;
import com.nornetra.ejy.app.BaseActivity;
import com.nornetra.ejy.data.FormatType;
import com.nornetra.ejy.home.MainActivity;
import com.nornetra.ejy.model.AreaCity;
import com.nornetra.ejy.model.City;
import com.nornetra.ejy.model.GetValidate;
import com.nornetra.ejy.model.MoreType;
import com.nornetra.ejy.model.Validate;
import com.nornetra.ejy.utils.ACache;
import com.nornetra.ejy.utils.BaseRequestUtils;
import com.nornetra.ejy.utils.GsonUtils;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.ImageLoaderUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.SharedPreferencesUtil;
import com.nornetra.ejy.utils.VolleyListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.MLink;
import com.zxinsight.MWConfiguration;
import com.zxinsight.MagicWindowSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用进入欢迎页
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Result of the version check, set by the code-68 response before 2001 is posted and read by
	 * every later cache step.
	 */
	private Validate validate;
	private ACache mCache;
	private ArrayList<City> areaCities = new ArrayList<>(); // 省市
	private ArrayList<String> provinces = new ArrayList<>(); // 省
	private ArrayList<City> hotCities = new ArrayList<>(); // 热门城市
	private ArrayList<MoreType> moreTypes = new ArrayList<>();
	private ArrayList<FormatType> formatTypes = new ArrayList<>();
	private ImageView imgLoad;//欢迎页大图
	private TextView btnSkip; //跳过按钮
	/**
	 * Stored version stamps sent in the code-68 request; each cache step saves the server's new
	 * stamp for its own type.
	 */
	private String time1, time2, time3, time7;
	private Uri data; //获取的链接中的数据
	/**
	 * Seconds left on the skip countdown: set to 2 by code 2, decremented by the countdown
	 * runnable and zeroed by the skip button.
	 */
	private volatile int time = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch link here is routed through MLink instead of opening the default screens.
		data = getIntent().getData();
		//应用已在运行时被带到前台，只处理链接数据后关闭欢迎页
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			if(data != null) MLink.getInstance(this).router(this, data); //处理链接带回来的数据
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			init();
		}
	}
	@Override
	protected void init() {
		// 缓存
		mCache = ACache.get(this);

		time1 = SharedPreferencesUtil.getTime1(this);
		time2 = SharedPreferencesUtil.getTime2(this);
		time3 = SharedPreferencesUtil.getTime3(this);
		time7 = SharedPreferencesUtil.getTime7(this);

		MWConfiguration config = new MWConfiguration(this);
		config.setSharePlatform(0);
		MagicWindowSDK.initSDK(config);

		MLink.getInstance(this).registerWithAnnotation(this); // 注册MLink

		imgLoad = (ImageView) findViewById(R.id.img_load);
		btnSkip = (TextView) findViewById(R.id.btnSkip);

		// 判断网络情况
		if (networkStatusOK()) {
			// Both requests run independently: navigation waits only on the cover path (51, then 1
			// or 2), never on the version check.
			handler.sendEmptyMessage(68); // 版本验证接口
			handler.sendEmptyMessage(51); // 获取欢迎页大图
		} else {
			// Offline, no request or image is tried; code 0 navigates at once and clears canSave,
			// so no cache step runs.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("欢迎页"); //统计页面
		MobclickAgent.onResume(this); //友盟统计时长
		JPushInterface.onResume(this); //JPush统计页面
		LocationUtils.start(1000L, true, null); //开启定位
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("欢迎页");//统计页面
		MobclickAgent.onPause(this); //友盟统计时长
		JPushInterface.onPause(this); //JPush统计页面
	}
	
	@Override
	protected void onDestroy() {
		// Drops queued messages for these codes so they are not handled after the activity is
		// gone.
		handler.removeMessages(1);
		handler.removeMessages(2001); // 省市缓存
		handler.removeMessages(2002); // 热门城市缓存
		handler.removeMessages(2003); // 更多选项缓存
		handler.removeMessages(2007); // 车辆类型缓存
		super.onDestroy();
	}

	/**
	 * 禁用返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key's down event keeps the user from leaving the splash; all other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查网络是否可用
	 */
	private boolean networkStatusOK() {
		// True only when an active network reports both available and connected; any exception
		// leaves it false.
		boolean netStatus = false;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
				netStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netStatus;
	}

	// 跳过按钮监听
	private View.OnClickListener skipListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			btnSkip.setOnClickListener(null); // 避免多次点击
			// The countdown runnable sees time <= 0 on its next tick, so navigation follows within
			// about a second, not instantly.
			time = 0; // 让倒计时停止执行
		}
	};

	/**
	 * Cleared by code 0 when the splash starts leaving; each cache step checks it before writing.
	 */
	private volatile boolean canSave = true;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String URL;
			Map<String, String> map;
			String hash;
			String url;
			switch (msg.what) {
			case 0:
				canSave = false;
				// The link takes precedence over the first-open check, so a linked launch never
				// shows the guide screen.
				if(data != null) { //若有data数据，则直接跳转
					MLink.getInstance(SplashActivity.this).router(SplashActivity.this, data);
					finish();
				} else { //否则判断是否首次打开，跳转到正确的页面
					Intent intent;
					// The first-open flag picks ViewGroupActivity; otherwise the main screen
					// opens.
					if (SharedPreferencesUtil.getFristOpenApp(SplashActivity.this)) {
						intent = new Intent(SplashActivity.this, ViewGroupActivity.class);
					} else {
						intent = new Intent(SplashActivity.this, MainActivity.class);
					}
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.anim_light_out, R.anim.anim_light_in);
				}
				break;
			case 1:
				// msg.obj is the cover URL posted by getAppCover. Both failure and completion post
				// code 2, so the countdown starts either way; cancellation posts nothing.
				ImageLoaderUtils.getInstance().loadImageListener(imgLoad, (String) msg.obj, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Hidden while loading so the fade-in below starts from an empty view.
						imgLoad.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						AlphaAnimation animation = new AlphaAnimation(0, 1);
						animation.setDuration(500);
						imgLoad.setAnimation(animation);
						animation.startNow();
						imgLoad.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(2); // 开始跳转
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {}
				});
				break;
			case 2:
				// Example: the button shows 2; after one second time becomes 1 and the text
				// updates; after the second tick time is 0 and code 0 navigates, so the image
				// stays about two seconds.
				time = 2;
				btnSkip.setText(" " + time + "秒 跳过 ");
				btnSkip.setVisibility(View.VISIBLE);
				btnSkip.setOnClickListener(skipListener);
				btnSkip.postDelayed(new Runnable() {

					@Override
					public void run() {
						time--;
						if (time <= 0) {
							handler.sendEmptyMessage(0); // 跳转
						} else {
							btnSkip.setText(" " + time + "秒 跳过 ");
							btnSkip.postDelayed(this, 1000);
						}
					}
				}, 1000);
				break;
			case 51:
				getAppCover(); // 获取欢迎页大图
				break;
			case 68:
				URL = "http://api.service.example/CarFormat_Server/dataVersion/v3/validate";
				map = new HashMap<String, String>();
				// The stored stamps go in a single-quoted JSON string; the hash is computed over
				// the map before the hash entry itself is added, then both become query
				// parameters.
				map.put("json", "{'type1':'" + time1 + "','type2':'" + time2 + "','type3':'" + time3 + "','type7':'" + time7 + "'}");
				hash = HttpUtils.getHash(map, "YOUR_HASH_KEY");
				map.put("hash", hash);
				url = HttpUtils.getURL(map, URL);
				MyVolleyUtils.get(SplashActivity.this, url, new VolleyListener() {

					@Override
					public void onResponse(String json) {
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resCode = jsonObj.optString("resCode");
							// Only resCode "0" starts the cache chain; any other code, a parse
							// error or an error response leaves every cached type untouched.
							if ("0".equals(resCode)) {
								GetValidate validates = GsonUtils.parseJSON(json, GetValidate.class);
								validate = validates.resData;
								handler.sendEmptyMessage(2001); // 开始省市缓存处理
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				break;
			case 2001:
				// Each step skips its work when canSave is false or its list is empty, but still
				// posts the next code so the chain reaches 2007. The new stamp is saved before the
				// worker thread writes the data.
				if (canSave && !validate.type1.isEmpty()) {
					SharedPreferencesUtil.setTime1(SplashActivity.this, validate.time1);
					new Thread() {
						@Override
						public void run() {
							AppSQLite appSQLite = new AppSQLite(SplashActivity.this);
							SQLiteDatabase mDB = appSQLite.getWritableDatabase();
							// The whole table is emptied first, so it holds only the server's
							// latest list.
							mDB.delete("type1", null, null);
							areaCities.clear();
							for (int i = 0, size = validate.type1.size(); i < size; i++) {
								AreaCity areaCity = validate.type1.get(i);
								String areaName = areaCity.areaName;
								List<String> cityArr = areaCity.cityArr;
								for (int j = 0, n = cityArr.size(); j < n; j++) {
									String city_name = cityArr.get(j);
									ContentValues values = new ContentValues();
									values.put("area_name", areaName);
									values.put("city_name", city_name);
									mDB.insert("type1", null, values);
									areaCities.add(new City(areaName, city_name));
								}
							}
							mDB.close();
							mCache.put("type1", areaCities);
							// Only consecutive repeats are merged; area names A, A, B, A give
							// provinces A, B, A, so this relies on the server grouping cities by
							// area.
							String province = "";
							provinces.clear();
							for (int i = 0; i < areaCities.size(); i++) {
								String name = areaCities.get(i).areaName;
								if (!province.equals(name)) {
									provinces.add(name);
								}
								province = name;
							}
							mCache.put("provinces", provinces);
							// Posted from the worker thread; the handler belongs to the main
							// thread, so the next case runs there.
							handler.sendEmptyMessage(2002); // 开始热门城市缓存处理
						}
					}.start();
				} else {
					handler.sendEmptyMessage(2002); // 开始热门城市缓存处理
				}
				break;

			case 2002:
				if (canSave && !validate.type2.isEmpty()) {
					SharedPreferencesUtil.setTime2(SplashActivity.this, validate.time2);
					new Thread() {
						@Override
						public void run() {
							AppSQLite appSQLite = new AppSQLite(SplashActivity.this);
							SQLiteDatabase mDB = appSQLite.getWritableDatabase();
							mDB.delete("type2", null, null);
							hotCities.clear();
							for (int i = 0, j = validate.type2.size(); i < j; i++) {
								String city_name = validate.type2.get(i);
								ContentValues values = new ContentValues();
								values.put("city_name", city_name);
								mDB.insert("type2", null, values);
								// Every hot city gets the same fixed area label, so cached entries
								// share the City shape used for the area list.
								hotCities.add(new City("热门城市", city_name));
							}
							mDB.close();
							mCache.put("type2", hotCities);
							handler.sendEmptyMessage(2003); // 开始其他选项缓存处理
						}
					}.start();
				} else {
					handler.sendEmptyMessage(2003); // 开始其他选项缓存处理
				}
				break;

			case 2003:
				if (canSave && !validate.type3.isEmpty()) {
					SharedPreferencesUtil.setTime3(SplashActivity.this, validate.time3);
					new Thread() {
						@Override
						public void run() {
							AppSQLite appSQLite = new AppSQLite(SplashActivity.this);
							SQLiteDatabase mDB = appSQLite.getWritableDatabase();
							mDB.delete("type3", null, null);
							// Rows are inserted from the last index down, so the table holds them
							// in reverse order while the cache keeps the server's order; for a, b,
							// c the inserts are c, b, a.
							moreTypes = validate.type3;
							for (int i = moreTypes.size() - 1; i > -1; i--) {
								ContentValues values = new ContentValues();
								MoreType moreType = moreTypes.get(i);
								values.put("typeName", moreType.typeName);
								values.put("isMap", moreType.isMap);
								values.put("isDetail", moreType.isDetail);
								values.put("typeImg", moreType.typeImg);
								values.put("typeValue", moreType.typeValue);
								mDB.insert("type3", null, values);
							}
							mDB.close();
							mCache.put("type3", moreTypes);
							handler.sendEmptyMessage(2007); // 开始车辆类型缓存
						}
					}.start();
				} else {
					handler.sendEmptyMessage(2007); // 开始车辆类型缓存
				}
				break;

			case 2007:
				// Last step of the chain; it posts no further message.
				if (canSave && !validate.type7.isEmpty()) {
					SharedPreferencesUtil.setTime7(SplashActivity.this, validate.time7);
					new Thread() {
						@Override
						public void run() {
							AppSQLite appSQLite = new AppSQLite(SplashActivity.this);
							SQLiteDatabase mDB = appSQLite.getWritableDatabase();
							mDB.delete("type7", null, null);
							// Same reverse insertion as the code-2003 step: the table is reversed,
							// the cached list is not.
							formatTypes = validate.type7;
							for (int i = formatTypes.size() - 1; i > -1; i--) {
								FormatType type = formatTypes.get(i);
								ContentValues values = new ContentValues();
								values.put("key", type.key);
								values.put("value", type.value);
								values.put("img", type.img);
								mDB.insert("type7", null, values);
							}
							mDB.close();
							mCache.put("type7", formatTypes);
						}
					}.start();
				}
				break;
			}
		}
	};

	/**
	 * 获取欢迎页大图
	 */
	private void getAppCover() {
		// A non-empty URL with resCode "0" posts code 1 and returns; every other outcome falls
		// through to code 2, so the countdown always starts.
		BaseRequestUtils.getInstance().getAppCover(this, new VolleyListener() {

			@Override
			public void onResponse(String json) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resCode = jsonObj.optString("resCode");
					if ("0".equals(resCode)) {
						String url = jsonObj.optString("resData");
						// An empty resData means no cover image is set.
						if (!"".equals(url)) {
							handler.sendMessage(handler.obtainMessage(1, url));
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2); // 无欢迎图，直接开始倒计时
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(2); // 无欢迎图，直接开始倒计时
			}
		});
	}
}
