package com.nornetra.ejy.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Press and hold to record a voice clip (AMR) into a file; release to finish, or slide up out of
 * the button and release to cancel. Once a clip is kept, a tap deletes it; while it uploads the
 * button does nothing, until the caller shows the kept clip again.
 */
public class RecordButton extends Button {

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int recordTime);

		void onCancleRecord();
	}

	public interface OnDeleteListener {
		void onDeleteClick();
	}

	private static final int IDLE = 0, RECORDING = 1, RECORDED = 2, UPLOADING = 3;

	private OnFinishedRecordListener mFinishedListener;
	private OnDeleteListener mDeleteListener;
	private MediaRecorder mRecorder;
	private String mAudioPath;
	private long mStartTime;
	private int mSeconds;
	private int mState = IDLE;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mFinishedListener = listener;
	}

	public void setOnDeleteCallListener(OnDeleteListener listener) {
		mDeleteListener = listener;
	}

	public String getCurrentAudioPath() {
		return mAudioPath;
	}

	/** Shows that the kept clip is being uploaded. */
	public void setUploadView() {
		mState = UPLOADING;
		setText("正在上传语音…");
	}

	/** Shows the kept clip, which a tap deletes: after recording, and again once its upload has ended. */
	public void setRecordedView() {
		mState = RECORDED;
		setText("点击删除录音（" + mSeconds + "″）");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		switch (mState) {
		case IDLE:
			if (action == MotionEvent.ACTION_DOWN) {
				startRecord();
			}
			break;
		case RECORDING:
			boolean outside = event.getY() < 0;
			if (action == MotionEvent.ACTION_MOVE) {
				setText(outside ? "松开手指，取消录音" : "松开 结束");
			} else if (action == MotionEvent.ACTION_UP && !outside) {
				finishRecord();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				cancelRecord();
			}
			break;
		case RECORDED:
			if (action == MotionEvent.ACTION_UP) {
				new File(mAudioPath).delete();
				reset();
				if (mDeleteListener != null) {
					mDeleteListener.onDeleteClick();
				}
			}
			break;
		}
		return true;
	}

	private void startRecord() {
		File dir = SDCardUtils.isSDCardEnable() ? getContext().getExternalFilesDir("voice") : null;
		if (dir == null) {
			dir = new File(getContext().getFilesDir(), "voice");
		}
		dir.mkdirs();
		mAudioPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mAudioPath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mStartTime = SystemClock.elapsedRealtime();
		mState = RECORDING;
		setText("松开 结束");
	}

	private void stopRecorder() {
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Nothing was recorded yet.
		}
		mRecorder.release();
		mRecorder = null;
	}

	private void finishRecord() {
		stopRecorder();
		int seconds = (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
		if (seconds < 1) {
			new File(mAudioPath).delete();
			reset();
		} else {
			mSeconds = seconds;
			setRecordedView();
		}
		if (mFinishedListener != null) {
			mFinishedListener.onFinishedRecord(mAudioPath, seconds);
		}
	}

	private void cancelRecord() {
		stopRecorder();
		new File(mAudioPath).delete();
		reset();
		if (mFinishedListener != null) {
			mFinishedListener.onCancleRecord();
		}
	}

	private void reset() {
		mState = IDLE;
		setText("按住 说话");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mState == RECORDING) {
			cancelRecord();
		}
	}
}
