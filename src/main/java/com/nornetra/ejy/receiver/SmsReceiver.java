/*
 * On SMS delivery, joins the bodies of all parts and takes the first standalone 4 to 6 digit
 * number as a verification code. The code goes to the static autoFillListener, which a screen sets
 * to receive it.
 */
package com.nornetra.ejy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收到短信时取出其中的数字验证码，交给当前页面自动填写
 */
public class SmsReceiver extends BroadcastReceiver {

	public interface AutoFillListener {
		void autofill(String code);
	}

	public static AutoFillListener autoFillListener;

	/**
	 * The lookarounds forbid a digit on either side: "code 123456." yields 123456, while "1234567"
	 * yields nothing.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		Matcher m = CODE.matcher(body);
		// With no listener set, the code is discarded.
		if (m.find() && autoFillListener != null) {
			autoFillListener.autofill(m.group(1));
		}
	}
}
