// Stand-in for the yuntongxun voice SDK's ECDevice: a voice device with no audio and no server. initial() and
// login() answer at once (login connects as the account given); meetings are kept by ECMeetingManager.
// Every callback comes on the main Looper.
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class ECDevice {

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public enum ECConnectState {
		CONNECT_FAILED, CONNECTING, CONNECT_SUCCESS
	}

	public interface OnECDeviceConnectListener {
		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	private static Context context;
	private static String userId;
	private static OnECDeviceConnectListener connectListener;
	private static OnMeetingListener meetingListener;
	private static final ECVoIPSetupManager setupManager = new ECVoIPSetupManager();
	private static final ECMeetingManager meetingManager = new ECMeetingManager();

	public static void initial(Context ctx, final InitListener listener) {
		context = ctx.getApplicationContext();
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitialized();
			}
		});
	}

	/** Leaves any meeting, logs out and forgets the listeners. */
	public static void unInitial() {
		meetingManager.leave();
		userId = null;
		context = null;
		connectListener = null;
		meetingListener = null;
	}

	public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		connectListener = listener;
	}

	public static void setOnMeetingListener(OnMeetingListener listener) {
		meetingListener = listener;
	}

	/** Connects as params' userid: CONNECT_SUCCESS, or CONNECT_FAILED when not initialised or without a userid. */
	public static void login(ECInitParams params) {
		final ECError error;
		if (context == null) {
			error = new ECError(ECError.ERROR_NOT_INITIALIZED, "not initialized");
		} else if (params == null || TextUtils.isEmpty(params.getUserid())) {
			error = new ECError(ECError.ERROR_PARAMS, "no userid");
		} else {
			meetingManager.leave();
			userId = params.getUserid();
			error = ECError.success();
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (connectListener != null) {
					connectListener.onConnectState(error.errorCode == ECError.SUCCESS ? ECConnectState.CONNECT_SUCCESS
							: ECConnectState.CONNECT_FAILED, error);
				}
			}
		});
	}

	/** Leaves any meeting and logs out; the listener is always called. */
	public static void logout(final OnLogoutListener listener) {
		meetingManager.leave();
		userId = null;
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onLogout();
				}
			});
		}
	}

	/** The account logged in, or null. */
	public static String getUserId() {
		return userId;
	}

	public static ECVoIPSetupManager getECVoIPSetupManager() {
		return setupManager;
	}

	public static ECMeetingManager getECMeetingManager() {
		return meetingManager;
	}

	static Context getContext() {
		return context;
	}

	static OnMeetingListener getMeetingListener() {
		return meetingListener;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
