/*
 * A callback that fills a SwipeMenu with its swipe buttons.
 */
package com.nornetra.ejy.widget;

/**
 * @Description: 创建侧滑的按钮
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
