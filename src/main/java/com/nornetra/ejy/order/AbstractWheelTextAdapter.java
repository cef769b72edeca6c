/*
 * getItem checks the index against the subclass's count and builds a view only when none is passed
 * in. It then finds the TextView and sets the subclass's text, showing null as empty. Observer
 * registration does nothing, so changes in a subclass's data are never announced to a wheel.
 */
package com.nornetra.ejy.order;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 文字滚轮适配器：子类给出条目数和每条的文字。
 * 条目视图来自布局itemResource（其中id为itemTextResource的TextView显示文字），
 * 或为TEXT_VIEW_ITEM_RESOURCE时由本类生成一个TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 由本类生成TextView作为条目 */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** 没有资源：条目布局本身即TextView */
	protected static final int NO_RESOURCE = 0;

	/**
	 * Size in sp. It is applied only when a TextView is generated in code; inflated layouts keep
	 * their own text size.
	 */
	private static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	private int itemResource;
	private int itemTextResource;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		// Affects only views created after this call, because existing views are not restyled.
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index yields null instead of a view; WheelView skips null views when
		// drawing and does not cache them.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = newItemView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// No placeholder view is built: whatever was passed in, including null, is returned
		// unchanged.
		return convertView;
	}

	/** 条目由子类固定给出，不会变化，无需通知 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	private View newItemView(ViewGroup parent) {
		if (itemResource == TEXT_VIEW_ITEM_RESOURCE) {
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			view.setTextColor(Color.BLACK);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			// Sets 8 dp of padding on each side; at density 2.0 this is 16 px.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			return view;
		}
		return LayoutInflater.from(context).inflate(itemResource, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResource == NO_RESOURCE) {
			// With no text id, the item view itself must be the TextView. Any other view yields
			// null, and getItem then leaves it without text.
			return view instanceof TextView ? (TextView) view : null;
		}
		return (TextView) view.findViewById(itemTextResource);
	}
}
