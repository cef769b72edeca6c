// Stand-in for the yuntongxun voice SDK's intercom message "a member joined the intercom meeting" (getWho() is that member).
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneJoinMsg extends ECInterPhoneMeetingMsg {

	ECInterPhoneJoinMsg(String interPhoneId, String who) {
		super(ECInterPhoneMeetingMsgType.JOIN, interPhoneId, who);
	}
}
