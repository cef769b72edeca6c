/*
 * Month-grid calendar that shows every cell's day number and passes taps straight to a listener
 * with the cell's row, column and date. Marks and day backgrounds are kept in maps keyed by
 * "yyyy-MM-dd" strings, and each change re-renders the grid so bindCell() applies them.
 * lastMonth() and nextMonth() also notify the date-changed listener, while showCalendar() does
 * not.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month calendar for picking a day. Days of the neighbouring months fill the first and last
 * weeks and can be tapped too. Marked days are shown bold (with the mark drawable when one is
 * given); a day can be given a background drawable, e.g. to show the chosen day.
 */
public class KCalendar extends MonthGrid {

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	/**
	 * Date to the drawable id shown under the day; a later addMarks() overwrites the id for the
	 * same date, and nothing removes entries.
	 */
	private final Map<String, Integer> mMarks = new HashMap<String, Integer>();
	/**
	 * Date to background resource; cleared only by removeAllBgColor().
	 */
	private final Map<String, Integer> mDayBgs = new HashMap<String, Integer>();
	private OnCalendarClickListener mOnCalendarClickListener;
	private OnCalendarDateChangedListener mOnCalendarDateChangedListener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs, 40);
		render();
	}

	/**
	 * month runs from 1 to 12; no listener is notified.
	 */
	public void showCalendar(int year, int month) {
		this.year = year;
		this.month = month;
		render();
	}

	public void lastMonth() {
		moveMonth(-1);
		dateChanged();
	}

	public void nextMonth() {
		moveMonth(1);
		dateChanged();
	}

	private void dateChanged() {
		if (mOnCalendarDateChangedListener != null) {
			mOnCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}
	}

	public int getCalendarYear() {
		return year;
	}

	public int getCalendarMonth() {
		return month;
	}

	public void addMarks(List<String> dates, int id) {
		for (String date : dates) {
			// Keys must match the grid's format exactly, e.g. "2024-05-07" rather than "2024-5-7",
			// or the mark never appears.
			mMarks.put(date, id);
		}
		render();
	}

	public void setCalendarDayBgColor(String date, int resId) {
		mDayBgs.put(date, resId);
		render();
	}

	public void removeAllBgColor() {
		mDayBgs.clear();
		render();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		mOnCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		mOnCalendarDateChangedListener = listener;
	}

	@Override
	protected void bindCell(TextView cell, String date, boolean inMonth, int day) {
		cell.setText(String.valueOf(day));
		// Days of the neighbouring months are shown in grey.
		cell.setTextColor(inMonth ? Color.parseColor("#333333") : Color.parseColor("#bbbbbb"));
		Integer bg = mDayBgs.get(date);
		// Resource 0 clears the background, so a cell that now shows another date loses the old
		// one.
		cell.setBackgroundResource(bg == null ? 0 : bg);
		Integer mark = mMarks.get(date);
		cell.setTypeface(null, mark == null ? Typeface.NORMAL : Typeface.BOLD);
		// The mark drawable sits below the number; an id of 0 still makes the day bold but shows
		// no drawable.
		cell.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, mark == null ? 0 : mark);
	}

	@Override
	protected void onCellClick(int row, int col, String date) {
		if (mOnCalendarClickListener != null) {
			// Taps on neighbouring-month days are forwarded too, with their own dates.
			mOnCalendarClickListener.onCalendarClick(row, col, date);
		}
	}
}
