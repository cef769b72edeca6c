/*
 * Turns a white, centred TextView into a Bitmap for use as a map marker icon. The two public
 * methods build and style the view, and toBitmap() measures, lays out and draws it off screen.
 */
package com.nornetra.ejy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.nornetra.ejy.R;

/**
 * 把文字标记画成图片，用作地图上的点标记图标
 */
public class ViewToBitmaputil {

	/**
	 * Holds static helpers only, so there are no instances.
	 */
	private ViewToBitmaputil() {
	}

	/**
	 * 线路站点标记：背景图 bgRes 上写 "第几天-序号"
	 *
	 * @param style 字体样式："bold" 为粗体，其他为常规
	 */
	public static Bitmap ViewToBitmap(Context context, String daysNo, String number, int bgRes, String style) {
		// With daysNo "2" and number "3" the label reads "2-3", at 12sp.
		TextView view = textView(context, daysNo + "-" + number, 12);
		view.setBackgroundResource(bgRes);
		view.setTypeface(Typeface.DEFAULT, "bold".equals(style) ? Typeface.BOLD : Typeface.NORMAL);
		return toBitmap(view);
	}

	/**
	 * 带序号的圆形标记
	 */
	public static Bitmap ViewToBitmap2(Context context, String text) {
		TextView view = textView(context, text, 14);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(context.getResources().getColor(R.color.themeColor));
		bg.setStroke(DeviceUtil.dip2px(context, 2), Color.WHITE);
		view.setBackground(bg);
		// The same 26dp width and height keep the oval background a circle whatever the text
		// length.
		int size = DeviceUtil.dip2px(context, 26);
		view.setWidth(size);
		view.setHeight(size);
		return toBitmap(view);
	}

	private static TextView textView(Context context, String text, int sp) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(sp);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private static Bitmap toBitmap(View view) {
		// The view has no parent, so it is measured without limits to its natural size; layout()
		// must run before draw().
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		// max(1, …) keeps createBitmap from getting a zero size, for example when the text is
		// empty.
		int w = Math.max(1, view.getMeasuredWidth()), h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
