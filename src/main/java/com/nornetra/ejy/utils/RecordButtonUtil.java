/*
 * Plays one voice clip at a time and counts down its seconds. startPlay stops the previous clip
 * and prepares the next asynchronously, and prepare starts a one-second tick posted on the given
 * TextView. Completion, error or failed setup all end in stopPlay.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import java.io.IOException;

/**
 * 语音播放：同一时间只播一条，播放中每秒回调剩余秒数
 */
public class RecordButtonUtil {

	public interface OnPlayListener {
		/** 播放结束、出错或被停止 */
		void stopPlay();

		/** 开始播放及之后每秒一次，参数为剩余秒数 */
		void starPlay(int seconds);
	}

	private final Context mContext;
	private MediaPlayer mPlayer;
	private OnPlayListener mListener;
	private TextView mTimeView;
	private int mSeconds;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// With 3 seconds the listener hears 3 at start, then 2 and 1; at 0 nothing is reported
			// and the tick is not posted again.
			mSeconds--;
			if (mSeconds > 0 && mListener != null) {
				mListener.starPlay(mSeconds);
				mTimeView.postDelayed(this, 1000);
			}
		}
	};

	public RecordButtonUtil(Context context) {
		mContext = context;
	}

	/**
	 * 播放 url 的语音，先停掉正在播放的一条
	 *
	 * @param timeView 显示时长的控件，计时在它上面进行
	 */
	public void startPlay(String url, TextView timeView, final OnPlayListener listener) {
		stopPlay();
		mListener = listener;
		mTimeView = timeView;
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Ignores a prepare callback from a player that has since been replaced.
				if (mp != mPlayer) {
					return;
				}
				mp.start();
				// Rounds up to whole seconds with at least 1: 2500 ms gives 3, and a duration of
				// -1 gives 1.
				mSeconds = Math.max(1, (mp.getDuration() + 999) / 1000);
				listener.starPlay(mSeconds);
				mTimeView.postDelayed(tick, 1000);
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlay();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stopPlay();
				// Returning true marks the error handled, so MediaPlayer does not also call
				// onCompletion.
				return true;
			}
		});
		try {
			mPlayer.setDataSource(mContext, Uri.parse(url));
			mPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			stopPlay();
		}
	}

	public void stopPlay() {
		if (mTimeView != null) {
			mTimeView.removeCallbacks(tick);
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		OnPlayListener listener = mListener;
		// Cleared before the call, so the listener hears stopPlay once even if stopPlay runs
		// again.
		mListener = null;
		if (listener != null) {
			listener.stopPlay();
		}
	}
}
