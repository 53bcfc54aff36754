/*
 * Looks up localized month and weekday names in string-array resources, converts a signed GMT
 * offset to an Etc/GMT zone ID, and tests for daytime hours.
 */
package com.mo.android.livehome.widget.clock;

import android.content.Context;

import com.mo.android.livehome.R;

public class DateUtils {
	
	public static String getMonthStr(int month, Context context) {
		// month is a direct index into the array. A value outside its bounds throws.
		return context.getResources().getStringArray(R.array.monthname)[month];

	}

	public static String getWeekStr(int day, Context context) {

		return context.getResources().getStringArray(R.array.weekday)[day];
	}

	public static String getNextWeekDay(int day, Context context) {
		// Index 6 wraps to 0 and other values become day + 1, so this expects indices 0 to 6.
		if (day == 6) {
			return context.getResources().getStringArray(R.array.weekday)[0];
		} else {
			return context.getResources().getStringArray(R.array.weekday)[day + 1];
		}
	}

	
	/**
	 * 返回gmt的等价"Etc/GMT+0"
	 * @param gmt
	 * @return
	 */
	public static String getEtcGMTString(String gmt) {
		String tempgmt ;
		// 转换成等价的"Etc/GMT+0"
		String value = gmt.substring(1);
		// 去掉“.00”
		if (value.contains(".")) {
			value = String.valueOf(Integer.parseInt(value.substring(0, value.indexOf("."))));
		}
		// Etc zones invert the sign: "+8.00" becomes value 8 and Etc/GMT-8, and "-5" gives
		// Etc/GMT+5. Any fraction is dropped, so "+5.30" becomes Etc/GMT-5.
		if (value.equals("0")) {
			tempgmt = "Etc/GMT" + value;
		} else if (gmt.startsWith("+")) {
			tempgmt= "Etc/GMT-" + value;
		} else if (gmt.startsWith("-")) {
			tempgmt= "Etc/GMT+" + value;
		}else {
			tempgmt = gmt;
		}
		return tempgmt;
	}

	public static boolean isDaytime(int gmtHour){
		// Both ends are inclusive, so hours 6 and 18 count as daytime.
		return gmtHour >= 6 && gmtHour <= 18;
	}
}
