/*
 * Lets a view take its time zone from a GMT offset string.
 */
package com.mo.android.livehome.widget.clock;

public interface GmtTimeIfc {
	public void setCalendarWithGMT(String gmt);
}
