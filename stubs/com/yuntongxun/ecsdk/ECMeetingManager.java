// Stand-in for the yuntongxun voice SDK's ECMeetingManager (intercom meetings): this device alone is in a
// meeting, so its own actions come back as the meeting's events (JOIN, EXIT, CONTROL_MIC, RELEASE_MIC, with
// who = the logged-in account) to ECDevice's OnMeetingListener, just before the request's own listener. No audio.
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg.ECInterPhoneMeetingMsgType;

public class ECMeetingManager {

	public interface OnCreateOrJoinMeetingListener {
		void onCreateOrJoinMeeting(ECError reason, String meetingNo);
	}

	public interface OnControlMicInInterPhoneListener {
		void onControlMicInInterPhone(ECError reason, String speaker);
	}

	public interface OnReleaseMicInInterPhoneListener {
		void onReleaseMicInInterPhone(ECError reason);
	}

	private int created;
	private String meetingNo;
	private boolean micHeld;

	ECMeetingManager() {
	}

	/** Opens a new intercom meeting and joins it (the members are invited, but none is on this device). */
	public void createInterPhoneMeeting(String[] members, OnCreateOrJoinMeetingListener listener) {
		created++;
		joinInterPhoneMeeting(String.valueOf(80000000 + created), listener);
	}

	/** Joins the meeting with this number (the first to join opens it), leaving the one this device was in. */
	public void joinInterPhoneMeeting(final String no, final OnCreateOrJoinMeetingListener listener) {
		final String who = ECDevice.getUserId();
		if (who == null || TextUtils.isEmpty(no)) {
			final ECError error = who == null ? new ECError(ECError.ERROR_NOT_LOGGED_IN, "not logged in")
					: new ECError(ECError.ERROR_PARAMS, "no meeting number");
			answer(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onCreateOrJoinMeeting(error, null);
					}
				}
			}, null);
			return;
		}
		boolean joining = !no.equals(meetingNo);
		if (joining) {
			leave();
			meetingNo = no;
		}
		answer(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCreateOrJoinMeeting(ECError.success(), no);
				}
			}
		}, joining ? ECInterPhoneMeetingMsg.create(ECInterPhoneMeetingMsgType.JOIN, no, who) : null);
	}

	public void exitInterPhoneMeeting(String no) {
		if (no != null && no.equals(meetingNo)) {
			leave();
		}
	}

	/** Takes the microphone of the meeting this device is in; the speaker answered is the logged-in account. */
	public void controlMicInInterPhoneMeeting(String no, final OnControlMicInInterPhoneListener listener) {
		final String who = ECDevice.getUserId();
		final boolean ok = no != null && no.equals(meetingNo);
		boolean taking = ok && !micHeld;
		if (ok) {
			micHeld = true;
		}
		answer(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onControlMicInInterPhone(ok ? ECError.success()
							: new ECError(ECError.ERROR_NOT_IN_MEETING, "not in meeting"), ok ? who : null);
				}
			}
		}, taking ? ECInterPhoneMeetingMsg.create(ECInterPhoneMeetingMsgType.CONTROL_MIC, no, who) : null);
	}

	public void releaseMicInInterPhoneMeeting(String no, final OnReleaseMicInInterPhoneListener listener) {
		final ECError result;
		if (no == null || !no.equals(meetingNo)) {
			result = new ECError(ECError.ERROR_NOT_IN_MEETING, "not in meeting");
		} else if (!micHeld) {
			result = new ECError(ECError.ERROR_MIC_NOT_HELD, "microphone not held");
		} else {
			result = ECError.success();
			micHeld = false;
		}
		answer(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onReleaseMicInInterPhone(result);
				}
			}
		}, result.errorCode == ECError.SUCCESS
				? ECInterPhoneMeetingMsg.create(ECInterPhoneMeetingMsgType.RELEASE_MIC, no, ECDevice.getUserId()) : null);
	}

	/** Leaves the current meeting, if any: the microphone is released first. */
	void leave() {
		if (meetingNo == null) {
			return;
		}
		String who = ECDevice.getUserId();
		if (micHeld) {
			micHeld = false;
			answer(null, ECInterPhoneMeetingMsg.create(ECInterPhoneMeetingMsgType.RELEASE_MIC, meetingNo, who));
		}
		answer(null, ECInterPhoneMeetingMsg.create(ECInterPhoneMeetingMsgType.EXIT, meetingNo, who));
		meetingNo = null;
	}

	/**
	 * Hands the meeting event to the meeting listener set now, then runs the request's callback in a later
	 * turn of the main Looper, so that what the listener posts (e.g. a broadcast) comes first.
	 */
	private void answer(final Runnable callback, final ECInterPhoneMeetingMsg event) {
		final OnMeetingListener meetingListener = ECDevice.getMeetingListener();
		ECDevice.post(new Runnable() {
			@Override
			public void run() {
				if (event != null && meetingListener != null) {
					meetingListener.onReceiveInterPhoneMeetingMsg(event);
				}
				if (callback != null) {
					ECDevice.post(callback);
				}
			}
		});
	}
}
