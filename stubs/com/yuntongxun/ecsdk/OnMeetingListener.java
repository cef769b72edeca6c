// Stand-in for the yuntongxun voice SDK's meeting listener: told each event of the intercom meetings this device is in.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;

public interface OnMeetingListener {

	void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);
}
