/*
 * Static helpers that read the device's current clock in the default time zone to answer
 * day-of-week and time-window questions, plus a parser that turns duration labels into minutes. No
 * state is shared, and each call reads the clock itself, so two calls made near midnight can see
 * different days.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.text.format.Time;

import java.util.Calendar;

public class CalendarUtil {

	/** 工作日日程转换为分钟 **/
	public static int desToMin(String des) {
		// A label with the minute suffix is parsed as minutes; any other label is taken as hours
		// and multiplied by 60, so "2小时" gives 120. Text that is not a number once the suffix is
		// removed throws NumberFormatException.
		if (des.contains("分钟")) {
			return  Integer.parseInt(des.replace("分钟", ""));
		} else {
			return Integer.parseInt(des.replace("小时", ""))*60;
		}
	}

	/** 判断当前是否工作日 **/
	public static boolean isWorkday() {
		Calendar cd = Calendar.getInstance();
		int day = cd.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SUNDAY || day == Calendar.SATURDAY) {
			return false;
		}
		return true;
	}

	/** 判断明天是否为工作日 **/
	public static boolean isWorkdayOfTomorrow() {
		Calendar cd = Calendar.getInstance();
		int day = cd.get(Calendar.DAY_OF_WEEK);
		// Today being Friday or Saturday means tomorrow is Saturday or Sunday, so only those two
		// days return false.
		if (day == Calendar.SATURDAY || day == Calendar.FRIDAY) {

			return false;
		}
		return true;
	}

	/** 返回时间毫秒数 **/
	public static long getTimeMillisOfTomorrowHM(int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// add() rolls the month and year over, so on the last day of a month this yields the first
		// of the next month at hour:minute.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** 当前是否在工作/周末区间内 **/
	public static boolean isCurrentInTimeScope(int begin_H, int begin_M,
			int end_H, int end_M) {
		boolean result = false;
		long systemTime = System.currentTimeMillis();
		Time nowTime = new Time();
		nowTime.set(systemTime);
		Time startTime = new Time();
		startTime.set(systemTime);
		startTime.hour = begin_H;
		startTime.minute = begin_M;
		Time endTime = new Time();
		endTime.set(systemTime);
		endTime.hour = end_H;
		endTime.minute = end_M;
		// A start that is not before the end means the window crosses midnight. With 22:00–07:00
		// at 23:30, the window from yesterday 22:00 to today 07:00 misses, but today 22:00
		// (startTime2) is not after now, so the result is true. At 06:00 the first check matches.
		// An equal start and end takes this branch and makes the whole day count.
		if (!startTime.before(endTime)) {
			startTime.set(startTime.toMillis(true) - 24 * 60 * 60 * 1000);
			if (!nowTime.before(startTime) && !nowTime.after(endTime))
				result = true;
			Time startTime2 = new Time();
			startTime2.set(startTime.toMillis(true) + 24 * 60 * 60 * 1000);
			if (!nowTime.before(startTime2))
				result = true;
		} else {
			if (!nowTime.before(startTime) && !nowTime.after(endTime))
				result = true;

		}
		return result;
	}
}
