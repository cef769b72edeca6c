package com.nornetra.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list a PullToRefreshLayout holds: it can be pulled down when it shows its top (or is
 * empty) and up when it shows its end.
 */
public class PullableListView extends ListView {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
