/*
 * Builds a header row and a 6×7 grid of TextViews once, in the constructor. render() fills them
 * for the current year and month: it walks day by day from the Sunday on or before the 1st, stores
 * each cell's date string and hands the cell to bindCell(). Subclasses set year and month and then
 * call render(). moveMonth() steps the month and re-renders, and a tap is mapped back through the
 * cell's row/column tag to onCellClick().
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month as six weeks of day cells (Sunday first) under a row of weekday names; the common part
 * of KCalendar and CalendarView. Dates are "yyyy-MM-dd", months 1 to 12.
 */
abstract class MonthGrid extends LinearLayout implements View.OnClickListener {

	/**
	 * Sunday first, matching how render() steps back to Sunday.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * cells and dates share indices; dates is rewritten on each render.
	 */
	protected final TextView[][] cells = new TextView[6][7];
	protected final String[][] dates = new String[6][7];
	protected int year;
	protected int month;

	MonthGrid(Context context, AttributeSet attrs, int cellHeightDp) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Converts dp to px; the header row is two thirds of a cell, e.g. 48dp at density 2 gives
		// 96px cells and a 64px header.
		int cellHeight = (int) (cellHeightDp * getResources().getDisplayMetrics().density);
		LinearLayout week = new LinearLayout(context);
		for (String name : WEEK) {
			TextView t = new TextView(context);
			t.setGravity(Gravity.CENTER);
			t.setText(name);
			week.addView(t, new LayoutParams(0, cellHeight * 2 / 3, 1));
		}
		addView(week);
		for (int r = 0; r < 6; r++) {
			LinearLayout line = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				TextView t = new TextView(context);
				t.setGravity(Gravity.CENTER);
				// The row and column, read back in onClick().
				t.setTag(new int[] { r, c });
				t.setOnClickListener(this);
				cells[r][c] = t;
				line.addView(t, new LayoutParams(0, cellHeight, 1));
			}
			addView(line);
		}
		// The grid starts on the current month.
		Calendar today = Calendar.getInstance();
		year = today.get(Calendar.YEAR);
		month = today.get(Calendar.MONTH) + 1;
	}

	protected void render() {
		Calendar cal = Calendar.getInstance();
		// clear() drops the time fields so only the date that is set counts.
		cal.clear();
		cal.set(year, month - 1, 1);
		// DAY_OF_WEEK is 1 for Sunday, so a 1st that falls on Wednesday (4) steps back 3 days to
		// Sunday.
		cal.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_WEEK));
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 7; c++) {
				dates[r][c] = String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
				// All 42 cells are always filled, so the last rows run into the following month.
				bindCell(cells[r][c], dates[r][c], cal.get(Calendar.MONTH) == month - 1,
						cal.get(Calendar.DAY_OF_MONTH));
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	protected void moveMonth(int months) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Calendar rolls an out-of-range month into the year, e.g. January 2024 minus one gives
		// December 2023.
		cal.set(year, month - 1 + months, 1);
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		render();
	}

	protected abstract void bindCell(TextView cell, String date, boolean inMonth, int day);

	protected abstract void onCellClick(int row, int col, String date);

	@Override
	public void onClick(View v) {
		int[] rc = (int[]) v.getTag();
		onCellClick(rc[0], rc[1], dates[rc[0]][rc[1]]);
	}
}
