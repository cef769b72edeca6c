/*
 * Wheel adapter backed by an array held by reference; the entry count is the array's length, and
 * an entry's text comes from the element at that index.
 */
package com.nornetra.ejy.order;

import android.content.Context;

/**
 * 数组滚轮适配器，每条显示元素的toString()
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
