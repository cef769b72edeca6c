/*
 * A custom view that draws a phone-style keypad, with 1 to 9 in three rows and 0 alone in the
 * middle of a fourth row. Sizes come from the screen in initData, and onDraw paints every key and
 * then overlays the key held in number. A touch-down runs handleDown, which finds the key and sets
 * the highlight state. On touch-up the digit goes to OnNumberClick, and then setDefault clears the
 * state. Each step also announces a string through accessibility.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.nornetra.ejy.R;
import com.nornetra.ejy.utils.SystemUtils;

/**
 * 自定义的数字键盘
 */
public class NumericKeyboard extends View {

    /**
     * 屏幕宽度
     */
    private int screen_width = 0;
    /**
     * 数字键盘的X轴起点坐标，同时也是点与点之间的距离
     */
    private int first_x = 0;
    /**
     * 数字键盘的Y轴起点坐标
     */
    private float first_y = 0;

    /**
     * Centres of the three key columns and four key rows, filled once in initData and used only
     * for hit testing. onDraw recomputes the same positions inline.
     */
    private float[] xs = new float[3];

    private float[] ys = new float[4];

    /**
     * 当前按下的数字、-1时即没有按下的时候
     */
    private int number = -1;

    /**
     * 数字按键圆的半径
     */
    private final int radius = dp2px(26);

    /**
     * Pixel offset that moves every key circle up from its label baseline.
     */
    private int circleSize = dp2px(8);

    /**
     * -1 means no press is in progress. onDraw uses 0 to draw the pressed highlight and 1 to
     * redraw the key normally.
     */
    private int type = -1;//1抬起 0按下
    /**
     * Centre of the touched key. Both stay 0 unless handleDown matched a key, and onDraw
     * highlights only when both are above 0.
     */
    private float circle_x;
    private float circle_y;

    private OnNumberClick onNumberClick;

    public void setOnNumberClick(OnNumberClick onNumberClick) {
        this.onNumberClick = onNumberClick;
    }

    public NumericKeyboard(Context context) {
        super(context);
        initData(context);
    }

    public NumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    private void initData(Context context) {
        screen_width = SystemUtils.getSystemDisplay(context)[0];
        // One quarter of the width serves as both column spacing and row spacing. With width 1080,
        // columns sit at 270, 540 and 810, and rows are 270 apart.
        first_x = screen_width / 4;

        // Integer arithmetic gives two thirds of the screen height divided by 4. With height 1920:
        // (1920 - 640) / 4 = 320.
        first_y = (SystemUtils.getSystemDisplay(context)[1] - SystemUtils.getSystemDisplay(context)[1] / 3) / 4;

        xs[0] = first_x;
        xs[1] = first_x * 2;
        xs[2] = first_x * 3;

        // Each row centre is the label baseline (first_y + 40 plus whole spacings) raised by
        // circleSize, which matches the circles drawn in onDraw.
        ys[0] = first_y + 40 - circleSize;
        ys[1] = first_y + 40 + first_x - circleSize;
        ys[2] = first_y + 40 + first_x * 2 - circleSize;
        ys[3] = first_y + 40 + first_x * 3 - circleSize;
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.Gray));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp2px(1.5f));

        // First pass draws grey outlines. The second pass fills the same circles white, covering
        // their inner half of the stroke.
        for (int i = 0; i < 4; i++) {
            if (i < 3) {
                for (int j = 1; j < 4; j++) {
                    canvas.drawCircle(first_x * j, first_y + 40 + first_x * i - circleSize, radius, paint);
                }
            } else {
                canvas.drawCircle(first_x * 2, first_y + 40 + first_x * 3 - circleSize, radius, paint);
            }
        }

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < 4; i++) {
            if (i < 3) {
                for (int j = 1; j < 4; j++) {
                    canvas.drawCircle(first_x * j, first_y + 40 + first_x * i - circleSize, radius, paint);
                }
            } else {
                canvas.drawCircle(first_x * 2, first_y + 40 + first_x * 3 - circleSize, radius, paint);
            }
        }
        paint.setColor(getResources().getColor(R.color.DarkGray));
        paint.setTextSize(dp2px(20));
        for (int i = 0; i < 4; i++) {
            if (i < 3) {
                for (int j = 1; j < 4; j++) {
                    // Row i and column j give label i * 3 + j. For example, row 1 and column 2
                    // give 5. The x is shifted left 5dp to roughly centre a single digit.
                    canvas.drawText(String.valueOf(i * 3 + j), first_x * j - dp2px(5), first_y + 40 + first_x * i, paint);
                }
            } else {
                canvas.drawText("0", first_x * 2 - dp2px(5), first_y + 40 + first_x * 3, paint);
            }
        }

        // Overlay for the current key, drawn after the normal keys so it covers them.
        if (circle_x > 0 && circle_y > 0) {
            if (type == 0) {
                paint.setColor(getResources().getColor(R.color.themeColor));
                if (number == 0) {
                    paint.setColor(getResources().getColor(R.color.themeColor));
                    canvas.drawCircle(first_x * 2, first_y + 40 + first_x * 3 - circleSize, radius, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawText("0", first_x * 2 - dp2px(5), first_y + 40 + first_x * 3, paint);
                } else {
                    // Row and column come from number - 1. For 6: column 5 % 3 + 1 = 3, row 5 / 3
                    // = 1. The label formula rebuilds the same digit: 1 * 3 + 2 + 1 = 6.
                    canvas.drawCircle(first_x * ((number - 1) % 3 + 1), first_y + 40 + first_x * ((number - 1) / 3) - circleSize, radius, paint);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(String.valueOf(((number - 1) / 3) * 3 + (number - 1) % 3 + 1), first_x * ((number - 1) % 3 + 1) - dp2px(5), first_y + 40 + first_x * ((number - 1) / 3), paint);
                }

            } else if (type == 1) {
                paint.setColor(Color.WHITE);
                if (number == 0) {//0
                    canvas.drawCircle(first_x * 2, first_y + 40 + first_x * 3 - circleSize, radius, paint);
                    paint.setColor(getResources().getColor(R.color.DarkGray));
                    canvas.drawText("0", first_x * 2 - dp2px(5), first_y + 40 + first_x * 3, paint);
                } else {
                    canvas.drawCircle(first_x * ((number - 1) % 3 + 1), first_y + 40 + first_x * ((number - 1) / 3) - circleSize, radius, paint);
                    paint.setColor(getResources().getColor(R.color.DarkGray));
                    canvas.drawText(String.valueOf(((number - 1) / 3) * 3 + (number - 1) % 3 + 1), first_x * ((number - 1) % 3 + 1) - dp2px(5), first_y + 40 + first_x * ((number - 1) / 3), paint);
                }
                circle_x = 0;
                circle_y = 0;
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN, UP and CANCEL are consumed. Returning true on DOWN is what makes the later UP
        // arrive. Other actions, including MOVE, return false.
        boolean flag = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                handleDown(x, y);
                break;
            case MotionEvent.ACTION_UP:

                type = 1;
                invalidate();
                // The callback must run before setDefault, which resets number to -1. A press that
                // matched no key leaves number at -1 and reports nothing. On UP, setDefault's
                // cancel announcement is sent before the up announcement.
                if (onNumberClick != null && number != -1) {
                    onNumberClick.onNumberReturn(number);
                }
                setDefault();
                sendAccessEvent(R.string.numeric_keyboard_up);
                break;
            case MotionEvent.ACTION_CANCEL:
                setDefault();
                break;
            default:
                flag = false;
                break;
        }

        return flag;
    }

    private void setDefault() {
        circle_x = 0;
        circle_y = 0;
        type = -1;
        number = -1;
        sendAccessEvent(R.string.numeric_keyboard_cancel);
    }

    /**
     * 发送无障碍消息
     */
    private void sendAccessEvent(int resId) {
        // The description is set only long enough for the selected event to carry the text, then
        // cleared.
        setContentDescription(getContext().getString(resId));
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        setContentDescription(null);
    }

    private void handleDown(float x, float y) {
        // Each key is hit tested as a square of side 2 * radius around its centre, checking the
        // column first and then the row. Only the middle column checks the fourth row, for 0. An x
        // that matches a column but no row sets circle_x while circle_y and number keep their
        // reset values, so nothing is highlighted or reported.
        if (xs[0] - radius <= x && x <= xs[0] + radius) {
            circle_x = xs[0];
            if (ys[0] - radius <= y && ys[0] + radius >= y) {
                circle_y = ys[0];
                number = 1;
            } else if (ys[1] - radius <= y && ys[1] + radius >= y) {
                circle_y = ys[1];
                number = 4;
            } else if (ys[2] - radius <= y && ys[2] + radius >= y) {
                circle_y = ys[2];
                number = 7;
            }
        } else if (xs[1] - radius <= x && x <= xs[1] + radius) {
            circle_x = xs[1];
            if (ys[0] - radius <= y && ys[0] + radius >= y) {
                circle_y = ys[0];
                number = 2;
            } else if (ys[1] - radius <= y && ys[1] + radius >= y) {
                circle_y = ys[1];
                number = 5;
            } else if (ys[2] - radius <= y && ys[2] + radius >= y) {
                circle_y = ys[2];
                number = 8;
            } else if (ys[3] - radius <= y && ys[3] + radius >= y) {
                circle_y = ys[3];
                number = 0;
            }
        } else if (xs[2] - radius <= x && x <= xs[2] + radius) {
            circle_x = xs[2];
            if (ys[0] - radius <= y && ys[0] + radius >= y) {
                circle_y = ys[0];
                number = 3;
            } else if (ys[1] - radius <= y && ys[1] + radius >= y) {
                circle_y = ys[1];
                number = 6;
            } else if (ys[2] - radius <= y && ys[2] + radius >= y) {
                circle_y = ys[2];
                number = 9;
            }
        }

        // The down announcement and type 0 apply even when no key was hit.
        sendAccessEvent(R.string.numeric_keyboard_down);
        type = 0;
        invalidate();
    }

    /**
     * 数字键盘的点击接口,点击的时候返回当前的点击的数字
     */
    public interface OnNumberClick {
        public void onNumberReturn(int number);
    }

}
