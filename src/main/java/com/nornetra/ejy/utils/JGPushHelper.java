/*
 * Validates push tags or an alias, then hands them to JPush through a Handler message. The single
 * instance keeps the first Context passed to getInstance. setTag and setAlias only check their
 * input and post a message. The Handler then calls JPushInterface.setAliasAndTags with just one of
 * alias or tags filled in.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JGPushHelper {
	private static JGPushHelper instance;
	private final String TAG = "JGPushHelper";
	public static JGPushHelper getInstance(Context context) {
		// Later calls ignore their context argument and reuse the instance, and with it the
		// Context it was created with.
		if (instance == null)
			instance = new JGPushHelper(context);
		return instance;
	}

	private JGPushHelper(Context context) {
		mcontext = context;
	}

	private Context mcontext;

	/**
	 * 设置TAG
	 * 
	 * @param tags
	 */
	public void setTag(String tags) {

		if (TextUtils.isEmpty(tags)) {
			NotifiUtils.showToast(mcontext, "tag不能为空！", Toast.LENGTH_LONG);
			return;
		}
		// A trailing comma is dropped by split, so "a,b," is accepted. "a,,b" yields an empty
		// item, which fails validation. The LinkedHashSet keeps first-seen order and removes
		// duplicates, so "a,b,a" sends {a,b}.
		String[] sArray = tags.split("\\,");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {

			if (!isValidTagAndAlias(sTagItme)) {
				// One bad item rejects the whole string, and nothing is sent.
				NotifiUtils.showToast(mcontext, "tag命名不合法！", Toast.LENGTH_LONG);
				return;
			}

			tagSet.add(sTagItme);
		}
		// The literals 1002 and 1001 must stay equal to MSG_SET_TAGS and MSG_SET_ALIAS, or the
		// handler logs them as unhandled.
		mHandler.sendMessage(mHandler.obtainMessage(1002, tagSet));
	}

	/**
	 * 设置ALIAS
	 * 
	 * @param alias
	 */
	public void setAlias(String alias) {

		// Unlike setTag, an empty alias returns without showing a toast.
		if (TextUtils.isEmpty(alias))
			return;
		if (!isValidTagAndAlias(alias)) {
			NotifiUtils.showToast(mcontext, "名称不合法！", Toast.LENGTH_LONG);
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(1001, alias));

	}

	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the instance,
	 * which is the thread calling getInstance the first time.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(mcontext,
						(String) msg.obj, null, null);
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(mcontext, null,
						(Set<String>) msg.obj, null);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	/**
	 * 只能含有汉字，数字，字母，下划线，@，!，#，$，&，*，+，=，.，|，￥，¥，否则返回false
	 * 
	 * @param s
	 * @return 是否合法
	 */
	public static boolean isValidTagAndAlias(String s) {
		Pattern p = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|￥¥]+$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
}
