// Stand-in for the yuntongxun voice SDK's intercom message "a member took the microphone" (getWho() is that member).
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneControlMicMsg extends ECInterPhoneMeetingMsg {

	ECInterPhoneControlMicMsg(String interPhoneId, String who) {
		super(ECInterPhoneMeetingMsgType.CONTROL_MIC, interPhoneId, who);
	}
}
