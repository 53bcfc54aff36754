/*
 * Describes launcher widget items that carry an itemType code, a layout value and grid spans, plus
 * an optional intent that is written to the item's database row as a URI string. Static factories
 * build one configured instance per code. getWidgetByType maps stored codes back to those
 * factories. Clock styles are built instead by the two makeLHClock overloads, one keyed by style
 * name and one by code, and these must give matching results.
 */
package com.mo.android.livehome;

import android.content.ContentValues;
import android.content.Intent;

public class LiveHomeWidget extends Widget {
	public boolean isNeedRelease=true;

	/**
	 * Optional; when set, onAddToDatabase saves it under the intent column.
	 */
	public Intent intent;

	@Override
	void onAddToDatabase(ContentValues values) {
		// The base class writes its own columns first; the intent is added only when non-null, so
		// widgets made by the factories here save none unless a caller sets it.
		super.onAddToDatabase(values);
		if(intent!=null){
			values.put("intent", intent.toURI());
		}
	}
	
	/**
	 * Each template carries the layout that its widget's xml file names.
	 */
	static LiveHomeWidget makeSMS() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 1003;
		w.layoutResource = R.layout.sms_widget_list;
		return w;
	}

	static LiveHomeWidget makeGmail() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 1007;
		w.layoutResource = R.layout.gmail_widget_list;
		return w;
	}

	static LiveHomeWidget makeSwitch() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 1008;
		w.layoutResource = R.layout.systemswitcher;
		return w;
	}

	static LiveHomeWidget makeAppdig() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 10009;
		w.layoutResource = R.layout.digg_widget;
		return w;
	}

	static LiveHomeWidget makeCalendar() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 10007;
		w.layoutResource = R.layout.calendar_widget;
		return w;
	}

	static LiveHomeWidget makeCalendarEvent() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 10008;
		w.layoutResource = R.layout.calendar_event;
		return w;
	}

	static LiveHomeWidget makeWeatherWidget() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 10006;
		w.layoutResource = R.layout.gmail_widget_list;
		return w;
	}

	static LiveHomeWidget makeContact() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 1004;
		w.layoutResource = R.layout.contact;
		return w;
	}

	static LiveHomeWidget makeBookmark() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 1005;
		w.layoutResource = R.layout.bookmark_layout;
		return w;
	}

	/**
	 * This is the factory getWidgetByType uses for 10006; it sets a 4 by 1 span, while the
	 * non-clock factories above leave spanX and spanY untouched.
	 */
	static LiveHomeWidget makeWeather() {
		LiveHomeWidget w = new LiveHomeWidget();
		w.itemType = 10006;
		w.spanX = 4;
		w.spanY = 1;
		w.layoutResource = R.layout.widget_clock;
		return w;
	}


	/**
	 * Names are compared with equals on the style, so a null style throws NullPointerException and
	 * an unknown name returns null. Here layoutResource holds a small number from 0 to 4 rather
	 * than an R.layout id; e.g. "clock_2x4" yields spans 4 by 2, itemType 10002 and layoutResource
	 * 4, the same as makeLHClock(10002).
	 */
	static LiveHomeWidget makeLHClock(String style) {
		LiveHomeWidget result = null;
		if (style.equals("clock_2x2")) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 2;
			w.spanY = 2;
			w.itemType = 10004;
			w.layoutResource = 1;
			result = w;
		} else if (style.equals("clock_1x2")) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 2;
			w.spanY = 1;
			w.itemType = 10005;
			w.layoutResource = 3;
			result = w;
		} else if (style.equals("clock_2x4_2")) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 4;
			w.spanY = 2;
			w.itemType = 10003;
			w.layoutResource = 0;
			result = w;
		} else if (style.equals("clock_2x4")) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 4;
			w.spanY = 2;
			w.itemType = 10002;
			w.layoutResource = 4;
			result = w;
		} else if (style.equals("clock_3x4")) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 4;
			w.spanY = 3;
			w.itemType = 10001;
			w.layoutResource = 2;
			result = w;
		}
		return result;
	}
	
	/**
	 * LiveHome Clock<p/>
	 * 自定义时钟类型 <br/>
	 * 10001 clock_3x4(4X3), <br/>
	 * 10002 clock_2x4(4X2), <br/>
	 * 10003 clock_2x4_2(4X2), <br/>
	 * 10004 clock_2x2(2X2), <br/>
	 * 10005 clock_1x2(2X1), <br/>
	 * @param style
	 * @return 未知类型时返回null
	 */
	static LiveHomeWidget makeLHClock(int style) {
		// Each branch must stay equal to its string-keyed counterpart above, since both overloads
		// build the same five clock configurations.
		LiveHomeWidget result = null;
		if (style == 10004) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 2;
			w.spanY = 2;
			w.itemType = 10004;
			w.layoutResource = 1;
			result = w;
		} else if (style == 10005) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 2;
			w.spanY = 1;
			w.itemType = 10005;
			w.layoutResource = 3;
			result = w;
		} else if (style == 10003) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 4;
			w.spanY = 2;
			w.itemType = 10003;
			w.layoutResource = 0;
			result = w;
		} else if (style == 10002) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 4;
			w.spanY = 2;
			w.itemType = 10002;
			w.layoutResource = 4;
			result = w;
		} else if (style == 10001) {
			LiveHomeWidget w = new LiveHomeWidget();
			w.spanX = 4;
			w.spanY = 3;
			w.itemType = 10001;
			w.layoutResource = 2;
			result = w;
		}
		return result;
	}
	
	/**
	 * 获取Widget
	 * @param itemType
	 * @return 未知类型时返回null
	 */
	public static Widget getWidgetByType(int itemType){
		// Clock codes 10001 to 10005 are not listed and give null here, as do unlisted codes such
		// as 1002 and 1006; clock items come from makeLHClock(int) instead. Codes 1000 and 1001 go
		// to makeClock and makeSearch.
		Widget result=null;
		switch(itemType)
		{
			case 1000:
				result=makeClock();
				break;
			case 1001:
				result=makeSearch();
				break;
			case 1003:
				result=makeSMS();
				break;
			case 1004:
				result=makeContact();
				break;
			case 1005:
				result=makeBookmark();
				break;
			case 1007:
				result=makeGmail();
				break;
			case 1008:
				result=makeSwitch();
				break;
			case 10006:
				result=makeWeather();
				break;
			case 10007:
				result=makeCalendar();
				break;
			case 10008:
				result=makeCalendarEvent();
				break;
			case 10009:
				result=makeAppdig();
				break;
			default:
				result=null;
				break;
		}
		
		return result;
	}
}
