/*
 * Singleton around the ECDevice SDK for push-to-talk meetings. initial registers a connection
 * listener and a meeting listener. login only stores the pending listener and meeting number and
 * starts the SDK login; the connection listener completes it by joining the meeting or reporting
 * failure. Meeting messages and failed mic grabs are rebroadcast as intents from the application
 * context, and mic results also go to the MicStateListener. initial must run before login, or
 * nothing joins the meeting after connecting.
 */
package com.nornetra.ejy.home.location;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMeetingManager;
import com.yuntongxun.ecsdk.OnMeetingListener;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;

/**
 * 实时对讲（云通讯实时对讲会议）。
 * login：以对讲账号rlId登录云通讯，再加入该组（groupType 1 组队）或该线路（0）的对讲会议；
 * 会议中的事件以广播com.nornetra.ejy.receiveinterphonemeetingmsg发出（extra "msg"），
 * 抢麦未成功而有人正在说话时广播extra "speaker"（说话人的对讲账号）
 */
public class MeetingManager {

	public static final String ACTION_MEETING_MSG = "com.nornetra.ejy.receiveinterphonemeetingmsg";

	public interface LoginListener {
		/** 成功时msg为会议号，否则为错误码 */
		void login(boolean success, String msg);
	}

	public interface LogoutListener {
		void logout();
	}

	public interface MicStateListener {
		void onControlMicState(ECError reason, String speaker);

		void onReleaseMicState(ECError reason);
	}

	private static MeetingManager instance;

	private Context mContext;
	private MicStateListener mMicStateListener;
	/**
	 * Set by login and consumed by the first connection state other than CONNECTING. While it is
	 * null, later connection changes do nothing.
	 */
	private LoginListener pendingLogin;
	private String pendingMeetingNo;
	/**
	 * Set only after a successful join; logout exits this meeting when it is non-null.
	 */
	private String mMeetingNo;

	public static synchronized MeetingManager getInstance() {
		if (instance == null) {
			instance = new MeetingManager();
		}
		return instance;
	}

	private MeetingManager() {
	}

	public void initial(Context context, ECDevice.InitListener listener) {
		mContext = context.getApplicationContext();
		ECDevice.initial(mContext, listener);
		ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
			@Override
			public void onConnectState(ECDevice.ECConnectState state, ECError error) {
				if (pendingLogin == null || state == ECDevice.ECConnectState.CONNECTING) {
					return;
				}
				LoginListener listener = pendingLogin;
				// Cleared before calling out, so the same login is never completed twice.
				pendingLogin = null;
				if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
					joinMeeting(pendingMeetingNo, listener);
				} else {
					// Any other final state ends the login and passes the SDK error code as text.
					listener.login(false, String.valueOf(error.errorCode));
				}
			}
		});
		ECDevice.setOnMeetingListener(new OnMeetingListener() {
			@Override
			public void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg) {
				send(new Intent(ACTION_MEETING_MSG).putExtra("msg", msg));
			}
		});
	}

	public void unInitial() {
		pendingLogin = null;
		// Forgets the meeting without calling exitInterPhoneMeeting; logout is the path that exits
		// it.
		mMeetingNo = null;
		ECDevice.unInitial();
	}

	public void setMicStateListener(MicStateListener listener) {
		mMicStateListener = listener;
	}

	/**
	 * 登录对讲并加入会议：组队的会议号为"a"+groupId，线路的为"b"+releaseId
	 */
	public void login(String rlId, String groupId, int groupType, LoginListener listener) {
		pendingLogin = listener;
		// groupType 1 gives "a" + groupId and any other value gives "b" + groupId. For example,
		// groupType 1 with "12" gives "a12", and groupType 0 gives "b12".
		pendingMeetingNo = (groupType == 1 ? "a" : "b") + groupId;
		ECInitParams params = ECInitParams.createParams();
		params.setUserid(rlId);
		ECDevice.login(params);
	}

	private void joinMeeting(String meetingNo, final LoginListener listener) {
		ECDevice.getECMeetingManager().joinInterPhoneMeeting(meetingNo,
				new ECMeetingManager.OnCreateOrJoinMeetingListener() {
					@Override
					public void onCreateOrJoinMeeting(ECError reason, String no) {
						if (reason.errorCode == ECError.SUCCESS) {
							mMeetingNo = no;
							// On success, the meeting number returned by the SDK is both stored
							// and reported.
							listener.login(true, no);
						} else {
							listener.login(false, String.valueOf(reason.errorCode));
						}
					}
				});
	}

	/** 退出会议并登出对讲，总会回调listener */
	public void logout(final LogoutListener listener) {
		// Clearing the pending login stops a connection that completes after logout from joining
		// the meeting.
		pendingLogin = null;
		if (mMeetingNo != null) {
			ECDevice.getECMeetingManager().exitInterPhoneMeeting(mMeetingNo);
			mMeetingNo = null;
		}
		ECDevice.logout(new ECDevice.OnLogoutListener() {
			@Override
			public void onLogout() {
				if (listener != null) {
					listener.logout();
				}
			}
		});
	}

	/** 抢麦 */
	public void controlPhone(String meetingNo) {
		ECDevice.getECMeetingManager().controlMicInInterPhoneMeeting(meetingNo,
				new ECMeetingManager.OnControlMicInInterPhoneListener() {
					@Override
					public void onControlMicInInterPhone(ECError reason, String speaker) {
						// Only a failed grab with a known current speaker is broadcast, while the
						// listener hears every result, successes included.
						if (reason.errorCode != ECError.SUCCESS && !TextUtils.isEmpty(speaker)) {
							send(new Intent(ACTION_MEETING_MSG).putExtra("speaker", speaker));
						}
						if (mMicStateListener != null) {
							mMicStateListener.onControlMicState(reason, speaker);
						}
					}
				});
	}

	/** 放麦 */
	public void releasePhone(String meetingNo) {
		ECDevice.getECMeetingManager().releaseMicInInterPhoneMeeting(meetingNo,
				new ECMeetingManager.OnReleaseMicInInterPhoneListener() {
					@Override
					public void onReleaseMicInInterPhone(ECError reason) {
						if (mMicStateListener != null) {
							mMicStateListener.onReleaseMicState(reason);
						}
					}
				});
	}

	private void send(Intent intent) {
		// Broadcasts are dropped until initial has supplied a context.
		if (mContext != null) {
			mContext.sendBroadcast(intent);
		}
	}
}
