// Stand-in for the yuntongxun voice SDK's intercom message "a member left the intercom meeting" (getWho() is that member).
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneExitMsg extends ECInterPhoneMeetingMsg {

	ECInterPhoneExitMsg(String interPhoneId, String who) {
		super(ECInterPhoneMeetingMsgType.EXIT, interPhoneId, who);
	}
}
