/*
 * A ViewPager that refuses horizontal drags in one direction on each of two chosen pages. Both
 * touch callbacks compare the current x with the x saved at touch-down. Intercepting claims a
 * blocked drag from child views, and onTouchEvent then drops it instead of letting ViewPager page.
 * Until setNoScroll runs, both indexes are -1, which matches no page index.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * @Description: 可以设置不能左右滑动的ViewPager
 *
 */
public class NoLRScrollViewPager extends ViewPager {

    /**
     * Finger x at ACTION_DOWN, shared by both touch callbacks and never updated on moves, so
     * direction is measured from the down point. Example: down at 300, move to 250 gives 300 - 250
     * = 50 > 0, a leftward drag.
     */
    private float xLast;
    // 默认都能有滑动动能
    private int noLeftScroll = -1;
    private int noRightScroll =-1;

    public NoLRScrollViewPager(Context context) {
        super(context);
    }

    public NoLRScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Log.e("NoRightScrollViewPager--onTouchEvent",ev.getAction()+"");
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xLast = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                // Returning false skips super.onTouchEvent, so the pager does not follow this
                // move. A leftward drag is dropped on the noRightScroll page and a rightward one
                // on the noLeftScroll page.
                if (xLast - curX > 0&&getCurrentItem()==noRightScroll){
                    return false;
                }else if (xLast - curX <0&&getCurrentItem()==noLeftScroll){
                    return false;
                }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("NoRightScrollViewPager--onInterceptTouchEvent",ev.getAction()+"");
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xLast = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                // Returning true takes the gesture from children, so the blocked move is handed to
                // onTouchEvent, which discards it.
                if (xLast - curX <0&&getCurrentItem()==noLeftScroll){
                    return true;
                }else if (xLast-curX>0&&getCurrentItem()==noRightScroll){
                    return true;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * 设置不能滑动的item条目的index
     * @param noRightScroll 不能向右滑动的最后一个的条目的index
     * @param noLeftScroll 不能向左滑动的第一个的条目的index
     */
    public void setNoScroll(int noRightScroll,int noLeftScroll) {
        // Pass -1 for either index to leave that direction unrestricted.
        this.noRightScroll=noRightScroll;
        this.noLeftScroll = noLeftScroll;
    }
}
