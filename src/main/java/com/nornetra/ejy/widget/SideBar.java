/*
 * Draws 27 labels in equal vertical cells and maps a touch to a cell by its y position. The
 * listener hears of each new cell under the finger during down and move. It hears once more at up
 * or cancel, when the highlight and the tinted background are cleared.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar ("热门", A to Z). Touching or sliding over it reports the letter under the
 * finger; lifting the finger reports the end of the touch.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);

		void onTouchCancel();
	}

	private static final String[] LETTERS = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no label is highlighted.
	 */
	private int mChoose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		mPaint.setTextSize(Math.min(cell * 0.7f, 12 * density));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			// Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
			// vertically in the cell.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (mPaint.descent()
					+ mPaint.ascent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For a 540 px bar, y = 100 gives 100 / 540 * 27 = 5, which is "E". The cast truncates
		// toward zero, so a y slightly above the bar still gives 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			// Reports only when the cell changes and lies within the labels. A finger at or past
			// the bottom, or a full cell above the top, changes nothing.
			if (index != mChoose && index >= 0 && index < LETTERS.length) {
				mChoose = index;
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			mChoose = -1;
			if (mListener != null) {
				mListener.onTouchCancel();
			}
			invalidate();
			break;
		}
		// Always consumes the event so the rest of the gesture keeps arriving here.
		return true;
	}
}
