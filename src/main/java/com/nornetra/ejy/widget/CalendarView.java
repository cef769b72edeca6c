/*
 * Fills the month grid from two parallel lists, dates and price labels. The list index links a
 * date to its price and is the value reported when that day is tapped. setDates() stores both
 * lists and the selected index, jumps to the selected date's month and re-renders. bindCell()
 * looks up each in-month date to show its day and price, and onCellClick() moves the selection and
 * notifies the listener.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.nornetra.ejy.model.ClubRelease;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Price calendar: the days that have an entry show their price and can be picked; the picked
 * entry is highlighted and reported with its index in the list. Opens on the month of the
 * selected entry.
 */
public class CalendarView extends MonthGrid {

	public interface OnItemClickListener {
		/**
		 * Both dates are the tapped day, and pos is its index in the list given to setPriceDate.
		 */
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, int pos);
	}

	private final List<String> mDates = new ArrayList<String>();
	private final List<String> mPrices = new ArrayList<String>();
	/**
	 * -1 means no entry is highlighted.
	 */
	private int mSelected = -1;
	private OnItemClickListener mOnItemClickListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs, 48);
		render();
	}

	/** Start dates ("yyyy-MM-dd…") with their adult prices. */
	public void setPriceDate(List<ClubRelease> list, int selected) {
		List<String> dates = new ArrayList<String>();
		List<String> prices = new ArrayList<String>();
		for (ClubRelease release : list) {
			// Cuts a date-time such as "2024-05-01 08:00" to "2024-05-01" so it matches the grid's
			// date strings.
			dates.add(release.startDate.length() > 10 ? release.startDate.substring(0, 10) : release.startDate);
			prices.add("¥" + release.adultPrice);
		}
		setDates(dates, prices, selected);
	}

	protected void setDates(List<String> dates, List<String> prices, int selected) {
		mDates.clear();
		mDates.addAll(dates);
		mPrices.clear();
		mPrices.addAll(prices);
		mSelected = selected;
		// An index outside the list keeps the month already shown; it is still stored, but no cell
		// can match it.
		if (selected >= 0 && selected < dates.size()) {
			String date = dates.get(selected);
			// Reads the year from characters 0-3 and the month from 5-6, e.g. "2024-05-17" gives
			// 2024 and 5.
			year = Integer.parseInt(date.substring(0, 4));
			month = Integer.parseInt(date.substring(5, 7));
		}
		render();
	}

	/** "year-month", e.g. "2024-5". */
	public String getYearAndmonth() {
		return year + "-" + month;
	}

	public String clickLeftMonth() {
		moveMonth(-1);
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		moveMonth(1);
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	protected void bindCell(TextView cell, String date, boolean inMonth, int day) {
		// Dates outside the shown month are never looked up, so those cells stay blank and
		// disabled even when the date has a price.
		int index = inMonth ? mDates.indexOf(date) : -1;
		// A priced day shows two lines, such as "17\n¥299"; an unpriced day shows only "17".
		cell.setText(!inMonth ? "" : index < 0 ? String.valueOf(day) : day + "\n" + mPrices.get(index));
		cell.setEnabled(index >= 0);
		if (index >= 0 && index == mSelected) {
			cell.setBackgroundColor(Color.parseColor("#ff8800"));
			cell.setTextColor(Color.WHITE);
		} else {
			cell.setBackgroundColor(Color.TRANSPARENT);
			cell.setTextColor(index >= 0 ? Color.parseColor("#ff8800") : Color.parseColor("#bbbbbb"));
		}
	}

	@Override
	protected void onCellClick(int row, int col, String date) {
		// If a date appears twice in the list, indexOf returns its first index.
		int index = mDates.indexOf(date);
		if (index < 0) {
			return;
		}
		mSelected = index;
		// Re-renders so the highlight moves to the new cell.
		render();
		if (mOnItemClickListener != null) {
			try {
				// If the date cannot be parsed, the error is logged and the listener is not
				// called.
				Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
				mOnItemClickListener.OnItemClick(day, day, index);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
