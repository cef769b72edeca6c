/*
 * Static helpers that format and parse dates, work out weekday names, and zero-pad date parts.
 * Each method builds its own SimpleDateFormat, in the default time zone and locale unless
 * Locale.CHINA is given. The parsing methods expect "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text.
 * IntDateFormString builds on ToText.
 */
package com.nornetra.ejy.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormatDateUtil {

	// 返回日期
	public static String getNewDate() {
		// This formats the current time as a month and day, such as "09月15日", with no year.
		String dateString = "";
		Date currentTime = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		dateString = format.format(currentTime);
		return dateString;
	}

	// 返回日期
	public static String refFormatNowDate(long nowTime) {

		// Format(Object) reads a Number as epoch milliseconds, so a raw long is accepted here. For
		// example, 0 gives "1970-01-01 00:00" when the zone is UTC.
		SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String retStrFormatNowDate = sdFormatter.format(nowTime);

		return retStrFormatNowDate;
	}

	// 返回日期
	public static String getNewDateFromString(String dateStr) {
		String dateString = "";
		// This relies on the legacy Date(String) parser, so dateStr must be in a form that parser
		// accepts.
		Date currentTime = new Date(dateStr);
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
		dateString = format.format(currentTime);
		return dateString;
	}

	// 获取星期字符串
	public static String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	public static final int WEEKDAYS = 7;

	/*
	 * 2015-09-15 07:33:00 得到 星期二
	 */
	public static String DateToWeek(String dateStr) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		ParsePosition pos = new ParsePosition(0);
		// With an explicit ParsePosition, parse returns null instead of throwing. The error index
		// is then carried into the ParseException.
		Date date = formatter.parse(dateStr, pos);
		if (date == null) {
			throw new ParseException(dateStr, pos.getErrorIndex());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayIndex < 1 || dayIndex > WEEKDAYS) {
			return null;
		}
		// DAY_OF_WEEK 从星期日(1)开始，WEEK 从星期一开始
		return WEEK[(dayIndex + 5) % WEEKDAYS];
	}

	public static Date StringToDate(String dateStr) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		ParsePosition pos = new ParsePosition(0);
		// Unparsable text yields null here rather than an exception, so callers must check the
		// result.
		Date date = formatter.parse(dateStr, pos);
		return date;
	}

	public static String ToFromat3(String hhmm) {
		// The input must be at least 2 characters. "0730" gives "07:30", and a shorter string
		// throws StringIndexOutOfBoundsException.
		String hh = hhmm.substring(0, 2);
		String mm = hhmm.substring(2);
		return hh + ":" + mm;
	}

	public static String ToFromat(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");// 小写的mm表示的是分钟
		String newdate = sdf.format(date);

		return newdate;
	}

	public static String ToFromat2(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 小写的mm表示的是分钟
		String newdate = sdf.format(date);

		return newdate;
	}

	/**
	 * Inputs 1 to 7 follow Calendar.DAY_OF_WEEK numbering, with 1 as Sunday. Any other value
	 * returns an empty string.
	 */
	public static String TogetWenZi(int weekDay) {
		String result = "";
		if (weekDay == 1) {
			result = "星期日";
		} else if (weekDay == 2) {
			result = "星期一";
		} else if (weekDay == 3) {
			result = "星期二";
		} else if (weekDay == 4) {
			result = "星期三";
		} else if (weekDay == 5) {
			result = "星期四";
		} else if (weekDay == 6) {
			result = "星期五";
		} else if (weekDay == 7) {
			result = "星期六";
		}

		return result;
	}

	public static String ToText(int hour) {
		String moth = "";
		// Values below 10 get a leading zero, so 5 becomes "05" and 12 stays "12".
		if (hour < 10) {
			moth = "0" + hour;
		} else {
			moth = "" + hour;
		}

		return moth;
	}

	public static String IntDateFormString(int year_my, int month_my, int day_my) {
		String date = "";
		String month = ToText(month_my);
		String day = ToText(day_my);

		// For example, (2015, 9, 5) gives "2015-09-05". The year is not padded.
		date = year_my + "-" + month + "-" + day;
		return date;

	}

	/**
	 * 
	 * @param date1
	 * @param date2
	 * @return 1 date1 >= date2 2 date1 < date2
	 */
	public static int compare_date(String date1, String date2) {

		// Time-of-day text after the date is ignored by parse(String), so only the calendar days
		// are compared.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date dt1 = df.parse(date1);
			Date dt2 = df.parse(date2);
			if (dt1.getTime() >= dt2.getTime()) {
				return 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				return 2;
			}
		} catch (Exception exception) {
			// An unparsable argument lands here and the method returns -1. That lets callers tell
			// bad input apart from 1 (date1 same day or later) and 2 (date1 earlier).
			exception.printStackTrace();
		}
		return -1;
	}

}
