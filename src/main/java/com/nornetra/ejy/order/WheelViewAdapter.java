package com.nornetra.ejy.order;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface. Provides items for wheel.
 */
public interface WheelViewAdapter {

    /**
     * 获取项目的数量。
     */
    int getItemsCount();

    /**
     * 返回视图项目
     * @param index 项目编号
     * @param convertView 可以重复使用的视图对象
     * @param parent item's parent
     * @return item视图，或空
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 为空项返回视图对象
     * @param convertView 可以重复使用的视图对象
     * @param parent item's parent
     * @return 空项视图或空
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册DataSetObserver观察器动态改变
     * @param observer 需要注册的DataSetObserver
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 停止动态改变
     * @param observer DataSetObserver对象注册动态反应
     * {@link #registerDataSetObserver(DataSetObserver)}
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
