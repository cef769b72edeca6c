/*
 * Singleton that keeps the user's position shared with a group while sharing is on. task runs
 * every INTERVAL ms on a main-looper Handler and posts the user's latest location. Whatever that
 * request returns, it then fetches the member list and passes it to the EntityListener. init must
 * be called with a Context first, because no requests are sent while mContext is null. type, ids
 * and running are shared by the task, the response callbacks and stopEntity.
 */
package com.nornetra.ejy.home.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.android.volley.VolleyError;
import com.nornetra.ejy.base.BaseRequest;
import com.nornetra.ejy.utils.HttpUtils;
import com.nornetra.ejy.utils.LocationUtils;
import com.nornetra.ejy.utils.MyVolleyUtils;
import com.nornetra.ejy.utils.VolleyListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 成员实时位置：开始后每隔一段时间上报本人的位置（locationSharing/addEntity），
 * 再取回同组成员的位置（locationSharing/getEntityList），交给EntityListener；
 * 停止时从组中删去本人（locationSharing/deleteEntity）。
 * type："a" 组队（id为groupId），"b" 线路（id为releaseId）
 */
public class EntityManager {

	public interface EntityListener {
		/** status 0 时 json 为成员列表（GetEntities） */
		void listEntity(int status, String json);
	}

	public interface StartListener {
		void startEntity();
	}

	public interface StopListener {
		void stopEntity();
	}

	private static final String URL = BaseRequest.SERVER_PATH + "/CarFormat_Server/locationSharing/";
	private static final String HASH_KEY = "YOUR_HASH_KEY";
	/**
	 * 5000 ms between location uploads.
	 */
	private static final long INTERVAL = 5000;

	private static EntityManager instance;

	private Context mContext;
	/**
	 * Uses the main looper, so the repeated runs and the posted start and stop callbacks happen on
	 * the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private EntityListener mEntityListener;
	private String mType, mUserId, mGroupId, mRlId;
	/**
	 * Gates the loop: once this is false, task returns without rescheduling and member-list
	 * responses are dropped.
	 */
	private boolean running;

	private final Runnable task = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			addEntity();
			// Re-posts itself, so the upload repeats every INTERVAL until stopEntity removes it or
			// running becomes false.
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public static synchronized EntityManager getInstance() {
		if (instance == null) {
			instance = new EntityManager();
		}
		return instance;
	}

	private EntityManager() {
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public void setEntityListener(EntityListener listener) {
		mEntityListener = listener;
	}

	/** 回到页面时立即刷新一次 */
	public void onResume() {
		if (running) {
			// Removing the pending run before running now keeps a single loop instead of two
			// overlapping ones.
			mHandler.removeCallbacks(task);
			task.run();
		}
	}

	public void startEntity(String type, String userId, String groupId, String rlId, final StartListener listener) {
		// Cancels any earlier loop, so a second start, such as switching groups, does not double
		// the upload rate.
		mHandler.removeCallbacks(task);
		mType = type;
		mUserId = userId;
		mGroupId = groupId;
		mRlId = rlId;
		running = true;
		// The first upload happens right away on the caller's thread; later ones come from the
		// handler.
		task.run();
		if (listener != null) {
			// Posted, so startEntity is reported after this method returns rather than inside it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.startEntity();
				}
			});
		}
	}

	public void stopEntity(final StopListener listener) {
		mHandler.removeCallbacks(task);
		// The delete request is sent only for an active session, and its result is ignored. The
		// listener below is called either way.
		if (running && mContext != null) {
			running = false;
			Map<String, String> map = params();
			// The hash covers the parameters already in the map, so it has to be added last.
			map.put("hash", HttpUtils.getHash(map, HASH_KEY));
			MyVolleyUtils.post(mContext, URL + "deleteEntity", map, new VolleyListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(String response) {
				}
			});
		}
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.stopEntity();
				}
			});
		}
	}

	private Map<String, String> params() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", mType);
		map.put("groupId", mGroupId);
		// The user id is sent as the entity name.
		map.put("entity_name", mUserId);
		return map;
	}

	/** 上报本人位置（还没有定位时跳过），然后取回成员列表 */
	private void addEntity() {
		AMapLocation location = LocationUtils.myLocation;
		if (mContext == null) {
			return;
		}
		// With no location fix yet, the upload is skipped but the members are still fetched.
		if (location == null) {
			listEntity();
			return;
		}
		Map<String, String> map = params();
		map.put("other_info", mRlId == null ? "" : mRlId);
		// The location is sent as "latitude,longitude", for example "30.5,114.3".
		map.put("location", location.getLatitude() + "," + location.getLongitude());
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		MyVolleyUtils.post(mContext, URL + "addEntity", map, new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The member list is fetched whether the upload failed or succeeded.
				listEntity();
			}

			@Override
			public void onResponse(String response) {
				listEntity();
			}
		});
	}

	private void listEntity() {
		// Captured so that a response for a group replaced by a later startEntity is discarded.
		final String groupId = mGroupId;
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", mType);
		map.put("groupId", groupId);
		map.put("hash", HttpUtils.getHash(map, HASH_KEY));
		MyVolleyUtils.get(mContext, HttpUtils.getURL(map, URL + "getEntityList"), new VolleyListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (running && mEntityListener != null) {
					mEntityListener.listEntity(-1, String.valueOf(error));
				}
			}

			@Override
			public void onResponse(String response) {
				if (!running || !TextUtils.equals(groupId, mGroupId) || mEntityListener == null) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(response);
					if ("0".equals(jsonObj.optString("resCode"))) {
						// A missing resData makes toString throw; the catch below then reports
						// status -1 with the raw response.
						mEntityListener.listEntity(0, jsonObj.optJSONObject("resData").toString());
					} else {
						mEntityListener.listEntity(-1, jsonObj.optString("errCode"));
					}
				} catch (Exception e) {
					mEntityListener.listEntity(-1, response);
				}
			}
		});
	}
}
