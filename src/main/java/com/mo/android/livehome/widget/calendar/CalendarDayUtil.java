/*
 * Gives a fixed-date label for a day by matching only month and day-of-month, and tests whether a
 * day is a Sunday. The Date and year/month/day overloads build a Calendar and funnel into the
 * Calendar versions.
 */
package com.mo.android.livehome.widget.calendar;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("unused")
public class CalendarDayUtil 
{
	private CalendarDayUtil()
	{
		
	}
	
	public static String getHolidayName(Calendar c)
	{
		return findHolidayName(c);
	}
	public static String getHolidayName(Date date)
	{
		Calendar c= Calendar.getInstance();
		c.setTime(date);
		String rst= getHolidayName(c);
		// findHolidayName returns an empty string when no date matches, so callers get text rather
		// than null.
		if (rst==null) rst= "";
		return rst;
	}
	
	public static String getHolidayName(int y, int m, int d)// m=1~12, d=1~31 
	{
        // getInstance starts from the current moment and only year, month and date are replaced.
        // The 1-based month is shifted to Calendar's 0-based form, so m=3 becomes MARCH.
        Calendar c= Calendar.getInstance();
        c.set(Calendar.YEAR, y);
        c.set(Calendar.MONTH, m-1);
        c.set(Calendar.DATE, d);
        return getHolidayName(c);
	}
	
	public static boolean isSunday(int y, int m, int d)// m=1~12, d=1~31 
	{
        Calendar c= Calendar.getInstance();
        c.set(Calendar.YEAR, y);
        c.set(Calendar.MONTH, m-1);
        c.set(Calendar.DATE, d);
        return isSunday(c);
	}
	
	public static boolean isSunday(Calendar c)
	{
		return (c.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY);
	}
	
	private static String findHolidayName(Calendar ci)
	{
		// MONTH is zero-based, so December gives 11+1 = 12.
		int mon= ci.get(Calendar.MONTH)+ 1;// 1~12
		int d= ci.get(Calendar.DATE);// 1~31 
		String rst= "";
		
		// The year is ignored: December 25 of any year gives "Christmas", while December 24 falls
		// through and leaves rst empty.
		switch (mon)
		{
		case 1:
			if (d== 1)	rst= "New Year";
			break;
		case 2:
			if (d== 14)	rst= "Valentine";
			break;
		case 4:
			if (d== 1)	rst= "Fools";
			break;
		case 5:
			if (d== 1)	rst= "May Day";
			break;
		case 6:
			if (d== 1)	rst= "Children";
			break;
		case 11:
			if (d== 1 )	rst= "Halloween";
			break;
		case 12:
			if (d== 25)	rst= "Christmas";
			break;
		default:
			break;
		}
		
		return rst;
	}

}
