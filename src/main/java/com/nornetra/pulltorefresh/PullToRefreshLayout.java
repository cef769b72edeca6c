/*
 * Tracks a vertical drag in dispatchTouchEvent, before the children see it, and turns it into an
 * offset kept in mPullDownY (positive, header) or mPullUpY (negative, footer). moveTo stores the
 * offsets and requests layout; onLayout then shifts the content by that offset and places the
 * header just above it and the footer just below it. The state goes from INIT to
 * RELEASE_TO_REFRESH or RELEASE_TO_LOAD as the pull crosses mRefreshDist, to REFRESHING or LOADING
 * on release, to DONE when a finish method runs, and back to INIT once hide has animated the
 * offset to zero.
 */
package com.nornetra.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one scrolling view (its first child). Pulling it down past its top shows a header and,
 * when released far enough, asks the listener to refresh; pulling it up past its end does the
 * same with a footer for loading more. The header or footer stays until refreshFinish or
 * loadmoreFinish reports the result, which is shown for a second.
 */
public class PullToRefreshLayout extends ViewGroup {

	/**
	 * Results for refreshFinish and loadmoreFinish; any value other than SUCCEED is shown as a
	 * failure.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0, RELEASE_TO_REFRESH = 1, REFRESHING = 2,
			RELEASE_TO_LOAD = 3, LOADING = 4, DONE = 5;
	/** Finger travel per pixel of pull. */
	private static final float RATIO = 2f;

	private final TextView mHeadView;
	private final TextView mFootView;
	/**
	 * The pull distance that arms a refresh or load, and also the height of the header and footer:
	 * 60 dp, which is 120 px at density 2.
	 */
	private final int mRefreshDist;
	private View mPullableView;
	private OnRefreshListener mListener;
	private int mState = INIT;
	/**
	 * Each moveTo call made during a touch sets the other value to 0, so a pull never moves both
	 * at once.
	 */
	private float mPullDownY, mPullUpY;
	/**
	 * Finger Y of the previous event; each move is measured from it.
	 */
	private float mLastY;
	private ValueAnimator mBackAnimator;

	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshDist = (int) (60 * getResources().getDisplayMetrics().density);
		mHeadView = stateView(context);
		mFootView = stateView(context);
	}

	private static TextView stateView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setVisibility(INVISIBLE);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated content must already be the first child before the header and footer are
		// appended after it.
		mPullableView = getChildCount() > 0 ? getChildAt(0) : null;
		addView(mHeadView);
		addView(mFootView);
		changeState(INIT);
	}

	public void refreshFinish(int refreshResult) {
		mHeadView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	public void loadmoreFinish(int refreshResult) {
		mFootView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		// If the header or footer is still out, the result text stays for a second before sliding
		// away; otherwise the state resets at once.
		if (mPullDownY > 0 || mPullUpY < 0) {
			mState = DONE;
			postDelayed(mHide, 1000);
		} else {
			changeState(INIT);
		}
	}

	private void changeState(int state) {
		mState = state;
		switch (state) {
		case INIT:
			mHeadView.setText("下拉刷新");
			mFootView.setText("上拉加载更多");
			break;
		case RELEASE_TO_REFRESH:
			mHeadView.setText("释放立即刷新");
			break;
		case REFRESHING:
			mHeadView.setText("正在刷新…");
			break;
		case RELEASE_TO_LOAD:
			mFootView.setText("释放立即加载");
			break;
		case LOADING:
			mFootView.setText("正在加载…");
			break;
		}
	}

	private void moveTo(float pullDownY, float pullUpY) {
		mPullDownY = pullDownY;
		mPullUpY = pullUpY;
		// INVISIBLE rather than GONE keeps both views measured and laid out while hidden.
		mHeadView.setVisibility(pullDownY > 0 ? VISIBLE : INVISIBLE);
		mFootView.setVisibility(pullUpY < 0 ? VISIBLE : INVISIBLE);
		requestLayout();
	}

	/** Slides the header or footer back out of sight. */
	private void hide() {
		// The start offsets are captured so that each frame scales them linearly from full to zero
		// over 200 ms.
		final float fromDown = mPullDownY;
		final float fromUp = mPullUpY;
		mBackAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(200);
		mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				moveTo(fromDown * f, fromUp * f);
			}
		});
		mBackAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Going back to INIT puts the prompt texts back in place of the result text.
				changeState(INIT);
			}
		});
		mBackAnimator.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			// A new touch halts the slide-back only in INIT, so a user can catch a header that is
			// returning.
			if (mBackAnimator != null && mState == INIT) {
				mBackAnimator.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger travel is halved: a 120 px finger move pulls 60 px.
			float dy = (ev.getY() - mLastY) / RATIO;
			mLastY = ev.getY();
			// While refreshing, loading or showing a result, moves pass straight to the content.
			if (mPullableView == null || mState == REFRESHING || mState == LOADING || mState == DONE) {
				break;
			}
			// A pull-down continues while the header shows, or starts on a downward move when the
			// content is already at its top.
			if (mPullDownY > 0 || (mPullUpY == 0 && dy > 0 && !mPullableView.canScrollVertically(-1))) {
				moveTo(Math.max(0, mPullDownY + dy), 0);
				changeState(mPullDownY >= mRefreshDist ? RELEASE_TO_REFRESH : INIT);
			} else if (mPullUpY < 0 || (dy < 0 && !mPullableView.canScrollVertically(1))) {
				moveTo(0, Math.min(0, mPullUpY + dy));
				changeState(mPullUpY <= -mRefreshDist ? RELEASE_TO_LOAD : INIT);
			} else {
				break;
			}
			// If the pull has gone back to zero, the move reaches the content as usual.
			if (mPullDownY > 0 || mPullUpY < 0) {
				// The pull takes the gesture: the list stops tracking the finger.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// ACTION_CANCEL to the children stops the list's own scrolling while the layout
				// owns the gesture; returning true keeps the real move from them.
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An armed release holds the header at exactly mRefreshDist until refreshFinish is
			// called.
			if (mState == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				moveTo(mRefreshDist, 0);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (mState == RELEASE_TO_LOAD) {
				changeState(LOADING);
				moveTo(0, -mRefreshDist);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (mState == INIT && (mPullDownY > 0 || mPullUpY < 0)) {
				// A pull that was never armed slides back without calling the listener.
				hide();
			}
			break;
		}
		// Down, up and unclaimed moves still reach the children.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (mPullableView != null) {
			measureChild(mPullableView, widthMeasureSpec, heightMeasureSpec);
			width = mPullableView.getMeasuredWidth();
			height = mPullableView.getMeasuredHeight();
		}
		width = resolveSize(width, widthMeasureSpec);
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// The header and footer always take the full width and exactly mRefreshDist of height.
		int exactHeight = MeasureSpec.makeMeasureSpec(mRefreshDist, MeasureSpec.EXACTLY);
		mHeadView.measure(exactWidth, exactHeight);
		mFootView.measure(exactWidth, exactHeight);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		// Only one of the two is nonzero, so the sum is the signed shift; at 90 with a 120 px
		// header, the header spans -30 to 90, partly above the top.
		int offset = (int) (mPullDownY + mPullUpY);
		int contentHeight = b - t;
		if (mPullableView != null) {
			contentHeight = mPullableView.getMeasuredHeight();
			mPullableView.layout(0, offset, mPullableView.getMeasuredWidth(), offset + contentHeight);
		}
		mHeadView.layout(0, offset - mRefreshDist, width, offset);
		// The footer sits right under the content, so a negative offset lifts it into view.
		mFootView.layout(0, offset + contentHeight, width, offset + contentHeight + mRefreshDist);
	}
}
