/*
 * CalendarView fed from PriceCalendar items; each departDate is used as given, and each price is
 * formatted with at most two decimals.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.nornetra.ejy.home.model.PriceCalendar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Price calendar for ticket departure dates.
 */
public class POICalendarView extends CalendarView {

	public POICalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike the ClubRelease version, dates are not cut to 10 characters, so departDate must
	 * already be "yyyy-MM-dd" to match the grid.
	 */
	public void setPriceDate(ArrayList<PriceCalendar> list, int selected) {
		List<String> dates = new ArrayList<String>();
		List<String> prices = new ArrayList<String>();
		// "0.##" drops trailing zeros: 120.0 becomes "¥120" and 99.50 becomes "¥99.5".
		DecimalFormat format = new DecimalFormat("0.##");
		for (PriceCalendar item : list) {
			dates.add(item.departDate);
			prices.add("¥" + format.format(item.price));
		}
		setDates(dates, prices, selected);
	}
}
