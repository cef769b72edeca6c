// Stand-in for the yuntongxun voice SDK's intercom meeting message: one event of an intercom meeting (Parcelable).
// RELEASE_MIC and OVER come as this class; JOIN, EXIT and CONTROL_MIC as its subclasses. One CREATOR serves all.
package com.yuntongxun.ecsdk.meeting.intercom;

import android.os.Parcel;
import android.os.Parcelable;

public class ECInterPhoneMeetingMsg implements Parcelable {

	public enum ECInterPhoneMeetingMsgType {
		JOIN, EXIT, CONTROL_MIC, RELEASE_MIC, OVER
	}

	private final ECInterPhoneMeetingMsgType msgType;
	private final String interPhoneId;
	private final String who;

	ECInterPhoneMeetingMsg(ECInterPhoneMeetingMsgType msgType, String interPhoneId, String who) {
		this.msgType = msgType;
		this.interPhoneId = interPhoneId;
		this.who = who;
	}

	/** A message of the type's own class. */
	public static ECInterPhoneMeetingMsg create(ECInterPhoneMeetingMsgType type, String interPhoneId, String who) {
		switch (type) {
		case JOIN:
			return new ECInterPhoneJoinMsg(interPhoneId, who);
		case EXIT:
			return new ECInterPhoneExitMsg(interPhoneId, who);
		case CONTROL_MIC:
			return new ECInterPhoneControlMicMsg(interPhoneId, who);
		default:
			return new ECInterPhoneMeetingMsg(type, interPhoneId, who);
		}
	}

	public ECInterPhoneMeetingMsgType getMsgType() {
		return msgType;
	}

	/** The meeting's number. */
	public String getInterPhoneId() {
		return interPhoneId;
	}

	/** The account the event is about. */
	public String getWho() {
		return who;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(msgType.ordinal());
		dest.writeString(interPhoneId);
		dest.writeString(who);
	}

	public static final Creator<ECInterPhoneMeetingMsg> CREATOR = new Creator<ECInterPhoneMeetingMsg>() {
		@Override
		public ECInterPhoneMeetingMsg createFromParcel(Parcel in) {
			ECInterPhoneMeetingMsgType type = ECInterPhoneMeetingMsgType.values()[in.readInt()];
			return create(type, in.readString(), in.readString());
		}

		@Override
		public ECInterPhoneMeetingMsg[] newArray(int size) {
			return new ECInterPhoneMeetingMsg[size];
		}
	};
}
