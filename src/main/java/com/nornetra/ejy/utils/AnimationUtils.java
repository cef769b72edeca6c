/*
 * Singleton factory for ObjectAnimator instances that move a view vertically or horizontally over
 * a given duration. Callers must start the returned animator themselves.
 */
package com.nornetra.ejy.utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 动画工具类
 */
public class AnimationUtils {

    private  static AnimationUtils animationUtils = new AnimationUtils();

    private AnimationUtils(){

    }

    public static AnimationUtils getInstance(){
        return animationUtils;
    }


    /**
     * 纵向移动动画
     * flag 为 true 时上移，view 是要移动的控件，time 是时间，单位毫秒
     */
    public ObjectAnimator ObjectAnimator(boolean flag, View view, int time){
        // Positions are read when the animator is built, so the view must already be laid out.
        float viewHeight = view.getHeight();
        float yx= view.getY();
        ObjectAnimator animator;
        if (flag){
            // Target Y for an upward move is (y - height) / 2; with y 400 and height 100 that is
            // 150. Moving down targets 2y + height, which gives 900.
            animator = ObjectAnimator.ofFloat(view,"Y",(yx - viewHeight)/2);
        }else{
            animator = ObjectAnimator.ofFloat(view,"Y",yx + viewHeight + yx);
        }
        animator.setDuration(time);
        return animator;
    }

    /**
     * 界面整体左右滑动
     * @param flag 为true时  整体右移
     * @param view 要移动的视图
     * @param time 滑动的时间
     * @return 响应动画
     */
    public ObjectAnimator ObjectAnimator2(boolean flag, View view, int time){
        float w = view.getWidth();
        ObjectAnimator animator;
        if (flag){
            // Right slide moves X to the view's own width; the other branch returns X to 0.
            animator = ObjectAnimator.ofFloat(view,"X",w);
        }else{
            animator = ObjectAnimator.ofFloat(view,"X",0);
        }
        animator.setDuration(time);
        return animator;
    }

}
