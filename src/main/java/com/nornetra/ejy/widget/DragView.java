/*
 * Lets the user drag this layout's top edge vertically: each move shifts the top by the finger's
 * vertical travel while left, right and bottom stay fixed, so the height changes rather than the
 * position.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class DragView extends RelativeLayout {
    private int lastX;
    private int lastY;
    private Context mcontext;
    private boolean isForbidTouch;

    private int mScreenHeight;
    private int top;
    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mcontext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        isForbidTouch = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        System.out.println("******************** y = " + y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// start point to track
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            			// y is measured from the view's current top, which follows the finger, so
            			// comparing with the unchanged grab point lastY gives the step since the
            			// last layout. Example: grabbed at y=40, finger moves 10px down, y=50, top
            			// drops 10; the next event at that finger position reads 40 again.
            			int disY = y - lastY;
            			top = getTop() + disY;
            			layout(getLeft(), top, getRight(), getBottom());
            			System.out.println("******************** top = " + top + ";bottom = " + getBottom());
                    break;
            case MotionEvent.ACTION_UP:

                break;
            default:

                break;
        }
        // Consuming every action, DOWN included, keeps the following move events coming to this
        // view.
        return true;
    }


}
