/*
 * Plain holder; the constructor looks up the holiday name once and sets isHoliday from it, so an
 * empty name means no holiday.
 */
package com.mo.android.livehome.widget.calendar;

/**
 * One day of the month grid (month 1-12), with its holiday name from CalendarDayUtil ("" when none).
 */
public class DateBean {
	public int year;
	public int month;
	public int day;
	public boolean isHoliday;
	public String holidayName;

	public DateBean(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		holidayName = CalendarDayUtil.getHolidayName(year, month, day);
		isHoliday = holidayName.length() > 0;
	}
}
