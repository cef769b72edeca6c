/*
 * Handles two push broadcasts and reads the optional JSON extra for both. A received custom
 * message is re-sent as ACTION_PUSH_MSG, and its push_type comes from the extra or from whether
 * the message itself parses as JSON. An opened notification starts MainActivity and copies only
 * the keys in OPEN_KEYS from the extra into the intent.
 */
package com.nornetra.ejy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nornetra.ejy.home.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送的接收器。
 * 自定义消息转发为广播com.ejy.ACTION_PUSH_MSG：push_msg为消息内容，push_type取附加字段push_type
 * （没有时：内容是JSON为1，否则为0）；
 * 点开通知时打开首页，附加字段中的poi、location、group、formatid、command作为extras
 */
public class JPushReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	public static final String ACTION_PUSH_MSG = "com.ejy.ACTION_PUSH_MSG";

	/**
	 * Only these keys are copied, each as a string through optString; all other fields in the
	 * extra are dropped.
	 */
	private static final String[] OPEN_KEYS = { "poi", "location", "group", "formatid", "command" };

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		// Parsed once before the branch because both actions use it; a missing or unparsable extra
		// gives null.
		JSONObject extra = parse(bundle.getString(EXTRA_EXTRA));
		if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String message = bundle.getString(EXTRA_MESSAGE);
			// For example, a message of {"a":1} gives 1 and plain text gives 0. A push_type in the
			// extra then overrides it, and optInt also accepts numeric strings, so "3" gives 3.
			int defType = parse(message) != null ? 1 : 0;
			Intent push = new Intent(ACTION_PUSH_MSG);
			push.putExtra("push_type", extra == null ? defType : extra.optInt("push_type", defType));
			push.putExtra("push_msg", message);
			context.sendBroadcast(push);
		} else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent open = new Intent(context, MainActivity.class);
			// NEW_TASK is required when starting an activity from a receiver's context. CLEAR_TOP
			// with SINGLE_TOP reuses a MainActivity already at the top and passes the intent to
			// onNewIntent instead of creating a second one.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (extra != null) {
				for (String key : OPEN_KEYS) {
					if (extra.has(key)) {
						open.putExtra(key, extra.optString(key));
					}
				}
			}
			context.startActivity(open);
		}
	}

	/**
	 * Returns null for null or malformed input, so callers test only for null.
	 */
	private static JSONObject parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
