/*
 * Converts dp to pixels, raises call and media volume to their maximum, and vibrates once or twice
 * for a result. shakeControlMic uses the context stored by init and does nothing until init has
 * been called, while the other two methods take a context per call.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

/**
 * 设备工具：尺寸换算、音量、振动
 */
public class DeviceUtil {

	private static Context mContext;

	private DeviceUtil() {
	}

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 对讲时把通话和媒体音量调到最大
	 */
	public static void setVolumeMax(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio == null) {
			return;
		}
		for (int stream : new int[]{AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC}) {
			// Flag 0 changes the level without showing the system volume UI.
			audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), 0);
		}
	}

	/**
	 * 抢麦结果的振动提示：成功振一下，失败振两下
	 */
	public static void shakeControlMic(boolean success) {
		if (mContext == null) {
			return;
		}
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return;
		}
		if (success) {
			vibrator.vibrate(100);
		} else {
			// The pattern is no delay, 100 ms on, 100 ms off, 100 ms on, and -1 plays it once
			// without repeating.
			vibrator.vibrate(new long[]{0, 100, 100, 100}, -1);
		}
	}
}
