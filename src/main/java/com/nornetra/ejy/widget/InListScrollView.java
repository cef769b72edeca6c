package com.nornetra.ejy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * InnerScrollView for a list row: the list keeps still while this view scrolls.
 */
public class InListScrollView extends InnerScrollView {

	public InListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentListView(ListView parentListView) {
		mParentView = parentListView;
	}
}
