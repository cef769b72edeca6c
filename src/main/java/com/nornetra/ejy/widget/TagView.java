package com.nornetra.ejy.widget;

import android.content.Context;
import android.widget.TextView;

/**
 * One tag of a TagListView; its tag object (getTag()) is the model.Tag it shows.
 */
public class TagView extends TextView {

	public TagView(Context context) {
		super(context);
	}
}
