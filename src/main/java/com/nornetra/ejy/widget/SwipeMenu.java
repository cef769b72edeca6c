package com.nornetra.ejy.widget;

import com.nornetra.ejy.model.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The side-swipe menu of one list row. SwipeMenuListView makes one for each row it creates and
 * hands it to the SwipeMenuCreator; the view type is the adapter's type for that row.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
	private final int mViewType;

	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	public int getViewType() {
		return mViewType;
	}
}
